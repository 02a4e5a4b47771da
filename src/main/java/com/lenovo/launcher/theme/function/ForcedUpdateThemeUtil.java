package com.lenovo.launcher.theme.function;

import android.content.Context;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.ThemeForcedUpdate;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds the themes the device maker put on the system image to the local theme list. They show
 * as needing an update (ThemeForcedUpdate) until the store copy of the same theme has been
 * downloaded; from then on the downloaded copy is listed instead.
 */
public class ForcedUpdateThemeUtil {
    /** One folder per theme, laid out as an unpacked theme download. */
    private static final String PRELOADED_THEME_DIR = "/system/etc/localtheme/";

    private static ForcedUpdateThemeUtil sInstance;

    private final Context mContext;

    private ForcedUpdateThemeUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ForcedUpdateThemeUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ForcedUpdateThemeUtil(context);
        }
        return sInstance;
    }

    /**
     * Puts each preloaded theme whose resource id is not yet in the map into it, keyed by its
     * identity (its folder path ending in "/").
     */
    public void loadForcedUpdateThemes(Map<String, Content> contentMap) {
        File[] folders = new File(PRELOADED_THEME_DIR).listFiles();
        if (folders == null) {
            return;
        }
        Arrays.sort(folders);
        Set<String> listed = new HashSet<String>();
        synchronized (contentMap) {
            for (Content content : contentMap.values()) {
                listed.add(content.getInfo("resId"));
            }
        }
        for (File folder : folders) {
            if (!folder.isDirectory()) {
                continue;
            }
            ThemeForcedUpdate theme = new ThemeForcedUpdate(folder.getAbsolutePath() + "/");
            if (theme.init(mContext) && !listed.contains(theme.getInfo("resId"))) {
                contentMap.put(theme.getIdentity(), theme);
            }
        }
    }
}
