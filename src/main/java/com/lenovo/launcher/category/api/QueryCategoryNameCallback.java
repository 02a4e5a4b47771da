package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

/**
 * Asks the server for the category names and the category of every installed app, keeps them in
 * CategoryUtil and stores them in the category database.
 */
public class QueryCategoryNameCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private static final String logTag = QueryCategoryNameCallback.class.getSimpleName();

	@Override
	public HashMap getRequestData() {
		HashMap params = new HashMap();
		// CategoryUtil fills params in place.
		CategoryUtil.getAppsCategoryParams(params, null, 1);
		return params;
	}

	@Override
	public void onSuccess(String responseMsg) {
		// State and database change only when CategoryUtil accepts the reply.
		if (CategoryUtil.setCollectionNames(responseMsg)) {
			CategoryPreference.setCategorysState(1);
			// Server assignments are already known there, so they are stored as synchronized.
			CategoryUtil.categoryInsetData(1);
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		LogUtil.e(logTag, LogUtil.getLineInfo() + "query categorys failed: " + errorMsg);
	}

	@Override
	public void onFinish() {
	}
}
