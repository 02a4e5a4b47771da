package com.lenovo.launcher.category.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports the categories the user changed on this device, under the device id (no login).
 * mpnamedata is a JSON object package to category, mcategorydata one old to new category name.
 * On success the records count as synchronized.
 */
public class NoRegisterCustomCategorysCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private static final String logTag = NoRegisterCustomCategorysCallback.class.getSimpleName();
	private final HashMap objectcategories;
	private final HashMap<String, String> recover;

	public NoRegisterCustomCategorysCallback(HashMap objectcategories, HashMap<String, String> recover) {
		this.objectcategories = objectcategories;
		this.recover = recover;
	}

	@Override
	public HashMap getRequestData() {
		HashMap params = new HashMap();
		params.put(ConstProtoValue.PROTO_DEVICEID, getDeviceId());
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

	private static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) LauncherAppState.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
