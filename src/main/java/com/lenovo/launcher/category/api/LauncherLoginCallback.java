package com.lenovo.launcher.category.api;

import com.lenovo.launcher.networksdk.LogUtil;

/**
 * Login made when the launcher starts with saved credentials: once logged in, the user's own
 * categories are fetched.
 */
public class LauncherLoginCallback implements CategoryCustom.CategoryTokenExpireCallback {
	private static final String logTag = LauncherLoginCallback.class.getSimpleName();

	@Override
	public void onLogInSucessCallback() {
		// Runs after a successful login, which stores its token before reporting.
		CategoryCustom.getCustomCategorys();
	}

	@Override
	public void OnLogInFailureCallback() {
		// Failure is only logged. Nothing retries here.
		LogUtil.e(logTag, LogUtil.getLineInfo() + "start-up login failed");
	}
}
