/*
 * Shows header views above a grid's items by wrapping the given adapter, so that each header fills
 * a whole row: the row's first cell holds the header and the other cells of that row are invisible
 * spacers. The grid and its inner adapter share one header list, so adding or removing a header
 * only needs a change notification. The column count found in onMeasure decides how many cells the
 * header rows take. A second measure pass runs when that count changes, because every item's
 * position shifts with it.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items, each header as wide as the grid. A header takes
 * a whole row: its first cell holds the header, stretched over the row, the other cells are
 * empty. Headers can be added and removed before or after the adapter is set.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the wrapping containers, not the callers' views; removeHeaderView finds a header
     * through its container's first child.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    /**
     * Null until a non-null adapter is set, then the wrapper around that adapter.
     */
    private HeaderViewGridAdapter mAdapter;

    public HeaderGridView(Context context) {
        super(context);
        // Children are not clipped to their bounds, so a header's drawing is not cut off at the
        // edges of its cell.
        setClipChildren(false);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    public void addHeaderView(View v) {
        // Each header gets its own container, which measures it at the grid's full inner width.
        FullWidthFixedViewLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
        // With an adapter already set, the notification makes the grid count and lay out the new
        // header row; before that nothing needs telling, because the wrapper reads the list each
        // time it counts.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View v) {
        for (int i = 0; i < mHeaderViews.size(); i++) {
            FullWidthFixedViewLayout container = (FullWidthFixedViewLayout) mHeaderViews.get(i);
            // Compares by identity with the view that was passed to addHeaderView, and returns
            // false when no container holds it.
            if (container.getChildAt(0) == v) {
                // Detaches the view from its container, so it can later be given another parent.
                container.removeView(v);
                mHeaderViews.remove(i);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Stops the previous wrapped adapter from sending its changes to this grid.
            mAdapter.release();
        }
        // A null adapter clears the grid; the headers stay in the list and show again once an
        // adapter is set.
        mAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Math.max keeps the column count at least 1, so the header cell count and the division in
        // getView stay valid. For example, with 2 headers, going from 1 to 4 columns moves the
        // first item from position 2 to position 8.
        if (mAdapter != null && mAdapter.setNumColumns(Math.max(1, getNumColumns()))) {
            // The header rows changed size with the columns: lay the items out again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A header's cell, measured at the width of the whole grid.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a grid measured 1080 wide with 20 padding on each side gives the header
            // 1040, whatever column width the grid asked for; the mode of the incoming spec is
            // kept.
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                    heightMeasureSpec);
        }
    }

    /**
     * The grid's adapter: a row per header (the header, then empty cells), then the items of
     * the wrapped adapter.
     */
    private class HeaderViewGridAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;
        private final DataSetObservable mObservable = new DataSetObservable();
        /**
         * Passes the wrapped adapter's changes on to the grid, which registered with this wrapper
         * and not with the wrapped adapter.
         */
        private final DataSetObserver mWrappedObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mObservable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                mObservable.notifyInvalidated();
            }
        };
        /**
         * Starts at 1 and is updated from onMeasure; each header row is this many cells.
         */
        private int mNumColumns = 1;

        HeaderViewGridAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
            // Stays registered until release, which setAdapter calls when this wrapper is
            // replaced.
            mWrapped.registerDataSetObserver(mWrappedObserver);
        }

        void release() {
            mWrapped.unregisterDataSetObserver(mWrappedObserver);
        }

        /** Returns whether the count changed. */
        boolean setNumColumns(int numColumns) {
            if (numColumns == mNumColumns) {
                return false;
            }
            mNumColumns = numColumns;
            notifyDataSetChanged();
            // The notification goes out on every change, but positions only move when there are
            // headers.
            return !mHeaderViews.isEmpty();
        }

        void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        private int headerCells() {
            // For example, 2 headers in a 3-column grid take 6 cells, positions 0 to 5.
            return mHeaderViews.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item; later positions are shifted down by the header cell count
            // to index into the wrapped adapter.
            return position < headerCells() ? null : mWrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mWrapped.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mWrapped.getView(position - headerCells(), convertView, parent);
            }
            // For example, with 3 columns, position 4 lies in header row 4/3 = 1 and 4 % 3 = 1
            // makes it a spacer, while position 3 returns the second header's container itself.
            View header = mHeaderViews.get(position / mNumColumns);
            if (position % mNumColumns == 0) {
                return header;
            }
            // An empty cell beside a header, as tall as the header.
            View cell = new View(parent.getContext());
            cell.setVisibility(View.INVISIBLE);
            // Uses the header's last laid-out height, so the spacer matches it.
            cell.setMinimumHeight(header.getHeight());
            return cell;
        }

        @Override
        public int getItemViewType(int position) {
            // The header-or-footer type keeps the grid from recycling header cells into item
            // views.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mWrapped.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header cells need no slot here, because their type is not one the grid recycles.
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Counts header cells too, so a grid with headers and no items is not empty.
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaderViews.isEmpty() && mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked or selected as items.
            return position >= headerCells() && mWrapped.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }
    }
}
