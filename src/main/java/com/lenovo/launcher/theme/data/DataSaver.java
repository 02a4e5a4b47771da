package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string values the theme centre keeps between runs (the applied theme, the mobile-data
 * consent), in a preferences file of its own.
 */
public class DataSaver {
    private static final String PREFS_NAME = "theme_data_saver";

    private final SharedPreferences mPreferences;

    public DataSaver(Context context) {
        // A file of its own keeps these keys apart from the default preferences.
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public void put(String key, String value) {
        // commit writes before returning, so the value is on disk when put returns.
        mPreferences.edit().putString(key, value).commit();
    }
}
