/*
 * Stores hidden-app placement records in a local SQLite table, keyed by the string form of each
 * item's intent. A nested SQLiteOpenHelper creates the favorites table when the database is first
 * opened, and every public method gets its database from that helper. dbInsertItem updates a row
 * with the same intent text if one exists and inserts one otherwise. dbDeleteItem and dbQuerry
 * match on that same intent text, and dbQuerry copies container, screen and cell values back into
 * a new ShortcutInfo. executeSql runs SQL supplied by the caller inside a transaction.
 */
package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HiddenAppsDB {

    /**
     * These column names are shared by the CREATE statement, the ContentValues keys and the WHERE
     * clauses, so renaming one changes the stored schema.
     */
    static final String TABLE_FAVORITES = "favorites";
    static final String INTENT = "intent";
    static final String CONTAINER = "container";
    static final String SCREENID = "screenId";
    static final String CELLX = "cellX";
    static final String CELLY = "cellY";
    private Context mContext = null;

    private static final String DATABASE_NAME = "hiddenApps.db";
    /**
     * onUpgrade is empty, so raising this number leaves the existing table and its rows unchanged.
     */
    private static final int DATABASE_VERSION = 23;

    private static final String TAG = "Launcher.HiddenAppsDB";
    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS makes a repeated create harmless. Rows are found by their intent text,
            // not by _id, which SQLite assigns because the insert omits it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + INTENT + " TEXT,"
                    + CONTAINER + " LONG,"
                    + SCREENID + " LONG,"
                    + CELLX + " INTEGER,"
                    + CELLY + " INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public HiddenAppsDB(Context ctx) {
        mContext = ctx;
        mOpenHelper = new DatabaseHelper(mContext);
    }

    /**
     * A null item is ignored, but item.intent must be non-null because toString() is called on it.
     * The lookup and the write share one transaction, so they are committed together.
     */
    public void dbInsertItem(ShortcutInfo item) {
        if (item == null) {
            return;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String whereStatement = INTENT + "=? ";
        String[] whereArgs = new String[] {
                item.intent.toString()
        };
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query(TABLE_FAVORITES, null, whereStatement, whereArgs, null, null, null);

            ContentValues values = new ContentValues();
            values.put(INTENT, item.intent.toString());
            values.put(CONTAINER, item.container);
            values.put(SCREENID, item.screenId);
            values.put(CELLX, item.cellX);
            values.put(CELLY, item.cellY);

            // If we already exists, just update it
            if (cursor != null && cursor.getCount() > 0) {
                db.update(TABLE_FAVORITES, values, whereStatement, whereArgs);
            } else {
                db.insert(TABLE_FAVORITES, null, values);
            }
            // Only a transaction marked successful is committed by endTransaction. An SQLException
            // skips this line, so the write is rolled back and only logged.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.w(TAG, "Problem while upgrading contacts", ex);
        } finally {
            db.endTransaction();
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes every row whose intent text equals the argument exactly. A null argument returns
     * without opening the database.
     */
    public void dbDeleteItem(String intent) {
        if (intent == null) {
            return;
        }

        String whereStatement = INTENT + "=? ";
        String[] whereArgs = new String[] {
                intent
        };
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(TABLE_FAVORITES, whereStatement, whereArgs);
        db.close();
    }

    /**
     * Returns null when no row matches. With several matches the loop leaves the last row's values
     * in the result. If an SQLException is caught, the new ShortcutInfo is still returned, holding
     * whatever fields were set before the failure.
     */
    public ShortcutInfo dbQuerry(String intent) {
        ShortcutInfo itemInfo = new ShortcutInfo();
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String whereStatement = INTENT + "=? ";
        String[] whereArgs = new String[] {
            intent
        };
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query(TABLE_FAVORITES, null, whereStatement, whereArgs, null, null, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() < 1) {
                return null;
            }

            Log.d(TAG, "found upgrade cursor count=" + cursor.getCount());

            final int containerIndex = cursor.getColumnIndex("container");
            final int sreenIdIndex = cursor.getColumnIndex("screenId");
            final int cellXIndex = cursor.getColumnIndex("cellX");
            final int cellYIndex = cursor.getColumnIndex("cellY");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                itemInfo.container = cursor.getLong(containerIndex);
                itemInfo.screenId = cursor.getLong(sreenIdIndex);
                itemInfo.cellX = cursor.getInt(cellXIndex);
                itemInfo.cellY = cursor.getInt(cellYIndex);
            }

            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.w(TAG, "Problem while upgrading contacts", ex);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return itemInfo;
    }

    /**
     * Commits only if execSQL returns normally. On an SQLException, endTransaction rolls the
     * statement back and the exception reaches the caller.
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
}
