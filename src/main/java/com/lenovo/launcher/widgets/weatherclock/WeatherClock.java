/*
 * Shared static helpers for a weather-and-clock home screen widget. They keep the chosen city and
 * the weather values in a private preferences file, and they refresh forecasts through the weather
 * API on one low-priority background thread. Images and colors come from an unpacked theme folder
 * under the app's files directory when the theme type preference ends in "zip", and from packaged
 * resources otherwise. A city change goes through updateCityInfo, which clears the old city's rows
 * and tasks before storing the new one; updateWeather then syncs forecasts for the stored city id
 * and redraws every widget instance. Other helpers build intents for clock and calendar apps, call
 * launcher methods by reflection, and trim stored forecasts so they start at today.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.util.Log;
import android.util.Xml;

import com.lenovo.launcher.widgets.HanziToPinyin;
import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.ReflectUtils;
import com.lenovo.launcher.widgets.ScalingUtilities;
import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.location.HabitLocationListener;
import com.lenovo.weather.location.LeBDLocation;
import com.lenovo.weather.location.Location;
import com.lenovo.weather.net.HttpHelper;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static members; the private constructor below stops instances from being created.
 */
public final class WeatherClock {
    private static final String TAG = "WeatherClock";

    private static final boolean DEBUG = false;

    /**
     * Returned unchanged by isDataPromptEnabled.
     */
    public static final boolean ENABLE_DATA_PROMPT = false;

    private WeatherClock() {
    }

    /**
     * Key in the PREF_NOT_BACKUP_FILE prefs. isUsingZipTheme reads its value, which defaults to
     * "apk", and checks it for a "zip" suffix.
     */
    public static final String PREF_THEME_TYPE = "ThemeType";

    public static final String PREF_NOT_BACKUP_FILE = "pref_not_backup";

    /**
     * Density folder names under themefolder/res that loadWeatherIcon and loadImage probe. nodpi
     * is tried first with the plain image name and last with the prefixed name.
     */
    public static final String DRAWABLE_NODPI = "drawable-nodpi";

    public static final String DRAWABLE_XXHDPI = "drawable-xxhdpi";

    public static final String DRAWABLE_XHDPI = "drawable-xhdpi";

    public static final String DRAWABLE_HDPI = "drawable-hdpi";

    /**
     * Prepended to an image name for the second round of theme lookups; for example
     * weather_widget_cover becomes lenweather_widget_cover.
     */
    public static final String LENWEATHER_PREFIX = "len";

    public static final String ACTION_WEATHER_UPDATED = "com.lenovo.launchermarket.widgets.weatherclock.WEATHER_UPDATED";

    /**
     * Broadcast by updateCityInfo after the new city has been committed to prefs.
     */
    public static final String ACTION_CITY_UPDATED = "com.lenovo.launchermarket.widgets.weatherclock.CITY_UPDATED";

    public static final String ACTION_UPDATE_WEATHER = "com.lenovo.launchermarket.widgets.weatherclock.UPDATE_WEATHER";

    public static final String ACTION_WEATHER_DETAILS = "com.lenovo.launchermarket.widgets.weatherclock.WeatherDetailsActivity";

    public static final String ACTION_WELCOME = "com.lenovo.launchermarket.widgets.weatherclock.WelcomeActivity";

    public static final String ACTION_CHOOSE_CITY = "com.lenovo.launchermarket.widgets.weatherclock.ChooseCityActivity";

    /**
     * Keys in the WIDGET_NAME prefs file. clearWeatherInfo keeps these two, along with the loaded
     * flag and the data tip flag, when it wipes the weather values.
     */
    public static final String KEY_CITY_NAME = "cityName";

    public static final String KEY_CITY_ID = "cityId";

    /**
     * Also used as the name of the preferences file that getWeatherPrefs returns.
     */
    public static final String WIDGET_NAME = "WeatherClock";

    /**
     * Set false by updateCityInfo and set true by updateWeather once a sync attempt finishes.
     */
    public static final String KEY_WEATHER_LOADED = "weatherLoaded";

    public static final String PREF_DATA_TIP_DISPLAY_ONCE = "PREF_DATA_TIP_DISPLAY_ONCE";

    /**
     * These two actions are the last fallbacks getTimeIntent tries after its package lookups fail.
     */
    public static final String ACTION_SHOW_ALARMS = "android.intent.action.SHOW_ALARMS";

    public static final String ACTION_SET_ALARMS  = "android.intent.action.SET_ALARM";

    public static final String EXTRA_SHOW_WEATHER_DETAILS = "showWeatherDetails";

    public static final String ACTION_UPDATE_FAKE_WIDGET_VIEWS = "com.lenovo.launchermarket.widgets.UPDATE_FAKE_WIDGET_VIEWS";

    public static final String BUTTON_CLOCK = "clock";

    public static final String BUTTON_WEATHER = "weather";

    public static final String ARG_BOUNDS = "bounds";

    public static final String ARG_WEATHER_INFO = "weatherInfo";

    public static final String ARG_BUTTON = "button";

