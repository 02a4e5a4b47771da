/*
 * Declares blur routines implemented in native code; the class cannot be instantiated and loads no
 * library itself, so one must be loaded before any call.
 */
package com.lenovo.senior.utilities;

import android.graphics.Bitmap;

public class NativeMethods {
    private NativeMethods(){}
    public static native void fastBlur(Bitmap input, Bitmap output,int top,int bottom,int radius);

    public static native void nBlur(int[] input, int[] output, int width, int height,int radius);
    public static native void stackBoxBlur(int[] pixels,int w,int h,int radius);
}
