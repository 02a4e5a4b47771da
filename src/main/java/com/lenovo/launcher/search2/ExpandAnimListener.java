package com.lenovo.launcher.search2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * While the header opens over the screen, and as long as it stays open, the grid ignores
 * pulls; the listener of the grid hears when it is open.
 */
public class ExpandAnimListener extends AnimatorListenerAdapter {

    private final SearchCustomHeaderGridView mGridView;

    public ExpandAnimListener(SearchCustomHeaderGridView gridView) {
        mGridView = gridView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Set at the start, so pulls made during the animation are already ignored.
        mGridView.blockTouch = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs when the animation is cancelled; the listener is optional.
        if (mGridView.stateChangeListener != null) {
            mGridView.stateChangeListener.onExpandEnd();
        }
    }
}
