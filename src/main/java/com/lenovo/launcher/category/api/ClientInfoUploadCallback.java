/*
 * Sends the client info that CategoryUtil gathers and, on a successful reply, sets the stored
 * client-info state to 1. Failures are only logged and leave the state unchanged.
 */
package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

/**
 * Reports the device to the server once; a success is remembered so it is not sent again.
 */
public class ClientInfoUploadCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private static final String logTag = ClientInfoUploadCallback.class.getSimpleName();

	@Override
	public HashMap getRequestData() {
		HashMap params = new HashMap();
		// CategoryUtil fills the map in place.
		CategoryUtil.getCategorysClientInfo(params);
		return params;
	}

	@Override
	public void onSuccess(String responseMsg) {
		// The reply body is not inspected; any successful reply counts.
		CategoryPreference.setClientinfostate(1);
	}

	@Override
	public void onFailure(String errorMsg) {
		LogUtil.e(logTag, LogUtil.getLineInfo() + "upload client info failed: " + errorMsg);
	}

	@Override
	public void onFinish() {
	}
}
