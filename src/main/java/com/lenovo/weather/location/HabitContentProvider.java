/*
 * Serves one SQLite table, location in habit.db, through content URIs: the table URI for queries,
 * inserts and bulk changes, and table/<id> for a single row. Each call matches the URI with
 * sUriMatcher, builds the SQL around the table name and row id, and runs it on a database that
 * DatabaseHelper opens lazily and creates on first use. Queries register a notification URI and
 * each change calls notifyChange, so open cursors hear of edits. getInstance makes one shared
 * instance outside the framework and gives it a context before onCreate runs; a framework-created
 * instance takes its context from getContext instead.
 */
package com.lenovo.weather.location;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HabitContentProvider extends ContentProvider {
    private static final String LOCATION_TABLE_NAME = "location";

    private static final String DATABASE_NAME = "habit.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Schema built from Habit's names; _ID is INTEGER PRIMARY KEY so SQLite assigns row ids, and
     * nothing makes CID, LAC or the coordinates unique, so repeated values are stored as separate
     * rows.
     */
    private static final String CREATE_TABLE = "CREATE TABLE "
            + LOCATION_TABLE_NAME + " (" + Habit._ID
            + " INTEGER PRIMARY KEY"+","
            + Habit.LAC + " INTEGER" + "," 
            + Habit.CID + " INTEGER" + "," 
            + Habit.LATITUD + " DOUBLE" + ","
            + Habit.LONGITUD + " DOUBLE" + ","
            + Habit.APP_MAC + " TEXT" + "," 
            + Habit.AREA + " TEXT" + "," 
            + Habit.FREQ + " INTEGER" + ");";

    /**
     * Every exposed column maps to itself; a null projection in query selects all of them.
     */
    private static HashMap<String, String> sNotesProjectionMap;
    private static final UriMatcher sUriMatcher;
    private static final int LOCATIONS = 1;
    private static final int LOCATION_ID = 2;
    private DatabaseHelper mOpenHelper;
    private Context mContext;
    
    /**
     * Shared instance from getInstance, separate from any instance the framework creates itself;
     * both open the same database file.
     */
    private static HabitContentProvider sInstance;
    
    /**
     * The first caller's context is kept; later calls return the same object and ignore their
     * argument.
     */
    public static final HabitContentProvider getInstance(Context context) {
    	if (sInstance == null) {
    		sInstance = new HabitContentProvider();
    		sInstance.mContext = context;
    		sInstance.onCreate();
    	}
    	return sInstance;
    }

    private Context getContextExt() {
        return this.mContext;
    }

    @Override
    public boolean onCreate() {
    	// getInstance sets mContext before calling this; a framework-created provider has none yet
    	// and takes it from getContext.
    	if (mContext == null)
    	{
    		mContext = getContext();
    	}
        // The helper does not open the database here; the first getReadableDatabase or
        // getWritableDatabase call creates or upgrades it.
        mOpenHelper = new DatabaseHelper(mContext);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case LOCATIONS: {
            return Habit.CONTENT_TYPE;
        }
        case LOCATION_ID: {
            return Habit.CONTENT_ITEM_TYPE;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
        case LOCATIONS: {
            qb.setTables(LOCATION_TABLE_NAME);
        	qb.setProjectionMap(sNotesProjectionMap);
            break;
        }
        case LOCATION_ID: {
            qb.setTables(LOCATION_TABLE_NAME);
        	qb.setProjectionMap(sNotesProjectionMap);
            // Segment 1 is the id: for .../location/7 this adds _id=7, which SQLiteQueryBuilder
            // ANDs with any caller selection. The # pattern in sUriMatcher lets only digits reach
            // this point.
            qb.appendWhere(Habit._ID + "=" + uri.getPathSegments().get(1));
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }

        String orderBy;
        // A null or empty sortOrder falls back to ascending _ID, so unsorted reads return the
        // lowest id first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = Habit.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs,
                null, null, orderBy);
        // Registered on the request URI, so a later notifyChange on that URI or on a row URI
        // beneath it reaches this cursor's observers.
        cursor.setNotificationUri(getContextExt().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // The row is inserted from a copy; a null argument gives an empty set of values.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only the table URI accepts inserts; a row URI falls to the default case and throws.
        switch (sUriMatcher.match(uri)) {
        case LOCATIONS: {
            long rowId = db.insert(LOCATION_TABLE_NAME, null, values);
            // insert returns -1 on failure; a success such as row 12 yields .../location/12, which
            // is announced to observers and returned.
            if (rowId > 0) {
                Uri weatherUri = ContentUris.withAppendedId(
                        Habit.LOCATION_CONTENT_URI, rowId);
                getContextExt().getContentResolver().notifyChange(weatherUri, null);
                return weatherUri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case LOCATIONS: {
            count = db.delete(LOCATION_TABLE_NAME, where, whereArgs);
            break;
        }
        case LOCATION_ID: {
            String id = uri.getPathSegments().get(1);
            // The caller's where is wrapped in parentheses after the id, e.g. id 7 with "Freq<3 OR
            // Lac=1" gives _id=7 AND (Freq<3 OR Lac=1), so an OR cannot widen the delete beyond
            // that row.
            count = db.delete(
                    LOCATION_TABLE_NAME,
                    Habit._ID
                            + "="
                            + id
                            + (!TextUtils.isEmpty(where) ? " AND (" + where
                                    + ')' : ""), whereArgs);
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }
        // Observers are notified even when no row was deleted.
        getContextExt().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case LOCATIONS: {
            count = db.update(LOCATION_TABLE_NAME, values, where, whereArgs);
            break;
        }
        case LOCATION_ID: {
            String id = uri.getPathSegments().get(1);
            // Same id-and-where combination as in delete, so the update touches at most the
            // addressed row.
            count = db.update(
                    LOCATION_TABLE_NAME,
                    values,
                    Habit._ID
                            + "="
                            + id
                            + (!TextUtils.isEmpty(where) ? " AND (" + where
                                    + ')' : ""), whereArgs);
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }
        getContextExt().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Creates the table on first open at DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Moving to a newer DATABASE_VERSION drops the table and recreates it empty, so all
            // stored rows are lost.
            db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE_NAME);
            onCreate(db);
        }
    }

    static {
        // Only location and location/<digits> are accepted; anything else gives NO_MATCH, which
        // every method turns into IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(Habit.AUTHORITY, LOCATION_TABLE_NAME, LOCATIONS);
        sUriMatcher.addURI(Habit.AUTHORITY, LOCATION_TABLE_NAME + "/#",
                LOCATION_ID);

        sNotesProjectionMap = new HashMap<String, String>();
        sNotesProjectionMap.put(Habit._ID, Habit._ID);
        sNotesProjectionMap.put(Habit.LAC, Habit.LAC);
        sNotesProjectionMap.put(Habit.CID, Habit.CID);
        sNotesProjectionMap.put(Habit.LATITUD, Habit.LATITUD);
        sNotesProjectionMap.put(Habit.LONGITUD, Habit.LONGITUD);
        sNotesProjectionMap.put(Habit.APP_MAC, Habit.APP_MAC);
        sNotesProjectionMap.put(Habit.AREA, Habit.AREA);
        sNotesProjectionMap.put(Habit.FREQ, Habit.FREQ);
    }
}
