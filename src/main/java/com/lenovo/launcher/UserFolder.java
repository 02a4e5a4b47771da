/*
 * Shows a folder's apps as a dimmed, full-size panel that opens from its folder icon and closes
 * back into it. bind registers the panel as a listener on the FolderInfo. Model add and remove
 * events only mark the views stale, and the grid is rebuilt later by onItemsChanged,
 * getItemsInReadingOrder or animateOpen. mItemsInReadingOrder mirrors the GridLayout's children
 * and serves all index and info lookups. A long press records the dragged item, starts a move drag
 * and closes the panel; onDropCompleted then removes the item from the folder or shows it again,
 * and can be held back while an uninstall activity runs.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The folder panel of R.layout.user_folder. It covers the DragLayer with a dim layer and shows,
 * centred, the name field and the folder's apps in a grid (reading order = cellY, then cellX).
 * A tap on an app starts it, a long press drags it out of the folder (the panel closes so it can
 * land on the desktop). A tap outside the apps or Back closes the panel. Opened by its
 * BaseFolderIcon.
 */
public class UserFolder extends BaseFolder {
    /**
     * Length in milliseconds of both the open and the close animation, which animate alpha and
     * scale together.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * animateOpen starts from this scale at alpha 0, and animateClosed ends at this scale with
     * alpha 0.
     */
    private static final float CLOSED_SCALE = 0.8f;
    /**
     * Translucent black painted as the panel background, dimming whatever lies beneath it.
     */
    private static final int DIM_COLOR = 0x99000000;

    /**
     * Built in code rather than inflated; its column count is fixed once, from mMaxCountX, in
     * onFinishInflate.
     */
    private GridLayout mContent;
    /**
     * Must stay parallel to mContent's children: addItemView, changeAppView, clearView and
     * onItemsChanged each update both, and getItemAt, getItemCount and getViewForInfo read only
     * this list.
     */
    private final ArrayList<View> mItemsInReadingOrder = new ArrayList<View>();
    /**
     * Moves SMALL to ANIMATING_OPEN to OPEN to ANIMATING_CLOSE and back to SMALL; taps and long
     * presses act only in STATE_OPEN.
     */
    private int mState = STATE_SMALL;

    /**
     * Set by onLongClick and cleared by onDropCompleted or notifyDrop; while it is set,
     * onItemsChanged keeps this item's rebuilt view invisible.
     */
    private ShortcutInfo mCurrentDragInfo;
    /**
     * True while an uninstall activity is pending; onDropCompleted then stores its call in
     * mDeferredDropCompleted for onUninstallActivityReturned to replay.
     */
    private boolean mDeferDropAfterUninstall;
    private Runnable mDeferredDropCompleted;

    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(DIM_COLOR);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The panel itself receives the name field's editor-action and focus-change callbacks.
        mFolderName = (FolderEditText) findViewById(R.id.folder_name);
        mFolderName.setFolder(this);
        mFolderName.setOnEditorActionListener(this);
        mFolderName.setOnFocusChangeListener(this);

        mContent = new GridLayout(getContext());
        // Math.max keeps at least one column even when mMaxCountX is zero or negative.
        mContent.setColumnCount(Math.max(1, mMaxCountX));
        // Appended after the inflated children, so in child order the grid follows the name field.
        addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    void bind(FolderInfo info) {
        super.bind(info);
        // Must be registered before the first build so later adds, removes and title changes
        // arrive here; the title and views are then built at once.
        info.addListener(this);
        onTitleChanged(info.title);
        onItemsChanged();
    }

    @Override
    boolean isDestroyed() {
        // Only clearView sets mDestroyed, and after that onItemsChanged no longer rebuilds.
        return mDestroyed;
    }

    /** Dismissing empties the folder for good. */
    @Override
    protected void clearView() {
        // Set before clearing so any later onItemsChanged, from getItemsInReadingOrder or
        // animateOpen, returns early and the panel stays empty.
        mDestroyed = true;
        mContent.removeAllViews();
        mItemsInReadingOrder.clear();
    }

