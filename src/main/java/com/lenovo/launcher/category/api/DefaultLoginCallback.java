/*
 * Login callback that only passes the result and message to LogUtil's debug output; onFinish does
 * nothing.
 */
package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryLogInCallback;
import com.lenovo.launcher.networksdk.LogUtil;

/**
 * Login result nobody waits for: only logged.
 */
public class DefaultLoginCallback implements ConstProtoValue$CategoryLogInCallback {
	private static final String logTag = DefaultLoginCallback.class.getSimpleName();

	@Override
	public void onResule(boolean result, String userMsg) {
		LogUtil.d(logTag, LogUtil.getLineInfo() + "login result=" + result + ";msg=" + userMsg);
	}

	@Override
	public void onFinish() {
	}
}
