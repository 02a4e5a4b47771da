/*
 * Wraps Android logging and prefixes every tag with "Search:", so tag "Foo" logs as "Search:Foo";
 * the Class overloads use the class's simple name as the tag.
 */
package com.lenovo.launcher.search2.util;

import android.util.Log;

public class LogUtil {

    private static final String BASE_TAG = "Search";
    /**
     * Constant true, so d and e always write to the log.
     */
    private static final boolean DEBUG = true;

    public static void d(Class clazz, String msg) {
        d(clazz.getSimpleName(), msg);
    }

    public static void e(Class clazz, String msg) {
        e(clazz.getSimpleName(), msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(makeTag(tag), msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(makeTag(tag), msg);
        }
    }

    public static String makeTag(String tag) {
        StringBuilder buffer;
        buffer = new StringBuilder();
        buffer.append(BASE_TAG);
        buffer.append(":");
        buffer.append(tag);
        tag = buffer.toString();
        return tag;
    }

    /**
     * Accepts a message and discards it; nothing is logged.
     */
    public static void log(Object log) {
    }
}
