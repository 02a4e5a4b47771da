package com.lenovo.launcher.widgets.weatherclock;

/**
 * The cities the Sina weather server knows, as "server id" + " " + "name". The same list is the
 * asset sinaCity.txt the weather SDK seeds its preset cities from.
 */
public final class SinaCities {

    /**
     * Each entry is an 8-character server id, one space, then the name, e.g. "CHXX0008 北京" gives
     * id "CHXX0008". The 32 entries follow the order of WeatherCities.
     */
    private static final String[] CITIES = {
            "CHXX0008 北京", "CHXX0116 上海", "CHXX0037 广州", "CHXX0120 深圳",
            "CHXX0133 天津", "CHXX0044 杭州", "CHXX0123 东莞", "WMXX1016 宁波",
            "CHXX0141 西安", "CHXX0016 成都", "CHXX0017 重庆", "CHXX0099 南京",
            "WMXX1007 苏州", "CHXX0138 武汉", "CHXX0140 厦门", "CHXX0031 福州",
            "CHXX0076 昆明", "CHXX0119 沈阳", "CHXX0010 长春", "CHXX0019 大连",
            "CHXX0064 济南", "CHXX0165 郑州", "CHXX0013 长沙", "CHXX0448 合肥",
            "CHXX0046 哈尔滨", "CHXX0122 石家庄", "CHXX0097 南昌", "CHXX0028 佛山",
            "WMXX1000 珠海", "CHXX0049 香港", "CHXX0512 澳门", "TWXX0021 台北"
    };

    private SinaCities() {
    }

    public static String[] getCities() {
        // This is the shared array itself; callers must not write into it.
        return CITIES;
    }
}
