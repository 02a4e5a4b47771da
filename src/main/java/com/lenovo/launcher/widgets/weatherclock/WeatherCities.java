package com.lenovo.launcher.widgets.weatherclock;

/**
 * Where each city lies, as "province/name"; a name alone is a municipality. The part before the
 * name becomes the city's descriptor.
 */
public final class WeatherCities {

    /**
     * 32 entries in the same order as SinaCities, so index i names the same city in both.
     */
    private static final String[] CITIES = {
            "北京", "上海", "广东/广州", "广东/深圳", "天津", "浙江/杭州", "广东/东莞",
            "浙江/宁波", "陕西/西安", "四川/成都", "重庆", "江苏/南京", "江苏/苏州",
            "湖北/武汉", "福建/厦门", "福建/福州", "云南/昆明", "辽宁/沈阳", "吉林/长春",
            "辽宁/大连", "山东/济南", "河南/郑州", "湖南/长沙", "安徽/合肥", "黑龙江/哈尔滨",
            "河北/石家庄", "江西/南昌", "广东/佛山", "广东/珠海", "香港", "澳门", "台湾/台北"
    };

    private WeatherCities() {
    }

    public static String[] getCities() {
        return CITIES;
    }
}
