/*
 * Records which apps were launched recently in the umeng_recent_app table and reads back the
 * newest entries. Writes go through insertDb, which packs the arguments into a RecentDataInsert
 * and posts it to a background HandlerThread, so writes run one at a time, off the caller's thread
 * and in the order posted. Reads through getRecentUseApp run on the calling thread. Both paths
 * reach the database through the launcher obtained from LauncherAppState.
 */
package com.lenovo.umeng.fb;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lenovo.floatview.db.CommonAppDatabaseHelper;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;

import java.util.ArrayList;
import java.util.List;

public class RecentAppHelper {

    /**
     * Started lazily by extract and replaced if it has stopped; mExtractHandler is set at the same
     * moment and is bound to its looper.
     */
    private HandlerThread mHandlerThread;
    private ExtractHandler mExtractHandler;
    private static RecentAppHelper instance;

    private static final String TAG = "RecentAppHelper";

    private static final boolean SWITCH_OPEN = true;

    /**
     * Created on the first call and shared afterwards.
     */
    public static RecentAppHelper getInstance() {
        if (instance == null) {
            instance = new RecentAppHelper();
        }
        return instance;
    }

    private static final int Umeng_INSERT_RECENTDATA = 0;

    /**
     * Serves both as the message payload for queued writes and as the row type that
     * getRecentUseApp returns; pg holds the package name.
     */
    public static class RecentDataInsert {
        public Intent intent;
        public String pg;
        public String className;

        RecentDataInsert(final Intent data, final String packagename, final String classname) {
            this.intent = data;
            this.pg = packagename;
            this.className = classname;
        }
    }

    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown message codes are ignored.
            switch (msg.what) {
                case Umeng_INSERT_RECENTDATA:
                    RecentDataInsert data = (RecentDataInsert) msg.obj;
                    insert(data.intent, data.pg, data.className);
                    break;
            }
        }
    }

    private void extract(final int message, final Intent data, String packagename, String classname) {

        // A thread that has quit is replaced, so queued writes go on after a looper stops.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.i(TAG, "extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            // getLooper blocks until the new thread has its looper ready, so the handler can be
            // built at once.
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }
        Message msg = mExtractHandler.obtainMessage(message);
        // A null intent is still passed on; insert() reads it only when adding a new row.
        msg.obj = new RecentDataInsert(data, packagename, classname);
        mExtractHandler.sendMessage(msg);
    }

    private Launcher getLauncher() {
        LauncherAppState app = LauncherAppState.getInstance();
        return app.getModel().getLauncherInstance();
    }

    /**
     * Returns at once; the row is written later on the background thread.
     */
    public void insertDb(Intent intent, String packagename, String classname) {
        extract(Umeng_INSERT_RECENTDATA, intent, packagename, classname);
    }

    /**
     * Runs on the handler thread. Looks up rows for the package: if any exist, only their time is
     * refreshed and the stored intent and class are kept; otherwise a new row stores the intent as
     * a URI together with the current time.
     */
    private void insert(Intent intent, String packagename, String classname) {
        CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(getLauncher());
        SQLiteDatabase mDatabase = duplicatedHelper.getWritableDatabase();
        String sortOrder = "time DESC";

        Cursor dataCursor = null;
        try {
            String select = "package=?";
            String pack[] = {packagename};
            dataCursor = mDatabase.query("umeng_recent_app", null, select, pack, null, null, sortOrder);

            if (dataCursor != null) {
                if (dataCursor.getCount() > 0) {
                    //data has existed
                    dataCursor.moveToFirst();
                    ContentValues values = new ContentValues();
                    values.put("time", System.currentTimeMillis());

                    // Uses the same package filter, so every row for that package gets the new
                    // time.
                    int result = mDatabase.update("umeng_recent_app", values, select, pack);
                    Log.i(TAG, "update recentdb result:" + result);
                } else {
                    ContentValues values = new ContentValues();
                    // A null intent throws here and the catch below logs it, so no row is written
                    // in that case.
                    values.put("intent", intent.toUri(0));
                    values.put("package", packagename);
                    values.put("class", classname);
                    values.put("time", System.currentTimeMillis());

                    long result = mDatabase.insert("umeng_recent_app", null, values);
                    Log.i(TAG, "insert recentdb result:" + result);
                }
            }

        } catch (Exception x) {
            // Any database error is logged and dropped; the caller is never told.
            Log.i("KXXCursor", "e:" + x);
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
    }

    /**
     * Reads on the calling thread and never returns null: at most six rows, newest time first,
     * each turned back into an Intent from its stored URI. On any exception the rows read so far
     * are returned.
     */
    public List<RecentDataInsert> getRecentUseApp() {
        CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper.getInstance(getLauncher());
        SQLiteDatabase mDatabase = duplicatedHelper.getWritableDatabase();
        String sortOrder = "time DESC";

        List<RecentDataInsert> list = new ArrayList<RecentDataInsert>();
        Cursor dataCursor = null;
        try {
            // The limit "0,6" means offset 0 and at most 6 rows, so with 9 stored rows the cursor
            // holds the 6 newest.
            dataCursor = mDatabase.query("umeng_recent_app", null, null, null, null, null, sortOrder, "0,6");

            if (dataCursor != null && dataCursor.getCount() > 0) {
                int count = 0;
                // The query limit already caps the rows at 6, so this takes min(count, 6); e.g. 4
                // rows give a count of 4.
                if (dataCursor.getCount() <= 6) {
                    count = dataCursor.getCount();
                } else {
                    count = 6;
                }
                for (int i = 0; i < count; i++) {
                    dataCursor.moveToPosition(i);

                    String intent = dataCursor.getString(dataCursor.getColumnIndex("intent"));
                    String packagename = dataCursor.getString(dataCursor.getColumnIndex("package"));
                    String classname = dataCursor.getString(dataCursor.getColumnIndex("class"));

                    // Intent.getIntent parses the URI written by insert; a malformed string throws
                    // and ends the loop through the catch.
                    RecentDataInsert itemInfo = new RecentDataInsert(Intent.getIntent(intent), packagename, classname);
                    list.add(itemInfo);
                }
            }
        } catch (Exception x) {
            Log.i("RecentCursor", "e:" + x);
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
        return list;
    }
}
