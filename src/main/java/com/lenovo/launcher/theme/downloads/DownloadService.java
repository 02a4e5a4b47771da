/*
 * Works through the download table by way of the content resolver. onStartCommand starts a worker
 * thread unless one is alive; the worker claims the oldest pending row, downloads it with
 * HttpURLConnection into the row's local file, then claims the next. Every status or progress
 * write goes through update, which changes the row only while its status is the expected one. So a
 * row whose status has been changed elsewhere is left alone, and the worker drops it. mWorker is
 * shared by the main thread and the worker and is guarded by the service's monitor.
 */
package com.lenovo.launcher.theme.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the pending rows of the download table one after another on a worker thread and
 * stops when none is left. A download resumes from the bytes already written when the server
 * answers a range request. While it runs, progress is written to the row about twice a second,
 * and it stops when its row is paused or removed. A successful download is announced with
 * Downloads.Impl.ACTION_DOWNLOAD_COMPLETE.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final long PROGRESS_INTERVAL = 500;

    private Thread mWorker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // Checked under the lock, so several start commands in a row still leave one worker. A
            // thread that has ended but not yet cleared the field is replaced.
            if (mWorker == null || !mWorker.isAlive()) {
                mWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadPending();
                    }
                }, TAG);
                mWorker.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void downloadPending() {
        long id;
        while ((id = takeNextPending()) != -1) {
            download(id);
        }
        synchronized (this) {
            // Cleared under the lock so that the next onStartCommand starts a fresh worker.
            mWorker = null;
        }
        stopSelf();
    }

    /**
     * Marks the oldest pending row as running; its id, or -1 when none is pending.
     */
    private long takeNextPending() {
        ContentResolver resolver = getContentResolver();
        // Repeats until a row is claimed or none is pending. A claim fails when the row's status
        // changed between the query and the conditional update, and then the next oldest row is
        // tried.
        while (true) {
            Cursor cursor = resolver.query(Downloads.Impl.CONTENT_URI,
                    new String[] { Downloads.Impl._ID },
                    Downloads.Impl.COLUMN_STATUS + " = " + Downloads.Impl.STATUS_PENDING, null,
                    Downloads.Impl._ID);
            long id = -1;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
                cursor.close();
            }
            if (id == -1) {
                return -1;
            }
            // The row may have been paused or removed since it was read.
            if (update(id, Downloads.Impl.STATUS_PENDING, status(Downloads.Impl.STATUS_RUNNING)) > 0) {
                return id;
            }
        }
    }

    private void download(long id) {
        String url;
        String path;
        long done;
        Cursor cursor = getContentResolver().query(rowUri(id), new String[] {
                Downloads.Impl.COLUMN_URI, Downloads.Impl.COLUMN_LOCAL_FILENAME,
                Downloads.Impl.COLUMN_CURRENT_BYTES }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // A row removed since it was claimed is skipped.
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(0);
            path = cursor.getString(1);
            done = cursor.getLong(2);
        } finally {
            cursor.close();
        }

        File file = new File(path);
        // Resumes from the file's length when the row has progress and the file holds at least
        // that much. Row 1000 with file 1500 resumes at 1500; row 1000 with file 300 restarts at
        // 0, as does any row at 0 whatever the file holds.
        if (done == 0 || file.length() < done) {
            done = 0;
        } else {
            // progress is stored only now and then, so the file may hold more than the row says
            done = file.length();
        }
        HttpURLConnection connection = null;
        int result;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // 200 means the whole body is coming, so the download restarts at 0 and transfer
            // truncates the file.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other code, e.g. 404 or 416, ends the download with
                // STATUS_UNHANDLED_HTTP_CODE, written only while the row is still running; finally
                // still disconnects.
                Log.w(TAG, url + " answered " + code);
                update(id, Downloads.Impl.STATUS_RUNNING, status(Downloads.Impl.STATUS_UNHANDLED_HTTP_CODE));
                return;
            }
            // A 206 reply's length counts only the rest, so total = done + length: resuming at
            // 1500 with 2500 left gives 4000. An unknown length gives -1.
            long length = connection.getContentLength();
            result = transfer(id, connection.getInputStream(), file, done,
                    length < 0 ? -1 : done + length);
        } catch (IOException e) {
            Log.w(TAG, "download " + id + " failed: " + e);
            result = Downloads.Impl.STATUS_HTTP_DATA_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Sizes come from the file itself. The broadcast goes out only if the row was still
        // running, so a download paused or removed at the last moment is not announced.
        if (result == Downloads.Impl.STATUS_SUCCESS) {
            ContentValues values = status(Downloads.Impl.STATUS_SUCCESS);
            values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, file.length());
            values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, file.length());
            if (update(id, Downloads.Impl.STATUS_RUNNING, values) > 0) {
                Intent complete = new Intent(Downloads.Impl.ACTION_DOWNLOAD_COMPLETE);
                complete.setPackage(getPackageName());
                complete.putExtra(Downloads.Impl.EXTRA_DOWNLOAD_ID, id);
                sendBroadcast(complete);
            }
        } else if (result != Downloads.Impl.STATUS_RUNNING) {
            // A failure code becomes the row's status only while the row is running. A
            // STATUS_RUNNING result falls through to the check below: a paused row keeps its
            // partial file for a later resume, and a removed one has it deleted.
            update(id, Downloads.Impl.STATUS_RUNNING, status(result));
        } else if (!rowExists(id)) {
            // removed while it ran
            file.delete();
        }
    }

    /**
     * Copies the body into the file from offset done on. The final raw status, or
     * STATUS_RUNNING when the row stopped being a running download (paused or removed).
     */
    private int transfer(long id, InputStream in, File file, long done, long total) {
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            // Appends when resuming; at 0 the file is truncated.
            out = new FileOutputStream(file, done > 0);
            ContentValues progress = new ContentValues();
            progress.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
            progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, done);
            // This first write stores the total and start offset, and also checks that the row is
            // still running.
            if (update(id, Downloads.Impl.STATUS_RUNNING, progress) == 0) {
                return Downloads.Impl.STATUS_RUNNING;
            }
            long lastUpdate = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            int n;
            while (true) {
                try {
                    // Read errors give STATUS_HTTP_DATA_ERROR; write errors reach the outer catch
                    // as STATUS_FILE_ERROR.
                    n = in.read(buffer);
                } catch (IOException e) {
                    Log.w(TAG, "download " + id + " broke off: " + e);
                    return Downloads.Impl.STATUS_HTTP_DATA_ERROR;
                }
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                // Progress is written at most once per interval, and each write checks the row
                // again. So a pause is noticed at the first write after it, which comes only while
                // data keeps arriving.
                if (now - lastUpdate >= PROGRESS_INTERVAL) {
                    lastUpdate = now;
                    progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, done);
                    if (update(id, Downloads.Impl.STATUS_RUNNING, progress) == 0) {
                        return Downloads.Impl.STATUS_RUNNING;
                    }
                }
            }
            // With a known total, a body of any other size is an error: 3900 bytes against a total
            // of 4000 gives STATUS_HTTP_DATA_ERROR, and the partial file stays.
            if (total >= 0 && done != total) {
                return Downloads.Impl.STATUS_HTTP_DATA_ERROR;
            }
            return Downloads.Impl.STATUS_SUCCESS;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file + ": " + e);
            return Downloads.Impl.STATUS_FILE_ERROR;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Updates the row only while it has the expected status; the number of rows changed.
     */
    private int update(long id, int expectedStatus, ContentValues values) {
        // A compare-and-set on the status. The provider ANDs this condition with the row id, so 0
        // means the row is gone or its status has moved on.
        return getContentResolver().update(rowUri(id), values,
                Downloads.Impl.COLUMN_STATUS + " = " + expectedStatus, null);
    }

    private boolean rowExists(long id) {
        Cursor cursor = getContentResolver().query(rowUri(id), new String[] { Downloads.Impl._ID },
                null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues status(int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        return values;
    }

    private static Uri rowUri(long id) {
        return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
    }
}
