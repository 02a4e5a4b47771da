package com.lenovo.launcher.backup;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/**
 * Paths and names shared by backup, restore and the default-layout readers.
 */
public class ConstantAdapter {

	/** Parent of ".backup" on external storage (non-HD builds). */
	public static final String DIR_PARENT_OF_STORAGE_BACKUP_FILE = Environment
			.getExternalStorageDirectory().getPath() + "/.IdeaDesktop";

	/** Parent of ".backup" on external storage for this (HD) build. */
	public static final String DIR_PARENT_OF_STORAGE_BACKUP_FILE_HD = Environment
			.getExternalStorageDirectory().getPath() + "/.IdeaDesktopHD";

	/** A boolean key; a preferences file holding it as true is left out of the backup. */
	public static final String EXCLUDED_SETTING_KEY = "exclude_from_backup";

	/** Preference files in shared_prefs. */
	public static final FileFilter FILE_FILTER_SHARED_PREFS = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// Only regular files named *.xml are accepted. Directories and files with other
			// extensions are skipped.
			return file.isFile() && file.getName().endsWith(".xml");
		}
	};

	/** The application's private data directory, without a trailing separator. */
	public static String getMyPackageDir(Context context) {
		// Taken from ApplicationInfo, so it follows where the app is installed. Add File.separator
		// before appending a child name.
		return context.getApplicationInfo().dataDir;
	}
}
