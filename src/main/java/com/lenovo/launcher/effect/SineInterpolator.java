/*
 * Eases progress along a quarter of a sine or cosine wave, with mode choosing in, out or both.
 */
package com.lenovo.launcher.effect;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {
    public static final byte IN    = 0;
    public static final byte OUT   = 1;
    public static final byte INOUT = 2;

    private static final float PI = (float) Math.PI;

    byte _mode = IN;

    public SineInterpolator(byte mode) {
        if ((mode <= -1) || (mode >= 3))
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = mode;
    }

    public float getInterpolation(float t) {
        switch (_mode) {
        case 0:
            // At t=1, cos(PI/2) is 0, so the result is 1; at t=0 it is 0.
            return -(float) Math.cos(t * (PI * 0.5f)) + 1;
        case OUT:
            return (float) Math.sin(t * (PI * 0.5f));
        case INOUT:
            // Uses half a cosine period over 0..1, so t=0.5 gives exactly 0.5.
            return -0.5f * ((float) Math.cos(PI * t) - 1);
        default:
            return t;
        }
    }
}
