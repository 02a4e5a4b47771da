/*
 * Fetches forecasts, current conditions and city lists from the weather server through
 * HttpHelper.get and parses the JSON replies into Forcast, CurrentConditions and ServerCity
 * objects. Every network or parse failure yields null instead of an exception, so callers must
 * read null as "no data". An empty list means the server answered with nothing. Next-update times
 * are fixed offsets from now in epoch seconds. Life indexes come from values already stored on a
 * Forcast, without a further request.
 */
package com.lenovo.weather.source;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.net.HttpHelper;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.LanguageUtils;
import com.lenovo.weather.utlis.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The Sina weather source. It speaks JSON over HTTP with the weather server:
 * <ul>
 * <li>forecast?city=ID&amp;lang=L: {"city", "publishTime", "days": [ one object per day ]}</li>
 * <li>current?city=ID: {"city", "epochDate", "temperature"}</li>
 * <li>search?q=TEXT&amp;lang=L and locate?lat=LAT&amp;lon=LON: {"cities": [{"id", "name",
 * "descriptor", "timeZone"}]}</li>
 * </ul>
 * All times are epoch seconds, temperatures are degrees Celsius.
 */
public class SinaSource extends Source {

    /**
     * Base URL; each endpoint name and its query string are appended directly, so it must end with
     * a slash.
     */
    private static final String SERVER = "http://weather.example/sina/";

    /**
     * The server publishes new forecasts every three hours and new observations every hour.
     */
    private static final long FORCAST_UPDATE_INTERVAL = 3 * 60 * 60;
    /**
     * One hour in seconds, 3600.
     */
    private static final long CURRENT_CONDITIONS_UPDATE_INTERVAL = 60 * 60;

    public SinaSource() {
    }

    @Override
    public long getNextUpdateTime(Context context, String cityServerId) {
        // The city is ignored. For example, a current time of 1,000,000 gives 1,010,800, since 3 ×
        // 3600 = 10,800.
        return DateUtil.getCurrentEpochDate() + FORCAST_UPDATE_INTERVAL;
    }

    @Override
    public long getNextCurrentConditionsUpdateTime(Context context, String cityServerId) {
        // Now plus 3600, for example 1,000,000 gives 1,003,600.
        return DateUtil.getCurrentEpochDate() + CURRENT_CONDITIONS_UPDATE_INTERVAL;
    }

    @Override
    public ArrayList<Forcast> syncForcast(Context context, String cityServerId) {
        // The same language code is sent to the server and stamped on every parsed Forcast, so
        // each stored forecast records its language.
        String language = LanguageUtils.getServerLanguageCode(context);
        // Uri.encode escapes the id and the language, so characters such as spaces or '&' cannot
        // split the query string.
        String reply = HttpHelper.get(SERVER + "forecast?city=" + Uri.encode(cityServerId)
                + "&lang=" + Uri.encode(language));
        // HttpHelper.get returns null for no connection, timeouts and non-200 answers alike.
        if (reply == null) {
            return null;
        }
        try {
            // A missing required key or a wrong type throws JSONException, and the whole sync
            // returns null rather than a partial list.
            return parseForcasts(reply, cityServerId, language);
        } catch (JSONException e) {
            Logging.e("SinaSource syncForcast() bad reply for " + cityServerId, e);
            return null;
        }
    }

