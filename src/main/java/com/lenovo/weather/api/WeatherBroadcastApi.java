/*
 * Lazily created singleton that, only when auto update is enabled, registers a CommonReceiver for
 * time, locale, screen-on, connectivity and two custom actions, then restarts the alarm task and
 * the time-tick service. The receiver is registered and removed on the application context.
 * unregisterReceiver drops the reference, so a later registerReceiver builds a fresh receiver.
 */
package com.lenovo.weather.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lenovo.weather.receiver.CommonReceiver;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

public class WeatherBroadcastApi {
    public final static String TAG  = WeatherBroadcastApi.class.getSimpleName();

    private CommonReceiver commonReceiver;
    private Context mContext;
    private static WeatherBroadcastApi sModel;
    
    private WeatherBroadcastApi(Context ctx){
        mContext = ctx;
    }
    
    /**
     * The first caller's context is kept for the life of the singleton; later calls get the same
     * instance whatever context they pass.
     */
    public static WeatherBroadcastApi getInstance(Context ctx){
        if(sModel == null){
            sModel = new WeatherBroadcastApi(ctx);
        }
        return sModel;
    }
    
    /**
     * 只在需要自动更新时注册CommonReceiver。
     */
    public void registerReceiver(){
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(mContext);
        // With auto update off, nothing is registered and neither the alarm nor the time tick is
        // started.
        if (!isNeedAutoUpdate) {
            Logging.d(TAG, "registerReceiver() isNeedAutoUpdate：" + isNeedAutoUpdate);
            return;
        }
        // An existing receiver object is reused rather than replaced.
        if(commonReceiver == null){
            commonReceiver = new CommonReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.lenovo.weather.action.ALARM_TIME_OUT");
        filter.addAction("com.lenovo.weather.action.TIME_TICK");
        // Registering on the application context ties the receiver to the application rather than
        // to the caller's component, so unregisterReceiver must use the same context.
        mContext.getApplicationContext().registerReceiver(commonReceiver, filter);
        //启动Alarm
        AlarmTaskApi.restartAlarmTask(mContext);
        //开启timetick
        TimeTickApi.startTimeTickService(mContext);
        Logging.d(TAG, "registerReceiver()");
    }
    
    public void unregisterReceiver(){
        if(commonReceiver != null){
            Logging.d(TAG, "unregisterReceiver()");
            mContext.getApplicationContext().unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }else{
            Logging.d(TAG, "unregisterReceiver() the commonReceiver is null");
        }
    }
}
