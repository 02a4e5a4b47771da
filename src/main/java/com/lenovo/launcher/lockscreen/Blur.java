package com.lenovo.launcher.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java: two rounds of a box blur along rows, then columns, which comes close
 * to a gaussian blur of the given radius.
 */
public class Blur {

    /**
     * Returns a blurred copy; the source is left as it is. A radius below 1 gives a plain copy.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        // ARGB_8888 makes each pixel one packed int for getPixels and setPixels, and the copy is
        // mutable.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int round = 0; round < 2; round++) {
            // Rows first: h lines of w pixels, step 1. Then columns: w lines of h pixels, step w.
            // Each round ends back in pixels.
            boxBlur(pixels, temp, h, w, 1, w, radius);
            boxBlur(temp, pixels, w, h, w, 1, radius);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with the radius pixels on both sides along one direction, with the edge
     * pixels repeated past the border. Lines are count lines of length pixels; step moves along a
     * line and lineStep to the next line.
     */
    private static void boxBlur(int[] in, int[] out, int count, int length, int step, int lineStep, int radius) {
        // Window width: radius 2 averages 5 pixels.
        int size = radius * 2 + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums for pixel 0; offsets below 0 count the edge pixel again.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha positive; the other channels are masked to 8
                // bits.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel is divided down separately, so no channel spills into its
                // neighbour.
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slide the window for i + 1: drop the pixel radius behind and add the one radius
                // + 1 ahead.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
