/*
 * Opens the SQLite file that holds the category data and creates two tables in it: one row per
 * entry with pn, version, syn, time and blongclass columns, and one pairing an earlier name with a
 * current name. getInstance hands out one shared helper. Other classes read the public table and
 * column name fields to build their SQL, so these fields must match the schema made in onCreate.
 */
package com.lenovo.launcher.category.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class CategoryDBOpenHelper extends SQLiteOpenHelper
{
    // database version
    private static final int    DB_VERSION   = 1;
    // database name
    public static final String  DB_FILENAME  = "categorys.db";

    //the field of table one
    public static String        oringecname="ocname";
    public static String        nowcname="ncname";
    public static String        cnametablename="categorynamefunction";
    //the field of table two
    public static String        tablename="categoryclassfunction";
    public static String        pn = "pn";
    public static String         version = "version";
    public static String         syn="syn";
    public static String         time = "time";
    public static String         blongclass = "blongclass";
    
    private static CategoryDBOpenHelper instance = null;

    /**
     * On API 11 and up, getWritableDatabase opens the file at once, which runs onCreate on first
     * use, and then write-ahead logging is turned on. On older releases the file is opened later,
     * by the first caller that asks for it.
     */
    private CategoryDBOpenHelper(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWritableDatabase().enableWriteAheadLogging();
        }
    }
    
    public static CategoryDBOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CategoryDBOpenHelper.class) {
                if (instance == null) {
                    instance = new CategoryDBOpenHelper(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Closes the database and clears the shared instance, so the next getInstance call builds a
     * new helper. Once instance is null, further calls do nothing.
     */
    @Override
    public synchronized void close() {
        if (instance != null) {
            super.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + pn + " VARCHAR, " + version + " VARCHAR, " + syn + " INTEGER, " + time + " VARCHAR, " + blongclass + " VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + cnametablename + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + oringecname + " VARCHAR, " + nowcname + " VARCHAR)");
    }

    /**
     * Runs only when DB_VERSION is raised above the stored version. Both tables are dropped and
     * rebuilt empty, so every stored row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tablename);
        db.execSQL("DROP TABLE IF EXISTS " + cnametablename);
        onCreate(db);
    }
    
}
