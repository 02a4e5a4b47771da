/*
 * Static facade over the weather content provider and the active Source. The read methods query
 * forecast or current-conditions rows for one city server id and wrap each row in a data object.
 * The fill methods replace a city's stored rows and then send a broadcast about the change. Every
 * query closes its cursor in a finally block, and a null cursor or an empty result gives an empty
 * list or null rather than an exception. The sync and life-index methods hand their work to
 * Source.getSourceInstance for the given context.
 */
package com.lenovo.weather.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;

public class WeatherApi{
    /**
     * Private constructor; all members are static, so no instance is needed.
     */
    private WeatherApi() {
    }
    
    public static ArrayList<Source.LifeIndex> genLifeIndexList(Context context, Forcast originalItem, int timeZone){
        return Source.getSourceInstance(context).genLifeIndexList(context, originalItem, timeZone);
    }
    
    public static ArrayList<Forcast> getForcasts(Context ctx, String cityServerId){
        ArrayList<Forcast> result = new ArrayList<Forcast>();
        Uri uri = WeatherProvider.CONTENT_URI_FORCAST;
        Cursor c = null;
        try{
            // No sort order is passed, so rows come back in whatever order the provider returns
            // them.
            c = ContentResolverExt.getContentResolverExt(ctx).query(uri, null, "cityServerId=?",
                    new String[] {cityServerId},null);
            if(c != null && c.moveToFirst()){
                do{
                    Forcast forcast = new Forcast(c);
                    result.add(forcast);
                }while(c.moveToNext());
            }
        }finally{
            if(c != null){
                // Closing in finally releases the cursor even when the Forcast constructor throws
                // on a row.
                c.close();
            }
        }
        return result;
    }
    
    public static CurrentConditions getCurrentConditions(Context ctx, String cityServerId){
        CurrentConditions result = null;
        Uri uri = WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS;
        Cursor c = null;
        try{
            c = ContentResolverExt.getContentResolverExt(ctx).query(uri, null, CurrentConditions.CITY_SERVER_ID +"=?",
                    new String[] {cityServerId},null);
            // Only the first matching row is read; if several rows exist for the city, the rest
            // are ignored.
            if(c != null && c.moveToFirst()){
                result = new CurrentConditions(c);
            }
        }finally{
            if(c != null){
                c.close();
            }
        }
        return result;
    }
    
    public static Forcast getTodayForcasts(Context ctx, String cityServerId, int timeZone) {
        // Returns the row with the smallest epochDate for the city, the same result as
        // getFirstDayForcastInfo.
        return getFirstDayForcastInfo(ctx, cityServerId);
    }
    
    /**
     * 获取第一天的forcast信息
     */
    public static Forcast getFirstDayForcastInfo(Context ctx, String cityServerId){
        Forcast result = null;
        Uri uri = WeatherProvider.CONTENT_URI_FORCAST;
        Cursor c = null;
        try{
            c = ContentResolverExt.getContentResolverExt(ctx).query(uri, null, "cityServerId=?",
                    new String[] {cityServerId},"epochDate ASC");
            if(c != null && c.moveToFirst()){
                result = new Forcast(c);
            }
            
        }finally{
            if(c != null){
                c.close();
            }
        }
        return result;
    }
    
    public static Forcast getForcastInfo(Context ctx, String cityServerId, int timeZone, long begin, long end) {
        Forcast result = null;
        Uri uri = WeatherProvider.CONTENT_URI_FORCAST;
        Cursor c = null;
        try{
            // Both bounds are inclusive: with begin 100 and end 200, rows at epochDate 100 and 200
            // both match. Since no sort order is given, the first matching row the provider yields
            // is returned.
            c = ContentResolverExt.getContentResolverExt(ctx).query(uri, null, "cityServerId=? AND epochDate>=? AND epochDate<=?",
                    new String[] {cityServerId, String.valueOf(begin), String.valueOf(end)},null);
            if(c != null && c.moveToFirst()){
                result = new Forcast(c);
            }
        }finally{
            if(c != null){
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Both fill methods are static synchronized, so they share the WeatherApi class lock and never
     * run at the same time.
     */
    public synchronized static boolean fillForcastData(Context ctx, String cityServerId, ArrayList<Forcast> datas){
        Logging.d("WeatherApi fillForcastData() ");
        boolean result = false;
        // A null or empty list leaves stored forecasts untouched, sends no broadcast and returns
        // false.
        if(datas != null && datas.size() != 0){
            Uri uri = WeatherProvider.CONTENT_URI_FORCAST;
            // Deleting the city's rows first makes the inserts a full replacement; without it,
            // each sync would add a second set of days.
            ContentResolverExt.getContentResolverExt(ctx).delete(uri, "cityServerId=?", new String[] {cityServerId});
            for(int i = 0; i < datas.size(); i++){
                ContentResolverExt.getContentResolverExt(ctx).insert(uri, datas.get(i).toContentValues());
            }
            result = true;
            //更新预报后发送广播
            BroadcastApi.sendBroadcast(ctx, 0, cityServerId);
        }
        return result;
    }
    
    
    public static synchronized boolean fillCurrentConditionsData(Context ctx, String cityServerId, CurrentConditions conditions){
        Logging.d("WeatherApi fillCurrentConditionsData() ");
        boolean result = false;
        // A null conditions object stores nothing, sends no broadcast and returns false.
        if(conditions != null){
            Uri uri = WeatherProvider.CONTENT_URI_CURRENT_CONDITIONS;
            // Same replace pattern as for forecasts: removing the city's old row first keeps
            // repeated syncs from piling up rows.
            ContentResolverExt.getContentResolverExt(ctx).delete(uri, CurrentConditions.CITY_SERVER_ID + "=?", new String[] {cityServerId});
            ContentResolverExt.getContentResolverExt(ctx).insert(uri, conditions.toContentValues());
            result = true;
            //更新实时天气后发送广播
            BroadcastApi.sendBroadcast(ctx, 6, cityServerId);
        }
        return result;
    }
    
    public static ArrayList<Forcast> syncForcastByWeb(Context ctx, String cityServerId){
        return Source.getSourceInstance(ctx).syncForcast(ctx, cityServerId);
    }
    
    public static CurrentConditions syncCurrentConditionsByWeb(Context ctx, String cityServerId){
        return Source.getSourceInstance(ctx).syncCurrentConditions(ctx, cityServerId);
    }
    
}
