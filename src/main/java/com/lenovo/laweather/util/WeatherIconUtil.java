package com.lenovo.laweather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.data.Forcast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeatherIconUtil {
	private WeatherIconUtil(){}

	
	/**
	 * These three values coincide with weather ids 30, 31 and 32, which each icon map gives a
	 * dedicated hot, cold and windy image.
	 */
	public static final int tmp_high = 30;
	public static final int tmp_low = 31;
	public static final int winds = 32;
	
	public static String ACTION_SHOW_CALENDAR = "com.lenovo.acwea.action.launchCalendar";
	public static String ACTION_SHOW_DESKCLOCK = "com.lenovo.weather.action.launchDeskclock";
	public static String ACTION_TIME_TICK="com.lenovo.laweather.action.TIME_TICK";
	
	public static String WEATHER_SHARED_PREFS = "com.lenov.laweather_pref";
	
	// Severity level per weather id; a higher level means worse weather.
	@SuppressLint("UseSparseArrays")
    public static final Map<Integer,Integer> weatherLevel = new HashMap<Integer,Integer>(){
		private static final long serialVersionUID = 3956297917264291643L;
	 {
		put(0,0);
		put(1,1);
		put(2,1);
		put(3,2);
		put(4,5);
		put(5,6);
		put(6,6);
		put(7,7);
		put(8,8);
		put(11,13);
		put(12,22);
		put(13,22);
		put(14,22);
		put(15,24);
		put(16,24);
		put(17,24);
		put(18,20);
		put(19,37);
		put(20,37);
		put(21,37);
		put(22,35);
		put(23,35);
		put(24,27);
		put(25,25);
		put(26,26);
		put(29,32);
		put(30,4);
		put(31,9);
		put(32,10);
		put(33,1);
		put(34,1);
		put(35,5);
		put(36,5);
		put(37,6);
		put(38,6);
		put(39,22);
		put(40,22);
		put(41,24);
		put(42,24);
		put(43,37);
		put(44,35);
		put(45,18);
		put(46,20);
		put(47,23);
		put(48,29);
		put(49,30);
		put(50,31);
		put(51,19);
		put(52,21);
		put(53,28);
		put(54,33);
		put(55,35);
		put(56,38);
		put(57,34);
		put(58,36);
		put(59,39);
		put(60,40);
		put(61,13);
		put(62,14);
		put(63,14);
		put(64,26);
		put(65,26);
		put(66,27);
		put(67,16);
		put(68,11);
		put(69,12);
		put(70,17);
		put(71,3);
		put(72,3);
	 }
	};
	
	/**
	 * Maps a weather id to a drawable. Any id with no case, such as 9, 10 or 72, falls through to
	 * the "not available" icon, as do 0, 27 and 28.
	 */
	public static int getWeatherIconRes(Context context,int id){
		int ret = R.drawable.weather_icon_na;
		switch (id) {
		case 0:
			ret = R.drawable.weather_icon_na;
			break;
		case 1:
			ret = R.drawable.weather_icon_sunny_d;
			break;
		case 2:
			ret = R.drawable.weather_icon_sunny_d;
			break;
		case 3:
			ret = R.drawable.weather_icon_cloud_d;
			break;
		case 4:
			ret = R.drawable.weather_icon_cloud_d;
			break;
		case 5:
			ret = R.drawable.weather_icon_cloud_d;
			break;
		case 6:
			ret = R.drawable.weather_icon_cloud_d;
			break;
		case 7:
			ret = R.drawable.weather_icon_cloud_d;
			break;
		case 8:
			ret = R.drawable.weather_icon_overcast;
			break;
		case 11:
			ret = R.drawable.weather_icon_fog;
			break;
		case 12:
			ret = R.drawable.weather_icon_rain;
			break;
		case 13:
			ret = R.drawable.weather_icon_rain;
			break;
		case 14:
			ret = R.drawable.weather_icon_rain;
			break;
		case 15:
			ret = R.drawable.weather_icon_rain;
			break;
		case 16:
			ret = R.drawable.weather_icon_rain;
			break;
		case 17:
			ret = R.drawable.weather_icon_rain;
			break;
		case 18:
			ret = R.drawable.weather_icon_rain;
			break;
		case 19:
			ret = R.drawable.weather_icon_snow;
			break;
		case 20:
			ret = R.drawable.weather_icon_snow;
			break;
		case 21:
			ret = R.drawable.weather_icon_snow;
			break;
		case 22:
			ret = R.drawable.weather_icon_snow;
			break;
		case 23:
			ret = R.drawable.weather_icon_snow;
			break;
		case 24:
			ret = R.drawable.weather_icon_icerain;
			break;
		case 25:
			ret = R.drawable.weather_icon_icerain;
			break;
		case 26:
			ret = R.drawable.weather_icon_icerain;
			break;
		case 27:
			ret = R.drawable.weather_icon_na;
			break;
		case 28:
			ret = R.drawable.weather_icon_na;
			break;
		case 29:
			ret = R.drawable.weather_icon_icerain;
			break;
		case 30:
			ret = R.drawable.weather_icon_hot;
			break;
		case 31:
			ret = R.drawable.weather_icon_cold;
			break;
		case 32:
			ret = R.drawable.weather_icon_windy;
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			ret = R.drawable.weather_icon_sunny_d;
			break;
		case 37:
		case 38:
			ret = R.drawable.weather_icon_cloud_d;
			break;
		case 39:
		case 40:
		case 41:
		case 42:
			ret = R.drawable.weather_icon_rain;
			break;
		case 43:
		case 44:
			ret = R.drawable.weather_icon_snow;
			break;
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
			ret = R.drawable.weather_icon_rain;
			break;
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
			ret = R.drawable.weather_icon_snow;
			break;
		case 61:
		case 62:
		case 63:
			ret = R.drawable.weather_icon_fog;
			break;
		case 64:
		case 65:
			ret = R.drawable.weather_icon_free_rain;
			break;
		case 66:
			ret = R.drawable.weather_icon_icerain;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			ret = R.drawable.weather_icon_jansa;
			break;
		default:
			ret = R.drawable.weather_icon_na;
			break;
		}
		return ret;
	}
	
	
	/**
	 * Any id not listed, including 72, returns the unknown widget icon, the same result as 0, 27
	 * and 28.
	 */
	public static int getWidgetIconRes(Context context,int id){
		int ret = R.drawable.laweather_widget_icon_unknown;
		switch (id) {
		case 0:
			ret = R.drawable.laweather_widget_icon_unknown;
			break;
		case 1:
			ret = R.drawable.laweather_widget_icon_sunny;
			break;
		case 2:
			ret = R.drawable.laweather_widget_icon_sunny;
			break;
		case 3:
			ret = R.drawable.laweather_widget_icon_cloudy_sunny;
			break;
		case 4:
			ret = R.drawable.laweather_widget_icon_cloud_light;
			break;
		case 5:
			ret = R.drawable.laweather_widget_icon_cloudy;
			break;
		case 6:
			ret = R.drawable.laweather_widget_icon_cloudy;
			break;
		case 7:
			ret = R.drawable.laweather_widget_icon_cloudy_sunny;
			break;
		case 8:
			ret = R.drawable.laweather_widget_icon_cloudy_sunny;
			break;
		case 11:
			ret = R.drawable.laweather_widget_icon_fog;
			break;
		case 12:
			ret = R.drawable.laweather_widget_icon_rain_shower;
			break;
		case 13:
			ret = R.drawable.laweather_widget_icon_rain_shower;
			break;
		case 14:
			ret = R.drawable.laweather_widget_icon_rain_shower;
			break;
		case 15:
			ret = R.drawable.laweather_widget_icon_thunder_rain;
			break;
		case 16:
			ret = R.drawable.laweather_widget_icon_thunder_rain;
			break;
		case 17:
			ret = R.drawable.laweather_widget_icon_thunder_rain;
			break;
		case 18:
			ret = R.drawable.laweather_widget_icon_rain;
			break;
		case 19:
			ret = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 20:
			ret = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 21:
			ret = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 22:
			ret = R.drawable.laweather_widget_icon_snow;
			break;
		case 23:
			ret = R.drawable.laweather_widget_icon_snow;
			break;
		case 24:
			ret = R.drawable.laweather_widget_icon_hail;
			break;
		case 25:
			ret = R.drawable.laweather_widget_icon_hail;
			break;
		case 26:
			ret = R.drawable.laweather_widget_icon_rain_snow;
			break;
		case 27:
			ret = R.drawable.laweather_widget_icon_unknown;
			break;
		case 28:
			ret = R.drawable.laweather_widget_icon_unknown;
			break;
		case 29:
			ret = R.drawable.laweather_widget_icon_rain_snow;
			break;
		case 30:
			ret = R.drawable.laweather_widget_icon_hot;
			break;
		case 31:
			ret = R.drawable.laweather_widget_icon_cold;
			break;
		case 32:
			ret = R.drawable.laweather_widget_icon_cyclone;
			break;
		case 33:
		case 34:
			ret = R.drawable.laweather_widget_icon_sunny;
			break;
		case 35:
		case 36:
			ret = R.drawable.laweather_widget_icon_cloud_light;
			break;
		case 37:
		case 38:
			ret = R.drawable.laweather_widget_icon_cloudy;
			break;
		case 39:
		case 40:
			ret = R.drawable.laweather_widget_icon_rain_shower;
			break;
		case 41:
		case 42:
			ret = R.drawable.laweather_widget_icon_thunder_rain;
			break;
		case 43:
			ret = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 44:
			ret = R.drawable.laweather_widget_icon_snow;
			break;
		case 45:
		case 46:
			ret = R.drawable.laweather_widget_icon_rain;
			break;
		case 47:
		case 48:
		case 49:
		case 50:
			ret = R.drawable.laweather_widget_icon_heavy_rain;
			break;
		case 51:
		case 52:
			ret = R.drawable.laweather_widget_icon_rain;
			break;
		case 53:
			ret = R.drawable.laweather_widget_icon_heavy_rain;
			break;
		case 54:
		case 55:
			ret = R.drawable.laweather_widget_icon_snow;
			break;
		case 56:
			ret = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 57:
		case 58:
			ret = R.drawable.laweather_widget_icon_snow;
			break;
		case 59:
		case 60:
			ret = R.drawable.laweather_widget_icon_heavy_snow;
			break;
		case 61:
		case 62:
		case 63:
			ret = R.drawable.laweather_widget_icon_fog;
			break;
		case 64:
		case 65:
			ret = R.drawable.laweather_widget_icon_rain_hail;
			break;
		case 66:
			ret = R.drawable.laweather_widget_icon_hail;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
			ret = R.drawable.laweather_widget_icon_dust;
			break;
		case 71:
			ret = R.drawable.laweather_widget_icon_dust;
			break;
		default:
			ret = R.drawable.laweather_widget_icon_unknown;
			break;
		}
		return ret;
	}
	
	/**
	 * Maps a weather id to a widget background. Ids without a case fall back to the default
	 * background.
	 */
	public static int getWidgetBgRes(Context context,int id){
		int ret = R.drawable.laweather_widget_bg_default;
		switch (id) {
		case 0:
			ret = R.drawable.laweather_widget_bg_default;
			break;
		case 1:
			ret = R.drawable.laweather_widget_bg_sunny;
			break;
		case 2:
			ret = R.drawable.laweather_widget_bg_sunny;
			break;
		case 3:
		case 7:
			ret = R.drawable.laweather_widget_bg_cloudy;
			break;
		case 4:
			ret = R.drawable.laweather_widget_bg_cloudy;
			break;
		case 5:
		case 6:
		case 8:
			ret = R.drawable.laweather_widget_bg_cloudy;
			break;
		case 11:
			ret = R.drawable.laweather_widget_bg_foggy;
			break;
		case 12:
		case 13:
		case 14:
			ret = R.drawable.laweather_widget_bg_rain;
			break;
		case 15:
		case 16:
		case 17:
			ret = R.drawable.laweather_widget_bg_thunder;
			break;
		case 18:
			ret = R.drawable.laweather_widget_bg_rain;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			ret = R.drawable.laweather_widget_bg_snow;
			break;
		case 24:
		case 25:
		case 26:
			ret = R.drawable.laweather_widget_bg_rain;
			break;
		// Cases 27 and 28 change nothing, so they keep the initial default background.
		case 27:
			break;
		case 28:
			break;
		case 29:
			ret = R.drawable.laweather_widget_bg_snow;
			break;
		case 30:
			ret = R.drawable.laweather_widget_bg_sunny;
			break;
		case 31:
			ret = R.drawable.laweather_widget_bg_cloudy;
			break;
		case 32:
			ret = R.drawable.laweather_widget_bg_wind;
			break;
		case 33:
		case 34:
			ret = R.drawable.laweather_widget_bg_sunny;
			break;
		case 35:
		case 36:
		case 37:
		case 38:
			ret = R.drawable.laweather_widget_bg_cloudy;
			break;
		case 39:
		case 40:
			ret = R.drawable.laweather_widget_bg_rain;
			break;
		case 41:
		case 42:
			ret = R.drawable.laweather_widget_bg_thunder;
			break;
		case 43:
		case 44:
			ret = R.drawable.laweather_widget_bg_snow;
			break;
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
			ret = R.drawable.laweather_widget_bg_rain;
			break;
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
			ret = R.drawable.laweather_widget_bg_snow;
			break;
		case 61:
		case 62:
		case 63:
			ret = R.drawable.laweather_widget_bg_foggy;
			break;
		case 64:
		case 65:
		case 66:
			ret = R.drawable.laweather_widget_bg_rain;
			break;
		case 67:
		case 68:
		case 69:
		case 70:
			ret = R.drawable.laweather_widget_bg_sand;
			break;
		case 71:
			ret = R.drawable.laweather_widget_bg_smoke;
			break;
		default:
			ret = R.drawable.laweather_widget_bg_default;
			break;
		}
		return ret;
	}
	
	/**
	 * Only the sunny, cloud, overcast and rain groups have separate day and night images. Dust,
	 * thunder, snow and sandstorm ignore isDay. Unlisted ids, and 0, get the daytime sunny image
	 * even at night.
	 */
	public static int getWeatherBgRes(Context context,int id,boolean isDay){
		int ret = R.drawable.appbg_sunny0;
		switch (id) {
		case 0:
			ret = R.drawable.appbg_sunny0;
			break;
		case 1:
		case 2:
		// Ids 30 and 32 are drawn with the sunny background here, although the icon maps give them
		// their own hot and windy images.
		case 30:
		case 32:
		case 35:
		case 36:
		case 33:
		case 34:
			ret = isDay? R.drawable.appbg_sunny0:R.drawable.appbg_sunny1;
			break;
		case 7:
		case 3:
		case 4:
		case 5:
		case 6:
		case 37:
		case 38:
			ret = isDay? R.drawable.appbg_cloud0:R.drawable.appbg_cloud1;
			break;
		case 8:
			ret = isDay? R.drawable.appbg_overcast0:R.drawable.appbg_overcast1;
			break;
		case 72:
		case 61:
		case 62:
		case 63:
		case 11:
			ret = R.drawable.appbg_dust;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			ret = R.drawable.appbg_thundrain;
			break;
		case 51:
		case 52:
		case 47:
		case 48:
		case 49:
		case 50:
		case 53:
		case 45:
		case 46:
		case 39:
		case 40:
		case 12:
		case 13:
		case 14:
		case 18:
		case 64:
		case 65:
		case 66:
		case 24:
		case 25:
		case 26:
			ret = isDay? R.drawable.appbg_rain0:R.drawable.appbg_rain1;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 43:
		case 44:
		case 29:
		// Id 31 shares the snow background with the snow ids.
		case 31:
			ret = R.drawable.appbg_snow;
			break;
		case 71:
		case 70:
		case 69:
		case 68:
		case 67:
			ret = R.drawable.appbg_sandstorm;
			break;
		default:
			ret = R.drawable.appbg_sunny0;
			break;
		}
		return ret;
	}
	
	/**
	 * Uses the same id grouping as getWeatherBgRes but returns the city colour variant. Edit the
	 * two together so a city's colour stays consistent with the page background.
	 */
	public static int getCityBgRes(Context context,int id,boolean isDay){
		int ret = R.drawable.citybg_color_sunny0;
		switch (id) {
		case 0:
			ret = R.drawable.citybg_color_sunny0;
			break;
		case 1:
		case 2:
		case 30:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			ret = isDay? R.drawable.citybg_color_sunny0:R.drawable.citybg_color_sunny1;
			break;
		case 7:
		case 3:
		case 4:
		case 5:
		case 6:
		case 37:
		case 38:
			ret = isDay ? R.drawable.citybg_color_cloud0:R.drawable.citybg_color_cloud1;
			break;
		case 8:
			ret = isDay ? R.drawable.citybg_color_overcast0:R.drawable.citybg_color_overcast1;
			break;
		case 72:
		case 61:
		case 62:
		case 63:
		case 11:
			ret = R.drawable.citybg_color_dust;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			ret = R.drawable.citybg_color_thundrain;
			break;
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 39:
		case 40:
		case 45:
		case 46:
		case 12:
		case 13:
		case 14:
		case 18:
		case 64:
		case 65:
		case 66:
		case 24:
		case 25:
		case 26:
			ret = isDay ? R.drawable.citybg_color_rain0:R.drawable.citybg_color_rain1;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 43:
		case 44:
		case 29:
		case 31:
			ret = R.drawable.citybg_color_snow;
			break;
		case 71:
		case 70:
		case 69:
		case 68:
		case 67:
			ret = R.drawable.citybg_color_sandstorm;
			break;
		default:
			ret = R.drawable.citybg_color_sunny0;
			break;
		}
		return ret;
	}
	
	/**
	 * Returns the id from the arguments with the highest weatherLevel value. At least one id must
	 * be passed, since weathers[0] is read even when the loop has nothing to compare. Every id
	 * must be a key in weatherLevel, because the Integer from get() is unboxed into an int.
	 * Example: (1, 12, 3) has levels 1, 22 and 2, so 12 is returned.
	 */
	public static int getWorstWeatherId(int... weathers){
		// Holds an index into weathers, not a weather id; the result is looked up only after the
		// loop.
		int worstId = 0;
		for(int i = 0; i < weathers.length;i++){
			// The current maximum is looked up again each pass, so it always matches the index
			// kept in worstId.
			int maxLevel = weatherLevel.get(weathers[worstId]);
			int level = weatherLevel.get(weathers[i]);
			// A strict comparison means that on equal levels the earliest argument wins. For
			// example, (12, 13) both have level 22, so 12 is returned.
			if(maxLevel< level){
				worstId = i;
			}
		}
		return weathers[worstId];
	}
	
	/**
	 * True for ids 12 to 18, 25 to 26, 29, 39 to 42, 45 to 54 and 64 to 65, bounds included. Id 24
	 * and 66 are not in the set, although several icon maps draw them the same way as 25 and 65.
	 */
	public static boolean isInRainsIcon(int weatherId){
		boolean is = false;
		if( (weatherId >= 12 && weatherId<=18) || 
			(weatherId >= 25 && weatherId<=26) ||
			(weatherId == 29) ||
			(weatherId >= 39 && weatherId<=42) ||
			(weatherId >= 45 && weatherId<=54) ||
			(weatherId >= 64 && weatherId<=65) 
			){
			is = true;
		}
		return is;
	}
	 /**
	  * The log line runs on every call. A type outside 0 to 12 returns the same drawable as type
	  * 0.
	  */
	 public static int getLiftIndexDrawbaleByType(int mType){
		 
		 Log.d("LenovoWeather","getLiftIndexDrawbaleByType mType:"+mType);
	     int mDrawableResId =  R.drawable.wea_zxw;
         switch(mType){
             case 0:
                 mDrawableResId = R.drawable.wea_zxw;
                 break;
             case 1:
                 mDrawableResId = R.drawable.wea_ssd;
                 break;
             case 2:
                 mDrawableResId = R.drawable.wea_xcz;
                 break;
             case 3:
                 mDrawableResId = R.drawable.wea_chy;
                 break;
             case 4:
                 mDrawableResId = R.drawable.wea_cold;
                 break;
             case 5:
                 mDrawableResId = R.drawable.wea_sport;
                 break;
             case 6:
                 mDrawableResId = R.drawable.wea_umbra;
                 break;
             case 7:
                 mDrawableResId = R.drawable.wea_insol;
                 break;
             case 8:
            	 mDrawableResId = R.drawable.min_real_reel_temperature;
            	break;
             case 9:
            	 mDrawableResId = R.drawable.max_real_reel_temperature;
            	break;
             case 10:
            	 mDrawableResId = R.drawable.sun_epoch_rise;
            	break;
             case 11:
            	 mDrawableResId = R.drawable.sun_epoch_set;
            	break;
             case 12:
            	 mDrawableResId = R.drawable.air_quality;
            	break;
         }
         return mDrawableResId;
     }

     /**
      * A type outside 0 to 12 returns the same string as type 0. Types must match
      * getLiftIndexDrawbaleByType so each index keeps a matching icon and label.
      */
     public static int getLiftIndexTextByType(int mType){
    	 Log.d("LenovoWeather","getLiftIndexTextByType mType:"+mType);
    	 int mTextResId = R.string.wea_zxw_sina;
    	 switch(mType){
             case 0:
            	 mTextResId = R.string.wea_zxw_sina;
                 break;
             case 1:
            	 mTextResId = R.string.wea_ssd;
                 break;
             case 2:
            	 mTextResId = R.string.wea_xcz;
                 break;
             case 3:
            	 mTextResId = R.string.wea_chy;
                 break;
             case 4:
            	 mTextResId = R.string.wea_cold;
                 break;
             case 5:
            	 mTextResId = R.string.wea_sport;
                 break;
             case 6:
            	 mTextResId = R.string.wea_umbra;
                 break;
             case 7:
            	 mTextResId = R.string.wea_insol;
                 break;
             case 8:
            	 mTextResId = R.string.minRealFeelTemperature;
            	break;
             case 9:
            	 mTextResId = R.string.maxRealFeelTemperature;
            	break;
             case 10:
            	 mTextResId = R.string.sunEpochRise;
            	break;
             case 11:
            	 mTextResId = R.string.sunEpochSet;
           	    break;
             case 12:
	       	     mTextResId = R.string.airQuality;
	       	 break;
         }
         return mTextResId;
     }
     
     /**
      * Returns a theme code, not a resource id. 18 stands for "unknown" and is returned for 0, 27,
      * 28 and any unlisted id. Codes range from 0 to 18.
      */
     public static int getwidgetThemeIconRes(Context context,int id){
		int themeCode = 0;
		Log.d("codeTheme","getwidgetThemeIconRes weatherId: "+id);
		switch (id) {
		case 0:
			themeCode = 18;
		    break;
		case 1:
			themeCode = 0;
			break;
			
		case 2:
			themeCode = 0;
			break;
		case 3:
			themeCode = 1;
			break;
		case 4:
			themeCode = 1;
			break;
		case 5:
			themeCode = 1;
			break;
		case 6:
			themeCode = 1;
			break;
		case 7:
			themeCode = 1;
			break;
		case 8:
			themeCode = 2;
			break;
		case 11:
			themeCode = 10;
			break;
		case 12:
			themeCode = 3;
			break;
		case 13:
			themeCode = 3;
			break;
		case 14:
			themeCode = 3;
			break;
		case 15:
			themeCode = 4;
			break;
		case 16:
			themeCode = 4;
			break;
		case 17:
			themeCode = 4;
			break;
		case 18:
			themeCode = 3;
			break;
		case 19:
			themeCode = 8;
			break;
		case 20:
			themeCode = 8;
			break;
		case 21:
			themeCode = 8;
			break;
		case 22:
			themeCode = 8;
			break;
		case 23:
			themeCode = 8;
			break;
		case 24:
			themeCode = 14;
			break;
		case 25:
			themeCode = 6;
			break;
		case 26:
			themeCode = 7;
			break;
		case 27:
			themeCode = 18;
			break;
		case 28:
			themeCode = 18;
			break;
		case 29:
			themeCode = 9;
			break;
		case 30:
			themeCode = 11;
			break;
		case 31:
			themeCode = 12;
			break;
		case 32:
			themeCode = 13;
			break;
		case 33:
			themeCode = 0;
			break;
		case 34:
			themeCode = 0;
			break;
		case 35:
			themeCode = 0;
			break;
		case 36:
			themeCode = 0;
			break;
		case 37:
			themeCode = 1;
			break;
		case 38:
			themeCode = 1;
			break;
		case 39:
			themeCode = 3;
			break;
		case 40:
			themeCode = 3;
			break;
		case 41:
			themeCode = 4;
			break;
		case 42:
			themeCode = 4;
			break;
		case 43:
			themeCode = 8;
			break;
		case 44:
			themeCode = 8;
			break;
		case 45:
			themeCode = 3;
			break;
		case 46:
			themeCode = 3;
			break;
		case 47:
			themeCode = 3;
			break;
		case 48:
			themeCode = 3;
			break;
		case 49:
			themeCode = 3;
			break;
		case 50:
			themeCode = 3;
			break;
		case 51:
			themeCode = 3;
			break;
		case 52:
			themeCode = 3;
			break;
		case 53:
			themeCode = 3;
			break;
		case 54:
			themeCode = 8;
			break;
		case 55:
			themeCode = 8;
			break;
		case 56:
			themeCode = 8;
			break;
		case 57:
			themeCode = 8;
			break;
		case 58:
			themeCode = 8;
			break;
		case 59:
			themeCode = 8;
			break;
		case 60:
			themeCode = 8;
			break;
		case 61:
			themeCode = 10;
			break;
		case 62:
			themeCode = 10;
			break;
		case 63:
			themeCode = 10;
			break;
		case 64:
			themeCode = 7;
			break;
		case 65:
			themeCode = 7;
			break;
		case 66:
			themeCode = 14;
			break;
		case 67:
			themeCode = 15;
			break;
		case 68:
			themeCode = 15;
			break;
		case 69:
			themeCode = 15;
			break;
		case 70:
			themeCode = 15;
			break;
		case 71:
			themeCode = 16;
			break;
		// 72 appears only in the theme, background and weatherLevel maps; in the icon and widget
		// maps it falls to the unknown default.
		case 72:
			themeCode = 17;
			break;
		default:
			themeCode = 18;
			break;
		}
		return themeCode;
     }
     
 
     public static String getStatus(Context context,Forcast forcast){
  	   // isDayTime() is called here and again in getWeatherId. A call made just across 18:00 can
  	   // therefore pick the day text in one and the night id in the other.
  	   boolean isDayTime = isDayTime();
  	   return isDayTime ? forcast.getmWeatherDay():forcast.getmWeatherNight();
     }
     
     // Daytime here means before 18:00.
     public static boolean isDayTime(){
  	   boolean isDayTime = false;
  	   Calendar calendar = Calendar.getInstance();
  	   int hour = calendar.get(Calendar.HOUR_OF_DAY);
  	   isDayTime = (hour < 18) ? true:false;
  	   return isDayTime;
  	 }

     /**
      * Day or night is chosen by the same 18:00 split as getStatus, so the id and the status text
      * normally come from the same half of the forecast.
      */
     public static int getWeatherId(Context context,Forcast forcast){
  	   boolean isDayTime = isDayTime();
  	   return isDayTime ? forcast.getmWeatherIdDay():forcast.getmWeatherIdNight();
     }
     
    // day is zero-based, starting with Sunday.
    public static String getDayofWeek(Context context, int day) {
 	   String dayofWeek = "";
 	   switch(day){
 	   case 0:
 		   dayofWeek = context.getString(R.string.sunday);
 		   break;
 	   case 1:
 		   dayofWeek = context.getString(R.string.monday);
 		   break;
 	   case 2:
 		   dayofWeek = context.getString(R.string.tuesday);
 		   break;
 	   case 3:
 		   dayofWeek = context.getString(R.string.wednesday);
 		   break;
 	   case 4:
 		   dayofWeek = context.getString(R.string.thursday);
 		   break;
 	   case 5:
 		   dayofWeek = context.getString(R.string.friday);
 		   break;
 	   case 6:
 		   dayofWeek = context.getString(R.string.saturday);
 		   break;
		default:
			dayofWeek = context.getString(R.string.sunday);
			break;
       }
       return dayofWeek;
    }
	
}
