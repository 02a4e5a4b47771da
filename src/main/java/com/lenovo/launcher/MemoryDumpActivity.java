package com.lenovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Debug tool: writes a heap dump of the launcher process and offers it to send. Started as an
 * activity, or from the hidden-apps grid through startDump.
 */
public class MemoryDumpActivity extends Activity {
    private static final String TAG = "MemoryDumpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dump runs on its own thread, so finishing right away does not wait for it.
        startDump(this);
        finish();
    }

    /** Dumps the heap to the cache folder on a thread, then opens a chooser to send the file. */
    public static void startDump(Context context) {
        // Uses the application context so the thread holds no reference to an activity that is
        // already finished.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                // The external cache can be missing, for example when storage is not mounted. The
                // internal cache is then used.
                File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir()
                        : app.getCacheDir();
                // The time in the name keeps one dump from overwriting the next.
                File file = new File(dir, "launcher-" + System.currentTimeMillis() + ".hprof");
                try {
                    android.os.Debug.dumpHprofData(file.getPath());
                } catch (IOException e) {
                    Log.e(TAG, "heap dump to " + file + " failed", e);
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("application/octet-stream");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                Intent chooser = Intent.createChooser(send, file.getName());
                // Starting an activity from a non-activity context needs a new task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(chooser);
            }
        }, "memory-dump").start();
    }
}
