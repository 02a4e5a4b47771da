package com.lenovo.launcher.lockscreen.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public final class LockPattern {

    /**
     * PREF_PATTERN and KEY_PATTERN hold the same key, so savePattern and getPattern share one
     * entry whichever constant a caller uses.
     */
    public static final String PREF_PATTERN = "pattern";
    public static final String PREFS_NAME = "lock_pattern";
    public static final String KEY_PATTERN = "pattern";
    public static final String KEY_CLEAR_PATTERN = "clear_pattern";

    private LockPattern() {
    }

    /**
     * Returns the shared preference object
     *
     * @param context
     * @return shared preference object
     */
    public static SharedPreferences getLockPatternPrefs(Context context) {
        // Every helper goes through this file, so the saved pattern is private to the app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the given pattern
     *
     * @param context
     * @param pattern pattern string to save
     * @return true if pattern has successfully been saved
     */
    public static boolean savePattern(Context context, String pattern) {
        // commit() writes synchronously and reports the result; switching to apply() would lose
        // the boolean this method returns.
        return getLockPatternPrefs(context).edit().putString(PREF_PATTERN, pattern).commit();
    }

    /**
     * Returns the saved pattern
     *
     * @param context
     * @return saved pattern string or null
     */
    public static String getPattern(Context context) {
        return getLockPatternPrefs(context).getString(PREF_PATTERN, null);
    }

    /**
     * Converts a List of Points to a pattern string
     *
     * @param pattern
     * @return pattern string
     */
    public static String toPattern(List<Point> pattern) {
        // Each point is written through its toString and joined by commas with no brackets; an
        // empty list gives an empty string.
        return toString(null, null, ",", pattern.toArray());
    }

    /**
     * Null prefix, suffix or delimiter are skipped rather than appended as the text "null"; null
     * items are still appended as "null".
     */
    public static String toString(String prefix, String suffix, String delim, Object[] items) {
        StringBuilder sb = new StringBuilder();

        if (prefix != null) {
            sb.append(prefix);
        }

        // The delimiter goes only between items, so three items give two delimiters and none
        // trails.
        boolean firstOne = true;

        for (Object obj : items) {
            if (firstOne) {
                firstOne = false;
            } else if (delim != null) {
                sb.append(delim);
            }
            sb.append(obj);
        }

        if (suffix != null) {
            sb.append(suffix);
        }

        return sb.toString();
    }
}
