/*
 * A network wallpaper grid that inherits the classification layouts and changes only the content
 * type and ratios, using 0.745 instead of 0.422. The parent constructor runs first, so these
 * assignments take effect.
 */
package com.lenovo.launcher.theme;

import com.lenovo.launcher.theme.data.Manager;

public class FragmentWallpaperNet extends FragmentThemeNetClassification {
	private final String TAG = "FragmentWallpaperNet";

    public FragmentWallpaperNet() {
        mContentType = Manager.ContentType.WallpaperNet;
        mWidthTimesPort = 0.745f;
        mWidthTimesLand = 0.745f;
    }
}
