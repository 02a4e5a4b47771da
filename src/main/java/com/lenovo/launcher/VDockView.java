/*
 * Holds items put aside while editing the portrait workspace, in a horizontally scrolling row
 * inside VDockViewLayout. setup must run first, because nearly every method goes through mLayout.
 * Each item is a child view of the layout tagged with its ItemInfo; findItemView matches those
 * tags by identity, and mAllInfos records the ShortcutInfo tags as items are added and removed.
 * Items return to the workspace through dropToCurrentScreen, one at a time or all together in
 * flyBackAllItems, and can also go into a dock folder icon when one is set. Toasts report a full
 * page, dock or folder.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Edit-mode dock in portrait (@id/vdockview): a horizontal scroll view along the bottom edge
 * holding @id/vdock_layout (VDockViewLayout), which lays the icons out as a row. Items put into
 * the dock are kept there until dropped back on the workspace.
 */
public class VDockView extends HorizontalScrollView implements XDockView {
    /**
     * Null until setup runs.
     */
    private Launcher mLauncher;
    /**
     * Child order is slot order; getChildItemAt reads items by slot.
     */
    private VDockViewLayout mLayout;
    /**
     * setFolderMode and setModeAfterRotate change it and relayout the row; freeStackFolderIcon
     * resets it to NORMAL.
     */
    private State mMode = State.NORMAL;
    /**
     * These flags are only stored here and read back through their getters.
     */
    private boolean mAnimStacking;
    private boolean mNeedAdjust = true;
    private boolean mAnimationStatus;
    private boolean mAddLayoutMode;
    private boolean mDragTargetStatus;
    /**
     * True only for the duration of flyToStackFolderIcon's add and remove, so callers checking it
     * during that removal can tell it apart from other removals.
     */
    private boolean mToStackFolderIcon;
    /**
     * When null, addItemToFolderIcon, flyToStackFolderIcon and dropToFolder do nothing, and
     * dropToFolder returns null.
     */
    private BaseFolderIcon mFolderIcon;
    /**
     * Cleared only by setBackByDrag and read through getDragItem.
     */
    private View mDragItem;
    /**
     * Kept so endAnimatorSet can finish a running slide-in.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * showFolderAccept does not check for duplicates, so a ring shown twice needs two hides.
     */
    private final ArrayList<BaseFolderIcon.FolderRingAnimator> mFolderRings =
            new ArrayList<BaseFolderIcon.FolderRingAnimator>();

