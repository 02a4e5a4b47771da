package com.lenovo.laweather.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.weatherclock.WeatherDetailsActivity;
import com.lenovo.laweather.service.LenovoWidgetService;
import com.lenovo.laweather.service.WidgetTimeTickService;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.Logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * this receiver performs two fuctions: 1.update weather information (the temperature and weather status )
 * 2.update the calendar an clock (every minute and launch calendar/Alarm when you click)
 */

@SuppressLint("NewApi")
public class LenovoWeatherWidget extends AppWidgetProvider {

    public static final String TAG = "LenovoWeather";


    /**
     * Weather type codes. The numbers are not contiguous, so the missing values have no name here.
     */
    public final static int SUNNY = 0;
    public final static int CLOUDY = 1;
    public final static int RAINY = 3;
    public final static int SNOWY = 4;
    public final static int RAINY_THUNDER = 6;
    public final static int FOGGY = 9;
    public final static int DUSTY = 10;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // When the first widget instance is added, alarms are scheduled and the per-minute tick
        // service is started. onDisabled stops it when the last instance is removed.
        AlarmTaskApi.restartAlarmTask(context);
            Intent timeTickdService = new Intent(context, WidgetTimeTickService.class);
            context.startService(timeTickdService);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
            Intent timeTickdService = new Intent(context, WidgetTimeTickService.class);
            context.stopService(timeTickdService);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent update = new Intent(context, LenovoWidgetService.class);
        // Sends extra "isAnim" = 3 to LenovoWidgetService. Broadcasts handled in onReceive start
        // the service without this extra.
        update.putExtra("isAnim", 3);
        context.startService(update);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int id = appWidgetIds[i];
            Log.v(TAG, "this is [" + id + "] onDelete!");
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() can be null here, and action.equals would then throw. Each listed action
        // triggers one service refresh.
        String action = intent.getAction();
        // Update widget of Weather;
        Log.d(TAG, "WeatherWidget action = " + action);
        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)
                        || action.equals("com.lenovo.weather.action.DEF_CITY_CHANGE")
                        || action.equals("com.lenovo.weather.action.FORCAST_UPDATE")
                        || action.equals("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE")
                        || action.equals(WeatherIconUtil.ACTION_TIME_TICK)
                        || action.equals(Intent.ACTION_SCREEN_ON)) {
            Intent update = new Intent(context, LenovoWidgetService.class);
            context.startService(update);
        }
        super.onReceive(context, intent);
    }

    /**
     * Builds a complete RemoteViews: the weather area is shown, the progress bar hidden, then
     * weather and time are filled in.
     */
    public static RemoteViews updateWeatherWidgetAllView(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.lenovo_weather_provider);
        Log.v(TAG, "use ourself updateAll");
        updateViews.setViewVisibility(R.id.weather_widget, View.VISIBLE);
        updateViews.setViewVisibility(R.id.progressBar, View.GONE);
        updateWeatherWidget(context, updateViews);
        updateTimeWidget(context, updateViews);
        return updateViews;

    }

    private static void updateWeatherWidget(Context context, RemoteViews updateViews) {
        String cont_des = context.getResources().getString(R.string.cvaa_widget_weather_area);
        AddedCity cityId = null;
    // Any exception while reading the city or forecast is only logged. The click handlers below
    // are still attached, possibly over a partly filled view.
    try {
        cityId = CityApi.getDefCity(context);
        Forcast forcast = null;

        if (cityId != null) {
            Log.d(TAG, "updateWeatherWidget defCity != null");
            updateViews.setTextViewText(R.id.widgetCityNameText, cityId.getmCityName());
            forcast = WeatherApi.getTodayForcasts(context, cityId.getmCityServerId(), cityId.getmTimeZone());
            cont_des = cityId.getmCityName();

        } else {
            Log.d(TAG, "updateWeatherWidget defCity == null");
            updateViews.setTextViewText(R.id.widgetCityNameText, context.getString(R.string.city_unset));
        }
        if (forcast != null) {
            updateViews.setTextViewText(R.id.widgetWeatherText, getStatus(context, forcast));
            // The status text is appended here and again in the temperature line, so the
            // accessibility description repeats it.
            cont_des += getStatus(context, forcast);
            updateViews.setImageViewResource(R.id.weather_img,
							WeatherIconUtil.getWidgetIconRes(context, getWeatherId(context, forcast)));
			updateViews.setImageViewResource(R.id.widget_bg_2,
							WeatherIconUtil.getWidgetBgRes(context, getWeatherId(context, forcast)));

            String mCurrentMinTemperature = WeatherConfig.getTemperatureValue(context, forcast.getmMinTemperature());
            String mCurrentMaxTemperature = WeatherConfig.getTemperatureValue(context, forcast.getmMaxTemperature());
            String mCurrentTemperatureUnitString = WeatherConfig.getTemperatureUnitString(context);
            Log.d(TAG, "updateWeatherWidget minTemp:"+ mCurrentMinTemperature + ";maxTemp" +mCurrentMaxTemperature+ ";unitTemp:"+mCurrentTemperatureUnitString);
            updateViews.setTextViewText(R.id.temperature_min, mCurrentMinTemperature);
            updateViews.setTextViewText(R.id.temperature_max, mCurrentMaxTemperature);
            updateViews.setTextViewText(R.id.temperature_unit, mCurrentTemperatureUnitString);
            cont_des += getStatus(context, forcast) + mCurrentMinTemperature
                            + context.getResources().getString(R.string.cvaa_temp_to)
                            + mCurrentMaxTemperature + mCurrentTemperatureUnitString;
        } else {
            Log.d(TAG, "updateWeatherWidget null == forcast");
            updateViews.setTextViewText(R.id.widgetWeatherText, context.getString(R.string.wea_unknow));
            // With no forecast, only the icon is reset; the widget_bg_2 background and the unit
            // text keep whatever they showed before.
            updateViews.setImageViewResource(R.id.weather_img, R.drawable.laweather_widget_icon_cloudy_sunny);
            updateViews.setTextViewText(R.id.temperature_min, "--");
            updateViews.setTextViewText(R.id.temperature_max, "--");
        }
    }catch(Exception e) {
        Logging.e("WeatherWidget updateWeatherWidget", e);
    } 

        Intent intent1 = new Intent();
        Log.d(TAG, "PackageName:" + context.getPackageName());

        // Without a default city, the intent carries no city extras.
        if (cityId != null) {
            intent1.putExtra("cityDbId", cityId.getmId());
            intent1.putExtra("cityServerId", cityId.getmCityServerId());
        }
        intent1.setAction(Intent.ACTION_MAIN);
        intent1.setClass(context, WeatherDetailsActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 together with FLAG_UPDATE_CURRENT means a later build replaces the extras
        // of the same pending intent.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widgetWeatherLayout, pendingIntent1);

        Intent deskIntent = new Intent(context, CommandReceiver.class);
        deskIntent.setAction(WeatherIconUtil.ACTION_SHOW_DESKCLOCK);

        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 0, deskIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        updateViews.setOnClickPendingIntent(R.id.widgetTimeLayout, pendingIntent4);
        updateViews.setContentDescription(R.id.widgetWeatherLayout, cont_des);

    }


    private static void updateTimeWidget(Context context, RemoteViews updateViews) {
        Time mTime = new Time();
        mTime.setToNow();
        int weekday = mTime.weekDay;
        Calendar c = Calendar.getInstance();

        int hourOfDay = 0;

    // Calendar.HOUR gives 0 to 11, so 0 is shown as 12 in 12-hour mode. For example, 00:30 appears
    // as 12:30.
    if (!android.text.format.DateFormat.is24HourFormat(context)) {
        hourOfDay = c.get(Calendar.HOUR);
        if (hourOfDay == 0) {
            hourOfDay = 12;
        }
    } else {
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
    }
    
    
        int one, ten;
        // Each digit is drawn as its own image. Hour 9 gives ten = 0 and one = 9.
        ten = hourOfDay / 10;
        one = hourOfDay % 10;
        int one_min, ten_min;
        ten_min = mTime.minute / 10;
        one_min = mTime.minute % 10;

        Log.d(TAG, "updateTimeWidget hour01:" + ten + ";hour02:" + one);
        Log.d(TAG, "updateTimeWidget minute01:" + ten_min + ";minute02:" + one_min);

        SimpleDateFormat mSimple = new SimpleDateFormat("MM-dd");
        Date date = new java.util.Date();
        String dateStr = mSimple.format(date);
        Log.d(TAG, " date:" + dateStr);
        updateViews.setTextViewText(R.id.widgetDateText, dateStr);
        updateViews.setTextViewText(R.id.widgetWeekText, getDayofWeek(context, weekday));

        updateViews.setImageViewResource(R.id.widgetHour01Image, getImageTime(context, ten));
        updateViews.setImageViewResource(R.id.widgetHour02Image, getImageTime(context, one));

        updateViews.setImageViewResource(R.id.widgetMinute01Image, getImageTime(context, ten_min));
        updateViews.setImageViewResource(R.id.widgetMinute02Image, getImageTime(context, one_min));
        
        // Both branches hide the AM/PM image, so the drawable set in 12-hour mode never becomes
        // visible.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            updateViews.setViewVisibility(R.id.widgetAPMImage, View.GONE);
            if (mTime.hour > 11) {
                updateViews.setImageViewResource(R.id.widgetAPMImage, R.drawable.lenweather_widget_time_pm);
            } else {
                updateViews.setImageViewResource(R.id.widgetAPMImage, R.drawable.lenweather_widget_time_am);
            }
        } else {
            updateViews.setViewVisibility(R.id.widgetAPMImage, View.GONE);
        }

        Intent dateIntent = new Intent(context, CommandReceiver.class);
        dateIntent.setAction(WeatherIconUtil.ACTION_SHOW_CALENDAR);

        // The date and weekday texts share a single broadcast that opens the calendar.
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, dateIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.widgetDateText, pendingIntent2);
        updateViews.setOnClickPendingIntent(R.id.widgetWeekText, pendingIntent2);

    }

    private static String getStatus(Context context, Forcast mForcast) {
        boolean day = isDayTime();
        return day ? mForcast.getmWeatherDay() :mForcast.getmWeatherNight();
    }

    /**
     * Anything before 18:00 counts as day. From 18:00 on, the night text and icon are used.
     */
    public static boolean isDayTime() {
        Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        return hourOfDay < 18;
    }

    private static int getWeatherId(Context context, Forcast mForcast) {
        boolean day = isDayTime();
        return day ? mForcast.getmWeatherIdDay() :mForcast.getmWeatherIdNight();
    }

    private static String getDayofWeek(Context c, int day) {
        String weekStr = "";

        // Follows Time.weekDay, where 0 is Sunday. Values outside 0 to 6 fall back to Sunday.
        switch (day) {
            case 0:
                weekStr = c.getString(R.string.sunday);
                break;
            case 1:
                weekStr = c.getString(R.string.monday);
                break;
            case 2:
                weekStr = c.getString(R.string.tuesday);
                break;
            case 3:
                weekStr = c.getString(R.string.wednesday);
                break;
            case 4:
                weekStr = c.getString(R.string.thursday);
                break;
            case 5:
                weekStr = c.getString(R.string.friday);
                break;
            case 6:
                weekStr = c.getString(R.string.saturday);
                break;
            default:
                weekStr = c.getString(R.string.sunday);
                break;
        }
        return weekStr;
    }

    /**
     * Maps a single digit to its drawable. Any value outside 0 to 9 draws 0.
     */
    private static int getImageTime(Context context, int theValue) {
        int mImage = 0;
        switch (theValue) {
            case 0:
                mImage = R.drawable.laweather_widget_num_0;
                break;
            case 1:
                mImage = R.drawable.laweather_widget_num_1;
                break;
            case 2:
                mImage = R.drawable.laweather_widget_num_2;
                break;
            case 3:
                mImage = R.drawable.laweather_widget_num_3;
                break;
            case 4:
                mImage = R.drawable.laweather_widget_num_4;
                break;
            case 5:
                mImage = R.drawable.laweather_widget_num_5;
                break;
            case 6:
                mImage = R.drawable.laweather_widget_num_6;
                break;
            case 7:
                mImage = R.drawable.laweather_widget_num_7;
                break;
            case 8:
                mImage = R.drawable.laweather_widget_num_8;
                break;
            case 9:
                mImage = R.drawable.laweather_widget_num_9;
                break;
            default:
                mImage = R.drawable.laweather_widget_num_0;
        }
        return mImage;
    }
}
