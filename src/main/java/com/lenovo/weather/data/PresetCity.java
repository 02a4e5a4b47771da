/*
 * Defines the SQLite table of preset cities and seeds it from a bundled text asset, reading the
 * whole file into one string, splitting it into lines and inserting one row per line. createTable
 * both creates and seeds the table, and onUpgrade calls it again after dropping the table. The
 * static column names feed the projection map and the ContentValues built here. An instance
 * mirrors one row: restore fills it from a Cursor, and toContentValues turns it back into
 * insertable values.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.WeatherConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PresetCity implements BaseColumns {
    
    public static final String TABLE_NAME = "PresetCity";
    
    public static final String SERVER_ID = "serverId";
    
    public static final String CITY_NAME = "cityName";
    
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";
    
    public static final String TIME_ZONE = "timeZone";
    
    /**
     * There is no IF NOT EXISTS clause, so running this on a database that already has the table
     * throws; onUpgrade drops the table before calling createTable.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
            + " INTEGER PRIMARY KEY," + SERVER_ID + " TEXT," + CITY_NAME + " TEXT," 
            + CITY_NAME_LANGUAGE + " TEXT," + TIME_ZONE + " INTEGER" + ");";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    
    private long mId;
    
    private String mCityServerId;
    
    private String mCityName;
    
    private String mCityNameLanguage;
    
    private int mTimeZone;
    
    public static void createTable(Context context, SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        // Preset cities are only seeded for source type 0
        if (WeatherConfig.getWeatherSourceType(context) == 0) {
            AssetManager am = context.getAssets();
            InputStream is = null;
            try {
                is = am.open("sinaCity.txt");
                String citys = readTextFile(is);
                // Each line: 8-character server id followed by the city name
                String[] oneCity = citys.split("\n");
                // split drops trailing empty strings, so a final newline adds no row. A blank line
                // or a line shorter than 8 characters makes substring throw
                // StringIndexOutOfBoundsException, which the IOException handler below does not
                // catch.
                for (int i = 0; i < oneCity.length; i++) {
                    String id = oneCity[i].substring(0, 8);
                    // trim strips surrounding whitespace, including a trailing carriage return
                    // when the asset uses CRLF line endings.
                    String name = oneCity[i].substring(8).trim();
    
                    ContentValues values = new ContentValues();
                    values.put(PresetCity.SERVER_ID, id);
                    values.put(PresetCity.CITY_NAME, name);
                    // Every seeded row gets the same language tag and time zone 8, whatever the
                    // city.
                    values.put(PresetCity.CITY_NAME_LANGUAGE, "zh-cn");
                    values.put(PresetCity.TIME_ZONE, 8);
                    db.insert(TABLE_NAME, null, values);
                }
            } catch (IOException e) {
                // If the asset cannot be opened, the table stays created but empty, and the
                // exception is only printed.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads until read returns -1, using a buffer sized by available() as the chunk size. toString
     * then decodes the bytes with the platform default charset. An IOException is swallowed, so
     * the result holds whatever was read before it.
     */
    private static String readTextFile(InputStream is) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte [] buffer = new byte[is.available()]; 
            int len;
            while((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            // The asset stream is closed only here, on the success path.
            is.close();
        } catch (IOException e) { }
        return outStream.toString();
    }

    /**
     * Only an upgrade from version 1 rebuilds the table, which discards existing rows and seeds it
     * again from the asset; any other oldVersion leaves the table unchanged.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(context, db);
        }
    }
    
    /**
     * Maps each of the five columns to itself in the caller's map, overwriting any entries already
     * stored under those keys.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMap){
        projectionMap.put(_ID, _ID);
        projectionMap.put(SERVER_ID, SERVER_ID);
        projectionMap.put(CITY_NAME, CITY_NAME);
        projectionMap.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMap.put(TIME_ZONE, TIME_ZONE);
    }

    public long getmId() {
        return mId;
    }

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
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

    /**
     * _ID is left out, so inserting these values lets SQLite assign the id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, mCityServerId);
        values.put(CITY_NAME, mCityName);
        values.put(CITY_NAME_LANGUAGE, mCityNameLanguage);
        values.put(TIME_ZONE, mTimeZone);
        return values;
    }

    /**
     * Looks up each column by name, so the cursor must be positioned on a row and its projection
     * must include all five columns; getColumnIndex returns -1 for a missing one.
     */
    private void restore(Cursor cursor) {
        int index;
        index = cursor.getColumnIndex(PresetCity._ID);
        mId = cursor.getLong(index);
        index = cursor.getColumnIndex(SERVER_ID);
        mCityServerId = cursor.getString(index);
        index = cursor.getColumnIndex(CITY_NAME);
        mCityName = cursor.getString(index);
        index = cursor.getColumnIndex(CITY_NAME_LANGUAGE);
        mCityNameLanguage = cursor.getString(index);
        index = cursor.getColumnIndex(TIME_ZONE);
        mTimeZone = cursor.getInt(index);
    }

    public PresetCity(Cursor cursor) {
        restore(cursor);
    }

    /**
     * Fields keep their Java defaults, and mId stays 0 because it has no setter.
     */
    public PresetCity() {
    }
}
