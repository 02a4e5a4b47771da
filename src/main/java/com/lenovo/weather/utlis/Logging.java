/*
 * Static wrappers send log messages at five Android priorities (verbose, debug, info, warn, error)
 * to android.util.Log under one shared tag. Each call first checks the DEBUG constant, so nothing
 * is written when it is false. Overloads that take a tag log under LOG_TAG + "/" + tag, and fall
 * back to plain LOG_TAG when that tag is null or empty. Overloads without a tag use LOG_TAG
 * directly.
 */
package com.lenovo.weather.utlis;

import android.text.TextUtils;
import android.util.Log;

public class Logging {
    // 公共TAG
    public static final String LOG_TAG = "AcmeWeatherSDK";

    // 是否允许输出log
    public static final boolean DEBUG = true;

    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private Logging() {

    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both log under plain LOG_TAG; a tag "Net"
     * gives LOG_TAG/Net.
     */
    public static void v(String tag, String msg) {
        // DEBUG is a compile-time constant, so the compiler may drop the guarded call entirely
        // when it is false.
        if (DEBUG) {
            Log.v(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg);
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(LOG_TAG, msg);
        }
    }

    /**
     * The throwable is passed on so Log prints its stack trace after msg.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.v(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg,
                    tr);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (DEBUG) {
            Log.v(LOG_TAG, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg,
                    tr);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(LOG_TAG, msg, tr);
        }
    }

    /**
     * Same tag rule as the verbose overloads, at info priority.
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.i(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg,
                    tr);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (DEBUG) {
            Log.i(LOG_TAG, msg, tr);
        }
    }


    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg);
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg,
                    tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(LOG_TAG, msg, tr);
        }
    }

    /**
     * This overload alone takes no message; Log.w writes only the throwable's stack trace, under
     * LOG_TAG.
     */
    public static void w(Throwable tr) {
        if (DEBUG) {
            Log.w(LOG_TAG, tr);
        }
    }

    /**
     * Error priority, the highest used here, with the same empty-tag fallback.
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TextUtils.isEmpty(tag) ? LOG_TAG : LOG_TAG + "/" + tag,
                    msg,
                    tr);
        }
    }

    /**
     * Without a tag, the throwable is logged under LOG_TAG as is.
     */
    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(LOG_TAG, msg, tr);
        }
    }
}
