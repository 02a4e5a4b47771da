/*
 * The superclass constructor runs first, so WallpaperNetAlbum replaces the WallpaperNet type while
 * its layouts and ratios are kept.
 */
package com.lenovo.launcher.theme;

import com.lenovo.launcher.theme.data.Manager;

public class FragmentWallpaperAlbum extends FragmentWallpaperNet {
	private final String TAG = "FragmentWallpaperAlbum";

	public FragmentWallpaperAlbum() {
		mContentType = Manager.ContentType.WallpaperNetAlbum;
	}
}
