package com.lenovo.launcher.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a profile: its own attributes (config), its localized titles and its apps.
 */
public class InfoFactory$FolderInfo extends InfoFactory.Info {
	public InfoFactory.Info config;
	public List<InfoFactory$TitleInfo> titleList = new ArrayList<InfoFactory$TitleInfo>();
	public AppList appList = new AppList();

	public InfoFactory$FolderInfo(InfoFactory factory) {
		factory.super();
		// config starts as a plain Info on the same factory, never null.
		config = factory.new Info();
	}

	/**
	 * Static, so an AppList needs no enclosing factory.
	 */
	public static class AppList {
		public List<InfoFactory$AppInfo> folderApps = new ArrayList<InfoFactory$AppInfo>();
	}
}
