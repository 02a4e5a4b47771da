/*
 * Writes a string to a file on a background thread. It writes to a sibling file with a .download
 * suffix and then renames that file onto the target, so the target is replaced only after the
 * whole content is written. Callers obtain a task through newTask, which cancels the previous one,
 * optionally attach a listener, and execute it with the content. The listener receives the outcome
 * on the main thread.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.os.AsyncTask;

import com.lenovo.launcher.search2.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WallpaperFileWriter extends AsyncTask<String, Integer, Boolean> {
    private static final String TEMP_FILE_SUFFIX = ".download";
    /**
     * Holds the last task created by newTask, so that a still-pending older write is asked to stop
     * when a newer one starts.
     */
    private static WallpaperFileWriter mWriter;
    private String mPath;
    private WallpaperDataLoader.OnDataWroteListener mListener;

    public static WallpaperFileWriter newTask(String path) {
        if (mWriter != null) {
            mWriter.cancel(true);
        }
        return mWriter = new WallpaperFileWriter(path);
    }

    public WallpaperFileWriter setOnDataWroteListener(WallpaperDataLoader.OnDataWroteListener listener) {
        mListener = listener;
        return this;
    }

    private WallpaperFileWriter(String path) {
        mPath = path;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Returns false without touching the disk if the task was cancelled before starting or was
        // given a null string; only the first parameter is used.
        if (isCancelled() || params[0] == null) {
            return false;
        }

        String content = params[0];
        // Write to a temporary file first, then move it into place
        File tempFile = new File(mPath + TEMP_FILE_SUFFIX);
        FileWriter writer = null;

        try {
            writer = new FileWriter(tempFile);
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            LogUtil.e(getClass(), "IO error: Can not write to cached file");
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtil.e(getClass(), "IO error: Can not close writer");
                }
            }
        }

        // The result reports whether the rename into mPath succeeded.
        return tempFile.renameTo(new File(mPath));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (mListener != null) {
            mListener.onDataWrote(aBoolean);
        }
    }
}
