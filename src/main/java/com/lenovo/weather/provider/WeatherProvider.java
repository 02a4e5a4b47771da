/*
 * Exposes seven SQLite tables (AddedCity, Forcast, AlarmTask, PresetCity, HotCity,
 * CurrentConditions, WeatherSettings) through a single ContentProvider keyed by URI. Every
 * operation runs mUriMatcher on the incoming URI to pick a table and, for a URI ending in a
 * number, adds an "_id=" clause built from that segment. Writes then call notifyChange on the
 * content resolver, and query results are registered for notifications on their URI. Table
 * creation and upgrade are delegated to static methods on each data class through DatabaseHelper.
 * The provider can be started by the platform or created by hand through getInstance, and both
 * paths share the same onCreate.
 */
package com.lenovo.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.AlarmTask;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.HotCity;
import com.lenovo.weather.data.PresetCity;
import com.lenovo.weather.data.WeatherSettings;

/**
 * 中间存储层
 */
public class WeatherProvider extends ContentProvider {
    // Authority
    public static final String AUTHORITY = "com.lenovo.weather.provider";

    // URI相关定义
    public static final Uri CONTENT_URI_CITY_LIST = Uri.parse("content://" + AUTHORITY + "/CityList");
    /**
     * Base URIs for each table; insert appends the new row id to these to build the URI it
     * returns, so each path string must match the one registered with mUriMatcher in the static
     * block.
     */
    public static final Uri CONTENT_URI_ADDED_CITY = Uri.parse("content://" + AUTHORITY + "/addedCity");
    public static final Uri CONTENT_URI_FORCAST = Uri.parse("content://" + AUTHORITY + "/forcast");
    public static final Uri CONTENT_URI_ALARM_TASK = Uri.parse("content://" + AUTHORITY + "/alarmTask");
    public static final Uri CONTENT_URI_PRESET_CITY = Uri.parse("content://" + AUTHORITY + "/presetCity");
    public static final Uri CONTENT_URI_HOT_CITY = Uri.parse("content://" + AUTHORITY + "/hotCity");
    public static final Uri CONTENT_URI_CURRENT_CONDITIONS = Uri.parse("content://" + AUTHORITY + "/currentConditions");
    public static final Uri CONTENT_URI_WEATHER_SETTINGS = Uri.parse("content://" + AUTHORITY + "/weatherSettings");

    /**
     * Returned by getType: the "dir" type for URIs that address a whole table, the "item" type for
     * URIs that end in a row id.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lenovo.weather";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lenovo.weather";

    // For UriMatchers
    private static final int ADDED_CITYS = 1;
    /**
     * Match codes come in pairs per table: the odd code is the whole-table URI and the following
     * even code is the same table with a trailing row id.
     */
    private static final int ADDED_CITY_ID = 2;
    private static final int FORCASTS = 3;
    private static final int FORCAST_ID = 4;
    private static final int ALARM_TASKS = 5;
    private static final int ALARM_TASK_ID = 6;
    private static final int PRESET_CITYS = 7;
    private static final int PRESET_CITY_ID = 8;
    private static final int HOT_CITYS = 9;
    private static final int HOT_CITY_ID = 10;
    private static final int CURRENT_CONDITIONS_S = 11;
    private static final int CURRENT_CONDITIONS_ID = 12;
    private static final int WEATHER_SETTINGS = 13;
    private static final int WEATHER_SETTINGS_ID = 14;

    // For DATABASE_NAME
    private static final String DATABASE_NAME = "WeatherProvider.db";

    // 数据库版本号
    private static final int DATABASE_VERSION = 4;

    /**
     * Shared by every instance and filled once in the static block, so matching needs no
     * per-instance setup.
     */
    private static final UriMatcher mUriMatcher;

    /**
     * Set only by getInstance; an instance the platform creates from the manifest is never stored
     * here.
     */
    private static WeatherProvider sInstance;

    /**
     * Created in onCreate; every CRUD method dereferences it, so onCreate must have run before any
     * of them is called.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Context used to build the database helper and to reach the ContentResolver for change
     * notifications.
     */
    private Context mContext;

