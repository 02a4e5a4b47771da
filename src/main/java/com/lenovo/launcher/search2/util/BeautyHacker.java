package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautyHacker {
    private static final String SEARCH_TOPICS_JSON_FILE_NAME = "search_topics.json";
    private static final String TOPICS = "topics";
    private static final String TAG = "BeautyHacker";
    private static final String BEAUTY = "beauty";
    private static final String ITEMS = "items";
    private static final String TYPE = "type_ext";

    /**
     * Replaces the items of the first topic whose type_ext is "beauty" with the items from
     * WallpaperUrlLoader; returns null if the input is not JSON, there are no pictures (offline)
     * or no beauty topic, so the caller keeps its data, such as the cached copy that already holds
     * pictures.
     */
    public static String injectBeautyData(String originData) {
        JSONObject jo;
        try {
            jo = new JSONObject(originData);
        } catch (JSONException exp) {
            LogUtil.e(TAG, "Exception, make json object exception.");
            return null;
        }

        JSONObject beautyUrls = new WallpaperUrlLoader().loadUrl();
        JSONArray beautyItems = beautyUrls.optJSONArray(ITEMS);
        if (beautyItems == null || beautyItems.length() == 0) {
            return null;
        }
        JSONArray topics = jo.optJSONArray(TOPICS);
        int len = topics.length();
        int beautyIndex = -1;
        for (int i = 0; i < len; i++) {
            JSONObject topic = topics.optJSONObject(i);
            if (topic.optString(TYPE).equals(BEAUTY)) {
                beautyIndex = i;
                break;
            }
        }
        // With no beauty topic the index stays -1 and there is nothing to inject.
        if (beautyIndex < 0) {
            return null;
        }
        JSONObject beautyTopic = topics.optJSONObject(beautyIndex);
        beautyTopic.remove(ITEMS);
        try {
            beautyTopic.putOpt(ITEMS, beautyItems);
        } catch (JSONException exp) {
            LogUtil.e(TAG, "Exception, inject beauty json failed.");
            return null;
        }

        return jo.toString();
    }

    /**
     * Prefers the topics file in app-private storage and falls back to the bundled asset; returns
     * null if neither can be read.
     */
    public static String readLocalTopicData(Context context) {
        String localData = null;
        File file = context.getFileStreamPath(SEARCH_TOPICS_JSON_FILE_NAME);
        LogUtil.log("check local file>>>" + file);
        if (!file.isDirectory() && file.exists() && file.canRead()) {
            try {
                InputStream is = context.openFileInput(file.getName());
                localData = TopicUtil.readContentFromStream(is);
                LogUtil.log("found in local file");
            } catch (FileNotFoundException e) {
                // ignored, falls back to the assets file below
            }
        }

        // An empty local file also falls back to the asset.
        if (TextUtils.isEmpty(localData)) {
            LogUtil.log("check assets file");
            AssetManager am = context.getAssets();
            try {
                localData = TopicUtil.readContentFromStream(am
                        .open(SEARCH_TOPICS_JSON_FILE_NAME));
                LogUtil.log("found in assets file");
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil.log("read exception in assets file");
            }
        }

        return localData;
    }
}
