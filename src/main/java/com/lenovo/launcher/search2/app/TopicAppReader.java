/*
 * Loads topic beans off the main thread and hands the list to the listener. In local mode it reads
 * the cached JSON file, falling back to the bundled asset. Otherwise it parses JSON text passed as
 * the first parameter. startTask cancels any tracked reader before launching a new one. The static
 * reference is cleared when a task finishes or is cancelled. A cancelled task reports null to the
 * listener through onSuccess, so listeners must accept a null list.
 */
package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicLoader;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TopicAppReader extends AsyncTask<String, Void, List<TopicBean>> {

    /**
     * Same name TopicAppWriter writes to, so a successful download becomes the local cache read
     * here.
     */
    private static final String SEARCH_TOPICS_APP_JSON_FILE_NAME = "search_topic_apps.json";

    private Context mContext;
    private TopicTool.OnTopicDataLoadListener listener;
    private boolean mFromLocalFile, mFilterExisted;
    private static TopicAppReader sTopicReader;


    static void startTask(Context context, boolean readLocalFile,
                          TopicTool.OnTopicDataLoadListener listener, String... params) {
        if (sTopicReader != null) {
            LogUtil.log("reader not null, cancel it");
            sTopicReader.cancel(true);
            sTopicReader = null;
        }
        LogUtil.log("create new read task execute");
        sTopicReader = new TopicAppReader(context, readLocalFile, listener);
        AsyncTaskCompat.executeParallel(sTopicReader, params);
    }


    public TopicAppReader(Context context, boolean readLocalFile,
                          TopicTool.OnTopicDataLoadListener listener) {
        mContext = context;
        mFromLocalFile = readLocalFile;
        this.listener = listener;
        // Filtering of installed items defaults to on when there is no listener to ask.
        mFilterExisted = listener == null || listener.needFilterInstalledItem();
    }


    @Override
    protected List<TopicBean> doInBackground(String... params) {
        // Covers a cancel that lands before the background work starts.
        if (isCancelled()) {
            LogUtil.log("topic reader task cancelled");
            return null;
        }
        LogUtil.log("topic reader mFromLocalFile>>>>" + mFromLocalFile);
        // In remote mode params[0] is the downloaded JSON text, not a path, so at least one
        // parameter is required. Local mode ignores params.
        return mFromLocalFile ? getLocalFile(mContext) : TopicLoader.createTopicsFromJsonFile(mContext, params[0], mFilterExisted);
    }


    @Override
    protected void onPostExecute(List<TopicBean> topicBeans) {
        super.onPostExecute(topicBeans);
        // Cleared before the callback, so a listener that starts another read does not cancel a
        // task that is already done.
        sTopicReader = null;
        if (listener != null) listener.onSuccess(topicBeans);

        LogUtil.log("topic reader post result size: " + (topicBeans == null ? 0 : topicBeans.size()));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        sTopicReader = null;
        if (listener != null) listener.onSuccess(null);
        LogUtil.log("topic reader on cancelled");
    }


    private List<TopicBean> getLocalFile(Context context) {
        LogUtil.log("getLocalFile");
        // Returned unchanged when neither source has content, so the listener receives an empty
        // list rather than null in that case.
        List<TopicBean> topicBeans = new ArrayList<>(2);
        LogUtil.log("first, check files if had server file cache");
        File file = context.getFileStreamPath(SEARCH_TOPICS_APP_JSON_FILE_NAME);
        String content = null;
        LogUtil.log("1. check local file>>>" + file);
        // The cache is opened only if it exists, is a regular file and is readable. Anything else
        // falls through to the asset.
        if (!(file.isDirectory() || !file.exists() || !file.canRead())) {
            try {   //exist local file cache
                content = TopicUtil.readContentFromStream(context.openFileInput(file.getName()));
                LogUtil.log("1. found in local file");
            } catch (FileNotFoundException e) {
                //if read failed, setup force update, reset time and version
                AppUtil.setForceUpdateTopicsApp(context);
                LogUtil.log("1. " + file + ">>>>FileNotFound");
            }
        } else {
            LogUtil.log("1. no local file cache found");
        }
        LogUtil.log("2. check assets file if had");
        // The asset is the fallback both when no cache was read and when the cached file was
        // empty.
        if (TextUtils.isEmpty(content)) {
            LogUtil.log("2. check assets file");
            AssetManager assets = context.getAssets();
            try {
                content = TopicUtil.readContentFromStream(assets.open(SEARCH_TOPICS_APP_JSON_FILE_NAME));
                LogUtil.log("2. found in assets file");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("2. read exception in assets file");
            }
        }

        LogUtil.log("3. final, check content");
        if (!TextUtils.isEmpty(content)) {
            // Uses the same parser as the remote path, so cached and fresh content are filtered
            // alike.
            topicBeans = TopicLoader.createTopicsFromJsonFile(context, content, mFilterExisted);
        } else {
            LogUtil.log("3. "+file + ">>>>asset file invalid");
        }

        return topicBeans;
    }


}
