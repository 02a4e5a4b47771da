/*
 * Fetches app recommendation topics. checkServerTopicAppVersion first delivers locally cached
 * data. Then, if the network is up and an update is due, it asks a version endpoint for a version
 * and for which content URL, market or preload, to use. When that version differs from the saved
 * one, updateTopicAppRecommend downloads the content and passes the text both to TopicAppWriter
 * for caching with the version and to TopicAppReader for parsing. The listener can therefore be
 * called twice for one check: once with local data, once with fresh data.
 */
package com.lenovo.launcher.search2.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicTool;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicAppTool extends TopicTool {


    /**
     * 国内版获取推荐数据的url
     */
    private static final String URL_APPS_RECOMMEND_MARKET = "http://api-host.example/launcher/content";
    /**
     * 预装版获取推荐数据的url
     */
    private static final String URL_APPS_RECOMMEND_PRELOAD = "http://api-host.example/launcher/content2";

    /**
     * 整个接口关于版本号的key
     */
    private static final String VERSION_APP = "app_version";


    /**
     * Only static entry points are used, so no instances are made.
     */
    private TopicAppTool() {
    }

    /**
     * 检查应用推荐版本
     */
    public static void checkServerTopicAppVersion(final Context context,
                                                  final OnTopicDataLoadListener loadListener) {
        // The listener is mandatory because every path ends in a reader that reports to it.
        if (loadListener == null) {
            throw new IllegalArgumentException("OnTopicDataLoadListener can not null");
        }

        //先读取本地数据
        updateTopicAppRecommend(context, loadListener, true, -1, true);

        // Whatever the outcome here, the listener has already been sent the local data by the call
        // above.
        if (!isNetworkReady(context) || !checkNeedDoUpdate(context, true)) {
            LogUtil.log("checkServerTopicVersion>>> network not ready or no need do update");
            return;
        }
        LogUtil.log("checkServerTopicVersion>>> start http request");
        HttpUtil.get("http://api-host.example/launcher/version", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.log("checkServerTopicVersion>>> http request onSuccess");
                // A null body stops here, so the listener keeps only the local result.
                if (response == null) { //value invalid
                    return;
                }
                Pair<Integer, Boolean> params = checkServerParams(response);

                int version = params.first;
                boolean usePreload = params.second;
                int lastVersion = AppUtil.getTopicAppLastVersion(context);
                // With server 5 and saved 5, diff is false and local data is read again. With
                // saved -1 after a forced reset, diff is true and content is downloaded. A server
                // version of -1 never triggers a download.
                boolean diff = version != -1 && version != lastVersion;
                LogUtil.log("checkServerTopicVersion>>> remote version compare with local saved version is diff?>>>" + diff);
                //version not equal, request remote content
                updateTopicAppRecommend(context, loadListener, !diff, version, usePreload);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.log("checkServerTopicVersion>>> http request onFailure");
                // forceLoadLocal is false, so with the network up this downloads from the preload
                // URL with version -1. A write then stores -1, and the next successful check sees
                // a difference.
                updateTopicAppRecommend(context, loadListener, false, -1, true);
            }
        });
    }

    /**
     * (Integer, Boolean)
     * left key is version
     * right key is usePreload or not
     *
     * @param response
     * @return 服务器返回的参数
     */
    private static Pair<Integer, Boolean> checkServerParams(JSONObject response) {
        JSONObject market_json = response.optJSONObject("market");
        // A missing market block, or one without app_version, gives -1 and rules out the market
        // path.
        int market_version = market_json == null ? -1 : market_json.optInt(VERSION_APP, -1);
        boolean marketValid = market_version != -1;
        boolean forcePreload = isForcePreload(response);
        // Market is used only when it carries a version, the device is not forced to preload and
        // the build is not the preload one. For {"market":{"app_version":3},"app_version":7}, a
        // plain market build gets (3, false) and a forced device gets (7, true).
        boolean useMarket = marketValid && !forcePreload && !IS_APK_PRELOAD;
        return Pair.create(useMarket ? market_version : response.optInt(VERSION_APP, -1), !useMarket);
    }


    /**
     * 是否需要强制用预装版本
     */
    private static boolean isForcePreload(JSONObject response) {
        JSONArray forcePreloadArr = response.optJSONArray("force_preload");
        // A missing or empty force_preload array never forces preload.
        if (forcePreloadArr == null || forcePreloadArr.length() == 0) {
            return false;
        }
        String deviceModel = Build.MODEL;
        int length = forcePreloadArr.length();
        for (int i = 0; i < length; i++) {
            String model = forcePreloadArr.optString(i);
            // Empty entries are skipped because contains with an empty string is true for every
            // model.
            if (TextUtils.isEmpty(model)) {
                continue;
            }
            // Matches an exact model or any model containing the entry; for example, entry "ABC"
            // matches "ABC-1".
            if (TextUtils.equals(deviceModel, model)
                    || deviceModel.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 走http请求去服务器请求推荐内容（不带版本号）
     *
     * @param loadListener 如果请求成功的话读取Json文件，并通过listener回调(封装至TopicAppReader.startTask方法)
     */
    private static void updateTopicAppRecommend(final Context context,
                                                final OnTopicDataLoadListener loadListener,
                                                boolean forceLoadLocal, final int newVersion, boolean usePreloadTopicUrl) {
        // No download is attempted without network or when asked for local data. The reader serves
        // the cache or the asset instead.
        if (forceLoadLocal || !isNetworkReady(context)) {
            LogUtil.log("updateTopicRecommend>>> network not ready or forceLoadLocal= >>>" + forceLoadLocal);
            TopicAppReader.startTask(context, true, loadListener);
            return;
        }
        LogUtil.log("updateTopicRecommend>>> start http request >>> usePreloadTopicUrl ? " + usePreloadTopicUrl);
        HttpUtil.get(usePreloadTopicUrl ? URL_APPS_RECOMMEND_PRELOAD : URL_APPS_RECOMMEND_MARKET, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.log("updateTopicRecommend>>> http request onSuccess");
                // A 204 or 500 status ends here without caching or notifying, so the listener
                // keeps the earlier local result.
                switch (statusCode) {
                    case 204:
                    case 500:
                        return;
                }
                // Writer and reader both receive the same response text. The reader parses it
                // directly rather than waiting for the file to be written.
                TopicAppWriter.startTask(context, newVersion, responseString);
                TopicAppReader.startTask(context, false, loadListener, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed download falls back to the local cache so the listener still gets a
                // result.
                LogUtil.log("updateTopicRecommend>>> http request onFailure");
                //http failure, read local files
                TopicAppReader.startTask(context, true, loadListener);
            }
        });

    }
}
