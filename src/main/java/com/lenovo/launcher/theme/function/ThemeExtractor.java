package com.lenovo.launcher.theme.function;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.downloads.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Unpacks downloaded theme files on a background thread into the local theme folder
 * (theme_phone/&lt;resource id&gt;/), where the local theme list finds them. An older copy of the
 * same theme is announced as removed and replaced; the new folder is announced as unpacked.
 */
public class ThemeExtractor {
    /**
     * Entry of the theme zip whose JSON holds the resource_id that names the theme's folder.
     */
    private static final String TAG = "ThemeExtractor";
    private static final String THEME_INFO_ENTRY = "content/launcher/meta.json";
    /** App downloads (TopicDownload) describe themselves so; they are no themes. */
    private static final String APP_DESCRIPTION_PREFIX = "pkg:";

    private static ThemeExtractor sInstance;

    private final Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mExtractHandler;

    private ThemeExtractor(Context context) {
        // The application context is kept because this singleton outlives any activity that asks
        // for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized ThemeExtractor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeExtractor(context);
        }
        return sInstance;
    }

    /**
     * Queues the unpacking of the file of a successful download.
     */
    public synchronized void extract(final String zipPath, final long downloadId) {
        // The thread is started on first use and started again if it has died. Extractions run one
        // at a time, in the order they were queued.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new Handler(mHandlerThread.getLooper());
        }
        mExtractHandler.post(new Runnable() {
            @Override
            public void run() {
                unpack(zipPath, downloadId);
            }
        });
    }

    /**
     * The download is dropped if the zip has no usable resource_id or cannot be unpacked, so it
     * can be fetched again.
     */
    private void unpack(String zipPath, long id) {
        DownloadManager dm = DownloadManager.getInstance(mContext);
        // Only a theme download still waiting for it is unpacked (a completion may be announced
        // more than once).
        if (isAppDownload(dm, id) || !dm.startUnzip(id)) {
            return;
        }

        Map<String, String> info = new HashMap<String, String>();
        new JsonParser().parser(new File(zipPath), THEME_INFO_ENTRY, info);
        String resId = info.get("resource_id");
        // The id becomes a folder name. It must be one path element and must not start with ".",
        // which rules out "." and "..".
        if (resId == null || resId.startsWith(".") || !new File(resId).getName().equals(resId)) {
            // Not a theme: dropped, so that it can be downloaded again.
            Log.w(TAG, zipPath + " holds no theme");
            dm.remove(id);
            return;
        }

        File folder = new File(Constants.getThemeDownloadPath(mContext, null) + resId);
        String identity = folder.getAbsolutePath() + "/";
        // Listeners hear that the old copy is removed before its files go.
        if (folder.exists()) {
            send(Constants.ACTION_THEME_UPDATE_REMOVE, identity);
            delete(folder);
        }
        // On failure the partly written folder and the download are removed. Any older copy is
        // already gone by then.
        if (!new ThemeZipLoader().unZipFiles(zipPath, "", folder.getPath())) {
            delete(folder);
            dm.remove(id);
            return;
        }
        dm.unzipDone(id);
        send(Constants.ACTION_THEME_UPZIP_COMPLETE, identity);
    }

    private boolean isAppDownload(DownloadManager dm, long id) {
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
        // Without a cursor the download counts as a theme.
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                String description = cursor.getString(cursor.getColumnIndex("description"));
                return description != null && description.startsWith(APP_DESCRIPTION_PREFIX);
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private void send(String action, String identity) {
        Intent intent = new Intent(action);
        // Only this app's own receivers get the broadcast.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(Constants.EXTRA_INDENTITY, identity);
        mContext.sendBroadcast(intent);
    }

    private static void delete(File file) {
        // Children go first because a folder can only be deleted once it is empty. listFiles gives
        // null for a plain file. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
