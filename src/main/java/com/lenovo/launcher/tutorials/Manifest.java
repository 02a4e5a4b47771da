/*
 * Holds the launcher permission name strings as compile-time constants, grouped in a nested class
 * so callers refer to them as permission.NAME.
 */
package com.lenovo.launcher.tutorials;

public final class Manifest
{

    /**
     * INSTALL_SHORTCUT and UNINSTALL_SHORTCUT use the com.android.launcher prefix, while the other
     * four share a different package prefix, so checks must use the exact strings.
     */
    public static final class permission
    {

        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String PRELOAD_WORKSPACE = "com.lenovo.launcherhdmarket.permission.PRELOAD_WORKSPACE";
        public static final String READ_SETTINGS = "com.lenovo.launcherhdmarket.permission.READ_SETTINGS";
        public static final String RECEIVE_LAUNCH_BROADCASTS = "com.lenovo.launcherhdmarket.permission.RECEIVE_LAUNCH_BROADCASTS";
        public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS = "com.lenovo.launcherhdmarket.permission.WRITE_SETTINGS";
    }
}
