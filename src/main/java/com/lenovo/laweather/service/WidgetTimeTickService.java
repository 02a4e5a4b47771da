package com.lenovo.laweather.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lenovo.laweather.activity.LenovoWeatherWidget;
import com.lenovo.laweather.util.WeatherIconUtil;

/**
 * Gives LenovoWeatherWidget its minute tick while instances of it exist: the system's TIME_TICK
 * only reaches receivers registered at run time, so this service registers one and passes every
 * tick on to the widget as WeatherIconUtil.ACTION_TIME_TICK.
 */
public class WidgetTimeTickService extends Service {

    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent tick = new Intent(WeatherIconUtil.ACTION_TIME_TICK);
            // The explicit class means the tick reaches only LenovoWeatherWidget.
            tick.setClass(context, LenovoWeatherWidget.class);
            context.sendBroadcast(tick);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance, in onCreate, so repeated starts never add a second
        // receiver.
        registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after a kill and onCreate registers the
        // receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mTimeTickReceiver);
        super.onDestroy();
    }
}
