/*
 * Handles two broadcasts: a request for a backup file and a request to restore one. For a backup
 * request, a background thread looks for the newest ".lbk" file in the HD backup directory, then
 * in the normal directory. If neither has one, it makes a fresh backup into the HD directory. It
 * then broadcasts the file path, or an empty path if that backup failed. For a restore request, it
 * starts a full restore of the named file on a background thread while bringing the Launcher
 * activity forward and broadcasting the apply action; once the restore ends it broadcasts
 * completion and relaunches.
 */
package com.lenovo.launcher.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.Debug;

import java.util.Date;

public class ProfileReceiver extends BroadcastReceiver {

	String receiver = "com.lenovo.action.ACTION_BACKUP_FILE";
	String sendName = "com.lenovo.action.ACTION_HAVE_FILE";
	String applyProfile = "com.lenovo.action.ACTION_RESTORE";

	@Override
	public void onReceive(final Context context, Intent reIntent) {
		String action = reIntent.getAction();
		if (receiver.equals(action)) {
			// The lookup and backup run on a new thread, so onReceive returns before the reply
			// broadcast is sent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean hadHDBackup = true;
					String profileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD,".lbk");
					// The string "0" is the value this code treats as no backup found.
					if("0".equals(profileName)){
						Debug.R2.echo("ProfileReceiver#onReceive#ACTION_BACKUP_FILE--->no HD backup, try normal backup");
						hadHDBackup = false;
						profileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR,".lbk");
					}
					
					Intent intent = new Intent(sendName);
					if (!"0".equals(profileName)) {
						// hadHDBackup is still true only when the first lookup found a file, so
						// the path prefix matches the directory the name came from.
						String backupDir = hadHDBackup ? BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD : BackupAndRestoreUtil.LOCAL_BACKUP_DIR;
						intent.putExtra("Profile_Name", backupDir + profileName + ".lbk");
					} else {
						//begin a backup
						String timeStamp = String.valueOf(new Date().getTime());
						Utilities.newInstance().ensureParentsPaths(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, true);
						byte result = BackupManager.getInstance(context).backup(timeStamp, BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD);
						// Only a result of 0 counts as success; any other value sends an empty
						// Profile_Name, so receivers must check for empty.
						if (result == 0) {//backup successfully
							intent.putExtra("Profile_Name", BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD + timeStamp + ".lbk");
						} else {
							intent.putExtra("Profile_Name", "");
						}
						
					}					
					
					context.sendBroadcast(intent);
				}
			}).start();
			
		} else if (applyProfile.equals(action)) {
			final String name = reIntent.getStringExtra("Profile_Name");
			// A missing or empty name is ignored entirely: no restore, no launcher start, no
			// broadcast.
			if (!TextUtils.isEmpty(name)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						EnableState enableState = new EnableState();
						enableState.enableFolder = true;
						enableState.enablePriorities = true;
						enableState.enableQuickEntries = true;
						enableState.enableSettings = true;
						enableState.enableWallpaper = true;
						enableState.enableWidgets = true;
						BackupManager.getInstance(context).restore(name,
								BackupManager.State.RESTORE_FACTORY, enableState);
						Intent intent = new Intent(
								"com.lenovo.launcher.Intent.ACTION_SCENE_APPLY_FINISHED");
						context.sendBroadcast(intent);
						BackupManager.getInstance(context).reLaunch();
					}
				}).start();
				// These steps run right after the restore thread starts, so the launcher start and
				// apply broadcast do not wait for the restore to finish.
				Intent startLauncherIntent = new Intent();
				startLauncherIntent.setClass(context, Launcher.class);
				// NEW_TASK is required because a receiver's context is not an activity.
				startLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startLauncherIntent);

				Intent applyIntent = new Intent(
						"com.lenovo.launcher.Intent.ACTION_SCENE_APPLY");
				context.sendBroadcast(applyIntent);
			}
		}
	}
}
