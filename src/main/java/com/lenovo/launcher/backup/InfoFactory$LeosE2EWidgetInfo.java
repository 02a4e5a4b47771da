/*
 * Record type held in a profile's leosE2EWidgets list; no own fields.
 */
package com.lenovo.launcher.backup;

public class InfoFactory$LeosE2EWidgetInfo extends InfoFactory.Info {
	public InfoFactory$LeosE2EWidgetInfo(InfoFactory factory) {
		factory.super();
	}
}