    /**
     * Thirty-two rows, each holding a city id first and a display name second.
     */
    public static final String[][] HOT_CITIES = {
            {"CHXX0008", "\u5317\u4eac"}, {"CHXX0116", "\u4e0a\u6d77"},
            {"CHXX0037", "\u5e7f\u5dde"}, {"CHXX0120", "\u6df1\u5733"},
            {"CHXX0133", "\u5929\u6d25"}, {"CHXX0044", "\u676d\u5dde"},
            {"CHXX0123", "\u4e1c\u839e"}, {"WMXX1016", "\u5b81\u6ce2"},
            {"CHXX0141", "\u897f\u5b89"}, {"CHXX0016", "\u6210\u90fd"},
            {"CHXX0017", "\u91cd\u5e86"}, {"CHXX0099", "\u5357\u4eac"},
            {"WMXX1007", "\u82cf\u5dde"}, {"CHXX0138", "\u6b66\u6c49"},
            {"CHXX0140", "\u53a6\u95e8"}, {"CHXX0031", "\u798f\u5dde"},
            {"CHXX0076", "\u6606\u660e"}, {"CHXX0119", "\u6c88\u9633"},
            {"CHXX0010", "\u957f\u6625"}, {"CHXX0019", "\u5927\u8fde"},
            {"CHXX0064", "\u6d4e\u5357"}, {"CHXX0165", "\u90d1\u5dde"},
            {"CHXX0013", "\u957f\u6c99"}, {"CHXX0448", "\u5408\u80a5"},
            {"CHXX0046", "\u54c8\u5c14\u6ee8"}, {"CHXX0122", "\u77f3\u5bb6\u5e84"},
            {"CHXX0097", "\u5357\u660c"}, {"CHXX0028", "\u4f5b\u5c71"},
            {"WMXX1000", "\u73e0\u6d77"}, {"CHXX0049", "\u9999\u6e2f"},
            {"CHXX0512", "\u6fb3\u95e8"}, {"TWXX0021", "\u53f0\u5317"}
    };

    /**
     * Replaces the current city with a new one. Rows for the previous city id are deleted from
     * the city table and the forecast table, and its sync tasks are dropped, before the new city
     * is added and made the default. The loaded flag is reset so that the next sync is treated
     * as a first load, and ACTION_CITY_UPDATED is broadcast last so that receivers see the
     * committed prefs.
     */
    public static void updateCityInfo(Context context, String cityName, String cityId) {

        // Read before the prefs are overwritten, because this is the only point where the old id
        // is still known. A null id means no city was stored, so nothing is deleted.
        String preCity = getCityId(context);
        if(preCity != null){
            deleteCityById(context, preCity);
            deleteForcastById(context, preCity);
            AlarmTaskApi.delForcastAlarmTask(context, preCity);
            AlarmTaskApi.delCurrentConditionsAlarmTask(context, preCity);
        }

        // addNormalCity returns a row id, and setDefCity takes that id, so the add must come
        // first.
        long id = CityApi.addNormalCity(context, cityId, cityName,
                null, 8);
        CityApi.setDefCity(context, id);

        final SharedPreferences pref = getWeatherPrefs(context);
        // commit writes synchronously, so both values are stored before the broadcast below goes
        // out.
        pref.edit()
            .putString(KEY_CITY_NAME, cityName)
            .putString(KEY_CITY_ID, cityId)
            .commit();

        setWeatherLoaded(context, false);

        Intent intent = new Intent(ACTION_CITY_UPDATED);
        context.sendBroadcast(intent);

    }

