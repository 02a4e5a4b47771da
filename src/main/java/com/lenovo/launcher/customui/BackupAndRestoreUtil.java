/*
 * Keeps a backup or restore job's progress record in a private SharedPreferences file and mirrors
 * it into a BackupAndRestoreProcessUtil object. The set* helpers write to the util first and then
 * to prefs, so the two stay in step. setCloudUtilByPrefs reads the record back and either loads it
 * into the util or wipes both. Every prefs writer also sets ConstantAdapter.EXCLUDED_SETTING_KEY
 * to true. Two file helpers manage backup folders: cleanDir deletes everything except one named
 * backup, and getLatestTimeStampBySuffix finds the newest numeric file name for a suffix.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.launcher.backup.ConstantAdapter;

import java.io.File;

public class BackupAndRestoreUtil {
	
	/**
	 * Process type codes stored under PREF_TYPE. TYPE_FROM_NONE (-1) means no job and is also used
	 * as the empty value for PREF_RESULT_TYPE.
	 */
	public static final int TYPE_FROM_NONE = -1;
	public static final int TYPE_FROM_LOCAL_BACKUP = 0;
	public static final int TYPE_FROM_LOCAL_RESTORE = 1;
	public static final int TYPE_FROM_CLOUD_BACKUP = 2;
	public static final int TYPE_FROM_CLOUD_RESTORE = 3;
	
	//cloud result type
	public static final int RESULT_TYPE_ACTIVE = 0;
	public static final int RESULT_TYPE_OK = 1;
	public static final int RESULT_TYPE_ERROR = 2;
	public static final int RESULT_TYPE_CANCEL = 3;
		
	public static final String ACTION_LOCAL_BACKUP_FINISHED = "com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED";
	public static final String ACTION_LOCAL_RESTORE_FINISHED = "com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED";
	public static final String ACTION_CLOUD_BACKUP_FINISHED = "com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED";
	public static final String ACTION_CLOUD_RESTORE_FINISHED = "com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED";
	
	
	public static final String ACTION_LOCAL_BACKUP = "com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP";
	public static final String ACTION_LOCAL_RESTORE = "com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE";
	public static final String ACTION_CLOUD_BACKUP = "com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP";
	public static final String ACTION_CLOUD_RESTORE = "com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE";
	public static final String ACTION_CLOUD_QUERY = "com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY";
	public static final String ACTION_CLOUD_UPDATE = "com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE";
	public static final String ACTION_CLOUD_SERVICE = "com.lenovo.launcher.Intent.ACTION_CLOUD_SERVICE";
	
	public static final String EXTRA_PROCESS_BUNDLE = "extra_process_bundle";
	public static final String EXTRA_PROCESS_UTIL = "extra_process_util";
	
	/**
	 * CLOUD_NONE is the empty value for the stored cloud id, current size and total size.
	 * TIME_NONE is the empty time, and getLatestTimeStampBySuffix also returns it when no stamp is
	 * found.
	 */
	public static final long CLOUD_NONE = -1;
	public static final String TIME_NONE = "0";
	public static final int MSG_LOCAL_BACKUP_INIT = 1;
	public static final int MSG_LOCAL_BACKUP = 2;
	public static final int MSG_LOCAL_RESTORE = 3;
	public static final int MSG_STOP = 10;
	
	public static final String EXTRA_CLOUD_MSG_TYPE = "extra_cloud_msg_type";
	public static final String EXTRA_CLOUD_FILE = "extra_cloud_file";
	
	public static final String ACTION_NOTIFICATION_DLETE = "com.lenovo.launcher.Intent.ACTION_NOTIFICATION_DLETE";
	public static final String ACTION_NOTIFICATION_CLOUD_BACKUP = "com.lenovo.launcher.Intent.ACTION_NOTIFICATION_CLOUD_BACKUP";
	public static final String ACTION_NOTIFICATION_CLOUD_RESTORE = "com.lenovo.launcher.Intent.ACTION_NOTIFICATION_CLOUD_RESTORE";
	
	public static final String LOCAL_LOCATION = ".IdeaDesktopHD/" + ".backup/" + ".localbackup";
	public static final String LOCAL_LOCATION_HD = ".IdeaDesktopHD/" + ".backup/" + ".localbackup";
	public static final String SDCARD_BACKUP_DIR = "/storage/sdcard0/";
	/**
	 * Local backup files end in LBK_SUFFIX; cloud record files end in CLOUD_SUFFIX and are created
	 * in CLOUD_BACKUP_DIR_HD by createCloudRecordFile.
	 */
	public static final String LBK_SUFFIX = ".lbk";	
	public static final String LOCAL_BACKUP_DIR = ConstantAdapter.DIR_PARENT_OF_STORAGE_BACKUP_FILE + "//.backup" + "//.localbackup/";
	public static final String CLOUD_BACKUP_DIR = ConstantAdapter.DIR_PARENT_OF_STORAGE_BACKUP_FILE + "//.backup" + "//.cloudbackup/";
	public static final String LOCAL_BACKUP_DIR_HD = ConstantAdapter.DIR_PARENT_OF_STORAGE_BACKUP_FILE_HD + "//.backup" + "//.localbackup/";
	public static final String CLOUD_BACKUP_DIR_HD = ConstantAdapter.DIR_PARENT_OF_STORAGE_BACKUP_FILE_HD + "//.backup" + "//.cloudbackup/";

	public static final String DEFAULT_NAME = "default";
	/**
	 * A cloud record with this base name is returned by getLatestTimeStampBySuffix only when no
	 * numeric stamp exists.
	 */
	public static final String NO_PROFILE_NAME = "nofile";
	public static final String CLOUD_SUFFIX = ".none";
	public static final String LELAUNCHER_REALM = "lelauncher.lenovo.com";
	
    
	public static final String KEY_RESULT_TITLE = "result_title";
	public static final String KEY_RESULT_MSG = "result_msg";
	public static final String KEY_FAIL_TYPE = "fail_type";
	public static final String KEY_PROCESS_TYPE = "process_type";
	public static final String KEY_RESULT_POSITIVE = "result_positive";
	public static final String KEY_RESULT_NEGATIVE = "result_negative";
	
	public static final String PREF_CLOUD_ID = "pref_cloud_id";
	public static final String PREF_CLOUD_CURRENT_SIZE = "pref_cloud_current_size";
	public static final String PREF_CLOUD_TOTAL_SIZE = "pref_cloud_total_size";
	public static final String PREF_CLOUD_DEFAULT = "pref_cloud_default";
	public static final String PREF_CLOUD_FILE = "pref_cloud_file";
	public static final String PREF_TYPE = "pref_type";
	public static final String PREF_TIME = "pref_time";
	public static final String PREF_RESULT_TYPE = "pref_result";
	public static final String PREF_SHOW = "pref_show";
	public static final String PREF_PID = "pref_pid";
	
	/**
	 * Returns true only when a live cloud job record was loaded into util; in every other case
	 * prefs and util are both reset and false is returned.
	 */
	public static boolean setCloudUtilByPrefs(Context context, BackupAndRestoreProcessUtil util){
		boolean result = false;
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		long id = sharedPref.getLong(PREF_CLOUD_ID, CLOUD_NONE);
		long current = sharedPref.getLong(PREF_CLOUD_CURRENT_SIZE, CLOUD_NONE);
		long total = sharedPref.getLong(PREF_CLOUD_TOTAL_SIZE, CLOUD_NONE);
		int type = sharedPref.getInt(PREF_TYPE, TYPE_FROM_NONE);
		int resultType = sharedPref.getInt(PREF_RESULT_TYPE, TYPE_FROM_NONE);
		String time = sharedPref.getString(PREF_TIME, TIME_NONE);
		int pid = sharedPref.getInt(PREF_PID, -1);

		// A record is rejected if it was written by a different process id, if its type is neither
		// cloud backup nor cloud restore, if the id is unset, if current is negative or if total
		// is not positive. A record left behind by an earlier, dead process therefore never
		// survives.
		if (pid != android.os.Process.myPid() || (type != TYPE_FROM_CLOUD_BACKUP && type != TYPE_FROM_CLOUD_RESTORE) 
				|| id ==  CLOUD_NONE || current < 0 || total <= 0){
			resetPrefsAndUtil(context, util);
		} else if (type == TYPE_FROM_CLOUD_BACKUP && (resultType ==  RESULT_TYPE_OK || resultType ==  RESULT_TYPE_CANCEL)){
			resetPrefsAndUtil(context, util);
		} else {
			// total is known to be positive here, so this never divides by zero. The float math
			// avoids integer division; for example current 250 and total 1000 give 0.25 * 100 =
			// 25, and 1 of 3 gives 33.3, which the cast truncates to 33.
			int percent = (int) ((1.0f * current / total) * 100);
				util.setCloudId(id);
				util.setCloudCurrent(current);
				util.setCloudTotal(total);
				util.setCloudPercent(percent);
				util.setProcessType(type);
				util.setResultType(resultType);
				util.setTime(time);
				util.setPid(pid);
				Debug.R2.echo("BackupAndRestoreUtil.setCloudUtilByPrefs--" + "id:" + id + ", current:" + current + ", total:" + total +
						", type:" + type + ", resultType:" + resultType + ", time:"+ time +", pid:"+ pid);
				result = true;
		}
		
		return result;
	}

	/**
	 * Writes the empty value to every job key and then clears util. PREF_SHOW is left untouched.
	 */
	public static void resetPrefsAndUtil(Context context, BackupAndRestoreProcessUtil util){
		Debug.R2.echo("BackupAndRestoreUtil.resetPrefsAndUtil");
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true);
		editor.putLong(PREF_CLOUD_ID, CLOUD_NONE);
		editor.putLong(PREF_CLOUD_CURRENT_SIZE, CLOUD_NONE);
		editor.putLong(PREF_CLOUD_TOTAL_SIZE, CLOUD_NONE);
		editor.putInt(PREF_RESULT_TYPE, TYPE_FROM_NONE);
		editor.putInt(PREF_TYPE, TYPE_FROM_NONE);
		editor.putString(PREF_TIME, TIME_NONE);
		editor.putInt(PREF_PID, -1);
		// apply() saves asynchronously. The AbstractMethodError catch falls back to the
		// synchronous commit() on Editor implementations that lack apply(); the other writers use
		// the same pattern.
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
			editor.commit();
		}
		util.reset();
	}
	
	/**
	 * Saves the util's full record under the same keys setCloudUtilByPrefs reads. Percent is not
	 * saved; it is recomputed from current and total when the record is loaded.
	 */
	public static void saveProcessUtilPrefs(Context context, BackupAndRestoreProcessUtil util){
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true);
		editor.putLong(PREF_CLOUD_ID, util.getCloudId());
		editor.putLong(PREF_CLOUD_CURRENT_SIZE, util.getCloudCurrent());
		editor.putLong(PREF_CLOUD_TOTAL_SIZE, util.getCloudTotal());
		editor.putInt(PREF_RESULT_TYPE, util.getResultType());
		editor.putInt(PREF_TYPE, util.getProcessType());
		editor.putString(PREF_TIME, util.getTime());
		editor.putInt(PREF_PID, util.getPid());
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
			editor.commit();
		}			
	}
	
	/**
	 * Each single-key writer below changes one key and leaves the rest of the stored record as it
	 * is.
	 */
	public static void saveTypePrefs(Context context, int type){
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true);
		editor.putInt(PREF_TYPE, type);
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
			editor.commit();
		}
	}
	
	public static void saveResultTypePrefs(Context context, int type){
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true);
		editor.putInt(PREF_RESULT_TYPE, type);
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
			editor.commit();
		}
	}

	public static void saveTimePrefs(Context context, String time){
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true);
		editor.putString(PREF_TIME, time);
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
			editor.commit();
		}
	}

	public static void saveProfileSettingsShowPrefs(Context context, boolean show){
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true);
		editor.putBoolean(PREF_SHOW, show);
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
			editor.commit();
		}
	}

	/**
	 * Returns true when the key has never been written; the initial false is always overwritten.
	 */
	public static boolean getProfileSettingsShowByPrefs(Context context){
		SharedPreferences sp = context.getSharedPreferences( "com.lenovo.launcher.profiles", Context.MODE_PRIVATE);
		boolean show = false;
		show = sp.getBoolean(PREF_SHOW, true);
		return show;
	}
	
	/**
	 * The util is updated before prefs are written, so callers holding the util see the new value
	 * even while apply() is still pending.
	 */
	public static void setProcessType(Context context,
			BackupAndRestoreProcessUtil util, int type){
		util.setProcessType(type);
		saveTypePrefs(context, type);
	}
	
	public static void setTime(Context context,
			BackupAndRestoreProcessUtil util, String time){
		util.setTime(time);
		saveTimePrefs(context, time);
	}
	
	public static void setResultType(Context context,
			BackupAndRestoreProcessUtil util, int type){
		util.setResultType(type);
		saveResultTypePrefs(context, type);
	}
	
	/**
	 * Sets every util field at once and saves the whole record. The percent argument lives only in
	 * the util, because prefs do not store it.
	 */
	public static void setProcessUtil(Context context,
			BackupAndRestoreProcessUtil util, int type, 
			long id, int percent, long current, long total, String time, int resultType, int pid){
		util.set(type, id, percent, current, total, time, resultType, pid);
		saveProcessUtilPrefs(context, util);
	}
	
	/**
	 * Creates an empty marker file named timeStamp + CLOUD_SUFFIX. mkdir() creates only the last
	 * folder level. Any exception is printed and swallowed, so the caller gets no result either
	 * way.
	 */
	public static void createCloudRecordFile(String timeStamp){
		Debug.R2.echo("createCloudRecordFile---filename:" + timeStamp);
		File nameFile = new File(CLOUD_BACKUP_DIR_HD + timeStamp + CLOUD_SUFFIX);
		try{
			File fileDirectory = new File(CLOUD_BACKUP_DIR_HD);
			fileDirectory.mkdir();
			nameFile.createNewFile();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every entry in path except except + LBK_SUFFIX and except + CLOUD_SUFFIX. For
	 * example, except "123" keeps 123.lbk and 123.none but deletes 456.lbk. A null except deletes
	 * everything, and a path that is missing or not a folder makes listFiles() return null, so
	 * nothing is deleted.
	 */
	public static void cleanDir(String path, String except){
		File destination = new File(path);
		File[] files = destination.listFiles();
		if (files != null) {
			for (File file : files) {
                String name = file.getName();
				if (name == null || except == null || (!name.equals(except + LBK_SUFFIX) && !name.equals(except + CLOUD_SUFFIX))) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Returns the largest positive number found as the base name of a file ending in suffix. If
	 * the folder is missing, it is created and TIME_NONE is returned without scanning.
	 */
	public static String getLatestTimeStampBySuffix(String path, String suffix){
        Debug.R2.echo("getLatestFileBySuffix--dir:" + path + ", suffix:" + suffix);
		File destination = new File(path);
		String result = TIME_NONE;
		if (!destination.exists()) {
			destination.mkdir();
		} else {
			File[] files = destination.listFiles();
			long timeResult = 0;
			String nofile = null;
			if (files != null) {
				for (File file : files) {
					if(file.getName().endsWith(suffix)){
                        String timeStamp = file.getName();
                        Debug.R2.echo("getLatestFileBySuffix--timeStamp is " + timeStamp);
						if(timeStamp != null && timeStamp.length() > 0){
							// The base name is everything before the last dot, so with files
							// 100.lbk, 250.lbk and a.lbk the result is "250"; "a" fails parsing
							// and is skipped.
							int index = timeStamp.lastIndexOf('.');
							if(index > -1 && index < timeStamp.length()){
								String resultStr = timeStamp.substring(0, index);
								// For cloud records, the NO_PROFILE_NAME file is remembered
								// instead of being parsed.
								if(suffix.equals(BackupAndRestoreUtil.CLOUD_SUFFIX) && resultStr.equals(BackupAndRestoreUtil.NO_PROFILE_NAME)){
									nofile = resultStr;
								} else {
									try {
										long current = Long.parseLong(resultStr);
										if(current > timeResult){
											timeResult = current;
										}
									} catch (Exception e) {}
								}
							}
						}
					}
				}
				// Stamps of zero or below never win. NO_PROFILE_NAME is the fallback only for
				// CLOUD_SUFFIX; otherwise the result stays TIME_NONE.
				if (timeResult > 0) {
					result = String.valueOf(timeResult);
				} else if (suffix.equals(BackupAndRestoreUtil.CLOUD_SUFFIX) && nofile != null){
					result = nofile;
				}
			}
            Debug.R2.echo("getLatestFileBySuffix---result timeStamp:" + result);
		}		
		return result;
	}
}
