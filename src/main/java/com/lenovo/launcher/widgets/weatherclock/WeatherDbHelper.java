/*
 * Builds and fills a local SQLite database of cities used for weather lookup. When the database
 * file is first created, onCreate makes the cities and name_lookup tables plus an index, then
 * initData joins city entries from SinaCities with descriptors from WeatherCities, marks hot
 * cities from a fixed list and hands the result to insertCities. insertCities writes each city row
 * and its lookup rows (name, spaceless pinyin, initials) inside one transaction through two reused
 * compiled statements, then notifies observers of the cities URI. Callers share a single helper
 * through getInstance.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lenovo.launcher.widgets.weatherclock.WeatherContract.Cities;
import com.lenovo.launcher.widgets.weatherclock.WeatherContract.NameLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WeatherDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "WeatherDbHelper";

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "weather.db";

    private Context mContext;

    /**
     * Insert or replace means a repeated _id deletes the earlier row and inserts a new one;
     * selected is not listed, so the new row takes its default of 0.
     */
    private static final String INSERT_CITY = WeatherClock.concat(
            "insert or replace into ", Cities.TABLE_NAME, "(",
            Cities._ID, ", ",
            Cities.NAME, ", ",
            Cities.DESCRIPTOR, ", ",
            Cities.HOT, ", ",
            Cities.PINYIN, ") values(?, ?, ?, ?, ?)");

    /**
     * Insert or ignore against the (city_id, name) primary key silently skips a second identical
     * name for the same city.
     */
    private static final String INSERT_NAME_LOOKUP = WeatherClock.concat(
            "insert or ignore into ", NameLookup.TABLE_NAME, "(",
            NameLookup.CITY_ID, ", ",
            NameLookup.NAME, ", ",
            NameLookup.TYPE, ") values(?, ?, ?)");
    
    private static WeatherDbHelper sInstance;

    /**
     * Checks without a lock first; newInstance repeats the check under the class lock so two
     * callers racing past the first check still create one helper.
     */
    public static WeatherDbHelper getInstance(Context context) {
        if (sInstance == null) {
            newInstance(context);
        }
        return sInstance;
    }

    public static synchronized void newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherDbHelper(context);
        }
    }

    /**
     * Used only by the singleton path, with the fixed file name and version 1.
     */
    private WeatherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The factory argument is not used; null is always passed to the superclass.
     */
    public WeatherDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // City ids are stored as TEXT with a UNIQUE constraint, and descriptor and pinyin are NOT
        // NULL, which is why insertCity turns a null descriptor into an empty string.
        db.execSQL(WeatherClock.concat(
                "CREATE TABLE ", Cities.TABLE_NAME, " (",
                Cities._ID, " TEXT UNIQUE NOT NULL, ",
                Cities.NAME, " TEXT NOT NULL, ",
                Cities.DESCRIPTOR, " TEXT NOT NULL, ",
                Cities.HOT, " INTEGER NOT NULL DEFAULT 0, ",
                Cities.SELECTED, " INTEGER NOT NULL DEFAULT 0, ",
                Cities.PINYIN, " TEXT NOT NULL",
                ")"));

        // The composite key lets one city own several lookup names while each (city, name) pair
        // appears once.
        db.execSQL(WeatherClock.concat(
                "CREATE TABLE ", NameLookup.TABLE_NAME, " (",
                NameLookup.CITY_ID, " TEXT, ",
                NameLookup.NAME, " TEXT, ",
                NameLookup.TYPE, " INTEGER, ",
                " PRIMARY KEY (", NameLookup.CITY_ID, ", ", NameLookup.NAME, ")",
                ")"));
        db.execSQL(WeatherClock.concat(
                "CREATE INDEX ", NameLookup.INDEX_NAME_LOOKUP_TYPE_NAME,
                " ON ", NameLookup.TABLE_NAME, " (",
                NameLookup.TYPE, ", ", NameLookup.NAME, ")"));
        
        // Data is loaded with the db handed to onCreate; since onUpgrade is empty, this is the
        // only place cities are loaded.
        initData(db);
    }

    /**
     * Each SinaCities entry must contain a space: part 0 is the id and part 1 the name, so an
     * entry "X Y" gives id X and name Y. Cities whose name is not a key of the descriptor map are
     * dropped.
     */
    private void initData(SQLiteDatabase db) {
		Map<String, String> cityDescMap = getCityDescMap();
		List<String> hotCityList = getHotCityList();
		Pattern separator = Pattern.compile(" ");
		List<CityInfo> cityList = new ArrayList<CityInfo>();
		for (String city : SinaCities.getCities()) {
			String[] cityInfo = separator.split(city);
			String cityId = cityInfo[0];
			String cityName = cityInfo[1];
			// A name that maps to null still passes containsKey, so single-part WeatherCities
			// entries are kept with a null descriptor.
			if (cityDescMap.containsKey(cityName)) {
			    cityList.add(new CityInfo(cityId, cityName, cityDescMap.get(cityName), hotCityList.contains(cityName)));
			}
		}
        insertCities(db, cityList);		
	}

    /**
     * Splits each WeatherCities entry on '/' and keys it by its last part; "A/B/C" maps C to "AB",
     * while "C" alone maps C to null. A later entry with the same last part overwrites an earlier
     * one.
     */
    private Map<String, String> getCityDescMap() {
        Pattern cityNameDivider = Pattern.compile("/");
        Map<String, String> mCityDescMap = new HashMap<String, String>();
        String[] cityEnties = WeatherCities.getCities();
        for (String cityEntry : cityEnties) {
            String[] cityNameEntries = cityNameDivider.split(cityEntry);
            if (cityNameEntries.length == 1) {
                mCityDescMap.put(cityNameEntries[cityNameEntries.length - 1], null);
            } else if (cityNameEntries.length > 1) {
                mCityDescMap.put(cityNameEntries[cityNameEntries.length - 1],
                        getCityDesc(cityNameEntries));
            }
        }
        return mCityDescMap;
    }

	/**
	 * Exact name matches against this list decide each city's hot flag.
	 */
	private List<String> getHotCityList() {
		return Arrays.asList(new String[] { "北京", "上海", "广州", "深圳", "天津", "杭州",
				"东莞", "宁波", "西安", "成都", "重庆", "南京", "苏州", "武汉", "厦门", "福州", "昆明",
				"沈阳", "长春", "大连", "济南", "郑州", "长沙", "合肥", "哈尔滨", "石家庄", "南昌",
				"佛山", "珠海", "香港", "澳门", "台北" });
	}

    /**
     * Joins every part except the last with no separator; a one-element array gives the empty
     * string.
     */
    public static String getCityDesc(String[] cityNameEntries) {
        StringBuilder bldr = new StringBuilder();
        int length = cityNameEntries.length - 1;
        for (int i = 0; i < length; ++i) {
            bldr.append(cityNameEntries[i]);
        }
        return bldr.toString();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Left empty, so a version change keeps the existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Binds values in the column order of INSERT_CITY and stores hot as 1 or 0.
     */
    private static void insertCity(SQLiteStatement insertCity,
            CityInfo cityInfo) {
        // The compiled statement is shared across all cities, so old bindings are cleared before
        // each reuse.
        insertCity.clearBindings();
        insertCity.bindString(1, cityInfo.getId());
        insertCity.bindString(2, cityInfo.getName());
        insertCity.bindString(3,
                cityInfo.getDescriptor() == null ? "" : cityInfo.getDescriptor());
        insertCity.bindLong(4, cityInfo.isHotCity() ? 1 : 0);
        insertCity.bindString(5, cityInfo.getPinyin());
        insertCity.executeInsert();
    }

    private static void insertNameLookup(SQLiteStatement insertNameLookup,
            CityInfo cityInfo) {
        insertNameLookup.clearBindings();
        insertNameLookup.bindString(1, cityInfo.getId());
        insertNameLookup.bindString(2, cityInfo.getName());
        insertNameLookup.bindLong(3, NameLookup.NAME_TYPE_NAME);
        insertNameLookup.executeInsert();

        // Pinyin rows are skipped when the pinyin equals the name ignoring case, which avoids a
        // second row identical to the name row.
        if (!cityInfo.getPinyin().equalsIgnoreCase(cityInfo.getName())) {
            String pinyin = cityInfo.getPinyin();
            insertNameLookup.clearBindings();
            insertNameLookup.bindString(1, cityInfo.getId());
            insertNameLookup.bindString(2, removeSpaces(pinyin));
            insertNameLookup.bindLong(3, NameLookup.NAME_TYPE_PINYIN);
            insertNameLookup.executeInsert();

            String pinyinAcronyms = WeatherClock.getInitials(pinyin);
            // Initials of one character or fewer are not stored.
            if (pinyinAcronyms.length() > 1) {
                insertNameLookup.clearBindings();
                insertNameLookup.bindString(1, cityInfo.getId());
                insertNameLookup.bindString(2, pinyinAcronyms);
                insertNameLookup.bindLong(3, NameLookup.NAME_TYPE_PINYIN_ACRONYMS);
                insertNameLookup.executeInsert();
            }
        }
    }

    /**
     * Drops only the ' ' character, keeping other whitespace; "bei jing" becomes "beijing".
     */
    public static String removeSpaces(String str) {
        StringBuilder bldr = new StringBuilder();
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c != ' ') {
                bldr.append(c);
            }
        }
        return bldr.toString();
    }

    public void insertCities(SQLiteDatabase db, List<CityInfo> cityList) {
        Log.d(TAG, "Insert cities");
        SQLiteStatement insertCity = null;
        SQLiteStatement insertNameLookup = null;
        try {
            insertCity = db.compileStatement(INSERT_CITY);
            insertNameLookup = db.compileStatement(INSERT_NAME_LOOKUP);
            // Statements are compiled before the transaction starts, so if compiling fails the
            // finally block closes only what was created and finds no transaction to end.
            db.beginTransaction();
            for (CityInfo cityInfo : cityList) {
                insertCity(insertCity, cityInfo);
                insertNameLookup(insertNameLookup, cityInfo);
            }
            // Without this call, endTransaction in the finally block would roll back every insert.
            db.setTransactionSuccessful();
        } finally {
            if (insertCity != null) {
                insertCity.close();
            }
            if (insertNameLookup != null) {
                insertNameLookup.close();
            }
            // Guards against ending a transaction when an exception struck before beginTransaction
            // ran.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // Reached only when no exception escaped, after the transaction has been ended.
        mContext.getContentResolver().notifyChange(Cities.CONTENT_URI, null);
    }
    

}
