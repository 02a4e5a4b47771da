/*
 * Writes a JSON string to the app-private file "search_topics.json" on a background thread. After
 * a successful write it records the given version and the current time through TopicUtil. A static
 * slot holds at most one writer started through start: start cancels the previous one, and
 * onPostExecute or onCancelled clears the slot. On empty input or an IO error it calls
 * TopicUtil.setForceUpdateTopics instead.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicWriter extends AsyncTask<String, Void, Void> {
    /**
     * Formats the update time to the minute, in the default locale and time zone.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Context context;
    private int version;

    private static TopicWriter currentWriter;

    public TopicWriter(Context context, int version) {
        this.context = context;
        this.version = version;
    }

    // Cancels any running writer before starting a new one.
    static void start(Context context, int version, String... params) {
        if (currentWriter != null) {
            LogUtil.log("writer not null, cancel it");
            currentWriter.cancel(true);
            currentWriter = null;
        }
        LogUtil.log("create new write task execute");
        currentWriter = new TopicWriter(context, version);
        AsyncTaskCompat.executeParallel(currentWriter, params);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Checked only before writing; a cancel during the write does not stop it.
        if (isCancelled()) {
            LogUtil.log("topic writer task cancelled");
            return null;
        }
        String jsonStr = params[0];
        if (!TextUtils.isEmpty(jsonStr)) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE truncates any existing file, so the whole cache is replaced rather
                // than appended to.
                fos = context.openFileOutput("search_topics.json", Context.MODE_PRIVATE);
                // getBytes() uses the platform default charset.
                fos.write(jsonStr.getBytes());
                fos.flush();
                // The version and time are saved only after write and flush succeed, so a failed
                // write never records the new version.
                TopicUtil.saveTopicLastVersion(context, version);
                TopicUtil.saveTopicLastUpdateTime(context, timeFormat.format(new Date(System.currentTimeMillis())));
                LogUtil.log("topic writer write content success");
            } catch (IOException e) {
                e.printStackTrace();
                TopicUtil.setForceUpdateTopics(context);
                LogUtil.log("topic writer write content failed");
            } finally {
                // Closes the stream whether or not the write succeeded.
                TopicUtil.safeCloseStream(fos);
            }
        } else {
            // Null or empty input is handled like a failed write.
            TopicUtil.setForceUpdateTopics(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void data) {
        super.onPostExecute(data);
        // Clearing the slot means the next start finds nothing to cancel.
        currentWriter = null;
        LogUtil.log("topic writer post result");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        currentWriter = null;
        LogUtil.log("topic writer on cancelled");
    }

}
