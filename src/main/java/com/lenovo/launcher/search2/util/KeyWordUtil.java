/*
 * Stores a search keyword string and an integer version in the app's default SharedPreferences
 * under two fixed keys, and reads them back.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class KeyWordUtil {
    public static final String SEARCH_KEY_WORD = "search_key_word";
    public static final String SEARCH_KEY_WORD_VERSION = "search_key_word_last_version";

    public static String getKeyWord(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no keyword has been saved yet.
        return sharedPreferences.getString(SEARCH_KEY_WORD, "");
    }

    public static int getKeyWordLastVersion(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no version has been saved, so any saved version of zero or above can be
        // told apart from none.
        return sharedPreferences.getInt(SEARCH_KEY_WORD_VERSION, -1);
    }

    public static void saveKeyWord(Context context, String word) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SEARCH_KEY_WORD, word).apply();
    }

    public static void saveKeyWordLastVersion(Context context, int version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SEARCH_KEY_WORD_VERSION, version).apply();
    }
}
