/*
 * Provides a lazily created singleton around a read-only SQLite database of hanzi-to-pinyin rows.
 * On first construction, initPinYinDb copies pinyin.db from the app's assets into its files
 * directory if it is not already there, and then opens the copy read-only. getPinYin looks up the
 * pinyin for one hanzi value; the private helpers pass calls straight to the shared SQLiteDatabase
 * handle.
 */
package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PinYinManager {

    private static final String TAG = PinYinManager.class.getSimpleName();
    protected static final String DB_NAME = "pinyin.db";

    private static PinYinManager mPinYinManager;
    private SQLiteDatabase mOpenHelper = null;
    protected static String sDbPath =  null;

    /**
     * initPinYinDb must run first, because it sets sDbPath, which openDatabase then reads.
     */
    private PinYinManager(Context context) {
        initPinYinDb();
    	mOpenHelper = SQLiteDatabase.openDatabase(sDbPath, null, SQLiteDatabase.OPEN_READONLY);


    }

    /**
     * The unsynchronized check in getPinYinManager is only a shortcut; this synchronized re-check
     * ensures only one instance is ever built.
     */
    private static synchronized void newPinYinManager(Context context) {
        if (mPinYinManager == null) {
            mPinYinManager = new PinYinManager(context);
        }
    }

    public static PinYinManager getPinYinManager(Context context) {
        if (mPinYinManager == null) {
            newPinYinManager(context);
        }
        return mPinYinManager;
    }

    /**
     * Takes its context from LauncherAppState, which must already be initialized.
     */
    public static PinYinManager getPinYinManager() {
        return getPinYinManager(LauncherAppState.getInstance().getContext());
    }

    public void closeDataBase() {
    	mOpenHelper.close();
    }


    /**
     * Returns -1 without touching the database when either argument is null; otherwise returns the
     * row id from insert.
     */
    public long addPinYin(String hanzi ,String pinyin) {
        long rowId = -1;
        if (hanzi == null || pinyin == null) {
            return rowId;
        }
        final ContentValues values = new ContentValues();
        values.put(VideoTable.HAN_ZI, hanzi);
        values.put(VideoTable.PIN_YIN, pinyin);

        rowId = insert(VideoTable.PIN_YIN_TABLE, values);
        return rowId;
    }

    /**
     * Matches the hanzi column exactly, using a bound argument, and returns the pinyin column of
     * the first matching row. It returns "" for a null argument or when nothing matches, and
     * closes the cursor in both cases.
     */
    public String getPinYin(String hanzi) {
    	String pinyin = "";
        if (hanzi == null) {
            return pinyin;
        }
    	final String SaveSelect = VideoTable.HAN_ZI+"=?";
    	final String[] SaveSelectArgs = new String[] {hanzi};
    	final Cursor cur = query(VideoTable.PIN_YIN_TABLE, new String[] {VideoTable.PIN_YIN},SaveSelect, SaveSelectArgs, null, null, null);
    	if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
    		pinyin = cur.getString(cur.getColumnIndex(VideoTable.PIN_YIN));
    	}
    	if (cur != null) {
    		cur.close();
    	}
    	return pinyin;
    }


    private Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy) {
        return mOpenHelper.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    private long insert(String table, ContentValues values) {
        return mOpenHelper.insert(table, "", values);
    }

    private int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mOpenHelper.update(table, values, whereClause, whereArgs);
    }

    private int delete(String table, String whereClause, String[] whereArgs) {
        return mOpenHelper.delete(table, whereClause, whereArgs);
    }

    // Copies the bundled pinyin database from assets on first use
    private static void initPinYinDb() {
        Context context = LauncherAppState.getInstance().getContext();

    	File files = context.getFilesDir();
    	if(!files.exists()){
    		files.mkdirs();
    	}
    	// The database path depends only on the files directory, so every launch reuses the same
    	// copy.
    	sDbPath =  files.getAbsolutePath()+"/"+DB_NAME;
    	File mF = new File(sDbPath);
    	// The copy runs only when the file is missing. On an IOException the partly written file
    	// is deleted, so the next run retries the copy instead of opening a broken database.
    	if(!mF.exists()){
    		 InputStream myInput = null;
    		    FileOutputStream myOutput = null;
    		    try {
					myInput = context.getAssets().open(DB_NAME);
					myOutput = new FileOutputStream(sDbPath);
		    	    byte[] buffer = new byte[1024];
		    	    int length;
		    	    // read returns -1 at end of stream, which ends the loop.
		    	    while ((length = myInput.read(buffer))>0){
		    	    	myOutput.write(buffer, 0, length);
		    	    }
		    	    myOutput.flush();
		    	    myOutput.close();
		    	    myInput.close();
				} catch (IOException e) {
					e.printStackTrace();
					mF.delete();
				}
    	}

    }


    /**
     * Holds the table and column names; the table and its pinyin column both use the name
     * "pinyin".
     */
    private class VideoTable {
        public static final String PIN_YIN_TABLE = "pinyin";
        public static final String HAN_ZI = "hanzi";
        public static final String PIN_YIN = "pinyin";
        public static final String ID = "_id";
    }


}
