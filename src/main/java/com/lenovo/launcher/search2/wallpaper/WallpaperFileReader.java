/*
 * Reads the cached wallpaper JSON file on a background thread, parses it with WallpaperContainer
 * and hands the list, or null, to a listener on the main thread. newTask keeps a single static
 * current reader and cancels the previous one. A cancelled task has onCancelled called instead of
 * onPostExecute, so only the newest reader's listener is notified.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.os.AsyncTask;

import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class WallpaperFileReader extends AsyncTask<String, Integer, List<WallpaperContainer.Wallpaper>> {
    
    private WallpaperDataLoader.OnDataLoadListener mListener;
    
    /**
     * The most recently created reader; replaced, and the old one cancelled, on each newTask call.
     */
    private static WallpaperFileReader mReader;
    
    public static WallpaperFileReader newTask() {
        if (mReader != null) {
            mReader.cancel(true);
        }
        mReader = new WallpaperFileReader();
        return mReader;
    }
    
    public WallpaperFileReader setDataLoadListener(WallpaperDataLoader.OnDataLoadListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected List<WallpaperContainer.Wallpaper> doInBackground(String... params) {
        // Only the first argument passed to executeOnExecutor is used, as the file path.
        String path = params[0];
        File file = null;
        if (isCancelled() || path == null) {
            return null;
        }
        file = new File(path);
        if (!file.exists()) {
            LogUtil.d(getClass(), "Not exists: file " + path);
            return null;
        }
        BufferedReader reader = null;
        try {
            // Cancellation is checked again just before opening the file, so a reader replaced
            // meanwhile skips the read.
            if (isCancelled()) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String str = null;
            StringBuilder builder = new StringBuilder();
            while ((str = reader.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined without separators; JSON
                // still parses because raw line breaks can only be whitespace between tokens.
                builder.append(str);
            }
            String json = builder.toString();
            return WallpaperContainer.createFromJsonString(json).wallpapers;
        } catch (IOException e) {
            LogUtil.e(getClass(), "IO error when create wallpapers from json.");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(List<WallpaperContainer.Wallpaper> result) {
        // Runs on the main thread; a null result from a missing file, early cancellation or a read
        // error is still passed to the listener.
        if (mListener != null) {
            mListener.onDataLoaded(result);
        }
    }
    
}
