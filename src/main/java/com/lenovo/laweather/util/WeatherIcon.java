/*
 * Defines integer codes for weather conditions and two path strings under /themefolder/, all as
 * compile-time constants. The codes run from 0 to 72 with gaps, every value is unique, and the
 * class holds no state or methods.
 */
package com.lenovo.laweather.util;

/**
 * @description: 提供各种天气现象的常量声明
 */
public final class WeatherIcon {
	public static final String ZIP_THEME_ROOT_DIR="/themefolder/";
	/**
	 * Built from the root, so it resolves to "/themefolder/res/". Both strings and all the int
	 * codes are constant expressions, which Java inlines into the code that uses them, so changing
	 * a value requires recompiling every caller.
	 */
	public static final String ZIP_THEME_FILE_DIR=ZIP_THEME_ROOT_DIR+"res/";
	// 天气现象对应的int值
	public final static int WEATHER_TYPE_NA = 0;
	/**
	 * Codes 1 to 8 are consecutive. The values 9 and 10 are not assigned, and the list resumes at
	 * 11.
	 */
	public final static int WEATHER_TYPE_SUNNY = 1;
	public final static int WEATHER_TYPE_MOSTLY_SUNNY = 2;
	public final static int WEATHER_TYPE_PARTLY_SUNNY = 3;
	public final static int WEATHER_TYPE_INTERMITTENT_CLOUDS = 4;
	public final static int WEATHER_TYPE_HAZY_SUNSHINE = 5;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY = 6;
	public final static int WEATHER_TYPE_CLOUDY = 7;
	public final static int WEATHER_TYPE_DREARY = 8;
	/**
	 * FOG at 11 is a different code from FOGGY at 61, so any mapping from codes must handle each
	 * of them.
	 */
	public final static int WEATHER_TYPE_FOG = 11;
	public final static int WEATHER_TYPE_SHOWERS = 12;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_SHOWERS = 13;
	public final static int WEATHER_TYPE_PARTLY_SUNNY_W_SHOWERS = 14;
	public final static int WEATHER_TYPE_T_STORMS =15;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_T_STORMS = 16;
	public final static int WEATHER_TYPE_PARTLY_SUNNY_W_T_STORMS = 17;
	public final static int WEATHER_TYPE_RAIN = 18;
	public final static int WEATHER_TYPE_FLURRIES = 19;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_FLURRIES = 20;
	public final static int WEATHER_TYPE_PARTLY_SUNNY_W_FLURRIES = 21;
	public final static int WEATHER_TYPE_SNOW = 22;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_SNOW = 23;
	public final static int WEATHER_TYPE_ICE = 24;
	public final static int WEATHER_TYPE_SLEET = 25;
	public final static int WEATHER_TYPE_FREEZING_RAIN = 26;
	/**
	 * COLD takes 31 and HOT takes 30, so declaration order does not follow numeric order here. The
	 * values 27 to 29 are not assigned.
	 */
	public final static int WEATHER_TYPE_COLD = 31;
	public final static int WEATHER_TYPE_HOT = 30;
	public final static int WEATHER_TYPE_WINDY = 32;

	/**
	 * Codes 33 to 44 include six names ending in _02 that repeat earlier conditions under new
	 * values; for example, MOSTLY_CLOUDY is 6 and MOSTLY_CLOUDY_02 is 38.
	 */
	public final static int WEATHER_TYPE_CLEAR = 33;
	public final static int WEATHER_TYPE_MOSTLY_CLEAR = 34;
	public final static int WEATHER_TYPE_PARTLY_CLOUDY = 35;
	public final static int WEATHER_TYPE_INTERMITTENT_CLOUDS_02 = 36;
	public final static int WEATHER_TYPE_HAZY_MOONLIGHT = 37;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_02 = 38;
	public final static int WEATHER_TYPE_PARTLY_CLOUDY_W_SHOWERS = 39;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_SHOWERS_02 = 40;
	public final static int WEATHER_TYPE_PARTLY_CLOUDY_W_T_STORMS = 41;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_T_STORMS_02 = 42;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_FLURRIES_02 = 43;
	public final static int WEATHER_TYPE_MOSTLY_CLOUDY_W_SNOW_02 = 44;
	// 小雨
	public final static int WEATHER_TYPE_SMALL_RAIN = 45;
	// 中雨
	public final static int WEATHER_TYPE_MID_RAIN = 46;
	// 大雨
	public final static int WEATHER_TYPE_BIG_RAIN = 47;
	// 暴雨
	public final static int WEATHER_TYPE_RAINSTORM = 48;
	// 大暴雨
	public final static int WEATHER_TYPE_DOWNPOUR = 49;
	// 特大暴雨
	public final static int WEATHER_TYPE_TORREN_RAIN = 50;
	//2个(小或中)雨之间的过渡
    public final static int WEATHER_TYPE_SMALL_TO_MIDRAIN = 51;
	/**
	 * These continue the rain sequence that runs from 45 to 53, so the rain codes stay contiguous.
	 */
	public final static int WEATHER_TYPE_MID_TO_BIGRAIN = 52;
	public final static int WEATHER_TYPE_BIG_TO_STORMRAIN = 53;
	// 小雪
	public final static int WEATHER_TYPE_SMALL_SNOW = 54;
	// 中雪
	public final static int WEATHER_TYPE_MID_SNOW = 55;
	// 大雪
	public final static int WEATHER_TYPE_BIG_SNOW = 56;
	//2个雪之间的过渡
	public final static int WEATHER_TYPE_SMALL_TO_MIDSNOW = 57;
	public final static int WEATHER_TYPE_MID_TO_BIGSNOW = 58;
	public final static int WEATHER_TYPE_BIG_TO_STORMSNOW = 59;
	/**
	 * SNOWSTORM at 60 closes the snow range, which runs from 54 to 60.
	 */
	public final static int WEATHER_TYPE_SNOWSTORM = 60;

	// 雾
	public final static int WEATHER_TYPE_FOGGY = 61;
	// 雾霾
	public final static int WEATHER_TYPE_FOGGYSTORM = 62;
	public final static int WEATHER_TYPE_FOGGYHEAVY = 63;

	/**
	 * FREEZING_RAIN_02 is 64, which is separate from FREEZING_RAIN at 26.
	 */
	public final static int WEATHER_TYPE_FREEZING_RAIN_02 = 64;
	public final static int WEATHER_TYPE_ICE_RAIN = 65;
	public final static int WEATHER_TYPE_HAIL = 66;
	//沙尘暴
	public final static int WEATHER_TYPE_SANDSTORM = 67;
	//浮尘
	public final static int WEATHER_TYPE_DUST = 68;
	//扬沙
	public final static int WEATHER_TYPE_JANSA = 69;
	//强风沙
	public final static int WEATHER_TYPE_STRONG_SANDSTORM = 70;
	//霾
	public final static int WEATHER_TYPE_HAZE = 71;
	//烟
	public final static int WEATHER_TYPE_SMOKE = 72;



}
