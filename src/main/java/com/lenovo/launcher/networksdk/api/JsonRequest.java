/*
 * Wraps asynchronous HTTP GET and POST calls made through HttpUtil so callers receive JSON results
 * through a JsonRequestCallback. Each request method builds an InnerJsonRequestCallback, starts
 * the call, and when HttpUtil returns a handle stores that handler in a map keyed by URL so
 * cancelRequest can find it later. The inner handler forwards start, success and failure to the
 * caller's callback, then calls its onFinish and removes the map entry. A message posted from the
 * library's own onFinish repeats that cleanup five seconds later, but only if the entry is still
 * the same handler. Only the latest request per URL is tracked, since a new one replaces the
 * earlier entry.
 */
package com.lenovo.launcher.networksdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
	private static String TAG = JsonRequest.class.getSimpleName();
	/**
	 * Lazily created on the first getInstance call and shared by all callers afterwards.
	 */
	private static JsonRequest clientJson =null;
	/**
	 * Maps a URL to the handler of the most recent request started for it; entries are added only
	 * when HttpUtil returns a non-null handle and removed on cancel, success, failure or the
	 * delayed cleanup.
	 */
	private HashMap<String, InnerJsonRequestCallback> jsonRequestMap = new HashMap<String, JsonRequest.InnerJsonRequestCallback>();
	private JsonRequest(){
		
	}
	public static JsonRequest getInstance(){
		if(clientJson == null){
			clientJson = new JsonRequest();
		}
		return clientJson;
	}

	/**
	 * Does nothing if the URL is not tracked; otherwise the entry is removed before the handle is
	 * cancelled with false, which asks the library not to interrupt a request already running.
	 */
	public void cancelRequest(String url){
		InnerJsonRequestCallback back = jsonRequestMap.get(url);
		if(null != back){
			deleteRequestMap(url);
			back.getReHandler().cancel(false);
		}
	}
	private void deleteRequestMap(String url){
		jsonRequestMap.remove(url);

	}
	/**
	 * put alone would also replace an existing key, so after this the earlier request for the same
	 * URL is no longer reachable through cancelRequest.
	 */
	private void addRequestMap(String url,InnerJsonRequestCallback callback){
		if(jsonRequestMap.containsKey(url)){
			jsonRequestMap.remove(url);
		}
		jsonRequestMap.put(url, callback);
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that first calls getInstance, and delayed messages run on that thread.
	 */
	private Handler JsonRequestHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {
			case 0:
				// onFinish delete the string from jsonRequestMap after 5s
			{
				String url = msg.getData().getString("url");
				if(null != url){
					InnerJsonRequestCallback callback = jsonRequestMap.get(url);
					// The identity check keeps a stale message from touching a newer request: if
					// request A's message arrives after request B replaced A under the same URL,
					// msg.obj is A, the entry is B, and nothing happens.
					if(null != callback && callback == msg.obj){
						JsonRequestCallback jsonCallback = callback.getJcallBack();
						if(jsonCallback != null){
							// Reached only when neither a success nor a failure handler removed
							// the entry during the five-second delay, so the caller gets onFinish
							// here instead.
							jsonCallback.onFinish();
							deleteRequestMap(url);
						}
					}

				}
			}
			break;
			default:
				break;
			}
		}

	};

	/**
	 * getParams may return null or an empty map to send no parameters; onSucess receives either an
	 * object or an array with the other argument null.
	 */
	public  interface JsonRequestCallback{
		public void onStart(String url);
		public void onSucess(JSONObject jObject,JSONArray jArray,Header[] headers);
		public void onFailue(String responseBody,Header[] headers);
		public void onFinish();
		public HashMap<String, String> getParams();
	}
	/**
	 * 
	 * @param url
	 * @param callback
	 * @return boolean
	 * add a get request to server 
	 */
	public boolean getRequest(String url,JsonRequestCallback callback){
		// Returns false for a null or empty URL, a null callback, or a null handle from HttpUtil;
		// true means the request was started and is tracked for cancelRequest.
		boolean result = false;
		if(null == url || url.equals("") || null == callback){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"url=null or url='' or callback=null !!!! url="+ url);
			return result;
		}
		HashMap<String, String> data = callback.getParams();
		RequestParams params=null;
		// params stays null when getParams returns null or an empty map, so HttpUtil receives no
		// parameters.
		if(null != data && data.size()>0){
			params = new RequestParams(data);
		}
		InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback,url);
		RequestHandle reHandler= HttpUtil.get( url,params, back);
		if(null != reHandler){
			// The handle is set before the handler is put in the map, so cancelRequest always
			// finds a handle on a tracked entry.
			back.setReHandler(reHandler);
			addRequestMap(url, back);
			result = true;
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getRequest add sucess!!!");
		}

		return result;
	}
	
	/**
	 * Same flow as getRequest, but the call goes through HttpUtil.getForSearch with the given
	 * Context.
	 */
	public boolean getRequestForSearch(Context context, String url,JsonRequestCallback callback){
		boolean result = false;
		if(null == url || url.equals("") || null == callback){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"url=null or url='' or callback=null !!!! url="+ url);
			return result;
		}
		HashMap<String, String> data = callback.getParams();
		RequestParams params=null;
		if(null != data && data.size()>0){
			params = new RequestParams(data);
		}
		InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback,url);
		RequestHandle reHandler= HttpUtil.getForSearch(context, url,params, back);
		if(null != reHandler){
			back.setReHandler(reHandler);
			addRequestMap(url, back);
			result = true;
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getRequest add sucess!!!");
		}

		return result;
	}
	
	
	/**
	 * Identical to getRequestForSearch, including the call to HttpUtil.getForSearch.
	 */
	public boolean getRequestForSearchSuggest(Context context, String url,JsonRequestCallback callback){
		boolean result = false;
		if(null == url || url.equals("") || null == callback){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"url=null or url='' or callback=null !!!! url="+ url);
			return result;
		}
		HashMap<String, String> data = callback.getParams();
		RequestParams params=null;
		if(null != data && data.size()>0){
			params = new RequestParams(data);
		}
		InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback,url);
		RequestHandle reHandler= HttpUtil.getForSearch(context, url,params, back);
		if(null != reHandler){
			back.setReHandler(reHandler);
			addRequestMap(url, back);
			result = true;
			LogUtil.d(TAG, LogUtil.getLineInfo()+"getRequest add sucess!!!");
		}

		return result;
	}
	
	/**
	 * Same flow as getRequest using HttpUtil.post, and it logs when no handle is returned.
	 */
	public boolean postRequest(String url,JsonRequestCallback callback){
		
		boolean result = false;
		if(null == url || url.equals("") || null == callback){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"url=null or url='' or callback=null !!!! url="+ url);
			return result;
		}
		HashMap<String, String> data = callback.getParams();
		RequestParams params=null;
		if(null != data && data.size()>0){
			params = new RequestParams(data);
		}
		InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback,url);
		//call post request in HttpUtil
		RequestHandle reHandler= HttpUtil.post(url,params, back);
		if(null != reHandler){
			back.setReHandler(reHandler);
			addRequestMap(url, back);
			result = true;
		}else{
			LogUtil.d(TAG,"RequestHandle is faulie!!! url=" +url);
		}

		return result;
	}
	
	/**
	 * Ignores callback.getParams and passes jsonString to HttpUtil.postClientId instead;
	 * jsonString is not checked here.
	 */
	public boolean postClientIdRequest(Context context, String url,String jsonString,JsonRequestCallback callback){
		boolean result = false;
		if(null == url || url.equals("") || null == callback){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"url=null or url='' or callback=null !!!! url="+ url);
			return result;
		}
		InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback,url);
		//call post request in HttpUtil
		RequestHandle reHandler= HttpUtil.postClientId(context,url,jsonString, back);
		if(null != reHandler){
			back.setReHandler(reHandler);
			addRequestMap(url, back);
			result = true;
		}else{
			LogUtil.d(TAG,"RequestHandle is faulie!!! url=" +url);
		}

		return result;
	}



	/**
	 * Holds the state of a single request; as a non-static inner class it reaches the outer map
	 * and Handler to clean up after itself.
	 */
	private class InnerJsonRequestCallback extends JsonHttpResponseHandler{
		public JsonRequestCallback JcallBack = null;
		public String url=null;
		private JSONArray jArrayresponse=null;
		private Header[] jheaders=null;
		private JSONObject jresponse=null;
		private String errMsg=null;
		public RequestHandle reHandler = null;
		public InnerJsonRequestCallback(JsonRequestCallback jsonCallback,String url){
			setJcallBack(jsonCallback);
			setUrl(url);

		}
		public JsonRequestCallback getJcallBack() {
			return JcallBack;
		}
		public void setJcallBack(JsonRequestCallback jcallBack) {
			JcallBack = jcallBack;
		}

		public RequestHandle getReHandler() {
			return reHandler;
		}
		public void setReHandler(RequestHandle reHandler) {
			this.reHandler = reHandler;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable e) {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onFailure responseBody="+responseBody);
			JsonRequestCallback cback = getJcallBack();
			// If responseBody is null and e is set, string concatenation gives "null: Throwable e
			// =..." as the message.
			errMsg = responseBody;
			if(e !=null){
				errMsg += ": Throwable e ="+e.toString();
			}
			// Headers are copied into a new array; when headers is null or empty, jheaders keeps
			// its earlier value, which is null unless this handler set it before.
			if(headers !=null && headers.length>0){
				int len = headers.length;
				jheaders = new Header[len];
				for(int i=0;i<len;i++){
					jheaders[i]=headers[i];
				}
			}
			if(cback!=null){
				cback.onFailue(errMsg, jheaders);
				cback.onFinish();
			}
			// Removing the entry here means the delayed message from onFinish finds no entry and
			// does not call the caller's onFinish a second time.
			deleteRequestMap(getUrl());
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e,
				JSONArray errorResponse) {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onFailure array");
			JsonRequestCallback cback = getJcallBack();
			// errMsg keeps its previous value, null at first, when errorResponse is null, so a
			// failure with only an exception yields "null: Throwable e =...".
			if(errorResponse != null){
				errMsg = errorResponse.toString();
			}
			if(e !=null){
				errMsg += ": Throwable e ="+e.toString();
			}
			if(headers !=null && headers.length>0){
				int len = headers.length;
				jheaders = new Header[len];
				for(int i=0;i<len;i++){
					jheaders[i]=headers[i];
				}
			}
			if(cback!=null){
				cback.onFailue(errMsg, jheaders);
				cback.onFinish();
			}
			deleteRequestMap(getUrl());
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e,
				JSONObject errorResponse) {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onFailure object!!! statusCode="+statusCode);
			JsonRequestCallback cback = getJcallBack();
			// Same message building and cleanup as the array variant; the status code is only
			// logged.
			if(errorResponse != null){
				errMsg = errorResponse.toString();
			}
			if(e !=null){
				errMsg += ": Throwable e ="+e.toString();
			}
			if(headers !=null && headers.length>0){
				int len = headers.length;
				jheaders = new Header[len];
				for(int i=0;i<len;i++){
					jheaders[i]=headers[i];
				}
			}
			if(cback!=null){
				cback.onFailue(errMsg, jheaders);
				cback.onFinish();
			}
			deleteRequestMap(getUrl());
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONArray response) {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onSuccess array statusCode="+statusCode);
			JsonRequestCallback cback = getJcallBack();

			// On status 200 with a body, the array is rebuilt from its string into a new instance;
			// any other status, or a null body, passes the original response and headers through
			// unchanged.
			if(statusCode == 200 && response != null){
				LogUtil.i(TAG, LogUtil.getLineInfo()+"JsonRequest onSuccess array string="+response.toString());
				try {
					jArrayresponse = new JSONArray(response.toString());

					if(headers !=null && headers.length>0){
						int len = headers.length;
						jheaders = new Header[len];
						for(int i=0;i<len;i++){
							jheaders[i]=headers[i];
						}
					}
					// Clearing the object field guarantees the caller sees only the array result,
					// even if this handler earlier stored an object.
					jresponse = null;
					if(null != cback){
						cback.onSucess(jresponse, jArrayresponse, jheaders);
					}

				} catch (JSONException e) {
					// If re-parsing fails, the caller still gets the original array and headers
					// instead of the copy.
					LogUtil.e(TAG, e.toString());
					e.printStackTrace();
					if(cback!=null){
						cback.onSucess(null, response, headers);
					}
				}
			}else{
				if(null != cback){
					cback.onSucess(null, response, headers);
				}
			}

			// onFinish reaches the caller after either branch, and only then is the entry removed.
			if(null != cback){
				cback.onFinish();
			}
			deleteRequestMap(getUrl());
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onSuccess object statusCode="+statusCode);
			JsonRequestCallback cback = getJcallBack();
			// Mirrors the array variant: a 200 response is copied through its string form,
			// anything else is passed through unchanged.
			if(statusCode == 200 && response != null){
				LogUtil.i(TAG, LogUtil.getLineInfo()+"JsonRequest onSuccess object string="+response.toString());
				try {
					jresponse = new JSONObject(response.toString());

					if(headers !=null && headers.length>0){
						int len = headers.length;
						jheaders = new Header[len];
						for(int i=0;i<len;i++){
							jheaders[i]=headers[i];
						}
					}
					// Clears any stored array so onSucess receives the object alone.
					jArrayresponse = null;
					if(cback!=null){
						cback.onSucess(jresponse, jArrayresponse, jheaders);
					}

				} catch (JSONException e) {
					LogUtil.e(TAG, e.toString());
					e.printStackTrace();
					if(null != cback ){
						cback.onSucess(response, null, headers);
					}
				}
			}else{
				if(null != cback ){
					cback.onSucess(response, null, headers);
				}
			}

			if(null != cback){
				cback.onFinish();
			}
			deleteRequestMap(getUrl());
		}
		/**
		 * Sent 5000 ms later with what 0, the URL in its data Bundle and this handler as obj, so
		 * the outer Handler can check the entry still belongs to this request.
		 */
		@Override
		public void onFinish() {
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onFinish!");
			// run delete request string from jsonRequestMap after 5s
			Message msg = JsonRequestHandler.obtainMessage();
			msg.what = 0;
			msg.obj = this;
			msg.getData().putString("url", getUrl());
			JsonRequestHandler.sendMessageDelayed(msg, 5000);
		}
		@Override
		public void onStart() {
			// Forwards the request's URL so a caller sharing one callback across URLs can tell
			// which request started.
			JsonRequestCallback cback = getJcallBack();
			LogUtil.d(TAG, LogUtil.getLineInfo()+"JsonRequest onStart!");
			
			if(cback!=null){
				cback.onStart(getUrl());
			}
		}

	}

}
