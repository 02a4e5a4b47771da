package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * A PagedView whose page snaps overshoot slightly and settle back.
 */
public abstract class SmoothPagedView extends PagedView {
    private static final float SMOOTHING_CONSTANT = 1.3f;

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every page scroll follows the overshoot curve below.
        setScrollInterpolator(new OvershootInterpolator());
    }

    /**
     * Runs past the end by an amount set by the tension, then comes back to it.
     */
    public static class OvershootInterpolator implements Interpolator {
        private static final float DEFAULT_TENSION = SMOOTHING_CONSTANT;
        private float mTension;

        public OvershootInterpolator() {
            mTension = DEFAULT_TENSION;
        }

        public float getInterpolation(float t) {
            t -= 1.0f;
            // Goes from 0 at t=0 to 1 at t=1; with tension 1.3 it peaks near 1.06 at t≈0.62, then
            // settles back.
            return t * t * ((mTension + 1) * t + mTension) + 1.0f;
        }
    }
}
