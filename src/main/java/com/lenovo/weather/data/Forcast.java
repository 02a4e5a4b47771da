/*
 * Maps one row of the Forcast SQLite table to a Java object and back, and owns that table's
 * schema. The static side builds the table with createTable and fills a query projection map with
 * its column names. An instance is either filled through its setters and turned into ContentValues
 * for an insert or update, or read from a Cursor row by the Cursor constructor. The column
 * constants are the one list of names shared by the CREATE TABLE text, addProjectionMap,
 * toContentValues and restore, so a column added in one of those places needs adding in all four.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

public class Forcast implements BaseColumns {
	public static final String TABLE_NAME = "Forcast";
	/**
	 * Column names; the string value, not the constant name, is what the database stores and what
	 * cursors and ContentValues are keyed by.
	 */
	public static final String CITY_SERVER_ID = "cityServerId";
	public static final String FORCAST_LANGUAGE = "forcastLanguage";
	public static final String EPOCH_DATE = "epochDate";
	public static final String PUBLISH_TIME = "publishTime";
	public static final String SUN_EPOCH_RISE = "sunEpochRise";
	public static final String SUN_EPOCH_SET = "sunEpochSet";
	public static final String MAX_TEMPERATURE = "maxTemperature";
	public static final String MIN_TEMPERATURE = "minTemperature";
	public static final String MAX_REAL_FEEL_TEMPERATURE = "maxRealFeelTemperature";
	public static final String MIN_REAL_FEEL_TEMPERATURE = "minRealFeelTemperature";
	public static final String WEATHER_ID_DAY = "weatherIdDay";
	public static final String WEATHER_ID_NIGHT = "weatherIdNight";
	public static final String WEATHER_DAY = "weatherDay";
	public static final String WEATHER_NIGHT = "weatherNight";
	public static final String WIND_DIRECTION_DAY = "windDirectionDay";
	public static final String WIND_POWER_DAY = "windPowerDay";
	public static final String WIND_DIRECTION_NIGHT = "windDirectionNight";
	public static final String WIND_POWER_NIGHT = "windPowerNight";
	public static final String UV_VALUE = "UVValue";
	public static final String AIR_QUALITY_VALUE = "airQualityValue";
	public static final String SSD_VALUE = "ssdValue";
	public static final String XC_VALUE = "xcValue";
	public static final String CY_VALUE = "cyValue";
	public static final String GM_VALUE = "gmValue";
	public static final String YD_VALUE = "ydValue";
	public static final String DS_VALUE = "dsValue";
	public static final String LS_VALUE = "lsValue";
	public static final String LINK = "link";
	/**
	 * Orders rows by the primary key, smallest _id first.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Row id; it has no setter and is set only by restore, so an object built with the no-argument
	 * constructor keeps 0 here until it is read back from a cursor.
	 */
	private long mId;
	private String mCityServerId;
	private String mForcastLanguage;
	private long mEpochDate;
	private long mPublishTime;
	private long mSunEpochRise;
	private long mSunEpochSet;
	private int mMaxTemperature;
	private int mMinTemperature;
	private int mMaxRealFeelTemperature;
	private int mMinRealFeelTemperature;
	private int mWeatherIdDay;
	private int mWeatherIdNight;
	private String mWeatherDay;
	private String mWeatherNight;
	private String mWindDirectionDay;
	private String mWindPowerDay;
	private String mWindDirectionNight;
	private String mWindPowerNight;
	private String mUVValue;
	private String mAirQualityValue;
	private String mSsdValue;
	private String mXcValue;
	private String mCyValue;
	private String mGmValue;
	private String mYdValue;
	private String mDsValue;
	private String mLsValue;
	private String mLink;

	/**
	 * _id is an INTEGER PRIMARY KEY, so SQLite fills it in when an insert leaves it out, which
	 * toContentValues does. The time columns are declared LONG, a type name SQLite gives NUMERIC
	 * affinity, so whole numbers are still stored as integers. No column besides _id is unique, so
	 * inserting the same city, language and date twice gives two rows.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + _ID + " INTEGER PRIMARY KEY," + CITY_SERVER_ID + " TEXT,"
			+ FORCAST_LANGUAGE + " TEXT,"
			+ EPOCH_DATE + " LONG,"
			+ PUBLISH_TIME + " LONG,"
			+ SUN_EPOCH_RISE + " LONG," + SUN_EPOCH_SET + " LONG,"
			+ MAX_TEMPERATURE + " INTEGER,"
			+ MIN_TEMPERATURE + " INTEGER,"
			+ MAX_REAL_FEEL_TEMPERATURE + " INTEGER,"
			+ MIN_REAL_FEEL_TEMPERATURE + " INTEGER,"
			+ WEATHER_ID_DAY + " INTEGER,"
			+ WEATHER_ID_NIGHT + " INTEGER,"
			+ WEATHER_DAY + " TEXT,"
			+ WEATHER_NIGHT + " TEXT,"
			+ WIND_DIRECTION_DAY + " TEXT,"
			+ WIND_POWER_DAY + " TEXT,"
			+ WIND_DIRECTION_NIGHT + " TEXT,"
			+ WIND_POWER_NIGHT + " TEXT,"
			+ UV_VALUE + " TEXT,"
			+ AIR_QUALITY_VALUE + " TEXT,"
			+ SSD_VALUE + " TEXT,"
			+ XC_VALUE + " TEXT,"
			+ CY_VALUE + " TEXT,"
			+ GM_VALUE + " TEXT,"
			+ YD_VALUE + " TEXT,"
			+ DS_VALUE + " TEXT,"
			+ LS_VALUE + " TEXT,"
			+ LINK + " TEXT" + ");";

	/**
	 * Runs a plain CREATE TABLE with no IF NOT EXISTS, so calling it on a database that already
	 * holds the table makes execSQL throw; call it only on first creation or after the table has
	 * been dropped.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds one identity entry per column, _id included, so a projection built from this map lets
	 * each of these names through unchanged; a column added to the schema but not here will be
	 * missing from the map. Entries already in the map under the same keys are overwritten.
	 */
	public static void addProjectionMap(HashMap<String, String> projectionMa) {
		projectionMa.put(Forcast._ID, Forcast._ID);
		projectionMa.put(Forcast.CITY_SERVER_ID, Forcast.CITY_SERVER_ID);
		projectionMa.put(Forcast.FORCAST_LANGUAGE, Forcast.FORCAST_LANGUAGE);
		projectionMa.put(Forcast.EPOCH_DATE, Forcast.EPOCH_DATE);
		projectionMa.put(Forcast.PUBLISH_TIME, Forcast.PUBLISH_TIME);
		projectionMa.put(Forcast.SUN_EPOCH_RISE, Forcast.SUN_EPOCH_RISE);
		projectionMa.put(Forcast.SUN_EPOCH_SET, Forcast.SUN_EPOCH_SET);
		projectionMa.put(Forcast.MAX_TEMPERATURE, Forcast.MAX_TEMPERATURE);
		projectionMa.put(Forcast.MIN_TEMPERATURE, Forcast.MIN_TEMPERATURE);
		projectionMa.put(Forcast.MAX_REAL_FEEL_TEMPERATURE, Forcast.MAX_REAL_FEEL_TEMPERATURE);
		projectionMa.put(Forcast.MIN_REAL_FEEL_TEMPERATURE, Forcast.MIN_REAL_FEEL_TEMPERATURE);
		projectionMa.put(Forcast.WEATHER_ID_DAY, Forcast.WEATHER_ID_DAY);
		projectionMa.put(Forcast.WEATHER_ID_NIGHT, Forcast.WEATHER_ID_NIGHT);
		projectionMa.put(Forcast.WEATHER_DAY, Forcast.WEATHER_DAY);
		projectionMa.put(Forcast.WEATHER_NIGHT, Forcast.WEATHER_NIGHT);
		projectionMa.put(Forcast.WIND_DIRECTION_DAY, Forcast.WIND_DIRECTION_DAY);
		projectionMa.put(Forcast.WIND_POWER_DAY, Forcast.WIND_POWER_DAY);
		projectionMa.put(Forcast.WIND_DIRECTION_NIGHT, Forcast.WIND_DIRECTION_NIGHT);
		projectionMa.put(Forcast.WIND_POWER_NIGHT, Forcast.WIND_POWER_NIGHT);
		projectionMa.put(Forcast.UV_VALUE, Forcast.UV_VALUE);
		projectionMa.put(Forcast.AIR_QUALITY_VALUE, Forcast.AIR_QUALITY_VALUE);
		projectionMa.put(Forcast.SSD_VALUE, Forcast.SSD_VALUE);
		projectionMa.put(Forcast.XC_VALUE, Forcast.XC_VALUE);
		projectionMa.put(Forcast.CY_VALUE, Forcast.CY_VALUE);
		projectionMa.put(Forcast.GM_VALUE, Forcast.GM_VALUE);
		projectionMa.put(Forcast.YD_VALUE, Forcast.YD_VALUE);
		projectionMa.put(Forcast.DS_VALUE, Forcast.DS_VALUE);
		projectionMa.put(Forcast.LS_VALUE, Forcast.LS_VALUE);
		projectionMa.put(Forcast.LINK, Forcast.LINK);
	}

	/**
	 * No matching setter exists; the id comes only from a cursor row.
	 */
	public long getmId() {
		return mId;
	}

	public String getmCityServerId() {
		return mCityServerId;
	}

	public void setmCityServerId(String mCityServerId) {
		this.mCityServerId = mCityServerId;
	}

	public String getmForcastLanguage() {
		return mForcastLanguage;
	}

	public void setmForcastLanguage(String mForcastLanguage) {
		this.mForcastLanguage = mForcastLanguage;
	}

	public long getmEpochDate() {
		return mEpochDate;
	}

	public void setmEpochDate(long mEpochDate) {
		this.mEpochDate = mEpochDate;
	}

	public long getmPublishTime() {
		return mPublishTime;
	}

	public void setmPublishTime(long mPublishTime) {
		this.mPublishTime = mPublishTime;
	}

	public long getmSunEpochRise() {
		return mSunEpochRise;
	}

	public void setmSunEpochRise(long mSunEpochRise) {
		this.mSunEpochRise = mSunEpochRise;
	}

	public long getmSunEpochSet() {
		return mSunEpochSet;
	}

	public void setmSunEpochSet(long mSunEpochSet) {
		this.mSunEpochSet = mSunEpochSet;
	}

	public int getmMaxTemperature() {
		return mMaxTemperature;
	}

	public void setmMaxTemperature(int mMaxTemperature) {
		this.mMaxTemperature = mMaxTemperature;
	}

	public int getmMinTemperature() {
		return mMinTemperature;
	}

	public void setmMinTemperature(int mMinTemperature) {
		this.mMinTemperature = mMinTemperature;
	}

	public int getmMaxRealFeelTemperature() {
		return mMaxRealFeelTemperature;
	}

	public void setmMaxRealFeelTemperature(int mMaxRealFeelTemperature) {
		this.mMaxRealFeelTemperature = mMaxRealFeelTemperature;
	}

	public int getmMinRealFeelTemperature() {
		return mMinRealFeelTemperature;
	}

	public void setmMinRealFeelTemperature(int mMinRealFeelTemperature) {
		this.mMinRealFeelTemperature = mMinRealFeelTemperature;
	}

	public int getmWeatherIdDay() {
		return mWeatherIdDay;
	}

	public void setmWeatherIdDay(int mWeatherIdDay) {
		this.mWeatherIdDay = mWeatherIdDay;
	}

	public int getmWeatherIdNight() {
		return mWeatherIdNight;
	}

	public void setmWeatherIdNight(int mWeatherIdNight) {
		this.mWeatherIdNight = mWeatherIdNight;
	}

	public String getmWeatherDay() {
		return mWeatherDay;
	}

	public void setmWeatherDay(String mWeatherDay) {
		this.mWeatherDay = mWeatherDay;
	}

	public String getmWeatherNight() {
		return mWeatherNight;
	}

	public void setmWeatherNight(String mWeatherNight) {
		this.mWeatherNight = mWeatherNight;
	}

	public String getmWindDirectionDay() {
		return mWindDirectionDay;
	}

	public void setmWindDirectionDay(String mWindDirectionDay) {
		this.mWindDirectionDay = mWindDirectionDay;
	}

	public String getmWindPowerDay() {
		return mWindPowerDay;
	}

	public void setmWindPowerDay(String mWindPowerDay) {
		this.mWindPowerDay = mWindPowerDay;
	}

	public String getmWindDirectionNight() {
		return mWindDirectionNight;
	}

	public void setmWindDirectionNight(String mWindDirectionNight) {
		this.mWindDirectionNight = mWindDirectionNight;
	}

	public String getmWindPowerNight() {
		return mWindPowerNight;
	}

	public void setmWindPowerNight(String mWindPowerNight) {
		this.mWindPowerNight = mWindPowerNight;
	}

	public String getmUVValue() {
		return mUVValue;
	}
	
	public void setmUVValue(String mUVValue) {
		this.mUVValue = mUVValue;
	}

	public String getmAirQualityValue() {
		return mAirQualityValue;
	}
	
	public void setmAirQualityValue(String mAirQualityValue) {
		this.mAirQualityValue = mAirQualityValue;
	}

	public String getmSsdValue() {
		return mSsdValue;
	}
	
	public void setmSsdValue(String mSsdValue) {
		this.mSsdValue = mSsdValue;
	}

	public String getmXcValue() {
		return mXcValue;
	}

	public void setmXcValue(String mXcValue) {
		this.mXcValue = mXcValue;
	}

	public String getmCyValue() {
		return mCyValue;
	}
	
	public void setmCyValue(String mCyValue) {
		this.mCyValue = mCyValue;
	}

	public String getmGmValue() {
		return mGmValue;
	}
	
	public void setmGmValue(String mGmValue) {
		this.mGmValue = mGmValue;
	}

	public String getmYdValue() {
		return mYdValue;
	}
	
	public void setmYdValue(String mYdValue) {
		this.mYdValue = mYdValue;
	}

	public String getmDsValue() {
		return mDsValue;
	}
	
	public void setmDsValue(String mDsValue) {
		this.mDsValue = mDsValue;
	}

	public String getmLsValue() {
		return mLsValue;
	}
	
	public void setmLsValue(String mLsValue) {
		this.mLsValue = mLsValue;
	}

	public String getmLink() {
		return mLink;
	}
	
	public void setmLink(String mLink) {
		this.mLink = mLink;
	}

	/**
	 * Copies every field except mId into ContentValues keyed by column name, ready for an insert
	 * or update. Leaving _id out lets SQLite assign it on insert and keeps an update from changing
	 * it. Null strings go in as SQL NULL, while numeric fields that were never set go in as 0
	 * because primitives default to 0.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(CITY_SERVER_ID, mCityServerId);
		values.put(FORCAST_LANGUAGE, mForcastLanguage);
		// Epoch and time values go in as long, matching the long fields and the LONG columns, so
		// values beyond the int range are kept whole.
		values.put(EPOCH_DATE, mEpochDate);
		values.put(PUBLISH_TIME, mPublishTime);
		values.put(SUN_EPOCH_RISE, mSunEpochRise);
		values.put(SUN_EPOCH_SET, mSunEpochSet);
		values.put(MAX_TEMPERATURE, mMaxTemperature);
		values.put(MIN_TEMPERATURE, mMinTemperature);
		values.put(MAX_REAL_FEEL_TEMPERATURE, mMaxRealFeelTemperature);
		values.put(MIN_REAL_FEEL_TEMPERATURE, mMinRealFeelTemperature);
		values.put(WEATHER_ID_DAY, mWeatherIdDay);
		values.put(WEATHER_ID_NIGHT, mWeatherIdNight);
		values.put(WEATHER_DAY, mWeatherDay);
		values.put(WEATHER_NIGHT, mWeatherNight);
		values.put(WIND_DIRECTION_DAY, mWindDirectionDay);
		values.put(WIND_POWER_DAY, mWindPowerDay);
		values.put(WIND_DIRECTION_NIGHT, mWindDirectionNight);
		values.put(WIND_POWER_NIGHT, mWindPowerNight);
		values.put(UV_VALUE, mUVValue);
		values.put(AIR_QUALITY_VALUE, mAirQualityValue);
		values.put(SSD_VALUE, mSsdValue);
		values.put(XC_VALUE, mXcValue);
		values.put(CY_VALUE, mCyValue);
		values.put(GM_VALUE, mGmValue);
		values.put(YD_VALUE, mYdValue);
		values.put(DS_VALUE, mDsValue);
		values.put(LS_VALUE, mLsValue);
		values.put(LINK, mLink);
		return values;
	}

	/**
	 * Fills every field, mId included, from the cursor's current row, looking each column up by
	 * name so the column order of the query does not matter. The cursor must already sit on a row,
	 * and its projection must hold all of these columns, since getColumnIndex returns -1 for an
	 * absent name and reading index -1 fails. The cursor is neither moved nor closed here, so both
	 * stay the caller's job.
	 */
	private void restore(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndex(_ID));
		mCityServerId = cursor.getString(cursor.getColumnIndex(CITY_SERVER_ID));
		mForcastLanguage = cursor.getString(cursor.getColumnIndex(FORCAST_LANGUAGE));
		mEpochDate = cursor.getLong(cursor.getColumnIndex(EPOCH_DATE));
		mPublishTime = cursor.getLong(cursor.getColumnIndex(PUBLISH_TIME));
		mSunEpochRise = cursor.getLong(cursor.getColumnIndex(SUN_EPOCH_RISE));
		mSunEpochSet = cursor.getLong(cursor.getColumnIndex(SUN_EPOCH_SET));
		// Temperatures and weather ids are read back as int, the same width toContentValues writes
		// them with.
		mMaxTemperature = cursor.getInt(cursor.getColumnIndex(MAX_TEMPERATURE));
		mMinTemperature = cursor.getInt(cursor.getColumnIndex(MIN_TEMPERATURE));
		mMaxRealFeelTemperature = cursor.getInt(cursor.getColumnIndex(MAX_REAL_FEEL_TEMPERATURE));
		mMinRealFeelTemperature = cursor.getInt(cursor.getColumnIndex(MIN_REAL_FEEL_TEMPERATURE));
		mWeatherIdDay = cursor.getInt(cursor.getColumnIndex(WEATHER_ID_DAY));
		mWeatherIdNight = cursor.getInt(cursor.getColumnIndex(WEATHER_ID_NIGHT));
		mWeatherDay = cursor.getString(cursor.getColumnIndex(WEATHER_DAY));
		mWeatherNight = cursor.getString(cursor.getColumnIndex(WEATHER_NIGHT));
		mWindDirectionDay = cursor.getString(cursor.getColumnIndex(WIND_DIRECTION_DAY));
		mWindPowerDay = cursor.getString(cursor.getColumnIndex(WIND_POWER_DAY));
		mWindDirectionNight = cursor.getString(cursor.getColumnIndex(WIND_DIRECTION_NIGHT));
		mWindPowerNight = cursor.getString(cursor.getColumnIndex(WIND_POWER_NIGHT));
		mUVValue = cursor.getString(cursor.getColumnIndex(UV_VALUE));
		mAirQualityValue = cursor.getString(cursor.getColumnIndex(AIR_QUALITY_VALUE));
		mSsdValue = cursor.getString(cursor.getColumnIndex(SSD_VALUE));
		mXcValue = cursor.getString(cursor.getColumnIndex(XC_VALUE));
		mCyValue = cursor.getString(cursor.getColumnIndex(CY_VALUE));
		mGmValue = cursor.getString(cursor.getColumnIndex(GM_VALUE));
		mYdValue = cursor.getString(cursor.getColumnIndex(YD_VALUE));
		mDsValue = cursor.getString(cursor.getColumnIndex(DS_VALUE));
		mLsValue = cursor.getString(cursor.getColumnIndex(LS_VALUE));
		mLink = cursor.getString(cursor.getColumnIndex(LINK));
	}

	/**
	 * Builds an object from the row the cursor is on; restore states what the cursor must hold.
	 */
	public Forcast(Cursor cursor) {
		restore(cursor);
	}

	/**
	 * Empty object for building a new row through the setters; every number starts at 0, every
	 * string at null, and mId stays 0.
	 */
	public Forcast() {
	}
}
