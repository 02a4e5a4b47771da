package com.lenovo.launcher.theme.util;

import android.util.Log;

/**
 * Log helpers of the theme and wallpaper centre.
 */
public class LogUtil {

    private LogUtil() {
    }

    /**
     * Passes straight to Log.d with no level check of its own.
     */
    public static void LOGD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
