package com.lenovo.weather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Schema of the WeatherSettings table: one row per setting, a name and its value as text.
 */
public class WeatherSettings implements BaseColumns {
    public static final String TABLE_NAME = "WeatherSettings";

    public static final String NAME = "name";

    public static final String VALUE = "value";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * NAME is UNIQUE: a second row with the same name fails unless the insert replaces on
     * conflict.
     */
    private static final String CREATE_TABLE = "CREATE TABLE "
        + TABLE_NAME + " ("
        + _ID + " INTEGER PRIMARY KEY,"
        + NAME + " TEXT UNIQUE,"
        + VALUE + " TEXT" + ");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * The table came with database version 4, so older databases get it here.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases from version 3 or older lack the table; creating it again where it exists
        // would fail.
        if (oldVersion <= 3) {
            createTable(db);
        }
    }
}
