package com.lenovo.launcher.category.api;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports the categories the user changed on this device, under the login token.
 * mpnamedata is a JSON object package to category, mcategorydata one old to new category name.
 * On success the records count as synchronized.
 */
public class SyncCustomCategorysCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private static final String logTag = SyncCustomCategorysCallback.class.getSimpleName();
	private final HashMap objectcategories;
	private final HashMap<String, String> recover;

	/**
	 * Both maps are kept by reference. Changes made before the request is built are sent.
	 */
	public SyncCustomCategorysCallback(HashMap objectcategories, HashMap<String, String> recover) {
		this.objectcategories = objectcategories;
		this.recover = recover;
	}

	@Override
	public HashMap getRequestData() {
		HashMap params = new HashMap();
		// The token is read when the request is built, not when this callback is made.
		params.put(ConstProtoValue.PROTO_TOKEN, CategoryPreference.getToken());
		params.put(ConstProtoValue.PROTO_MPNAMEDATA,
				new JSONObject(objectcategories != null ? objectcategories : new HashMap()).toString());
		params.put(ConstProtoValue.PROTO_MCATEGORYDATA,
				new JSONObject(recover != null ? recover : new HashMap()).toString());
		return params;
	}

	@Override
	public void onSuccess(String responseMsg) {
		DBCategoryDao.getInstance(LauncherAppState.getInstance().getContext()).updateSyn(1, null);
	}

	@Override
	public void onFailure(String errorMsg) {
		LogUtil.e(logTag, LogUtil.getLineInfo() + "sync failed: " + errorMsg);
	}

	@Override
	public void onFinish() {
	}
}
