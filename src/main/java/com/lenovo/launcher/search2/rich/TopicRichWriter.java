/*
 * Writes topic JSON to the app-private file that TopicRichReader uses as its cache, on a
 * background thread, and records the version and time through RichUtil. Like the reader, it keeps
 * one instance in a static field, and startTask cancels any running writer before starting a new
 * one. Only the first parameter is written, after passing through BeautyHacker.injectBeautyData.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.BeautyHacker;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicRichWriter extends AsyncTask<String, Void, Void> {

    private static final String SEARCH_TOPICS_JSON_FILE_NAME = "search_topics.json";
    private static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    /**
     * Formats the current time to minute precision as the string saved for the last update time.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
    private static TopicRichWriter sTopicWriter;

    /**
     * Cancelling with interrupt can stop a write already in progress; the next write replaces the
     * whole file.
     */
    static void startTask(Context context, int newTopicVersion, String... topicsJsonContent) {
        if (sTopicWriter != null) {
            LogUtil.log("writer not null, cancel it");
            // just keep one task in common situation
            sTopicWriter.cancel(true);
            sTopicWriter = null;
        }
        LogUtil.log("create new write task execute");
        sTopicWriter = new TopicRichWriter(context, newTopicVersion);
        AsyncTaskCompat.executeParallel(sTopicWriter, topicsJsonContent);
    }

    private Context mContext;
    private int mNewVersion;

    public TopicRichWriter(Context context, int newTopicVersion) {
        this.mContext = context;
        mNewVersion = newTopicVersion;
    }

    @Override
    protected Void doInBackground(String... params) {
        // If the task is cancelled before it starts, nothing is written and the saved version is
        // left as it was.
        if (isCancelled()) {
            LogUtil.log("topic writer task cancelled");
            return null;
        }
        Context context = mContext;
        String injectBeautyData = BeautyHacker.injectBeautyData(params[0]);
        // When injectBeautyData returns null, the raw content is written.
        String toWriteContent = injectBeautyData == null ? params[0] : injectBeautyData;
        if (!TextUtils.isEmpty(toWriteContent)) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE overwrites any earlier content instead of appending to it.
                fos = context.openFileOutput(SEARCH_TOPICS_JSON_FILE_NAME, Context.MODE_PRIVATE);
                fos.write(toWriteContent.getBytes());
                fos.flush();
                // The version and time are updated only after the data has been flushed, and only
                // when the version changes. For example, a saved 5 with a new 5 keeps the earlier
                // time, while a new 6 saves both values.
                if (RichUtil.getTopicLastVersion(context) != mNewVersion) {
                    RichUtil.saveTopicLastVersion(context, mNewVersion);
                    RichUtil.saveTopicLastUpdateTime(context, TIME_FORMAT.format(new Date(System.currentTimeMillis())));
                }
                LogUtil.log("topic writer write content success");
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed write, the version is reset to -1 and the time to null, so the
                // next server check downloads again.
                RichUtil.setForceUpdateTopics(context);
                LogUtil.log("topic writer write content failed");
            } finally {
                TopicUtil.safeCloseStream(fos);
            }
        } else {
            // Empty content also resets the saved state, so the old version is not kept for data
            // that was never written.
            RichUtil.setForceUpdateTopics(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Clears the static slot so the next startTask has nothing to cancel.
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
