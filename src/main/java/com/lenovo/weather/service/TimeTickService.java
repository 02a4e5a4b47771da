/*
 * Drives a roughly once-a-minute tick by rescheduling itself. Each start cancels its own pending
 * alarm, then tries to start the TimeTickService of the com.lenovo.weatherserver package. If that
 * starts, this service stops and leaves ticking to it. Otherwise it arms an RTC alarm for the next
 * minute boundary to start itself again, broadcasts TIME_TICK for CommonReceiver, and stops.
 * Configuration changes send one extra tick.
 */
package com.lenovo.weather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.util.Calendar;

public class TimeTickService extends Service {
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d("TimeTickService onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logging.d("TimeTickService onStart(Intent intent, int startId)");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("TimeTickService onStartCommand");
        Intent i = new Intent();
        i.setClass(this, getClass());
        // Same target and request code 0 give the same PendingIntent every time, so cancel removes
        // the alarm armed by the previous start.
        PendingIntent sender = PendingIntent.getService(this, 0, i, 0);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        Intent ii = new Intent();
        ii.setAction("com.lenovo.weatherserver.TimeTickService");
        ComponentName cn = new ComponentName("com.lenovo.weatherserver", "com.lenovo.weatherserver.TimeTickService");
        ii.setComponent(cn);
        // startService returns null when the target service cannot be found, so a non-null result
        // means the server package now owns the tick.
        ComponentName con = startService(ii);
        if(con != null) {//server app is running
            stopSelf();
        }else {
            // Rounds up to the next whole minute: at second 42 it adds 18000 ms, and at second 0
            // it adds a full 60000 ms; milliseconds within the second are not trimmed.
            long time = System.currentTimeMillis() + (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
            am.set(AlarmManager.RTC, time, sender);
            boolean isLenovoWeatherAppExist = ContentResolverExt.isLenovoWeatherAppExist(this);
            Intent broadcastIntent = new Intent();
            // When isLenovoWeatherAppExist is false, the tick is limited to this package;
            // otherwise any receiver of the action gets it.
            if (!isLenovoWeatherAppExist) {
                broadcastIntent.setPackage(getPackageName());
            }
            broadcastIntent.setAction("com.lenovo.weather.action.TIME_TICK");
            sendBroadcast(broadcastIntent);
            stopSelf();
        }
        return START_NOT_STICKY;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logging.d("TimeTickService onConfigurationChanged");
        // A configuration change, such as a new locale, delivers an immediate tick without
        // touching the minute alarm.
        Intent broadcastIntent = new Intent();
        boolean isLenovoWeatherAppExist = ContentResolverExt.isLenovoWeatherAppExist(this);
        if (!isLenovoWeatherAppExist) {
            broadcastIntent.setPackage(getPackageName());
        }
        broadcastIntent.setAction("com.lenovo.weather.action.TIME_TICK");
        sendBroadcast(broadcastIntent);
    }
    
    @Override
    public void onDestroy() {
        Logging.d("TimeTickService onDestroy");
        super.onDestroy();
    }
    
}
