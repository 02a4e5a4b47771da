/*
 * Handles the server's reply to the category-file request. The reply is parsed for a download URL
 * and a file version. If the version matches the stored one, only the update time is refreshed.
 * Otherwise the file is downloaded over the app's private file named by
 * init.classficationbinstring. The new version, time and length are saved only in the download's
 * success callback, so a failed download leaves the old version recorded.
 */
package com.lenovo.launcher.category.api;

import android.content.Context;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryHttpRequestCallback;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.api.FileDownLoad;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads where the newest classifier data file is and, when its version differs from the stored
 * one, downloads it over the app's copy (files/outbin).
 */
public class CategoryFileUpdateCallback implements ConstProtoValue$CategoryHttpRequestCallback {
	private static final String logTag = CategoryFileUpdateCallback.class.getSimpleName();
	private final CategoryInit init;

	public CategoryFileUpdateCallback(CategoryInit init) {
		this.init = init;
	}

	@Override
	public HashMap getRequestData() {
		return new HashMap();
	}

	@Override
	public void onSuccess(String responseMsg) {
		// getString throws JSONException for a missing key, so a reply without URL or version is
		// logged and leaves every preference untouched.
		final String url;
		final String fileVersion;
		try {
			JSONObject json = new JSONObject(responseMsg);
			url = json.getString(ConstProtoValue.PROTO_DOWNLOADURL);
			fileVersion = json.getString(ConstProtoValue.PROTO_FILEVERSION);
		} catch (JSONException e) {
			LogUtil.e(logTag, LogUtil.getLineInfo() + "bad reply: " + e);
			return;
		}
		// Same version: no download, but the time of this check is still recorded.
		if (fileVersion.equals(CategoryPreference.getUpdatefileVersion())) {
			CategoryPreference.setUpdatetime(String.valueOf(System.currentTimeMillis()));
			return;
		}
		Context context = LauncherAppState.getInstance().getContext();
		// getFileStreamPath resolves the name inside the app's private files directory.
		final File file = context.getFileStreamPath(init.classficationbinstring);
		FileDownLoad.getInstance().downloadfile(context, url, file.getAbsolutePath(),
				new FileDownLoad.FileDownLoadCallback() {
					public void onUpdata(long lencomplete, long lenother) {
					}

					public void onSucess(String filename) {
						// The version is stored only here, after the file has arrived.
						CategoryPreference.setUpdatefileVersion(fileVersion);
						CategoryPreference.setUpdatetime(String.valueOf(System.currentTimeMillis()));
						// The length is read from the file on disk after the download and stored
						// as an int.
						CategoryPreference.setdownloadcategoryfilelen((int) file.length());
					}

					public void onFailue(String eMsg) {
						LogUtil.e(logTag, LogUtil.getLineInfo() + "download failed: " + eMsg);
					}

					public void onFinish() {
					}
				});
	}

	@Override
	public void onFailure(String errorMsg) {
		LogUtil.e(logTag, LogUtil.getLineInfo() + "file url request failed: " + errorMsg);
	}

	@Override
	public void onFinish() {
	}
}
