package com.lenovo.launcher.theme.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a TableViewPager: a tab shows the page title, a tap on it turns
 * to its page, and the tab of the current page is selected (bold).
 */
public class TablePageIndicator extends LinearLayout {
    private static final int TAB_PADDING_DP = 12;

    private ViewPager mViewPager;

    public TablePageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The pager must already have its adapter. Every call adds another page-change listener to the
     * pager, so this is called once per pager.
     */
    void setViewPager(ViewPager pager) {
        mViewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DP,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            // where the bar is narrower than the tabs, each gives up an equal share of its width
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        // onPageSelected is not called for the page that is already current, so that page is
        // selected here.
        setCurrentItem(pager.getCurrentItem());
    }

    private void setCurrentItem(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because every child is a tab added above.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == page);
            tab.setTypeface(null, i == page ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
