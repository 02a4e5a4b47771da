package com.lenovo.launcher;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Played on a widget (or its placeholder) when its delete badge is tapped: the view shrinks to its
 * centre while fading out. It stays at the end state, since the view is removed in the end
 * callback.
 */
public class WidgetRemoveAnim extends Animation {
    private static final int DURATION = 300;

    private float mPivotX;
    private float mPivotY;

    public WidgetRemoveAnim() {
        setDuration(DURATION);
        setInterpolator(new AccelerateInterpolator());
        // Fill-after holds the view shrunk and transparent until the end callback removes it.
        // Without it, the view would show again at full size.
        setFillAfter(true);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The view's size is first known here, so the pivot is set here rather than in the
        // constructor.
        mPivotX = width / 2f;
        mPivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Scale and alpha fall together from 1 to 0. The accelerate interpolator makes the shrink
        // start slowly.
        float scale = 1.0f - interpolatedTime;
        t.setAlpha(scale);
        t.getMatrix().setScale(scale, scale, mPivotX, mPivotY);
    }
}
