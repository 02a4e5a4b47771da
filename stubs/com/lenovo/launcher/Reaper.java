package com.lenovo.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the vendor's "Reaper" analytics SDK, which a ROM build provides and no registry serves.
 * It keeps the SDK's switches and logs the events it is given; nothing is collected or sent.
 */
public class Reaper {
    private static final String TAG = "Reaper";

    public static boolean bReaperInitForce = false;
    public static boolean bReaperInitCMCC = false;
    private static boolean sOn = false;

    public static void setReaperInitForce(boolean force) {
        bReaperInitForce = force;
    }

    public static void setReaperInitCMCC(boolean cmcc) {
        bReaperInitCMCC = cmcc;
    }

    public static void reaperOn(Context context) {
        sOn = true;
    }

    public static void scheduleReaperInit(Context context) {
    }

    public static boolean ISNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void processReaperEvent(Context context, String category, String action, String label, int value) {
        if (sOn) {
            Log.d(TAG, category + "/" + action + "/" + label + "=" + value);
        }
    }

    public static void processReaperEventMap(Context context, String category, String action, HashMap map, int value) {
        if (sOn) {
            Log.d(TAG, category + "/" + action + " " + map + "=" + value);
        }
    }
}
