package com.lenovo.launcher.category.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.proto.ConstProtoValue;

import java.util.HashMap;

/**
 * Reports the categories the user changed on this device as SyncCustomCategorysCallback does,
 * under the device id instead of a login token.
 */
public class NoRegisterCustomCategorysCallback extends SyncCustomCategorysCallback {

	public NoRegisterCustomCategorysCallback(HashMap objectcategories, HashMap<String, String> recover) {
		super(objectcategories, recover);
	}

	@Override
	public HashMap getRequestData() {
		// Starts from the parent's map, so both category payloads stay the same.
		HashMap params = super.getRequestData();
		// Without the token, only the device id identifies the sender.
		params.remove(ConstProtoValue.PROTO_TOKEN);
		params.put(ConstProtoValue.PROTO_DEVICEID, getDeviceId());
		return params;
	}

	private static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) LauncherAppState.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission, and may return null on devices without telephony.
		return tm.getDeviceId();
	}
}
