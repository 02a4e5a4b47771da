/*
 * Static entry points that send category, search, recommendation and user-account requests to one
 * base URL through the network SDK's JsonRequest singleton. Each public method takes a callback
 * that both supplies the request map and receives the outcome. A null callback is ignored
 * silently. Missing data is reported at once with onFailure(null) and then onFinish(), and no
 * network call is made. Otherwise the method picks a path under GENERAL_URL and an HTTP verb, and
 * passes them to sendRequest, which wraps the callback in a RequestCallbackAdapter.
 */
package com.lenovo.launcher.category.proto;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.api.JsonRequest;

import java.util.HashMap;

public class CategorysProto {
	private static final String logTag = CategorysProto.class.getSimpleName();
	
	/**
	 * Base address shared by every endpoint below, including CATEGORY_TEMP_SEARCHURL, so changing
	 * it retargets all requests.
	 */
	public static final String GENERAL_URL = "http://appservice.example/desktop";
	public static final String CATEGORY_TEMP_SEARCHURL = GENERAL_URL + "/advanced/search";
	/**
	 * Method tags compared with equals in sendRequest; any other string passed there is treated as
	 * a failure.
	 */
	public static final String Get = "get";
	public static final String Post = "post";
	
	/**
	 * Private constructor, so the class is reached only through its static methods.
	 */
	private CategorysProto() {
		
	}

	/**
	 * Posts to the classification-info endpoint; a null data map fails immediately without
	 * sending.
	 */
	public static void QueryCategoryNameAndAppsBelong(ConstProtoValue$CategoryHttpRequestCallback callback) {
		if (callback == null) {
			return ;
		}
		
		if (callback.getRequestData() == null) {
			callback.onFailure(null);
			callback.onFinish();
		} else {
			String url = GENERAL_URL+"/default/getClassficationInfo";
			sendRequest(url, callback, Post);
		}
	}
	
	public static void getCategorysFileUrlAndFile(ConstProtoValue$CategoryHttpRequestCallback callback) {
		if (callback == null) {
			return ;
		}
		
		if (callback.getRequestData() == null) {
			callback.onFailure(null);
			callback.onFinish();
		} else {
			String categoryfileurl = GENERAL_URL + "/default/getTopHotestAppInfoUrl?";
			LogUtil.d(logTag, LogUtil.getLineInfo()+"getCategorysFileUrlAndFile categoryfileurl="+categoryfileurl);
			// Uses GET, unlike most endpoints here which post; the URL is passed with its trailing
			// '?' unchanged.
			sendRequest(categoryfileurl, callback, Get);
		}
	}
	
	public static void clinetLogInReqest(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		if (requestcallback.getRequestData() == null) {
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/user/login";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	public static void clinetLogOutReqest(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		if (requestcallback.getRequestData() == null) {
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/user/logout";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	public static void clientModifyPassWord(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		if (requestcallback.getRequestData() == null) {
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/user/changePwd";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	public static void registerClinetReqest(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return;
		}

		if (requestcallback.getRequestData() == null) {
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/user/register";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	public static void registerClinetInfoReqest(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		if (requestcallback.getRequestData() == null) {
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/user/reportClientInfo";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	/**
	 * Requires at least two entries in the request map. For example, a map holding one key logs an
	 * error and fails without sending. setNoRegisterCustomCategorys below applies the same check
	 * and targets the same endpoint.
	 */
	public static void setCustomCategorys(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		HashMap customCategorys = requestcallback.getRequestData();
		if (customCategorys == null || customCategorys.size() < 2) {
			LogUtil.e(logTag, LogUtil.getLineInfo()+"customCategorys param is not incorrect!!!");
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/customer/setCustomerClassification";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	public static void setNoRegisterCustomCategorys(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		HashMap customCategorys = requestcallback.getRequestData();
		if (customCategorys == null || customCategorys.size() < 2) {
			LogUtil.e(logTag, LogUtil.getLineInfo()+"customCategorys param is not incorrect!!!");
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/customer/setCustomerClassification";
			sendRequest(url, requestcallback, Post);
		}
	}
	
	/**
	 * Fetches the custom classification with GET, after the same null-data check as the other
	 * methods.
	 */
	public static void getCustomCategorys(ConstProtoValue$CategoryHttpRequestCallback requestcallback) {
		if (requestcallback == null) {
			return ;
		}
		
		if (requestcallback.getRequestData() == null) {
			requestcallback.onFailure(null);
			requestcallback.onFinish();
		} else {
			String url = GENERAL_URL + "/customer/getCustomerClassification";
			sendRequest(url, requestcallback, Get);
		}
	}
	
	public static void appsSearch(ConstProtoValue$CategoryHttpRequestCallback callback) {
		if (callback == null) {
			return;
		}

		if (callback.getRequestData() == null) {
			callback.onFailure(null);
			callback.onFinish();
		} else {
			// Search uses the prebuilt CATEGORY_TEMP_SEARCHURL constant instead of building its
			// path inline.
			sendRequest(CATEGORY_TEMP_SEARCHURL, callback, Post);
		}
	}
	
	public static void appsRecommend(ConstProtoValue$CategoryHttpRequestCallback callback){
		if (callback == null) {
			return;
		}
		
		if (callback.getRequestData() == null) {
			callback.onFailure(null);
			callback.onFinish();
		} else {
			String url = GENERAL_URL + "/advanced/recommend";
			sendRequest(url, callback, Post);
		}
	}
	
	/**
	 * Accepts only "post" and "get", compared case-sensitively. A null or any other method reports
	 * onFailure(null) and then onFinish() instead of sending. For requests that are sent, this
	 * method calls no callback itself; the callback is handed on inside a RequestCallbackAdapter.
	 */
	private static void sendRequest(String url, ConstProtoValue$CategoryHttpRequestCallback callback, String method) {
		if (callback == null) {
			return ;
		}
		
		if (method == null) {
			callback.onFailure(null);
			callback.onFinish();
		} else if (!method.equals(Post) && !method.equals(Get)) {
			callback.onFailure(null);
			callback.onFinish();
		} else {
			if (method.equals(Post)) {
				// POST and GET differ only in which JsonRequest method is called. Only the URL and
				// the wrapped callback are passed here, not the request map itself.
				JsonRequest.getInstance().postRequest(url, new RequestCallbackAdapter(callback));
			} else {
				JsonRequest.getInstance().getRequest(url, new RequestCallbackAdapter(callback));
			}
		}
	}
}
