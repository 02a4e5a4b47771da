/*
 * Keeps one process-wide SQLiteOpenHelper for download.db, whose download table holds per row a
 * path, a save path, max and done amounts and a status code from the constants below.
 */
package com.lenovo.launcher.networksdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the resumable downloads: one row per url in table "download".
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "download.db";

    // values of the "status" column
    public static int initStatus = 0;
    public static int startStatus = 1;
    public static int pauseStatus = 2;
    public static int finshStatus = 3;

    private static DBOpenHelper sInstance = null;

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the single instance does not hold on to the
            // caller's context.
            sInstance = new DBOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "path TEXT, savepath TEXT, max INTEGER, done INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored download row, and recreates it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS download");
        onCreate(db);
    }
}
