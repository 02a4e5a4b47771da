/*
 * Lays out dock items in a single vertical column of square cells sized from cellWidthPx, and
 * animates them between slots. In normal mode slot i sits at (mCellDistance + cell) * i +
 * paddingTop. In stack mode items overlap, mCellStackDistance apart. Insertion, removal,
 * reordering and stacking run value animators that call setRelativeY(View, float) to re-lay each
 * child every frame. Those runs then snap items to final positions with adjustLayout or
 * adjustStackedLayout and renumber each item's dockCellX. setup must run before measuring, layout
 * or adding items, because those read mode flags from the HDockView; scrolling is done through
 * that dock view's scrollTo.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.lenovo.launcherhdmarket.R;

public class HDockViewLayout extends XDockViewLayout {

    private static final String TAG = "XDockView";
    private Launcher mLauncher;
    private LauncherAppState mApp;
    private DeviceProfile mProfile;
    private IconCache mIconCache;
    private HDockView mDockView;
    private AnimatorSet mLayoutanim;
    /**
     * Set by the layout set's cancel callback and cleared at the end of that same run, so
     * onAnimationEnd can skip the final snap after a cancel.
     */
    private boolean mLayoutanimCanceled;

    private int mCellWidth = 0;
    private int mCellHeight = 0;
    /**
     * Vertical gap in px between cells in normal mode; one slot step is this plus mCellHeight.
     */
    private int mCellDistance = 0;
    /**
     * Tallest the stacked column may be, recomputed from the display height by
     * adjustStackDistance.
     */
    private int mStackMaxHeight = 0;
    // for stacked land cell distance
    public int mCellStackDistance = 10;

    /**
     * True while a layout animation set runs; onLayout then skips adjustLayout so it doesn't
     * overwrite the in-flight positions.
     */
    private boolean mLayoutanimStart = false;

    public HDockViewLayout(Context context) {
        this(context, null);
    }

    public HDockViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HDockViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mCellDistance = 30;

        mApp = LauncherAppState.getInstance();
        mProfile = mApp.getDynamicGrid().getDeviceProfile();
        mIconCache = mApp.getIconCache();

        mCellHeight = mProfile.cellWidthPx;
        mCellWidth = mProfile.cellWidthPx;

        // Initial overlap spacing; adjustStackDistance replaces it with a third of the cell height
        // before each stack animation.
        mCellStackDistance = mCellWidth / 2;

    }

    @Override
    public void setup(Launcher launcher, XDockView hDockView) {
        // Must be called before measure, layout, size changes or addItemView, all of which read
        // mode flags from mDockView.
        mLauncher = launcher;
        mDockView = (HDockView) hDockView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change in stack mode re-runs the stack animation, which recomputes spacing and
        // repositions every visible item.
        if (mDockView.isStackMode() && w != oldw) {
            animateStack(true, null);
        }
    }
    
    @Override
    public View addItemView(ItemInfo itemInfo, int insertIndex) {
        final View view;
        // Applications, shortcuts and item type 8 become shortcut views, folders inflate a folder
        // icon, and any other type throws IllegalStateException.
        switch (itemInfo.itemType) {
            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
            case 8:
                if (itemInfo.container == ItemInfo.NO_ID
                        && itemInfo instanceof AppInfo) {
                    // Came from all apps -- make a copy
                    itemInfo = new ShortcutInfo((AppInfo) itemInfo);
                }
                view = mLauncher.createDockViewShortcut(
                        (ShortcutInfo) itemInfo);
                break;
            case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                view = BaseFolderIcon.fromXml(R.layout.folder_icon, mLauncher,
                        this, (FolderInfo) itemInfo, mIconCache);
                break;
            default:
                throw new IllegalStateException("Unknown item type: "
                        + itemInfo.itemType);
        }

        // With the pivot at the top-left, scaling shrinks the icon toward its cell origin. The
        // view is added invisible but still gets a slot in the animation, since only GONE items
        // are skipped.
        final float scale = mDockView.getItemScale();
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setVisibility(View.INVISIBLE);

        addViewItem(view, insertIndex);
        itemInfo.dockCellX = insertIndex;

        // In normal mode the insert index is passed, so the new item starts at its final slot
        // while the others slide; in stack mode every item is re-stacked.
        if (!mDockView.isStackMode()) {
            performLayoutAnimation(insertIndex, false, null);
        } else {
            performLayoutAnimation(-1, true, null);
        }
        return view;
    }

    private void performLayoutAnimation(final int index, final boolean stack,
            final Runnable onCompleteRunnable) {
        // Flags the dock as animating so onLayout leaves children where the animators put them.
        mDockView.setAnimStacking(true);
        if (stack) {
            adjustStackDistance();
        }
        boolean dir = true;
        final int permitH = mLauncher.getDisplayHeight();
        // delta is how far the column extends below the visible display. Example: a measured
        // height of 1400, an offset of -300 and a display of 1000 give delta 100.
        int uBound = Math.abs(getRelativeY());
        int delta = getMeasuredHeight() - uBound - permitH;
        int deltaBottom = delta;
        int index_del = -1;
        // dir false makes items move relative to their current positions instead of to absolute
        // slots. That happens only when the overflow is under one slot step, or the column starts
        // at or below the top without overflowing. The offset must also be at least mCellDistance,
        // and no insert index may be given.
        if (delta > 0 && delta < mCellHeight + mCellDistance
                || getRelativeY() >= 0 && delta < 0) {
            dir = (Math.abs(getRelativeY()) >= mCellDistance) ? false : true;
            if (index != -1) {
                dir = true;
            }
        }
        // find the last deleted icon
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildItemAt(i);
            if (item.getVisibility() == View.GONE) {
                index_del = i;
            }
        }

        int duration = 300;

        int i = 0;
        int j = 0;

        // Cancelling a running set still fires its end callback, so its runnable runs, but with
        // the cancel flag set its final snap is skipped.
        if (mLayoutanim != null && mLayoutanim.isRunning()) {
            mLayoutanim.cancel();
        }
        mLayoutanim = LauncherAnimUtils.createAnimatorSet();
        for (i = 0, j = 0; i < getChildCount(); i++) {
            // GONE items, such as one being removed, get no animator and no slot; j counts only
            // the visible items.
            if (getChildItemAt(i).getVisibility() == View.GONE) {
                continue;
            }
            final View item = getChildItemAt(i);
            final ItemInfo tag = (ItemInfo) item.getTag();
            final int ocellX = tag.dockCellX;
            final int h = mCellHeight;
            int mdistance;
            int preDistance = getRelativeY(item);

            if (!stack) {
                if (!dir) {
                    // Example, with mCellDistance 30, a 100 px cell and delta 50: deltaBottom
                    // starts at 50 and dist at 130 - 50 = 80. Then delta < dist sets dist to 50
                    // and deltaBottom to 80. Items before the removed one move down 50 and items
                    // after it move up 80, together closing one 130 px slot.
                    if (delta <= 1) {
                        deltaBottom = 0;
                    }
                    int dist = mCellDistance + h - deltaBottom;

                    if (delta < dist) {
                        dist = delta;
                        deltaBottom = mCellDistance + h - dist;
                    }

                    if (i > index_del) {
                        mdistance = preDistance - deltaBottom;
                    } else {
                        mdistance = preDistance + dist;
                    }
                } else {
                    // Absolute target for visible slot j in normal spacing.
                    mdistance = (mCellDistance + h) * j + getPaddingTop();
                }

                // The item at the insert index starts at its target, so it appears in place while
                // the others move.
                if (j == index) {
                    preDistance = mdistance;
                }
            } else {
                // Stacked target for slot j, offset by the layout's current on-screen position.
                final int stackDist = mCellStackDistance * j + getPaddingTop();
                mdistance = stackDist - getRelativeY();
            }

            // Renumbers each visible item to its compacted slot before it animates.
            tag.dockCellX = j;
            j++;

            final ValueAnimator itemAnim = ValueAnimator.ofFloat(preDistance,
                    mdistance);
            itemAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final Float mf = (Float) (animation.getAnimatedValue());
                    if (HDockViewLayout.this != null) {
                        setRelativeY(item, mf.floatValue());
                    }
                }
            });
            itemAnim.setInterpolator(new AccelerateInterpolator(0.2f));
            mLayoutanim.play(itemAnim);
        }
        mLayoutanim.setDuration(duration);
        mLayoutanim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                mLayoutanimStart = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mLayoutanimCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The completion runnable runs even after a cancel; the snap to grid runs only
                // when not cancelled, and the stacking flag is cleared either way.
                mLayoutanimStart = false;
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (!mLayoutanimCanceled) {
                    if (stack) {
                        adjustStackedLayout();
                    } else {
                        adjustLayout();
                    }
                    dumpItems();
                }
                mDockView.setAnimStacking(false);
                mLayoutanimCanceled = false;
            }
        });
        mLayoutanim.start();
    }

    /**
     * Moves a dragged view from its slot to toX and slides the items in between by one slot.
     * Returns false for a null view, an unchanged slot, or -1 on either side; a toX past the end
     * is clamped to the last child. Example: moving from 1 to 3 animates items 2 and 3 up to slots
     * 1 and 2, while the view itself jumps at once to slot 3.
     */
    @Override
    public boolean animateItemToPosition(View view, int toX, int duration) {
        if (view == null) {
            return false;
        }
        ItemInfo itemInfo = (ItemInfo) view.getTag();
        final int ocellX = itemInfo.dockCellX;
        if (ocellX == toX) {
            return false;
        }

        if (toX >= getChildCount()) {
            toX = getChildCount() - 1;
        }
        if (ocellX == toX || ocellX == -1 || toX == -1) {
            return false;
        }

        int start, end, deltX;
        if (ocellX < toX) {
            start = ocellX + 1;
            end = toX;
            deltX = -1;
        } else {
            start = toX;
            end = ocellX - 1;
            deltX = 1;
        }
        // In both loops the animator added last gets the last flag, so only its end triggers the
        // full relayout.
        AnimatorSet baseAnim = LauncherAnimUtils.createAnimatorSet();
        if (deltX == 1) {
            for (int i = end; i >= start && i < getChildCount(); i--) {
                View icon = getChildItemAt(i);
                ItemInfo ninfo = (ItemInfo) icon.getTag();
                final int preCellX = i;
                final int preDistance = (mCellHeight + mCellDistance)
                        * preCellX + getPaddingTop();
                ninfo.dockCellX = preCellX + deltX;
                final int ndistance = (mCellHeight + mCellDistance)
                        * ninfo.dockCellX + getPaddingTop();

                ValueAnimator itemAnim;
                if (i == start) {
                    itemAnim = initSwapAnimation(icon, ninfo,
                            preDistance, ndistance, duration, true);
                } else {
                    itemAnim = initSwapAnimation(icon, ninfo,
                            preDistance, ndistance, duration, false);
                }
                baseAnim.play(itemAnim);
            }
        } else {
            for (int i = start; i <= end && i < getChildCount(); i++) {
                View icon = getChildItemAt(i);
                ItemInfo ninfo = (ItemInfo) icon.getTag();
                final int preCellX = i;
                final int preDistance = (mCellHeight + mCellDistance)
                        * preCellX + getPaddingTop();
                ninfo.dockCellX = preCellX + deltX;
                final int ndistance = (mCellHeight + mCellDistance)
                        * ninfo.dockCellX + getPaddingTop();
                ValueAnimator itemAnim;

                if (i == end) {
                    itemAnim = initSwapAnimation(icon, ninfo,
                            preDistance, ndistance, duration, true);
                } else {
                    itemAnim = initSwapAnimation(icon, ninfo,
                            preDistance, ndistance, duration, false);
                }
                baseAnim.play(itemAnim);
            }
        }

        mDockView.setAdjustStatus(false);
        baseAnim.start();
        final int distance = (mCellHeight + mCellDistance) * ocellX
                + getPaddingTop();
        final int mdistance = (mCellHeight + mCellDistance) * toX
                + getPaddingTop();
        itemInfo.dockCellX = toX;
        // The moved view is reordered and placed immediately, without an animator.
        setChildIndex(view, itemInfo.dockCellX);
        setRelativeY(view, mdistance);

        return true;
    }

    /**
     * Builds one animator that moves icon from preDistance to ndistance. The child order changes
     * when it starts and the icon snaps to ndistance when it ends; the last one also re-lays every
     * item and redraws.
     */
    private ValueAnimator initSwapAnimation(final View icon,
            final ItemInfo ninfo, int preDistance, final int ndistance,
            int duration, final boolean last) {

        ValueAnimator itemAnim = ValueAnimator.ofFloat(preDistance, ndistance);

        itemAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float mf = (Float) (animation.getAnimatedValue());
                if (HDockViewLayout.this != null) {
                    setRelativeY(icon, mf.floatValue());
                }
            }
        });
        itemAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                setChildIndex(icon, ninfo.dockCellX);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setRelativeY(icon, ndistance);
                if (last) {
                    adjustLayout();
                    invalidate();
                    dumpItems();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // don't care

            }

        });
        itemAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        itemAnim.setDuration(duration);
        return itemAnim;
    }

    /**
     * Snaps every visible item to its normal slot and renumbers dockCellX. The slot is the raw
     * child index i, so a GONE child still takes up its slot here, unlike in adjustStackedLayout.
     */
    @Override
    public void adjustLayout() {
        requestLayout();
        
        for (int i = 0; i < getChildCount(); i++) {

            View item = getChildItemAt(i);
            if (item.getVisibility() != View.GONE) {
                ItemInfo info = (ItemInfo) item.getTag();
                final int w = mCellWidth;
                final int h = mCellHeight;
                final int childLeft = getPaddingLeft();
                final int distance = (mCellDistance + h) * i
                        + getPaddingTop();
                item.layout(childLeft, distance, childLeft + w, distance + h);

                info.dockCellX = i;
            }
        }
    }

    @Override
    public void adjustStackDistance() {
        // The stack may fill the display minus one cell height, both edge margins and the vertical
        // padding.
        mStackMaxHeight = mLauncher.getDisplayHeight()
                - mProfile.cellHeightPx - mProfile.edgeMarginPx * 2
                - getPaddingTop() - getPaddingBottom();

        final int count = getChildCount();
        mCellStackDistance = mCellHeight / 3;
        // Example with a max of 800, a 120 px cell and no padding: 10 items at 40 px need 480 and
        // keep that spacing; 25 items need 1080, so spacing becomes (800 - 120) / 24 = 28 by
        // integer division. The count > 1 check avoids dividing by zero.
        if (mStackMaxHeight != 0) {
            int dim = mCellStackDistance * (count - 1) + mCellHeight
                    + getPaddingTop() + getPaddingBottom();
            if (dim > mStackMaxHeight && count > 1) {
                mCellStackDistance = (mStackMaxHeight - mCellHeight)
                        / (count - 1);
            }
        }
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    /**
     * Passes -1 as the index, so no item is treated as an insertion pinned to its target.
     */
    @Override
    public void animateStack(boolean stacking, Runnable r) {
        performLayoutAnimation(-1, stacking, r);
    }

    /**
     * Lays visible items mCellStackDistance apart, counting only visible ones, so GONE children
     * leave no gap; dockCellX is not changed here.
     */
    @Override
    public void adjustStackedLayout() {
        requestLayout();
        
        final int w = mCellWidth;
        final int h = mCellHeight;
        int j = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View item = getChildItemAt(i);
            if (item.getVisibility() != View.GONE) {
                final int distance = mCellStackDistance * j + getPaddingTop();
                final int left = getPaddingLeft();
                item.layout(left, distance, left + w, distance + h);
                j++;
            }
        }

    }

    private void dumpItems() {
        int i = 0;
        for (i = 0; i < getChildCount(); i++) {
        	View item = getChildItemAt(i);
        	ItemInfo tag = (ItemInfo) item.getTag();
        }
    }

    /**
     * Each item is capped at one cell; the layout is one cell plus horizontal padding wide and
     * getProperHeight tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth,
                MeasureSpec.AT_MOST);
        final int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight,
                MeasureSpec.AT_MOST);

        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildItemAt(index);
            child.measure(cellWidthSpec, cellHeightSpec);
        }
        if (mDockView.isStackMode() || mDockView.isFolderMode()) {
            setMeasuredDimension(resolveSize(
                    mCellWidth + getPaddingLeft() + getPaddingRight(),
                    widthMeasureSpec), resolveSize(getProperHeight(),
                    heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(
                    mCellWidth + getPaddingLeft() + getPaddingRight(),
                    widthMeasureSpec), resolveSize(getProperHeight(),
                    heightMeasureSpec));
        }
    }

    /**
     * In folder mode, and in normal mode without a pending adjustment, children keep the positions
     * last set by setRelativeY or the animators.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (mDockView.isAnimStacking()) {
            // do nothing during layout animation
        } else if (mDockView.isStackMode()) {
            adjustStackedLayout();
        } else if (mDockView.isNormalMode()) {
            if (mDockView.isNeedAdjust() && !mLayoutanimStart ) {
                adjustLayout();
            }
        }
    }

    /**
     * Example with a 100 px cell, a 30 px gap, no padding and 4 items: normal mode gives 130 * 4 =
     * 520, while stack spacing 33 gives 33 * 3 + 100 = 199.
     */
    @Override
    public int getProperHeight() {
        final int count = getChildCount();
        int height = 0;
        if (mDockView.isStackMode() || mDockView.isFolderMode()) {
            height = mCellStackDistance * (count - 1) + mCellHeight
                    + getPaddingTop() + getPaddingBottom();
        } else {
            height = (mCellDistance + mCellHeight) * count + getPaddingTop()
                    + getPaddingBottom();
        }
        return height;
    }

    /**
     * The item is hidden at once, so animations and layout skip it. The runnable clears its
     * dockCellX to -1, removes it and hides the dock view. It runs after the closing animation in
     * normal mode, immediately when no change is requested, and after a re-stack in stack mode.
     */
    @Override
    public void removeItem(final View item, boolean isNeedChange) {
        item.setVisibility(View.GONE);
        Runnable r = new Runnable() {
            public void run() {
                ((ItemInfo) item.getTag()).dockCellX = -1;
                removeView(item);
                mDockView.hideDockView();
            }
        };

        if (!mDockView.isStackMode()) {
            if (isNeedChange) {
                performLayoutAnimation(-1, false, r);
            } else {
                r.run();
            }
        } else {
            adjustStackDistance();
            adjustStackedLayout();
            r.run();
        }
    }

    /**
     * Converts a y coordinate plus the scroll offset into a slot index, rounding up past half a
     * cell. Example with a 30 px gap, a 100 px cell and no padding or offset: y 200 gives 200 /
     * 130 = 1, which exceeds 130 + 50 = 180, so slot 2. The result may equal the child count,
     * meaning after the last item; the second entry stays 0.
     */
    @Override
    public int[] findTargetCell(int x, int y) {
        int cellXY[] = { 0, 0 };

        cellXY[0] = (Math.abs(getRelativeY()) + y - getPaddingTop())
                / (mCellDistance + mCellHeight);
        if ((Math.abs(getRelativeY()) + y - getPaddingTop()) > (cellXY[0]
                * (mCellDistance + mCellHeight) + getPaddingTop() + mCellHeight / 2)) {
            ++cellXY[0];
        }
        if (cellXY[0] > getChildCount()) {
            cellXY[0] = getChildCount();
        }

        return cellXY;
    }

    @Override
    public void setRelative(float ny) {
        setRelativeY(ny);
    }

    @Override
    public int getRelative() {
        return getRelativeY();
    }

    /**
     * Top of the layout on screen measured from below the status bar; negative when it lies above
     * that line.
     */
    public int getRelativeY() {
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        return pos[1] - mLauncher.getStatusBarHeight();
    }

    /**
     * The sign of ny is dropped, so the dock view's scroll position is set to |ny| and is never
     * negative.
     */
    public void setRelativeY(float ny) {
        mDockView.scrollTo(0, (int) Math.abs(ny));
    }

    /**
     * Reads the item's current top from getY, rounded to whole pixels.
     */
    private int getRelativeY(View item) {
        int[] loc = new int[2];
        item.getLocationOnScreen(loc);
        return Math.round(item.getY());
    }

    /**
     * Lays the item out as a full cell at the left padding with its top at ny rounded; the
     * animators call this every frame.
     */
    private void setRelativeY(View item, float ny) {
        final int left = getPaddingLeft();
        final int top = Math.round(ny);
        item.layout(left, top, left + mCellWidth, top + mCellHeight);
    }

    /**
     * Keeps cells square, so the height follows the new width; mCellStackDistance and
     * mCellDistance keep their values.
     */
    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
        mCellHeight = cellWidth;
    }
}
