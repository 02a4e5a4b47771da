package com.lenovo.launcher.backup;

import android.net.Uri;

import com.lenovo.launcher.LauncherSettings;

/**
 * The launcher's favorites table, written without notifying observers.
 */
public class ConstantPasser$Favorites {
	/**
	 * An alias of LauncherSettings.Favorites, so both names address the same table.
	 */
	public static final Uri CONTENT_URI_NO_NOTIFICATION = LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION;
}
