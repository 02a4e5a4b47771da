/*
 * Routes system and app broadcasts to weather refresh work, but only while
 * ContentResolverExt.isNeedAutoUpdate reports true. Alarm timeouts, connectivity changes with a
 * usable network, and screen-on restart the alarm task schedule. Clock and timezone changes force
 * a recalculation of it. A locale change restarts the forecast alarm tasks for source type 1. The
 * minute tick and screen-on paths also start AutoLocationService, but only when auto-location is
 * on and a location city already exists.
 */
package com.lenovo.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.service.AutoLocationService;
import com.lenovo.weather.utlis.ConnectivityUtils;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.util.Date;

public class CommonReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logging.d("CommonReceiver action=" + action);
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(context);
        if(isNeedAutoUpdate) {
            // AlarmTaskService.setAlarm arms this action for the earliest pending task time, so
            // each timeout feeds back into the alarm task schedule here.
            if ("com.lenovo.weather.action.ALARM_TIME_OUT".equals(action)) {//超时廣播
                AlarmTaskApi.restartAlarmTask(context);
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {//时区改变与手动调整系统时间广播
                if (WeatherConfig.isAlarmOn(context)) {
                    WeatherConfig.setAlarmStatus(context, true);
                }
                // Task times are absolute wall-clock values, so after a clock or zone change the
                // stored next times and the armed RTC alarm no longer line up and must be
                // recomputed.
                AlarmTaskApi.forceReCalcAlarmTask(context);
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                String countryStr = context.getResources().getConfiguration().locale.getCountry();
                String languageStr = context.getResources().getConfiguration().locale.getLanguage();
                Logging.d("CommonReceiver countryStr=" + countryStr);
                Logging.d("CommonReceiver languageStr=" + languageStr);
                Logging.d("CommonReceiver isNeedAutoUpdate=" + isNeedAutoUpdate);
                // Only weather source type 1 restarts its forecast tasks on a locale change; any
                // other source type leaves the schedule as is.
                switch (WeatherConfig.getWeatherSourceType(context)) {
                    case 1:
                        AlarmTaskApi.forceStartAllForcastAlarmTask(context);
                        break;
                    default:
                        //do nothing
                        break;
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A connectivity broadcast also arrives on disconnect, so tasks are restarted only
                // when a network is actually available.
                if (ConnectivityUtils.isNetworkAvailable(context)) {
                    AlarmTaskApi.restartAlarmTask(context);
                }
            } else if ("com.lenovo.weather.action.TIME_TICK".equals(action)) {//每隔一分钟强制更新的廣播
                String currentStr = DateUtil.getCurrentDate();
                // TimeTickService sends TIME_TICK about once a minute; the location service starts
                // only on ticks whose date string reads "00:00" from index 14 onward, not on every
                // tick.
                if ("00:00".equals(currentStr.substring(14))) {
                    //如果已经打开了自动定位功能
                    if (WeatherConfig.isAutoLocationOn(context) && CityApi.getLocationCity(context) != null) {
                        Intent service = new Intent();
                        service.setClass(context, AutoLocationService.class);
                        context.startService(service);
                    }
                    currentStr.endsWith("00:00:00");
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                //如果已经打开了自动定位功能
                if (WeatherConfig.isAutoLocationOn(context) && CityApi.getLocationCity(context) != null) {
                    long now = new Date().getTime();
                    long last = WeatherConfig.getLastAutoLocationTime(context);
                    // one hour
                    if (now - last >= 3600000L) {
                        Intent service = new Intent();
                        service.setClass(context, AutoLocationService.class);
                        context.startService(service);
                    }
                }
                // Runs on every screen-on, whether or not auto-location was started.
                AlarmTaskApi.restartAlarmTask(context);
            }
        }
    }
}