    /**
     * Every preference helper below that is not about themes reads and writes this one private
     * file.
     */
    public static SharedPreferences getWeatherPrefs(Context context) {
        return context.getSharedPreferences(WIDGET_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until updateCityInfo has stored a city.
     */
    public static String getCityName(Context context) {
        final SharedPreferences pref = getWeatherPrefs(context);
        return pref.getString(KEY_CITY_NAME, null);
    }

    public static String getCityId(Context context) {
        final SharedPreferences pref = getWeatherPrefs(context);
        return pref.getString(KEY_CITY_ID, null);
    }

    /**
     * Writes every entry as a string through one editor and a single commit; existing keys that
     * are not in the map stay as they are.
     */
    public static void updateWeatherInfo(Context context, Map<String, String> weatherInfoMap) {
        SharedPreferences pref = getWeatherPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        for (Map.Entry<String, String> entry : weatherInfoMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * Removes every key other than the city name, the city id, the data tip flag and the loaded
     * flag, so stale weather values vanish while the city choice survives. The key set comes from
     * getAll, and the removals only take effect at commit.
     */
    public static void clearWeatherInfo(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        Set<String> keys = pref.getAll().keySet();
        for (String key : keys) {
            if (!KEY_CITY_NAME.equals(key) && !KEY_CITY_ID.equals(key)
                    && !PREF_DATA_TIP_DISPLAY_ONCE.equals(key) 
                    && !KEY_WEATHER_LOADED.equals(key)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * static synchronized locks the WeatherClock class, so this read and setWeatherLoaded run one
     * at a time. With no value stored it reports false.
     */
    public static synchronized boolean isWeatherLoaded(Context context) {
        final SharedPreferences pref = getWeatherPrefs(context);
        return pref.getBoolean(KEY_WEATHER_LOADED, false);
    }

    /**
     * Shares the class lock with isWeatherLoaded, and commit stores the flag before the method
     * returns.
     */
    public static synchronized void setWeatherLoaded(Context context, boolean loaded) {
        final SharedPreferences pref = getWeatherPrefs(context);
        pref.edit().putBoolean(KEY_WEATHER_LOADED, loaded).commit();
    }

    /**
     * Maps a numeric weather code to a drawable name, and several codes share an icon; for example
     * 1, 2, 33 and 34 all give the sunny icon. Any code without a case, such as 9, 10, 27, 28 or
     * anything above 72, gets the sunny_cloudy icon.
     */
    public static String getWeatherIconName(int weatherId) {
        switch (weatherId) {
            case 0:
                return "weather_widget_icon_na";
            case 1:
                return "weather_widget_icon_sunny";
            case 2:
                return "weather_widget_icon_sunny";
            case 3:
                return "weather_widget_icon_sunny_cloudy";
            case 4:
                return "weather_widget_icon_sunny_cloudy";
            case 5:
                return "weather_widget_icon_mid_cloud";
            case 6:
                return "weather_widget_icon_mid_cloud";
            case 7:
                return "weather_widget_icon_most_cloudy";
            case 8:
                return "weather_widget_icon_most_cloudy";
            case 11:
                return "weather_widget_icon_fog";
            case 12:
                return "weather_widget_icon_big_rain";
            case 13:
                return "weather_widget_icon_big_rain";
            case 14:
                return "weather_widget_icon_big_rain";
            case 15:
                return "weather_widget_icon_thunder_rain";
            case 16:
                return "weather_widget_icon_thunder_rain";
            case 17:
                return "weather_widget_icon_thunder_rain";
            case 18:
                return "weather_widget_icon_mid_rain";
            case 19:
                return "weather_widget_icon_big_snow";
            case 20:
                return "weather_widget_icon_big_snow";
            case 21:
                return "weather_widget_icon_big_snow";
            case 22:
                return "weather_widget_icon_small_snow";
            case 23:
                return "weather_widget_icon_small_snow";
            case 24:
                return "weather_widget_icon_ice_rain";
            case 25:
                return "weather_widget_icon_ice_rain";
            case 26:
                return "weather_widget_icon_free_rain";
            case 29:
                return "weather_widget_icon_rain_snow";
            case 30:
                return "weather_widget_icon_hot";
            case 31:
                return "weather_widget_icon_cold";
            case 32:
                return "weather_widget_icon_wind";
            case 33:
                return "weather_widget_icon_sunny";
            case 34:
                return "weather_widget_icon_sunny";
            case 35:
                return "weather_widget_icon_sunny_cloudy";
            case 36:
                return "weather_widget_icon_sunny_cloudy";
            case 37:
                return "weather_widget_icon_mid_cloud";
            case 38:
                return "weather_widget_icon_mid_cloud";
            case 39:
                return "weather_widget_icon_big_rain";
            case 40:
                return "weather_widget_icon_big_rain";
            case 41:
                return "weather_widget_icon_thunder_rain";
            case 42:
                return "weather_widget_icon_thunder_rain";
            case 43:
                return "weather_widget_icon_big_snow";
            case 44:
                return "weather_widget_icon_mid_snow";
            case 45:
                return "weather_widget_icon_small_rain";
            case 46:
                return "weather_widget_icon_mid_rain";
            case 47:
                return "weather_widget_icon_big_rain";
            case 48:
                return "weather_widget_icon_big_rain";
            case 49:
                return "weather_widget_icon_big_rain";
            case 50:
                return "weather_widget_icon_big_rain";
            case 51:
                return "weather_widget_icon_small_rain";
            case 52:
                return "weather_widget_icon_mid_rain";
            case 53:
                return "weather_widget_icon_big_rain";
            case 54:
                return "weather_widget_icon_small_snow";
            case 55:
                return "weather_widget_icon_mid_snow";
            case 56:
                return "weather_widget_icon_big_snow";
            case 57:
                return "weather_widget_icon_small_snow";
            case 58:
                return "weather_widget_icon_mid_snow";
            case 59:
                return "weather_widget_icon_big_snow";
            case 60:
                return "weather_widget_icon_big_snow";
            case 61:
                return "weather_widget_icon_fog";
            case 62:
                return "weather_widget_icon_fog";
            case 63:
                return "weather_widget_icon_fog";
            case 64:
                return "weather_widget_icon_free_rain";
            case 65:
                return "weather_widget_icon_free_rain";
            case 66:
                return "weather_widget_icon_ice_rain";
            case 67:
                return "weather_widget_icon_haze";
            case 68:
                return "weather_widget_icon_haze";
            case 69:
                return "weather_widget_icon_haze";
            case 70:
                return "weather_widget_icon_haze";
            case 71:
                return "weather_widget_icon_smoke";
            case 72:
                return "weather_widget_icon_smoke";
            default:
                return "weather_widget_icon_sunny_cloudy";
        }
    }

    /**
     * Maps a packaged drawable id back to its resource name, so that the same name can be looked
     * up as a PNG in the theme folder. Any other id yields null.
     */
    public static String getImageNameFromId(int id) {
        if (id == R.drawable.weather_widget_bg_default) {
            return "weather_widget_bg_default";
        } else if (id == R.drawable.weather_widget_cover) {
            return "weather_widget_cover";
        } else if (id == R.drawable.weather_widget_num_1) {
            return "weather_widget_num_1";
        } else if (id == R.drawable.weather_widget_num_2) {
            return "weather_widget_num_2";
        } else if (id == R.drawable.weather_widget_num_3) {
            return "weather_widget_num_3";
        } else if (id == R.drawable.weather_widget_num_4) {
            return "weather_widget_num_4";
        } else if (id == R.drawable.weather_widget_num_5) {
            return "weather_widget_num_5";
        } else if (id == R.drawable.weather_widget_num_6) {
            return "weather_widget_num_6";
        } else if (id == R.drawable.weather_widget_num_7) {
            return "weather_widget_num_7";
        } else if (id == R.drawable.weather_widget_num_8) {
            return "weather_widget_num_8";
        } else if (id == R.drawable.weather_widget_num_9) {
            return "weather_widget_num_9";
        } else if (id == R.drawable.weather_widget_num_0) {
            return "weather_widget_num_0";
        } else if (id == R.drawable.weather_widget_colon) {
            return "weather_widget_colon";
        } else if (id == R.drawable.weather_widget_time_am) {
            return "weather_widget_time_am";
        } else if (id == R.drawable.weather_widget_time_pm) {
            return "weather_widget_time_pm";
        } else if (id == R.drawable.weather_widget_icon_na) {
            return "weather_widget_icon_na";
        }

        return null;
    }

    /**
     * Does the same reverse mapping for color ids. The names start with widget_, which matches the
     * keys that getWidgetColorMap collects from a theme's colors.xml. Unlisted ids give null.
     */
    public static String getColorNameFromId(int id) {
        if (id == R.color.widget_week_text) {
            return "widget_week_text";
        } else if (id == R.color.widget_week_text_shadow) {
            return "widget_week_text_shadow";
        } else if (id == R.color.widget_date_text) {
            return "widget_date_text";
        } else if (id == R.color.widget_date_text_shadow) {
            return "widget_date_text_shadow";
        } else if (id == R.color.widget_city_name_text) {
            return "widget_city_name_text";
        } else if (id == R.color.widget_city_name_text_shadow) {
            return "widget_city_name_text_shadow";
        }else if (id == R.color.widget_weather_text) {
            return "widget_weather_text";
        } else if (id == R.color.widget_weather_text_shadow) {
            return "widget_weather_text_shadow";
        } else if (id == R.color.widget_temperature_text) {
            return "widget_temperature_text";
        } else if (id == R.color.widget_temperature_text_shadow) {
            return "widget_temperature_text_shadow";
        } else if (id == R.color.widget_week_text_bg) {
            return "widget_week_text_bg";
        }

        return null;
    }

    /**
     * Deletes city rows whose serverId equals the given id and returns the number of rows removed,
     * which is 0 when none match.
     */
    public static int deleteCityById(Context context, String id) {
        int result = ContentResolverExt.getContentResolverExt(context).
        delete(WeatherProvider.CONTENT_URI_ADDED_CITY,
                "serverId = ?", new String[]{id});
        
        return result;
    }

    /**
     * Deletes the forecast rows stored under the given city server id and returns how many were
     * removed.
     */
    public static int deleteForcastById(Context context, String id) {
        int result = ContentResolverExt.getContentResolverExt(context).
        delete(WeatherProvider.CONTENT_URI_FORCAST,
                "cityServerId = ?",
                new String[]{id});
        return result;
    }

    /**
     * Resolves a drawable name in this package to its id; getIdentifier returns 0 when no such
     * drawable exists.
     */
    private static int getWeatherIconId(Context context, String weatherId) {
        return context.getResources().getIdentifier(weatherId,
                "drawable", context.getPackageName());
    }

    /**
     * In theme mode the lookup order is the plain name in nodpi, then the len-prefixed name in
     * xxhdpi, xhdpi, hdpi and nodpi. Any exception during theme loading is swallowed, and the
     * packaged drawable with the same name is used instead.
     */
    public static Bitmap loadWeatherIcon(Context context,
            int weatherId, boolean usingZipTheme) {
        String weatherImage = getWeatherIconName(weatherId);

        Bitmap bm = null;
        if (usingZipTheme) {
            try {
                bm = loadZipThemeImage(context, DRAWABLE_NODPI, weatherImage);

                if (bm == null) {
                    String lenWeatherImage = LENWEATHER_PREFIX + weatherImage;
                    bm = loadZipThemeImage(context, DRAWABLE_XXHDPI, lenWeatherImage);
                    if (bm == null) {
                        bm = loadZipThemeImage(context, DRAWABLE_XHDPI, lenWeatherImage);
                    }
                    if (bm == null) {
                        bm = loadZipThemeImage(context, DRAWABLE_HDPI, lenWeatherImage);
                    }
                    if (bm == null) {
                        bm = loadZipThemeImage(context, DRAWABLE_NODPI, lenWeatherImage);
                    }
                }

                // Theme icons are scaled to a fixed height of 174 px
                if (bm != null && bm.getHeight() != 174) {
                    // The scaled width keeps the aspect ratio: a 100 by 200 image becomes
                    // (int)(100 * 174 / 200) = 87 wide and 174 high. The unscaled source is
                    // recycled after the call.
                    Bitmap temp = bm;
                    bm = ScalingUtilities.createScaledBitmap(temp,
                            (int) (temp.getWidth() * (174.0F / temp.getHeight())),
                            174, ScalingUtilities.ScalingLogic.FIT);
                    temp.recycle();
                }

                if (bm != null) {
                    return bm;
                }
            } catch (Exception e) {
            }
        }

        // Reached when theme mode is off, or when no theme image was found or loading it threw.
        Drawable draw = context.getResources().getDrawable(
                getWeatherIconId(context, weatherImage));
        bm = toBitmap(draw);

        return bm;
    }

    /**
     * Appends each argument through StringBuilder.append(Object), so a null element becomes "null"
     * and a call with no arguments gives an empty string.
     */
    public static String concat(Object... strs) {
        StringBuilder bldr = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            bldr.append(strs[i]);
        }
        return bldr.toString();
    }

    /**
     * Converts the name with HanziToPinyin and joins the token texts with single spaces. It uses
     * the target text for tokens of type 2 that have one, and the source text for all others. It
     * returns null when no token took the type 2 path, so callers can tell that nothing was
     * converted.
     */
    public static String getPinyin(String name) {
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);

        StringBuilder bldr = new StringBuilder();
        boolean hasChinese = false;
        boolean first = true;
        for (HanziToPinyin.Token token : tokens) {
            if (first) {
                first = false;
            } else {
                bldr.append(' ');
            }
            if (token.type == 2 && token.target != null) {
                bldr.append(token.target);
                if (!hasChinese) {
                    hasChinese = true;
                }
            } else {
                bldr.append(token.source);
            }
        }

        return hasChinese ? bldr.toString() : null;
    }

    /**
     * Keeps the first character of each space-separated word, and only when its code is below 256.
     * Example: "bei jing" gives "bj", while a word that starts with a character of code 256 or
     * above adds nothing. Runs of spaces are skipped, and an empty string gives an empty result.
     */
    public static String getInitials(String name) {
        StringBuilder bldr = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == ' ') {
                first = true;
                continue;
            }
            if (first) {
                first = false;
                if (c < 256) {
                    bldr.append(c);
                }
            }
        }

        return bldr.toString();
    }

    /**
     * Drops only the plain space character; tabs and other whitespace are kept.
     */
    public static String removeSpaces(String str) {
        StringBuilder bldr = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ') {
                bldr.append(c);
            }
        }

        return bldr.toString();
    }

    /**
     * Same as the four-argument form with smartenDimension false, so a failed theme lookup falls
     * back to the packaged resource.
     */
    public static Bitmap loadImage(Context context,
            int resId, boolean usingZipTheme) {
        return loadImage(context, resId, usingZipTheme, false);
    }

    /**
     * In theme mode, getImageNameFromId turns the resource id into a name, which is searched in
     * the same density order as loadWeatherIcon uses. When nothing is found, smartenDimension true
     * makes the method return null instead of the packaged image, leaving the fallback to the
     * caller. Otherwise the packaged drawable is converted to a bitmap.
     */
    public static Bitmap loadImage(Context context,
            int resId, boolean usingZipTheme, boolean smartenDimension) {
        Bitmap bm = null;
        if (usingZipTheme) {
            String imageName = getImageNameFromId(resId);

            bm = loadZipThemeImage(context,
                    DRAWABLE_NODPI, imageName);

            if (bm == null) {
                // The prefixed name replaces imageName, so all four remaining lookups use it.
                imageName = LENWEATHER_PREFIX + imageName;
                bm = loadZipThemeImage(context,
                        DRAWABLE_XXHDPI, imageName);
                if (bm == null) {
                    bm = loadZipThemeImage(context,
                            DRAWABLE_XHDPI, imageName);
                }
                if (bm == null) {
                    bm = loadZipThemeImage(context,
                            DRAWABLE_HDPI, imageName);
                }
                if (bm == null) {
                    bm = loadZipThemeImage(context,
                            DRAWABLE_NODPI, imageName);
                }
            }

            if (bm != null) {
                return bm;
            } else if (smartenDimension) {
                return null;
            }
        }

        Drawable draw = context.getResources().getDrawable(resId);
        bm = toBitmap(draw);

        return bm;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size. A null drawable gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) {
            return bitmap;
        }

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size, such as a ColorDrawable, report -1, and
            // createBitmap rejects sizes below 1. Such sides are therefore clamped to 1 pixel.
            if (w <= 0) {
                w = 1;
            }
            int h = drawable.getIntrinsicHeight();
            if (h <= 0) {
                h = 1;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Builds themefolder/res/<density>/<imageName>.png under the application context's files
     * directory.
     */
    private static String getZipThemeImagePath(Context context,
            String density, String imageName) {
        return context.getApplicationContext().getFilesDir()
                + "/themefolder/res/" + density + "/" + imageName + ".png";
    }

    /**
     * Returns null when the file is missing or cannot be decoded. decodeFile returns null for data
     * it cannot read, and any other exception is logged and swallowed.
     */
    private static Bitmap loadZipThemeImage(Context context,
            String density, String imageName) {
        Bitmap bm = null;
        String imagePath = getZipThemeImagePath(context,
                density, imageName);
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                bm = BitmapFactory.decodeFile(imagePath);
            }
        } catch (Exception e) {
            Log.e("", "Load drawable " + imageName + " from nodpi ...Failed!");
        }

        return bm;
    }

