/*
 * Runs launcher backup and restore steps on a background handler thread and finishes cloud
 * restores when a system download completes. Callers start or bind with a message type and a
 * BackupAndRestoreProcessUtil. init stores the util in mProcessUtil and posts the type to
 * mUpdateHandler, whose callback runs the backup-init, backup, restore or stop step. Backup init
 * posts the backup step itself, and the backup and restore steps each post STOP_SERVICE when done,
 * so those requests end in stopSelf. Every step reports through broadcasts that carry
 * mProcessUtil, and the download receiver writes its outcome into that same object and saves it to
 * preferences.
 */
package com.lenovo.launcher.settings;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.backup.BackupManager;
import com.lenovo.launcher.backup.EnableState;
import com.lenovo.launcher.backup.Utilities;
import com.lenovo.launcher.customui.BackupAndRestoreProcessUtil;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class BackupAndRestoreService extends Service {
	
	public static final String TAG = BackupAndRestoreService.class.getSimpleName();
	private Context mContext;
	/**
	 * Holds the type of the last request and doubles as the Message what code. It is -1 when the
	 * extra is missing, which the callback's default branch ignores.
	 */
	private int mMsgType;
	private DownloadManager mDownloadManager;
	private DownloadObserver mDownloadObserver;
	/**
	 * DownloadObserver watches this URI with descendants included, so changes to single download
	 * rows also notify it.
	 */
	private static final String DOWNLOAD_BASE_URL = "content://downloads/my_downloads";
	/**
	 * Created lazily by getBackupManager and released in onDestroy after cleanPreviews.
	 */
	private BackupManager mBackupInstance;
	private HandlerThread mUpdateThread;
    private Handler mUpdateHandler;
    private BackupAndRestoreNotifier mNotifier; 
    /**
     * Holds the current request's process type, time and result state. init replaces it, the
     * handler thread reads it, and the download receiver updates it. This default instance is used
     * only until the first init.
     */
    private BackupAndRestoreProcessUtil mProcessUtil = new BackupAndRestoreProcessUtil();
    /**
     * A storage-low action clears this flag and a storage-ok action sets it again. While it is
     * false, localBackupInit refuses to start a backup.
     */
    private boolean mProfileEnabled = true;
	
    /**
     * These extra keys must match the ones init reads. startService delivers the intent to
     * onStartCommand, which passes it to init.
     */
    public static void startProcessServices(Context c, int msgType, BackupAndRestoreProcessUtil processUtil){
    	c.startService(new Intent(c, BackupAndRestoreService.class).
    			putExtra("extra_cloud_msg_type", msgType).
    			putExtra("extra_process_util", processUtil));
    }
    
    @Override
    public void onCreate() {
    	Debug.R2.echo("BackupAndRestoreService.onCreate");
    	mContext = this;
    	
    	mDownloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
    	mDownloadObserver = new DownloadObserver();
    	getContentResolver().registerContentObserver(Uri.parse(DOWNLOAD_BASE_URL), true, mDownloadObserver);
    	
    	mUpdateThread = new HandlerThread(TAG + "-UpdateThread");
        mUpdateThread.start();
        // Every MsgType step runs on this thread's looper, so backups and restores run one at a
        // time and off the main thread.
        mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallback);
    	
        mNotifier = new BackupAndRestoreNotifier(this);
        // Clears notifications left from an earlier run of the service.
        mNotifier.cancelAll();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The filter holds only DOWNLOAD_COMPLETE.
        registerReceiver(downloadReceiver, filter);
    }
    
    private void init(Intent intent){
    	// A null intent leaves the state unchanged and posts nothing. START_STICKY restarts may
    	// deliver one.
    	if(intent != null){
    		mMsgType = intent.getIntExtra("extra_cloud_msg_type", -1);
    		mProcessUtil = intent.getParcelableExtra("extra_process_util");
    		Debug.R2.echo("BackupAndRestoreService.init--msgType:" + mMsgType + ",processType:" + mProcessUtil.getProcessType() + ",resultType:" + mProcessUtil.getResultType() +
    				", id:" + mProcessUtil.getCloudId() + 
    				",current:" + mProcessUtil.getCloudCurrent() + 
    				", total:" + mProcessUtil.getCloudTotal() +
    				", time:" + mProcessUtil.getTime());
    		// Removing before sending keeps at most one pending message of each type, so repeated
    		// starts do not queue the same step twice.
    		mUpdateHandler.removeMessages(mMsgType);
    		mUpdateHandler.sendEmptyMessage(mMsgType);
    	} 
    }
    
    private void removeAllMessages() {
    	mUpdateHandler.removeMessages(MsgType.LOCAL_BACKUP_INIT);
    	mUpdateHandler.removeMessages(MsgType.LOCAL_BACKUP);
    	mUpdateHandler.removeMessages(MsgType.LOCAL_RESTORE);
    	mUpdateHandler.removeMessages(MsgType.STOP_SERVICE);
    }
    
    @Override
    public void onDestroy() {
    	// Queued steps are dropped before the looper quits. A step that is already running still
    	// finishes.
    	removeAllMessages();
    	mUpdateThread.quit();
        getContentResolver().unregisterContentObserver(mDownloadObserver);
        unregisterReceiver(downloadReceiver);
        // cleanPreviews runs before the reference is cleared, so the next getBackupManager call
        // fetches a new instance.
        if(mBackupInstance != null){
            mBackupInstance.cleanPreviews();
            mBackupInstance = null;
        }
        System.gc();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Debug.R2.echo("BackupAndRestoreService.onStartCommand id :" + startId+ ", intent: " + intent);
        init(intent);
        // The system may recreate the service after killing it and pass a null intent, which init
        // ignores.
        return START_STICKY;
    }
    
    private final IBinder mBinder = new CloudServiceInterface();
    
    /**
     * Binder handed to bound clients. getService gives callers in the same package the service
     * instance, for example to read getProfileEnabled or getBackupManager.
     */
    public class CloudServiceInterface extends Binder {
    	BackupAndRestoreService getService() {
            return BackupAndRestoreService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	// Binding also runs init, so a bind intent carrying the extras starts a step just as
    	// startService does.
    	init(intent);
        return mBinder;
    }
    
    /**
     * Any action other than the two storage actions leaves the flag unchanged.
     */
    public void setProfileBackupEnable(String intentActionType){
    	if(Intent.ACTION_DEVICE_STORAGE_LOW.equals(intentActionType)){
    		mProfileEnabled = false;
    	} else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(intentActionType)){
    		mProfileEnabled = true;
    	}
    }
    
    public boolean getProfileEnabled() {
    	return mProfileEnabled;
    }
    
    public BackupManager getBackupManager() {
        // On the first call, uses the Launcher as the context when the model has one and the
        // service otherwise. Later calls return the cached instance until onDestroy clears it.
        if(mBackupInstance == null){
            Context context = getLauncher();
            if(context == null){
                context = this;
            }
            mBackupInstance = BackupManager.getInstance(context);
        }
        return mBackupInstance;
    }
    
    /**
     * These are the what codes for mUpdateHandler, and removeAllMessages clears each of the four.
     */
    private static class MsgType {
    	public static final int LOCAL_BACKUP_INIT = 1;
    	public static final int LOCAL_BACKUP = 2;
    	public static final int LOCAL_RESTORE = 3;
    	public static final int STOP_SERVICE = 0xA;
    }
    
    private Handler.Callback mUpdateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Lowers the priority of the handler thread on every message, because backup and
            // restore file work runs here.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Debug.R2.echo("---------------BackupAndRestoreService.handleMessage------------msg:" + msg.what);
            switch(msg.what) {
            case MsgType.LOCAL_BACKUP_INIT:
                localBackupInit();
                break;
            case MsgType.LOCAL_BACKUP:
            	localBackup();
                break;
            case MsgType.LOCAL_RESTORE:
                localRestore();
                break;
            case MsgType.STOP_SERVICE:
                stopService();
                break;
            default:
            	break;
            }
            // Returning true marks every message as handled, unknown types included.
            return true;
        }
    };
    
    /**
	 * Backup launcher
	 */
    private void localBackupInit() {
    	Debug.R2.echo("BackupAndRestoreService.localBackupInit()");
    	// Announces the start before any check, so listeners hear the start even when a finished
    	// broadcast with a failure follows right after.
    	Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP");
		intent.putExtra("extra_process_util", mProcessUtil);
		sendBroadcast(intent);
		
		// The current time in milliseconds, as a decimal string, goes to
		// BackupAndRestoreUtil.setTime along with mProcessUtil. localBackup later passes
		// mProcessUtil.getTime() to backup.
		String currentTimeMillis = String.valueOf(new Date().getTime());
		BackupAndRestoreUtil.setTime(this, mProcessUtil, currentTimeMillis);
		Debug.R2.echo("BackupAndRestoreService.localBackupInit()---local profile time:" + currentTimeMillis);
		
		boolean isSdcardAvaliable = Utilities.isSdcardAvalible();
		// The SD check comes first, so with no card fail_type 1 is sent even when storage is also
		// low. Both failure branches set result type 2 and post neither LOCAL_BACKUP nor
		// STOP_SERVICE.
		if(!isSdcardAvaliable){
			BackupAndRestoreUtil.setResultType(this, mProcessUtil, 2);
			Bundle bundle = new Bundle();
			bundle.putInt("fail_type", 1);
			Intent broadcast = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
			broadcast.putExtra("extra_process_util", mProcessUtil);
			broadcast.putExtra("extra_process_bundle", bundle);
			sendBroadcast(broadcast);
		} else if(!getProfileEnabled()){
			BackupAndRestoreUtil.setResultType(this, mProcessUtil, 2);
			Bundle bundle = new Bundle();
			bundle.putInt("fail_type", 18);
			Intent broadcast = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
			broadcast.putExtra("extra_process_util", mProcessUtil);
			broadcast.putExtra("extra_process_bundle", bundle);
			sendBroadcast(broadcast);
		} else {
			Debug.R2.echo("getAvailMemory() = " + getAvailMemory());
			Debug.R2.echo("getTotalMemory() = " + getTotalMemory());
			float percent = getAvailMemory() * 1.0f / getTotalMemory();
			Debug.R2.echo("% = " + percent);
			// The backup itself runs as a separate message on the same thread.
			mUpdateHandler.removeMessages(MsgType.LOCAL_BACKUP);
			mUpdateHandler.sendEmptyMessage(MsgType.LOCAL_BACKUP);
		}
    }
    
	private long getAvailMemory() {
		// availMem is reported in bytes, matching the byte count from getTotalMemory.
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	private long getTotalMemory() {
		String str1 = "/proc/meminfo";
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);   
			str2 = localBufferedReader.readLine();//meminfo 
			// The first line of /proc/meminfo is split on whitespace, and field 1 is taken as
			// kilobytes. For example, "MemTotal: 2048 kB" splits into three fields, and 2048 ×
			// 1024 gives 2097152 bytes.
			arrayOfString = str2 == null ? new String[0] : str2.split("\\s+");
			for (String num : arrayOfString) {
			}
			// value is given in kB
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();			
			return initial_memory;
		} catch (IOException e) {}
		// Reached on IOException, when 0 is returned.
		return initial_memory;
	}

	/**
	 * Backup launcher util function
	 */
	private void localBackup() {
		Debug.R2.echo("BackupAndRestoreService.localBackup");
		String backupDir = null;
		String time = mProcessUtil.getTime();
		byte result_data;
		// Process type 0 writes to LOCAL_BACKUP_DIR_HD, and any other type writes to
		// CLOUD_BACKUP_DIR_HD. Both use the time stored in mProcessUtil.
		if (mProcessUtil.getProcessType() == 0) {
			backupDir = BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD;
			result_data = getBackupManager().backup(time, backupDir);
		} else {
			backupDir = BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD;
			result_data = getBackupManager().backup(time, backupDir);
		}
		Bundle bundle = null;
		// A zero byte from backup gives result type 1 with no bundle. Any other value gives result
		// type 2, and that value is sent as fail_type.
		if (result_data == 0) {
			BackupAndRestoreUtil.setResultType(this, mProcessUtil, 1);
		} else {
			BackupAndRestoreUtil.setResultType(this, mProcessUtil, 2);
			bundle = new Bundle();
			bundle.putInt("fail_type", result_data);
		}

		Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
		intent.putExtra("extra_process_util", mProcessUtil);
		if (bundle != null)
			intent.putExtra("extra_process_bundle", bundle);
		sendBroadcast(intent);
		mUpdateHandler.removeMessages(MsgType.STOP_SERVICE);
		// Stopping through a queued message lets this broadcast go out first, and it keeps the
		// stop on the handler thread after any earlier queued step.
		mUpdateHandler.sendEmptyMessage(MsgType.STOP_SERVICE);
		Debug.R2.echo("BackupAndRestoreService.localBackup()," + " " + " stop service");
	}
	
	/**
	 * Restore launcher 
	 */
	private void localRestore() {
		Debug.R2.echo("BackupAndRestoreService.localRestore()");
		Intent pIntent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE");
		pIntent.putExtra("extra_process_util", mProcessUtil);
		sendBroadcast(pIntent);
		// The HD file is tried first. Only a result of 2 triggers a second attempt with the non-HD
		// directory, and the second result is reported whatever it is.
		byte result_data = tryRestoreFile(true);
        if (2 == result_data) {
        	Debug.R2.echo("BackupAndRestoreService.localRestore--->no hd backup file to restore, try normal backup file again");
        	result_data = tryRestoreFile(false);
        }
        Bundle bundle = null;
		// Uses the same result mapping as localBackup: 0 gives result type 1, and anything else
		// gives 2 with the code as fail_type.
		if(result_data == 0){
		    mProcessUtil.setResultType(1);
		} else {
			mProcessUtil.setResultType(2);
			bundle = new Bundle();
			bundle.putInt("fail_type", result_data);
		}
		
		Intent intent = new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED");
		intent.putExtra("extra_process_util", mProcessUtil);
		if(bundle != null)
			intent.putExtra("extra_process_bundle", bundle);
		sendBroadcast(intent);
		
		mUpdateHandler.removeMessages(MsgType.STOP_SERVICE);
		mUpdateHandler.sendEmptyMessage(MsgType.STOP_SERVICE);
		Debug.R2.echo("BackupAndRestoreService.localRestore()," + " " + " stop service");
	}
	
	/**
	 * Process type 3 selects the cloud directories and any other type the local ones, while isHD
	 * picks the HD variant. For example, type 3 with isHD false and time "123" gives
	 * CLOUD_BACKUP_DIR + "123.lbk". BackupManager's byte code is returned unchanged.
	 */
	private byte tryRestoreFile(boolean isHD) {
		String restoreDir;
		if (mProcessUtil.getProcessType() == 3) {
			if (isHD) {
				restoreDir = BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD;
			} else {
				restoreDir = BackupAndRestoreUtil.CLOUD_BACKUP_DIR;
			}
        	restoreDir += mProcessUtil.getTime() + ".lbk";
		} else {
			if (isHD) {
				restoreDir = BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD;
			} else {
				restoreDir = BackupAndRestoreUtil.LOCAL_BACKUP_DIR;
			}
			restoreDir += mProcessUtil.getTime() + ".lbk";
		}

		Debug.R2.echo("BackupAndRestoreService.localRestore(), current profile: " + restoreDir);

		byte result_data = getBackupManager().restore(
				restoreDir,
		        BackupManager.State.RESTORE_FACTORY,
		        new EnableState());
		return result_data;
	}
	
	private void stopService(){
		// stopSelf with no start id stops the service even when a newer start arrived meanwhile,
		// and onDestroy then clears any queued steps.
		stopSelf();
	}

	class DownloadObserver extends ContentObserver {
	    
        public DownloadObserver() {
            // With a null handler, change callbacks are not posted to any particular Looper.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Synchronizes on the observer instance, not on the service.
            synchronized (this) {
                if (mProcessUtil.getResultType() != 0) {
                }
            }
        }
    }

	/**
     * The download manager has three broadcast actions: COMPLETE, NOTIFICATION_CLICKED, and VIEW_DOWNLOADS
     *
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles DOWNLOAD_COMPLETE by copying the finished file into place, and forwards the
            // storage actions to setProfileBackupEnable.
            String action = intent.getAction();
            Debug.R2.echo("-----BackupAndRestoreService.onReceive----atction:" + action);
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The id is -1 when the extra is missing. The query then finds no row, and the
                // error broadcast is sent.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Debug.R2.echo("BackupAndRestoreService.onReceive--id:" + id);
                Long currentDate = Long.valueOf(System.currentTimeMillis());
                String createTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", currentDate).toString();
                Debug.R2.echo("BackupAndRestoreService.onReceive,download cloud lbk complete, current date:" + createTime);
                Cursor cursor = null;
                boolean result = false;
                String savePath = null;;
                try {
					DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
					cursor = mDownloadManager.query(query);
					// Only the first matching row is read.
					if (cursor != null && cursor.moveToNext()) {
						Debug.R2.echo("BackupAndRestoreService.ACTION_DOWNLOAD_COMPLETE----count:"
										+ cursor.getCount());
						int status = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						String tempPath = cursor
								.getString(cursor
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						Debug.R2.echo("BackupAndRestoreService.onReceive----status:"
										+ status + ", filename:" + tempPath);
						if (status == DownloadManager.STATUS_SUCCESSFUL) {
							// Progress moves to 99 before the copy starts.
							mProcessUtil.setCloudPercent(99);
							// This is the same path tryRestoreFile builds for process type 3 with
							// isHD true, so a later restore finds the copied file there.
							savePath = BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD
									+ mProcessUtil.getTime() + ".lbk";
							File downloadFile = new File(tempPath);
							if (downloadFile.exists()) {
								boolean ret = Utilities.newInstance().copyFile(
										tempPath, savePath);
								// Only a successful copy sets result. A false copy, a missing
								// file, a status other than successful, a missing row or any
								// caught exception all leave it false.
								if (ret) {
									result = true;
									mProcessUtil
											.setResultType(1);
									BackupAndRestoreUtil
											.saveProcessUtilPrefs(mContext,
													mProcessUtil);
									Intent intentResult = new Intent(
											"com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
									intentResult.putExtra("extra_process_util",
											mProcessUtil);
									Debug.R2.echo("BackupAndRestoreService.onReceive---send ok broadcast---mProcessUtil:"
											+ mProcessUtil);
									sendBroadcast(intentResult);
								}
							}
						}
					} else{
						Debug.R2.echo("BackupAndRestoreService.ACTION_DOWNLOAD_COMPLETE---not found download id---");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
                if(!result){
                	Debug.R2.echo("BackupAndRestoreService.onReceive---send error broadcast");
                	// A result type of 3 is kept and any other becomes 2. The success and error
                	// paths both save prefs and send ACTION_CLOUD_RESTORE_FINISHED, so listeners
                	// tell them apart by the result type.
                	if (mProcessUtil.getResultType() != 3) {
                		mProcessUtil.setResultType(2);
                	}
                	BackupAndRestoreUtil.saveProcessUtilPrefs(mContext, mProcessUtil);
                	Intent intentResult = new Intent("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
                	intentResult.putExtra("extra_process_util", mProcessUtil);
                	sendBroadcast(intentResult);
                }
            } else if(action.equals(Intent.ACTION_DEVICE_STORAGE_LOW) || action.equals(Intent.ACTION_DEVICE_STORAGE_OK)){
            	// Sets or clears mProfileEnabled according to which storage action arrived.
            	setProfileBackupEnable(action);
            }
        }
    };
	
    /**
     * Returns null when the model is null, when it has no launcher instance, or when any exception
     * is thrown while reaching them. getBackupManager then falls back to the service context.
     */
    Launcher getLauncher() {
        Launcher launcher = null;
        try{
            LauncherAppState app = LauncherAppState.getInstance();
            LauncherModel launcherModel = app.getModel();
            if(launcherModel != null){
                launcher = launcherModel.getLauncherInstance();
            }
        } catch(Exception e){
            
        }
        return launcher;
    }
}
