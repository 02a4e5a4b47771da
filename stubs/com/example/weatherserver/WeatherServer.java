package com.example.weatherserver;

import static com.example.StubHttp.errorJson;
import static com.example.StubHttp.parseQuery;
import static com.example.StubHttp.quote;
import static com.example.StubHttp.send;

import com.example.StubHttp.BadRequest;
import com.example.StubHttp.NotFound;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * Stand-in for the weather server of the Sina weather source (com.lenovo.weather.source.SinaSource),
 * which is not reachable from here. It answers the same requests from the city data file
 * cities.tsv beside it: positions and climate normals of each city. A forecast is the climatology
 * of the day (the normal high and low of that date, from the January and July normals), with
 * rain, snow and cloud drawn from the city's rain-day frequency by a hash of city and date, so
 * the same day always gets the same weather. Sunrise and sunset are computed from the position,
 * the current temperature from a day curve between the low near dawn and the high at 14:00, and
 * the life indexes from temperature and weather. City search matches names, locating picks the
 * nearest cities.
 *
 * Requests (GET, under /sina/): forecast?city=ID, current?city=ID, search?q=TEXT,
 * locate?lat=LAT&amp;lon=LON. Replies are JSON in UTF-8; an unknown city is 404, a bad request
 * 400.
 *
 * Run: java com.example.weatherserver.WeatherServer [port [cities.tsv]] (port 80 by default);
 * clients reach it as weather.example through the hosts file stubs/hosts.
 */
public class WeatherServer {

    public static final int DEFAULT_PORT = 80;
    public static final String DEFAULT_DATA = "stubs/com/example/weatherserver/cities.tsv";

    private static final int FORECAST_DAYS = 5;
    /** Cities farther than this from a position are not offered for it. */
    private static final double LOCATE_RADIUS_KM = 150;

    private static WeatherServer sRunning;

    private final List<City> mCities;
    private HttpServer mServer;

    static class City {
        String id;
        String name;
        String province;
        double latitude;
        double longitude;
        int utcOffset;
        double janMax, janMin, julMax, julMin;
        double dryRainDays, wetRainDays;
        int wetMonth;
    }

    /** One day of a forecast in a city. */
    static class Day {
        Calendar date;
        int max;
        int min;
        int dayCode;
        int nightCode;
        long sunrise;
        long sunset;
    }

    public WeatherServer(File data) throws IOException {
        mCities = readCities(data);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        new WeatherServer(data).start(port);
        System.out.println("weather stand-in server on port " + port + " with " + data);
    }

    /**
     * Starts a server on the default port from the default data file unless one is already
     * listening there (started by this process or by another).
     */
    public static synchronized void startIfAbsent() throws IOException {
        if (sRunning != null) {
            return;
        }
        WeatherServer server = new WeatherServer(new File(DEFAULT_DATA));
        try {
            server.start(DEFAULT_PORT);
            sRunning = server;
        } catch (BindException e) {
            // Another process already serves the port.
        }
    }