    // ---- contents ----

    @Override
    public void onTitleChanged(CharSequence title) {
        // A model title change does not overwrite the text the user is typing.
        if (!mIsEditingName) {
            mFolderName.setText(title);
        }
    }

    @Override
    public void onAdd(ShortcutInfo item) {
        // Marks the views stale only, so several changes in a row cost a single rebuild.
        mItemsInvalidated = true;
    }

    @Override
    public void onRemove(ShortcutInfo item) {
        mItemsInvalidated = true;
    }

    @Override
    public void onRemoveAll() {
        mItemsInvalidated = true;
    }

    /** Builds the app views again from the folder's contents, in reading order. */
    @Override
    public void onItemsChanged() {
        if (mDestroyed) {
            return;
        }
        // Sorts a copy, leaving mInfo.contents in its own order.
        ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>(mInfo.contents);
        Collections.sort(items, new Comparator<ShortcutInfo>() {
            public int compare(ShortcutInfo a, ShortcutInfo b) {
                // Row first, then column: items at (cellX, cellY) (2,0), (0,1), (1,0) sort to
                // (1,0), (2,0), (0,1).
                return a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
            }
        });
        // Every view is discarded and recreated, so view references held from before a rebuild no
        // longer belong to the grid.
        mContent.removeAllViews();
        mItemsInReadingOrder.clear();
        for (ShortcutInfo item : items) {
            View v = createShortcut(item);
            // The dragged app's slot stays empty while its drag is still in flight.
            if (item == mCurrentDragInfo) {
                v.setVisibility(INVISIBLE);
            }
            // Index -1 appends to both the grid and the list, keeping the sorted order.
            addItemView(v, -1);
        }
        // The flag clears only after a full rebuild; a destroyed panel returns early and leaves it
        // set.
        mItemsInvalidated = false;
    }

    /**
     * Each cell is sized to the device profile's folder cell. Index -1 appends; any other index
     * inserts at the same position in both the grid and the list.
     */
    private void addItemView(View v, int index) {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = grid.folderCellWidthPx;
        lp.height = grid.folderCellHeightPx;
        mContent.addView(v, index, lp);
        if (index < 0) {
            mItemsInReadingOrder.add(v);
        } else {
            mItemsInReadingOrder.add(index, v);
        }
    }

    @Override
    public ArrayList<View> getItemsInReadingOrder() {
        // Rebuilds first if the model changed since the last build.
        if (mItemsInvalidated) {
            onItemsChanged();
        }
        // Returns a copy, so callers can modify it without touching the internal list.
        return new ArrayList<View>(mItemsInReadingOrder);
    }

    @Override
    public View getItemAt(int index) {
        // Unlike getItemsInReadingOrder this does not rebuild stale views, and an out-of-range
        // index throws IndexOutOfBoundsException.
        return mItemsInReadingOrder.get(index);
    }

    @Override
    public int getItemCount() {
        return mItemsInReadingOrder.size();
    }

    @Override
    public View getViewForInfo(ShortcutInfo item) {
        for (View v : mItemsInReadingOrder) {
            // Matches by identity of the tag; returns null when no current view carries that info.
            if (v.getTag() == item) {
                return v;
            }
        }
        return null;
    }

