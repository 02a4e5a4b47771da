/*
 * Quadratic easing curves for Android animations. IN speeds up as t², OUT slows down as 1 − (1 −
 * t)², and INOUT joins the two halves. At t = 0.5 these give 0.25, 0.75 and 0.5.
 */
package com.lenovo.launcher.effect;

import android.view.animation.Interpolator;

public class QuadInterpolator implements Interpolator {
    public static final byte IN    = 0;
    public static final byte OUT   = 1;
    public static final byte INOUT = 2;

    byte _mode = IN;

    public QuadInterpolator(byte mode) {
        if ((mode <= -1) || (mode >= 3))
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = mode;
    }

    public float getInterpolation(float t) {
        switch (_mode) {
        case IN:
            return t * t;
        case OUT:
            return -t * (t - 2);
        case INOUT:
            // t is doubled so that each half runs from 0 to 1. For example, t = 0.75 becomes 1.5,
            // then 0.5 after the decrement, which gives 0.875.
            if ((t *= 2) < 1) return 0.5f * t * t;
            return -0.5f * ((--t) * (t - 2) - 1);
        default:
            return t;
        }
    }
}
