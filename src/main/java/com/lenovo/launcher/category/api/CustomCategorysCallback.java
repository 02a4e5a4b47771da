/*
 * Requests the user's custom categories with the stored login token. When CategoryUtil accepts the
 * reply, the categorys state is set to 3 and the category data is inserted with flag 1.
 */
package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

/**
 * Fetches the user's own categories (needs a login token) and stores them.
 */
public class CustomCategorysCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private static final String logTag = CustomCategorysCallback.class.getSimpleName();

	/** Null without a token, which ends the request at once. */
	@Override
	public HashMap getRequestData() {
		// An empty token means no login, so null parameters are returned.
		String token = CategoryPreference.getToken();
		if (token.equals("")) {
			return null;
		}
		HashMap params = new HashMap();
		params.put(ConstProtoValue.PROTO_TOKEN, token);
		return params;
	}

	@Override
	public void onSuccess(String responseMsg) {
		// A reply that setCustomCollectionNames rejects changes neither the state nor the
		// database.
		if (CategoryUtil.setCustomCollectionNames(responseMsg)) {
			CategoryPreference.setCategorysState(3);
			CategoryUtil.categoryInsetData(1);
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		LogUtil.e(logTag, LogUtil.getLineInfo() + "get custom categorys failed: " + errorMsg);
	}

	@Override
	public void onFinish() {
	}
}