    static {
        // NO_MATCH is what match() returns for an unregistered URI, and each switch below sends
        // that to its default branch, which throws IllegalArgumentException.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "addedCity", ADDED_CITYS);
        // The "#" wildcard matches only a numeric segment, so for "addedCity/12" path segment 1 is
        // "12", while "addedCity/abc" falls through to NO_MATCH.
        mUriMatcher.addURI(AUTHORITY, "addedCity/#", ADDED_CITY_ID);
        mUriMatcher.addURI(AUTHORITY, "forcast", FORCASTS);
        mUriMatcher.addURI(AUTHORITY, "forcast/#", FORCAST_ID);
        mUriMatcher.addURI(AUTHORITY, "alarmTask", ALARM_TASKS);
        mUriMatcher.addURI(AUTHORITY, "alarmTask/#", ALARM_TASK_ID);
        mUriMatcher.addURI(AUTHORITY, "presetCity", PRESET_CITYS);
        mUriMatcher.addURI(AUTHORITY, "presetCity/#", PRESET_CITY_ID);
        mUriMatcher.addURI(AUTHORITY, "hotCity", HOT_CITYS);
        mUriMatcher.addURI(AUTHORITY, "hotCity/#", HOT_CITY_ID);
        mUriMatcher.addURI(AUTHORITY, "currentConditions", CURRENT_CONDITIONS_S);
        mUriMatcher.addURI(AUTHORITY, "currentConditions/#", CURRENT_CONDITIONS_ID);
        mUriMatcher.addURI(AUTHORITY, "weatherSettings", WEATHER_SETTINGS);
        mUriMatcher.addURI(AUTHORITY, "weatherSettings/#", WEATHER_SETTINGS_ID);
    }

    /**
     * This class facilitate creating and upgrading database when needed.
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept because the AlarmTask, PresetCity and HotCity setup and upgrade methods, plus
         * AlarmTaskApi, take a Context in addition to the database.
         */
        private Context mContext;

        DatabaseHelper(Context context) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade when the stored version is lower; the file is opened on the first
            // getReadableDatabase or getWritableDatabase call, not here.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file does not exist yet; each data class creates its
            // own table, and the Context-taking ones get mContext as well.
            AddedCity.createTable(db);
            Forcast.createTable(db);
            AlarmTask.createTable(mContext,db);
            PresetCity.createTable(mContext, db);
            HotCity.createTable(mContext, db);
            CurrentConditions.createTable(db);
            // Called inside table creation, after the AlarmTask table exists and before
            // WeatherSettings is created, so it runs only on a fresh database.
            AlarmTaskApi.restartAlarmTask(mContext);
            WeatherSettings.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table gets the same oldVersion and newVersion, and each data class decides for
            // itself what to change; raising DATABASE_VERSION therefore reaches all seven classes.
            AddedCity.onUpgrade(db, oldVersion, newVersion);
            Forcast.onUpgrade(db, oldVersion, newVersion);
            AlarmTask.onUpgrade(db, oldVersion, newVersion);
            PresetCity.onUpgrade(mContext, db, oldVersion, newVersion);
            HotCity.onUpgrade(mContext, db, oldVersion, newVersion);
            CurrentConditions.onUpgrade(db, oldVersion, newVersion);
            WeatherSettings.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Returns the context that was set in getInstance or taken from getContext() in onCreate, so
     * notifications work on both creation paths.
     */
    private Context getContextExt() {
        return mContext;
    }

    /**
     * 用静态方法来实现单例模式
     * 
     * @param context
     *            当前应用的Context
     * @return Singleton instance of WeatherProvider
     */
    public final static WeatherProvider getInstance(Context context) {
        // Only the first call builds the instance; later calls return it unchanged and ignore
        // their context argument.
        if (sInstance == null) {
            sInstance = new WeatherProvider();
            // Assigned before onCreate so that onCreate keeps this context instead of calling
            // getContext(), which has nothing to return for a provider built outside the platform.
            sInstance.mContext = context;
            sInstance.onCreate();
        }
        // otherwise, if sInstance is initialized already, using instance
        // directly
        return sInstance;
    }

