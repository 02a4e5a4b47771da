/*
 * Keeps a list of app titles in a one-table SQLite database. Titles go in one row per insert and
 * come out through a query that returns every non-null title in table order. Insert and delete
 * each open a writable database and close it before returning. The query and executeSql run inside
 * transactions and leave the database open. DatabaseHelper creates the table on first open, and
 * its onUpgrade is empty, so raising the version keeps existing tables as they are.
 */
package com.lenovo.launcher.childrenmode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.launcher.ShortcutInfo;

import java.util.ArrayList;

public class ChildrenModeDB {
    private static final String TAG = "Launcher.ChildrenModeDB";

    /**
     * Shared by the data methods and by the helper's CREATE statement, so both must use the same
     * name.
     */
    static final String TABLE_FAVORITES = "favorites";

    private static final String DATABASE_NAME = "childreMode.db";
    /**
     * Passed to SQLiteOpenHelper; a higher value than the one on disk makes it call onUpgrade.
     */
    private static final int DATABASE_VERSION = 23;

    private DatabaseHelper mOpenHelper;
    private Context mContext = null;

    public ChildrenModeDB(Context ctx) {
        mContext = ctx;
        mOpenHelper = new DatabaseHelper(mContext);
    }

    /**
     * Stores only the title; _id is an INTEGER PRIMARY KEY, so SQLite assigns it. A null info
     * writes nothing, and a null title is stored as SQL NULL.
     */
    public void dbInsertItem(ShortcutInfo info) {
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("title", (info.title != null) ? info.title.toString() : null);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.insert(TABLE_FAVORITES, null, values);
            db.close();
        }
    }

    /**
     * Deletes every row whose title equals the argument, so duplicate titles are all removed
     * together; a null title deletes nothing.
     */
    public void dbDeleteItem(String title) {
        if (title != null) {
            final String where = "title=? ";
            final String[] selectionArgs = { title } ;
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.delete(TABLE_FAVORITES, where, selectionArgs);
            db.close();
        }
    }

    /**
     * Returns an empty list when the cursor is null or an SQLException is thrown; rows with a null
     * title are skipped.
     */
    public ArrayList<String> dbQuerry() {
        ArrayList<String> applist = new ArrayList<String>();
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = null;
        db.beginTransaction();
        try {
            c = db.query(TABLE_FAVORITES, new String[]{"title"}, null, null, null, null, null);
            if (c == null) {
                return applist;
            }
            final int titleIndex = c.getColumnIndex("title");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                final String titleValues = c.getString(titleIndex);
                if (titleValues != null) {
                    applist.add(titleValues);
                }
            }
            // Marks the transaction successful so endTransaction commits it instead of rolling it
            // back.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.w(TAG, "Problem while upgrading contacts", ex);
        } finally {
            // Ends the transaction on every path, including the early return for a null cursor,
            // then closes the cursor if one was opened.
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }

        return applist;
    }

    /**
     * Runs one SQL statement in a transaction; if execSQL throws, endTransaction rolls back and
     * the exception reaches the caller.
     */
    public void executeSql(String sql) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS keeps the statement harmless if the table is already present.
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT" + ");";

            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
