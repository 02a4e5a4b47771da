/*
 * Caches downloaded topic JSON in app-private storage on a background thread. Only after the write
 * succeeds does it record the server version and the current time through AppUtil. A failed write
 * or empty content resets both, so the next check downloads again. As with the reader, one writer
 * is tracked statically, and starting a new one cancels the old.
 */
package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicAppWriter extends AsyncTask<String, Void, Void> {

    private static final String SEARCH_TOPICS_JSON_FILE_NAME = "search_topic_apps.json";
    private static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    /**
     * Timestamps use minute precision in the default locale. The text is stored as-is and never
     * parsed here.
     */
    private static final SimpleDateFormat TIME_FORMAT
            = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
    private static TopicAppWriter sTopicWriter;

    private Context mContext;
    private int mNewVersion;


    static void startTask(Context context, int newTopicVersion, String... params) {
        if (sTopicWriter != null) {
            LogUtil.log("writer not null, cancel it");
            sTopicWriter.cancel(true);
            sTopicWriter = null;
        }
        LogUtil.log("create new write task execute");
        sTopicWriter = new TopicAppWriter(context, newTopicVersion);
        AsyncTaskCompat.executeParallel(sTopicWriter, params);
    }


    public TopicAppWriter(Context context, int newTopicVersion) {
        mContext = context;
        mNewVersion = newTopicVersion;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Covers a cancel that lands before the write begins.
        if (isCancelled()) {
            LogUtil.log("topic writer task cancelled");
            return null;
        }
        Context context = mContext;
        // The first parameter is the response body, so startTask must be given at least one
        // string.
        final String content = params[0];
        if (!TextUtils.isEmpty(content)) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any earlier cache rather than appending to it.
                fos = context.openFileOutput(SEARCH_TOPICS_JSON_FILE_NAME, Context.MODE_PRIVATE);
                fos.write(content.getBytes());
                fos.flush();
                //saving files success, so save new version and latest update time;
                AppUtil.saveTopicAppLastVersion(context, mNewVersion);
                AppUtil.saveTopicAppLastUpdateTime(context, TIME_FORMAT.format(new Date(System.currentTimeMillis())));
                LogUtil.log("topic writer write content success");
            } catch (IOException e) {
                e.printStackTrace();
                // if write failed, force update and reset time and version
                AppUtil.setForceUpdateTopicsApp(context);
                LogUtil.log("topic writer write content failed");
            } finally {
                // Closed in finally so the stream is released on both success and IOException.
                TopicUtil.safeCloseStream(fos);
            }
        } else { // empty content, force update next time
            // Empty content is not written, and the reset makes the next version check treat any
            // server version as new.
            AppUtil.setForceUpdateTopicsApp(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Clearing the tracked writer lets the next startTask skip the cancel.
        sTopicWriter = null;
        LogUtil.log("topic writer post result");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        sTopicWriter = null;
        LogUtil.log("topic writer on cancelled");
    }
}
