package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row (VDockViewLayout) or column (HDockViewLayout) of the edit-mode dock. Its children are
 * the dock items in slot order; each item's ItemInfo.dockCellX is its slot.
 */
public abstract class XDockViewLayout extends ViewGroup {

    public XDockViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setup(Launcher launcher, XDockView dockView);

    /** Creates the view of info, inserts it at slot insertIndex and returns it. */
    public abstract View addItemView(ItemInfo info, int insertIndex);

    /** Moves item to slot toIndex, shifting the items between; false if nothing moved. */
    public abstract boolean animateItemToPosition(View item, int toIndex, int duration);

    /** Lays the items out spread, one slot each. */
    public abstract void adjustLayout();

    public abstract void adjustStackDistance();

    public abstract void animateStack(boolean stacking, Runnable onComplete);

    /** Lays the items out overlapped. */
    public abstract void adjustStackedLayout();

    public abstract void removeItem(View item, boolean isNeedChange);

    /** The slot under (x, y), as {slot, 0}. */
    public abstract int[] findTargetCell(int x, int y);

    /** Scrolls the dock to the given offset along the layout's axis. */
    public abstract void setRelative(float offset);

    public abstract int getRelative();

    /** The height the layout needs; the column layout computes it from its items. */
    public int getProperHeight() {
        // Only meaningful after a measure pass; before the first one it returns 0.
        return getMeasuredHeight();
    }

    /** The width the layout needs; the row layout computes it from its items. */
    public int getProperWidth() {
        return getMeasuredWidth();
    }

    public void addViewItem(View view, int index) {
        addView(view, index);
    }

    public View getChildItemAt(int index) {
        return getChildAt(index);
    }

    /**
     * Puts child at index in the child order without a new layout pass, so items being animated
     * keep their positions.
     */
    public void setChildIndex(View child, int index) {
        int from = indexOfChild(child);
        // A child not in this layout, or already at index, is left alone and nothing is redrawn.
        if (from < 0 || from == index) {
            return;
        }
        // Index counts positions after child is taken out: moving the item at 1 to 3 among five
        // puts it between the old fourth and fifth.
        detachViewFromParent(from);
        attachViewToParent(child, index, child.getLayoutParams());
        // Drawing order follows child order, so a redraw is needed although nothing is measured
        // again.
        invalidate();
    }
}
