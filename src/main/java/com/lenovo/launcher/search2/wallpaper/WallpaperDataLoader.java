/*
 * Loads the wallpaper list through a cache in the app's files directory, with the server's list
 * version stored in default SharedPreferences. load either reads the cache right away or waits for
 * a server download. checkIfNeedUpdateCache compares the server version with the stored one and
 * writes a newer list to a separate ".up" file. canReadCacheFile promotes that file over the main
 * cache. VersionSaver and SaveAndReadCache then store the version and, if a listener waits, read
 * the promoted cache.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.SerialExecutors;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class WallpaperDataLoader {
    
    private static final String SERVER_VERSION_JSON_URL = "http://api.example/launcher/version";
    private static final String SERVER_WALLPAPER_JSON_URL = "http://api.example/launcher/wallpaper";
    
    /**
     * Marks a missing version in the server reply; it is also the default for the stored version,
     * so a never-saved cache compares as -1.
     */
    private static final int INVALID_VERSION = -1;
    private static final String VERSION_JSON_KEY = "wallpaper_list_version";
    private static final String VERSION_SP_KEY = "wallpaper_list_version";
    
    private static final String TAG = "WallpaperDataLoader";
    
    private static final String FILE_NAME = "search_wallpaper_default.json";
    /**
     * Static and set once by genCacheFilePath inside load; null until load has run, and every
     * cache method depends on these paths.
     */
    private static String CACHE_FILE_PATH;
    private static String CACHE_FILE_UPDATE_PATH;
    
    private WallpaperDataLoader() {
    }
    
    public static void load(final Context context, final OnDataLoadListener listener) {
        // With a null context nothing is loaded and the listener is never called.
        if (context == null) {
            LogUtil.e(TAG, "Context is null, will not start to load!");
            return;
        }
        genCacheFilePath(context);
        int networkType = SettingsValue.getNetworkConnectType(context);
        // 没有网络或有缓存的时候直接读缓存,否则更新缓存,不读取
        if (networkType == -1 || canReadCacheFile()) {
            // The listener gets cached data now; the version check gets a null listener, so a
            // newer list is only written and versioned for the next load.
            loadDataFromCache(listener);
            checkIfNeedUpdateCache(context, null);
        } else {
            // Online with no readable cache, the listener is handed down and is only called once a
            // newer list has been downloaded, written and promoted.
            checkIfNeedUpdateCache(context, listener);
        }
    }
    
    private static void checkIfNeedUpdateCache(final Context context, final OnDataLoadListener listener) {
        HttpUtil.get(SERVER_VERSION_JSON_URL, null, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    final int version = response.optInt(VERSION_JSON_KEY, -1);
                    int cacheVersion = getCacheVersion(context, -1);
                    LogUtil.d(TAG, "version: " + version + " cacheVersion: " + cacheVersion);
                    // Nothing is downloaded when the server reports no version or the same one:
                    // server 5 against stored 5 returns, while server 6 against stored 5
                    // continues.
                    if (version == INVALID_VERSION || version == cacheVersion) {
                        return;
                    }
                    LogUtil.d(TAG, "cache:server [" + version + ":" + cacheVersion + "] Need to update");
                    HttpUtil.get(SERVER_WALLPAPER_JSON_URL, null, new JsonHttpResponseHandler() {
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            // A 204 reply writes nothing and saves no version.
                            if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
                                // Without a listener only the version is saved after a successful
                                // write; with one, the new file is also promoted and read.
                                writeDataToCache(responseBody, (listener == null ? new VersionSaver(version, context) : new SaveAndReadCache(
                                        version, context, listener)));
                            }
                        }
                        
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                            super.onFailure(statusCode, headers, responseBody, e);
                            LogUtil.d(getClass(), "Server error: update cache from server failed");
                        }
                    });
                }
            }

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "Server error: Check version failed, load from cache");
			}
            
        });
    }
    
    /**
     * Skips the cache entirely. The listener receives null on failure or when the body cannot be
     * parsed, and receives nothing on a 204 reply.
     */
    public static void loadFromServer(final OnDataLoadListener listener) {
        HttpUtil.get(SERVER_WALLPAPER_JSON_URL, null, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
                    WallpaperContainer container = WallpaperContainer.createFromJsonString(responseBody);
                    if (listener != null) {
                        if (container != null) {
                            listener.onDataLoaded(container.wallpapers);
                        } else {
                            listener.onDataLoaded(null);
                        }
                    }
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                LogUtil.d(getClass(), "Server error: load data from server failed, load from cache");
                if (listener != null) {
                    listener.onDataLoaded(null);
                }
            }
        });
    }
    
    /**
     * Writes to the ".up" path, not the main cache, so the main file is replaced only when
     * canReadCacheFile next runs.
     */
    static void writeDataToCache(String data, OnDataWroteListener listener) {
        LogUtil.d(TAG, "Start to update data to cache file :" + CACHE_FILE_UPDATE_PATH);
        WallpaperFileWriter.newTask(CACHE_FILE_UPDATE_PATH).setOnDataWroteListener(listener).executeOnExecutor(SerialExecutors.sFileWrittingExecutor, data);
    }
    
    private static void loadDataFromCache(OnDataLoadListener listener) {
        LogUtil.d(TAG, "Start to load data from cache file: " + CACHE_FILE_PATH);
        WallpaperFileReader.newTask().setDataLoadListener(listener).executeOnExecutor(SerialExecutors.SWallpaperLoadingExecutor, CACHE_FILE_PATH);
    }
    
    static int getCacheVersion(Context context, int defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(VERSION_SP_KEY, defaultValue);
    }
    
    private static void saveCacheVersion(Context context, int version) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply commits in the background, so a read right after may not yet see the value on
        // disk, though it does in memory.
        sp.edit().putInt(VERSION_SP_KEY, version).apply();
    }
    
    /**
     * Paths are computed only from the first Context passed in; later calls keep them.
     */
    private static void genCacheFilePath(Context context) {
        if (CACHE_FILE_PATH == null) {
            CACHE_FILE_PATH = context.getFilesDir().getAbsolutePath() + "/" + FILE_NAME;
        }
        if (CACHE_FILE_UPDATE_PATH == null) {
            CACHE_FILE_UPDATE_PATH = context.getFilesDir().getAbsolutePath() + "/" + FILE_NAME + ".up";
        }
    }
    
    /**
     * An existing ".up" file is renamed over the main cache, and the rename result is returned, so
     * a failed rename gives false even when an older cache exists. Only without an update file
     * does the main file's existence decide.
     */
    private static boolean canReadCacheFile() {
        File cacheFile = new File(CACHE_FILE_PATH);
        File cacheFileUpdate = new File(CACHE_FILE_UPDATE_PATH);
        if (cacheFileUpdate.exists()) {
            LogUtil.d(TAG, "Find update file, replace older one");
            return cacheFileUpdate.renameTo(cacheFile);
        }
        if (cacheFile.exists()) {
            LogUtil.d(TAG, "Find cache file only");
            return true;
        }
        return false;
    }
    
    public interface OnDataLoadListener {
        public void onDataLoaded(List<WallpaperContainer.Wallpaper> data);
    }
    
    public interface OnDataWroteListener {
        public void onDataWrote(boolean isSuccess);
    }
    
    /**
     * Saves the version only after a successful write, so a failed write keeps the old version and
     * the next check downloads again.
     */
    static class VersionSaver implements OnDataWroteListener {
        public int mVersion;
        public Context mContext;
        
        private VersionSaver(int version, Context context) {
            mVersion = version;
            mContext = context;
        }
        
        @Override
        public void onDataWrote(boolean isSuccess) {
            if (isSuccess) {
                saveCacheVersion(mContext, mVersion);
            }
        }
    }
    
    static class SaveAndReadCache extends VersionSaver {
        
        public OnDataLoadListener mDataListener;
        
        SaveAndReadCache(int version, Context context, OnDataLoadListener listener) {
            super(version, context);
            mDataListener = listener;
        }
        
        @Override
        public void onDataWrote(boolean isSuccess) {
            // The version is saved first; canReadCacheFile then promotes the fresh ".up" file, so
            // the cache read gets the new list.
            super.onDataWrote(isSuccess);
            if (isSuccess) {
                boolean canRead = canReadCacheFile();
                if (canRead) {
                    loadDataFromCache(mDataListener);
                }
            }
        }
    }
    
}
