/*
 * Keeps a native keep-alive loop running for the app's process. Loading the class tries to load
 * the "deamon" native library and records whether that worked in LIB_LOADED. The static helpers
 * read and write two boolean flags in a private preferences file. An instance runs on its own
 * thread and calls the native run with this object, its process name and a lockscreen service
 * class name. Each time that call returns, it starts a fresh thread, so the loop never ends on its
 * own.
 */
package com.lenovo.launcher.deamon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * The Deamon indicates a thread to keep the service running silently.
 */
public class Deamon implements Runnable {
    public static final String TAG = "lelauncherhd_deamon";
    public static final String PREF_NAKE_DEAMON = "deamon";
    public static final String PREF_KEY_SUICIDE = "suicide";
    public static final String PREF_KEY_FIRST_LAUNCH = "firstLaunch";
    public static final boolean DEBUG = false;
    /**
     * Starts true and is cleared only when loading the library throws, so it reports whether the
     * native methods below can be bound.
     */
    public static final AtomicBoolean LIB_LOADED = new AtomicBoolean(true);

    static {
        try {
            // Catching Error also catches UnsatisfiedLinkError, so a missing library does not stop
            // the class from loading; only the flag changes.
            System.loadLibrary("deamon");
        } catch (Error error) {
             LIB_LOADED.set(false);
        }
    }

    public static boolean isLibLoaded() {
        return LIB_LOADED.get();
    }

    public static SharedPreferences getDeamonPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return context.getSharedPreferences(PREF_NAKE_DEAMON, 0);
    }

    public static boolean isSuicide(Context context) {
        return getDeamonPrefs(context).getBoolean(PREF_KEY_SUICIDE, false);
    }

    public static boolean isFirstLaunch(Context context) {
        // Reads true until setFirstLaunch stores false.
        return getDeamonPrefs(context).getBoolean(PREF_KEY_FIRST_LAUNCH, true);
    }

    public static void setSuicide(Context context, boolean suicide) {
        // commit() writes to disk synchronously before returning, so a later read in another
        // process sees the value.
        getDeamonPrefs(context).edit().putBoolean(PREF_KEY_SUICIDE, suicide).commit();
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        getDeamonPrefs(context).edit().putBoolean(PREF_KEY_FIRST_LAUNCH, firstLaunch).commit();
    }

    private String mProcessName;
    private Context mAppContext;

    public Deamon(Context context) {
        mAppContext = context;
        // The process name comes from ApplicationInfo, which is the package name unless the
        // manifest names another process.
        mProcessName = mAppContext.getApplicationInfo().processName;
    }

    public void start() {
        // Each call creates a new Thread, because run() calls start() again after the native loop
        // ends.
        new Thread(this).start();
    }

    @Override
    public void run() {
        Log.e(TAG, "Start deamon");
        // Blocks this thread for as long as the native loop runs.
        run(this, mProcessName, "com.lenovo.launcher.lockscreen.LockscreenService");

        // Restart once the native deamon returns.
        Log.e(TAG, "Deamon stopped");
        // The old thread ends right after this spawns its replacement, so threads do not pile up;
        // the restart has no delay or limit.
        start();
    }

    private boolean checkProcess(int pid) {
        boolean exists = true;
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs ps directly through exec with no shell, and reads its standard output below.
            Process process = runtime.exec("ps -p " + pid);
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";

            StringBuilder out = new StringBuilder("");

            while ((line = br.readLine()) != null) {
                // Lines are joined with newline separators, and the pattern is searched anywhere in
                // that text as a whole number.
                out.append(line).append('\n');
            }
            // Word boundaries keep pid 12 from matching a line that only holds 123 or 412.
            String findString = "\\b" + pid + "\\b";
            Pattern pattern = Pattern.compile(findString);
            if (pattern.matcher(out).find()) {
                exists = true;
            } else {
                exists = false;
            }

            // Waits for ps to exit only after its output has been fully read.
            process.waitFor();
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        // If exec, reading or waiting throws, the exception is ignored and exists keeps its
        // starting value of true.
        Log.e(TAG, "Check process " + "- The process " + pid + " exists: " + exists);
        return exists;
    }

    public static native String stringFromJNI();

    public native String unimplementedStringFromJNI();

    public static native void run(Deamon deamon, String name, String service);
}
