package com.lenovo.floatview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the edge arcs: the apps chosen for the arcs (check_app), the frequently used apps
 * (common_app) and the recently started apps (umeng_recent_app).
 */
public class CommonAppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "common_app.db";
    /**
     * Raising this version runs onUpgrade, which deletes every stored row in all three tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static CommonAppDatabaseHelper sInstance = null;

    private CommonAppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads cannot create two helpers for the same file. It keeps the
     * application context, so the single instance never holds an Activity.
     */
    public static synchronized CommonAppDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonAppDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // data2 is the activity class; data1 of common_app is 1 when the app is checked
        db.execSQL("CREATE TABLE check_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package TEXT, data2 TEXT)");
        db.execSQL("CREATE TABLE common_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package TEXT, data1 INTEGER, data2 TEXT, count INTEGER)");
        db.execSQL("CREATE TABLE umeng_recent_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "intent TEXT, package TEXT, class TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops and recreates all three tables, so the checked apps, the use counts and
        // the recent apps all start empty.
        db.execSQL("DROP TABLE IF EXISTS check_app");
        db.execSQL("DROP TABLE IF EXISTS common_app");
        db.execSQL("DROP TABLE IF EXISTS umeng_recent_app");
        onCreate(db);
    }
}
