/*
 * Eases progress along a curve of powers of 2, with mode choosing in, out or both.
 */
package com.lenovo.launcher.effect;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {
    public static final byte IN    = 0;
    public static final byte OUT   = 1;
    public static final byte INOUT = 2;

    byte _mode = IN;

    public ExpoInterpolator(byte mode) {
        if ((mode <= -1) || (mode >= 3))
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = mode;
    }

    public float getInterpolation(float t) {
        switch (_mode) {
        case 0:
            // pow(2, -10) is about 0.000977, not 0, so t=0 is special-cased to start exactly at 0.
            return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
        case OUT:
            // Likewise, 1 - pow(2, -10) is short of 1, so t=1 is pinned to end exactly at 1.
            return t == 1 ? 1 : -(float) Math.pow(2, -10 * t) + 1;
        case INOUT:
            if (t == 0) return 0;
            if (t == 1) return 1;
            // With t doubled, t=1 joins both halves at 0.5 * pow(2, 0) = 0.5.
            if ((t *= 2) < 1) return 0.5f * (float) Math.pow(2, 10 * (t - 1));
            return 0.5f * (-(float) Math.pow(2, -10 * (t - 1)) + 2);
        default:
            return t;
        }
    }
}