    public VDockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Launcher calls this once after setContentView. */
    @Override
    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        // Looked up in this view's subtree, so setup must come after inflation.
        mLayout = (VDockViewLayout) findViewById(R.id.vdock_layout);
        mLayout.setup(launcher, this);
    }

    @Override
    public XDockViewLayout getLayout() {
        return mLayout;
    }

    @Override
    public View addDragItemInfo(ShortcutInfo info, int index) {
        return addExternalItem(info, index);
    }

    /** Adds the item at slot index (clamped to the end), shows it and the dock. */
    @Override
    public View addExternalItem(ItemInfo info, int index) {
        // The index is clamped to the child count: with 3 items, index 7 becomes 3 and the item is
        // appended.
        View view = mLayout.addItemView(info, Math.min(index, mLayout.getChildCount()));
        view.setVisibility(View.VISIBLE);
        if (view.getTag() instanceof ShortcutInfo) {
            // Records ShortcutInfo tags in mAllInfos; removeDockItem removes them again.
            mAllInfos.add((ShortcutInfo) view.getTag());
        }
        // Adding any item makes the dock visible.
        show(true);
        return view;
    }

    @Override
    public void addItemToFolderIcon(ItemInfo info) {
        // Only a ShortcutInfo goes into the folder's FolderInfo; other item types are ignored.
        if (mFolderIcon != null && info instanceof ShortcutInfo) {
            ((FolderInfo) mFolderIcon.getTag()).add((ShortcutInfo) info);
        }
    }

    /** Moves and scales the drag view from one rect to the other, then removes it. */
    @Override
    public void animDragviewIntoFolderIcon(ShortcutInfo info, final DragView dragView, Rect from,
            Rect to, final float alpha, float scaleX, float scaleY, final float finalScaleX,
            final float finalScaleY, int duration, Interpolator motionInterpolator,
            Interpolator alphaInterpolator, final Runnable onComplete, int endStyle,
            View anchorView, XFolderIcon folderIcon) {
        // Progress p runs from 0 to 1 and each property is interpolated linearly; for example,
        // from.left 0 and to.left 200 give translationX 100 at p 0.5, and alpha moves from 1 to
        // the given value.
        final float fromX = from.left, fromY = from.top, dx = to.left - from.left,
                dy = to.top - from.top;
        final float sx = scaleX, sy = scaleY;
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        if (motionInterpolator != null) {
            anim.setInterpolator(motionInterpolator);
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (Float) animation.getAnimatedValue();
                dragView.setTranslationX(fromX + dx * p);
                dragView.setTranslationY(fromY + dy * p);
                dragView.setScaleX(sx + (finalScaleX - sx) * p);
                dragView.setScaleY(sy + (finalScaleY - sy) * p);
                dragView.setAlpha(1f + (alpha - 1f) * p);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The drag view is removed before onComplete runs.
                dragView.remove();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        anim.start();
    }

    @Override
    public void animDragviewIntoPosition(DragView dragView, ItemInfo info, Rect rect) {
        // When the item has a view in the dock the drag view flies to it; otherwise the drag view
        // is removed without animation.
        View item = findItemView(info);
        if (item != null) {
            mLauncher.getDragLayer().animateViewIntoPosition(dragView, item);
        } else {
            dragView.remove();
        }
    }

    /** The item view is taken into the folder icon view1. */
    @Override
    public void animDropToFolder(View view, View view1, Rect rect) {
        // Only the dock side: the view leaves the row, with animation, and leaves mAllInfos.
        removeDockItem(view, true);
    }

    @Override
    public boolean conatins(BaseFolderIcon.FolderRingAnimator ring) {
        return mFolderRings.contains(ring);
    }

    @Override
    public void showFolderAccept(BaseFolderIcon.FolderRingAnimator ring) {
        mFolderRings.add(ring);
        invalidate();
    }

    @Override
    public void hideFolderAccept(BaseFolderIcon.FolderRingAnimator ring) {
        mFolderRings.remove(ring);
        invalidate();
    }

    /**
     * Puts the dock item of info in the first free cell of the current workspace page; false if
     * the page has no room.
     */
    @Override
    public boolean dropToCurrentScreen(DragView dragView, ItemInfo info, int[] coords, Rect rect) {
        Workspace workspace = mLauncher.getWorkspace();
        CellLayout layout = workspace.getCurrentDropLayout();
        int[] cell = new int[2];
        // findCellForSpan fills cell with a free 1x1 cell. The check comes before removal, so when
        // the page is full the item stays in the dock.
        if (!layout.findCellForSpan(cell, 1, 1)) {
            return false;
        }
        removeDockItemByInfo(info, true);
        // A folder gets a new folder icon from R.layout.folder_icon; anything else is treated as a
        // ShortcutInfo.
        View view = info instanceof FolderInfo
                ? BaseFolderIcon.fromXml(R.layout.folder_icon, mLauncher, layout,
                        (FolderInfo) info, LauncherAppState.getInstance().getIconCache())
                : mLauncher.createShortcut((ShortcutInfo) info);
        // Placed on the desktop, in the current page's screen, at the found cell with a 1x1 span.
        workspace.addDockViewItemToWorkspace(view, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                workspace.getIdForScreen(layout), cell[0], cell[1], 1, 1);
        // flyBackAllItems passes a null drag view, so its items appear without animation.
        if (dragView != null) {
            mLauncher.getDragLayer().animateViewIntoPosition(dragView, view);
        }
        return true;
    }

    /** Sends the dock items back to the current workspace page while it has room. */
    @Override
    public void flyBackAllItems() {
        // Runs from the last child down because each success removes a child, leaving lower
        // indices valid. It stops at the first full page and shows a toast; the remaining items
        // stay in the dock.
        for (int i = mLayout.getChildCount() - 1; i >= 0; i--) {
            View item = mLayout.getChildItemAt(i);
            if (!dropToCurrentScreen(null, (ItemInfo) item.getTag(), new int[2], null)) {
                showFullScreenStatus();
                return;
            }
        }
    }

    @Override
    public void flyToStackFolderIcon(View view) {
        if (mFolderIcon == null) {
            return;
        }
        mToStackFolderIcon = true;
        addItemToFolderIcon((ItemInfo) view.getTag());
        // The view is removed without animation once its info is in the folder.
        removeDockItem(view, false);
        mToStackFolderIcon = false;
    }

    @Override
    public void freeStackFolderIcon() {
        // The folder icon is detached from its parent before the reference is dropped.
        if (mFolderIcon != null && mFolderIcon.getParent() != null) {
            ((android.view.ViewGroup) mFolderIcon.getParent()).removeView(mFolderIcon);
        }
        mFolderIcon = null;
        // The mode returns to NORMAL even when no folder icon was set.
        mMode = State.NORMAL;
    }

    @Override
    public boolean getAddLayoutMode() {
        return mAddLayoutMode;
    }

    @Override
    public void setAddLayoutMode(boolean flag) {
        mAddLayoutMode = flag;
    }

    @Override
    public boolean getAnimationStatus() {
        return mAnimationStatus;
    }

    @Override
    public void setAnimationStatus(boolean flag) {
        mAnimationStatus = flag;
    }

    @Override
    public int getDockVisibility() {
        return getVisibility();
    }

    @Override
    public View getDragItem() {
        return mDragItem;
    }

    @Override
    public BaseFolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    @Override
    public State getMode() {
        return mMode;
    }

    @Override
    public void setModeAfterRotate(State state) {
        mMode = state;
        // Relayouts so the row reflects the new mode.
        mLayout.requestLayout();
    }

    @Override
    public void setFolderMode() {
        mMode = State.FOLDER_MODE;
        mLayout.requestLayout();
    }

    @Override
    public boolean isFolderMode() {
        return mMode == State.FOLDER_MODE;
    }

    @Override
    public boolean isNormalMode() {
        return mMode == State.NORMAL;
    }

    @Override
    public boolean isStackMode() {
        return mMode == State.STACK_MODE;
    }

    /** Hides the dock once its last item is gone. */
    @Override
    public void hideDockView() {
        // Hides the dock only when no item is left.
        if (mLayout.getChildCount() == 0) {
            show(false);
        }
    }

    @Override
    public void show(boolean flag) {
        // GONE, so a hidden dock takes no layout space.
        setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isAnimStacking() {
        return mAnimStacking;
    }

    @Override
    public void setAnimStacking(boolean flag) {
        mAnimStacking = flag;
    }

    /** The dock scrolls, so it never runs out of slots. */
    @Override
    public boolean isDockViewFull() {
        return false;
    }

    @Override
    public boolean isNeedAdjust() {
        return mNeedAdjust;
    }

    @Override
    public void setAdjustStatus(boolean flag) {
        mNeedAdjust = flag;
    }

    @Override
    public boolean isToStackFolderIcon() {
        return mToStackFolderIcon;
    }

    /** Rebinds the items of the given packages (after an update). */
    @Override
    public void refreshDockView(HashSet<String> pkg, boolean flag) {
        IconCache iconCache = LauncherAppState.getInstance().getIconCache();
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View item = mLayout.getChildItemAt(i);
            // Only BubbleTextView items tagged with a ShortcutInfo are refreshed; other items are
            // left alone.
            if (item instanceof BubbleTextView && item.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) item.getTag();
                if (pkg.contains(info.packageName)) {
                    // The info's icon is reloaded from the cache first, then applied to the view.
                    info.updateIcon(iconCache);
                    ((BubbleTextView) item).applyFromShortcutInfo(info, iconCache);
                }
            }
        }
    }

    @Override
    public void removeDockItem(View item, boolean animate) {
        // Drops the tag from mAllInfos before the layout removes the view, with or without
        // animation.
        mAllInfos.remove(item.getTag());
        mLayout.removeItem(item, animate);
    }

    @Override
    public void removeDockItemByInfo(ItemInfo info, boolean animate) {
        // Does nothing when no dock view carries this info.
        View item = findItemView(info);
        if (item != null) {
            removeDockItem(item, animate);
        }
    }

    @Override
    public void removeDockViewFolder() {
        freeStackFolderIcon();
    }

    @Override
    public void removeItemsByApplicationInfo(ArrayList<AppInfo> list) {
        HashSet<ComponentName> names = new HashSet<ComponentName>();
        for (AppInfo app : list) {
            names.add(app.componentName);
        }
        removeItemsByComponentName(names);
    }

    @Override
    public void removeItemsByComponentName(HashSet<ComponentName> names) {
        // Walks down from the last child so removals keep the remaining indices valid; items
        // without an intent are skipped.
        for (int i = mLayout.getChildCount() - 1; i >= 0; i--) {
            View item = mLayout.getChildItemAt(i);
            if (item.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) item.getTag();
                if (info.intent != null && names.contains(info.intent.getComponent())) {
                    removeDockItem(item, false);
                }
            }
        }
    }

    @Override
    public void removeItemsByPackageName(ArrayList<String> list) {
        // Matches each item's packageName against the list, walking down from the end so removals
        // keep indices valid.
        for (int i = mLayout.getChildCount() - 1; i >= 0; i--) {
            View item = mLayout.getChildItemAt(i);
            if (item.getTag() instanceof ShortcutInfo
                    && list.contains(((ShortcutInfo) item.getTag()).packageName)) {
                removeDockItem(item, false);
            }
        }
    }

    /** The next drop puts the dragged item back where it came from. */
    @Override
    public void setBackByDrag() {
        mDragItem = null;
    }

    @Override
    public void setDragTargerStatus(boolean flag) {
        mDragTargetStatus = flag;
    }

    @Override
    public void showFullScreenStatus() {
        Toast.makeText(getContext(), R.string.dock_screen_full, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showOutOfDockViewMessage() {
        Toast.makeText(getContext(), R.string.dock_full, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showOutOfFolderMessage() {
        Toast.makeText(getContext(), R.string.dock_folder_full, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateShortcuts(ArrayList<AppInfo> appInfos) {
        HashSet<String> pkgs = new HashSet<String>();
        for (AppInfo app : appInfos) {
            pkgs.add(app.packageName);
        }
        refreshDockView(pkgs, false);
    }

    /** In folder mode the item goes into the dock folder; returns the folder icon. */
    @Override
    public View dropToFolder(DragView dragView, ItemInfo info) {
        // Returns null when there is no dock folder; otherwise the drag view is removed and the
        // folder icon returned.
        if (mFolderIcon == null) {
            return null;
        }
        addItemToFolderIcon(info);
        if (dragView != null) {
            dragView.remove();
        }
        return mFolderIcon;
    }

    @Override
    public void clearDockView() {
        // Removes every item directly, without animation, and does not return it to the workspace;
        // each item's dockCellX is set to -1.
        for (int i = mLayout.getChildCount() - 1; i >= 0; i--) {
            View item = mLayout.getChildItemAt(i);
            ((ItemInfo) item.getTag()).dockCellX = -1;
            mLayout.removeView(item);
        }
        // After the views, mAllInfos and the folder icon are cleared and the dock hides.
        mAllInfos.clear();
        freeStackFolderIcon();
        show(false);
    }

    /** Leaving edit mode: the items go back to the workspace; the dock hides when empty. */
    @Override
    public void exitDockView() {
        // Finishes any slide-in first so the items leave a settled dock.
        endAnimatorSet();
        flyBackAllItems();
    }

    @Override
    public void endAnimatorSet() {
        // end() jumps a running set to its final values, here translationY 0.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
        mAnimatorSet = null;
    }

    /** Shows the dock, sliding it in from the bottom edge when animated. */
    @Override
    public void startAnimatorSet(boolean isAnimation, boolean firstRun) {
        endAnimatorSet();
        show(true);
        if (isAnimation) {
            // On a first run the dock starts one height below its place and slides up to 0;
            // otherwise it starts at 0 and shows no movement.
            setTranslationY(firstRun ? getHeight() : 0);
            mAnimatorSet = LauncherAnimUtils.createAnimatorSet();
            mAnimatorSet.play(LauncherAnimUtils.ofPropertyValuesHolder(this,
                    android.animation.PropertyValuesHolder.ofFloat("translationY", 0f)));
            mAnimatorSet.start();
        }
    }

    /**
     * Linear search by tag identity; returns null when no item carries this info.
     */
    private View findItemView(ItemInfo info) {
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View item = mLayout.getChildItemAt(i);
            if (item.getTag() == info) {
                return item;
            }
        }
        return null;
    }
}
