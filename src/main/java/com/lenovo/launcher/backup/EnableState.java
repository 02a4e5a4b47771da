/*
 * Holds six public boolean flags, all true by default, that callers read or clear one at a time.
 */
package com.lenovo.launcher.backup;

/**
 * State of enable in backup &restore
 */
public class EnableState {
	public boolean enableSettings = true;
	public boolean enableWallpaper = true;
	public boolean enableWidgets = true;
	public boolean enableFolder = true;
	public boolean enableQuickEntries = true;
	public boolean enablePriorities = true;
}
