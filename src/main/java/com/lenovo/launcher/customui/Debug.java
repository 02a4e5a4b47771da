package com.lenovo.launcher.customui;

import android.util.Log;

/**
 * Debug log channels of the launcher: each channel writes its messages under its own tag.
 */
public class Debug {
    private static final String TAG = "Launcher.Debug";

    /**
     * Channel R2. Its class is the top-level Debug$R2 (some files import it under that name), so
     * Debug.R2.echo(...) is a static call through this field.
     */
    public static final Debug$R2 R2 = null;

    public static class R5 {
        public static void echo(String msg) {
            Debug.echo("R5", msg);
        }
    }

    public static class Martin {
        public static void echo(String msg) {
            Debug.echo("Martin", msg);
        }
    }

    /**
     * Every channel logs at debug level under one tag, with the channel name before the message.
     */
    static void echo(String channel, String msg) {
        Log.d(TAG, channel + ": " + msg);
    }

    public static void printException(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /**
     * Logs at error level, just like printException; nothing is thrown.
     */
    public static void wtf(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
