/*
 * Record type for one localized title in a folder's title list.
 */
package com.lenovo.launcher.backup;

public class InfoFactory$TitleInfo extends InfoFactory.Info {
	public InfoFactory$TitleInfo(InfoFactory factory) {
		factory.super();
	}
}
