package com.lenovo.launcher.search2;

import android.animation.ValueAnimator;

/**
 * Each frame of the header's closing animation: the animated value is the header's height as
 * a fraction of the screen height.
 */
public class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final SearchCustomHeaderGridView mGridView;

    public ShrinkUpdateListener(SearchCustomHeaderGridView gridView) {
        mGridView = gridView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        // Same arithmetic as the opening: 0.1 of a 1920-pixel screen is 192 pixels.
        // ShrinkAnimListener sets the final height when the animation ends.
        mGridView.headerLayout.getLayoutParams().height = (int) (fraction * mGridView.screenHeight);
        mGridView.headerLayout.requestLayout();
    }
}
