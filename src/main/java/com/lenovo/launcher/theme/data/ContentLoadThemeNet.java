package com.lenovo.launcher.theme.data;

import android.content.Context;

import com.lenovo.launcher.theme.event.EventContent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadThemeNet extends ContentLoadThemeNetBase{

	public static final String URL_THEME_QUERY_LIST = "http://resource-api.example/ThemeStore2/APP/QueryResList";
	public static final String URL_THEME_QUERY_DOWNLOAD = "http://resource-api.example/ThemeStore2/APP/QueryResDownload";
	public static final String URL_THEME_QUERY_VERSION = "http://resource-api.example/ThemeStore2/APP/QueryResDetail2";

	
	private List<Content> mThemeList;
	private final String TAG="ContentLoadThemeNet";
	private final String mPlatform;
	
	public ContentLoadThemeNet(Context context, Manager.ContentType type) {
		super(context, type);
		EventBus.getDefault().register(this);
		mPlatform = "phone";
	}
	
	@Override
	public void onLoadContent() {
		int size =  mContentMap.size();
		onLoadContentNet();
		if(size > 0 && size == mContentMap.size()) {
			mHasMore = false;
		}
	}
	
	@Override
	public void onLoadContentNet() {
		getSessionId();
		String result = getHttpResult(URL_THEME_QUERY_LIST,
				getThemeListParams(mSessionId, mContentMap.size()+1,20));
		if(mThemeList == null) {
			// wait until the local themes are loaded, see onEvent
			Manager.getInstance(mContext).loadContentAsync(Manager.ContentType.ThemeLocal,false);
			synchronized (this) {
			try {
				while (mThemeList == null) {
					this.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
		}
		parseContentList(result);
		
	}
	
	@Override
	public void exit() {
		super.exit();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEvent(EventContent event) {
		if(event != null) {
			if(event.mContentType == Manager.ContentType.ThemeLocal) {
				mThemeList = event.mContentList;
				Thread task = getAsyncLoadTask();
				if(task != null && task.isAlive()){
					synchronized (this) {
						notifyAll();
					}
				}else{
					updateAllThemeState();
					notifyDataSetChanged();
				}
			}
		}
	}
	
	public boolean getUpdateTheme(Map<String, Theme> themeMap) {
		boolean hasUpdate = false;
		if (themeMap != null && !themeMap.isEmpty()) {
			getSessionId();
			Iterator iterator = themeMap.entrySet().iterator();
			String versionLocal;
			String resultString;
			String versionNet;
			
			while (iterator.hasNext()) {
				Map.Entry<String, Theme> entry = (Map.Entry<String, Theme>) iterator.next();
				Theme theme = (Theme) entry.getValue();
				versionLocal = theme.getInfo("versionCode");
				resultString = getHttpResult(URL_THEME_QUERY_VERSION,getUpdateParams(mSessionId,theme.getInfo("resId")));
				versionNet = parseThemeVersion(resultString);
				try {
					if (Integer.valueOf(versionNet).intValue() > Integer
							.valueOf(versionLocal).intValue()) {
						theme.addThemeMask(Theme.ThemeState.UPDATE);
						hasUpdate = true;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return hasUpdate;
	}
	
	public String getDownloadUrl(Theme theme){
		getSessionId();
		if(theme.getInfo("pkgId") == null) {
			getThemePkgId(theme);
		}
		String resultString = getHttpResult(URL_THEME_QUERY_DOWNLOAD,
				getDownloadParams(mSessionId,theme.getInfo("resId"),theme.getInfo("pkgId")));
		return mNetThemeJsonParser.parseDownloadUrl(resultString);
	}
	
	private HttpEntity getThemeListParams(String sessionId,int si,int count) {
		HttpEntity params = null;
		if(si < 1) {
			si = 1;
		}
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		NameValuePair  nameValuePair = new BasicNameValuePair(
				"resTypeId","1");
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
		
		nameValuePair = new BasicNameValuePair(
				"chargeType","01");
		pairList.add(nameValuePair);
		
		nameValuePair = new BasicNameValuePair("orderType","1");
		pairList.add(nameValuePair);
		
		nameValuePair = new BasicNameValuePair("tempId","{\"tempId\":{\"4\":\"1\"}}");
		pairList.add(nameValuePair);
		
		nameValuePair = new BasicNameValuePair(
				"suiteEnable","1");
		pairList.add(nameValuePair);
		
		nameValuePair = new BasicNameValuePair("platform",mPlatform);
		pairList.add(nameValuePair);
		
		try {
			params = new UrlEncodedFormEntity(pairList,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
		}

		return params;
		
	}
	
	private HttpEntity getDownloadParams(String sessionId,String resId,String pkgId){
		HttpEntity params = null;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();

		NameValuePair  nameValuePair = new BasicNameValuePair("resId",resId);
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("pkgId",pkgId);
		pairList.add(nameValuePair);
		
		nameValuePair = new BasicNameValuePair("sessionId",sessionId);
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("st","");
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("userId","");
		pairList.add(nameValuePair);

		try {
			params = new UrlEncodedFormEntity(pairList,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
		}

		return params;
	}
	
	private HttpEntity getUpdateParams(String sessionId,String resId){
		HttpEntity params = null;
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();

		NameValuePair  nameValuePair = new BasicNameValuePair("resId",resId);
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("sessionId",sessionId);
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("st","");
		pairList.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("tempId","{\"tempId\":{\"4\":\"1\"}}");
		pairList.add(nameValuePair);
		
		
		nameValuePair = new BasicNameValuePair("platform",mPlatform);
		pairList.add(nameValuePair);

		try {
			params = new UrlEncodedFormEntity(pairList,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
		}

		return params;
	}
	
    private void parseContentList(String contentString) {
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

						ThemeNet theme = new ThemeNet(name);

						theme.setName(name);
						theme.setInfo("resId", String.valueOf(jsonObject.getInt("resId")));
						theme.setInfo("pkgId", String.valueOf(jsonObject.getInt("pkgId")));

						JSONArray m = jsonObject.getJSONArray("snapList");
						
						if(m == null || m.length() < 1) {
							 continue;  
						}

						for (int j = 0; j < m.length(); j++) {
							JSONObject jsonObjectUrl = (JSONObject) m.get(j);
							if(jsonObjectUrl != null) { 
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
						updateThemeState(theme);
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

	private String parseThemeVersion(String content) {
		String versionCode = null;
		if(content != null) {
			 try {
				JSONObject object = new JSONObject(content);
				versionCode = object.getString("versionCode");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}
	
	private void updateAllThemeState() {
		if(mContentMap != null && !mContentMap.isEmpty()) {
			synchronized (mContentMap) {
				Iterator iterator = mContentMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Content> entry 
					= (Map.Entry<String, Content>) iterator.next();
					ThemeNet theme = (ThemeNet) entry.getValue();
					updateThemeState(theme);
				}
			}
		}
	}
	
	private void updateThemeState(ThemeNet themeNet) {
		themeNet.setAssociatedTheme(null);
		for (Content localTheme : mThemeList) {
    		if(themeNet.getInfo("resId").equals(localTheme.getInfo("resId"))){
    			themeNet.setAssociatedTheme((Theme) localTheme);
    			localTheme.setInfo("pkgId", themeNet.getInfo("pkgId"));
    			break;
    		}
    	}
	}
	
	private void getThemePkgId(Theme theme) {
		String result = getHttpResult(URL_THEME_QUERY_VERSION,getUpdateParams(mSessionId,theme.getInfo("resId")));
		if(result != null) {
			String pkgId = null;
			try {
				JSONObject object = new JSONObject(result);
				pkgId = object.getString("pkgId");
				theme.setInfo("pkgId", pkgId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
