package com.lenovo.launcher.search2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the open header has closed it gets its own height back, the grid takes pulls again, and
 * the listener of the grid hears of it.
 */
public class ShrinkAnimListener extends AnimatorListenerAdapter {

    private final SearchCustomHeaderGridView mGridView;

    public ShrinkAnimListener(SearchCustomHeaderGridView gridView) {
        mGridView = gridView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The header ends at its own height exactly, whatever the last truncated frame set.
        mGridView.headerLayout.getLayoutParams().height = (int) mGridView.headerHeight;
        mGridView.headerLayout.requestLayout();
        // Touch is released only after the height is reset, so HeaderHandler and the icon see the
        // header as closed only once it is.
        mGridView.blockTouch = false;
        if (mGridView.stateChangeListener != null) {
            mGridView.stateChangeListener.onShrinkEnd();
        }
    }
}
