/*
 * Defines the HotCity SQLite table, where each row is a server id, a city name, the language of
 * that name and a time zone, and maps its rows to and from HotCity objects. createTable builds the
 * table and, when the configured weather source type is 0, seeds it from a fixed list; onUpgrade
 * rebuilds it when coming from version 1. toContentValues feeds inserts and updates, and the
 * Cursor constructor reads a row back.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lenovo.weather.WeatherConfig;

import java.util.HashMap;

public class HotCity implements BaseColumns {
	public static final String TABLE_NAME = "HotCity";
	public static final String SERVER_ID = "serverId";
	public static final String CITY_NAME = "cityName";
	public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";
	public static final String TIME_ZONE = "timeZone";
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	private long mId;
	private String mCityServerId;
	private String mCityName;
	private String mCityNameLanguage;
	private int mTimeZone;

	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + _ID + " INTEGER PRIMARY KEY," + SERVER_ID + " TEXT,"
			+ CITY_NAME + " TEXT," + CITY_NAME_LANGUAGE + " TEXT,"
			+ TIME_ZONE + " INTEGER" + ");";

	/**
	 * Creates the table and then fills it on the same database handle; the CREATE TABLE has no IF
	 * NOT EXISTS, so the table must not already exist.
	 */
	public static void createTable(Context context, SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		// Only source type 0 gets the built-in list of hot cities
		if (WeatherConfig.getWeatherSourceType(context) == 0) {
		// Each pair is a server id followed by its display name: index 0 goes to SERVER_ID and
		// index 1 to CITY_NAME.
		String[][] hotData = { { "CHXX0008", "北京" }, { "CHXX0116", "上海" }, { "CHXX0037", "广州" },
				{ "CHXX0120", "深圳" }, { "CHXX0133", "天津" }, { "CHXX0044", "杭州" },
				{ "CHXX0123", "东莞" }, { "WMXX1016", "宁波" }, { "CHXX0141", "西安" },
				{ "CHXX0016", "成都" }, { "CHXX0017", "重庆" }, { "CHXX0099", "南京" },
				{ "WMXX1007", "苏州" }, { "CHXX0138", "武汉" }, { "CHXX0140", "厦门" },
				{ "CHXX0031", "福州" }, { "CHXX0076", "昆明" }, { "CHXX0119", "沈阳" },
				{ "CHXX0010", "长春" }, { "CHXX0019", "大连" }, { "CHXX0064", "济南" },
				{ "CHXX0165", "郑州" }, { "CHXX0013", "长沙" }, { "CHXX0448", "合肥" },
				{ "CHXX0046", "哈尔滨" }, { "CHXX0122", "石家庄" }, { "CHXX0097", "南昌" },
				{ "CHXX0028", "佛山" }, { "WMXX1000", "珠海" }, { "CHXX0049", "香港" },
				{ "CHXX0512", "澳门" }, { "TWXX0021", "台北" } };
		for (int i = 0; i < hotData.length; i++) {
			ContentValues values = new ContentValues();
			values.put(SERVER_ID, hotData[i][0]);
			values.put(CITY_NAME, hotData[i][1]);
			// 语言写死为 zh-cn
			values.put(CITY_NAME_LANGUAGE, "zh-cn");
			// Every seeded row gets the same time zone value, 8.
			values.put(TIME_ZONE, 8);
			// One insert per pair, 32 in all, with _id left for SQLite to assign.
			db.insert(TABLE_NAME, null, values);
		}
		}
	}

	/**
	 * Only an upgrade from version 1 drops the table, losing its rows, and rebuilds it through
	 * createTable, which reseeds it only for source type 0; coming from any other old version, the
	 * table is left as it is.
	 */
	public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			createTable(context, db);
		}
	}

	/**
	 * Identity entries for all five columns, so a query through the projection map can name any of
	 * them.
	 */
	public static void addProjectionMap(HashMap<String, String> projectionMa) {
		projectionMa.put(HotCity._ID, HotCity._ID);
		projectionMa.put(HotCity.SERVER_ID, HotCity.SERVER_ID);
		projectionMa.put(HotCity.CITY_NAME, HotCity.CITY_NAME);
		projectionMa.put(HotCity.CITY_NAME_LANGUAGE, HotCity.CITY_NAME_LANGUAGE);
		projectionMa.put(HotCity.TIME_ZONE, HotCity.TIME_ZONE);
	}
	
	public int getmTimeZone() {
		return mTimeZone;
	}

	public void setmTimeZone(int mTimeZone) {
		this.mTimeZone = mTimeZone;
	}
	
	public long getmId() {
		return mId;
	}

	public String getmCityServerId() {
		return mCityServerId;
	}

	public void setmCityServerId(String mCityServerId) {
		this.mCityServerId = mCityServerId;
	}

	public String getmCityName() {
		return mCityName;
	}

	public void setmCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public String getmCityNameLanguage() {
		return mCityNameLanguage;
	}

	public void setmCityNameLanguage(String mCityNameLanguage) {
		this.mCityNameLanguage = mCityNameLanguage;
	}

	/**
	 * The mCityServerId field is written to the SERVER_ID column; mId is left out so SQLite picks
	 * the row id on insert.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(SERVER_ID, mCityServerId);
		values.put(CITY_NAME, mCityName);
		values.put(CITY_NAME_LANGUAGE, mCityNameLanguage);
		values.put(TIME_ZONE, mTimeZone);
		return values;
	}

	/**
	 * Reads the current row by column name; the cursor must be on a row and must include all five
	 * columns, and it is neither moved nor closed here.
	 */
	private void restore(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndex(_ID));
		mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
		mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
		mCityNameLanguage = cursor.getString(cursor
				.getColumnIndex(CITY_NAME_LANGUAGE));
		mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));
	}

	public HotCity(Cursor cursor) {
		restore(cursor);
	}

	public HotCity() {
	}
}
