package com.lenovo.launcher.theme.function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the theme store's session and download replies.
 */
public class NetThemeJsonParser {

    public NetThemeJsonParser() {
    }

    /**
     * {"sessionId":"..."} gives the session id; anything else gives null.
     */
    public String parserSessionId(String json) {
        return getString(json, "sessionId");
    }

    /**
     * {"downloadUrl":"..."} gives the URL of the theme file; anything else gives null.
     */
    public String parseDownloadUrl(String json) {
        return getString(json, "downloadUrl");
    }

    private String getString(String json, String key) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A missing key gives null instead of an exception. A non-string value is returned as
            // text, e.g. 42 as "42".
            return object.has(key) ? object.getString(key) : null;
        } catch (JSONException e) {
            // Malformed JSON gives null as well.
            return null;
        }
    }
}
