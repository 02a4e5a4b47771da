/*
 * Loads a list of topics on a background thread and hands it to a listener on the main thread. A
 * static slot holds at most one reader started through start: start cancels the previous one, and
 * onPostExecute or onCancelled clears the slot. With fromLocalFile set, the JSON comes from the
 * cached private file or the bundled asset. Otherwise the first parameter is passed as the
 * content. Either way TopicLoader.createTopicsFromJsonFile builds the list. On cancellation the
 * listener receives null rather than a list.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TopicReader extends AsyncTask<String, Void, List> {
    private Context context;
    private boolean fromLocalFile;
    private TopicTool.OnTopicDataLoadListener listener;
    private boolean needFilterInstalled;

    /**
     * The reader last launched by start, or null once it has finished or been cancelled.
     */
    static private TopicReader currentReader;

    public TopicReader(Context context, boolean fromLocalFile, TopicTool.OnTopicDataLoadListener listener) {
        this.context = context;
        this.fromLocalFile = fromLocalFile;
        this.listener = listener;
        // Without a listener, installed items are filtered by default; otherwise the listener
        // decides.
        this.needFilterInstalled = listener == null || listener.needFilterInstalledItem();
    }

    // Cancels any running reader before starting a new one.
    static void start(Context context, boolean fromLocalFile, TopicTool.OnTopicDataLoadListener listener, String... params) {
        if (currentReader != null) {
            LogUtil.log("reader not null, cancel it");
            // cancel(true) may interrupt the worker thread, and the old task then gets onCancelled
            // instead of onPostExecute.
            currentReader.cancel(true);
            currentReader = null;
        }
        LogUtil.log("create new read task execute");
        currentReader = new TopicReader(context, fromLocalFile, listener);
        // Runs on the parallel thread-pool executor so the read does not queue behind other serial
        // AsyncTasks.
        AsyncTaskCompat.executeParallel(currentReader, params);
    }

    @Override
    protected List doInBackground(String... params) {
        // Cancellation is checked only here; once parsing starts it runs to completion even if
        // cancel is called.
        if (isCancelled()) {
            LogUtil.log("topic reader task cancelled");
            return null;
        }
        LogUtil.log("topic reader mFromLocalFile>>>>" + fromLocalFile);
        return fromLocalFile ? readTopics(context) : TopicLoader.createTopicsFromJsonFile(context, params[0], needFilterInstalled);
    }

    @Override
    protected void onPostExecute(List topics) {
        super.onPostExecute(topics);
        // Clearing the slot means the next start finds nothing to cancel.
        currentReader = null;
        if (listener != null) {
            listener.onSuccess(topics);
        }
        LogUtil.log("topic reader post result size: " + (topics == null ? 0 : topics.size()));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        currentReader = null;
        if (listener != null) {
            // Callers of onSuccess must accept null, which here means cancelled rather than empty.
            listener.onSuccess(null);
        }
        LogUtil.log("topic reader on cancelled");
    }

    // Reads the cached server file first, then falls back to the bundled asset.
    private List readTopics(Context context) {
        LogUtil.log("getLocalFile");
        // Stays an empty list when neither the cache nor the asset yields content, so this path
        // never returns null.
        List topics = new ArrayList<>(4);
        String resultStr = null;
        LogUtil.log("first, check files if had server file cache");
        File serverFile = context.getFileStreamPath("search_topics.json");
        LogUtil.log("1. check local file>>>" + serverFile);
        // A directory, a missing file or an unreadable file all skip straight to the asset
        // fallback.
        if (serverFile.isDirectory() || !serverFile.exists() || !serverFile.canRead()) {
            LogUtil.log("1. no local file cache found");
        } else {
            try {
                resultStr = TopicUtil.readContentFromStream(context.openFileInput(serverFile.getName()));
                LogUtil.log("1. found in local file");
            } catch (FileNotFoundException e) {
                // The file passed the checks above but could not be opened, so
                // TopicUtil.setForceUpdateTopics is called before falling back to the asset.
                TopicUtil.setForceUpdateTopics(context);
                LogUtil.log("1. " + serverFile + ">>>>FileNotFound");
            }
        }
        LogUtil.log("2. check assets file if had");
        // The asset is also used when the cache file exists but reads as empty.
        if (TextUtils.isEmpty(resultStr)) {
            LogUtil.log("2. check assets file");
            AssetManager am = context.getAssets();
            try {
                resultStr = TopicUtil.readContentFromStream(am.open("search_topics.json"));
                LogUtil.log("2. found in assets file");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("2. read exception in assets file");
            }
        }
        LogUtil.log("3. final, check content");
        if (!TextUtils.isEmpty(resultStr)) {
            topics = TopicLoader.createTopicsFromJsonFile(context, resultStr, needFilterInstalled);
        } else {
            LogUtil.log("3. " + serverFile + ">>>>asset file invalid");
        }
        return topics;
    }


}