    /**
     * Collects the ids of every placed WeatherWidgetProvider instance and passes them all to its
     * updateAppWidget in one call.
     */
    public static void updateAppWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                context, WeatherWidgetProvider.class));
        WeatherWidgetProvider.updateAppWidget(context,
                appWidgetManager, appWidgetIds);
    }

    /**
     * Reads themefolder/res/values/colors.xml with a pull parser. It keeps each color element
     * whose first attribute value starts with widget_, parsing the element's text with
     * Color.parseColor. Example: a widget_date_text element with the text #FFFFFF maps to
     * 0xFFFFFFFF. Without the file the map is empty, and an exception ends parsing but keeps the
     * entries already read.
     */
    public static Map<String, Integer> getWidgetColorMap(Context context) {
        Map<String, Integer> widgetColorMap = new HashMap<String, Integer>();
        File colorFile = new File(context.getFilesDir().getAbsoluteFile()
                + "/themefolder/res/values/colors.xml");
        if (colorFile.exists()) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(colorFile);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(fis, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            final String tagName = parser.getName();
                            if ("color".equals(tagName)) {
                                final String colorName = parser.getAttributeValue(0);
                                if (colorName.startsWith("widget_")) {
                                    // nextText leaves the parser on the end tag, so the following
                                    // next call moves on to the next element.
                                    String colorValue = parser.nextText();
                                    widgetColorMap.put(colorName, Color.parseColor(colorValue));
                                }
                            }
                       }
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        logd(null, "Robin - widgetColorMap=" + widgetColorMap);


        return widgetColorMap;
    }

    /**
     * Runs only when the network is reachable. On a location fix, the city lookup runs on the
     * background executor, and the first result becomes the current city and the location city.
     * Failures are swallowed.
     */
    public static void silentPositionCurCity(final Context context) {
        // No location request is made while HttpHelper reports no network.
        if (HttpHelper.netable(context)) {
            try {
                Location location = new LeBDLocation(context);
                location.requestLocationUpdates(new HabitLocationListener() {

                    @Override
                    public void onLocationFail() {}

                    @Override
                    public void onLocationChanged(final double latitude, final double longitude) {
                        // The anonymous Thread serves only as a Runnable: the executor calls its
                        // run method on its own worker thread, and the Thread object itself is
                        // never started.
                        execute(new Thread() {

                            @Override
                            public void run() {
                                try {
                                    // Only the first city in the lookup result is used; a null or
                                    // empty list leaves the current city unchanged.
                                    List<CityInfo> mCityList = new ChooseCityFragment.LauncherSinaSource()
                                        .getCityByLatiLong(context, latitude, longitude);
                                    if (mCityList != null && mCityList.size() != 0) {
                                        CityInfo city = mCityList.get(0);
                                        // updateCityInfo runs first, removing the old city's data
                                        // and broadcasting the change. Only then is the city also
                                        // recorded as the location city.
                                        WeatherClock.updateCityInfo(context, city.getName(), city.getId());
                                        CityApi.addUpdateLocationCity(context, city.getId(),
                                                city.getName(), null, 8);
                                    }
                                } catch (Exception e) {
                                    Logging.d("Silent position city error", e);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Despite its name, this reports whether LocationManager has the network location provider
     * enabled, not whether a data connection exists.
     */
    public static boolean isNetWorkOpen(Context mContext) {
        boolean isNetWorkOpen = false;
        LocationManager locationManager
                = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isNetWorkOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isNetWorkOpen;
    }

    /**
     * Reads the theme type from the PREF_NOT_BACKUP_FILE prefs. The default "apk" does not end in
     * zip, so with nothing stored the packaged resources are used.
     */
    public static boolean isUsingZipTheme(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                PREF_NOT_BACKUP_FILE, Context.MODE_PRIVATE);
        String themeType = pref.getString(PREF_THEME_TYPE, "apk");
        return themeType.endsWith("zip");
    }

    public static void logd(String tag, String msg) {
    }

    public static void loge(String tag, String msg) {
    }

    public static void loge(String tag, String msg, Exception e) {
    }

    /**
     * Uses a single worker thread at minimum priority, so tasks passed to execute run one at a
     * time in submission order. Weather syncs and city lookups queued here therefore never run at
     * the same moment.
     */
    private static final ExecutorService EXECUTOR
        = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    });

    public static void execute(final Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * The city id is read when the task runs, not when it is queued, so the sync uses whichever
     * city is stored at that point. The widgets are redrawn only after a successful sync, but the
     * loaded flag is set true whether or not the sync succeeded.
     */
    public static void updateWeather(final Context context) {
        final Context usingContext = context;
        execute(new Runnable() {

            @Override
            public void run() {
                final String cityId = getCityId(usingContext);
                final boolean ok = syncWeather(usingContext, cityId);
                if (ok) {
                    updateAppWidget(usingContext);
                }
                setWeatherLoaded(usingContext, true);
            }
        });
    }

    public static boolean syncWeather(Context context) {
        return syncWeather(context, getCityId(context));
    }

    /**
     * Fetches forecasts from the web for the city and stores them with fillForcastData. It returns
     * false without touching the stored data when the id is null or the fetch gives null or an
     * empty list.
     */
    public static boolean syncWeather(Context context, String cityId) {
        boolean ok = false;
        if (cityId != null) {
            ArrayList<Forcast> forcastList = WeatherApi.syncForcastByWeb(context, cityId);
            if (forcastList != null && forcastList.size() > 0) {
                WeatherApi.fillForcastData(context, cityId, forcastList);
                ok = true;
            }
        }

        return ok;
    }

    /**
     * Starts from the locale's short date pattern and strips any run of y together with the
     * non-letter characters around it. Example: M/d/yy loses /yy and becomes M/d, and yy-M-d
     * becomes M-d.
     */
    public static DateFormat newShortDateInstanceWithoutYears() {
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(
                DateFormat.SHORT, Locale.getDefault());
        sdf.applyPattern(sdf.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));

        return sdf;
    }

    /**
     * Returns the stored forecasts for the current city, starting from today's entry, or an empty
     * list when there is no city or no data. The first entry's date serves as the anchor, and each
     * following entry is taken to be one day later.
     */
    public static List<Forcast> getForcasts(Context context) {
        final String cityId = getCityId(context);
        // With no city chosen nothing is stored (the provider takes no null argument).
        final List<Forcast> loadedForcasts = cityId == null ? null
                : WeatherApi.getForcasts(context, cityId);
        final List<Forcast> forcasts = new ArrayList<Forcast>();
        if (loadedForcasts != null && loadedForcasts.size() > 0) {
            final Calendar now = Calendar.getInstance();
            final Calendar epochDateCal
                    = getEpochDateCal(loadedForcasts.get(0).getmEpochDate());
            int firstIndex = -1;
            // When the first entry lies ahead of today, the whole list is kept from index 0.
            if (now.get(Calendar.YEAR) < epochDateCal.get(Calendar.YEAR)
                    || now.get(Calendar.DAY_OF_YEAR) < epochDateCal.get(Calendar.DAY_OF_YEAR)) {
                firstIndex = 0;
            } else {
                // Moves the anchor forward one day per entry until it matches today's year and
                // day. Example: if the first entry is dated yesterday, i=0 fails, the anchor moves
                // to today, and i=1 becomes the first index, dropping yesterday. If no entry
                // reaches today, firstIndex stays -1 and nothing is copied.
                for (int i = 0; i < loadedForcasts.size(); i++) {
                    if (now.get(Calendar.YEAR) == epochDateCal.get(Calendar.YEAR)
                            && now.get(Calendar.DAY_OF_YEAR)
                                == epochDateCal.get(Calendar.DAY_OF_YEAR)) {
                        firstIndex = i;
                        break;
                    } else {
                        epochDateCal.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
            }

            for (int i = firstIndex; firstIndex != -1 && i < loadedForcasts.size(); i++) {
                forcasts.add(loadedForcasts.get(i));
            }
        }

        return forcasts;
    }

    public static Calendar getEpochDateCal(long epochDate) {
        return getEpochDateCal(Calendar.getInstance(), epochDate);
    }

    /**
     * A value with exactly 10 decimal digits is taken as seconds and multiplied by 1000; anything
     * else is taken as milliseconds. For example, 1400000000 becomes 1400000000000. The given
     * calendar is modified and then returned.
     */
    public static Calendar getEpochDateCal(Calendar cal, long epochDate) {
        cal.setTimeInMillis(
                (Long.toString(epochDate).length() == 10 ? (epochDate * 1000) : epochDate));
        return cal;
    }

    /**
     * Applies the same 10-digit seconds rule as getEpochDateCal, then compares year and day of
     * year against the current time in the default time zone.
     */
    public static boolean isSameDay(long time) {
        Calendar sysNow = Calendar.getInstance();
        sysNow.setTimeInMillis(System.currentTimeMillis());
        Calendar sysTime = Calendar.getInstance();
        sysTime.setTimeInMillis(
                (Long.toString(time).length() == 10 ? (time * 1000) : time));
        return sysNow.get(Calendar.YEAR) == sysTime.get(Calendar.YEAR)
                    && sysNow.get(Calendar.DAY_OF_YEAR) == sysTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Builds an explicit intent for one component; getDateIntent uses it to probe calendar
     * activities.
     */
    public static Intent newIntent(ComponentName cn) {
        Intent intent = new Intent();
        intent.setComponent(cn);
        return intent;
    }

    /**
     * Calls the launcher's chooseCity by reflection through ReflectUtils, with no parameter types
     * and no arguments.
     */
    public static void chooseCity() {
        ReflectUtils.invokeMethod("com.lenovo.launcher.Launcher",
                "chooseCity", null, null);
    }

    public static void showWeatherDetails() {
        ReflectUtils.invokeMethod("com.lenovo.launcher.Launcher",
                "showWeatherDetails", null, null);
    }

    /**
     * The reflective result is cast to Boolean and unboxed on return.
     */
    public static boolean showBlur() {
        Boolean enableBlur = (Boolean) ReflectUtils.invokeMethod(
                "com.lenovo.launcher.Launcher", "showBlur", null, null);
        return enableBlur;
    }

    public static void clearBlur() {
        ReflectUtils.invokeMethod("com.lenovo.launcher.Launcher",
                "clearBlur", null, null);
    }

    /**
     * Acts only when canSendToUmeng passes. It then sends the event through the onEvent method of
     * an analytics agent class found by reflection, together with a one-entry map that holds the
     * duration as a string under __ct__.
     */
    public static void onPageCommit(Context context, String event, long duration) {
        if (canSendToUmeng(context)) {
            final Map<String, String> map = new HashMap<String, String>(1);
            map.put("__ct__", String.valueOf(duration));

            ReflectUtils.invokeMethod("com.umeng.analytics.MobclickAgent",
                    "onEvent", new Class[]{Context.class, String.class, Map.class},
                    new Object[]{context, event, map});
        }
    }

    /**
     * True when the language code of the configured locale ends with zh.
     */
    public static boolean canSendToUmeng(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }

    /**
     * With nothing stored the tip is shown, unless WeatherConfig reports source type 1, which
     * makes the default false. A stored value overrides either default.
     */
    public static boolean isDisplayDataTip(Context context) {
        boolean defaultValue = true;
        if (WeatherConfig.getWeatherSourceType(context) == 1) {
            defaultValue = false;
        }
        final SharedPreferences settings = getWeatherPrefs(context);
        boolean isDisplayDataTip
                = settings.getBoolean(PREF_DATA_TIP_DISPLAY_ONCE, defaultValue);
        return isDisplayDataTip;
    }

    /**
     * Stores the flag with a synchronous commit; clearWeatherInfo leaves this key in place.
     */
    public static void setDisplayDataTip(boolean isDisplayDataTip, Context context) {
        SharedPreferences settings = getWeatherPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_DATA_TIP_DISPLAY_ONCE, isDisplayDataTip);
        editor.commit();
    }

    /**
     * Reads a system property through SystemProperties.get by reflection. A null result is
     * replaced with 3gcall, so only a property value of exactly wifi gives true.
     */
    public static boolean isTabletWifi() {
        String tabletType = (String) ReflectUtils.invokeMethod(
                "android.os.SystemProperties", "get",
                new Class[] {String.class}, new Object[] {"ro.lenovo.tablet"});
        if (tabletType == null)
            tabletType = "3gcall";
        Log.d(TAG, "Tablet type= " + tabletType);
        return tabletType.equals("wifi");
    }

    public static boolean isDataPromptEnabled() {
        return ENABLE_DATA_PROMPT;
    }

    /**
     * Looks up the package's launcher activities and builds an explicit MAIN/LAUNCHER intent for
     * the first one, with FLAG_ACTIVITY_NEW_TASK added. Returns null when the package has none.
     */
    public static Intent queryLauncherIntent(PackageManager manager, String pkgName) {
        Intent intent = null;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setPackage(pkgName);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> rList = manager.queryIntentActivities(mainIntent, 0);
        ResolveInfo ri = rList.size() > 0 ? rList.get(0) : null;
        if (ri != null) {
            String className = ri.activityInfo.name;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(pkgName, className));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Returns an implicit intent for the action with FLAG_ACTIVITY_NEW_TASK when at least one
     * activity handles it, and null otherwise.
     */
    public static Intent queryIntentByAction(PackageManager manager, String action) {
        Intent intent = null;
        intent = new Intent(action);
        List<ResolveInfo> rList = manager.queryIntentActivities(intent, 0);
        if (rList.size() > 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = null;
        }

        return intent;
    }

    /**
     * Returns the same intent object when some activity resolves it, and null otherwise.
     */
    public static Intent checkActivityIfExists(PackageManager manager, Intent intent) {
        List<ResolveInfo> rList = manager.queryIntentActivities(intent, 0);
        return rList.size() > 0 ? intent : null;
    }

    /**
     * Tries four clock packages in a fixed order, then the SHOW_ALARMS and SET_ALARM actions, and
     * takes the first that resolves. setFlags then replaces whatever flags the helper added with
     * NEW_TASK plus RESET_TASK_IF_NEEDED. Returns null when nothing matches.
     */
    public static Intent getTimeIntent(Context context) {
        Intent alarmIntent
                = queryLauncherIntent(context.getPackageManager(), "com.lenovo.deskclock");
        if (alarmIntent == null) {
            alarmIntent = queryLauncherIntent(context.getPackageManager(), "com.android.deskclock");
        }
        if (alarmIntent == null) {
            alarmIntent = queryLauncherIntent(context.getPackageManager(), "com.google.android.deskclock");
        }
        if (alarmIntent == null) {
            alarmIntent =
                queryLauncherIntent(context.getPackageManager(), "com.sec.android.app.clockpackage");
        }
        if (alarmIntent == null) {
            alarmIntent = queryIntentByAction(context.getPackageManager(), ACTION_SHOW_ALARMS);
        }
        if (alarmIntent == null) {
            alarmIntent = queryIntentByAction(context.getPackageManager(), ACTION_SET_ALARMS);
        }
        if (alarmIntent != null) {
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        return alarmIntent;
    }

    /**
     * Probes three calendar activities in order and keeps the first that resolves; the loop stops
     * as soon as calendarIntent is set.
     */
    public static Intent getDateIntent(Context context) {
        final ComponentName[] cns = new ComponentName[] {
            new ComponentName("com.lenovo.calendar", "com.lenovo.calendar.AllInOneActivity"),
            new ComponentName("com.lenovo.app.Calendar", "com.lenovo.app.Calendar.MonthActivityNew"),
            new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity")
        };

        Intent calendarIntent = null;

        for (int i = 0; i < cns.length && calendarIntent == null; i++) {
            calendarIntent = checkActivityIfExists(context.getPackageManager(), newIntent(cns[i]));
        }

        if (calendarIntent != null) {
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        return calendarIntent;
    }

    /**
     * IS_TABLET caches the is_tablet bool resource, where -1 means not read yet, 1 means true and
     * 0 means false. The resource is read only while the cache still holds -1; after that the
     * cached value is returned.
     */
    public static boolean isPad(Context context) {
        if (IS_TABLET.get() == -1) {
            Resources res = context.getResources();
            IS_TABLET.set(res.getBoolean(res.getIdentifier("is_tablet", "bool", context.getPackageName())) ? 1 : 0);
        }

        return IS_TABLET.get() == 1;
    }

    /**
     * Walks getInstance, getModel and getLauncherInstance by reflection; any exception along the
     * way gives null.
     */
    public static Activity getLauncher() {
        Activity launcher = null;
        try {
            final Object launcherAppState = ReflectUtils.invokeMethod("com.lenovo.launcher.LauncherAppState",
                    "getInstance", null, null);
            final Object launcherModel = ReflectUtils.invokeMethod(launcherAppState, "getModel", null, null);
            launcher = (Activity) ReflectUtils.invokeMethod(launcherModel, "getLauncherInstance", null, null);
        } catch (Exception e) {}

        return launcher;
    }

    /**
     * Starts at -1 so that isPad knows the resource has not been read yet. Because the value is
     * atomic, a result written by one thread is visible to the others.
     */
    private static final AtomicInteger IS_TABLET = new AtomicInteger(-1);
}
