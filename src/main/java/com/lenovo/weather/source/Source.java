package com.lenovo.weather.source;

import android.content.Context;

import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.location.Location;
import com.lenovo.weather.location.OldLocation;

import java.util.ArrayList;

/**
 * A weather data source: the server that forecasts, current conditions and city lookups come
 * from. Times are epoch seconds.
 */
public abstract class Source {

    /**
     * Created on the first call and then shared; only the synchronized getSourceInstance touches
     * it.
     */
    private static Source sSource;

    /**
     * One life index of a forecast day, e.g. the dressing advice, as its type and the server's
     * text.
     */
    public static class LifeIndex {
        /**
         * mType holds one of these constants; the codes are fixed here and are not derived from
         * the server text.
         */
        public static final int TYPE_UV = 0;
        public static final int TYPE_AIR_QUALITY = 1;
        public static final int TYPE_SSD = 2;
        public static final int TYPE_XC = 3;
        public static final int TYPE_CY = 4;
        public static final int TYPE_GM = 5;
        public static final int TYPE_YD = 6;
        public static final int TYPE_DS = 7;
        public static final int TYPE_LS = 8;

        public final int mType;
        public final String mValue;

        public LifeIndex(int type, String value) {
            mType = type;
            mValue = value;
        }
    }

    /**
     * Only the Sina source (source type 0) is implemented, so every configuration uses it.
     */
    public static synchronized Source getSourceInstance(Context context) {
        // The context is not used; every caller in the process gets this one instance.
        if (sSource == null) {
            sSource = new SinaSource();
        }
        return sSource;
    }

    /**
     * The location used by background relocation: the platform's network provider behind the
     * cell habit cache.
     */
    public static Location getLocationInstance(Context context) {
        // Unlike the source, a new OldLocation is built on every call, so callers share none of
        // its state.
        return new OldLocation(context);
    }

    public abstract long getNextUpdateTime(Context context, String cityServerId);

    public abstract long getNextCurrentConditionsUpdateTime(Context context, String cityServerId);

    /**
     * The forecast days of a city from the server; null when they cannot be had.
     */
    public abstract ArrayList<Forcast> syncForcast(Context context, String cityServerId);

    public abstract CurrentConditions syncCurrentConditions(Context context, String cityServerId);

    public abstract ArrayList<ServerCity> searchCityByWeb(Context context, String searchString);

    public abstract ArrayList<ServerCity> getLocateInfoByLongLati(Context context, double latitude,
            double longitude);

    public abstract ArrayList<LifeIndex> genLifeIndexList(Context context, Forcast forcast,
            int timeZone);
}
