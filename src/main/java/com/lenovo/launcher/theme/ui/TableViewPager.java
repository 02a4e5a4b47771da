package com.lenovo.launcher.theme.ui;

import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the theme and wallpaper centres: pages of fragments with a row of tabs
 * (TablePageIndicator) that follows the current page.
 */
public class TableViewPager extends ViewPager {

    /**
     * Page changes, as ViewPager reports them.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private OnPageChangeListener mOnPageChangeListener;

    public TableViewPager(Context context) {
        super(context);
    }

    public TableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the adapter's pages and one tab per page, titled by the adapter's page titles.
     */
    public void setAdapterAndIndicator(FragmentPagerAdapter adapter, TablePageIndicator indicator) {
        // The adapter is set first because the indicator reads the page count and titles from it.
        setAdapter(adapter);
        indicator.setViewPager(this);
    }

    /**
     * Replaces the listener set before.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only the listener set through this method is removed. Others, such as the indicator's,
        // stay.
        if (mOnPageChangeListener != null) {
            removeOnPageChangeListener(mOnPageChangeListener);
        }
        mOnPageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void setPageIndex(int index) {
        setCurrentItem(index);
    }
}
