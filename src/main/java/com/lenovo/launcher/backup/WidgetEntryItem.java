package com.lenovo.launcher.backup;

import android.content.ComponentName;
import android.content.Intent;

/**
 * A dock entry found while seeding the default dock from the widget reloader.
 */
public class WidgetEntryItem {
	public Intent intent;
	public String title;

	public WidgetEntryItem(ProfileInteractiveHelper$ReloaderHelper$WidgetReloader loader,
			ComponentName cn, Intent intent, String title) {
		// There are no null checks, so intent and title are kept exactly as passed.
		this.intent = intent;
		this.title = title;
	}
}