    /**
     * The port-80 listener the stand-ins share: one another stand-in published JVM-wide under one
     * of keys (each class loader of a test sandbox has its own stand-in classes), else this class
     * loader's weather stand-in, started unless it runs.
     */
    public static synchronized HttpServer sharedListener(String... keys) throws IOException {
        for (String key : keys) {
            Object listener = System.getProperties().get(key);
            if (listener != null) {
                return (HttpServer) listener;
            }
        }
        startIfAbsent();
        if (sRunning == null) {
            throw new IOException("port " + DEFAULT_PORT
                    + " is held by a listener this process cannot extend");
        }
        return sRunning.mServer;
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/sina/forecast", new Handler() {
            @Override
            String answer(Map<String, String> params) {
                return forecast(findCity(params.get("city")), System.currentTimeMillis());
            }
        });
        mServer.createContext("/sina/current", new Handler() {
            @Override
            String answer(Map<String, String> params) {
                return current(findCity(params.get("city")), System.currentTimeMillis());
            }
        });
        mServer.createContext("/sina/search", new Handler() {
            @Override
            String answer(Map<String, String> params) {
                return search(required(params, "q"));
            }
        });
        mServer.createContext("/sina/locate", new Handler() {
            @Override
            String answer(Map<String, String> params) {
                try {
                    return locate(Double.parseDouble(required(params, "lat")),
                            Double.parseDouble(required(params, "lon")));
                } catch (NumberFormatException e) {
                    throw new BadRequest("lat and lon must be numbers");
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    // ---- requests ----

    abstract static class Handler implements HttpHandler {
        abstract String answer(Map<String, String> params);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String body;
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    throw new BadRequest("only GET");
                }
                body = answer(parseQuery(exchange.getRequestURI().getRawQuery()));
            } catch (BadRequest e) {
                status = 400;
                body = errorJson(e.getMessage());
            } catch (NotFound e) {
                status = 404;
                body = errorJson(e.getMessage());
            }
            send(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"), 0);
        }
    }

    static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BadRequest("missing " + name);
        }
        return value.trim();
    }

    City findCity(String id) {
        if (id == null) {
            throw new BadRequest("missing city");
        }
        for (City city : mCities) {
            if (city.id.equals(id)) {
                return city;
            }
        }
        throw new NotFound("unknown city " + id);
    }

    String forecast(City city, long now) {
        Calendar date = localDate(city, now);
        StringBuilder json = new StringBuilder();
        json.append("{\"city\":").append(quote(city.id));
        json.append(",\"publishTime\":").append(publishTime(now));
        json.append(",\"days\":[");
        List<Day> days = new ArrayList<Day>();
        for (int i = 0; i < FORECAST_DAYS; i++) {
            days.add(day(city, date));
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        Day after = day(city, date);
        for (int i = 0; i < days.size(); i++) {
            Day day = days.get(i);
            Day next = i + 1 < days.size() ? days.get(i + 1) : after;
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"date\":").append(quote(String.format(Locale.US, "%tF", day.date)));
            json.append(",\"epochDate\":").append(noon(day.date) / 1000);
            json.append(",\"sunrise\":").append(day.sunrise);
            json.append(",\"sunset\":").append(day.sunset);
            json.append(",\"max\":").append(day.max);
            json.append(",\"min\":").append(day.min);
            json.append(",\"dayCode\":").append(day.dayCode);
            json.append(",\"nightCode\":").append(day.nightCode);
            json.append(",\"dayText\":").append(quote(text(day.dayCode)));
            json.append(",\"nightText\":").append(quote(text(day.nightCode)));
            json.append(",\"uv\":").append(quote(uvIndex(day)));
            json.append(",\"ssd\":").append(quote(comfortIndex(day)));
            json.append(",\"xc\":").append(quote(carWashIndex(day, next)));
            json.append(",\"cy\":").append(quote(dressingIndex(day)));
            json.append(",\"gm\":").append(quote(coldRiskIndex(day)));
            json.append(",\"yd\":").append(quote(sportIndex(day)));
            json.append(",\"ds\":").append(quote(umbrellaIndex(day)));
            json.append(",\"ls\":").append(quote(dryingIndex(day)));
            json.append('}');
        }
        json.append("]}");
        return json.toString();
    }

    String current(City city, long now) {
        Day today = day(city, localDate(city, now));
        Calendar local = Calendar.getInstance(zone(city));
        local.setTimeInMillis(now);
        double hour = local.get(Calendar.HOUR_OF_DAY) + local.get(Calendar.MINUTE) / 60.0;
        long temperature = Math.round(today.min + (today.max - today.min) * dayCurve(hour));
        return "{\"city\":" + quote(city.id) + ",\"epochDate\":" + now / 1000
                + ",\"temperature\":" + temperature + "}";
    }

    String search(String text) {
        List<City> found = new ArrayList<City>();
        for (City city : mCities) {
            if (city.name.contains(text) || text.contains(city.name)) {
                found.add(city);
            }
        }
        return cities(found);
    }

    String locate(final double latitude, final double longitude) {
        List<City> near = new ArrayList<City>();
        for (City city : mCities) {
            if (distanceKm(latitude, longitude, city.latitude, city.longitude) <= LOCATE_RADIUS_KM) {
                near.add(city);
            }
        }
        Collections.sort(near, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return Double.compare(distanceKm(latitude, longitude, a.latitude, a.longitude),
                        distanceKm(latitude, longitude, b.latitude, b.longitude));
            }
        });
        return cities(near);
    }

    private static String cities(List<City> cities) {
        StringBuilder json = new StringBuilder("{\"cities\":[");
        for (int i = 0; i < cities.size(); i++) {
            City city = cities.get(i);
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(city.id));
            json.append(",\"name\":").append(quote(city.name));
            json.append(",\"descriptor\":").append(quote(city.province));
            json.append(",\"timeZone\":").append(city.utcOffset).append('}');
        }
        return json.append("]}").toString();
    }

    // ---- the weather model ----

    /**
     * The weather of one date in a city.
     */
    static Day day(City city, Calendar date) {
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
        // Normal highs and lows follow a yearly cosine, coldest in mid-January and warmest in
        // mid-July.
        double season = Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.0);
        double max = (city.janMax + city.julMax) / 2 - (city.julMax - city.janMax) / 2 * season;
        double min = (city.janMin + city.julMin) / 2 - (city.julMin - city.janMin) / 2 * season;
        // Rain days per month peak in the middle of the wettest month.
        int wetDay = (city.wetMonth - 1) * 365 / 12 + 15;
        double rainDays = city.dryRainDays + (city.wetRainDays - city.dryRainDays)
                * (1 + Math.cos(2 * Math.PI * (dayOfYear - wetDay) / 365.0)) / 2;
        double rainChance = rainDays / 30.0;
        String key = city.id + String.format(Locale.US, "%tF", date);

        Day day = new Day();
        day.date = (Calendar) date.clone();
        boolean wetDayTime = draw(key + "/rain-day") < rainChance;
        boolean wetNight = draw(key + "/rain-night") < rainChance;
        // Clouds and rain keep the afternoon cooler.
        day.max = (int) Math.round(wetDayTime ? max - 2 : max);
        day.min = (int) Math.round(min);
        int month = date.get(Calendar.MONTH) + 1;
        day.dayCode = code(wetDayTime, draw(key + "/kind-day"), day.max, day.min, month, true);
        day.nightCode = code(wetNight, draw(key + "/kind-night"), day.min, day.min, month, false);
        double[] sun = sunriseSunset(city, date);
        day.sunrise = Math.round(sun[0]);
        day.sunset = Math.round(sun[1]);
        return day;
    }

    /**
     * A weather code of the SDK's table for half a day: precipitation (rain, thunder in the warm
     * months, sleet or snow by temperature) or, when dry, clear, partly cloudy or overcast.
     */
    static int code(boolean wet, double kind, int high, int low, int month, boolean daytime) {
        if (wet) {
            if (high <= 1) {
                return kind < 0.6 ? 54 : kind < 0.9 ? 55 : 56;
            }
            if (low <= 0 && high <= 4) {
                return 25;
            }
            if (month >= 5 && month <= 9 && kind > 0.85) {
                return 15;
            }
            return kind < 0.6 ? 45 : kind < 0.9 ? 46 : 47;
        }
        if (kind < 0.4) {
            return daytime ? 1 : 33;
        }
        return kind < 0.75 ? (daytime ? 4 : 35) : 7;
    }

    static String text(int code) {
        switch (code) {
            case 1:
            case 33:
                return "晴";
            case 4:
            case 35:
                return "多云";
            case 7:
                return "阴";
            case 15:
                return "雷阵雨";
            case 25:
                return "雨夹雪";
            case 45:
                return "小雨";
            case 46:
                return "中雨";
            case 47:
                return "大雨";
            case 54:
                return "小雪";
            case 55:
                return "中雪";
            case 56:
                return "大雪";
            default:
                return "未知";
        }
    }

    static boolean isWet(int code) {
        return code == 15 || code == 25 || (code >= 45 && code <= 56);
    }

    static boolean isClear(int code) {
        return code == 1 || code == 33;
    }

    /**
     * Share of the day's temperature range reached at the given local hour: 0 at 05:00, 1 at
     * 14:00, cosine-shaped in between and while cooling through the night.
     */
    static double dayCurve(double hour) {
        if (hour >= 5 && hour <= 14) {
            return (1 - Math.cos(Math.PI * (hour - 5) / 9)) / 2;
        }
        double sinceTop = hour > 14 ? hour - 14 : hour + 10;
        return (1 + Math.cos(Math.PI * sinceTop / 15)) / 2;
    }

    /**
     * Sunrise and sunset of the date at the city, epoch seconds, from the sun's declination and
     * the equation of time.
     */
    static double[] sunriseSunset(City city, Calendar date) {
        int n = date.get(Calendar.DAY_OF_YEAR);
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + n) / 365.0);
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double solarNoon = 12 - (city.longitude - 15 * city.utcOffset) / 15 - equationOfTime / 60;
        double latitude = Math.toRadians(city.latitude);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.83))
                - Math.sin(latitude) * Math.sin(declination))
                / (Math.cos(latitude) * Math.cos(declination));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
        long midnight = midnight(date) / 1000;
        return new double[] { midnight + (solarNoon - halfDay) * 3600,
                midnight + (solarNoon + halfDay) * 3600 };
    }

    // ---- life indexes ----

    static String uvIndex(Day day) {
        if (isWet(day.dayCode)) {
            return "最弱";
        }
        if (!isClear(day.dayCode)) {
            return "弱";
        }
        int month = day.date.get(Calendar.MONTH) + 1;
        return month >= 5 && month <= 8 ? "强" : "中等";
    }

    static String comfortIndex(Day day) {
        double mean = (day.max + day.min) / 2.0;
        if (mean >= 18 && mean <= 25) {
            return "舒适";
        }
        if (mean >= 12 && mean <= 28) {
            return "较舒适";
        }
        return mean > 28 ? "较不舒适(热)" : "较不舒适(冷)";
    }

    static String carWashIndex(Day day, Day next) {
        if (isWet(day.dayCode) || isWet(day.nightCode)) {
            return "不宜";
        }
        return isWet(next.dayCode) ? "较不宜" : "适宜";
    }

    static String dressingIndex(Day day) {
        double mean = (day.max + day.min) / 2.0;
        if (mean >= 28) {
            return "炎热";
        } else if (mean >= 24) {
            return "热";
        } else if (mean >= 18) {
            return "舒适";
        } else if (mean >= 12) {
            return "较舒适";
        } else if (mean >= 5) {
            return "较冷";
        } else if (mean >= -5) {
            return "冷";
        }
        return "寒冷";
    }

    static String coldRiskIndex(Day day) {
        if (day.max - day.min >= 10 || day.min <= 0) {
            return "较易发";
        }
        return day.max - day.min >= 7 ? "少发" : "极少发";
    }

    static String sportIndex(Day day) {
        if (isWet(day.dayCode) || day.max >= 35 || day.max <= -5) {
            return "较不宜";
        }
        return "适宜";
    }

    static String umbrellaIndex(Day day) {
        return isWet(day.dayCode) || isWet(day.nightCode) ? "带伞" : "不带伞";
    }

    static String dryingIndex(Day day) {
        if (isWet(day.dayCode)) {
            return "不宜";
        }
        return isClear(day.dayCode) ? "适宜" : "基本适宜";
    }

    // ---- helpers ----

    /**
     * A number in [0, 1) fixed by the key.
     */
    static double draw(String key) {
        CRC32 crc = new CRC32();
        try {
            crc.update(key.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return crc.getValue() / (double) (1L << 32);
    }

    static TimeZone zone(City city) {
        return TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", city.utcOffset));
    }

    /**
     * Today in the city, at midnight of its zone.
     */
    static Calendar localDate(City city, long now) {
        Calendar local = Calendar.getInstance(zone(city));
        local.setTimeInMillis(now);
        local.set(Calendar.HOUR_OF_DAY, 0);
        local.set(Calendar.MINUTE, 0);
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);
        return local;
    }

    static long midnight(Calendar date) {
        return date.getTimeInMillis();
    }

    /**
     * Noon of the date in the city's zone: the day's epoch time, which falls on the same date in
     * every zone within eleven hours of the city.
     */
    static long noon(Calendar date) {
        return date.getTimeInMillis() + 12 * 3600 * 1000L;
    }

    /**
     * Forecasts are issued every three hours: the last issue time before now, epoch seconds.
     */
    static long publishTime(long now) {
        long period = 3 * 3600;
        return now / 1000 / period * period;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static List<City> readCities(File data) throws IOException {
        List<City> cities = new ArrayList<City>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data),
                "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                if (f.length != 13) {
                    throw new IOException("bad city line in " + data + ": " + line);
                }
                City city = new City();
                city.id = f[0];
                city.name = f[1];
                city.province = f[2];
                city.latitude = Double.parseDouble(f[3]);
                city.longitude = Double.parseDouble(f[4]);
                city.utcOffset = Integer.parseInt(f[5]);
                city.janMax = Double.parseDouble(f[6]);
                city.janMin = Double.parseDouble(f[7]);
                city.julMax = Double.parseDouble(f[8]);
                city.julMin = Double.parseDouble(f[9]);
                city.dryRainDays = Double.parseDouble(f[10]);
                city.wetRainDays = Double.parseDouble(f[11]);
                city.wetMonth = Integer.parseInt(f[12]);
                cities.add(city);
            }
        } finally {
            in.close();
        }
        return cities;
    }
}
