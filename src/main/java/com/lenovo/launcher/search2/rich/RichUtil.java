/*
 * Stores in the app's default shared preferences the version and time of the topic data last
 * written to the local cache. TopicRichWriter updates both values and TopicRichTool compares the
 * saved version with the server's. A version of -1 with a null time marks the cache as needing a
 * fresh download.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RichUtil {

    /**
     * Key for the cached topic version, which reads back as -1 when it was never saved.
     */
    public static final String SEARCH_TOPIC_VERSION = "search_topic_last_version";
    /**
     * Key for the minute-precision time string saved alongside a new version, which reads back as
     * null when unset.
     */
    public static final String SEARCH_TOPIC_TIME = "search_topic_last_update_time";

    /**
     * 保存topics.json文件中最后修改的版本号
     */
    public static void saveTopicLastVersion(Context context, int version) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putInt(SEARCH_TOPIC_VERSION, version).apply();
    }

    public static int getTopicLastVersion(Context context) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        return sf.getInt(SEARCH_TOPIC_VERSION, -1);
    }

    /**
     * topics.json文件中最后修改的时间
     */
    public static void saveTopicLastUpdateTime(Context context, String time) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putString(SEARCH_TOPIC_TIME, time).apply();
    }

    public static String getTopicLastUpdateTime(Context context) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        return sf.getString(SEARCH_TOPIC_TIME, null);
    }

    /**
     * Resetting to -1 makes any valid server version differ from the saved one. For example, a
     * server version of 3 compared with a saved -1 sets needDoUpdate in TopicRichTool, so the next
     * check downloads again.
     */
    public static void setForceUpdateTopics(Context context) {
        saveTopicLastVersion(context, -1);
        saveTopicLastUpdateTime(context, null);
    }
}
