package com.lenovo.launcher.search2;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.KeyWordUtil;
import com.lenovo.launcher.search2.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the server's recommended keywords ({"version": n, "keyword": ["word", ...]}) and keeps
 * them, joined by commas, with their version; a reply of the version already kept changes
 * nothing. The keyword page shows them the next time it lists its keywords.
 */
public class KeyWordRequestCallback extends JsonHttpResponseHandler {

    private final Context mContext;

    /**
     * The page that asks only needs the keywords kept; it reads them itself.
     */
    public KeyWordRequestCallback(SearchEntryFragment fragment, Context context) {
        // The application context lives as long as the process, not just the page that made the
        // request.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        // -1 marks a reply without a version. Such a reply, or one without a keyword list, leaves
        // the kept keywords untouched.
        int version = response.optInt("version", -1);
        JSONArray words = response.optJSONArray("keyword");
        if (version == -1 || words == null || version == KeyWordUtil.getKeyWordLastVersion(mContext)) {
            return;
        }
        String[] list = new String[words.length()];
        for (int i = 0; i < list.length; i++) {
            // Each entry is read as text. For example, ["a", "b"] is kept as "a,b".
            list[i] = words.optString(i);
        }
        KeyWordUtil.saveKeyWord(mContext, TextUtils.join(",", list));
        // The version is saved after the words, so a version is recorded only once its keywords
        // are kept.
        KeyWordUtil.saveKeyWordLastVersion(mContext, version);
        LogUtil.log("keywords of version " + version + " kept");
    }
}
