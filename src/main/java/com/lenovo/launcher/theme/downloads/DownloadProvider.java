/*
 * Serves one SQLite table through a content provider. A static UriMatcher sorts each URI into the
 * whole table or one numeric row, and SqlSelection turns that into a WHERE clause with its
 * arguments for query, update and delete. All calls share one DatabaseHelper. Insert and update
 * stamp the last-modification column before writing. A write that changes a row notifies observers
 * of the table URI, which is also the notification URI of every query cursor.
 */
package com.lenovo.launcher.theme.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Holds the download table (Downloads.Impl) in a database of its own. Every change is
 * announced on Downloads.Impl.CONTENT_URI, so loaders and observers of the table follow the
 * downloads as they progress.
 */
public class DownloadProvider extends ContentProvider {
    private static final String DATABASE_NAME = "theme_downloads.db";
    private static final int DATABASE_VERSION = 1;

    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // "#" matches only a number, so a URI such as my_downloads/abc gets NO_MATCH, and insert
        // and SqlSelection reject it.
        sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads", MY_DOWNLOADS);
        sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Total bytes defaults to -1, the value DownloadService writes when the length is
            // unknown. Current bytes defaults to 0, which DownloadService reads as nothing
            // downloaded yet.
            db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + " ("
                    + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Downloads.Impl.COLUMN_URI + " TEXT, "
                    + Downloads.Impl.COLUMN_TITLE + " TEXT, "
                    + Downloads.Impl.COLUMN_DESCRIPTION + " TEXT, "
                    + Downloads.Impl.COLUMN_MIME_TYPE + " TEXT, "
                    + Downloads.Impl.COLUMN_LOCAL_FILENAME + " TEXT, "
                    + Downloads.Impl.COLUMN_STATUS + " INTEGER, "
                    + Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                    + Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
                    + Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the file, and creates the table if needed, only on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case MY_DOWNLOADS:
                return "vnd.android.cursor.dir/download";
            case MY_DOWNLOADS_ID:
                return "vnd.android.cursor.item/download";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SqlSelection where = new SqlSelection(uri, selection, selectionArgs);
        // AUTOINCREMENT ids only rise, so the default _ID order lists rows oldest first.
        Cursor cursor = mOpenHelper.getReadableDatabase().query(Downloads.Impl.TABLE, projection,
                where.mSelection, where.mArgs, null, null,
                sortOrder != null ? sortOrder : Downloads.Impl._ID);
        // Every cursor watches the table URI, the only URI notifyChange announces, so even a
        // one-row cursor refreshes when any row changes.
        cursor.setNotificationUri(getContext().getContentResolver(), Downloads.Impl.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sURIMatcher.match(uri) != MY_DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Copying keeps the timestamp out of the caller's object.
        ContentValues row = new ContentValues(values);
        row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        long id = mOpenHelper.getWritableDatabase().insert(Downloads.Impl.TABLE, null, row);
        // SQLiteDatabase.insert returns -1 on failure; then nothing is announced and the caller
        // gets null. Otherwise, id 7 gives my_downloads/7.
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Works on the table or on one row; every matching row gets a new last-modification time.
        SqlSelection where = new SqlSelection(uri, selection, selectionArgs);
        ContentValues row = new ContentValues(values);
        row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        int count = mOpenHelper.getWritableDatabase().update(Downloads.Impl.TABLE, row,
                where.mSelection, where.mArgs);
        // A conditional update that matched nothing, as DownloadService issues once a row's status
        // has moved on, wakes no observer.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlSelection where = new SqlSelection(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().delete(Downloads.Impl.TABLE,
                where.mSelection, where.mArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Downloads.Impl.CONTENT_URI, null);
    }

    /**
     * The caller's selection, narrowed to one row for an id URI.
     */
    private static class SqlSelection {
        final String mSelection;
        final String[] mArgs;

        /**
         * For a row URI the id condition comes first, with its argument at index 0. The caller's
         * selection is wrapped in parentheses so an OR in it cannot widen the match:
         * my_downloads/7 with "status = ?" and {"192"} becomes "_id = ? AND (status = ?)" with
         * {"7", "192"}.
         */
        SqlSelection(Uri uri, String selection, String[] selectionArgs) {
            switch (sURIMatcher.match(uri)) {
                case MY_DOWNLOADS:
                    mSelection = selection;
                    mArgs = selectionArgs;
                    break;
                case MY_DOWNLOADS_ID: {
                    String idWhere = Downloads.Impl._ID + " = ?";
                    String id = uri.getLastPathSegment();
                    // With no selection, the caller's arguments are dropped and only the id is
                    // bound.
                    if (TextUtils.isEmpty(selection)) {
                        mSelection = idWhere;
                        mArgs = new String[] { id };
                    } else {
                        mSelection = idWhere + " AND (" + selection + ")";
                        // Null arguments count as none, leaving an array that holds just the id.
                        int n = selectionArgs == null ? 0 : selectionArgs.length;
                        mArgs = new String[n + 1];
                        mArgs[0] = id;
                        if (n > 0) {
                            System.arraycopy(selectionArgs, 0, mArgs, 1, n);
                        }
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
    }
}
