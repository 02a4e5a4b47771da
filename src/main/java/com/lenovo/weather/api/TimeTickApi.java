/*
 * Starts the time-tick service, trying the service in the separate weatherserver package first and
 * falling back to this app's own TimeTickService.
 */
package com.lenovo.weather.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lenovo.weather.service.TimeTickService;
import com.lenovo.weather.utlis.Logging;

public class TimeTickApi {
    public final static String ACTION_TIME_TICK = "com.lenovo.weather.action.TIME_TICK";
    public static final String ACTION_TIME_TICK_SERVICE = "com.lenovo.weatherserver.TimeTickService";
    private TimeTickApi() {
    }
    
    /**
     * 启动定时服务
     */
    public static void startTimeTickService(Context context) {
        Logging.d("TimeTickApi startTimeTickService()");
        Intent intent = new Intent();
        intent.setAction(ACTION_TIME_TICK_SERVICE);
        ComponentName componentName = new ComponentName("com.lenovo.weatherserver", ACTION_TIME_TICK_SERVICE);
        intent.setComponent(componentName);
        // startService returns null when the explicit component cannot be found, and that null
        // triggers the in-app fallback.
        ComponentName name = context.startService(intent);
        if (name == null) {
            Intent sIntent = new Intent(context, TimeTickService.class);
            context.startService(sIntent);
        }
    }
}
