/*
 * Resolves the device position to a city and saves it as the location city. When auto-update is
 * needed, onStartCommand gets a Location from Source, requests updates with mLocationListener, and
 * stores the request time that CommonReceiver uses for its one-hour throttle. On a fix the
 * listener cancels the request and starts a CityInfoThread, which asks the source for cities near
 * the coordinates and saves the first one through CityApi.addUpdateLocationCity. On failure the
 * listener only cancels the request.
 */
package com.lenovo.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.location.HabitLocationListener;
import com.lenovo.weather.location.Location;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.Date;

public class AutoLocationService extends Service {

    Context mContext;

    /**
     * Assigned in onStartCommand before updates are requested, so the listener callbacks can
     * cancel through it.
     */
    Location mLocation;

    /**
     * 定位
     */
    private HabitLocationListener mLocationListener = new HabitLocationListener() {

        @Override
        public void onLocationChanged(double latitude, double longitude) {
            Logging.d("AutoLocationService onLocationChanged latitude=" + latitude);
            Logging.d("AutoLocationService onLocationChanged longitude=" + longitude);
            // The city lookup runs on its own thread, so this callback returns without waiting for
            // it.
            CityInfoThread therad = new CityInfoThread(latitude, longitude);
            therad.start();
            // Cancelled after the first fix, so each start yields at most one city lookup.
            mLocation.cancleRequest();
        }

        @Override
        public void onLocationFail() {
            Logging.d("AutoLocationService onLocationFail");
            mLocation.cancleRequest();
        }

    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("AutoLocationService onStartCommand");
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(getApplicationContext());
        if(isNeedAutoUpdate) {
            mLocation = Source.getLocationInstance(mContext);
            mLocation.requestLocationUpdates(mLocationListener);
            // Recorded when the request starts rather than when a fix arrives, so a failed attempt
            // still counts toward the one-hour screen-on throttle.
            WeatherConfig.setLastAutoLocationTime(mContext, new Date().getTime());
        }
        return START_NOT_STICKY;
    }

    class CityInfoThread extends Thread {

        private double latitude;
        private double longitude;

        public CityInfoThread(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            super.run();
            ArrayList<ServerCity> cityList = Source.getSourceInstance(mContext)
                    .getLocateInfoByLongLati(mContext, latitude, longitude);
            Logging.d("AutoLocationService cityList =" + cityList);
            if (cityList != null && cityList.size() > 0) {
                // The first match is taken; a null or empty list leaves the saved location city
                // unchanged.
                ServerCity cityInfo = cityList.get(0);
                Logging.d("AutoLocationService cityInfo.cityname =" + cityInfo.getmCityName());
                CityApi.addUpdateLocationCity(mContext, cityInfo.getmCityServerId(),
                        cityInfo.getmCityName(), cityInfo.getmCityNameLanguage(),
                        cityInfo.getmTimeZone());
            }
        }

    }

}
