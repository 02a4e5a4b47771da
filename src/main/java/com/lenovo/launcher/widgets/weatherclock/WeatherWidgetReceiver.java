/*
 * Routes system and app broadcasts to weather scheduling and widget redraws. Boot, alarm timeout
 * and screen-on restart the alarm task through AlarmTaskApi, and a connectivity change does so
 * only when a network is usable. Clock, date and timezone changes force every forecast alarm and
 * redraw the widget, and minute ticks redraw it and may start AutoLocationService. App-specific
 * actions hand off to WeatherClock to refresh, choose a city or show details.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.service.AutoLocationService;
import com.lenovo.weather.utlis.ConnectivityUtils;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.util.Date;

public class WeatherWidgetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction() may return null, but every branch compares constant-first, so a null action
		// falls through and nothing runs.
		String action = intent.getAction();
		Logging.d("WeatherWidgetReceiver recieve action=" + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			AlarmTaskApi.restartAlarmTask(context);
		} else if ("com.lenovo.weather.action.ALARM_TIME_OUT".equals(action)) {
			AlarmTaskApi.restartAlarmTask(context);
		} else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
				|| Intent.ACTION_DATE_CHANGED.equals(action)) {
			if (WeatherConfig.isAlarmOn(context)) {
				WeatherConfig.setAlarmStatus(context, true);
			}

            AlarmTaskApi.forceStartAllForcastAlarmTask(context);
            WeatherClock.updateAppWidget(context);
		} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			String strCountry = context.getResources().getConfiguration().locale.getCountry();
			String strLanguage = context.getResources().getConfiguration().locale.getLanguage();
			Logging.d("WeatherWidgetReceiver country=" + strCountry);
			Logging.d("WeatherWidgetReceiver language=" + strLanguage);
		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
	        // Connectivity broadcasts arrive on both loss and gain of a network; the alarm task is
	        // restarted only when a network is usable.
	        if(ConnectivityUtils.isNetworkAvailable(context)){
	            AlarmTaskApi.restartAlarmTask(context);
	        }
	    } else if (Intent.ACTION_TIME_TICK.equals(action)) {

			Log.d("", "WeatherClock - Get time tick "+ System.currentTimeMillis());

			String theTime = DateUtil.getCurrentDate();
			// Compares the text from index 14 onward with "00:00", so getCurrentDate must return
			// at least 14 characters or substring throws; the location step runs only on ticks
			// where that tail matches exactly.
			if ("00:00".equals(theTime.substring(14))) {
				if (WeatherConfig.isAutoLocationOn(context)) {
					// start service to get location
					if (CityApi.getLocationCity(context) != null) {
						Intent someIntent = new Intent();
						someIntent.setClass(context, AutoLocationService.class);
						context.startService(someIntent);
					}
				}

				theTime.endsWith("00:00:00");
			}
			WeatherClock.updateAppWidget(context);

		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (WeatherConfig.isAutoLocationOn(context)) {
				// start service to get location
				if (CityApi.getLocationCity(context) != null) {
					// Throttles location to one start per hour of screen-ons: a last run at 10:00
					// and a screen-on at 10:30 gives 1,800,000 ms, below 3,600,000, so nothing
					// starts; at 11:05 the gap is 3,900,000 and the service starts.
					long theHourInMilliseconds = 1000 * 60 * 60;
					long currentTime = new Date().getTime();
					long lastAutoLocationTime = WeatherConfig.getLastAutoLocationTime(context);
					if ((currentTime - lastAutoLocationTime) >= theHourInMilliseconds) {
						Intent someIntent = new Intent();
						someIntent.setClass(context, AutoLocationService.class);
						context.startService(someIntent);
					}
				}
			}
			// Runs whether or not auto-location is on, so every screen-on restarts the alarm task.
			AlarmTaskApi.restartAlarmTask(context);
		} else if ("com.lenovo.launchermarket.widgets.weatherclock.CITY_UPDATED".equals(action)) {
			WeatherClock.updateAppWidget(context);

			WeatherClock.updateWeather(context);

		} else if ("com.lenovo.launchermarket.widgets.weatherclock.UPDATE_WEATHER".equals(action)) {
			WeatherClock.updateWeather(context);
		} else if ("com.lenovo.launchermarket.widgets.weatherclock.ChooseCityActivity".equals(action)) {
		    WeatherClock.chooseCity();
		} else if ("com.lenovo.launchermarket.widgets.weatherclock.WeatherDetailsActivity".equals(action)) {
		    WeatherClock.showWeatherDetails();
		}else if ("com.lenovo.launchermarket.widgets.weatherclock.WelcomeActivity".equals(action)) {
			Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
			// A receiver context has no activity task, so NEW_TASK is required for startActivity
			// to succeed here.
			welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(welcomeIntent);
		}
	}
}
