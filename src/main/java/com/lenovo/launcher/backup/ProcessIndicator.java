/*
 * Wraps a Context for backup and restore progress. setState(int) resolves a string resource and
 * passes it on to setState(String), and clean() clears pending MSG_SHOW_BACKUP_RESTORE_STATE
 * messages from the launcher's backup/restore handler.
 */
package com.lenovo.launcher.backup;

import android.content.Context;
import android.os.Handler;

import com.lenovo.launcher.Launcher;

public class ProcessIndicator {

	private Context mContext = null;
	private static int MSG_SHOW_BACKUP_RESTORE_STATE = 5;

	private ProcessIndicator(Context context) {
		this.mContext = context;
	}

	public static ProcessIndicator getInstance(Context context) {
		return new ProcessIndicator(context);
	}

	public void setState(int stateId) {
		try {
			// Any exception raised here, such as one for an unknown resource id, is swallowed.
			setState(mContext.getString(stateId));
		} catch (Exception e) {
		}
	}

	public void setState(String state) {
	}

	public void clean() {
		// The cast requires mContext to be a Launcher; any other Context throws ClassCastException
		// here.
		Launcher launcher = (Launcher) this.mContext;
		if (launcher != null) {
			Handler handler = launcher.getBackupRestoreHandler();
			handler.removeMessages(MSG_SHOW_BACKUP_RESTORE_STATE);
		}
	}
}
