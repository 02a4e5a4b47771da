package com.lenovo.launcher.search2.adapter.deprecated;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.BitSet;

/**
 * Wraps a list adapter so that each row has a part that slides open and shut: a click on the
 * row's toggle button expands or collapses its expandable view. At most one row is open; opening
 * another row closes it. The open row is remembered by position, so recycled rows show the right
 * state.
 */
public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {

    /**
     * Milliseconds for each slide, opening or closing.
     */
    private static final int ANIMATION_DURATION = 330;

    private final ListAdapter mWrapped;
    /** The rows whose expandable view is open. */
    private final BitSet mOpenItems = new BitSet();
    /**
     * The view now showing the open row, or null once that row has scrolled off and its view has
     * been reused.
     */
    private View mLastOpenView;
    /**
     * -1 when no row is open.
     */
    private int mLastOpenPosition = -1;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
    }

    /** The button of a row that opens and shuts its expandable view. */
    public abstract View getExpandToggleButton(View parent);

    /** The part of a row that slides open and shut. */
    public abstract View getExpandableView(View parent);

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapped.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapped.areAllItemsEnabled();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = mWrapped.getView(position, convertView, parent);
        // The wrapped adapter may hand back a recycled row, so the row's open or shut state is
        // applied again from its position on every call.
        enableFor(getExpandToggleButton(row), getExpandableView(row), position);
        return row;
    }

    private void enableFor(View button, final View target, final int position) {
        // Keeps the open row's current view, so opening another row can slide this one shut.
        if (position == mLastOpenPosition) {
            mLastOpenView = target;
        } else if (target == mLastOpenView) {
            // The recycled row no longer shows the open item.
            mLastOpenView = null;
        }
        // A shut view is hidden and pulled up by its own height, as the slide leaves it.
        target.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The view must sit in a LinearLayout. Its negative bottom margin equals its height, for
        // example -120 for a 120-pixel view, so a slide in starts fully pulled up.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();
        if (mOpenItems.get(position)) {
            target.setVisibility(View.VISIBLE);
            params.bottomMargin = 0;
        } else {
            target.setVisibility(View.GONE);
            params.bottomMargin = -target.getMeasuredHeight();
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any slide still attached before deciding, so each click starts a fresh
                // one.
                target.setAnimation(null);
                // Any state other than VISIBLE counts as shut, so the click opens the row.
                boolean open = target.getVisibility() != View.VISIBLE;
                if (open) {
                    // Another row is open, so it is closed. Its view slides shut only if it is
                    // still on screen, but its bit is cleared either way.
                    if (mLastOpenPosition != -1 && mLastOpenPosition != position) {
                        if (mLastOpenView != null) {
                            animate(mLastOpenView, ExpandCollapseAnimation.COLLAPSE);
                        }
                        mOpenItems.clear(mLastOpenPosition);
                    }
                    mLastOpenView = target;
                    mLastOpenPosition = position;
                    mOpenItems.set(position);
                    animate(target, ExpandCollapseAnimation.EXPAND);
                } else {
                    // Shutting the open row leaves no row open.
                    if (mLastOpenPosition == position) {
                        mLastOpenPosition = -1;
                        mLastOpenView = null;
                    }
                    mOpenItems.clear(position);
                    animate(target, ExpandCollapseAnimation.COLLAPSE);
                }
            }
        });
    }

    private void animate(View target, int type) {
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(target, type);
        animation.setDuration(ANIMATION_DURATION);
        target.startAnimation(animation);
    }
}
