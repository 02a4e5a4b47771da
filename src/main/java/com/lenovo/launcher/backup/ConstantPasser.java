package com.lenovo.launcher.backup;

import android.net.Uri;

import com.lenovo.launcher.LauncherSettings;

/**
 * Launcher provider URIs used by backup and restore.
 */
public class ConstantPasser {

	/** The launcher's workspace screen table. */
	public static final class Screens {
		/**
		 * An alias of the launcher's workspace screens URI. restore clears that table through it.
		 */
		public static final Uri CONTENT_URI = LauncherSettings.WorkspaceScreens.CONTENT_URI;
	}
}
