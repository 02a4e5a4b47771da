package com.lenovo.launcher.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole profile. Its key is the directory the profile was unpacked to (snapshots lie below it).
 */
public class InfoFactory$ProfileInfo extends InfoFactory.Info {
	/**
	 * Every list starts empty rather than null, so readers can iterate without checks.
	 */
	public List<InfoFactory.ScreenInfo> screens = new ArrayList<InfoFactory.ScreenInfo>();
	public List<InfoFactory.SettingInfo> settings = new ArrayList<InfoFactory.SettingInfo>();
	public List<InfoFactory$QuickEntryInfo> quickentries = new ArrayList<InfoFactory$QuickEntryInfo>();
	public List<InfoFactory$FolderInfo> folders = new ArrayList<InfoFactory$FolderInfo>();
	public List<InfoFactory$WidgetInfo> widgets = new ArrayList<InfoFactory$WidgetInfo>();
	public List<InfoFactory$LeosE2EWidgetInfo> leosE2EWidgets = new ArrayList<InfoFactory$LeosE2EWidgetInfo>();

	public InfoFactory$ProfileInfo(InfoFactory factory) {
		// Info is an inner class, so factory becomes its enclosing instance.
		factory.super();
	}
}
