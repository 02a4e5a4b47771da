/*
 * Keeps the last applied topic app version and its update time in the default SharedPreferences. A
 * version of -1 and a null time mean nothing has been saved. setForceUpdateTopicsApp writes
 * exactly those values, so the next version check treats any valid server version as new. For
 * example, a saved -1 against a server 5 counts as a difference.
 */
package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppUtil {

    public static final String SEARCH_TOPIC_APP_VERSION = "search_topic_app_last_version";
    public static final String SEARCH_TOPIC_APP_TIME = "search_topic_app_last_update_time";

    public static void saveTopicAppLastVersion(Context context, int code) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putInt(SEARCH_TOPIC_APP_VERSION, code).apply();
    }

    public static int getTopicAppLastVersion(Context context) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is returned when no version has been stored or after a forced reset.
        return sf.getInt(SEARCH_TOPIC_APP_VERSION, -1);
    }

    public static void saveTopicAppLastUpdateTime(Context context, String time) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putString(SEARCH_TOPIC_APP_TIME, time).apply();
    }

    public static String getTopicAppLastUpdateTime(Context context) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        // null means no successful write has been recorded.
        return sf.getString(SEARCH_TOPIC_APP_TIME, null);
    }

    public static void setForceUpdateTopicsApp(Context context) {
        saveTopicAppLastVersion(context, -1);
        // Putting a null string into SharedPreferences removes the key, so the stored time reads
        // back as null.
        saveTopicAppLastUpdateTime(context, null);
    }
}
