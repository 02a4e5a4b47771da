/*
 * Describes the AlarmTask table and converts between its rows and objects. Each row holds a
 * scheduled task's next run time, its task type and its string parameters. The parameter map is
 * stored as one JSON object string: toContentValues serializes it, and restore parses it back into
 * a new HashMap. createTable also seeds a notify task when the alarm setting is on, using
 * AlarmTaskApi to compute its first run time.
 */
package com.lenovo.weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.utlis.Logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储AlarmTask的相关信息
 *
 */
public class AlarmTask implements BaseColumns{
    public static final String TABLE_NAME = "AlarmTask";
    public final static String TAG = AlarmTask.class.getSimpleName();
    
    /**
     * 定时任务下一次执行的时间
     */
    public static final String NEXT_TIME = "nextTime";

    /**
     * 定时任务的类型
     */
    public static final String TASK_TYPE = "taskType";

    /**
     * 定时任务的相关参数, JSON格式保存
     */
    public static final String TASK_PARAMS = "taskParams";
    

    /**
     * Task type codes stored in the taskType column.
     */
    public static final int TYPE_FORCAST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_CURRENT_CONDITIONS= 2;
    
    public final static String DEFAULT_SORT_ORDER = "_id ASC";

    private long mId;

    private long mNextTime;

    private int mTaskType;

    private Map<String, String> mTaskParam;
    
    /**
     * The LONG type name gets numeric affinity in SQLite, so the nextTime value round-trips
     * through getLong.
     */
    private final static String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY,"
            + NEXT_TIME + " LONG,"
            + TASK_TYPE + " INTEGER,"
            + TASK_PARAMS + " TEXT" + ");";
    
    public static void createTable(Context mContext, SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        // Seeding happens only when the table is created, so turning the alarm setting on later
        // adds no row here.
        if (WeatherConfig.isAlarmOn(mContext)) {
            ContentValues values = new ContentValues();
            // The seed row has no taskParams, so restore leaves its parameter map null.
            values.put(NEXT_TIME, AlarmTaskApi.getNextWeatherNotify(mContext));
            values.put(TASK_TYPE, TYPE_NOTIFY);
            db.insert(TABLE_NAME, null, values);
        }
      
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Every branch leaves this table as it was created, whatever the old version.
        switch (oldVersion) {
        case 1:
            break;
        case 2:
            break;
        default:
            break;
        }

    }
    
    public static void addProjectionMap(HashMap<String, String> projectMap) {
        projectMap.put(_ID, _ID);
        projectMap.put(NEXT_TIME, NEXT_TIME);
        projectMap.put(TASK_TYPE, TASK_TYPE);
        projectMap.put(TASK_PARAMS, TASK_PARAMS);
    }

    public long getmId() {
        return mId;
    }


    public long getmNextTime() {
        return mNextTime;
    }


    public void setmNextTime(long mNextTime) {
        this.mNextTime = mNextTime;
    }


    public int getmTaskType() {
        return mTaskType;
    }


    public void setmTaskType(int mTaskType) {
        this.mTaskType = mTaskType;
    }


    public Map<String, String> getmTaskParam() {
        return mTaskParam;
    }


    public void setmTaskParam(Map<String, String> mTaskParam) {
        this.mTaskParam = mTaskParam;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(NEXT_TIME, mNextTime);
        cv.put(TASK_TYPE, mTaskType);
        // A null or empty map puts no taskParams value at all, so an insert leaves the column null
        // and restore then yields a null map rather than an empty one.
        if (mTaskParam != null && !mTaskParam.isEmpty()) {
            Set<String> keys = mTaskParam.keySet();
            Iterator<String> iter = keys.iterator();
            if (iter != null) {
                JSONObject taskParam = new JSONObject();
                try {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        taskParam.put(key, mTaskParam.get(key));
                    }
                    // The column is set only after every pair has been added: a map of k to v
                    // becomes the text {"k":"v"}. If a put throws, taskParams is left out while
                    // the other fields are still returned.
                    cv.put(TASK_PARAMS, taskParam.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cv;
    }
    
    private void restore(Cursor c) {
        mId = c.getLong(c.getColumnIndex(_ID));
        mNextTime = c.getLong(c.getColumnIndex(NEXT_TIME));
        mTaskType = c.getInt(c.getColumnIndex(TASK_TYPE));
        String taskParams = c.getString(c.getColumnIndex(TASK_PARAMS));
        
        // Null or empty text skips parsing and leaves mTaskParam unset.
        if (!TextUtils.isEmpty(taskParams)) {
            Map<String, String> taskParams2 = new HashMap<String, String>();
            try {
                JSONObject json = new JSONObject(taskParams);
                Iterator<String> iter = json.keys();
                if (iter != null) {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // getString turns non-string JSON values into text, so a stored number 5
                        // comes back as "5".
                        taskParams2.put(key, json.getString(key));
                    }
                }
                // Assigned only after every key is read; malformed JSON leaves mTaskParam as it
                // was, which is null for an object built from a cursor.
                mTaskParam = taskParams2;
            } catch (JSONException e) {
                e.printStackTrace();
                Logging.d(TAG, "restore() Exception ", e);
            }
        }
    }
    
    public AlarmTask(Cursor c) {
        restore(c);
    }
    
    public AlarmTask() {
        
    }
}
