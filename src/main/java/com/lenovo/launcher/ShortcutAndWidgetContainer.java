/*
 * Holds the items of one cell grid and gives each an exact size and position from its
 * CellLayout.LayoutParams. setCellDimensions stores the grid metrics, and setupLp passes them into
 * each child's params during measure; onLayout then places children at lp.x and lp.y. When the
 * parent is a HotseatLayout, onLayout first has the hotseat rebuild its slot table for the current
 * size, then asks it for every child's position.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the items of one CellLayout and places each at the pixel position its
 * CellLayout.LayoutParams works out; inside a HotseatLayout the icons are spread over the
 * hotseat's slot table instead.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    private int mCellWidth;
    private int mCellHeight;
    private int mWidthGap;
    private int mHeightGap;
    private int mCountX;
    private boolean mInvertIfRtl = false;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    /**
     * setupLp hands these values to lp.setup, so they should be set before the first measure pass.
     */
    void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap, int countX) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mWidthGap = widthGap;
        mHeightGap = heightGap;
        mCountX = countX;
    }

    /**
     * Mirroring is only applied when this flag is set and the view's layout direction is RTL.
     */
    void setInvertIfRtl(boolean invert) {
        mInvertIfRtl = invert;
    }

    /** The child covering the given cell, or null. */
    public View getChildAt(int x, int y) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // The first child in child order whose span contains the cell wins; for example, cellX
            // 2 with cellHSpan 2 covers x 2 and 3 but not 4.
            if ((lp.cellX <= x) && (x < lp.cellX + lp.cellHSpan)
                    && (lp.cellY <= y) && (y < lp.cellY + lp.cellVSpan)) {
                return child;
            }
        }
        return null;
    }

    void setupLp(CellLayout.LayoutParams lp) {
        lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
                mInvertIfRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL, mCountX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child);
            }
        }
        // Takes the offered size whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    public void measureChild(View child) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        setupLp(lp);
        // A negative width or height left in the params is clamped to 0, so the child is measured
        // at zero size.
        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        HotseatLayout hotseat = null;
        int count = getChildCount();
        if (getParent() instanceof HotseatLayout) {
            hotseat = (HotseatLayout) getParent();
            // The slot tables must match the current size before any icon is placed.
            if (DynamicGrid.isLandscape()) {
                // In landscape the slots are spread over the height b - t; in portrait, below,
                // over the width r - l.
                hotseat.caculateIconCenterCoord2(hotseat.getCountX(), b - t);
            } else {
                hotseat.caculateIconCenterCoord(hotseat.getCountX(), r - l);
            }
        }
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // These values were filled in by setupLp during measure.
            int childLeft = lp.x;
            int childTop = lp.y;
            if (hotseat != null) {
                childLeft = hotseat.getHotseatChildLeft(this, lp, count);
                childTop = hotseat.getHotseatChildTop(this, lp, count);
            }
            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            lp.dropped = false;
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false makes children show their pressed state at once on touch.
        return false;
    }
}
