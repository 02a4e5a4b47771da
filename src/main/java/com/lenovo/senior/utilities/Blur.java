package com.lenovo.senior.utilities;

/**
 * The Java blur, under the name the search screens import: the same as the lock screen's
 * (fastblur(Context, Bitmap, radius) returns a blurred copy).
 */
public class Blur extends com.lenovo.launcher.lockscreen.Blur {
}
