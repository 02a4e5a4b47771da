/*
 * Downloads, tracks and installs APKs for launcher items that stand in for apps not yet installed,
 * and wraps the store API calls used by search. A click is recorded by addTask; startTask() then
 * reuses a download URL already known in this process or searches for the package, and the chosen
 * URL goes through startTask(info, ...) into download(), which picks a target file, streams it
 * through FileDownLoad, broadcasts percentage intents and finally broadcasts a silent-install
 * intent. Per-package state lives in two in-memory maps and in a private preferences file keyed by
 * package name plus a suffix, and the package receiver clears both once the package shows up. The
 * search helpers deliver parsed JSON to a caller's Handler under fixed message codes, and several
 * of them re-register the client id when the server reports AMS-308. Instances are obtained
 * through getInstance, and terminate unregisters the receiver and drops the instance.
 */
package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.launcher.networksdk.api.FileDownLoad;
import com.lenovo.launcher.networksdk.api.JsonRequest;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSpan {
	/**
	 * Suffixes appended to a package name to form preference keys; for package "a.b" the target
	 * path is stored under "a.b_filepath" and the download URL under "a.b_appurl".
	 */
	private static final String PREFS_KEY_FILE = "_filepath";
	private static final String PREFS_KEY_DOWNLOADURL = "_appurl";
	/**
	 * Private preferences file that holds the per-package download state; isDownloading treats the
	 * presence of either key as a download in progress.
	 */
	private static final String DOWNLOAD_FILE = "dummy_download_files";
	private static final String DEFAULT_VALUE_STRING = "";
	/**
	 * Folder below the external storage root used when media is mounted; getFile appends
	 * "/<package>.apk" to it.
	 */
	private static final String PARENT_DIR = "/.IdeaDesktopHD/dummyApks";
	private static final String MIMETYPE = ".apk";
	private static final String KEY_DOWNLOAD_URL = "downloadurl";
	private static final String CLIENT_ID = "client_id";
	public static final String PROTO_PACKGENAME = "packgename";
	public static final String PROTO_DATALIST = "dataList";
	/**
	 * Shared instance, created lazily by getInstance and cleared by terminate.
	 */
	private static DownloadSpan sInstance = null;
	private Context mAppContext;
	/**
	 * Item stored by addTask and read by the no-argument startTask; only the latest click is kept.
	 */
	private ItemInfo mClickedInfo;
	/**
	 * Package name to target file path, written by saveFilepath; removeFile prefers this entry
	 * over the stored preference.
	 */
	private HashMap<String, String> mDeletedFiles = new HashMap<String, String>();
	/**
	 * Package name to download URL for downloads started in this process. Its presence makes
	 * startTask() skip the search, and pauseTask and resumeTask look URLs up here.
	 */
	private HashMap<String, String> mDownloadInfos = new HashMap<String, String>();
	/**
	 * Ids of items whose deletion was requested while nothing was stored for their package; the
	 * next startTask(info, ...) for such an id consumes the entry and skips that download.
	 */
	private ArrayList<Long> mDeleteTaskIds = new ArrayList<Long>();
	/**
	 * Lets terminate run more than once without unregistering the receiver twice.
	 */
	private boolean isRegisted = false;
	public static String ID = "";

	private static final String URL_SEARCH = "http://search.market.example/desktop/advanced/search";
	private static final String GET_CLIENT_URL = "http://store-api.example/ams/api/register?v=2";
	private static final String GET_SEARCH_URL = "http://store-api.example/ams/3.0/appsearchdata.do";
	private static final String GET_SEARCH_HOT_LIST = "http://store-api.example/ams/api/applist";
	private static final String GET_KEY_WORD_URL = "http://store-api.example/search/api/autocomplete";
	private static final String GET_SEARCH_INFO_URL = "http://store-api.example/ams/api/appinfo";
	private static final String GET_SEARCH_SUGGEST = "http://static.packages.example/packages.json";

	private DownloadSpan(Context context) {
		// The application context outlives any activity, so the long-lived instance holds this one
		// rather than the caller's context.
		mAppContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		mAppContext.registerReceiver(mReceiver, filter);
		
		// The external-applications broadcast carries a package list extra instead of a package:
		// data URI, so it cannot match the first filter, which has a data scheme; it gets its own
		// filter on the same receiver.
		IntentFilter SDCardfilter = new IntentFilter();
		SDCardfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		mAppContext.registerReceiver(mReceiver, SDCardfilter);
		
		isRegisted = true;
	}

	/**
	 * The context is used only when the instance is created; contexts passed on later calls are
	 * ignored.
	 */
	public static DownloadSpan getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadSpan(context);
		}
		return sInstance;
	}

	/**
	 * Only the receiver and the instance are dropped; entries in the preferences file survive, so
	 * a new instance can still see earlier downloads through isDownloading and resumeTask.
	 */
	public void terminate() {
		if (isRegisted) {
			mAppContext.unregisterReceiver(mReceiver);
			isRegisted = false;
		}
		sInstance = null;
	}

	/**
	 * Only records the item; the no-argument startTask begins the work.
	 */
	public void addTask(ItemInfo task) {
		mClickedInfo = task;
	}

	/**
	 * Forgets the stored target path for the package and deletes that file if it exists.
	 */
	private void removeFile(String packageName) {
		String filepath = DEFAULT_VALUE_STRING;
		SharedPreferences sp = mAppContext.getSharedPreferences(DOWNLOAD_FILE,
				Context.MODE_PRIVATE);
		if (sp.contains(packageName + PREFS_KEY_FILE)) {
			filepath = sp.getString(packageName + PREFS_KEY_FILE,
					DEFAULT_VALUE_STRING);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(packageName + PREFS_KEY_FILE);
			editor.commit();
			editor.apply();
		}
		// The in-memory path, written by saveFilepath in this process, overrides the one read from
		// preferences.
		if (mDeletedFiles != null && mDeletedFiles.containsKey(packageName)) {
			filepath = mDeletedFiles.get(packageName);
			mDeletedFiles.remove(packageName);
		}
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}

	// Clears pending downloads for packages that got installed or became available again
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The package name is the scheme-specific part of the package: data URI.
				String packageName = intent.getData()
						.getSchemeSpecificPart();
				// The forced removal also deletes the FileDownLoad task for the stored URL;
				// removeFile then deletes the partial or finished APK.
				removeDownloadUrl(packageName, true);
				removeFile(packageName);
			}else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
				// Each package that became available again on external storage is treated like a
				// fresh install.
				String[] packagesArray = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                for (String pkg : packagesArray) {
                	removeDownloadUrl(pkg, true);
    				removeFile(pkg);
                		
            		// Besides clearing stored state, the package's recommended shortcut is reset
            		// so the launcher stops showing it as downloading.
            		LauncherAppState app = LauncherAppState.getInstance();
        			LauncherModel mModel = app.getModel();
        			Launcher mLauncher = mModel.getLauncherInstance();
        			LinkedList<ShortcutInfo> listShortcut = mLauncher.getRecommendItem(pkg);

        			// Only the first shortcut in the list is reset.
        			if (listShortcut != null && listShortcut.size() > 0) {
        				listShortcut.getFirst().isStartDownload = false;
        				listShortcut.getFirst().isRealDownload = false;
        				listShortcut.getFirst().downloadProgress = 0;
        				listShortcut.getFirst().mNewAdd = 0;
        			}
                }
			}
		}
	};

	/**
	 * Posts the package name to the search endpoint and starts a download from the first result
	 * entry that has a download URL. When no network is connected, it shows a toast and returns
	 * before any request is made.
	 */
	private void searchApp(final ItemInfo info, final String packageName) {
		boolean isNetworkOk = isNetworkReady();
		if(!isNetworkOk){
			Toast.makeText(mAppContext,
					R.string.dummy_app_network_disable, Toast.LENGTH_LONG)
					.show();
			return;
		}
		JsonRequest.getInstance().postRequest(URL_SEARCH,
				new JsonRequest.JsonRequestCallback() {
					@Override
					public void onStart(String tag) {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailue(String errMsg, Header[] headers) {
						Toast.makeText(
								mAppContext,
								String.format(
										mAppContext
												.getString(R.string.dummy_app_search_failure),
										info.title), Toast.LENGTH_LONG).show();
					}

					@Override
					public HashMap<String, String> getParams() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(PROTO_PACKGENAME, packageName);
						return data;
					}

					@Override
					public void onSucess(JSONObject json, JSONArray jsonArray,
							Header[] headers) {
						// found stays false when the JSON is null, when the list is empty or when
						// parsing throws, so each of these cases ends in the not-found toast.
						boolean found = false;
						if (json != null) {
							try {
								JSONArray dataList = json
										.getJSONArray(PROTO_DATALIST);
								int size = dataList.length();
								for (int i = 0; i < size; i++) {
									// getString throws when an entry lacks the key; control then
									// jumps to the catch block and ends the loop, so later entries
									// are not tried.
									String appUrl = dataList.getJSONObject(i)
											.getString(KEY_DOWNLOAD_URL);
									if (appUrl != null) {
										startTask(info, packageName, appUrl);
										found = true;
										break;
									}
								}
							} catch (Exception e) {
								LOG.e("Exception ~~~ " + e.toString());
							}
						}
						if (!found) {
							Toast.makeText(
									mAppContext,
									String.format(
											mAppContext.getString(R.string.dummy_app_search_not_found),
											info.title),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
	 * when the service or the list is unavailable.
	 */
	private boolean isNetworkReady(){
		ConnectivityManager connectivity = (ConnectivityManager) mAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	private void startTask(ItemInfo info, String packageName, String appUrl) {
		// A pending delete mark for this item is consumed here, so a search result that arrives
		// after deleteTask starts nothing.
		if (mDeleteTaskIds.contains(info.id)) {
			mDeleteTaskIds.remove(info.id);
		} else {
			if (appUrl != null
					&& !appUrl.equals(DownloadSpan.DEFAULT_VALUE_STRING)) {
				// Steps run in order: the item is flagged as a real download, the search list is
				// told to refresh for this package, the URL is persisted and then the download
				// begins.
				info.isRealDownload = true;
				Intent intent = new Intent(
						"com.lenovo.launcherhdmarket.search.RefreshList");
				intent.putExtra("packagename", packageName);
				mAppContext.sendBroadcast(intent);
				saveAppUrl(packageName, appUrl);
				download(info, packageName, appUrl);
			}
		}
	}

	/**
	 * Stores the URL both in memory and in preferences; the preference copy is what resumeTask
	 * falls back on once the in-memory map no longer holds it.
	 */
	private void saveAppUrl(String packageName, String appUrl) {
		mDownloadInfos.put(packageName, appUrl);
		SharedPreferences sp = mAppContext.getSharedPreferences(DOWNLOAD_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(packageName + PREFS_KEY_DOWNLOADURL, appUrl);
		editor.commit();
	}

	/**
	 * Requires non-null info, URL and package; a null file from getFile also ends the call
	 * silently.
	 */
	private void download(final ItemInfo info, final String packageName,
			String appUrl) {
		if (info != null && appUrl != null && packageName != null) {
			final Context c = mAppContext;
			final String file = getFile(c, packageName);
			if (file != null) {
				// The item is marked started and the path is saved before the transfer begins, so
				// removeFile and deleteTask can find the file even if the download fails. The 0%
				// broadcast resets any progress display.
				start(info);
				saveFilepath(packageName, file);
				progress(packageName, 0);
				FileDownLoad.getInstance().downloadfile(c, appUrl, file,
						new FileDownLoad.FileDownLoadCallback() {
							@Override
							public void onFinish() {
							}

							@Override
							public void onFailue(String errMsg) {
								// On failure, the list is refreshed, a toast names the item and
								// restart marks the item as paused.
								Intent intent = new Intent(
										"com.lenovo.launcherhdmarket.search.RefreshList");
								intent.putExtra("packagename", packageName);
								mAppContext.sendBroadcast(intent);
								Toast.makeText(
										mAppContext,
										String.format(
												mAppContext
														.getString(R.string.dummy_app_download_failure),
												info.title),
										Toast.LENGTH_LONG).show();
								restart(info, packageName);
							}

							@Override
							public void onUpdata(long currentbyts, long totals) {
								// Updates with an unknown or zero total are ignored. The 100L
								// factor makes the product a long before dividing; for 3,500,000
								// of 7,000,000 bytes this gives 350,000,000 / 7,000,000 = 50.
								if (totals > 0) {
									start(info);

									progress(
											packageName,
											(int) (100L * currentbyts / totals));
								}
							}

							@Override
							public void onSucess(String filepath) {
								// After 100% is broadcast, the file path FileDownLoad reports is
								// handed to installApk.
								progress(packageName, 100);
								installApk(filepath, packageName);
							}
						});
			}
		}
	}

	/**
	 * Acts only on an item that was started: marks it paused, notifies its views and drops the
	 * in-memory URL. A later resumeTask then finds the URL in preferences and calls startTask
	 * again instead of resuming the failed FileDownLoad task.
	 */
	private void restart(ItemInfo info, String packageName) {
		if (info.isStartDownload) {
			info.isDownloadPause = true;
			info.notifyRecommendStatusChange();
			mDownloadInfos.remove(packageName);
		}
	}

	private void start(ItemInfo info) {
		info.isStartDownload = true;
	}

	/**
	 * Returns the target path: on mounted external storage it creates the folder if needed;
	 * otherwise it opens the file in the app's files folder. A FileNotFoundException yields null.
	 */
	private String getFile(Context c, String packageName) {
		String s = null;

		if (checkSDCard()) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ PARENT_DIR;
			File destDir = new File(path);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			s = path + "/" + packageName + MIMETYPE;
		} else {
			try {
				// Creates the world-readable target file in internal storage
				c.openFileOutput(packageName + MIMETYPE,
						Context.MODE_WORLD_READABLE);

				s = c.getFilesDir() + "/" + packageName + MIMETYPE;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount falls back to internal storage.
	 */
	private boolean checkSDCard() {
		String extStorageState = Environment.getExternalStorageState();

		if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Records the target path in memory and in preferences; from then on isDownloading reports
	 * true for the package.
	 */
	private void saveFilepath(String packageName, String file) {
		mDeletedFiles.put(packageName, file);
		SharedPreferences sp = mAppContext.getSharedPreferences(DOWNLOAD_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(packageName + PREFS_KEY_FILE, file);
		editor.commit();
	}

	/**
	 * Progress broadcast with action "PERCENTAGE" and extras packagename and percentage, the
	 * latter from 0 to 100.
	 */
	private void progress(String packageName, int progress) {
		Context c = mAppContext;
		Intent intent = new Intent();
		intent.setAction("PERCENTAGE");
		intent.putExtra("packagename", packageName);
		intent.putExtra("percentage", progress);
		c.sendBroadcast(intent);
	}

	/**
	 * Broadcasts a silent-install request carrying the absolute path, then removes the stored URL
	 * without force so the FileDownLoad task is kept. The file path stays in preferences, so
	 * isDownloading remains true and resumeTask can resend this install until the package receiver
	 * clears it.
	 */
	private void installApk(String fileName, String packageName) {
		if (fileName != null && !"".equals(fileName)) {
			Context c = mAppContext;
			Intent intent = new Intent();
			intent.setAction("com.kukool.ACTION_SILIENT_INSTALL");
			intent.putExtra("KEY_ACTION_SILIENT_INSTALL_ABS_PATH", fileName);
			intent.putExtra("packagename", packageName);
			c.sendBroadcast(intent);

			removeDownloadUrl(packageName, false);
		}
	}

	/**
	 * Reads the URL from preferences and then from memory, with memory taking precedence, and
	 * removes both. Only when isForce is set is the FileDownLoad task for that URL deleted as
	 * well.
	 */
	private void removeDownloadUrl(String packageName, boolean isForce) {
		String downloadUrl = DEFAULT_VALUE_STRING;
		SharedPreferences sp = mAppContext.getSharedPreferences(DOWNLOAD_FILE,
				Context.MODE_PRIVATE);
		if (sp.contains(packageName + PREFS_KEY_DOWNLOADURL)) {
			downloadUrl = sp.getString(packageName + PREFS_KEY_DOWNLOADURL,
					DEFAULT_VALUE_STRING);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(packageName + PREFS_KEY_DOWNLOADURL);
			editor.commit();
			editor.apply();
		}
		if (mDownloadInfos != null && mDownloadInfos.containsKey(packageName)) {
			downloadUrl = mDownloadInfos.get(packageName);
			mDownloadInfos.remove(packageName);
		}

		if (isForce && downloadUrl != null) {
			FileDownLoad.getInstance().deleteDownLoad(downloadUrl);
		}
	}

	/**
	 * Pauses only downloads whose URL is in memory; after restart has dropped the entry, or once a
	 * new instance is created, this does nothing.
	 */
	public void pauseTask(String packageName) {
		String downloadUrl = mDownloadInfos.get(packageName);
		if (downloadUrl != null) {
			FileDownLoad.getInstance().pauseDownLoad(downloadUrl);
		}
	}

	/**
	 * Uses three fallbacks in order: resume a live task known in memory; otherwise start again
	 * from the URL stored in preferences; otherwise, if only a file path is stored, resend the
	 * install broadcast.
	 */
	public void resumeTask(ItemInfo info, String packageName) {
		String downloadUrl = mDownloadInfos.get(packageName);
		if (downloadUrl != null) {
			FileDownLoad.getInstance().resumDownLoad(downloadUrl);
		} else {
			downloadUrl = getUrlFromPrefs(packageName);
			if (downloadUrl != null && !downloadUrl.equals("")) {
				startTask(info, packageName, downloadUrl);
			} else {
				String fileName = getFilePathFromPrefs(packageName);
				if (!fileName.equals("")) {
					installApk(fileName, packageName);
				}
			}
		}
	}

	/**
	 * Returns "" when no URL is stored, the same value as the default.
	 */
	private String getUrlFromPrefs(String packageName) {
		SharedPreferences sp = mAppContext.getSharedPreferences(DOWNLOAD_FILE,
				Context.MODE_PRIVATE);
		if (sp.contains(packageName + PREFS_KEY_DOWNLOADURL)) {
			return sp.getString(packageName + PREFS_KEY_DOWNLOADURL,
					DEFAULT_VALUE_STRING);
		}
		return "";
	}

	/**
	 * Acts on the item recorded by addTask. A null package name, for an unsupported item type or
	 * when nothing was recorded, ends the call.
	 */
	public void startTask() {
		ItemInfo info = mClickedInfo;
		String packageName = getPackageName(info);
		if (packageName == null) {
			return;
		}

		// A URL already known in this process goes straight to download, bypassing the delete-mark
		// check, the refresh broadcast and the search.
		if (mDownloadInfos.containsKey(packageName)) {
			String url = mDownloadInfos.get(packageName);
			download(info, packageName, url);
		} else
			searchApp(info, packageName);
	}

	/**
	 * Takes the package from a ShortcutInfo or from a widget's provider component; any other type,
	 * including null, gives null.
	 */
	private String getPackageName(ItemInfo info) {
		String p = null;
		if (info instanceof ShortcutInfo) {
			final ShortcutInfo launchInfo = (ShortcutInfo) info;
			p = launchInfo.packageName;
		} else if (info instanceof LauncherAppWidgetInfo) {
			final LauncherAppWidgetInfo launchInfo = (LauncherAppWidgetInfo) info;
			p = launchInfo.providerName.getPackageName();
		}
		return p;
	}

	/**
	 * When nothing is stored for the package, the search may still be running, so the item id is
	 * marked and the later result is dropped in startTask. Otherwise the task is cancelled and the
	 * file deleted.
	 */
	public void deleteTask(ItemInfo info, String packageName) {

		if (!isDownloading(packageName)) {
			mDeleteTaskIds.add(info.id);
		} else {
			removeDownloadUrl(packageName, true);
			removeFile(packageName);
		}

	}

	/**
	 * True when either a URL or a file path is stored for the package.
	 */
	public boolean isDownloading(String packageName) {
		SharedPreferences sp = mAppContext.getSharedPreferences(DOWNLOAD_FILE,
				Context.MODE_PRIVATE);
		return sp.contains(packageName + PREFS_KEY_DOWNLOADURL)
				|| sp.contains(packageName + PREFS_KEY_FILE);
	}

	private String getFilePathFromPrefs(String packageName) {
		SharedPreferences sp = mAppContext.getApplicationContext()
				.getSharedPreferences(DOWNLOAD_FILE, Context.MODE_PRIVATE);
		if (sp.contains(packageName + PREFS_KEY_FILE)) {
			return sp.getString(packageName + PREFS_KEY_FILE,
					DEFAULT_VALUE_STRING);
		}
		return "";
	}

	/**
	 * Registers only when no client id is stored yet.
	 */
	public void getHttpClientId() {
		getHttpClientId(false);
	}

	@SuppressWarnings("static-access")
	public void getHttpClientId(boolean bool) {
		String clientid = getClientId();

		if (clientid.equals("") || bool) {

			JsonRequest.getInstance().postClientIdRequest(mAppContext,
					GET_CLIENT_URL, getClientMsg(), new JsonRequest.JsonRequestCallback() {
						@Override
						public void onStart(String tag) {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailue(String errMsg, Header[] headers) {
							Toast.makeText(mAppContext,
									"getClientid from http error",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public HashMap<String, String> getParams() {
							return null;
						}

						@Override
						public void onSucess(JSONObject json,
								JSONArray jsonArray, Header[] headers) {
							boolean found = false;

							if (json != null) {
								try {
									String clientId = json.getString("clientid");
									SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(mAppContext);
									sp.edit().putString(CLIENT_ID, clientId)
											.commit();
									found = true;
								} catch (Exception e) {
								}
							}
						}
					});
		}
	}

	/**
	 * Builds the registration body from device data: manufacturer, brand, model, language, OS and
	 * SDK versions, screen size, density and dpi, and the Android ID, plus fixed client version
	 * and channel values. Phone, SIM and location fields are sent empty. Returns null if building
	 * the JSON throws.
	 */
	public String getClientMsg() {
		DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
		boolean isPad = mAppContext.getResources().getBoolean(
				R.bool.is_tablet);
		Locale locale = mAppContext.getResources().getConfiguration().locale;
		String android_id = Settings.Secure
				.getString(mAppContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		JSONObject object = new JSONObject();
		String s = null;
		try {
			object.put("deviceManufacturer", Build.MANUFACTURER);
			object.put("deviceBrand", Build.BRAND);
			object.put("deviceModel", Build.MODEL);
			object.put("lang", locale.getLanguage());
			object.put("os", "android");
			object.put("osVersion", Build.VERSION.RELEASE);
			object.put("sdkVersion", Build.VERSION.SDK);
			object.put("simoperator1", "");
			object.put("phoneNumber1", "");
			object.put("simoperator2", "");
			object.put("phoneNumber2", "");
			object.put("horizontalResolution", dm.widthPixels);
			object.put("verticalResolution", dm.heightPixels);
			object.put("dpi", dm.densityDpi);
			object.put("deviceIdType", "imie");
			object.put("deviceId", android_id);
			object.put("clientVersion", "1.1");
			object.put("clientVersionCode", "190");
			// On tablets the reported package is this app's own name plus "-1.1"; otherwise it is
			// a fixed launcher package name plus the same suffix.
			if (isPad) {
				object.put("packageName", mAppContext.getPackageName() + "-"
						+ "1.1");
			} else {
				object.put("packageName", "com.lenovo.launcher" + "-" + "1.1");
			}
			object.put("st", "");
			object.put("latitude", "");
			object.put("longitude", "");
			object.put("channel", "17403");
			object.put("cpu", "");
			object.put("od", Build.VERSION.SDK_INT);
			object.put("density", dm.density);
			object.put("fsp", "");
			object.put("nettype", "");
			LOG.i("getclient  jsonString：~~~ " + object.toString());
			s = object.toString();
		} catch (JSONException e) {
		}
		return s;
	}

	/**
	 * Returns "" when nothing is stored, which getHttpClientId treats as unregistered.
	 */
	public String getClientId() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mAppContext);
		String clientid = sp.getString(CLIENT_ID, "");
		return clientid;
	}

	/**
	 * Keyword search with a count of 8 and abstracts requested. Whenever the "datalist" array
	 * parses, it is sent to the handler as message 5, even when empty. AMS-308 failures
	 * re-register the client id, but the search is not retried.
	 */
	public void searchAppList(final String name, final Handler handler) {
		boolean isNetworkOk = isNetworkReady();
		if(!isNetworkOk){
			Toast.makeText(mAppContext,
					R.string.dummy_app_network_disable, Toast.LENGTH_LONG)
					.show();
			return;
		}
		JsonRequest.getInstance().getRequestForSearch(mAppContext,
				GET_SEARCH_URL, new JsonRequest.JsonRequestCallback() {
					@Override
					public void onStart(String tag) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailue(String errMsg, Header[] headers) {
						if (errMsg.contains("AMS-308")) {
							getHttpClientId(true);
						}
					}

					@Override
					public HashMap<String, String> getParams() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("k", name);
						data.put("c", "8");
						data.put("isabstract", "1");
						return data;
					}

					@Override
					public void onSucess(JSONObject json, JSONArray jsonArray,
							Header[] headers) {
						boolean found = false;
						if (json != null) {
							try {
								JSONArray dataList = json
										.getJSONArray("datalist");
								int size = dataList.length();
								if (size >= 0) {
									found = true;
									Message toBackMsg = handler
											.obtainMessage(5);
									toBackMsg.obj = dataList;
									handler.sendMessage(toBackMsg);
								}
							} catch (Exception e) {
								LOG.e("Exception ~~~ " + e.toString());
							}
						}
					}
				});

	}

	/**
	 * Autocomplete for a partial keyword; the client id is passed as an explicit parameter. The
	 * response is a top-level JSON array, sent to the handler as message 8.
	 */
	public void getSearchKeyWord(final String name, final Handler handler) {
		boolean isNetworkOk = isNetworkReady();
		if(!isNetworkOk){
			Toast.makeText(mAppContext,
					R.string.dummy_app_network_disable, Toast.LENGTH_LONG)
					.show();
			return;
		}
		JsonRequest.getInstance().getRequest(GET_KEY_WORD_URL,
				new JsonRequest.JsonRequestCallback() {
					@Override
					public void onStart(String tag) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailue(String errMsg, Header[] headers) {
						if (errMsg.contains("AMS-308")) {
							getHttpClientId(true);
						}
					}

					@Override
					public HashMap<String, String> getParams() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("k", name);
						data.put("clientid", getClientId());
						data.put("c", "8");
						return data;
					}

					@Override
					public void onSucess(JSONObject json, JSONArray jsonArray,
							Header[] headers) {
						boolean found = false;
						if (jsonArray != null) {
							try {
								if (jsonArray.length() >= 0) {
									found = true;
									Message toBackMsg = handler
											.obtainMessage(8);
									toBackMsg.obj = jsonArray;
									handler.sendMessage(toBackMsg);
								}
							} catch (Exception e) {
								LOG.e("Exception ~~~ " + e.toString());
							}
						}
					}
				});

	}

	/**
	 * Fetches details for package name name; the "appInfo" object is sent as message 6 only when
	 * it has at least one field.
	 */
	public void searchAppInfo(final String name, final Handler handler) {
		boolean isNetworkOk = isNetworkReady();
		if(!isNetworkOk){
			Toast.makeText(mAppContext,
					R.string.dummy_app_network_disable, Toast.LENGTH_LONG)
					.show();
			return;
		}
		JsonRequest.getInstance().getRequestForSearch(mAppContext,
				GET_SEARCH_INFO_URL, new JsonRequest.JsonRequestCallback() {
					@Override
					public void onSucess(JSONObject json, JSONArray jsonArray,
							Header[] headers) {
						boolean found = false;
						if (json != null) {
							try {
								JSONObject dataList = json
										.getJSONObject("appInfo");
								int size = dataList.length();
								if (size > 0) {
									found = true;
									Message toBackMsg = handler
											.obtainMessage(6);
									toBackMsg.obj = dataList;
									handler.sendMessage(toBackMsg);
								}
							} catch (Exception e) {
								LOG.e("Exception ~~~ " + e.toString());
							}
						}
					}

					@Override
					public void onStart(String tag) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailue(String errMsg, Header[] headers) {
						if (errMsg.contains("AMS-308")) {
							getHttpClientId(true);
						}
					}

					@Override
					public HashMap<String, String> getParams() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("pn", name);
						return data;
					}

				});

	}

	/**
	 * Fetches a fixed top list with a count of 8 and descriptions included, without checking the
	 * network first; a non-empty "datalist" is sent as message 10.
	 */
	public void searchAppHotList(final Handler handler) {
		JsonRequest.getInstance().getRequestForSearch(mAppContext,
				GET_SEARCH_HOT_LIST, new JsonRequest.JsonRequestCallback() {

					@Override
					public void onSucess(JSONObject json, JSONArray jsonArray,
							Header[] headers) {
						boolean found = false;
						if (json != null) {
							try {
								JSONArray dataList = json
										.getJSONArray("datalist");
								int size = dataList.length();
								if (size > 0) {
									found = true;
									Message toBackMsg = handler
											.obtainMessage(10);
									toBackMsg.obj = dataList;
									handler.sendMessage(toBackMsg);
								}
							} catch (Exception e) {
								LOG.e("Exception ~~~ " + e.toString());
							}
						}
					}

					@Override
					public void onStart(String tag) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailue(String errMsg, Header[] headers) {
						if (errMsg.contains("AMS-308")) {
							getHttpClientId(true);
						}
					}

					@Override
					public HashMap<String, String> getParams() {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("c", "8");
						data.put("lt", "top");
						data.put("code", "free_pad_arm_day");
						data.put("ef", "description");
						return data;
					}

				});

	}
	/**
	 * Requests the suggestion list without parameters and ignores failures; a non-empty "data"
	 * array is sent as message 13.
	 */
	public void getSearchSuggest(final Handler handler){
		JsonRequest.getInstance().getRequestForSearchSuggest(mAppContext,
				GET_SEARCH_SUGGEST, new JsonRequest.JsonRequestCallback() {

			@Override
			public void onSucess(JSONObject json, JSONArray jsonArray,
					Header[] headers) {
				if (json != null) {
					try {
						JSONArray dataList = json
								.getJSONArray("data");
						int size = dataList.length();
						if (size > 0) {
							Message toBackMsg = handler
									.obtainMessage(13);
							toBackMsg.obj = dataList;
							handler.sendMessage(toBackMsg);
						}
					} catch (Exception e) {
						LOG.e("Exception ~~~ " + e.toString());
					}
				}
			}

			@Override
			public void onStart(String tag) {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailue(String errMsg, Header[] headers) {
			}

			@Override
			public HashMap<String, String> getParams() {
				return null;
			}

		});
		
	}

	/**
	 * Thin wrappers over android.util.Log that use one fixed tag for this class.
	 */
	public static class LOG {

		private static final String LOGTAG = "Launcher.DownloadSpan";

		public static void i(String msg) {
			Log.i(LOGTAG, msg);
		}

		public static void e(String msg) {
			Log.e(LOGTAG, msg);
		}

	}
}
