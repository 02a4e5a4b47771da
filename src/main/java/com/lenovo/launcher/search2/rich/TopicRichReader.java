/*
 * Turns topic JSON into a list of TopicBean on a background thread and hands it to a listener.
 * startTask keeps one instance in a static field and cancels any running task before starting a
 * new one. onPostExecute and onCancelled both clear that field, and onCancelled reports null to
 * the listener. In local mode the content comes from the file TopicRichWriter caches, with the
 * bundled asset as the fallback. Otherwise the first parameter, passed through
 * BeautyHacker.injectBeautyData, is parsed. The listener also decides whether items that are
 * already installed are filtered out.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.BeautyHacker;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicLoader;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TopicRichReader extends AsyncTask<String, Void, List<TopicBean>> {

    private static final String SEARCH_TOPICS_JSON_FILE_NAME = "search_topics.json";
    /**
     * Holds the most recently started reader so the next startTask can cancel it.
     */
    private static TopicRichReader sTopicReader;

    /**
     * @param fromLocalFile true: 读取缓存文件或assets文件；false: 解析传入的json数据
     * @param listener      接收读取结果，同时决定是否过滤已安装程序
     */
    static void startTask(Context context, boolean fromLocalFile, TopicTool.OnTopicDataLoadListener listener, String... topicJsonContent) {
        if (sTopicReader != null) {
            LogUtil.log("reader not null, cancel it");
            // just keep one task in common situation
            sTopicReader.cancel(true);
            sTopicReader = null;
        }
        LogUtil.log("create new read task execute");
        sTopicReader = new TopicRichReader(context, fromLocalFile, listener);
        // Runs on the parallel executor, so a reader can run at the same time as a TopicRichWriter
        // started for the same content.
        AsyncTaskCompat.executeParallel(sTopicReader, topicJsonContent);
    }

    private Context mContext;
    private boolean mFromLocalFile;
    private TopicTool.OnTopicDataLoadListener listener;
    private boolean mFilterExisted;

    public TopicRichReader(Context context, boolean fromLocalFile, TopicTool.OnTopicDataLoadListener listener) {
        this.mContext = context;
        mFromLocalFile = fromLocalFile;
        this.listener = listener;
        // When there is no listener, installed items are filtered by default.
        this.mFilterExisted = listener == null || listener.needFilterInstalledItem();
    }

    @Override
    protected List<TopicBean> doInBackground(String... params) {
        // If the task is cancelled before it starts, it returns at once; AsyncTask then calls
        // onCancelled instead of onPostExecute.
        if (isCancelled()) {
            LogUtil.log("topic reader task cancelled");
            return null;
        }
        LogUtil.log("topic reader mFromLocalFile>>>>" + mFromLocalFile);
        if (mFromLocalFile) {
            return getLocalFile(mContext);
        }
        // The beauty topic gets its pictures here as in the copy TopicRichWriter keeps.
        String injected = BeautyHacker.injectBeautyData(params[0]);
        // When injectBeautyData returns null, the raw first parameter is parsed unchanged. Any
        // later parameters are ignored.
        return TopicLoader.createTopicsFromJsonFile(mContext, injected == null ? params[0] : injected, mFilterExisted);
    }

    @Override
    protected void onPostExecute(List<TopicBean> beanList) {
        super.onPostExecute(beanList);
        // Clears the static slot so the next startTask has nothing to cancel.
        sTopicReader = null;
        if (listener != null) {
            listener.onSuccess(beanList);
        }
        LogUtil.log("topic reader post result size: " + (beanList == null ? 0 : beanList.size()));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        sTopicReader = null;
        if (listener != null) {
            // On cancellation the listener gets null, so listeners must handle a null list as well
            // as an empty one.
            listener.onSuccess(null);
        }
        LogUtil.log("topic reader on cancelled");
    }

    /**
     * Tries the cached file first and then the asset. It returns an empty list when neither source
     * yields content.
     */
    private List<TopicBean> getLocalFile(Context context) {
        LogUtil.log("getLocalFile");
        // This empty list is what callers get when no content is found.
        List<TopicBean> topicListFromFiles = new ArrayList<TopicBean>(4);
        LogUtil.log("first, check files if had server file cache");
        File file = context.getFileStreamPath(SEARCH_TOPICS_JSON_FILE_NAME);

        String content = null;
        {
            LogUtil.log("1. check local file>>>" + file);
            // A missing file, an unreadable file or a directory skips straight to the asset.
            if (file.isDirectory() || !file.exists() || !file.canRead()) {
                LogUtil.log("1. no local file cache found");
            } else {
                try {
                    FileInputStream fis = context.openFileInput(file.getName());
                    content = TopicUtil.readContentFromStream(fis);
                    LogUtil.log("1. found in local file");
                } catch (FileNotFoundException e) {
                    // If opening fails after the existence check passed, the saved version and
                    // time are reset so the next server check downloads again.
                    RichUtil.setForceUpdateTopics(context);
                    LogUtil.log("1. " + file + ">>>>FileNotFound");
                }
            }
        }

        LogUtil.log("2. check assets file if had");
        // An empty cache, such as a zero-byte file, also falls through to the asset.
        if (TextUtils.isEmpty(content)) {
            LogUtil.log("2. check assets file");
            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open(SEARCH_TOPICS_JSON_FILE_NAME);
                content = TopicUtil.readContentFromStream(inputStream);
                LogUtil.log("2. found in assets file");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("2. read exception in assets file");
            }
        }

        LogUtil.log("3. final, check content");
        if (!TextUtils.isEmpty(content)) {
            topicListFromFiles = TopicLoader.createTopicsFromJsonFile(context, content, mFilterExisted);
        } else {
            LogUtil.log("3. " + file + ">>>>asset file invalid");
        }
        return topicListFromFiles;
    }
}
