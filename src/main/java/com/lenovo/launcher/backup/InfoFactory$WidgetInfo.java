/*
 * Record type held in a profile's widgets list; no own fields.
 */
package com.lenovo.launcher.backup;

public class InfoFactory$WidgetInfo extends InfoFactory.Info {
	public InfoFactory$WidgetInfo(InfoFactory factory) {
		factory.super();
	}
}