    /**
     * Static and free of network access, so it can be run on any reply string.
     */
    static ArrayList<Forcast> parseForcasts(String reply, String cityServerId, String language)
            throws JSONException {
        JSONObject json = new JSONObject(reply);
        // Read once from the top level and copied onto every day.
        long publishTime = json.getLong("publishTime");
        JSONArray days = json.getJSONArray("days");
        // An empty "days" array gives an empty list, not null.
        ArrayList<Forcast> result = new ArrayList<Forcast>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            Forcast forcast = new Forcast();
            forcast.setmCityServerId(cityServerId);
            forcast.setmForcastLanguage(language);
            forcast.setmPublishTime(publishTime);
            // epochDate, max, min, dayCode and nightCode are read with get* and are required; if
            // any day lacks one, the whole reply is discarded.
            forcast.setmEpochDate(day.getLong("epochDate"));
            // optLong gives 0 when sunrise or sunset is absent.
            forcast.setmSunEpochRise(day.optLong("sunrise"));
            forcast.setmSunEpochSet(day.optLong("sunset"));
            forcast.setmMaxTemperature(day.getInt("max"));
            forcast.setmMinTemperature(day.getInt("min"));
            // Felt temperatures fall back to the plain values. For example,
            // {"max":30,"min":22,"feelMax":33} gives a felt max of 33 and a felt min of 22.
            forcast.setmMaxRealFeelTemperature(day.optInt("feelMax", day.getInt("max")));
            forcast.setmMinRealFeelTemperature(day.optInt("feelMin", day.getInt("min")));
            forcast.setmWeatherIdDay(day.getInt("dayCode"));
            forcast.setmWeatherIdNight(day.getInt("nightCode"));
            // Absent text stays null instead of becoming an empty string.
            forcast.setmWeatherDay(day.optString("dayText", null));
            forcast.setmWeatherNight(day.optString("nightText", null));
            forcast.setmWindDirectionDay(day.optString("windDirDay", null));
            forcast.setmWindPowerDay(day.optString("windPowerDay", null));
            forcast.setmWindDirectionNight(day.optString("windDirNight", null));
            forcast.setmWindPowerNight(day.optString("windPowerNight", null));
            // These nine values are the ones genLifeIndexList turns into entries.
            forcast.setmUVValue(day.optString("uv", null));
            forcast.setmAirQualityValue(day.optString("air", null));
            forcast.setmSsdValue(day.optString("ssd", null));
            forcast.setmXcValue(day.optString("xc", null));
            forcast.setmCyValue(day.optString("cy", null));
            forcast.setmGmValue(day.optString("gm", null));
            forcast.setmYdValue(day.optString("yd", null));
            forcast.setmDsValue(day.optString("ds", null));
            forcast.setmLsValue(day.optString("ls", null));
            forcast.setmLink(day.optString("link", null));
            result.add(forcast);
        }
        return result;
    }

    @Override
    public CurrentConditions syncCurrentConditions(Context context, String cityServerId) {
        // Unlike the forecast request, no language is sent.
        String reply = HttpHelper.get(SERVER + "current?city=" + Uri.encode(cityServerId));
        if (reply == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reply);
            CurrentConditions conditions = new CurrentConditions();
            conditions.setmCityServerId(cityServerId);
            // Both keys are required; if either is missing, the result is null.
            conditions.setmEpochDate(json.getLong("epochDate"));
            conditions.setmTemperature(json.getInt("temperature"));
            return conditions;
        } catch (JSONException e) {
            Logging.e("SinaSource syncCurrentConditions() bad reply for " + cityServerId, e);
            return null;
        }
    }

    @Override
    public ArrayList<ServerCity> searchCityByWeb(Context context, String searchString) {
        String language = LanguageUtils.getServerLanguageCode(context);
        return getCities(SERVER + "search?q=" + Uri.encode(searchString) + "&lang="
                + Uri.encode(language), language);
    }

    @Override
    public ArrayList<ServerCity> getLocateInfoByLongLati(Context context, double latitude,
            double longitude) {
        // The coordinates are appended as Java doubles without encoding, so 39.9 and 116.4 give
        // "lat=39.9&lon=116.4".
        return getCities(SERVER + "locate?lat=" + latitude + "&lon=" + longitude,
                LanguageUtils.getServerLanguageCode(context));
    }

    /**
     * The cities of a search or locate reply, best match first; null when the request fails.
     */
    private ArrayList<ServerCity> getCities(String url, String language) {
        String reply = HttpHelper.get(url);
        if (reply == null) {
            return null;
        }
        // A JSONException partway through discards the cities already parsed.
        ArrayList<ServerCity> result = new ArrayList<ServerCity>();
        try {
            // A missing "cities" key gives null, while an empty array gives an empty list, meaning
            // no match.
            JSONArray cities = new JSONObject(reply).getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                ServerCity serverCity = new ServerCity();
                serverCity.setmCityServerId(city.getString("id"));
                serverCity.setmCityName(city.getString("name"));
                serverCity.setmCityDescriptor(city.optString("descriptor", null));
                serverCity.setmCityNameLanguage(language);
                // When the server omits timeZone, 8 is used.
                serverCity.setmTimeZone(city.optInt("timeZone", 8));
                result.add(serverCity);
            }
        } catch (JSONException e) {
            Logging.e("SinaSource getCities() bad reply from " + url, e);
            return null;
        }
        return result;
    }

    /**
     * The life indexes the forecast day carries, in the order of the weather info page: UV, air
     * quality, comfort, car wash, dressing, cold risk, sport, umbrella, drying.
     */
    @Override
    public ArrayList<LifeIndex> genLifeIndexList(Context context, Forcast forcast, int timeZone) {
        // The order of these calls sets the display order. Values that are empty or null are left
        // out, so the list holds between 0 and 9 entries.
        ArrayList<LifeIndex> result = new ArrayList<LifeIndex>();
        addLifeIndex(result, LifeIndex.TYPE_UV, forcast.getmUVValue());
        addLifeIndex(result, LifeIndex.TYPE_AIR_QUALITY, forcast.getmAirQualityValue());
        addLifeIndex(result, LifeIndex.TYPE_SSD, forcast.getmSsdValue());
        addLifeIndex(result, LifeIndex.TYPE_XC, forcast.getmXcValue());
        addLifeIndex(result, LifeIndex.TYPE_CY, forcast.getmCyValue());
        addLifeIndex(result, LifeIndex.TYPE_GM, forcast.getmGmValue());
        addLifeIndex(result, LifeIndex.TYPE_YD, forcast.getmYdValue());
        addLifeIndex(result, LifeIndex.TYPE_DS, forcast.getmDsValue());
        addLifeIndex(result, LifeIndex.TYPE_LS, forcast.getmLsValue());
        return result;
    }

    private static void addLifeIndex(ArrayList<LifeIndex> list, int type, String value) {
        // TextUtils.isEmpty is true for both null and "", so a day without "uv" gets no UV entry.
        if (!TextUtils.isEmpty(value)) {
            list.add(new LifeIndex(type, value));
        }
    }
}
