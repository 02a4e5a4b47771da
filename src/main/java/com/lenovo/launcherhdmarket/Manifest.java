/*
 * Holds the custom permission strings as constants in a nested permission class; four use this
 * app's own prefix, and the two shortcut permissions use the shared com.android.launcher prefix.
 */
package com.lenovo.launcherhdmarket;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public final static class permission {
		public static final String PRELOAD_WORKSPACE="com.lenovo.launcherhdmarket.permission.PRELOAD_WORKSPACE";
		public static final String READ_SETTINGS="com.lenovo.launcherhdmarket.permission.READ_SETTINGS";
		public static final String WRITE_SETTINGS="com.lenovo.launcherhdmarket.permission.WRITE_SETTINGS";
		public static final String INSTALL_SHORTCUT="com.android.launcher.permission.INSTALL_SHORTCUT";
		public static final String RECEIVE_LAUNCH_BROADCASTS="com.lenovo.launcherhdmarket.permission.RECEIVE_LAUNCH_BROADCASTS";
		public static final String UNINSTALL_SHORTCUT="com.android.launcher.permission.UNINSTALL_SHORTCUT";
	}
}
