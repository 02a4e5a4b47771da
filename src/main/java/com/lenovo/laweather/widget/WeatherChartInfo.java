/*
 * Holds one day's chart data: its label, index, maximum and minimum temperatures with formatted
 * strings, and day and night weather icons. Temperature setters need a Context to build the
 * display strings through WeatherConfig. Icons are kept as soft-referenced bitmaps decoded from
 * resource ids, and the getters decode them again when memory pressure has cleared the reference.
 */
package com.lenovo.laweather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.weather.WeatherConfig;

import java.lang.ref.SoftReference;

public class WeatherChartInfo {
    private String tempMinStr;
    private String tempMaxStr;
    private String day;
    private int index;
    private int tempMax;
    private int tempMin;
    private int mWeatherIconResIdDay;
    private int mWeatherIconResIdNight;
    /**
     * A soft reference lets the bitmaps be reclaimed; the stored resource ids allow rebuilding
     * them.
     */
    private SoftReference<Bitmap> mWeatherBitmapDay;
    private SoftReference<Bitmap> mWeatherBitmapNight;
    
    public String getTempMaxStr() {
        return tempMaxStr;
    }

    public String getTempMinStr() {
        return tempMinStr;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getTempMax() {
        return tempMax;
    }

    /**
     * The string is the converted value followed by the unit string, taken from the settings at
     * call time. It is not rebuilt if the unit setting later changes, and it stays null until this
     * setter runs.
     */
    public void setTempMax(Context context, int tempMax) {
        this.tempMax = tempMax;
        tempMaxStr = new StringBuilder(String.valueOf(WeatherConfig.getTemperatureValue(context, tempMax))).append(
            WeatherConfig.getTemperatureUnitString(context)).toString();
    }

    public int getTempMin() {
        return tempMin;
    }

    public void setTempMin(Context context, int tempMin) {
        this.tempMin = tempMin;
        tempMinStr = new StringBuilder(String.valueOf(WeatherConfig.getTemperatureValue(context, tempMin))).append(
            WeatherConfig.getTemperatureUnitString(context)).toString();
    }

    
    public int getWeatherIconResIdDay() {
        return mWeatherIconResIdDay;
    }

    /**
     * The previous day bitmap, if still held, is recycled before the new one is decoded. Callers
     * must not keep drawing a bitmap obtained earlier after calling this.
     */
    public void setWeatherIconResIdDay(Context context, int weatherIconResId) {
        this.mWeatherIconResIdDay = weatherIconResId;
        if (mWeatherBitmapDay != null) {
            Bitmap bm = mWeatherBitmapDay.get();
            if (bm != null)
                bm.recycle();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mWeatherIconResIdDay);
        mWeatherBitmapDay = new SoftReference<Bitmap>(bitmap);
    }
    
    /**
     * A soft reference can be cleared under memory pressure, and then the icon is decoded again
     * from the stored resource id. Null is returned if decodeResource returns null.
     */
    public Bitmap getWeatherBitmapDay(Context context) {
        Bitmap result = null;
        if (mWeatherBitmapDay != null) {
            result = mWeatherBitmapDay.get();
            if (result != null) {
                return result;
            }
        }
        // Decoding again also recycles nothing here, because the old reference has already been
        // cleared.
        setWeatherIconResIdDay(context, mWeatherIconResIdDay);
        return mWeatherBitmapDay.get();
    }

    public int getmWeatherIconResIdNight() {
        return mWeatherIconResIdNight;
    }

    /**
     * Same lazy reload as the day icon. A null decode result is returned as null.
     */
    public Bitmap getWeatherBitmapNight(Context context) {
        Bitmap result = null;
        if (mWeatherBitmapNight != null) {
            result = mWeatherBitmapNight.get();
            if (result != null) {
                return result;
            }
        }
        setWeatherIconResIdNight(context, mWeatherIconResIdNight);
        return mWeatherBitmapNight.get();
    }

    /**
     * This follows the same rule as the day setter. The old night bitmap is recycled first, so
     * earlier references to it become unusable.
     */
    public void setWeatherIconResIdNight(Context context, int weatherIconResId) {
        this.mWeatherIconResIdNight = weatherIconResId;
        if (mWeatherBitmapNight != null) {
            Bitmap bm = mWeatherBitmapNight.get();
            if (bm != null)
                bm.recycle();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mWeatherIconResIdNight);
        mWeatherBitmapNight = new SoftReference<Bitmap>(bitmap);
    }
}
