package com.lenovo.launcher;

import android.content.pm.IPackageInstallObserver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Installs an APK without asking the user, through the system's "pm install" command. Only a
 * system app holding INSTALL_PACKAGES may do so (LauncherRecommend.canSilentIntall checks that).
 */
public class ShellUtil {
    private static final String TAG = "ShellUtil";
    // The package manager's result codes (PackageManager.INSTALL_*).
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

    /**
     * Runs "pm install -r apkPath" on a thread; observer then gets INSTALL_SUCCEEDED (1) when pm
     * reports "Success", else a failure code. The package name is not known here (null).
     */
    public static void installSilent(final String apkPath, final IPackageInstallObserver observer) {
        // pm blocks until the install ends, so it runs off the caller's thread; the observer is
        // called on this new thread.
        new Thread(new Runnable() {
            public void run() {
                int code = INSTALL_FAILED_INTERNAL_ERROR;
                try {
                    // -r replaces an installed package of the same name. Stderr is merged so
                    // failure lines are read as well and only one stream must be drained.
                    Process p = new ProcessBuilder("pm", "install", "-r", apkPath)
                            .redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A "Success" line anywhere sets the code. All output is read before
                        // waitFor so pm cannot stall on a full pipe.
                        if (line.trim().startsWith("Success")) {
                            code = INSTALL_SUCCEEDED;
                        }
                    }
                    reader.close();
                    p.waitFor();
                } catch (Exception e) {
                    Log.w(TAG, "pm install " + apkPath + " failed", e);
                }
                // The observer may be null; after any exception the code stays
                // INSTALL_FAILED_INTERNAL_ERROR.
                if (observer != null) {
                    observer.packageInstalled(null, code);
                }
            }
        }, "silent-install").start();
    }
}
