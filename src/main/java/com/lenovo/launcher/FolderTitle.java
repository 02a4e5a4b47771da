package com.lenovo.launcher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Localized titles of folders, one per country code, kept in the preferences file "folder_titles"
 * under the key "folderId_countryCode".
 */
public class FolderTitle {
    private static final String PREFS_NAME = "folder_titles";

    /**
     * Stores the titles of one folder; pairs with a null title or code are skipped.
     */
    public static void insert(LauncherProvider provider, long folderId, String[] titles,
            String[] countryCodes) {
        SharedPreferences.Editor editor = provider.getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Stops at the shorter array, so 3 titles with 2 codes store at most 2 entries. Folder 12
        // with code "de" gives the key "12_de".
        for (int i = 0; i < titles.length && i < countryCodes.length; i++) {
            if (titles[i] != null && countryCodes[i] != null) {
                editor.putString(folderId + "_" + countryCodes[i], titles[i]);
            }
        }
        // commit writes synchronously, so the titles are stored when insert returns.
        editor.commit();
    }
}
