/*
 * Renders a clock built from per-digit images, the date and weekday, and today's forecast for the
 * default city inside a LinearLayout. When attached to a window it inflates the layout, binds the
 * child views, fills in time and weather, wires click handlers, and registers a broadcast
 * receiver. When detached it unregisters that receiver and drops the child-view references. The
 * receiver re-runs both update methods on minute ticks, time or timezone changes, screen-on, and
 * weather or city broadcasts. The weather and city click handlers come from outside through
 * setters, and they must be set before attach because they are bound during onAttachedToWindow.
 */
package com.lenovo.laweather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.weatherclock.WeatherClock;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.utlis.Logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherWidgetDefaultView extends LinearLayout {
    private View mWeatherWidgetDefaultView;
    private LinearLayout mWidgetTimeLayout;
    private ImageView mWeather_Hour01_Image;
    private ImageView mWeather_Hour02_Image;
    private ImageView mWeather_Colon_Image;
    private ImageView mWeather_Minute01_Image;
    private ImageView mWeather_Minute02_Image;
    private ImageView mWeather_Bg_Image;
    private ImageView mWeather_Bg_2_Image;
    private TextView mWeather_Date_Text;
    private TextView mWeather_Week_Text;
    private TextView mWeather_CityName_Text;
    private TextView mWeather_Temperature_Min_Text;
    private TextView mWeather_Temperature_Max_Text;
    private TextView mWeather_Temperature_Unit_Text;
    private TextView mWeather_CityWeather_Text;
    private LinearLayout mWeatherLayout;
    public Context mContext;
    public static final String TAG = "TimeWeather";
    public static final Boolean DEBUG_D = false;
    public static final Boolean DEBUG_W = true;

    public WeatherWidgetDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Doubles as the registration flag: non-null means a receiver is currently registered, so
     * repeated register calls are ignored and unregister runs only once.
     */
    private BroadcastReceiver mIntentReceiver = null;

    /**
     * Both constructors store mContext, and only this one centers the content. The lifecycle methods use
     * mContext for inflating and registering.
     */
    public WeatherWidgetDefaultView(Context context) {
        super(context);
        mContext = context;
        setGravity(Gravity.CENTER);

    }

    public static final int SUNNY = 0; // 晴
    public static final int CLOUDY = 1; // 阴
    public static final int RAINY = 3; // 雨
    public static final int SNOWY = 4; // 雪
    public static final int RAINY_THUNDER = 6; // 雨夹雷
    public static final int FOGGY = 9; // 雾
    public static final int DUSTY = 10; // 沙尘

    /**
     * Must run before initData or any update method, because those dereference the fields bound
     * here. removeAllViews keeps a second attach from stacking a second copy of the inflated
     * layout.
     */
    public void initLayout(Context context) {
        removeAllViews();
        // Inflating with a null root ignores the XML root's layout params, so MATCH_PARENT params
        // are supplied explicitly when the view is added below.
        mWeatherWidgetDefaultView = View.inflate(context,
                R.layout.lenovo_weather_default, null);
        mWidgetTimeLayout = (LinearLayout) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetTimeLayout);
        mWeatherLayout = (LinearLayout) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetWeatherLayout);

        mWeather_Hour01_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetHour01Image);
        mWeather_Hour02_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetHour02Image);
        mWeather_Colon_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetColonImage);
        mWeather_Minute01_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetMinute01Image);
        mWeather_Minute02_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetMinute02Image);
        mWeather_Bg_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.weather_img);
        mWeather_Bg_2_Image = (ImageView) mWeatherWidgetDefaultView
                .findViewById(R.id.widget_bg_2);
        mWeather_Date_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetDateText);
        mWeather_Week_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetWeekText);
        mWeather_CityName_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetCityNameText);
        mWeather_Temperature_Min_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.temperature_min);
        mWeather_Temperature_Max_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.temperature_max);
        mWeather_Temperature_Unit_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.temperature_unit);
        mWeather_CityWeather_Text = (TextView) mWeatherWidgetDefaultView
                .findViewById(R.id.widgetWeatherText);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWeatherWidgetDefaultView, lp);
    }

    /**
     * The order matters only in that initLayout must already have run, since each step writes to
     * bound views and would throw on null fields.
     */
    public void initData(Context context) {
        setOnClickListener();
        // 初始化事件
        updateTimeLayout(context);
        updateWeatherLayout(context);
    }

    /**
     * Reads the weekday and minute from Time and the hour from Calendar, both taken at "now", then
     * shows each digit as a separate image. The colon image is never changed here.
     */
    public void updateTimeLayout(Context context) {
        /**
         * 更新日期
         */
        Time time = new Time();
        time.setToNow();
        int dayOfWeek = time.weekDay;
        Calendar calendar = Calendar.getInstance();
        int hour;
        // Calendar.HOUR runs 0–11, so noon and midnight come back as 0 and are shown as 12, for
        // example 12:30 rather than 0:30.
        if (!DateFormat.is24HourFormat(context)) { // 12时制
            hour = calendar.get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            }
        } else {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        // Tens and units digits. In 24-hour mode at 09:05, hour 9 gives digits 0 and 9, and minute
        // 5 gives 0 and 5, so the clock reads 09:05 with a leading zero.
        int hour01 = hour / 10;
        int hour02 = hour % 10;
        int minute01 = time.minute / 10;
        int minute02 = time.minute % 10;
        // Uses the default locale with a month-day pattern, so March 7 shows as "03-07".
        SimpleDateFormat mSimple = new SimpleDateFormat("MM-dd");
        String date = mSimple.format(new Date());
        Log.d(TAG, " date:" + date);
        mWeather_Date_Text.setText(date);
        // Time.weekDay is 0 for Sunday through 6 for Saturday, and WeatherIconUtil turns it into
        // the displayed weekday text.
        mWeather_Week_Text.setText(WeatherIconUtil.getDayofWeek(context,
                dayOfWeek));
        mWeather_Hour01_Image.setImageResource(getImageTime(context, hour01));
        mWeather_Hour02_Image.setImageResource(getImageTime(context, hour02));
        mWeather_Minute01_Image.setImageResource(getImageTime(context, minute01));
        mWeather_Minute02_Image.setImageResource(getImageTime(context, minute02));
    }

    /**
     * Looks up the default city and, if there is one, fetches today's forecast by its server id
     * and timezone. Every step runs inside a try, so any exception is only logged and leaves the
     * views as far as they were updated.
     */
    public void updateWeatherLayout(Context context) {
        String contDesStr = context.getResources().getString(
                R.string.cvaa_widget_weather_area);
        try {
            String mCityServerId = "";
            String mCityName = "";
            int timezone = 0;
            AddedCity defCity = CityApi.getDefCity(context);
            Log.e(TAG, "updateWeatherLayout defCity:" + defCity);
            Forcast forcast = null;
            if (defCity != null) {
                mCityServerId = defCity.getmCityServerId();
                mCityName = defCity.getmCityName();
                timezone = defCity.getmTimeZone();
                mWeather_CityName_Text.setText(mCityName);
                forcast = WeatherApi.getTodayForcasts(context, mCityServerId,
                        timezone);
                // Replaces the generic area description with the city name; the weather status and
                // temperatures are appended to it later.
                contDesStr = mCityName;
            } else {
                mWeather_CityName_Text.setText(context
                        .getString(R.string.city_unset));
                // With no default city, a silent locate of the current city is started unless the
                // data prompt is enabled. The forecast stays null, so the placeholder branch below
                // runs.
                if (!WeatherClock.isDataPromptEnabled()) {
                    WeatherClock.silentPositionCurCity(context
                            .getApplicationContext());
                }
            }
            // The forecast is null both when there is no default city and when the API returns
            // nothing for the city.
            if (forcast != null) {
                mWeather_CityWeather_Text.setText(WeatherIconUtil.getStatus(
                        context, forcast));
                contDesStr += WeatherIconUtil.getStatus(context, forcast);
                // The foreground icon and the second background image are both chosen from the
                // same weather id derived from the forecast.
                mWeather_Bg_Image.setImageResource(WeatherIconUtil
                        .getWidgetIconRes(context, WeatherIconUtil
                                .getWeatherId(context, forcast)));
                mWeather_Bg_2_Image.setImageResource(WeatherIconUtil
                        .getWidgetBgRes(context, WeatherIconUtil.getWeatherId(
                                context, forcast)));
                // Both temperatures and the unit string come from WeatherConfig with the current
                // context, so a TEMPERATURE_UNIT_CHANGE broadcast triggers a refresh that redraws
                // all three.
                String minTemp = WeatherConfig.getTemperatureValue(context,
                        forcast.getmMinTemperature());
                String maxTemp = WeatherConfig.getTemperatureValue(context,
                        forcast.getmMaxTemperature());
                String unitTemp = WeatherConfig.getTemperatureUnitString(context);
                Log.d(TAG, "updateWeatherWidget minTemp:" + minTemp
                        + ";maxTemp" + maxTemp + ";unitTemp:" + unitTemp);
                mWeather_Temperature_Min_Text.setText(minTemp);
                mWeather_Temperature_Max_Text.setText(maxTemp);
                mWeather_Temperature_Unit_Text.setText(unitTemp);
                contDesStr += WeatherIconUtil.getStatus(context, forcast)
                        + minTemp
                        + context.getResources().getString(R.string.cvaa_temp_to)
                        + maxTemp + unitTemp;
            } else {
                // Placeholder state: unknown-weather text, a fixed cloudy/sunny icon, and "--" for
                // both temperatures. The second background image is not reset, so it keeps
                // whatever was last shown.
                Log.d(TAG, "updateWeatherWidget null == forcast");
                mWeather_CityWeather_Text.setText(context
                        .getString(R.string.wea_unknow));
                mWeather_Bg_Image
                        .setImageResource(R.drawable.laweather_widget_icon_cloudy_sunny);
                mWeather_Temperature_Min_Text.setText("--");
                mWeather_Temperature_Max_Text.setText("--");
                String temperatureUnit = WeatherConfig
                        .getTemperatureUnitString(context);
                // Falls back to the Celsius sign when the configured unit string is null.
                if (temperatureUnit == null) {
                    temperatureUnit = "℃";
                }
                mWeather_Temperature_Unit_Text.setText(temperatureUnit);
            }
        } catch (Exception e) {
            Logging.e("WeatherWidget updateWeatherWidget", e);
        }
    }

    /**
     * The time area opens the intent from WeatherClock.getTimeIntent, and the date and weekday
     * labels open getDateIntent; a null intent makes the click do nothing. FLAG_ACTIVITY_NEW_TASK
     * lets startActivity work when the view's context is not an Activity.
     */
    public void setOnClickListener() {
        View.OnClickListener Timelistener = new View.OnClickListener() {
            public void onClick(View v) {
                if (DEBUG_W)
                    Log.d(TAG, "Timelistener onClick");

                Intent clockIntent = WeatherClock.getTimeIntent(getContext());
                if (clockIntent != null) {
                    clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(clockIntent);
                }
            }
        };
        mWidgetTimeLayout.setOnClickListener(Timelistener);
        View.OnClickListener DateAndWeeklistener = new View.OnClickListener() {
            public void onClick(View v) {
                if (DEBUG_W)
                    Log.d(TAG, "DateAndWeeklistener onClick");

                Intent DateAndWeekIntent = WeatherClock
                        .getDateIntent(getContext());
                if (DateAndWeekIntent != null) {
                    DateAndWeekIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getContext().startActivity(DateAndWeekIntent);
                }
            }
        };
        mWeather_Date_Text.setOnClickListener(DateAndWeeklistener);
        mWeather_Week_Text.setOnClickListener(DateAndWeeklistener);
        // The externally supplied listeners are read at this moment. A setter called after attach
        // takes effect only on the next attach, and a listener still null leaves no handler bound.
        mWeatherLayout.setOnClickListener(Weatherlistener);
        mWeather_CityName_Text.setOnClickListener(citylistener);
    }

    /**
     * Supplied by the host through the two setters below and bound to the weather area and city
     * label in setOnClickListener.
     */
    OnClickListener Weatherlistener, citylistener;

    public void setWeatherlistener(OnClickListener Weatherlistener) {
        this.Weatherlistener = Weatherlistener;
    }

    public void setCitylistener(OnClickListener citylistener) {
        this.citylistener = citylistener;
    }

    /**
     * Each attach rebuilds the whole view and refreshes it, because detaching nulled every child
     * reference. Registering comes last, so broadcasts only arrive once the views are bound.
     */
    @Override
    protected void onAttachedToWindow() {

        if (DEBUG_W)
            Log.d(TAG, "onAttachedToWindow");
        initLayout(mContext);
        initData(mContext);
        registerWeatherIntentReceiver(mContext);
    }

    /**
     * Unregistering must come before onDestroyRes; otherwise a broadcast arriving after the
     * references are nulled would call the update methods on null views.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (DEBUG_W)
            Log.d(TAG, "onDetachedFromWindow");
        unregisterWeatherIntentReceiver(mContext);
        onDestroyRes();
    }

    /**
     * The parameter shadows the field of the same name. Both lifecycle calls pass the field, so
     * registration and unregistration use the same context, as unregisterReceiver requires.
     * ACTION_TIME_TICK, which fires each minute, is delivered only to receivers registered at
     * runtime like this one.
     */
    public void registerWeatherIntentReceiver(Context mContext) {
        if (mIntentReceiver == null) {
            mIntentReceiver = new IntentReceiver();
            IntentFilter eventFilter = new IntentFilter();
            eventFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            eventFilter.addAction(Intent.ACTION_TIME_TICK);
            eventFilter.addAction(Intent.ACTION_TIME_CHANGED);
            eventFilter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
            eventFilter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
            eventFilter.addAction("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE");
            eventFilter.addAction(Intent.ACTION_SCREEN_ON);
            eventFilter.addAction("com.lenovo.launchermarket.widgets.weatherclock.CITY_UPDATED");
            mContext.registerReceiver(mIntentReceiver, eventFilter);
        } else {
            if (DEBUG_W)
                Log.d(TAG, "register mIntentReceiver not null");
        }
    }

    /**
     * Nulling the field after unregistering lets a later attach register again and keeps a second
     * detach from unregistering twice.
     */
    public void unregisterWeatherIntentReceiver(Context mContext) {
        if (mIntentReceiver != null) {
            mContext.unregisterReceiver(mIntentReceiver);
            mIntentReceiver = null;
            if (DEBUG_W)
                Log.d(TAG, "unregisterWeatherIntentReceiver");
        }
    }

    // Maps a single clock digit to its drawable.
    static private int getImageTime(Context context, int num) {
        int res;
        switch (num) {
        case 0:
            res = R.drawable.laweather_widget_num_0;

            break;
        case 1:
            res = R.drawable.laweather_widget_num_1;

            break;
        case 2:
            res = R.drawable.laweather_widget_num_2;

            break;
        case 3:
            res = R.drawable.laweather_widget_num_3;

            break;
        case 4:
            res = R.drawable.laweather_widget_num_4;
            break;
        case 5:
            res = R.drawable.laweather_widget_num_5;
            break;
        case 6:
            res = R.drawable.laweather_widget_num_6;
            break;
        case 7:

            res = R.drawable.laweather_widget_num_7;
            break;
        case 8:

            res = R.drawable.laweather_widget_num_8;
            break;
        case 9:

            res = R.drawable.laweather_widget_num_9;
            break;
        // Any value outside 0–9, such as a negative number, shows the zero image instead of
        // failing.
        default:

            res = R.drawable.laweather_widget_num_0;
            break;
        }
        return res;

    }

    /**
     * Releases all bound child views so the detached widget does not hold them. After this, no
     * update method may run until initLayout binds the views again.
     */
    private void onDestroyRes() {
        mWeatherWidgetDefaultView = null;
        mWidgetTimeLayout = null;
        mWeatherLayout = null;
        mWeather_Hour01_Image = null;
        mWeather_Hour02_Image = null;
        mWeather_Colon_Image = null;
        mWeather_Minute01_Image = null;
        mWeather_Minute02_Image = null;
        mWeather_Bg_Image = null;
        mWeather_Bg_2_Image = null;
        mWeather_Date_Text = null;
        mWeather_Week_Text = null;
        mWeather_CityName_Text = null;
        mWeather_Temperature_Min_Text = null;
        mWeather_Temperature_Max_Text = null;
        mWeather_Temperature_Unit_Text = null;
        mWeather_CityWeather_Text = null;

    }

    /**
     * Every registered action leads to the same full refresh of time and weather, using the
     * context delivered with the broadcast. The action list here repeats the IntentFilter, so a
     * new action has to be added in both places.
     */
    private class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                Log.d(TAG, "action:" + action);
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)
                        || "com.lenovo.weather.action.DEF_CITY_CHANGE"
                                .equals(action)
                        || "com.lenovo.weather.action.FORCAST_UPDATE"
                                .equals(action)
                        || "com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE"
                                .equals(action)
                        || Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_SCREEN_ON.equals(action)
                        || "com.lenovo.launchermarket.widgets.weatherclock.CITY_UPDATED"
                                .equals(action)) {
                    Log.d(TAG, "update time and weather ");
                    updateTimeLayout(context);
                    updateWeatherLayout(context);
                }
            }
        }
    };

    public static String ACTION_SHOW_ALARMS = "android.intent.action.SHOW_ALARMS";

}
