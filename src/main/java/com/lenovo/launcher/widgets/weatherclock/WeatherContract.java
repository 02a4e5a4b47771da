/*
 * Declares the names shared by the weather database and its content URI: the provider authority,
 * the cities and name_lookup tables with their column names, the cities directory URI and MIME
 * type, and the codes stored in name_lookup's type column. Column names sit in protected
 * interfaces that the public table classes implement, so callers reach them as Cities.NAME or
 * NameLookup.CITY_ID.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.net.Uri;

public final class WeatherContract {

    /**
     * The authority for the weather provider.
     */
    public static final String AUTHORITY = "com.lenovo.launcher.weather";

    /**
     * Private so the class is never instantiated and serves only as a holder of constants.
     */
    private WeatherContract() {
    }

    protected interface CitiesColumns {
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String DESCRIPTOR = "descriptor";

        public static final String HOT = "hot";
        public static final String SELECTED = "selected";

        public static final String PINYIN = "pinyin";
    }

    public static class Cities implements CitiesColumns {
        public static final String TABLE_NAME = "cities";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AUTHORITY + "." + TABLE_NAME;

    }

    protected interface NameLookupColumns {
        public static final String CITY_ID = "city_id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
    }

    public static class NameLookup implements NameLookupColumns {
        public static final String TABLE_NAME = "name_lookup";
        
        /**
         * Values written into NameLookup.TYPE by WeatherDbHelper: 1 for the plain city name, 2 for
         * its pinyin with spaces removed, 3 for pinyin initials.
         */
        public static final int NAME_TYPE_NAME = 1;
        public static final int NAME_TYPE_PINYIN = 2;
        public static final int NAME_TYPE_PINYIN_ACRONYMS = 3;

        /**
         * Name of the index over (type, name) created in WeatherDbHelper.onCreate.
         */
        public static final String INDEX_NAME_LOOKUP_TYPE_NAME = "name_lookup_type_name_index";
    }

}
