/*
 * Constants for a content provider's location table: its authority and URI, the MIME types for the
 * whole table and for one row, the default ascending-_ID sort order, and the column names that
 * HabitContentProvider uses to build its schema and LeBDLocation uses for its cache queries.
 */
package com.lenovo.weather.location;

import android.net.Uri;
import android.provider.BaseColumns;

public class Habit implements BaseColumns {
    private Habit() {
    }
    
    public static final String AUTHORITY = "com.lenovo.weather.location";
    public static final Uri LOCATION_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/location");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lenovo.weather.location";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lenovo.weather.location";
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";

    public static final String LAC = "Lac";
    public static final String CID = "Cid";
    public static final String LATITUD = "Latitud";
    public static final String LONGITUD = "Longitude";
    public static final String APP_MAC = "App_Mac";
    public static final String AREA = "Area";
    public static final String FREQ = "Freq";
}
