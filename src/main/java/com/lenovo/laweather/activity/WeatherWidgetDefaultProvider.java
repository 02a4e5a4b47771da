/*
 * Activity subclass whose only member is a private ComponentName naming this class under the
 * com.lenovo.launcher package.
 */
package com.lenovo.laweather.activity;

import android.app.Activity;
import android.content.ComponentName;

public class WeatherWidgetDefaultProvider extends Activity {

	private static final ComponentName THIS_PUSHMAILWIDGET_SQUARE = new ComponentName("com.lenovo.launcher",
			"com.lenovo.laweather.activity.WeatherWidgetDefaultProvider");
}
