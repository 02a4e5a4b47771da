/*
 * Exposes the cities table of the weather database as a read-only content provider. Only the one
 * cities URI is accepted. Queries go to the shared database helper's readable database, and the
 * returned cursor watches that URI for changes. Insert, delete and update always throw.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.launcher.widgets.weatherclock.WeatherContract.Cities;

/**
 * The weather provider of WeatherContract: read-only access to the cities of weather.db, which
 * WeatherDbHelper fills on first use.
 */
public class CitiesProvider extends ContentProvider {

    /**
     * Match code for the cities URI; the matcher returns NO_MATCH (-1) for anything else.
     */
    private static final int CITIES = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Registered once at class load with the table name as the only path, so a per-row URI
        // such as the table path plus "/5" does not match and is rejected.
        sUriMatcher.addURI(WeatherContract.AUTHORITY, Cities.TABLE_NAME, CITIES);
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database; it is first opened by a query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Unknown URIs are rejected before the database is touched.
        if (sUriMatcher.match(uri) != CITIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The caller's projection, selection, arguments and sort order are passed through
        // unchanged, with no grouping or having clause.
        Cursor c = WeatherDbHelper.getInstance(getContext().getApplicationContext())
                .getReadableDatabase()
                .query(Cities.TABLE_NAME, projection, selection, selectionArgs, null, null,
                        sortOrder);
        // Observers of the cursor are told to requery whenever something calls notifyChange on
        // this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        if (sUriMatcher.match(uri) != CITIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return Cities.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw rather than returning a count of 0, so callers cannot mistake a rejected
        // write for one that matched no rows.
        throw new UnsupportedOperationException("The cities are read-only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The cities are read-only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The cities are read-only: " + uri);
    }
}
