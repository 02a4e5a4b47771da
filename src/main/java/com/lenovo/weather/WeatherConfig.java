package com.lenovo.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.weather.api.AlarmTaskApi;

/**
 * User settings of the weather SDK. They live in SharedPreferences rather than in the
 * WeatherSettings table, because AlarmTask.createTable reads them while WeatherProvider is still
 * creating its database.
 */
public class WeatherConfig {

    /**
     * The file and key names are what is stored on the device; renaming one loses the values
     * already saved under it.
     */
    private static final String PREFS_NAME = "WeatherConfig";

    private static final String KEY_ALARM_ON = "alarmOn";
    private static final String KEY_ALARM_TIME = "alarmTime";
    private static final String KEY_SOURCE_TYPE = "weatherSourceType";
    private static final String KEY_AUTO_LOCATION = "autoLocation";
    private static final String KEY_LAST_AUTO_LOCATION_TIME = "lastAutoLocationTime";
    private static final String KEY_AUTO_UPDATE = "autoUpdate";
    private static final String KEY_TEMPERATURE_UNIT = "temperatureUnit";

    /**
     * 0: the Sina source with CHXX-style city ids, preset and hot cities. 1: the other source.
     */
    public static final int SOURCE_TYPE_SINA = 0;

    public static final String UNIT_CELSIUS = "C";
    public static final String UNIT_FAHRENHEIT = "F";

    private WeatherConfig() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the daily weather notification is switched on; off until the user turns it on.
     */
    public static boolean isAlarmOn(Context context) {
        return getPrefs(context).getBoolean(KEY_ALARM_ON, false);
    }

    /**
     * Time of day of the weather notification, "HH:mm".
     */
    public static String getAlarmTime(Context context) {
        // 07:30 until the user picks a time.
        return getPrefs(context).getString(KEY_ALARM_TIME, "07:30");
    }

    /**
     * Stores the notification switch and moves the notify task with it: on schedules the next
     * notification time, off removes the task.
     */
    public static void setAlarmStatus(Context context, boolean on) {
        // commit writes synchronously on the calling thread before the notify task is moved.
        getPrefs(context).edit().putBoolean(KEY_ALARM_ON, on).commit();
        if (on) {
            AlarmTaskApi.updateWeatherAlarmTask(context, AlarmTaskApi.getNextWeatherNotify(context));
        } else {
            AlarmTaskApi.delWeatherAlarmTask(context);
        }
    }

    public static int getWeatherSourceType(Context context) {
        // Defaults when nothing is stored: the Sina source here, automatic location on and
        // automatic update on below.
        return getPrefs(context).getInt(KEY_SOURCE_TYPE, SOURCE_TYPE_SINA);
    }

    public static boolean isAutoLocationOn(Context context) {
        return getPrefs(context).getBoolean(KEY_AUTO_LOCATION, true);
    }

    /**
     * Milliseconds; 0 when no relocation was started yet.
     */
    public static long getLastAutoLocationTime(Context context) {
        return getPrefs(context).getLong(KEY_LAST_AUTO_LOCATION_TIME, 0);
    }

    public static void setLastAutoLocationTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_LAST_AUTO_LOCATION_TIME, time).commit();
    }

    public static boolean isAutoUpdateOn(Context context) {
        return getPrefs(context).getBoolean(KEY_AUTO_UPDATE, true);
    }

    /**
     * A Celsius value as text in the user's unit, e.g. 20 gives "20" in Celsius and "68" in
     * Fahrenheit.
     */
    public static String getTemperatureValue(Context context, int celsius) {
        if (UNIT_FAHRENHEIT.equals(getTemperatureUnit(context))) {
            // Rounded to nearest: 20 gives 36 + 32 = 68, 1 gives 33.8 shown as 34, and -40 stays
            // -40.
            return String.valueOf(Math.round(celsius * 9 / 5.0f + 32));
        }
        return String.valueOf(celsius);
    }

    public static String getTemperatureUnitString(Context context) {
        // The single-character signs ℉ and ℃, matching the unit of getTemperatureValue.
        return UNIT_FAHRENHEIT.equals(getTemperatureUnit(context)) ? "\u2109" : "\u2103";
    }

    private static String getTemperatureUnit(Context context) {
        // Any stored value other than "F" counts as Celsius.
        return getPrefs(context).getString(KEY_TEMPERATURE_UNIT, UNIT_CELSIUS);
    }
}
