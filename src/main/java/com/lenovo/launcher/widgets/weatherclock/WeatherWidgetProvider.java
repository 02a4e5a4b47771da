/*
 * Renders a weather-and-clock home-screen widget by filling in an offscreen inflated view, drawing
 * it into one bitmap and shipping that bitmap inside a RemoteViews. Updates run on a background
 * executor: the content steps (background, time, weather, colours) run first, then layout and
 * drawing, then the click targets are attached. All view work goes through static synchronized
 * methods that share one class lock and one cached view. The result goes to the system widget host
 * for the given ids and, when a widget count has been set above zero, to the launcher activity
 * through reflection on its UI thread.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.ReflectUtils;
import com.lenovo.laweather.activity.LenovoWeatherWidget;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.data.Forcast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "WeatherWidgetProvider";

    public static int REMOVE_WIDGET_VIEW = 1;

    /**
     * Request codes for the four click PendingIntents; they keep each click target's PendingIntent
     * separate, since FLAG_UPDATE_CURRENT would otherwise merge intents that match on request code
     * and action.
     */
    public static final int GO_TO_CLOCK = 21801;
    public static final int CHOOSE_CITY = 21802;
    public static final int WEATHER_DETAILS = 21803;
    public static final int GO_TO_CALENDAR = 21804;

    /**
     * Count set from outside through setWidgetCount; while above zero, every render is also pushed
     * to the launcher, and updates go ahead even when the system passes no widget ids.
     */
    private static final AtomicInteger WIDGET_COUNT = new AtomicInteger(0);

    /**
     * Holds the inflated widget view weakly so that successive renders reuse it until it is
     * garbage collected, then a fresh one is inflated.
     */
    private static WeakReference<View> sWidgetViewRef;

    /**
     * Hands the ids to updateAppWidget, so the broadcast thread returns at once and the rendering
     * happens on the WeatherClock executor.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WeatherClock.logd(TAG, "Tomo - WeatherClock - On update");
        updateAppWidget(context, appWidgetManager, appWidgetIds);
    }

    /**
     * A null id array becomes an empty array here, so the background method can read its length
     * without a null check.
     */
    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        WeatherClock.execute(new Runnable() {
            @Override
            public void run() {
                updateAppWidgetInBackground(context, appWidgetManager, appWidgetIds == null ? new int[0] : appWidgetIds);
            }
        });
    }

    /**
     * Synchronized on the class, so concurrent updates render one after another and never touch
     * the shared cached view at the same time.
     */
    private synchronized static void updateAppWidgetInBackground(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WeatherClock.logd(TAG, "Tomo - WeatherClock - updateAppWidget - WIDGET_COUNT is "
                + WIDGET_COUNT.get() + " | appWidgetIds length is " + appWidgetIds.length);
        // With no system widget ids and a zero launcher count there is no one to show the result,
        // so nothing is rendered.
        if(appWidgetIds.length == 0 && WIDGET_COUNT.get() == 0) {
            return;
        }
        RemoteViews views = null;
        // A NullPointerException thrown anywhere while building the views leaves views null, and
        // the method then returns without updating anything.
        try{
        	views = createWidgetViews(context);
        }catch(NullPointerException e){}
        
        if (views == null) {
            return;
        }
        try {
            // The launcher copy is posted to the launcher's UI thread, because its view must be
            // changed on that thread while this method runs on a background thread.
            if (WIDGET_COUNT.get() > 0) {
                final Activity launcher = WeatherClock.getLauncher();
                if (launcher != null) {
                    final Activity _launcher = launcher;
                    final RemoteViews _views = views;
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Calls the launcher's updateFakeWidgetViews(RemoteViews) by name;
                                // if the launcher has no such method, the exception is swallowed
                                // and only the system widgets update.
                                ReflectUtils.invokeMethod(_launcher, "updateFakeWidgetViews", new Class[] { RemoteViews.class }, new Object[] { _views });
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        try {
            // An empty id array means only the launcher copy was wanted, so the AppWidgetManager
            // is skipped.
            if (appWidgetIds.length > 0) {
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Public entry that builds a RemoteViews on the caller's thread. Unlike the background path,
     * it does not catch exceptions thrown while building.
     */
    public static synchronized RemoteViews newWidgetViews(Context context) {
        RemoteViews views = createWidgetViews(context);
        return views;
    }

	/**
	 * Builds the RemoteViews: the cached view is refreshed, sized, drawn to a bitmap and set as
	 * the only image. Click targets are attached to the RemoteViews itself, because the bitmap
	 * cannot carry them.
	 */
	private synchronized static RemoteViews createWidgetViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_layout);
        View v = null;
        // A reused view still holds the text from the previous render. Any field that a step below
        // does not set (for example an empty city name) keeps its old value.
        if (sWidgetViewRef != null && sWidgetViewRef.get() != null) {
            WeatherClock.logd(TAG, "Tomo - Use previous widget view");
            v = sWidgetViewRef.get();
        } else {
            WeatherClock.logd(TAG, "Tomo - Inflate new widget view");
            v = LayoutInflater.from(context).inflate(R.layout.weather_widget_provider, null);
            
            sWidgetViewRef = new WeakReference<View>(v);
        }
        
        // The background has to be reloaded on every render, because it is cleared again after
        // each drawing below.
        updateWidgetBg(context, v);
        
        updateDateTime(context, v);
        
        updateWeather(context, v);

        updateColors(context, v);

        // Layout must come before createWidgetImage, because the bitmap size is taken from the
        // measured size.
        layoutWidgetView(context, v);
        
        Bitmap b = createWidgetImage(context, v);

        views.setImageViewBitmap(R.id.image, b);
        
        // The background bitmap is no longer needed once the widget image is drawn
        updateWidgetBgNull(context, v);

        // Time and date clicks open activities directly, while city and weather clicks send
        // broadcasts.
        setTimeClick(context, views);
        setDateClick(context, views);
        setCityClick(context, views);
        setWeatherClick(context, views);
        return views;
    }
    
    /**
     * Applies text and shadow colours to every label. Each colour comes from the resource, or from
     * the theme colour map when a zip theme is active and the map has an entry of that colour's
     * name. Every shadow uses radius 2 and is offset 1 pixel down.
     */
    private static void updateColors(Context context, View v) {
        final boolean usingZipTheme = WeatherClock.isUsingZipTheme(context);
        Map<String, Integer> widgetColorMap = null;
        if (usingZipTheme) {
            widgetColorMap = WeatherClock.getWidgetColorMap(context);
        }
        
        TextView widgetWeekText = (TextView) v.findViewById(R.id.widgetWeekText);
        widgetWeekText.setTextColor(getWidgetColor(context, R.color.widget_week_text, widgetColorMap));
        widgetWeekText.setShadowLayer(2.0f, 0, 1f, getWidgetColor(context, R.color.widget_week_text_shadow, widgetColorMap));
        // Under a zip theme the week label gets a rounded background only when the theme defines
        // the week-background colour; otherwise the label has no padding and a transparent
        // background. Without a zip theme, the resource colour is always used.
        if (usingZipTheme) {
            // Week text bg
            // If zip theme uses widget_week_text_bg
            // add background with modified color. Else add transparent
            // background.
            String widgetWeekTextBgName = WeatherClock.getColorNameFromId(R.color.widget_week_text_bg);
            if (widgetColorMap == null || !widgetColorMap.containsKey(widgetWeekTextBgName)) {
                widgetWeekText.setPadding(0, 0, 0, 0);
                widgetWeekText.setBackgroundColor(Color.TRANSPARENT);
                
            } else {
                widgetWeekText.setPadding(8, 0, 8, 0);
                widgetWeekText.setBackgroundResource(R.drawable.weather_widget_week_bg);
                // The cast needs weather_widget_week_bg to inflate as a GradientDrawable (a shape
                // drawable), or a ClassCastException follows.
                GradientDrawable drawable = (GradientDrawable) widgetWeekText.getBackground();
                drawable.setColor(widgetColorMap.get(widgetWeekTextBgName));
            }
        } else {
            widgetWeekText.setPadding(8, 0, 8, 0);
            widgetWeekText.setBackgroundResource(R.drawable.weather_widget_week_bg);
            GradientDrawable drawable = (GradientDrawable) widgetWeekText.getBackground();
            drawable.setColor(context.getResources().getColor(R.color.widget_week_text_bg));
        }

        ((TextView) v.findViewById(R.id.widgetDateText)).setTextColor(getWidgetColor(context, R.color.widget_date_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.widgetDateText)).setShadowLayer(2.0f, 0, 1f, getWidgetColor(context, R.color.widget_date_text_shadow, widgetColorMap));
        
        ((TextView) v.findViewById(R.id.widgetCityNameText)).setTextColor(getWidgetColor(context, R.color.widget_city_name_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.widgetCityNameText)).setShadowLayer(2f, 0, 1f, getWidgetColor(context, R.color.widget_city_name_text_shadow, widgetColorMap));
        
        ((TextView) v.findViewById(R.id.widgetWeatherText)).setTextColor(getWidgetColor(context, R.color.widget_weather_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.widgetWeatherText)).setShadowLayer(2f, 0, 1f, getWidgetColor(context, R.color.widget_weather_text_shadow, widgetColorMap));
        
        ((TextView) v.findViewById(R.id.temperature_max)).setTextColor(getWidgetColor(context, R.color.widget_temperature_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.temperature_max)).setShadowLayer(2f, 0, 1f, getWidgetColor(context, R.color.widget_temperature_text_shadow, widgetColorMap));
        
        ((TextView) v.findViewById(R.id.temperature_sep)).setTextColor(getWidgetColor(context, R.color.widget_temperature_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.temperature_sep)).setShadowLayer(2f, 0, 1f, getWidgetColor(context, R.color.widget_temperature_text_shadow, widgetColorMap));
        
        ((TextView) v.findViewById(R.id.temperature_min)).setTextColor(getWidgetColor(context, R.color.widget_temperature_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.temperature_min)).setShadowLayer(2f, 0, 1f, getWidgetColor(context, R.color.widget_temperature_text_shadow, widgetColorMap));
        
        ((TextView) v.findViewById(R.id.temperature_unit)).setTextColor(getWidgetColor(context, R.color.widget_temperature_text, widgetColorMap));
        ((TextView) v.findViewById(R.id.temperature_unit)).setShadowLayer(2f, 0, 1f, getWidgetColor(context, R.color.widget_temperature_text_shadow, widgetColorMap));
    }
    
    /**
     * Looks up the map by the resource's colour name. For example, if the map holds an entry for
     * widget_date_text, that value replaces the resource colour; a null map or a missing key keeps
     * the resource colour.
     */
    private static int getWidgetColor(Context context, int colorId, Map<String, Integer> widgetColorMap) {
        int color = context.getResources().getColor(colorId);
        String colorName = WeatherClock.getColorNameFromId(colorId);
        if (widgetColorMap != null && widgetColorMap.containsKey(colorName)) {
            color = widgetColorMap.get(colorName);
        }
        
        return color;
    }

    /**
     * The final true argument is passed only for this background image; the other loadImage calls
     * use the three-argument form.
     */
    private static void updateWidgetBg(Context context, View v) {
        boolean usingZipTheme = WeatherClock.isUsingZipTheme(context);
        ((ImageView) v.findViewById(R.id.bg_widget)).setImageBitmap(
                WeatherClock.loadImage(context, R.drawable.weather_widget_bg_default, usingZipTheme, true));
    }
    
    private static void updateWidgetBgNull(Context context, View v) {
    	((ImageView) v.findViewById(R.id.bg_widget)).setImageBitmap(null);
    }
    
    /**
     * The view is measured with EXACTLY specs at the intrinsic pixel size of the default
     * background drawable. So the bitmap always has that drawable's size, whatever the theme
     * image.
     */
    private static void layoutWidgetView(Context context, View v) {
        // Marks the view as needing layout so that the cached view, whose text has just changed,
        // is measured again instead of keeping its old size.
        v.forceLayout();
        Drawable d = context.getResources().getDrawable(R.drawable.weather_widget_bg_default);
        int widthMeasuredSpec = View.MeasureSpec.makeMeasureSpec(d.getIntrinsicWidth(),
                View.MeasureSpec.EXACTLY);
        int heightMeasuredSpec = View.MeasureSpec.makeMeasureSpec(d.getIntrinsicHeight(),
                View.MeasureSpec.EXACTLY);
        v.measure(widthMeasuredSpec, heightMeasuredSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
    
    /**
     * Draws the laid-out view into a new bitmap, and that bitmap becomes the widget's single
     * image.
     */
    private static Bitmap createWidgetImage(Context context, View v) {
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so the
        // view must already have been measured by layoutWidgetView.
        final Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(),v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String savePath = "/sdcard/weather" + System.currentTimeMillis() + ".png";
                try {
                    File file = new File(savePath);
                    if(file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    if (fos != null) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception e) {

                }

            };
        };
        return b;
    }

    /**
     * If WeatherClock supplies no clock intent, time_click gets no handler in this RemoteViews.
     * The same holds for the date click below.
     */
    private static void setTimeClick(Context context, RemoteViews views) {
        Intent clockIntent = WeatherClock.getTimeIntent(context);
        if (null != clockIntent) {
        	PendingIntent pendingIntent = PendingIntent.getActivity(context, GO_TO_CLOCK, clockIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        	views.setOnClickPendingIntent(R.id.time_click, pendingIntent);
        }
    }
    
    private static void setDateClick(Context context, RemoteViews views) {
    	Intent calendarIntent = WeatherClock.getDateIntent(context);
    	if (null != calendarIntent) {
    		PendingIntent pendingIntent = PendingIntent.getActivity(context, GO_TO_CALENDAR, calendarIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
    		views.setOnClickPendingIntent(R.id.date_click, pendingIntent);
    	}
    }

    /**
     * When the data prompt is enabled and the data tip is still to be shown, a tap sends the
     * welcome action; otherwise it sends the choose-city action.
     */
    private static void setCityClick(Context context, RemoteViews views) {
        Intent cityIntent = null;

        if( WeatherClock.isDataPromptEnabled()
                && WeatherClock.isDisplayDataTip(context)){
            cityIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.WelcomeActivity");
        }else {
            cityIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.ChooseCityActivity");
        }

        // A broadcast PendingIntent carrying only an action string; whatever receiver handles that
        // action decides what the tap does.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, CHOOSE_CITY, cityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.city_click, pendingIntent);
    }

    /**
     * Chooses the action in three steps: welcome while the data tip applies, choose-city when no
     * city id is stored, and weather-details otherwise.
     */
    private static void setWeatherClick(Context context, RemoteViews views) {
        Intent weatherIntent = null;
        if( WeatherClock.isDataPromptEnabled()
                && WeatherClock.isDisplayDataTip(context)){
            weatherIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.WelcomeActivity");
        }else {
            String city = WeatherClock.getCityId(context);
            if (null == city) {
                weatherIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.ChooseCityActivity");
            } else {
                weatherIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.WeatherDetailsActivity");
            }
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WEATHER_DETAILS, weatherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.weather_click, pendingIntent);
    }

    /**
     * Sets the digit images, the AM/PM image, the date text and the weekday. In 24-hour mode the
     * AM/PM image is hidden; for example, 14:05 becomes "14:05". In 12-hour mode it is shown, and
     * 14:05 becomes "02:05" with the PM image.
     */
    private static void updateDateTime(Context context, View v) {
        Date now = new Date(System.currentTimeMillis());
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            v.findViewById(R.id.widgetAPMImage).setVisibility(View.GONE);
            CharSequence formattedTime = new SimpleDateFormat("HH:mm").format(now);
            setTimeImages(context, v, formattedTime);
        } else {
            v.findViewById(R.id.widgetAPMImage).setVisibility(View.VISIBLE);
            // Locale.US fixes the marker to the strings "AM" or "PM" that the comparison below
            // expects. Any other text selects the PM image.
            CharSequence ampm = new SimpleDateFormat("a", Locale.US).format(now);
            WeatherClock.logd(TAG, "Tomo - ampm=" + ampm);
            final boolean usingZipTheme = WeatherClock.isUsingZipTheme(context);
            if ("AM".equals(ampm)) {
                ((ImageView) v.findViewById(R.id.widgetAPMImage)).setImageBitmap(WeatherClock.loadImage(context, R.drawable.weather_widget_time_am, usingZipTheme));
            } else {
                ((ImageView) v.findViewById(R.id.widgetAPMImage)).setImageBitmap(WeatherClock.loadImage(context, R.drawable.weather_widget_time_pm, usingZipTheme));
            }
            // The "hh" pattern gives a two-digit 12-hour value, so the string always has the five
            // characters that setTimeImages indexes.
            CharSequence formattedTime = android.text.format.DateFormat.format("hh:mm", now);
            setTimeImages(context, v, formattedTime);
        }
        // The date text uses a short date format without the year, and the weekday label uses the
        // locale's short weekday name.
        String formattedDate = WeatherClock.newShortDateInstanceWithoutYears().format(now);
        ((TextView) v.findViewById(R.id.widgetDateText)).setText(formattedDate);
        Calendar cal = Calendar.getInstance();
        String day = cal.getDisplayName (Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        TextView widgetWeekText = (TextView) v.findViewById(R.id.widgetWeekText);
        widgetWeekText.setText(day);
    }
    
    /**
     * Fills the city name, the weather text, the min and max temperatures and the icon from the
     * first stored forecast. When no forecast is stored, it shows placeholder strings and icon id
     * 0 and asks for a weather update by broadcast.
     */
    private static void updateWeather(Context context, View v) {
        String cityId = WeatherClock.getCityId(context);
        String cityName = WeatherClock.getCityName(context);
        // An empty name leaves the label unchanged, so a reused view keeps the previous name.
        if (!TextUtils.isEmpty(cityName)) {
            ((TextView) v.findViewById(R.id.widgetCityNameText)).setText(cityName);
        }
        
        // With no stored city and the data prompt disabled, the current city is located silently,
        // using the application context.
        if (cityId == null && !WeatherClock.isDataPromptEnabled()) {
            WeatherClock.silentPositionCurCity(context.getApplicationContext());
        }
    	
    	List<Forcast> forcastList = WeatherClock.getForcasts(context);
        // An empty forecast list triggers a forced update broadcast at once. The rendering below
        // still goes ahead with placeholders.
        if(forcastList.isEmpty()) {// no forecast stored yet
                Intent weatherIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.UPDATE_WEATHER");
                context.sendBroadcast(weatherIntent);// send force update broadcast
        }

        Forcast forcast = null;
    	if (forcastList.size() > 0) {
        	forcast = forcastList.get(0);
        }
    	final boolean usingZipTheme = WeatherClock.isUsingZipTheme(context);
    	if (forcast != null) {
    		// The day or night flag picks both the weather text and the icon id, so the two always
    		// match.
    		boolean day = LenovoWeatherWidget.isDayTime();
    		((TextView) v.findViewById(R.id.widgetWeatherText)).setText(day ? forcast.getmWeatherDay() : forcast.getmWeatherNight());
    		
    		((TextView) v.findViewById(R.id.temperature_min)).setText(forcast.getmMinTemperature() + "");
    		((TextView) v.findViewById(R.id.temperature_max)).setText(forcast.getmMaxTemperature() + "");  
    		
    		((ImageView) v.findViewById(R.id.weather_img)).setImageBitmap(WeatherClock.loadWeatherIcon(context,
                            day ? forcast.getmWeatherIdDay() : forcast.getmWeatherIdNight(), usingZipTheme));
        } else {
        	((TextView) v.findViewById(R.id.widgetWeatherText)).setText(R.string.wea_unknow);
        	((TextView) v.findViewById(R.id.temperature_min)).setText(R.string.temp_unknow);
    		((TextView) v.findViewById(R.id.temperature_max)).setText(R.string.temp_unknow);
        	((ImageView) v.findViewById(R.id.weather_img)).setImageBitmap(WeatherClock.loadWeatherIcon(context, 0, usingZipTheme));
        }
    	
    	// With a stored city and an empty list, both this check and the one above fire, so two
    	// update broadcasts are sent in one render.
    	if(cityId != null && forcast == null){// the city is valid but there is no forecast
            Intent weatherIntent = new Intent("com.lenovo.launchermarket.widgets.weatherclock.UPDATE_WEATHER");
            context.sendBroadcast(weatherIntent);
        }
    }
    
    /**
     * The last argument is passed to createBitmap as the height of the crop, so rows top to top +
     * botton - 1 are kept across the full width. Regions outside the source throw
     * IllegalArgumentException.
     */
    public static Bitmap cropImage(Bitmap bmp, int top, int botton) {
        Bitmap temp = Bitmap.createBitmap(bmp, 0, top, bmp.getWidth(), botton);
        return temp;
    }

    /**
     * Sizes the bitmap from the layout params, so the view needs explicit positive sizes there;
     * MATCH_PARENT or WRAP_CONTENT are negative and make createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width,
                v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Needs a five-character "dd:dd" string: indexes 0 and 1 are the hour digits and 3 and 4 are
     * the minute digits, while index 2 (the colon) is drawn from a fixed image. For example,
     * "09:45" loads digits 0, 9, 4 and 5.
     */
    static void setTimeImages(Context context, View v, CharSequence formattedTime) {
        WeatherClock.logd(TAG, "Tomo - formattedTime=" + formattedTime);
        final boolean usingZipTheme = WeatherClock.isUsingZipTheme(context);
        // parseInt throws NumberFormatException if any of these positions is not a digit.
        int drawId = Integer.parseInt(String.valueOf(formattedTime.charAt(0)));
        ((ImageView) v.findViewById(R.id.widgetHour01Image)).setImageBitmap(WeatherClock.loadImage(context, getDigitImageId(drawId), usingZipTheme));
        drawId = Integer.parseInt(String.valueOf(formattedTime.charAt(1)));
        ((ImageView) v.findViewById(R.id.widgetHour02Image)).setImageBitmap(WeatherClock.loadImage(context, getDigitImageId(drawId), usingZipTheme));
        ((ImageView) v.findViewById(R.id.widgetColonImage)).setImageBitmap(WeatherClock.loadImage(context, R.drawable.weather_widget_colon, usingZipTheme));
        drawId = Integer.parseInt(String.valueOf(formattedTime.charAt(3)));
        ((ImageView) v.findViewById(R.id.widgetMinute01Image)).setImageBitmap(WeatherClock.loadImage(context, getDigitImageId(drawId), usingZipTheme));
        drawId = Integer.parseInt(String.valueOf(formattedTime.charAt(4)));
        ((ImageView) v.findViewById(R.id.widgetMinute02Image)).setImageBitmap(WeatherClock.loadImage(context, getDigitImageId(drawId), usingZipTheme));
    }

    /**
     * Maps a single digit 0 to 9 to its numeral drawable.
     */
    static int getDigitImageId(int drawId) {
        int digitImageId;
        switch (drawId) {
        case 0:
            digitImageId = R.drawable.weather_widget_num_0;
            break;
        case 1:
            digitImageId = R.drawable.weather_widget_num_1;
            break;
        case 2:
            digitImageId = R.drawable.weather_widget_num_2;
            break;
        case 3:
            digitImageId = R.drawable.weather_widget_num_3;
            break;
        case 4:
            digitImageId = R.drawable.weather_widget_num_4;
            break;
        case 5:
            digitImageId = R.drawable.weather_widget_num_5;
            break;
        case 6:
            digitImageId = R.drawable.weather_widget_num_6;
            break;
        case 7:
            digitImageId = R.drawable.weather_widget_num_7;
            break;
        case 8:
            digitImageId = R.drawable.weather_widget_num_8;
            break;
        case 9:
            digitImageId = R.drawable.weather_widget_num_9;
            break;
        // Values outside 0 to 9 fall back to the zero image instead of failing.
        default:
            digitImageId = R.drawable.weather_widget_num_0;
            break;
        }
        return digitImageId;
    }

    /**
     * Only logs; the removed ids are not used, so WIDGET_COUNT is not changed here.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WeatherClock.logd(TAG, "Tomo - WeatherClock - On deleted");
    }

    /**
     * The platform calls onEnabled when the first instance of this widget is placed, and that
     * restarts the weather alarm task.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WeatherClock.logd(TAG, "Tomo - WeatherClock - On enabled");
        AlarmTaskApi.restartAlarmTask(context);
    }

    /**
     * Passes everything to AppWidgetProvider, which routes update, delete and enable broadcasts to
     * the methods above.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * Sets the launcher widget count read by updateAppWidgetInBackground. Zero stops the launcher
     * pushes, and an empty id array then skips rendering entirely.
     */
    public static void setWidgetCount(int count) {
        WIDGET_COUNT.set(count);
    }
}
