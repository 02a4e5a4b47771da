/*
 * Shows one child per adapter item in pages laid side by side, each page as wide as the view.
 * populate rebuilds every child whenever the adapter is set or reports a change. onMeasure then
 * takes the column count from the launcher's device profile and the row count from the tallest
 * child, and onLayout puts item i on page i / (columns × rows). A horizontal drag beyond the touch
 * slop is intercepted and scrolls with the finger within the page range. On release a Scroller
 * snaps to a page picked by fling direction or by nearness, and computeScroll steps that snap
 * frame by frame. mCurrentPage links touch, snapping and layout.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * Grid of the adapter's views in pages: as many columns as the workspace, as many rows as fit
 * the height; further items go to the next page, reached by a horizontal swipe.
 */
public class PageGridView extends ViewGroup {
    private BaseAdapter mAdapter;
    /**
     * Both a change and an invalidation drop every child and ask the adapter for all views again,
     * passing no view to reuse.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private int mColumns = 1;
    private int mRows = 1;
    private int mCellWidth;
    private int mCellHeight;
    private int mCurrentPage;

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        // Twice the platform minimum, so turning a page by flinging needs a faster swipe than the
        // system default.
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 2;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Stops a running snap and returns to page 0, so new data is always shown from its first
        // page.
        mScroller.forceFinished(true);
        mCurrentPage = 0;
        scrollTo(0, 0);
        populate();
    }

    private void populate() {
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, this));
            }
        }
        requestLayout();
    }

    private int getPageCount() {
        int perPage = mColumns * mRows;
        // Ceiling division. With 3 columns and 2 rows, 7 children give (7 + 5) / 6 = 2 pages. No
        // children still counts as one page, which keeps mCurrentPage and the scroll limit at 0.
        return Math.max(1, (getChildCount() + perPage - 1) / perPage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        // At least 1 column, so the width division below cannot divide by zero.
        mColumns = Math.max(1, grid.numColumns);
        // Integer division: width 1000 with 3 columns gives cells of 333 and leaves 1 pixel unused
        // on each page.
        mCellWidth = width / mColumns;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
        // Children pick their own height, and the tallest one sets the row height for every cell.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            mCellHeight = Math.max(mCellHeight, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Under an unconstrained parent the grid is one cell high, so it shows a single row
            // per page.
            height = mCellHeight;
        }
        // Rows are the whole cells that fit: height 500 with cells of 160 gives 3. Without
        // children the cell height is 0 and rows fall back to 1.
        mRows = mCellHeight > 0 ? Math.max(1, height / mCellHeight) : 1;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int perPage = mColumns * mRows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = i % perPage;
            // Example with 3 columns, 2 rows, width 1000 and cells of 333: item 8 is on page 1 at
            // index 2, so column 2 and row 0, giving left 1000 + 666 = 1666 and top 0.
            int left = (i / perPage) * width + (index % mColumns) * mCellWidth;
            int top = (index / mColumns) * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
        // Fewer items than before may leave the current page empty.
        if (mCurrentPage >= getPageCount()) {
            mCurrentPage = getPageCount() - 1;
            // Jumps without animation to the last page that still has items.
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = ev.getX();
            // A touch during a running snap is taken at once, so the finger catches the moving
            // page.
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // A single page never intercepts, so its children keep every gesture.
            if (!mDragging && getPageCount() > 1 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
                mLastX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent instead of the
        // child.
        return mDragging;
    }

    /** Only a grid of several pages takes touches; a tap on a single page goes to the parent. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getPageCount() < 2) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                int maxScroll = (getPageCount() - 1) * getWidth();
                // dx is positive when the finger moves left, which scrolls toward later pages. The
                // result is clamped between the first page and the last.
                int dx = (int) (mLastX - x);
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + dx)), 0);
            }
            mLastX = x;
            break;
        case MotionEvent.ACTION_UP:
            // Pixels per second. A positive velocity is a finger moving right, which brings in the
            // previous page.
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getXVelocity();
            if (velocity > mMinFlingVelocity) {
                snapToPage(mCurrentPage - 1);
            } else if (velocity < -mMinFlingVelocity) {
                snapToPage(mCurrentPage + 1);
            } else {
                // Picks the nearest page: with width 1000 and scrollX 1600, (1600 + 500) / 1000 =
                // 2. Math.max guards against a zero width.
                snapToPage((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture goes back to the page held before the drag.
            snapToPage(mCurrentPage);
            endDrag();
            break;
        }
        return true;
    }

    private void endDrag() {
        mDragging = false;
        // This runs only from UP and CANCEL in onTouchEvent, after the same call has already
        // obtained the tracker.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private void snapToPage(int page) {
        // Clamped, so a rightward fling on page 0 stays on page 0 and a leftward fling on the last
        // page stays there.
        mCurrentPage = Math.max(0, Math.min(getPageCount() - 1, page));
        int dx = mCurrentPage * getWidth() - getScrollX();
        // Animates over 300 ms. computeScroll applies each step as frames are drawn.
        mScroller.startScroll(getScrollX(), 0, dx, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Asks for another frame until the Scroller reports that it has finished.
            postInvalidate();
        }
    }
}
