/*
 * Loads the themes of one album, chosen by the bannerId passed to init, into mContentMap 20 at a
 * time as ThemeNet entries keyed by name, each carrying its preview image lists. Unlike the main
 * online loader it stores no resId or pkgId and links nothing to local themes.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadThemeNetAlbum extends ContentLoadThemeNetBase{

	public static final String URL_THEME_QUERY_ALBUM = "http://resource-api.example/ThemeStore2/APP/QueryAlbumInfo";
	private final String TAG="ContentLoadThemeNetAlbum";

	/**
	 * Null until init receives a bundle holding "bannerId"; it is sent unchanged in every request.
	 */
	private String mBannerId;

	public ContentLoadThemeNetAlbum(Context context, Manager.ContentType type) {
		super(context, type);
	}

	@Override
	public void init(Bundle bundle) {
		if(bundle != null){
			mBannerId = bundle.getString("bannerId");
		}
	}

	@Override
	public void onLoadContentNet() {
		getSessionId();
		// The start position is the current entry count, raised to 1 when it is 0, e.g. 0 gives 1
		// and 20 gives 20.
		String result = getHttpResult(URL_THEME_QUERY_ALBUM,
				getAlbumParams(mSessionId, mContentMap.size(),20));
		parseContentAlbum(result);

	}

	private HttpEntity getAlbumParams(String sessionId,int si,int count) {
		HttpEntity params = null;
		// Keeps the position sent to the server at 1 or more.
		if(si < 1) {
			si = 1;
		}
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		NameValuePair  nameValuePair = new BasicNameValuePair(
				"bannerId",mBannerId);
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair(
				"sessionId",sessionId);
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair(
				"st","");
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair(
				"si",String.valueOf(si));
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair(
				"count",String.valueOf(count));
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("tempId","{\"tempId\":{\"4\":\"1\"}}");
		pairList.add(nameValuePair);

		try {
			params = new UrlEncodedFormEntity(pairList,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
		}

		return params;

	}

	/**
	 * Same structure as the list parser, but an item with an empty snapList is still added,
	 * without previews. A repeated name replaces the earlier entry, and a failing item is skipped
	 * while the others load.
	 */
	private void parseContentAlbum(String contentString) {
		if (contentString != null) {
			try {
				JSONObject object = new JSONObject(contentString);
				JSONArray  array = object.getJSONArray("resList");
				if(array == null ||array.length() < 1) {
					return;  
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) array.get(i);
						String name = jsonObject.getString("name");
						Content theme = new ThemeNet(name);

						theme.setName(jsonObject.getString("name"));

						JSONArray m = jsonObject.getJSONArray("snapList");
						for (int j = 0; j < m.length(); j++) {

							JSONObject jsonObjectUrl = (JSONObject) m.get(j);
							if(jsonObjectUrl != null) { 
								// Snapshots 0 to 2 go to preview list 1 and any later ones to list
								// 2.
								if (j < 3) {
									theme
									.setPreViewList(
											1,
											"http://images.example/static/theme2/"
											+ jsonObjectUrl.getString("imgAddr"));
								} else {

									theme
									.setPreViewList(
											2,
											"http://images.example/static/theme2/"
											+ jsonObjectUrl.getString("imgAddr"));
								}
							}else{
								continue;
							}

						}
						mContentMap.put(name, theme);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
