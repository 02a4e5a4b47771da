/*
 * The adapter's views are rebuilt from scratch whenever the adapter is set or reports a change,
 * measured at their own size along the list, then placed one after another with the divider gap.
 * Scrolling is the view's own scroll offset, kept between 0 and the content length beyond the view
 * by scrollToClamped; drags move it directly and flings run a Scroller that computeScroll follows
 * frame by frame. Every touch event reaches one GestureDetector exactly once, whether an item view
 * or the list handles it, and its listener turns gestures into scrolls, flings, item clicks and
 * long clicks.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out in one row (horizontal mode, the default) or one
 * column, every view at the set child width with a divider gap between views. All views of the
 * adapter are children, so callers can animate them (getChildAt(i) is position i). Dragging and
 * flinging scroll the list; a tap or a long press on a view reports an item click or long click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Read by measuring, layout, scrolling and hit testing; change it only through
     * setHorizontalMode so the scroll is reset.
     */
    protected boolean isHorizontalList = true;

    private ListAdapter mAdapter;
    private int mChildWidth;
    private int mDividerWidth;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    /**
     * Any change or invalidation of the adapter's data rebuilds every child.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    /** Width of every item view; 0 lets each view take its own width. */
    public void setChildWidth(int width) {
        mChildWidth = width;
    }

    /** Gap between two item views along the list. */
    public void setDividerWidth(int width) {
        mDividerWidth = width;
    }

    /** true lays the items out in a row, false in a column; the list goes back to its start. */
    public void setHorizontalMode(boolean horizontal) {
        if (isHorizontalList != horizontal) {
            isHorizontalList = horizontal;
            // The old offset lay along the other axis, so a running fling is stopped and the
            // scroll goes back to 0 before the new layout.
            mScroller.forceFinished(true);
            scrollTo(0, 0);
            requestLayout();
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter's observer is removed so its later changes no longer rebuild this
            // list.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        rebuildChildren();
    }

    private void rebuildChildren() {
        // No view is recycled: every call asks the adapter for new views with no convertView, one
        // per position.
        removeAllViewsInLayout();
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // addViewInLayout adds without a layout request per child; the single requestLayout
            // after the loop covers them all.
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int along = 0;
        int across = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A set child width is exact; otherwise the child is measured unbounded with its own
            // layout width, and its height is always unbounded. The fixed width holds in vertical
            // mode too.
            int childWidthSpec = mChildWidth > 0
                    ? MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            0, lp.width);
            int childHeightSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            int childAlong = isHorizontalList ? child.getMeasuredWidth()
                    : child.getMeasuredHeight();
            int childAcross = isHorizontalList ? child.getMeasuredHeight()
                    : child.getMeasuredWidth();
            // The divider is counted only between views: three views 80 wide with a divider of 10
            // give 80 + 90 + 90 = 260 along the list, before padding.
            along += childAlong + (i > 0 ? mDividerWidth : 0);
            across = Math.max(across, childAcross);
        }
        int width = (isHorizontalList ? along : across) + getPaddingLeft() + getPaddingRight();
        int height = (isHorizontalList ? across : along) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's spec limit the size, so content longer than allowed is
        // measured short and reached by scrolling.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pos = isHorizontalList ? getPaddingLeft() : getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (isHorizontalList) {
                child.layout(pos, getPaddingTop(), pos + w, getPaddingTop() + h);
                pos += w + mDividerWidth;
            } else {
                child.layout(getPaddingLeft(), pos, getPaddingLeft() + w, pos + h);
                pos += h + mDividerWidth;
            }
        }
        // Layout may have shrunk the content, so the current scroll is pulled back into range.
        scrollToClamped(getScrollX(), getScrollY());
    }

    /** How far the list can scroll: the content length beyond the view. */
    private int getMaxScroll() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        View last = getChildAt(count - 1);
        int end = isHorizontalList ? last.getRight() + getPaddingRight()
                : last.getBottom() + getPaddingBottom();
        // For example, a last child ending at 500 with no end padding in a view 300 wide gives
        // 200; content shorter than the view gives 0.
        return Math.max(0, end - (isHorizontalList ? getWidth() : getHeight()));
    }

    private void scrollToClamped(int x, int y) {
        // The offset along the list is clamped to 0..getMaxScroll, and the other axis is always 0.
        int pos = Math.max(0, Math.min(getMaxScroll(), isHorizontalList ? x : y));
        if (isHorizontalList) {
            scrollTo(pos, 0);
        } else {
            scrollTo(0, pos);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame of a fling takes the scroller's position, clamped, and posts another
            // redraw until the scroller finishes.
            scrollToClamped(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees every touch, also those that item views take.
        mGestureDetector.onTouchEvent(ev);
        // Returning false never takes the gesture from the item views, so their own touch handling
        // still works.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN has already gone through onInterceptTouchEvent; when no child takes it,
        // later events skip the intercept and come only here, so each event reaches the detector
        // once.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    /** The position of the item view under (x, y) of this view, or -1. */
    private int pointToPosition(float x, float y) {
        // Touch points are in view coordinates and children sit in content coordinates, so the
        // scroll offset is added before the hit test.
        int sx = (int) x + getScrollX();
        int sy = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop()
                    && sy < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling so the list holds still under the finger; returning
            // true lets the detector report the rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int position = pointToPosition(e.getX(), e.getY());
            if (position >= 0) {
                performItemClick(getChildAt(position), position,
                        mAdapter.getItemId(position));
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int position = pointToPosition(e.getX(), e.getY());
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (position >= 0 && listener != null) {
                View child = getChildAt(position);
                // Haptic feedback is given only when the listener reports the long press as
                // handled.
                if (listener.onItemLongClick(HorizontalListView.this, child, position,
                        mAdapter.getItemId(position))) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // Once the finger drags, the parent may no longer take the gesture away from the list.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The detector's distance is the previous position minus the new one, so a finger
            // moving left by 20 gives dx 20 and scrolls 20 further along the list.
            scrollToClamped(getScrollX() + (int) dx, getScrollY() + (int) dy);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            int max = getMaxScroll();
            if (isHorizontalList) {
                // Velocity is negated because a finger moving left gives a negative vx, which must
                // raise the scroll offset; the fling stays within 0..max on the list axis and 0 on
                // the other.
                mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, max, 0, 0);
            } else {
                mScroller.fling(0, getScrollY(), 0, (int) -vy, 0, 0, 0, max);
            }
            // The redraw starts the computeScroll loop that follows the fling.
            invalidate();
            return true;
        }
    }
}
