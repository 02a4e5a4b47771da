/*
 * Describes the CurrentConditions table and maps its rows to objects and back. Each row holds a
 * city server id, an epoch date and an integer temperature. Static members build the table and the
 * projection map. restore fills an instance from a Cursor, and toContentValues produces insert
 * values without _ID.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

public class CurrentConditions implements BaseColumns{
    public static final String TABLE_NAME = "CurrentConditions";
    
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    
    /**
     * 云端对应的serverId
     */
    public static final String CITY_SERVER_ID = "cityServerId";
    
    public static final String EPOCH_DATE = "epochDate";
    
    public static final String TEMPERATURE = "Temperature";   
    
    private long mId;

    private String mCityServerId;
    
    private long mEpochDate;

    /**
     * Held as an int both here and in the INTEGER column, so only whole numbers are stored.
     */
    private int mTemperature;

    private static final String CREATE_TABLE = "CREATE TABLE "
        + TABLE_NAME + " ("
        + _ID + " INTEGER PRIMARY KEY,"
        + CITY_SERVER_ID + " TEXT,"
        + EPOCH_DATE + " LONG,"
        + TEMPERATURE + " INTEGER" + ");";
    
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases upgraded from version 2 or lower get this table created; for later versions
        // nothing is done, and existing rows are never changed here.
        if (oldVersion <= 2) {
            createTable(db);
        }
    }
    
    public static void addProjectionMap(HashMap<String, String> projectMap) {
        projectMap.put(_ID, _ID);
        projectMap.put(CITY_SERVER_ID, CITY_SERVER_ID);
        projectMap.put(EPOCH_DATE, EPOCH_DATE);
        projectMap.put(TEMPERATURE, TEMPERATURE);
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


    public long getmEpochDate() {
        return mEpochDate;
    }


    public void setmEpochDate(long mEpochDate) {
        this.mEpochDate = mEpochDate;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        this.mTemperature = mTemperature;
    }

    /**
     * _ID is omitted, so each insert gets a new rowid; WeatherApi deletes the city's old row
     * before inserting.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CITY_SERVER_ID, mCityServerId);
        cv.put(EPOCH_DATE, mEpochDate);
        cv.put(TEMPERATURE, mTemperature);
        
        return cv;
    }
    
    private void restore(Cursor c) {
        mId = c.getLong(c.getColumnIndex(_ID));
        mCityServerId = c.getString(c.getColumnIndex(CITY_SERVER_ID));
        mEpochDate = c.getLong(c.getColumnIndex(EPOCH_DATE));
        // Columns are read by name, so the cursor must include all four columns.
        mTemperature = c.getInt(c.getColumnIndex(TEMPERATURE));
    }
    
    public CurrentConditions(Cursor c) {
        restore(c);
    }
    
    /**
     * Empty object, filled through the setters before it is stored.
     */
    public CurrentConditions() {
        
    }
}