    @Override
    public boolean onCreate() {
        // When the platform starts the provider, mContext is still null here, so the attached
        // context is used.
        if (mContext == null) {
            mContext = getContext();
        }
        // Building the helper does not open the database, so onCreate stays cheap and any table
        // creation or upgrade happens on first access.
        mOpenHelper = new DatabaseHelper(mContext);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        // Opening for write can trigger DatabaseHelper.onCreate or onUpgrade the first time any
        // method touches the database.
        db = mOpenHelper.getWritableDatabase();
        int count;

        // A whole-table code deletes with the caller's selection unchanged, so a null selection
        // deletes every row; an id code limits the delete to that row first.
        switch (mUriMatcher.match(uri)) {
        case ADDED_CITYS:
            count = db.delete("AddedCity", selection, selectionArgs);
            break;
        case ADDED_CITY_ID:
            String addCityId = uri.getPathSegments().get(1);
            // The caller's selection is wrapped in parentheses and AND-ed after the id, e.g. id 7
            // with "name=?" becomes "_id=7 AND (name=?)", so an OR inside the caller's selection
            // cannot widen the delete past row 7.
            count = db.delete("AddedCity",
                    "_id=" + addCityId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case FORCASTS:
            count = db.delete("Forcast", selection, selectionArgs);
            break;
        case FORCAST_ID:
            String forcaseId = uri.getPathSegments().get(1);
            count = db.delete("Forcast",
                    "_id=" + forcaseId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case ALARM_TASKS:
            count = db.delete("AlarmTask", selection, selectionArgs);
            break;
        case ALARM_TASK_ID:
            String taskId = uri.getPathSegments().get(1);
            count = db.delete("AlarmTask",
                    "_id=" + taskId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case PRESET_CITYS:
            count = db.delete("PresetCity", selection, selectionArgs);
            break;
        case PRESET_CITY_ID:
            String presetCityId = uri.getPathSegments().get(1);
            count = db.delete("PresetCity",
                    "_id=" + presetCityId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case HOT_CITYS:
            count = db.delete("HotCity", selection, selectionArgs);
            break;
        case HOT_CITY_ID:
            String hotCityId = uri.getPathSegments().get(1);
            count = db.delete("HotCity",
                    "_id=" + hotCityId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case CURRENT_CONDITIONS_S:
            count = db.delete("CurrentConditions", selection, selectionArgs);
            break;
        case CURRENT_CONDITIONS_ID:
            String currentId = uri.getPathSegments().get(1);
            count = db.delete("CurrentConditions",
                    "_id=" + currentId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case WEATHER_SETTINGS:
            count = db.delete("WeatherSettings", selection, selectionArgs);
            break;
        case WEATHER_SETTINGS_ID:
            String weatherSettingsId = uri.getPathSegments().get(1);
            count = db.delete("WeatherSettings", "_id=" + weatherSettingsId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only after a match, and sent even when count is 0; an unknown URI has already
        // thrown, so no notification goes out for it.
        getContextExt().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always replaced by one of the two MIME types or left behind by the throw, so callers
        // never get this empty string.
        String result = "";
        switch (mUriMatcher.match(uri)) {
        case ADDED_CITYS:
        case FORCASTS:
        case ALARM_TASKS:
        case PRESET_CITYS:
        case HOT_CITYS:
        case CURRENT_CONDITIONS_S:
        case WEATHER_SETTINGS:
            // Whole-table URIs report the directory type.
            result = CONTENT_TYPE;
            break;
        case ADDED_CITY_ID:
        case FORCAST_ID:
        case ALARM_TASK_ID:
        case PRESET_CITY_ID:
        case HOT_CITY_ID:
        case CURRENT_CONDITIONS_ID:
        case WEATHER_SETTINGS_ID:
            result = CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;

    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // The caller's values are copied before the insert so that the caller's object is never
        // passed to the database.
        if (null != initialValues) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = null;
        db = mOpenHelper.getWritableDatabase();
        // 用于插入时获取新的记录的ID
        long rowId = 0;
        // Only whole-table URIs are accepted; a URI with a trailing id has no case here and throws
        // from the default branch.
        switch (mUriMatcher.match(uri)) {
        case ADDED_CITYS:
            // SQLiteDatabase.insert returns -1 when the row could not be inserted, which leaves
            // rowId below 1.
            rowId = db.insert("AddedCity", null, values);
            // On success the new row's URI is notified and returned; on failure the break leads to
            // the final return of null with no notification.
            if (rowId > 0) {
                Uri addedCityUri = ContentUris.withAppendedId(CONTENT_URI_ADDED_CITY, rowId);
                getContextExt().getContentResolver().notifyChange(addedCityUri, null);
                return addedCityUri;
            }
            break;
        case FORCASTS:
            rowId = db.insert("Forcast", null, values);
            if (rowId > 0) {
                Uri forcastUri = ContentUris.withAppendedId(CONTENT_URI_FORCAST, rowId);
                getContextExt().getContentResolver().notifyChange(forcastUri, null);
                return forcastUri;
            }
            break;
        case ALARM_TASKS:
            rowId = db.insert("AlarmTask", null, values);
            if (rowId > 0) {
                Uri appTaskUri = ContentUris.withAppendedId(CONTENT_URI_ALARM_TASK, rowId);
                getContextExt().getContentResolver().notifyChange(appTaskUri, null);
                return appTaskUri;
            }
            break;
        case PRESET_CITYS:
            rowId = db.insert("PresetCity", null, values);
            if (rowId > 0) {
                Uri presetCityUri = ContentUris.withAppendedId(CONTENT_URI_PRESET_CITY, rowId);
                getContextExt().getContentResolver().notifyChange(presetCityUri, null);
                return presetCityUri;
            }
            break;
        case HOT_CITYS:
            rowId = db.insert("HotCity", null, values);
            if (rowId > 0) {
                Uri hotCityUri = ContentUris.withAppendedId(CONTENT_URI_HOT_CITY, rowId);
                getContextExt().getContentResolver().notifyChange(hotCityUri, null);
                return hotCityUri;
            }
            break;
        case CURRENT_CONDITIONS_S:
            rowId = db.insert("CurrentConditions", null, values);
            if (rowId > 0) {
                Uri currentConditionsUri = ContentUris.withAppendedId(CONTENT_URI_CURRENT_CONDITIONS, rowId);
                getContextExt().getContentResolver().notifyChange(currentConditionsUri, null);
                return currentConditionsUri;
            }
            break;
        case WEATHER_SETTINGS:
            rowId = db.insert("WeatherSettings", null, values);
            if (rowId > 0) {
                Uri weatherSettingsUri = ContentUris.withAppendedId(CONTENT_URI_WEATHER_SETTINGS, rowId);
                getContextExt().getContentResolver().notifyChange(weatherSettingsUri, null);
                return weatherSettingsUri;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only when an insert failed, so callers must treat null as "no row written".
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder holds the table, plus any id condition; the caller's selection is added to
        // it when query runs.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (mUriMatcher.match(uri)) {
        case ADDED_CITYS:
            qb.setTables("AddedCity");
            // Default ordering by ascending row id, used unless the caller passes a non-empty
            // sortOrder.
            orderBy = "_id ASC";
            break;
        case ADDED_CITY_ID:
            qb.setTables("AddedCity");
            // appendWhere adds the id condition to the builder's own WHERE, which the builder
            // combines with the caller's selection at query time, so both must hold for a row to
            // be returned.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        case FORCASTS:
            qb.setTables("Forcast");
            orderBy = "_id ASC";
            break;
        case FORCAST_ID:
            qb.setTables("Forcast");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        case ALARM_TASKS:
            qb.setTables("AlarmTask");
            orderBy = "_id ASC";
            break;
        case ALARM_TASK_ID:
            qb.setTables("AlarmTask");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        case PRESET_CITYS:
            qb.setTables("PresetCity");
            orderBy = "_id ASC";
            break;
        case PRESET_CITY_ID:
            qb.setTables("PresetCity");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        case HOT_CITYS:
            qb.setTables("HotCity");
            orderBy = "_id ASC";
            break;
        case HOT_CITY_ID:
            qb.setTables("HotCity");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        case CURRENT_CONDITIONS_S:
            qb.setTables("CurrentConditions");
            orderBy = "_id ASC";
            break;
        case CURRENT_CONDITIONS_ID:
            qb.setTables("CurrentConditions");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        case WEATHER_SETTINGS:
            qb.setTables("WeatherSettings");
            orderBy = "_id ASC";
            break;
        case WEATHER_SETTINGS_ID:
            qb.setTables("WeatherSettings");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            orderBy = "_id ASC";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Any non-empty sortOrder fully replaces the default "_id ASC" rather than being appended
        // to it.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        // Reads go through the readable handle; opening it can still trigger creation or upgrade
        // on first use.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No grouping or having clause is used, so one cursor row corresponds to one table row.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null /*
                                                                             * groupBy
                                                                             */,
                null /*
                      * having
                      */, orderBy);

        // Registering the query URI lets the cursor hear notifyChange calls on that URI; with the
        // platform's default descendant matching, a cursor on a table URI also hears the item URIs
        // that insert notifies.
        c.setNotificationUri(getContextExt().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        // Like delete, update gets a writable handle first, and that first open can run table
        // creation or upgrade.
        db = mOpenHelper.getWritableDatabase();
        int count;
        // Same matching as delete: a whole-table code applies the values to every row the caller's
        // selection matches, or to all rows when selection is null.
        switch (mUriMatcher.match(uri)) {
        case ADDED_CITYS:
            count = db.update("AddedCity", values, selection, selectionArgs);
            break;
        case ADDED_CITY_ID:
            // Segment 1 is the numeric id that the "#" wildcard has already matched, e.g. "3" for
            // weatherSettings/3.
            String addedCityId = uri.getPathSegments().get(1);
            // The id clause comes first and the caller's selection is AND-ed in parentheses, so
            // selectionArgs bind only to placeholders inside the caller's selection.
            count = db.update("AddedCity", values,
                    "_id=" + addedCityId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case FORCASTS:
            count = db.update("Forcast", values, selection, selectionArgs);
            break;
        case FORCAST_ID:
            String forcastId = uri.getPathSegments().get(1);
            count = db.update("Forcast", values,
                    "_id=" + forcastId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case ALARM_TASKS:
            count = db.update("AlarmTask", values, selection, selectionArgs);
            break;
        case ALARM_TASK_ID:
            String taskId = uri.getPathSegments().get(1);
            count = db.update("AlarmTask", values,
                    "_id=" + taskId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case PRESET_CITYS:
            count = db.update("PresetCity", values, selection, selectionArgs);
            break;
        case PRESET_CITY_ID:
            String presetCityId = uri.getPathSegments().get(1);
            count = db.update("PresetCity", values,
                    "_id=" + presetCityId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case HOT_CITYS:
            count = db.update("HotCity", values, selection, selectionArgs);
            break;
        case HOT_CITY_ID:
            String hotCityId = uri.getPathSegments().get(1);
            count = db.update("HotCity", values,"_id=" + hotCityId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case CURRENT_CONDITIONS_S:
            count = db.update("CurrentConditions", values, selection, selectionArgs);
            break;
        case CURRENT_CONDITIONS_ID:
            String currentId = uri.getPathSegments().get(1);
            count = db.update("CurrentConditions", values,
                    "_id=" + currentId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
            break;
        case WEATHER_SETTINGS:
            count = db.update("WeatherSettings", values, selection, selectionArgs);
            break;
        case WEATHER_SETTINGS_ID:
            String weatherSettingsId = uri.getPathSegments().get(1);
            count = db.update("WeatherSettings", values, "_id=" + weatherSettingsId
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the URI exactly as passed in, even when no row changed; observers of a
        // single-row URI hear only updates made through that URI or its parent.
        getContextExt().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
