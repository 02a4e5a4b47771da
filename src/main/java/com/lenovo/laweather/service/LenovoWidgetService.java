/*
 * On each start, builds a single RemoteViews with the current time and weather, applies it to
 * every placed instance of the weather widget, then stops itself.
 */
package com.lenovo.laweather.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lenovo.laweather.activity.LenovoWeatherWidget;

/**
 * Redraws every LenovoWeatherWidget instance with the current time and weather, once per start.
 */
public class LenovoWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteViews views = LenovoWeatherWidget.updateWeatherWidgetAllView(this);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(
                new ComponentName(this, LenovoWeatherWidget.class)), views);
        // stopSelf(startId) stops the service only if no later start has arrived. START_NOT_STICKY
        // means the system does not restart it after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
