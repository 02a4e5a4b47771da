package com.lenovo.weather.data;

/**
 * Weather condition codes. Each comment gives the Chinese and English labels. The numbering has
 * gaps (9, 10, 27, 28), so the codes must not be used as dense array indexes.
 */
public final class WeatherIcon {

    /**
     * 0 means no condition is available.
     */
    public static final int WEATHER_TYPE_NA = 0;
    public static final int WEATHER_TYPE_SUNNY = 1; // "晴", "Sunny" 
    public static final int WEATHER_TYPE_MOSTLY_SUNNY = 2; // "少云","Mostly Sunny" 
    public static final int WEATHER_TYPE_PARTLY_SUNNY = 3; // "晴时多云","Partly Sunny" 
    public static final int WEATHER_TYPE_INTERMITTENT_CLOUDS = 4; // "多云","Intermittent Clouds"
    public static final int WEATHER_TYPE_HAZY_SUNSHINE = 5; // "霾", "Hazy Sunshine" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY = 6; // "Mostly Cloudy" 
    public static final int WEATHER_TYPE_CLOUDY = 7; // "Cloudy" 
    /**
     * No label is given for 8, 11, 24 or 29. Anything that turns these codes into text must handle
     * them separately.
     */
    public static final int WEATHER_TYPE_DREARY = 8;
    public static final int WEATHER_TYPE_FOG = 11;
    public static final int WEATHER_TYPE_SHOWERS = 12; // "阵雨","Showers" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_SHOWERS = 13; // "雨","Mostly Cloudy with Showers" 
    public static final int WEATHER_TYPE_PARTLY_SUNNY_W_SHOWERS = 14; // "雨","Partly Sunny with Showers" 
    public static final int WEATHER_TYPE_T_STORMS = 15; // "雷雨","Thunderstorms" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_T_STORMS = 16; // "雷雨","Mostly Cloudy with Thunderstorms" 
    public static final int WEATHER_TYPE_PARTLY_SUNNY_W_T_STORMS = 17; // "雷雨","Partly Sunny with Thunderstorms" 
    public static final int WEATHER_TYPE_RAIN = 18; // "雨","Rain" 
    public static final int WEATHER_TYPE_FLURRIES = 19; // "雪","Flurries" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_FLURRIES = 20; // "雪","Mostly Cloudy with Flurries" 
    public static final int WEATHER_TYPE_PARTLY_SUNNY_W_FLURRIES = 21; // "雪","Partly Sunny with Flurries" 
    public static final int WEATHER_TYPE_SNOW = 22; // "雪","Snow" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_SNOW = 23; // "雪","Mostly Cloudy with Snow" 
    public static final int WEATHER_TYPE_ICE = 24;
    public static final int WEATHER_TYPE_SLEET = 25; // "雨夹雪","Sleet" 
    public static final int WEATHER_TYPE_FREEZING_RAIN = 26; // "冻雨","Freezing Rain" 
    public static final int WEATHER_TYPE_RAIN_AND_SNOW = 29;
    public static final int WEATHER_TYPE_HOT = 30; // "炎热","Hot" 
    public static final int WEATHER_TYPE_COLD = 31; // "寒冷","Cold" 
    public static final int WEATHER_TYPE_WINDY = 32; // "风","Windy" 
    public static final int WEATHER_TYPE_CLEAR = 33; // "晴","Clear" 
    public static final int WEATHER_TYPE_MOSTLY_CLEAR = 34; // "少云","Mostly Clear" 
    public static final int WEATHER_TYPE_PARTLY_CLOUDY = 35; // "多云","Partly Cloudy" 
    /**
     * Codes 36 to 44 carry the "_02" suffix or the night-style names. They repeat conditions from
     * the lower codes under new numbers, so a label alone cannot tell which code a condition has.
     */
    public static final int WEATHER_TYPE_INTERMITTENT_CLOUDS_02 = 36; // "多云","Intermittent Clouds" 
    public static final int WEATHER_TYPE_HAZY_MOONLIGHT = 37; // "霾","Hazy Moonlight" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_02 = 38; // "多云","Mostly Cloudy" 
    public static final int WEATHER_TYPE_PARTLY_CLOUDY_W_SHOWERS = 39; // "雨","Partly Cloudy with Showers" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_SHOWERS_02 = 40; // "雨","Mostly Cloudy with Showers" 
    public static final int WEATHER_TYPE_PARTLY_CLOUDY_W_T_STORMS = 41; // "雷雨","Partly Cloudy with Thunderstorms" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_T_STORMS_02 = 42; // "雷雨","Mostly Cloudy with Thunderstorms" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_FLURRIES_02 = 43; // "雪","Mostly Cloudy with Flurries" 
    public static final int WEATHER_TYPE_MOSTLY_CLOUDY_W_SNOW_02 = 44; // "雪","Mostly Cloudy with Snow" 
    /**
     * Codes 45 to 72 use the same numbers as the matching names in WeatherType. Changing a value
     * here breaks that one-to-one match.
     */
    public static final int WEATHER_TYPE_SMALL_RAIN = 45; // "小雨","SmallRain" 
    public static final int WEATHER_TYPE_MID_RAIN = 46; // "中雨","MidRain" 
    public static final int WEATHER_TYPE_BIG_RAIN = 47; // "大雨","BigRain" 
    public static final int WEATHER_TYPE_RAINSTORM = 48; // "暴雨","Rainstorm" 
    public static final int WEATHER_TYPE_DOWNPOUR = 49; // "大暴雨","Downpour" 
    public static final int WEATHER_TYPE_TORREN_RAIN = 50; // "特大暴雨","TorrenRain" 
    public static final int WEATHER_TYPE_SMALL_TO_MIDRAIN = 51; // "小雨转中雨","SmalltoMidRain" 
    public static final int WEATHER_TYPE_MID_TO_BIGRAIN = 52; // "中雨转大雨","MidtoBigRain" 
    public static final int WEATHER_TYPE_BIG_TO_STORMRAIN = 53; // "大雨转暴雨","BigtoStormRain" 
    public static final int WEATHER_TYPE_SMALL_SNOW = 54; // "小雪","SmallSnow" 
    public static final int WEATHER_TYPE_MID_SNOW = 55; // "中雪","MidSnow" 
    public static final int WEATHER_TYPE_BIG_SNOW = 56; // "大雪","BigSnow" 
    public static final int WEATHER_TYPE_SMALL_TO_MIDSNOW = 57; // "小雪转中雪","SmalltoMidSnow" 
    public static final int WEATHER_TYPE_MID_TO_BIGSNOW = 58; // "中雪转大雪","MidtoBigSnow" 
    public static final int WEATHER_TYPE_BIG_TO_STORMSNOW = 59; // "大雪转暴雪","BigtoStormSnow" 
    public static final int WEATHER_TYPE_SNOWSTORM = 60; // "暴雪","SnowStorm" 
    public static final int WEATHER_TYPE_FOGGY = 61; // "雾","Foggy" 
    public static final int WEATHER_TYPE_FOGGYSTORM = 62; // "雾雨","FoggyStorm" 
    public static final int WEATHER_TYPE_FOGGYHEAVY = 63; // "雾雪","FoggyHeavy" 
    /**
     * 64 shares the label "冻雨" with 26 and 65. Keep all three when looking codes up by label.
     */
    public static final int WEATHER_TYPE_FREEZING_RAIN_02 = 64; // "冻雨","Freezing Rain" 
    public static final int WEATHER_TYPE_ICE_RAIN = 65; // "冻雨","IceRain" 
    public static final int WEATHER_TYPE_HAIL = 66; // "冰雹","Hail" 
    public static final int WEATHER_TYPE_SANDSTORM = 67; // "沙尘暴","Sandstorm" 
    public static final int WEATHER_TYPE_DUST = 68; // "浮尘","Dust" 
    public static final int WEATHER_TYPE_JANSA = 69; // "扬沙","Jansa" 
    public static final int WEATHER_TYPE_STRONG_SANDSTORM = 70; // "强沙尘暴","StrongSandstorm" 
    public static final int WEATHER_TYPE_HAZE = 71; // "霾","Haze" 
    public static final int WEATHER_TYPE_SMOKE = 72; // "烟霾","Smoke" 
}