    @Override
    public void hideItem(ShortcutInfo item) {
        View v = getViewForInfo(item);
        if (v != null) {
            v.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showItem(ShortcutInfo item) {
        View v = getViewForInfo(item);
        if (v != null) {
            v.setVisibility(VISIBLE);
        }
    }

    /** v (tagged with the new info) takes the place of the view of oldInfo. */
    @Override
    public void changeAppView(View v, ShortcutInfo oldInfo) {
        View old = getViewForInfo(oldInfo);
        if (old == null) {
            return;
        }
        // The index is taken before removal so the replacement lands in the same slot; for
        // example, an old view at position 2 of 5 is replaced at position 2 in both the grid and
        // the list.
        int index = mItemsInReadingOrder.indexOf(old);
        mItemsInReadingOrder.remove(old);
        mContent.removeView(old);
        // Gives the replacement the panel's own click and long-press handling.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        addItemView(v, index);
    }

    // ---- open and close ----

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void animateOpen(final Runnable onCompleteRunnable) {
        // Rebuilds before animating so the panel opens with current contents.
        if (mItemsInvalidated) {
            onItemsChanged();
        }
        mState = STATE_ANIMATING_OPEN;
        // Starting point for runAnimation, which takes alpha and scale to 1.
        setAlpha(0f);
        setScaleX(CLOSED_SCALE);
        setScaleY(CLOSED_SCALE);
        // The pivot sits at the folder icon's centre, so the panel appears to grow out of it.
        setPivotX(getPivotXForIconAnimation());
        setPivotY(getPivotYForIconAnimation());
        // Takes focus so dispatchKeyEvent receives Back.
        requestFocus();
        runAnimation(1f, 1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // STATE_OPEN is set only when the animation ends, so touches during it are
                // ignored.
                mState = STATE_OPEN;
                if (mStateLinstener != null) {
                    mStateLinstener.onFolderOpen();
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
    }

    /** Fades the panel out, takes it off the DragLayer and marks the folder closed. */
    @Override
    public void animateClosed(final Runnable onCompleteRunnable) {
        // A rename in progress is ended before the panel closes.
        if (mIsEditingName) {
            dismissEditingName();
        }
        mState = STATE_ANIMATING_CLOSE;
        runAnimation(0f, CLOSED_SCALE, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Takes the panel off its parent, then marks the folder closed and notifies the
                // listener.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(UserFolder.this);
                }
                mInfo.opened = false;
                mState = STATE_SMALL;
                if (mStateLinstener != null) {
                    mStateLinstener.onFolderClose();
                }
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
    }

    /**
     * Animates alpha, scaleX and scaleY from their current values to the targets over
     * ANIMATION_DURATION; the listener handles the end.
     */
    private void runAnimation(float alpha, float scale, AnimatorListenerAdapter listener) {
        ObjectAnimator anim = LauncherAnimUtils.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(ALPHA, alpha),
                PropertyValuesHolder.ofFloat(SCALE_X, scale),
                PropertyValuesHolder.ofFloat(SCALE_Y, scale));
        anim.setDuration(ANIMATION_DURATION);
        anim.addListener(listener);
        anim.start();
    }

    /** Where the content block (name and apps) sits in the DragLayer. */
    @Override
    public int[] getFolderBgXY() {
        int[] xy = new int[2];
        // The name field's position is the top-left of the content block.
        mLauncher.getDragLayer().getLocationInDragLayer(mFolderName, xy);
        return xy;
    }

    /** The panel grows from and shrinks into the centre of its icon. */
    @Override
    float getPivotXForIconAnimation() {
        int[] loc = new int[2];
        // getLocationInDragLayer fills loc with the icon's top-left and returns its scale; for
        // example, loc[0] 100, scale 1 and width 80 give a pivot x of 140.
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon, loc);
        return loc[0] + scale * mFolderIcon.getWidth() / 2f;
    }

    @Override
    float getPivotYForIconAnimation() {
        int[] loc = new int[2];
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon, loc);
        return loc[1] + scale * mFolderIcon.getHeight() / 2f;
    }

    /** A tap outside the name and the apps closes the panel (or ends the renaming). */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // All touches are consumed; only an ACTION_UP while fully open acts.
        if (ev.getAction() == MotionEvent.ACTION_UP && mState == STATE_OPEN) {
            // The rect runs from the name field's top-left to the grid's bottom-right, so a tap in
            // a gap inside it keeps the panel open.
            Rect content = new Rect(mFolderName.getLeft(), mFolderName.getTop(),
                    mContent.getRight(), mContent.getBottom());
            if (mIsEditingName) {
                dismissEditingName();
            } else if (!content.contains((int) ev.getX(), (int) ev.getY())) {
                animateClosed(null);
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up but acts only on up, so one press closes the panel
        // once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mIsEditingName) {
                    dismissEditingName();
                } else {
                    animateClosed(null);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // ---- drag and drop ----

    /** A long press drags the app out; the panel closes so the app can land on the desktop. */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press to the default handling.
        if (!v.isInTouchMode() || !(v.getTag() instanceof ShortcutInfo)
                || mLauncher.isWorkspaceLocked() || mState != STATE_OPEN) {
            return false;
        }
        mCurrentDragInfo = (ShortcutInfo) v.getTag();
        // Draws a snapshot of the view as the drag image; Math.max avoids createBitmap throwing
        // for a zero-size view.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        c.setBitmap(null);
        // Starts the drag with this panel as its source.
        mDragController.startDrag(v, b, this, mCurrentDragInfo, DragController.DRAG_ACTION_MOVE,
                null, 1.0f);
        b.recycle();
        // Closes the panel at once so the desktop beneath it can take the drop.
        completeDragExit();
        return true;
    }

    @Override
    public void completeDragExit() {
        animateClosed(null);
    }

    /**
     * A dragged app that landed elsewhere leaves the folder (its new place was saved by the
     * target); an emptied folder removes itself. A refused app comes back.
     */
    @Override
    public void onDropCompleted(final View target, final DragObject d,
            final boolean isFlingToDelete, final boolean success) {
        // While an uninstall is pending, the whole call is stored with its arguments and replayed
        // later.
        if (mDeferDropAfterUninstall) {
            mDeferredDropCompleted = new Runnable() {
                public void run() {
                    onDropCompleted(target, d, isFlingToDelete, success);
                }
            };
            return;
        }
        // The drag info is read and cleared first, so a second completion finds null and returns.
        final ShortcutInfo item = mCurrentDragInfo;
        mCurrentDragInfo = null;
        if (item == null) {
            return;
        }
        // A drop that succeeded elsewhere removes the item, and an emptied folder deletes itself;
        // a drop onto this panel or a failed drop only shows the view again.
        if (success && target != this) {
            mInfo.remove(item);
            if (mInfo.contents.isEmpty()) {
                deleteMyshelf();
                removeRecord();
            }
        } else {
            showItem(item);
        }
    }

    @Override
    public void deferCompleteDropAfterUninstallActivity() {
        mDeferDropAfterUninstall = true;
    }

    /** The uninstaller returned: the drop that waited for it completes now. */
    @Override
    public void onUninstallActivityReturned(boolean success) {
        // Clears the flag before replaying, so the replayed onDropCompleted runs instead of
        // deferring again.
        mDeferDropAfterUninstall = false;
        Runnable r = mDeferredDropCompleted;
        mDeferredDropCompleted = null;
        if (r != null) {
            r.run();
        }
    }

    /** A drop on the open panel ends the drag of the item it brought back. */
    @Override
    public void notifyDrop() {
        // Clears the drag info, so a later onDropCompleted for the same drag returns early.
        if (mCurrentDragInfo != null) {
            showItem(mCurrentDragInfo);
            mCurrentDragInfo = null;
        }
    }

    /** An app dropped on the open panel joins the folder. */
    @Override
    public void onDrop(DragObject d) {
        // An app that is already in the folder only ends its drag.
        if (mInfo.contents.contains(d.dragInfo)) {
            notifyDrop();
            return;
        }
        // An AppInfo becomes a new ShortcutInfo; any other drag info is cast to ShortcutInfo and
        // throws ClassCastException if it is not one.
        ShortcutInfo item = d.dragInfo instanceof AppInfo
                ? new ShortcutInfo((AppInfo) d.dragInfo) : (ShortcutInfo) d.dragInfo;
        d.deferDragViewCleanupPostAnimation = false;
        // The item is added through the folder icon, not through mInfo directly.
        mFolderIcon.addItem(item);
    }

    /**
     * Hovering a drag over the panel gives no feedback.
     */
    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }
}
