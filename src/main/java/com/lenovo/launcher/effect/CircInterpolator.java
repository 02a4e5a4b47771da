/*
 * Eases progress along a quarter circle, with mode choosing in, out or both.
 */
package com.lenovo.launcher.effect;

import android.view.animation.Interpolator;

public class CircInterpolator implements Interpolator {
    public static final byte IN    = 0;
    public static final byte OUT   = 1;
    public static final byte INOUT = 2;

    byte _mode = IN;

    public CircInterpolator(byte mode) {
        if ((mode <= -1) || (mode >= 3))
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = mode;
    }

    public float getInterpolation(float t) {
        switch (_mode) {
        case 0:
            // At t=0 this gives 0, and at t=1 it gives 1; the slope is steepest at the end.
            return -((float) Math.sqrt(1 - t * t) - 1);
        case OUT:
            return (float) Math.sqrt(1 - (t -= 1) * t);
        case INOUT:
            // t is doubled, so the first half covers 0..1 and the second subtracts 2 to use -1..0.
            if ((t *= 2) < 1) return -0.5f * ((float) Math.sqrt(1 - t * t) - 1);
            return 0.5f * ((float) Math.sqrt(1 - (t -= 2) * t) + 1);
        default:
            return t;
        }
    }
}
