/*
 * Network loader base that fetches JSON over HTTP and fills the content map in onLoadContentNet.
 * It then judges from how many items were added whether further pages exist.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;

import com.lenovo.launcher.theme.function.NetThemeJsonParser;
import com.lenovo.launcher.theme.function.NetworkHttpRequest;

import org.apache.http.HttpEntity;

public abstract class ContentLoadNet extends ContentLoad{
	private final String TAG = "ContentLoadNet";
	protected final NetworkHttpRequest mNetworkRequest;
	protected final NetThemeJsonParser mNetThemeJsonParser;
	/**
	 * Expected page size; a page that adds fewer items than this marks the end.
	 */
	protected int mAppendedSize = 20;
	
	public ContentLoadNet(Context context, Manager.ContentType contentType) {
		super(context, contentType);
		mNetworkRequest = new NetworkHttpRequest();
		mNetThemeJsonParser = new NetThemeJsonParser();
	}
	
	/**
	 * Returns the GET response body decoded with the platform default charset, or null when the
	 * response has no bytes.
	 */
	protected String getHttpResult(String url) {
		String jsonString = null;
		NetworkHttpRequest.HttpResult result = mNetworkRequest.executeHttpGet(url, null);
		byte[] jsonStrBytes = result.bytes;
		if (jsonStrBytes != null) {
			jsonString = new String(jsonStrBytes);
		}
		return jsonString;
	}
	
	/**
	 * POST variant: the body is decoded with the default charset, and the result is null when no
	 * bytes came back.
	 */
	protected String getHttpResult(String url,HttpEntity params) {
		String jsonString = null;
		NetworkHttpRequest.HttpResult result = mNetworkRequest.executeHttpPost(url, params);
		byte[] jsonStrBytes = result.bytes;
		if (jsonStrBytes == null) {
			return jsonString;
		}
		jsonString = new String(jsonStrBytes);
		return jsonString;
	}
	
	protected abstract void onLoadContentNet();
	
	public void onLoadContent() {
		
		int preLoadSize = mContentMap.size();
		onLoadContentNet();
		int loadedSize = mContentMap.size();
		
		//表示添加的数量没有达到预定的数量，说明没有更多数据了
		if (preLoadSize != loadedSize) {
			if (loadedSize < preLoadSize + mAppendedSize) {
				mHasMore = false;
			}			
		}
	}
}
