/*
 * Connects the network library's JsonRequest callbacks to a category request callback. Success,
 * failure and finish are passed on, a reply is turned into JSON text, and the request parameters
 * come from the callback's getRequestData.
 */
package com.lenovo.launcher.category.proto;

import com.lenovo.launcher.networksdk.api.JsonRequest;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes a JsonRequest's results to a category request callback, the JSON reply as text.
 */
public class RequestCallbackAdapter implements JsonRequest.JsonRequestCallback {
	private final ConstProtoValue$CategoryHttpRequestCallback callback;

	public RequestCallbackAdapter(ConstProtoValue$CategoryHttpRequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onSucess(JSONObject jObject, JSONArray jArray, Header[] headers) {
		// The object is used first, then the array; if both are null, String.valueOf gives the
		// text "null".
		callback.onSuccess(jObject != null ? jObject.toString() : String.valueOf(jArray));
	}

	@Override
	public void onFailue(String responseBody, Header[] headers) {
		callback.onFailure(responseBody);
	}

	@Override
	public void onFinish() {
		callback.onFinish();
	}

	@Override
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getParams() {
		// The raw map is assumed to hold String keys and values; a null map from getRequestData is
		// passed through as it is.
		return callback.getRequestData();
	}
}
