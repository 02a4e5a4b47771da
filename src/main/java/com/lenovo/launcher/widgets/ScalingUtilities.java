package com.lenovo.launcher.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales bitmaps to a wanted size, either filling it and cutting off what sticks out (CROP) or
 * fitting the whole image into it (FIT).
 */
public class ScalingUtilities {

    public static enum ScalingLogic {
        CROP, FIT
    }

    private ScalingUtilities() {
    }

    /**
     * With FIT the result keeps the aspect ratio of the source and is at most dstWidth by
     * dstHeight; with CROP it is exactly dstWidth by dstHeight, showing the centre of the source.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        // A new bitmap is returned. The source is left as it is.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // Filtering smooths the scaled pixels.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Scales to the given height, the width following the aspect ratio of the source.
     */
    public static Bitmap createScaledBitmapByHeight(Bitmap unscaledBitmap, int dstHeight,
            ScalingLogic scalingLogic) {
        // For example, a 400x200 source at height 100 gives width 200. The width is never below 1.
        int dstWidth = Math.max(1, Math.round(unscaledBitmap.getWidth()
                * (dstHeight / (float) unscaledBitmap.getHeight())));
        return createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, scalingLogic);
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth,
            int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            // CROP takes the largest centred part of the source that has the destination's aspect.
            // For example, 400x200 into 100x100 gives srcAspect 2 > 1, so the part is 200 wide at
            // left 100: Rect(100, 0, 300, 200).
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        // FIT draws the whole source.
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth,
            int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            // For example, 400x200 fitted into 100x100 gives 100x50. max(1, ...) keeps each side
            // at least one pixel for createBitmap.
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
