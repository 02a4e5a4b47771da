package com.lenovo.launcher.lockscreen;

import android.graphics.Bitmap;

/**
 * Bitmap scaling helpers.
 */
public class ScalingUtilities {

    /**
     * How a picture is fitted into a size of another shape. Scaling by width keeps the shape, so
     * nothing is cut off either way.
     */
    public enum ScalingLogic {
        CROP
    }

    /**
     * Scales to the given width, keeping the aspect ratio (at least 1 pixel high).
     */
    public static Bitmap createScaledBitmapByWidth(Bitmap source, int width, ScalingLogic scalingLogic) {
        // The height is rounded from the source ratio: 400×300 scaled to width 200 gives 150 high.
        // A very flat source still gets 1 pixel.
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        // true asks for filtering while scaling.
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
