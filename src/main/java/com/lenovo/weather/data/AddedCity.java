/*
 * Describes the AddedCity SQLite table and maps one of its rows to an object. Static members
 * create and upgrade the table and list its columns for a projection map. Instances carry a city's
 * server id, names, type, location flag and time zone. The Cursor constructor fills an instance
 * through restore, and toContentValues turns the fields back into column values, leaving out _ID
 * so the database assigns it.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.utlis.Logging;

import java.util.HashMap;

/**
 * 保存已经添加了的city
 * 
 * 本地存储已加入的城市表 
 * 
 */
public class AddedCity implements BaseColumns{
    public static final String TABLE_NAME = "AddedCity";
    
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    
    /**
     * 云端对应的serverId
     */
    public static final String SERVER_ID = "serverId";

    /**
     * 城市名称
     */
    public static final String CITY_NAME = "cityName";

    /**
     * 城市名称国际化
     */
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";

    /**
     * 城市类型
     */
    public static final String TYPE = "type";

    /**
     * 标识是否本地城市
     */
    public static final String IS_LOCATION = "isLocation";
    
    /**
     * 保存时区
     */
    public final static String TIME_ZONE = "timeZone"; 

    /**
     * Codes stored in the type column; the class itself does not check that mType is one of them.
     */
    public static final int TYPE_LOCALITY_CITY = 0;
    public static final int TYPE_DEFAULT_CITY = 1;
    public static final int TYPE_USUAL_CITY = 2;

    private long mId;

    private String mCityServerId;
    private String mCityName;
    private String mCityNameLanguage;

    private int mType;

    private boolean mIsLocation;
    
    private int mTimeZone;

    /**
     * Declaring _ID as INTEGER PRIMARY KEY makes it the SQLite rowid alias, so each inserted row
     * gets a unique id automatically.
     */
    private static final String CREATE_TABLE = "CREATE TABLE "
        + TABLE_NAME + " ("
        + _ID + " INTEGER PRIMARY KEY,"
        + SERVER_ID + " TEXT,"
        + CITY_NAME + " TEXT,"
        + CITY_NAME_LANGUAGE + " TEXT,"
        + TYPE + " INTEGER,"
        + IS_LOCATION + " INTEGER,"
        + TIME_ZONE + " INTEGER" + ");";
    
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logging.d("onUpgrade oldVersion=" + oldVersion);
        Logging.d("onUpgrade newVersion=" + newVersion);
        // Upgrading from version 1 drops and recreates the table, losing every stored city; from
        // version 2 or any other version the table is left as it is.
        switch (oldVersion) {
        case 1:
            db.execSQL("DROP TABLE IF EXISTS " + AddedCity.TABLE_NAME);
            createTable(db);
            break;
        case 2:
            break;
        default:
            break;
        }
    }
    
    /**
     * Maps each column name to itself, so a projection built from this map passes these names
     * through unchanged.
     */
    public static void addProjectionMap(HashMap<String, String> projectMap) {
        // 数据库相关id
        projectMap.put(_ID, _ID);
        projectMap.put(SERVER_ID, SERVER_ID);
        projectMap.put(CITY_NAME, CITY_NAME);
        projectMap.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectMap.put(TYPE, TYPE);
        projectMap.put(IS_LOCATION, IS_LOCATION);
        projectMap.put(TIME_ZONE, TIME_ZONE);
    }
    

    public int getmTimeZone() {
        return mTimeZone;
    }


    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }


    public long getmId() {
        return mId;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }


    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }


    public String getmCityName() {
        return mCityName;
    }


    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }


    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }


    public void setmCityNameLanguage(String mCityNameLanguage) {
        this.mCityNameLanguage = mCityNameLanguage;
    }


    public int getmType() {
        return mType;
    }


    public void setmType(int mType) {
        this.mType = mType;
    }


    public boolean ismIsLocation() {
        return mIsLocation;
    }


    public void setmIsLocation(boolean mIsLocation) {
        this.mIsLocation = mIsLocation;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SERVER_ID, mCityServerId);
        cv.put(CITY_NAME, mCityName);
        cv.put(CITY_NAME_LANGUAGE, mCityNameLanguage);
        cv.put(TYPE, mType);
        // The boolean is stored as 1 or 0 because the column is INTEGER.
        cv.put(IS_LOCATION, mIsLocation ? 1 : 0);
        cv.put(TIME_ZONE, mTimeZone);

        return cv;
    }

    private void restore(Cursor c) {
        // 数据库相关id
        mId = c.getLong(c.getColumnIndex(_ID));

        mCityServerId = c.getString(c.getColumnIndex(SERVER_ID));
        mCityName = c.getString(c.getColumnIndex(CITY_NAME));
        mCityNameLanguage = c.getString(c.getColumnIndex(CITY_NAME_LANGUAGE));

        mType = c.getInt(c.getColumnIndex(TYPE));
        // Only a stored 1 reads back as true; 0 or any other number gives false.
        mIsLocation = (c.getInt(c.getColumnIndex(IS_LOCATION))) == 1;
        mTimeZone = (c.getInt(c.getColumnIndex(TIME_ZONE)));
    }

    public AddedCity(Cursor c) {
        restore(c);
    }
    
    /**
     * Empty object, filled through the setters before it is inserted.
     */
    public AddedCity() {
        
    }
}
