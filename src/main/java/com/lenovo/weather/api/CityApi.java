/*
 * Wraps the weather content provider's added-city, hot-city and preset-city tables in static
 * helpers that read rows into AddedCity, HotCity and PresetCity objects and write cities back as
 * ContentValues. In the added-city table, type 1 marks the default city and type 2 a normal city,
 * while type 0 marks rows that every "visible" query skips; isLocation marks the city that follows
 * the device position. The methods that change data work in a fixed order: check existing rows,
 * then insert, update or delete, then set or remove the per-city forecast and current-conditions
 * alarms through AlarmTaskApi, then send broadcast codes through BroadcastApi. Code 1 follows an
 * added or removed row and code 2 a change of the default or location city. Web search and
 * update-time lookups are handed to the Source instance for the context.
 */
package com.lenovo.weather.api;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.HotCity;
import com.lenovo.weather.data.PresetCity;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.LanguageUtils;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cannot be instantiated; every member is static, and every call queries the provider afresh, so
 * nothing is cached between calls.
 */
public class CityApi {

    public static final String KEY_CITY_DB_ID = "cityDbId";
    public static final String KEY_CITY_SERVER_ID = "cityServerId";

    private CityApi() {
    }

    /**
     * 启动搜索添加城市界面
     */
    @Deprecated
    public static boolean startAddCityActivity(Activity act, int requestCode) {
        // Returns false when starting the activity throws, for example when no activity handles
        // the action; the intent names only the action, so the system picks the target.
        boolean ret = true;
        Intent intent = new Intent("lenovo.weather.action.AddCity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
    
    /**
     * 启动城市管理界面
     */
    @Deprecated
    public static boolean startManageCityActivity(Activity act, int requestCode) {
        // Same launch pattern as startAddCityActivity, with the manage-city action; false means
        // the start threw.
        boolean ret = true;
        Intent intent = new Intent("lenovo.weather.action.ManageCity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 获取默认城市
     */
    public static AddedCity getDefCity(Context context) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // Returns the first row with type 1, or null when there is none or no cursor comes back;
        // existDefCity counts the default as present only when exactly one such row exists.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type=1", null, null);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity addedCity = new AddedCity(cur);
                    return addedCity;
                }
            } finally {
                // The cursor is closed in finally even on the early return, after the AddedCity
                // has been built from the current row.
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return null;
    }
    
    /**
     * 根据数据库id获取用户添加的城市信息
     */
    public static AddedCity getCityByDbId(Context context, long cityDbId) {
        // The id is appended to the table URI, so the provider selects the row by _id; an unknown
        // id gives an empty cursor and a null result.
        Uri uri = ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ADDED_CITY, cityDbId);
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, null, null, null);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity addedCity = new AddedCity(cur);
                    return addedCity;
                }
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
        return null;
    }
    
    /**
     * 根据服务器id获取用户添加的城市信息
     */
    public static AddedCity getCityByServerId(Context context, String serverId) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // String.valueOf turns a null serverId into the text "null", so a null argument is matched
        // against that string instead of failing.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "serverId= ?", new String[] {String.valueOf(serverId)}, null);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity addedCity = new AddedCity(cur);
                    return addedCity;
                }
            } finally {
                if (null != cur) {
                    cur.close();
                }
            }
        }
        return null;
    }
    
    /**
     * 获取所有非迷你天气中的城市
     */
    public static ArrayList<AddedCity> getAllVisibleCity(Context context) {
        // An empty list, never null, comes back for a null context, a null cursor or no matching
        // rows; no sort order is passed, so rows come in the provider's default order.
        ArrayList<AddedCity> list = new ArrayList<AddedCity>();
        if (null != context) {
            Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
            // type!=0 keeps default (1) and normal (2) cities and drops type 0 rows.
            Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type!=0", null, null);
            if (null != cur) {
                try {
                    if (cur.moveToFirst()) {
                        do {
                            AddedCity addCity = new AddedCity(cur);
                            list.add(addCity);
                        } while (cur.moveToNext());
                    }
                } finally {
                    if (null != cur) {
                        cur.close();
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * 获取非迷你天气界面显示城市数量
     * @throws Exception 查询结果为空时
     */
    public static int getAllVisibleCityCount(Context context) throws Exception {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // Only _id is projected because only the row count is used.
        String[] projection = new String[] {"_id"};
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, projection, "type!=0", null, null);
        try {
            if (null != cur) {
                return cur.getCount();
            } else {
                // A missing cursor is reported by throwing instead of returning 0, so callers can
                // tell a failed query from an empty table.
                throw new Exception("getAllVisibleCityCount() the cursor is null");
            }
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

   /**
    * 添加非定位城市
    */
    public static long addNormalCity(Context context, final String cityServerId,
            String cityName, String cityNameLanguage, int timeZone) {
        // 不添加已经添加过的城市
        boolean isAlreadyExist = isCityAlreadyAdded(context, cityServerId);
        // Returns -2 for a duplicate; isCityAlreadyAdded ignores location and type 0 rows, so a
        // city that is only the location city can still be added as a normal one.
        if (isAlreadyExist) {
            Logging.d("the city exists, cityServerId: " + cityServerId);
            return -2L;
        }
        AddedCity addCity = new AddedCity();
        addCity.setmCityName(cityName);
        addCity.setmCityServerId(cityServerId);
        addCity.setmIsLocation(false);
        addCity.setmTimeZone(timeZone);
        // A null language falls back to the server language code for the current context.
        if (cityNameLanguage == null) {
            cityNameLanguage = LanguageUtils.getServerLanguageCode(context);
        }
        addCity.setmCityNameLanguage(cityNameLanguage);
        boolean isDefCity = false;
        // The first city added while no default exists becomes the default (type 1), and later
        // ones are normal (type 2). For example, on an empty table the new row gets type 1 and
        // broadcast 2 is sent after broadcast 1.
        if (existDefCity(context)) {
            addCity.setmType(2);
        } else {
            isDefCity = true;
            addCity.setmType(1);
        }
        final ContentValues cv = addCity.toContentValues();
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // insert returns the URI of the new row, and ContentUris.parseId reads its last segment as
        // the database id returned at the end.
        uri = ContentResolverExt.getContentResolverExt(context).insert(uri, cv);
        BroadcastApi.sendBroadcast(context, 1, null);
        if (isDefCity) {
            BroadcastApi.sendBroadcast(context,
                    2, null);
        }
        // Alarm setup runs on a new thread, so the method returns the new id before the alarms
        // exist; the thread uses the final cityServerId and the captured context.
        new Thread(
                "AddNormalCity sync AlarmTaskApi") {
            @Override
            public void run() {
                // Alarms are added only when the forecast task table has no entry for this server
                // id, so a server id that is already scheduled is not scheduled twice.
                if (!AlarmTaskApi.isInForcastTaskTable(context, cityServerId)) {
                    AlarmTaskApi.addForcastAlarmTask(context, cityServerId,
                            10L);// 设定预报闹钟
                    // The first current-conditions alarm time comes from the Source, through
                    // getNextCurrentConditionsUpdateTime.
                    AlarmTaskApi.addCurrentConditionsAlarmTask(
                            context,
                            cityServerId,
                            CityApi.getNextCurrentConditionsUpdateTime(context,
                                    cityServerId));// 设定实况闹钟
                }
            }
        }.start();
        return ContentUris.parseId(uri);
    }

   /**
    * 非定位城市设为默认位置
    */
    public static long changeDefCity(Context context, String cityServerId,
            String cityName, String cityNameLanguage, int timeZone) {
        // The old default is read before the delete, because its server id is needed afterwards to
        // remove its alarms.
        AddedCity defCity = getDefCity(context);
        // 删除老的默认城市
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // The old default row is deleted outright rather than demoted to type 2; setDefCity, by
        // contrast, keeps the old default as a normal city.
        ContentResolverExt.getContentResolverExt(context).delete(uri, "type=1", null);
        // Alarm removal is skipped when there was no default, and otherwise happens only when
        // AlarmTaskApi.isCityTaskCanBeDel allows it for the old server id.
        if (defCity != null
                && AlarmTaskApi.isCityTaskCanBeDel(context,
                        defCity.getmCityServerId())) {
            AlarmTaskApi.delForcastAlarmTask(context,
                    defCity.getmCityServerId());// 删除城市预报闹钟
            AlarmTaskApi.delCurrentConditionsAlarmTask(context,
                    defCity.getmCityServerId());// 删除城市实况闹钟
        }
        AddedCity defCity2 = new AddedCity();
        defCity2.setmCityServerId(cityServerId);
        defCity2.setmCityName(cityName);
        // cityNameLanguage is stored as passed; unlike the add methods, this method has no
        // fallback for null.
        defCity2.setmCityNameLanguage(cityNameLanguage);
        defCity2.setmIsLocation(false);
        defCity2.setmType(1);
        defCity2.setmTimeZone(timeZone);
        ContentValues cv = defCity2.toContentValues();
        uri = ContentResolverExt.getContentResolverExt(context).insert(uri, cv);
        // Alarms for the new default are set on the calling thread before the broadcasts, unlike
        // the background thread in addNormalCity.
        if (!AlarmTaskApi.isInForcastTaskTable(context, cityServerId)) {
            AlarmTaskApi.addForcastAlarmTask(context, cityServerId,
                    10L);// 设定预报闹钟
            AlarmTaskApi.addCurrentConditionsAlarmTask(
                    context,
                    cityServerId,
                    CityApi.getNextCurrentConditionsUpdateTime(context,
                            cityServerId));// 设定实况闹钟
        }
        // Both codes are sent because a row was added and the default changed.
        BroadcastApi.sendBroadcast(context, 1, null);
        BroadcastApi.sendBroadcast(context,
                2, null);
        return ContentUris.parseId(uri);
    }
    
    /**
     * 添加定位城市
     */
    public static long addUpdateLocationCity(Context context, String cityServerId, 
            String cityName, String cityNameLanguage, int timeZone) {
        if (cityNameLanguage == null) {
            cityNameLanguage = LanguageUtils.getServerLanguageCode(context);
        }
        long cityDbId = -1;
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // existLocationCity counts only non-type-0 rows with isLocation 1 and needs exactly one,
        // so this branch edits that row in place and keeps its _id and type.
        if (existLocationCity(context)) {
            // 存在定位城市, 修改定位城市信息
            AddedCity firstDol = getLocationCity(context);
            // The previous server id is kept so that its alarms can be removed once the row points
            // to the new city.
            String firstDolServerId = firstDol.getmCityServerId();
            ContentValues newFdolCv = new ContentValues();
            newFdolCv.put("serverId", cityServerId);
            newFdolCv.put("cityName", cityName);
            newFdolCv.put("cityNameLanguage", cityNameLanguage);
            newFdolCv.put("timeZone", timeZone);
            // The where clause matches every row with isLocation 1, including type 0 rows that
            // existLocationCity ignores.
            ContentResolverExt.getContentResolverExt(context).update(uri, newFdolCv, "isLocation='1'", null);
            if (firstDolServerId != null
                    && AlarmTaskApi.isCityTaskCanBeDel(context,
                            firstDolServerId)) {
                AlarmTaskApi.delForcastAlarmTask(context, firstDolServerId);// 删除城市预报闹钟
                AlarmTaskApi.delCurrentConditionsAlarmTask(context,
                        firstDolServerId);// 删除城市实况闹钟
            }
            if (!AlarmTaskApi.isInForcastTaskTable(context, cityServerId)) {
                AlarmTaskApi.addForcastAlarmTask(context, cityServerId,
                        10L);// 设定预报闹钟
                AlarmTaskApi.addCurrentConditionsAlarmTask(
                        context,
                        cityServerId,
                        CityApi.getNextCurrentConditionsUpdateTime(context,
                                cityServerId));// 设定实况闹钟
            }
            // Only code 2 is sent, because no row was added; only the content of the location row
            // changed.
            BroadcastApi.sendBroadcast(context,
                    2, null);
            // Returns the id of the existing location row, which the update leaves unchanged.
            cityDbId = firstDol.getmId();
        } else {
            // 添加一条包含定位城市数据
            AddedCity addCity = new AddedCity();
            addCity.setmCityServerId(cityServerId);
            addCity.setmCityName(cityName);
            addCity.setmTimeZone(timeZone);
            addCity.setmCityNameLanguage(cityNameLanguage);
            boolean isDefCity = false;
            // Same default rule as addNormalCity: the new row gets type 1 only when no default
            // exists yet.
            if (!existDefCity(context)) {
                isDefCity = true;
                addCity.setmType(1);        
            } else {
                addCity.setmType(2);       
            }
            // isLocation true is the flag that later calls to existLocationCity and
            // getLocationCity match on.
            addCity.setmIsLocation(true);
            ContentValues cv = addCity.toContentValues();
            uri = ContentResolverExt.getContentResolverExt(context).insert(uri, cv);
            if (!AlarmTaskApi.isInForcastTaskTable(context, cityServerId)) {
                AlarmTaskApi.addForcastAlarmTask(context, cityServerId,
                        10L);// 设定预报闹钟
                AlarmTaskApi.addCurrentConditionsAlarmTask(
                        context,
                        cityServerId,
                        CityApi.getNextCurrentConditionsUpdateTime(context,
                                cityServerId));// 设定实况闹钟
            }
            BroadcastApi.sendBroadcast(context, 1, null);
            if (isDefCity) {
                BroadcastApi.sendBroadcast(context, 2, null);
            }
            cityDbId = ContentUris.parseId(uri);
        }
        return cityDbId;
    }

    /**
     * 删除城市
     */
    public static boolean delCity(Context context, long cityDbId) {
        // The URI is built before the null check; both the lookup and the delete target this one
        // row by _id.
        Uri uri = ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ADDED_CITY, cityDbId);
        if (context == null) {
            return false;
        }
        // The server id has to be read before the delete, since the row is gone afterwards and the
        // alarms are keyed by server id.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, null, null, null);
        String cityServerId = null;
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity city = new AddedCity(cur);
                    cityServerId = city.getmCityServerId();
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        // Deleting an unknown id removes nothing, but the default check, the broadcasts and the
        // true result still follow.
        ContentResolverExt.getContentResolverExt(context).delete(uri, null, null);
        // If the deleted row was the default, the first visible city in provider order is
        // promoted. setDefCity sends broadcast 2 itself, so only the empty case sends it here. For
        // example, deleting default A from [A, normal B] leaves B with type 1.
        if (!existDefCity(context)) {
            // 不存在默认城市, 设置一个普通城市为默认城市, 若全部删除, 发送数据变化广播
            ArrayList<AddedCity> citylist = getAllVisibleCity(context);
            if (citylist != null && citylist.size() > 0) {
                AddedCity city = citylist.get(0);
                setDefCity(context, city.getmId());
            } else {
                BroadcastApi.sendBroadcast(context, 2, null);
            }
        }
        BroadcastApi.sendBroadcast(context, 1, null);
        // cityServerId stays null when the row did not exist, which skips alarm removal.
        if (cityServerId != null && AlarmTaskApi.isCityTaskCanBeDel(context, cityServerId)) {
            AlarmTaskApi.delForcastAlarmTask(context, cityServerId);// 删除城市预报闹钟
            AlarmTaskApi.delCurrentConditionsAlarmTask(context, cityServerId);// 删除城市实况闹钟
        }
        return true;
    }

    /**
     * 设置默认城市
     */
    public static boolean setDefCity(Context context, long cityDbId) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // The old default is demoted to type 2 only when existDefCity finds exactly one type 1
        // row.
        if (existDefCity(context)) {
            // 存在默认城市, 先设置为普通城市
            ContentValues oldDefCv = new ContentValues();
            oldDefCv.put("type", 2);
            ContentResolverExt.getContentResolverExt(context).update(uri, oldDefCv, "type='1'", null);
        }
        ContentValues newDefCv = new ContentValues();
        newDefCv.put("type", 1);
        // The id is matched as a string argument. An unknown id updates nothing, yet the method
        // still broadcasts and returns true; passing the current default's id demotes it and then
        // promotes it again.
        ContentResolverExt.getContentResolverExt(context).update(uri, newDefCv, "_id=?", new String[] {String.valueOf(cityDbId)});
        BroadcastApi.sendBroadcast(context, 2, null);
        return true;
    }

    /**
     * 查询城市是否已经存在
     */
    public static boolean isCityAlreadyAdded(Context context, String cityServerId) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // Only non-location rows with type 1 or 2 count, and the result is true only for exactly
        // one match, so zero rows or a null cursor give false.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type!='0' AND "
                + "isLocation='0' AND "
                + "serverId=?", new String[] {String.valueOf(cityServerId)}, null);
        try {
            if (null != cur) {
                return cur.getCount() == 1;
            } else {
                return false;
            }
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * 查询是否存在默认城市
     */
    public static boolean existDefCity(Context context) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // The default counts as present only when exactly one row has type 1; zero rows, several
        // rows or a null cursor give false.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type='1'", null, null);
        try {
            if (null != cur) {
                return cur.getCount() == 1;
            } else {
                return false;
            }
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }
    
    /**
     * 获取定位城市服务器id
     */
    public static String getLocationCityServerId(Context context) {
        String cityServerId = null;
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // There is no type filter here, so a type 0 location row can be returned, unlike
        // getLocationCity; the first row wins, and null comes back when there is none.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "isLocation='1'", null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity addCity = new AddedCity(cur);
                    cityServerId = addCity.getmCityServerId();
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return cityServerId;
    }

    /**
     * 查询是否已经添加定位城市
     */
    public static boolean existLocationCity(Context context) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // True only for exactly one non-type-0 location row; addUpdateLocationCity uses this to
        // choose between updating the row and inserting one.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type!='0' AND "
                + "isLocation='1'", null, null);
        try {
            if (null != cur) {
                return cur.getCount() == 1;
            } else {
                return false;
            }
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }
    
    /**
     * 获取下次增量更新时间
     */
    public static long getNextUpdateTime(Context context, String cityServerId) {
        return Source.getSourceInstance(context).getNextUpdateTime(context, cityServerId);
    }

    /**
     * 获取下次实况更新时间
     */
    public static long getNextCurrentConditionsUpdateTime(Context context, String cityServerId) {
        // The add and change methods use this to schedule the first current-conditions alarm for a
        // city.
        return Source.getSourceInstance(context).getNextCurrentConditionsUpdateTime(context, cityServerId);
    }

    /**
     * 获取热门城市列表
     */
    public static ArrayList<HotCity> getHotCityList(Context context) {
        ArrayList<HotCity> cityList = new ArrayList<HotCity>();
        Uri uri = WeatherProvider.CONTENT_URI_HOT_CITY;
        // No selection and no sort, so every hot-city row comes back in provider order; the list
        // is empty when the cursor is null or empty.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        HotCity hotCity = new HotCity(cur);
                        cityList.add(hotCity);
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return cityList;
    }
    
    /**
     * 按名称模糊搜索预置城市
     */
    public static ArrayList<PresetCity> searchPresetCity(Context context, String searchString) {
        ArrayList<PresetCity> cityList = new ArrayList<PresetCity>();
        Uri uri = WeatherProvider.CONTENT_URI_PRESET_CITY;
        // The term is wrapped in % for a substring LIKE match, so an empty term returns every
        // preset city, and any % or _ in the term acts as a wildcard.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "cityName like ?", new String[] {"%" + searchString + "%"}, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        PresetCity task = new PresetCity(cur);
                        cityList.add(task);
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return cityList;
    }
    
    /**
     * 精确查找预置城市
     */
    public static ArrayList<PresetCity> searchExactPresetCity(Context context, String cityName) {
        ArrayList<PresetCity> cityList = new ArrayList<PresetCity>();
        Uri uri = WeatherProvider.CONTENT_URI_PRESET_CITY;
        // An equality match can still return several rows that share a name; String.valueOf turns
        // a null name into the text "null".
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "cityName=?", new String[] {String.valueOf(cityName)}, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        PresetCity task = new PresetCity(cur);
                        cityList.add(task);
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return cityList;
    }
    
    /**
     * 通过web查询城市
     */
    public static ArrayList<ServerCity> searchCityByWeb(Context context, String searchString) {
        // Hands the network search to the Source instance for this context.
        return Source.getSourceInstance(context).searchCityByWeb(context, searchString);
    }
    
    /**
     * 获取用户添加的城市列表中城市是定位城市对象
     */
    public static AddedCity getLocationCity(Context context) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // Same filter as existLocationCity, but returns the first match instead of requiring
        // exactly one; returns null when there is none.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type!=0 AND "
                + "isLocation='1'", null, null);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity addedCity = new AddedCity(cur);
                    return addedCity;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return null;
    }
    
    /**
     * 获取用户添加的城市列表中城市是迷你天气中的城市
     */
    public static AddedCity getLocalCity(Context context) {
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // Returns the first type 0 row, the kind of row every visible-city query skips.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "type=0", null, null);
        if (null != cur) {
            try {
                if (cur.moveToFirst()) {
                    AddedCity addedCity = new AddedCity(cur);
                    return addedCity;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return null;
    }
    
    /**
     * 获取非定位城市map
     */
    public static Map<String, String> getUnLocationCity(Context context) {
        Map<String, String> result = new HashMap<String, String>();
        Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
        // Rows of every type are read, including type 0. The map is keyed by server id, so when
        // rows share a server id, only the name of the last one read is kept.
        Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri, null, "isLocation='0'", null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        AddedCity addCity = new AddedCity(cur);
                        result.put(addCity.getmCityServerId(), addCity.getmCityName());
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return result;
    }
}
