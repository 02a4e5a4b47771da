/*
 * Eases progress with a fifth-power curve, with mode choosing in, out or both.
 */
package com.lenovo.launcher.effect;

import android.view.animation.Interpolator;

public class QuintInterpolator implements Interpolator {
    public static final byte IN    = 0;
    public static final byte OUT   = 1;
    public static final byte INOUT = 2;

    byte _mode = IN;

    public QuintInterpolator(byte mode) {
        if ((mode <= -1) || (mode >= 3))
            throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
        _mode = mode;
    }

    public float getInterpolation(float t) {
        switch (_mode) {
        case 0:
            return t * t * t * t * t;
        case OUT:
            // Shifting t to t-1 gives (-1)^5+1=0 at the start and 1 at the end; it rises fast and
            // settles slowly.
            return (t -= 1) * t * t * t * t + 1;
        case INOUT:
            // With t doubled, the halves meet at t=1, where each gives 0.5.
            if ((t *= 2) < 1) return 0.5f * t * t * t * t * t;
            return 0.5f * ((t -= 2) * t * t * t * t + 2);
        default:
            return t;
        }
    }
}
