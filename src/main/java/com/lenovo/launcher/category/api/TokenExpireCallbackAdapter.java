package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryLogInCallback;

/**
 * Turns a login result into the success or failure call of a token-expiry callback.
 */
public class TokenExpireCallbackAdapter implements ConstProtoValue$CategoryLogInCallback {
	private final CategoryCustom.CategoryTokenExpireCallback callback;

	public TokenExpireCallbackAdapter(CategoryCustom.CategoryTokenExpireCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResule(boolean result, String userMsg) {
		// A null callback drops the result.
		if (callback == null) {
			return;
		}
		// Only the flag chooses the call, and userMsg is not passed on.
		if (result) {
			callback.onLogInSucessCallback();
		} else {
			callback.OnLogInFailureCallback();
		}
	}

	@Override
	public void onFinish() {
	}
}
