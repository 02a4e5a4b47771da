/*
 * Stores per-item icon records in a single SQLite table, reached through one process-wide helper
 * from getInstance. The table schema is assembled once from the IconData column names.
 * SQLiteOpenHelper runs onCreate to build the table the first time the database file is opened.
 */
package com.lenovo.launcher.icon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IconDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "IconDatabaseHelper";
	
	private Context mContext=null;

	public static final String DATABASE_NAME="icon.db";
	private static final int DATABASE_VERSION=1;
	public static final String DATABASE_TABLE_ICON_DATA="icon";
	
	/**
	 * Column names shared by the CREATE statement and by any code that queries the table, so
	 * renaming one here changes both.
	 */
	public static interface IconData{
		String _ID="_id";
		String ITEM_ID="itemid";
		String PACKAGE_NAME="package";
		String CLASS_NAME="class";
		String TITLE="title";
		String INTENT="intent";
	    String ICON="icon";
		String DATA1="data1";
		String DATA2="data2";
		String DATA3="data3";
		String DATA4="data4";
	}
	
    /**
     * ITEM_ID is INTEGER, ICON holds raw image bytes as a BLOB, and DATA1 to DATA4 are untyped
     * TEXT spares.
     */
    private static final StringBuilder DATABASE_TABLE_ICON_DATA_CREATE = new StringBuilder("CREATE TABLE ")
    .append(DATABASE_TABLE_ICON_DATA)
    .append(" (")
    .append(IconData._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,")
    .append(IconData.ITEM_ID+" INTEGER,")
    .append(IconData.PACKAGE_NAME+" TEXT,")
    .append(IconData.CLASS_NAME+" TEXT,")
    .append(IconData.TITLE+" TEXT,")
    .append(IconData.INTENT+" TEXT,")
    .append(IconData.ICON+" BLOB,")
    .append(IconData.DATA1+" TEXT,")
    .append(IconData.DATA2+" TEXT,")
    .append(IconData.DATA3+" TEXT,")
    .append(IconData.DATA4+"  TEXT")
    .append(");");
	
	private static IconDatabaseHelper sSingleton=null;
	
	/**
	 * The context given on the first call builds the helper; later calls return that same helper
	 * and ignore their argument.
	 */
	public static synchronized IconDatabaseHelper getInstance(Context context){
		if(sSingleton==null){
			sSingleton=new IconDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		return sSingleton;
	}
	
	public IconDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG,"Database onCreate...");
		// Runs only when no database file exists yet, so schema changes reach existing installs
		// only through onUpgrade and a higher version.
		db.execSQL(DATABASE_TABLE_ICON_DATA_CREATE.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
