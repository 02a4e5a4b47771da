/*
 * Record type for an app, held in a folder's app list.
 */
package com.lenovo.launcher.backup;

public class InfoFactory$AppInfo extends InfoFactory.Info {
	public InfoFactory$AppInfo(InfoFactory factory) {
		factory.super();
	}
}
