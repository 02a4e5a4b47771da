/*
 * Plain data holder for a widget provider: icon, names, URL, package names, view class, x and y
 * values, and an installed flag, with no behavior.
 */
package com.lenovo.weather;

import android.graphics.drawable.Drawable;

public class LenovoWidgetsProviderInfo {
	public Drawable icon;
	public String iconName;
	public String widgetUrl;
	public String appPackageName;
	public String appName;
	public String widgetPackageName;
	public String widgetView;
	public int x;
	public int y;
	
	/**
	 * check if the widget is installed
	 */
	public boolean isInstalled;
}
