/*
 * Shared base for theme-store loaders. Each instance holds one HTTP request helper and one JSON
 * parser, turns GET and POST responses into strings, and obtains a session id that subclasses send
 * in later requests. getSessionId posts a fixed form of device and client fields to the session
 * endpoint and stores the parsed id in mSessionId, so it must run before any request that sends
 * that id. Both getHttpResult overrides return null when the response carries no body.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Build;

import com.lenovo.launcher.theme.function.NetThemeJsonParser;
import com.lenovo.launcher.theme.function.NetworkHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class ContentLoadThemeNetBase extends ContentLoadNet{
	
    /**
     * Prefix joined in front of relative preview locations from server replies; the banner loader
     * uses it this way.
     */
    public static final String URL_THEME_PREVIEW_PREFIX ="http://static.theme.example/static/theme2/";
    
    private static final String URL_THEME_REQ_SESSIONID = "http://theme.example/ThemeStore2/APP/ReqSessionId";
    private final String TAG ="ContentLoadThemeNet";
    
    /**
     * Set only by getSessionId. It stays null until a session request returns a body, and a later
     * request that returns nothing keeps the previous value.
     */
    protected String mSessionId;
    
    protected final NetworkHttpRequest mNetworkRequest;
    protected final NetThemeJsonParser mNetThemeJsonParser;
    
    public ContentLoadThemeNetBase(Context context,Manager.ContentType type){
        super(context, type);
        
        mNetworkRequest = new NetworkHttpRequest();
        mNetThemeJsonParser = new NetThemeJsonParser();
    }
    
    protected void getSessionId(){
        String result =getHttpResult(URL_THEME_REQ_SESSIONID, getSessionIdParams());
        if(result!=null){
            mSessionId = mNetThemeJsonParser.parserSessionId(result);
        }
    }
    
    @Override
    protected String getHttpResult(String url){
        NetworkHttpRequest.HttpResult result=mNetworkRequest.executeHttpGet(url, null);
        // Decodes the body with the platform default charset. A response without bytes gives null,
        // and callers treat null as a failed request and skip parsing.
        return result.bytes!=null?new String(result.bytes):null;
    }
    
    @Override
    protected String getHttpResult(String url,HttpEntity entity){
        NetworkHttpRequest.HttpResult result=mNetworkRequest.executeHttpPost(url, entity);
        return result.bytes!=null?new String(result.bytes):null;
    }
    
	/**
	 * Builds the URL-encoded UTF-8 form for the session request. Manufacturer, brand, model, OS
	 * release and SDK come from Build; every other field is a fixed string or null. Returns null
	 * if the encoding step throws.
	 */
	private HttpEntity getSessionIdParams() {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>(); 
		postParameters.add(new BasicNameValuePair("deviceManufacturer", Build.MANUFACTURER)); 
		postParameters.add(new BasicNameValuePair("deviceBrand", Build.BRAND)); 
		postParameters.add(new BasicNameValuePair("deviceModel", Build.MODEL)); 
		postParameters.add(new BasicNameValuePair("lang", "zh-CN"));
		postParameters.add(new BasicNameValuePair("os", "android")); 
		postParameters.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE)); 
		postParameters.add(new BasicNameValuePair("sdkVersion", Build.VERSION.SDK)); 
		
		postParameters.add(new BasicNameValuePair("simOperator1", null));
		postParameters.add(new BasicNameValuePair("simOperator2", null));
		postParameters.add(new BasicNameValuePair("phoneNumber1", null));
		postParameters.add(new BasicNameValuePair("phoneNumber2", null));
		postParameters.add(new BasicNameValuePair("horizontalResolution", "480"));
		postParameters.add(new BasicNameValuePair("verticalResolution", "800"));
		postParameters.add(new BasicNameValuePair("dpi", "240"));
		postParameters.add(new BasicNameValuePair("density", "1.5"));
		postParameters.add(new BasicNameValuePair("deviceIdType", "imei"));
		postParameters.add(new BasicNameValuePair("deviceId", "000000000000000"));
		postParameters.add(new BasicNameValuePair("clientVersion", "1.11.427.0902"));
		postParameters.add(new BasicNameValuePair("packageName","com.lenovo.launcherHD"));
		postParameters.add(new BasicNameValuePair("st", ""));
		postParameters.add(new BasicNameValuePair("latitude", null));
		postParameters.add(new BasicNameValuePair("longitude", null));
		postParameters.add(new BasicNameValuePair("cpu", null));
		postParameters.add(new BasicNameValuePair("channel", null));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}
}
