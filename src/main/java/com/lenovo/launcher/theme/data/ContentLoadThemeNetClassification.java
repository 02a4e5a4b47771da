/*
 * Loads banner entries from the theme store and turns each one into a classification content with
 * a name, a banner id and a preview URL. Every load first renews the session id through the base
 * class, then posts the banner query with that id and parses the reply into the shared content
 * map.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadThemeNetClassification extends ContentLoadThemeNetBase{

    public static final String URL_THEME_QUERY_BANNER = "http://theme.example/ThemeStore2/APP/QueryBannerList";
    
    private final String TAG =ContentLoadThemeNetClassification.class.getSimpleName();
    
    /**
     * Prefix of a reply whose banner list is empty. Because the check uses startsWith, it only
     * matches when bannerList is the first key and the reply has no spaces.
     */
    private final String NO_MORE_CONTENT = "{\"bannerList\":[]";
    
    public ContentLoadThemeNetClassification(Context context, Manager.ContentType type) {
        super(context, type);
        mAppendedSize = 30;
    }

    @Override
    public void onLoadContentNet() {
        getSessionId();
        
        String result =getHttpResult(URL_THEME_QUERY_BANNER, getBannerParams(mSessionId));
        if(result!=null){
            parseBanner(result);
            // Parsing runs first, so an empty reply adds nothing before mHasMore is cleared.
            if(result.startsWith(NO_MORE_CONTENT)){
                mHasMore = false;
            }
        }
    }

    
    /**
     * Entries are keyed by bannerName, and preview slots 1 and 2 both get the same full URL; for
     * example, location "x/y.png" becomes URL_THEME_PREVIEW_PREFIX + "x/y.png". A reply that fails
     * to parse or has an empty list leaves the map unchanged.
     */
    private void parseBanner(String content){
        String identity;
        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonArray = jsonObject.getJSONArray("bannerList");
            if(jsonArray==null){
                return;
            }
            if(jsonArray.length()<1){
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // a malformed entry is skipped, the rest are still loaded
        for(int i=0;i<jsonArray.length();i++){
            try {
                JSONObject joContent = (JSONObject) jsonArray.get(i);
                identity = joContent.getString("bannerName");
                Content themeNetClassification = new ThemeNetClassification(identity);
                themeNetClassification.setInfo("bannerId", joContent.getString("bannerId"));
                themeNetClassification.setName(identity);
                themeNetClassification.setPreViewList(1,URL_THEME_PREVIEW_PREFIX+joContent.getString("location"));
                themeNetClassification.setPreViewList(2,URL_THEME_PREVIEW_PREFIX+joContent.getString("location"));
                mContentMap.put(identity, themeNetClassification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Form for the banner query. It carries the session id from getSessionId, which may still be
	 * null, and a fixed bannerType. Returns null if encoding throws.
	 */
	private HttpEntity getBannerParams(String sessionId) {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("sessionId", sessionId));
		postParameters.add(new BasicNameValuePair("bannerType", "3"));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}
}
