/*
 * Coordinates loading topic data. Local data is delivered first. Then, when the network is ready
 * and checkNeedDoUpdate agrees, the server is asked for the current version, and the topic list is
 * downloaded when that version differs from the saved one. Downloaded or local content goes both
 * to TopicRichWriter, which caches it, and to TopicRichReader, which parses it for the listener.
 * The listener can therefore be called more than once per check: once for local data and again
 * after the server responds.
 */
package com.lenovo.launcher.search2.rich;

import android.content.Context;

import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.util.BeautyHacker;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicTool;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public final class TopicRichTool extends TopicTool {

    private static final String VERSION = "version";
    /**
     * The market URL is used only when a non-preload build finds a version under "market";
     * otherwise the preload URL is used.
     */
    private static final String URL_TOPICS_RECOMMEND_MARKET = "http://api-node.example/launcher/topic";
    private static final String URL_TOPICS_RECOMMEND_PRELOAD = "http://api-node.example/launcher/topic2";

    protected TopicRichTool() {

    }

    /**
     * The listener receives local data immediately and may be called again once the version
     * request completes.
     */
    public static void checkServerTopicRichVersion(final Context context, final TopicTool.OnTopicDataLoadListener loadListener) {
        if (loadListener == null) {
            throw new IllegalArgumentException("OnTopicDataLoadListener can not null");
        }
        // load local data first, then check the server version
        updateTopicRichRecommend(context, loadListener, true, -1, true);
        // check if update
        if (!isNetworkReady(context) || !checkNeedDoUpdate(context, false)) {
            LogUtil.log("checkServerTopicVersion>>> network not ready or no need do update");
            return;
        }
        LogUtil.log("checkServerTopicVersion>>> start http request");
        HttpUtil.get("http://api-node.example/launcher/version", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.log("checkServerTopicVersion>>> http request onSuccess");
                if (response == null) {
                    return;
                }
                // first check if market has search server topic version
                int topicVersion = -1;
                boolean usePreloadTopicUrl = true;
                // A non-preload build prefers the version under "market". For example,
                // {"version":5,"market":{"version":7}} gives 7 and the market URL, while the same
                // response without "market" gives 5 and the preload URL.
                if (!IS_APK_PRELOAD) {
                    JSONObject json = response.optJSONObject("market");
                    topicVersion = json == null ? -1 : json.optInt(VERSION, -1);
                    usePreloadTopicUrl = topicVersion == -1;
                }
                if (usePreloadTopicUrl) {
                    topicVersion = response.optInt(VERSION, -1);
                }
                int lastTopicVersion = RichUtil.getTopicLastVersion(context);
                // A missing version (-1) never triggers a download. With a saved version of 5, a
                // server version of 6 downloads, while a server version of 5 reloads local data.
                boolean needDoUpdate = (topicVersion == -1 ? false : topicVersion != lastTopicVersion);
                LogUtil.log("checkServerTopicVersion>>> remote version compare with local saved version is diff?>>>" + needDoUpdate);
                // if version the same, just use local file to make effect
                updateTopicRichRecommend(context, loadListener, !needDoUpdate, topicVersion, usePreloadTopicUrl);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.log("checkServerTopicVersion>>> http request onFailure");
                // After a failed version request, forceLoadLocal is false, so the preload list is
                // still requested when the network is ready; the writer is then given -1 as the
                // version to save.
                updateTopicRichRecommend(context, loadListener, false, -1, true);
            }
        });
    }

    /**
     * newVersion is the version TopicRichWriter records once the downloaded content is written.
     */
    private static void updateTopicRichRecommend(final Context context, final OnTopicDataLoadListener loadListener, boolean forceLoadLocal, final int newVersion, final boolean usePreloadTopicUrl) {
        if (!forceLoadLocal && isNetworkReady(context)) {
            // network ok, just load recommend
            LogUtil.log("updateTopicRecommend>>> start http request >>> usePreloadTopicUrl ? " + usePreloadTopicUrl);
            HttpUtil.get(usePreloadTopicUrl ? URL_TOPICS_RECOMMEND_PRELOAD : URL_TOPICS_RECOMMEND_MARKET, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    LogUtil.log("updateTopicRecommend>>> http request onSuccess");
                    // A 204 or 500 response stops here without writing or reading, so the listener
                    // gets no further call.
                    if (statusCode == 204 || statusCode == 500) {
                        return;
                    }
                    // The writer and the reader receive the same raw response, and each applies
                    // injectBeautyData on its own.
                    TopicRichWriter.startTask(context, newVersion, response);
                    TopicRichReader.startTask(context, false, loadListener, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LogUtil.log("updateTopicRecommend>>> http request onFailure");
                    // If the download fails, the reader runs in local mode and reads the cached
                    // file or the asset.
                    TopicRichReader.startTask(context, true, loadListener);
                }
            });
        } else {
            LogUtil.log("updateTopicRecommend>>> network not ready or forceLoadLocal= >>>" + forceLoadLocal);
            String content = BeautyHacker.readLocalTopicData(context);
            // Local content is saved again under the currently saved version, so the writer leaves
            // the version and time unchanged unless the content is empty.
            TopicRichWriter.startTask(context, RichUtil.getTopicLastVersion(context), content);
            TopicRichReader.startTask(context, false, loadListener, content);
        }
    }
}
