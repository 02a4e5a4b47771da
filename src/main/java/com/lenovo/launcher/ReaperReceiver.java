/*
 * Routes broadcasts that drive Reaper event reporting and its initialization. When the
 * "pref_reaper" preference is on, event broadcasts first switch Reaper on once through its force
 * flag, then pass category, action, label or map, and value to Reaper. Init broadcasts start a
 * ReaperInitTask thread only when Reaper reports a network, and otherwise clear the busy flag.
 * Connectivity and network-enabler broadcasts either switch Reaper on and schedule an init, or
 * start the init thread directly, and both are skipped while busy is set.
 */
package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class ReaperReceiver extends BroadcastReceiver {

	/**
	 * The flag is static, so it is shared by every receiver instance; it gates the connectivity
	 * and network-enabler branches.
	 */
	private static boolean busy = false;

	/*
	 * Runs the Reaper initialization task on a background thread
	 */
	private void startInitThread(Context context) {
		new Thread(new ReaperInitTask(this, context)).start();
	}

	private void setBusy(boolean b) {
		busy = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Defaults to true when the preference was never stored.
		final boolean bReaperInitForce = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"pref_reaper", true);

		if (bReaperInitForce && action.equals("com.lenovo.action.ACTION_REAPER")) {
			// Checking the static flag first means reaperOn runs only for the first event after
			// the flag was cleared.
			if (!Reaper.bReaperInitForce) {
				Reaper.setReaperInitForce(true);
				Reaper.reaperOn(context);
			}

			// If the "value" extra is missing, it arrives as -1.
			Reaper.processReaperEvent(context,
					intent.getStringExtra("category"),
					intent.getStringExtra("action"),
					intent.getStringExtra("label"),
					intent.getIntExtra("value", -1));
		} else if (bReaperInitForce
				&& action.equals("com.lenovo.action.ACTION_REAPER_MAP")) {
			if (!Reaper.bReaperInitForce) {
				Reaper.setReaperInitForce(true);
				Reaper.reaperOn(context);
			}

			Reaper.processReaperEventMap(context,
					intent.getStringExtra("category"),
					intent.getStringExtra("action"),
					(HashMap) intent.getSerializableExtra("map"),
					intent.getIntExtra("value", -1));
		} else if (action.equals("com.lenovo.action.ACTION_REAPER_INIT")
				|| action.equals("com.lenovo.action.ACTION_REAPER_INIT_AGAIN")) {
			if (Reaper.ISNetworkAvailable(context)) {
				startInitThread(context);
			} else {
				setBusy(false);
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!busy) {
				// With the preference off and no earlier CMCC flag, only a connected Wi-Fi network
				// turns Reaper on and schedules init; otherwise any connected network starts init
				// at once.
				if (!bReaperInitForce && !Reaper.bReaperInitCMCC) {
					NetworkInfo netInfo = intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if ((netInfo != null) && netInfo.isConnected()
							&& (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
						Reaper.setReaperInitCMCC(true);
						Reaper.reaperOn(context);
						Reaper.scheduleReaperInit(context);
					}
				} else {
					NetworkInfo netInfo = intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if ((netInfo != null) && netInfo.isConnected()) {
						startInitThread(context);
					}
				}
			}
		} else if (!bReaperInitForce
				&& action.equals("com.lenovo.action.ACTION_NETWORK_ENABLER_CHANGED")) {
			if (!busy && !Reaper.bReaperInitCMCC) {
				boolean isEnabled = intent.getBooleanExtra(
						"network_enabled", false);
				if (isEnabled) {
					Reaper.setReaperInitCMCC(true);
					Reaper.reaperOn(context);
					Reaper.scheduleReaperInit(context);
				}
			}
		} else if (action.equals("com.lenovo.action.ACTION_REAPER_INIT_FORCE")
				|| action.equals("com.lenovo.action.ACTION_REAPER_INIT_CMCC_FORCE")) {
			Reaper.reaperOn(context);
			Reaper.scheduleReaperInit(context);
		}
	}
}
