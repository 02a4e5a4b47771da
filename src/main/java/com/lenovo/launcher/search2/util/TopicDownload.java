/*
 * Downloads app packages by package name and hands the finished files to a silent-install
 * broadcast. addTask posts the package name to a search service, stores the returned download URL
 * on a PendingTask and enqueues it in the download manager. It reports progress as "PERCENTAGE"
 * broadcasts, driven by a content observer on the downloads table. The receiver starts
 * installation on a download-complete broadcast and drops tasks on package added, changed or
 * available broadcasts and on install results. One lazily built instance owns a package-keyed task
 * map, restored from the download table at construction, and a set of packages awaiting install;
 * terminate clears both and unregisters everything.
 */
package com.lenovo.launcher.search2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.downloads.Downloads;
import com.lenovo.launcherhdmarket.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicDownload {
    private static final String LOG_TAG = TopicDownload.class.getSimpleName();

    /**
     * searchApp posts here and reads the JSON reply's dataList array for entries with a
     * downloadurl.
     */
    private static final String APP_SEARCH_URL = "http://search.example/desktop/advanced/search";

    /**
     * With this true, every LOG.i and LOG.e call reaches android.util.Log under LOG_TAG.
     */
    private static final boolean LOG_DEBUG = true;

    public static class LOG {
        public static void i(String msg) {
            if (LOG_DEBUG) {
                Log.i(LOG_TAG, msg);
            }
        }

        public static void e(String msg) {
            if (LOG_DEBUG) {
                Log.e(LOG_TAG, msg);
            }
        }
    }

    /**
     * Application context used for receivers, broadcasts, toasts, system services and the HTTP
     * call; it is set after the observer is registered but before any receiver.
     */
    private Context mAppContext;

    /**
     * Directory under the external storage root that getFile builds file paths in.
     */
    private static final String PARENT_DIR = "/.IdeaDesktop/find";

    /**
     * getFile appends this as the file extension, so package com.a.b maps to <external
     * root>/.IdeaDesktop/find/com.a.b.apk.
     */
    private static final String MIME_TYPE = ".apk";

    private TopicDownloadObserver mTopicDownloadObserver;

    private DownloadManager mDownloadManager;

    /**
     * Keyed by package name. Entries come from restoreLastDownloadState and addTask and leave on
     * search failure, enqueue failure, deleteTask and install success; terminate sets it to null,
     * which is why the HTTP callbacks and install lookups check for null.
     */
    private Map<String, PendingTask> mDownloadInfoMap = new ConcurrentHashMap<String, PendingTask>();

    /**
     * Filled by installApk only when silent install is possible, and emptied per package by
     * install-result, package-added, package-changed and external-available broadcasts.
     */
    private Set<String> mInstallingPkgs = Collections
            .synchronizedSet(new HashSet<String>());

    private AsyncHttpClient client;

    /**
     * Any change under the downloads URI triggers a full rescan of the table, not just the changed
     * row; the Handler binds to the looper of the thread that builds the observer, so onChange
     * runs there.
     */
    private class TopicDownloadObserver extends ContentObserver {

        public TopicDownloadObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryAllDownloadStatus();
        }
    }

    /**
     * One tracked download: id is the download manager row id (0 until enqueued or restored), pkg
     * is the map key and url is filled in by searchApp.
     */
    private class PendingTask {
        public long id;

        public String title;

        public String pkg;

        public String url;

        public boolean installLocked;

        public PendingTask(String title, String pkg, String url) {
            this.title = title;
            this.pkg = pkg;
            this.url = url;
        }
        
        /**
         * Rebuilds a task from a download row; the package name travels in the description as
         * "pkg:<name>", so "pkg:com.a.b" yields com.a.b after substring(4), and without the prefix
         * pkg stays null.
         */
        public PendingTask(Cursor cursor) {
        	id = cursor.getLong(cursor.getColumnIndex("_id"));
        	title = cursor.getString(cursor.getColumnIndex("title"));
        	String desc = cursor.getString(cursor.getColumnIndex("description"));
        	if (desc.startsWith("pkg:")) {
        		pkg = desc.substring(4);
        	}
        	url = cursor.getString(cursor.getColumnIndex("uri"));
        }

        /**
         * Compares all five fields; TextUtils.equals treats two null strings as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            PendingTask that = (PendingTask) o;

            if (id != that.id)
                return false;
            if (!TextUtils.equals(title, that.title))
                return false;
            if (!TextUtils.equals(pkg, that.pkg))
                return false;
            if (!TextUtils.equals(url, that.url))
                return false;
            if (installLocked != that.installLocked)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by xoring its high and low halves, then mixes the
            // other fields with multiplier 31, using the same fields as equals.
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (pkg != null ? pkg.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (installLocked ? 1 : 0);
            return result;
        }
    }

    /**
     * Decides whether install success removes a task (packageInstallResult), whether deleteTask
     * keeps it, and whether installApk marks the package as installing.
     */
    private static boolean sCanSilentInstallApk = false;

    private static TopicDownload sInstance;

    /**
     * The first caller's context sets up the instance; after terminate clears sInstance, the next
     * call builds and re-registers a new one.
     */
    public static TopicDownload getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TopicDownload(context);
        }
        return sInstance;
    }

    /**
     * The download manager must be set first because restoreLastDownloadState, run last, queries
     * it.
     */
    private TopicDownload(Context context) {
        mDownloadManager = DownloadManager.getInstance(context);
        sCanSilentInstallApk = LauncherRecommend.canSilentIntall(context);
        mTopicDownloadObserver = new TopicDownloadObserver();
        context.getContentResolver().registerContentObserver(Downloads.Impl.CONTENT_URI, true, mTopicDownloadObserver);
        mAppContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        filter.addDataScheme("package");
        mAppContext.registerReceiver(mReceiver, filter);
        // Kept as a separate filter because this broadcast carries no data URI and would not match
        // a filter that requires the package scheme.
        IntentFilter sdfilter = new IntentFilter();
        sdfilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        mAppContext.registerReceiver(mReceiver, sdfilter);
        IntentFilter kukoolFilter = new IntentFilter();
        kukoolFilter.addAction("com.kukool.ACTION_SILIENT_INSTALL_RESULT");
        mAppContext.registerReceiver(mReceiver, kukoolFilter);
        IntentFilter downloadCompleteFilter = new IntentFilter("launcher.intent.action.DOWNLOAD_COMPLETE");
        mAppContext.registerReceiver(mReceiver, downloadCompleteFilter);
        restoreLastDownloadState();
    }
    
    /**
     * Re-reads every download row tagged "pkg:" into the map, so tasks survive a rebuild of the
     * instance. A row whose file URI points at a missing or non-regular file is restarted and then
     * paused, so its re-download waits for resumeTask. Restarts run after the cursor is closed.
     */
    private void restoreLastDownloadState() {
    	DownloadManager dm = mDownloadManager;
    	List<Long> dirtyTask = new ArrayList<Long>();
    	DownloadManager.Query query = new DownloadManager.Query();
    	Cursor cursor = dm.query(query);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("description")).startsWith("pkg:")) {
                    PendingTask task = new PendingTask(cursor);
                    Uri uri = dm.getUriForDownloadedFile(task.id);
                    if (uri != null) {
                        File apk = new File(uri.getPath());
                        if (!apk.exists() || !apk.isFile()) {
                            // local file missing, restart download task
                            dirtyTask.add(task.id);
                        }
                    }
                    // If two rows carry the same package, the later row in cursor order replaces
                    // the earlier one.
                    mDownloadInfoMap.put(task.pkg, task);
                }
    		}
    		cursor.close();
    	}
    	// recover dirty download task
        for (Long id : dirtyTask) {
            dm.restartDownload(id);
            dm.pausedDownload(id);
        }
    }

    /**
     * Called on every table change. For each tagged row whose package is tracked, it computes a
     * whole percentage and broadcasts it through progress.
     */
    private void queryAllDownloadStatus() {
    	DownloadManager.Query query = new DownloadManager.Query();
    	Cursor cursor = mDownloadManager.query(query);
    	if (cursor != null) {
    		String desc;
    		while (cursor.moveToNext()) {
                desc = cursor.getString(cursor.getColumnIndex("description"));
                if (!desc.startsWith("pkg:")) {
                	continue;
                }
                long sizeBytes = cursor.getLong(cursor
                        .getColumnIndexOrThrow("total_size"));
                // Float division before the multiply keeps the fraction: 2,500,000 of 10,000,000
                // bytes gives 0.25 × 100 = 25, and the int cast truncates 25.9 to 25.
                int progress = (int) (((float) cursor.getLong(cursor
                        .getColumnIndexOrThrow("bytes_so_far")) / sizeBytes) * 100);
                PendingTask task = new PendingTask(cursor);
                if (mDownloadInfoMap.containsKey(task.pkg)) {
                	progress(task, progress);
                }
            }
    		cursor.close();
    	}
    }

    /**
     * All four filters were registered with the same receiver object, so one unregister removes
     * them all.
     */
    public void terminate() {
        if (mReceiver != null) {
            mAppContext.unregisterReceiver(mReceiver);
        }
        if (mTopicDownloadObserver != null) {
            mAppContext.getContentResolver().unregisterContentObserver(mTopicDownloadObserver);
        }
        if (mDownloadInfoMap != null) {
        	mDownloadInfoMap.clear();
        	mDownloadInfoMap = null;
        }
        if (mInstallingPkgs != null) {
        	mInstallingPkgs.clear();
        	mInstallingPkgs = null;
        }
        // The next getInstance call then creates a fresh instance rather than reusing this one.
        sInstance = null;
    }

    /**
     * Three paths: a tracked task with a URL goes straight to download, which reuses any existing
     * row; a tracked task without a URL is searched again; an untracked package gets a URL-less
     * placeholder entry before the search.
     */
    public void addTask(String title, String pkg) throws IllegalArgumentException {
        if (TextUtils.isEmpty(pkg)) {
            throw new IllegalArgumentException("pkg can not be null");
        }
        LOG.i("addTask title = " + title + " pkg = " + pkg);
        PendingTask task;
        task = mDownloadInfoMap.get(pkg);
        if (task != null) {
            if (TextUtils.isEmpty(task.url)) {
                LOG.i("addTask task url null, research app,  pkg = " + pkg);
                searchApp(task);
            } else {
                LOG.i("addTask start download task,  pkg = " + pkg);
                download(task);
            }
        } else {
            task = new PendingTask(title, pkg, null);
            mDownloadInfoMap.put(pkg, task);
            LOG.i("addTask task null, search app,  pkg = " + pkg);
            searchApp(task);
        }
    }

    public boolean deleteTask(String packageName) {
        return deleteTask(packageName, false);
    }

    /**
     * Deletes the local file and the download row, returning true only if the manager reports at
     * least one row removed. With silent install available and onlyDeleteSys false, the map entry
     * stays so packageInstallResult can still find the title; otherwise it is dropped here.
     */
    public boolean deleteTask(String packageName, boolean onlyDeleteSys) {
        boolean ret = false;
        PendingTask task = mDownloadInfoMap.get(packageName);
        if (task != null) {
            LOG.i("deleteTask ==== " + packageName);
            removeFile(packageName);

            int count = mDownloadManager.remove(task.id);
            if (count > 0) {
                ret = true;
            }
            if (onlyDeleteSys || !sCanSilentInstallApk) {
                mDownloadInfoMap.remove(packageName);
            }
        }

        return ret;
    }

    /**
     * Returns true only when the manager reports at least one row paused; untracked packages
     * return false.
     */
    public boolean pauseTask(String packageName) {
        boolean ret = false;
        PendingTask task = mDownloadInfoMap.get(packageName);
        if (task != null) {
            LOG.i("pauseTask ==== " + task.url);
            int count = mDownloadManager.pausedDownload(task.id);
            if (count > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Same contract as pauseTask, but resumes the row.
     */
    public boolean resumeTask(String packageName) {
        boolean ret = false;
        PendingTask task = mDownloadInfoMap.get(packageName);
        if (task != null) {
            LOG.i("resumeTask ==== " + task.url);
            int count = mDownloadManager.resumeDownload(task.id);
            if (count > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Scans the map for a task whose pkg matches and installs the first one with a downloaded-file
     * URI; returns false when nothing matches or no file URI exists yet.
     */
    public boolean installApkWithPkg(String pkg) {
    	boolean ret = false;
    	LOG.i("installApkWithPkg ===" + pkg);
        if (TextUtils.isEmpty(pkg) || mDownloadInfoMap == null
                || mDownloadInfoMap.isEmpty()) {
            return ret;
        }

        Iterator<Map.Entry<String, PendingTask>> entryIterator = mDownloadInfoMap
                .entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, PendingTask> entry = entryIterator.next();
            PendingTask task = entry.getValue();
            if (TextUtils.equals(task.pkg, pkg)) {
                Uri uri = mDownloadManager.getUriForDownloadedFile(task.id);
                if (uri != null) {
                	installApk(uri.getPath(), entry.getKey());
                	return true;
                }
            }
        }
        return ret;
    }

    /**
     * True from installApk's request until an install-result, package-added, package-changed or
     * external-available broadcast names the package.
     */
    public boolean isApkInstalling(String packageName) {
        return mInstallingPkgs.contains(packageName);
    }

    /**
     * Tells listeners to refresh the entry for this package before the download starts; does
     * nothing when the URL is empty.
     */
    private void startDownloadTask(PendingTask task) {
        if (!TextUtils.isEmpty(task.url)) {
            Intent intent = new Intent(
                    "com.lenovo.launcherhdmarket.search.RefreshList");
            intent.putExtra("packagename", task.pkg);
            mAppContext.sendBroadcast(intent);
            download(task);
        }
    }

    /** broadcast receiver */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.i("receive intent, action =====" + action);
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // For data package:com.a.b the scheme-specific part is com.a.b.
                String packageName = intent.getData().getSchemeSpecificPart();
                LOG.i("changed packageName ===" + packageName);
                mInstallingPkgs.remove(packageName);
                // Uses the default deleteTask, so the map entry is kept when silent install is
                // available.
                deleteTask(packageName);
            } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
                String[] packageList = intent
                        .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                // Each package listed as available again after external storage returns is handled
                // as if newly installed.
                for (String packageName : packageList) {
                    LOG.i("available packageName ===" + packageName);
                    mInstallingPkgs.remove(packageName);
                    deleteTask(packageName);
                }
            } else if ("com.kukool.ACTION_SILIENT_INSTALL_RESULT"
                    .equals(action)) {
                String packageName = intent
                        .getStringExtra("packagename");
                // A missing returncode defaults to 1, which packageInstallResult treats as
                // success.
                int resultCode = intent
                        .getIntExtra(
                                "returncode",
                                1);
                packageInstallResult(context, packageName, resultCode);
            } else if ("launcher.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
            	// A missing id gives -1, which installApkWithDownloadId ignores.
            	long id = intent.getLongExtra("extra_download_id", -1);
            	installApkWithDownloadId(id);
            }
        }
    };

    /**
     * Result code 1 means success here: it toasts the title and, with silent install, drops the
     * task. Any other code with a known task toasts failure. Without a tracked task no toast
     * appears, but the package still leaves the installing set.
     */
    private void packageInstallResult(Context context, String packageName,
            int resultCode) {
    	mInstallingPkgs.remove(packageName);
    	PendingTask task = mDownloadInfoMap.get(packageName);
    	if (1 == resultCode && task != null) {
    		Toast.makeText(context, context.getString(R.string.dummy_app_installing_success, task.title), Toast.LENGTH_SHORT).show();
    		if (sCanSilentInstallApk) {
                mDownloadInfoMap.remove(packageName);
            }
    	}
        if (1 != resultCode
                && packageName != null && task != null) {
        	Toast.makeText(context, context.getString(R.string.dummy_app_installing_failed, task.title), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes <external root>/.IdeaDesktop/find/<name>.apk if it exists; getFile creates the
     * directory as a side effect.
     */
    void removeFile(String name) {
        LOG.i("removeFile, name ==========" + name);
        String filepath = getFile(name);
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Sends the package name, a device identifier and a fixed client version. The first dataList
     * entry with a non-empty downloadurl wins; its URL is written into the shared task object, so
     * the map entry gains it too.
     */
    private void searchApp(final PendingTask task) {
        RequestParams params = new RequestParams();
        params.put("packgename", task.pkg);
        params.put("deviceId", getDeviceInfo(mAppContext));
        params.put("versionclinetCode", "1.0");

        getClient().post(mAppContext, APP_SEARCH_URL, params,
            HttpUtil.keep(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    boolean findTask = false;
                    JSONArray array = json.optJSONArray("dataList");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; ++i) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj == null) {
                                continue;
                            }
                            String str = obj.optString("downloadurl");
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            LOG.i("searchApp url======" + str);
                            task.url = str;
                            startDownloadTask(task);
                            findTask = true;
                            break;
                        }
                    }
                    // No usable URL, or no dataList at all, drops the placeholder entry, so a
                    // later addTask searches again.
                    if (!findTask) {
                        // terminate may have nulled the map before the reply arrived.
                        if (mDownloadInfoMap != null) {
                            mDownloadInfoMap.remove(task.pkg);
                        }
                        LOG.i("searchApp cannot find this app");
                        Toast.makeText(mAppContext,
                                String.format(mAppContext.getString(R.string.dummy_app_search_not_found), task.title),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject json) {
                    super.onFailure(throwable, json);
                    // A failed request also drops the entry, matching the not-found path, but
                    // shows a different message.
                    if (mDownloadInfoMap != null) {
                        mDownloadInfoMap.remove(task.pkg);
                    }
                    LOG.i(" searchApp onFailure ~~~json= " + json);
                    Toast.makeText(mAppContext,
                            String.format(mAppContext.getString(R.string.dummy_app_search_failure), task.title),
                            Toast.LENGTH_LONG).show();
                }
            })
        );
    }

    // lazily create the http client
    private AsyncHttpClient getClient() {
        // Built on first use, so instances that never search never create a client.
        if (this.client == null) {
            this.client = new AsyncHttpClient();
        }
        return this.client;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * network list is unavailable.
     */
    private boolean isNetworkReady() {
        ConnectivityManager manager = (ConnectivityManager) mAppContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo(); // get all network info
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (NetworkInfo.State.CONNECTED == info[i].getState()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns -1 for an untracked package or when no matching row exists.
     */
    public int getDownloadProgress(String pkg) {
        int progress = -1;
        PendingTask task = mDownloadInfoMap.get(pkg);
        if (task != null) {
            progress = getDownloadProgress(task);
        }
        return progress;
    }
    
    /**
     * Reads the manager's status column for the task's row; -1 means untracked, no row, or a row
     * whose description does not start with this package's tag.
     */
    public int getDownloadStatus(String pkg) {
    	int status = -1;
    	PendingTask task = mDownloadInfoMap.get(pkg);
    	if (task != null) {
    		DownloadManager.Query query = new DownloadManager.Query().setFilterById(task.id);
    		Cursor cursor = mDownloadManager.query(query);
    		if (cursor != null) {
    			if (cursor.moveToNext()) {
    				String desc = cursor.getString(cursor.getColumnIndex("description"));
    				if (desc.startsWith("pkg:"+task.pkg)) {
    					status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
    				}
    			}
    			cursor.close();
    		}
    	}
    	return status;
    }
    
    /**
     * The description prefix check ties the row found by id to this task's package before the
     * percentage is computed the same way as in queryAllDownloadStatus.
     */
    private int getDownloadProgress(PendingTask task) {
    	int progress = -1;
    	DownloadManager.Query query = new DownloadManager.Query().setFilterById(task.id);
		Cursor cursor = mDownloadManager.query(query);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				String desc = cursor.getString(cursor.getColumnIndex("description"));
				if (desc.startsWith("pkg:"+task.pkg)) {
					long sizeBytes = cursor.getLong(cursor
					        .getColumnIndexOrThrow("total_size"));
					progress = (int) (((float) cursor.getLong(cursor
					        .getColumnIndexOrThrow("bytes_so_far")) / sizeBytes) * 100);
				}
			}
			cursor.close();
		}
    	return progress;
    }

    /**
     * A progress of -1 means the manager has no matching row, so a new request is enqueued.
     * Otherwise the existing download is reused and only its current progress is broadcast,
     * clamped to at least 0.
     */
    private void download(PendingTask task) {
        if (task.url == null || task.pkg == null) {
            LOG.e("cannot download without url!!" + task.url);
            return;
        }

        int progress = getDownloadProgress(task.pkg);

        LOG.i("downloading  progress  ========" + progress);

        progress(task, Math.max(0, progress));
        if (progress <= -1) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.url));
            request.setNotificationVisibility(2);
            // This "pkg:" tag is how the restore, scan, progress and status code recognise this
            // class's rows and recover the package.
            request.setDescription("pkg:" + task.pkg);
            request.setTitle(task.title);
            request.setVisibleInDownloadsUi(false);
            // Saves to the same path that removeFile deletes.
            request.setDestinationUri(Uri.fromFile(new File(getFile(task.pkg))));
            long id = mDownloadManager.enqueue(request);
            // An enqueue result of -1 is treated as failure and the entry is dropped; otherwise
            // the row id is stored for later pause, resume, remove and install lookups.
            if (id == -1) {
            	mDownloadInfoMap.remove(task.pkg);
            	LOG.i("downloading  add task fail  ========" + task.pkg);
            } else {
            	task.id = id;
            }
        }
    }

    /**
     * Returns the target path for a package and creates the parent directory if it is absent.
     */
    private String getFile(String name) {
        String parent = Environment.getExternalStorageDirectory().getPath()
                + PARENT_DIR;
        File dir = new File(parent);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        parent += ("/" + name + MIME_TYPE);
        return parent;
    }

    /**
     * Negative values such as the -1 "no row" result are broadcast as 0.
     */
    private void progress(PendingTask task, int pro) {
        if (pro < 0) {
            pro = 0;
        }
        LOG.i(task.pkg + "<==============>" + pro);
        Intent intent = new Intent();
        intent.setAction("PERCENTAGE");
        intent.putExtra("packagename", task.pkg);
        intent.putExtra("downloadUrl", task.url);
        intent.putExtra("percentage", pro);
        mAppContext.sendBroadcast(intent);
    }

    /**
     * Sends the file's absolute path and package name in an install broadcast; an empty path does
     * nothing. The result comes back through the install-result action handled in the receiver.
     */
    private void installApk(String path, String pkg) {
        LOG.i("install apk ===" + path);
        if (!TextUtils.isEmpty(path)) {
            if (sCanSilentInstallApk) {
                mInstallingPkgs.add(pkg);
            }
            Intent intent = new Intent(
                    "com.kukool.ACTION_SILIENT_INSTALL");
            intent.putExtra(
                    "KEY_ACTION_SILIENT_INSTALL_ABS_PATH",
                    path);
            intent.putExtra("packagename",
                    pkg);
            mAppContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Finds the task whose row id matches the completed download and installs its file; untracked
     * ids, -1, and a null or empty map are ignored.
     */
    private void installApkWithDownloadId(long id) {
    	if (id == -1 || mDownloadInfoMap == null || mDownloadInfoMap.isEmpty()) 
    		return;
    	Iterator<Map.Entry<String, PendingTask>> iterator = mDownloadInfoMap.entrySet().iterator();
    	while (iterator.hasNext()) {
            Map.Entry<String, PendingTask> entry = iterator.next();
            PendingTask task = entry.getValue();
            if (task.id == id) {
                Uri uri = mDownloadManager.getUriForDownloadedFile(task.id);
                if (uri != null) {
                	installApk(uri.getPath(), entry.getKey());
                	return;
                }
            }
        }
    }

    /**
     * Prefers the telephony device id, then the Wi-Fi MAC address, then ANDROID_ID; any exception
     * along the way yields null.
     */
    private String getDeviceInfo(Context context) {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String wifi = wm.getConnectionInfo().getMacAddress();
            
            result = TextUtils.isEmpty(imei) ? wifi : imei;
            if (TextUtils.isEmpty(result)) {
                result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;

    }
}
