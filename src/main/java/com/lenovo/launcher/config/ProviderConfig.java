/*
 * Holds one content-provider authority string as a shared constant.
 */
package com.lenovo.launcher.config;

public class ProviderConfig {
	public static final String AUTHORITY = "com.lenovo.launcherhdmarket.settings";
}
