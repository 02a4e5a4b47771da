package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryLogInCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the saved user name and password; the reply's token is kept for later requests.
 * A login made again (loginAgain) also fetches the user's categories once it succeeds.
 */
public class LoginRequestCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private final ConstProtoValue$CategoryLogInCallback callback;
	private final boolean loginAgain;

	public LoginRequestCallback(ConstProtoValue$CategoryLogInCallback callback, boolean loginAgain) {
		this.callback = callback;
		this.loginAgain = loginAgain;
	}

	/** Null without saved credentials, which ends the request at once as a failure. */
	@Override
	public HashMap getRequestData() {
		String username = CategoryPreference.getUsername();
		String pw = CategoryPreference.getPw();
		// The request is skipped if either credential is empty. Neither getter may return null.
		if (username.equals("") || pw.equals("")) {
			return null;
		}
		HashMap params = new HashMap();
		params.put(ConstProtoValue.PROTO_USERNAME, username);
		params.put(ConstProtoValue.PROTO_PW, pw);
		return params;
	}

	@Override
	public void onSuccess(String responseMsg) {
		boolean ok = false;
		String msg = null;
		try {
			JSONObject json = new JSONObject(responseMsg);
			// A reply without a result field counts as a failed login.
			ok = json.optBoolean(ConstProtoValue.PROTO_RESULT, false);
			msg = json.optString(ConstProtoValue.PROTO_MSG, null);
			if (ok) {
				// getString throws when the token is missing despite a true result. The catch then
				// reports failure with the exception text.
				CategoryPreference.setToken(json.getString(ConstProtoValue.PROTO_TOKEN));
			}
		} catch (JSONException e) {
			ok = false;
			msg = e.toString();
		}
		// With a null callback the token is still stored.
		if (callback != null) {
			callback.onResule(ok, msg);
		}
		// The categories are fetched after the callback has seen the result, and never after a
		// failed login.
		if (ok && loginAgain) {
			CategoryCustom.getCustomCategorys();
		}
	}

	@Override
	public void onFailure(String errorMsg) {
		if (callback != null) {
			callback.onResule(false, errorMsg);
		}
	}

	@Override
	public void onFinish() {
		// onFinish is passed through so waiting callers can finish.
		if (callback != null) {
			callback.onFinish();
		}
	}
}
