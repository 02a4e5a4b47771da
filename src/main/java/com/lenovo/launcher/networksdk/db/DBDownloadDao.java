/*
 * Wraps create, read, update and delete on the SQLite "download" table behind one shared instance
 * from getInstance, whose constructor opens a writable database through DBOpenHelper and keeps it
 * in db. Each operation is synchronized on the instance. Each one first waits in 10 ms sleeps
 * while the database reports a lock held by the calling thread, then calls the matching
 * SQLiteDatabase method and logs the result. Exceptions are caught and logged, not thrown, so
 * callers see -1 from insert, 0 from delete and update, and null from query. close releases the
 * helper and clears the shared instance, so the next getInstance builds a new one.
 */
package com.lenovo.launcher.networksdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.networksdk.LogUtil;

/**
 *
 * 对下载表CRUD操作
 *
 */
public class DBDownloadDao {

    private DBOpenHelper helper = null;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DBDownloadDao mDao = null;
    private SQLiteDatabase db = null;
    private final static String Tag = DBDownloadDao.class.getSimpleName();
    private static final String DEFAULT_SORT_ORDER = "_id desc"; // sort by id
                                                                 // descend

    public static DBDownloadDao getInstance(Context context) {
        // Fast path without locking once the instance exists; the class lock below is taken only
        // while it is still null.
        if (mDao == null) { // 第一次判断，如果单例已经实例化，直接返回
            synchronized (DBDownloadDao.class) { // 同步锁，加在这里
                if (mDao == null) { // 第二次判断mDao是否为空
                    // Built into a local first and assigned afterwards, so mDao is written once
                    // with a finished object.
                    DBDownloadDao temp = new DBDownloadDao(context);
                    mDao = temp;
                }
            }
        }
        return mDao;
    }

    /**
     * Locks the instance, not the class lock used by getInstance; afterwards getInstance creates a
     * new DAO whose constructor calls getWritableDatabase again.
     */
    public synchronized void close() {
        if (mDao != null) {
            helper.close();
            mDao = null;
        }

    }

    public DBDownloadDao(Context context) {
        this.helper = DBOpenHelper.getInstance(context);
        this.db = helper.getWritableDatabase();
    }

    public synchronized long insert(ContentValues cv) {
        long id = -1;
        // Polls every 10 ms while the database reports a lock held by this same thread; an
        // interrupt is only printed and the loop keeps going. delete, update and query wait the
        // same way.
        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo()
                    + ("insert === db is locked by other  or current threads!"));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
            // inserted; a thrown exception also leaves id at -1.
            id = db.insert("download", null, cv);
            LogUtil.d(Tag, LogUtil.getLineInfo() + ("insert id=" + id));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + ("insert e=" + e.toString()));
        }
        return id;
    }

    public synchronized int delete(String whereValue, String[] whereValueArray) {
        int counts = 0;
        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo()
                    + ("delete === db is locked by other  or current threads!"));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        try {
            // Returns the number of rows removed; a null whereValue removes every row in the
            // table.
            counts = db.delete("download", whereValue,
                    whereValueArray);
            // Logs only the first selection argument, labelled as the URL.
            if (null != whereValueArray) {
                LogUtil.d(Tag, LogUtil.getLineInfo() + ("delete counts="
                        + counts + ";url=" + whereValueArray[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + ("delete e=" + e.toString()));
        }
        return counts;
    }

    public synchronized int update(ContentValues cv, String whereValue,
            String[] whereValueArray) {
        int counts = 0;
        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo()
                    + ("update === db is locked by other  or current threads!"));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // counts holds the number of rows changed, and stays 0 if the update throws.
            counts = db.update("download", cv, whereValue,
                    whereValueArray);
            LogUtil.e(Tag, LogUtil.getLineInfo() + "counts=" + counts);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + "e=" + e.toString());
        }
        return counts;
    }

    public synchronized Cursor query(String[] columns, String whereValue,
            String[] whereValueArray, String sortorder) {
        Cursor cusor = null;
        while (db.isDbLockedByCurrentThread()) {
            LogUtil.w(Tag, LogUtil.getLineInfo()
                    + ("query === db is locked by other  or current threads!"));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        String orderBy = null;
        // A null sortorder falls back to newest first by _id, e.g. ids 3, 2, 1.
        if (sortorder == null) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortorder;
        }

        if (null != whereValueArray) {
            LogUtil.w(Tag, LogUtil.getLineInfo() + "query selectionArgs="
                    + whereValueArray[0]);
        }
        try {
            // If this throws, cusor stays null and null is returned, so callers must check for
            // null before use.
            cusor = db.query("download", columns, whereValue,
                    whereValueArray, null, null, orderBy);
            LogUtil.e(Tag, LogUtil.getLineInfo() + "cusor counts="
                    + cusor.getCount());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, LogUtil.getLineInfo() + "query e=" + e.toString());
        }
        return cusor;
    }

}
