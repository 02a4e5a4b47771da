/*
 * Eases animation progress from 0 to 1 along a bouncing curve, with the constructor's mode picking
 * ease-in, ease-out or both.
 */
package com.lenovo.launcher.effect;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    public static final byte IN    = 0;
    public static final byte OUT   = 1;
    public static final byte INOUT = 2;

    byte _mode = IN;

    public BounceInterpolator(byte mode) {
        if ((mode <= -1) || (mode >= 3))
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = mode;
    }

    private static float bounce(float t) {
        // Four parabolas split at 1/2.75, 2/2.75 and 2.5/2.75, each shifted so the curve ends at
        // 1; for t=1, t-2.625/2.75 is about 0.0455, and 7.5625 times its square plus 0.984375
        // gives 1.
        return t < 1 / 2.75 ? 7.5625f * t * t : t < 2 / 2.75 ? 7.5625f * (t -= 1.5f / 2.75f) * t + 0.75f : t < 2.5 / 2.75 ? 7.5625f * (t -= 2.25f / 2.75f) * t + 0.9375f : 7.5625f * (t -= 2.625f / 2.75f) * t + 0.984375f;
    }

    public float getInterpolation(float t) {
        switch (_mode) {
        case 0:
            // IN mirrors the OUT curve as 1 - bounce(1 - t); at t=0 this gives 1 - bounce(1) = 0.
            t = 1f - t; // invert for out values
            t = 1 - bounce(t);
            break;

        case OUT:
            t = bounce(t);
            break;

        case INOUT:
            // Each half of INOUT maps its range onto 0..1 and scales the result into 0..0.5 or
            // 0.5..1, meeting at 0.5.
            if (t < 0.5) {
                t = 1 - t * 2; // invert for out values
                t = (1 - bounce(t)) * 0.5f;
            } else {
                t = t * 2 - 1;
                t = bounce(t) * 0.5f + 0.5f;
            }
            break;
        }
        return t;
    }
}
