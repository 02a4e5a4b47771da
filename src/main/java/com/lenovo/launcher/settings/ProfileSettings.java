package com.lenovo.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.backup.BackupManager;
import com.lenovo.launcher.backup.Utilities;
import com.lenovo.launcher.customui.BackupAndRestoreDialogProcess;
import com.lenovo.launcher.customui.BackupAndRestoreProcessUtil;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ProfileSettings extends BaseSettingActivty {
	private ProfileSettings mContext;
	
	public static final String DIR_CLOUD_BACKUP_STORE="//.cloudbackup/";
	public static final String SDCARD_BACKUP_DIR="/storage/sdcard0/";

	private static final String PREF_CLOUD_RESTORE = "pref_cloud_restore";
	private static final String PREF_CLOUD_BACKUP = "pref_cloud_backup";

	private Preference mLocalBackup;
	private Preference mLocalRestore;
	private Preference mCloudBackup;
	private Preference mCloudRestore;
	
	private BackupAndRestoreDialogProcess mDialogProcess;
	private Bitmap mWallpaper;
    public static final String DEFAULT_NAME = "default";
    public static final String DEFAULT_PACKNAME = "restore";
    public static final String DEFAULT_VERSIONCODE = "9999";
    
    private boolean bCloudQueryInfo = false;
    BackupAndRestoreProcessUtil mProcessUtil = new BackupAndRestoreProcessUtil();
	
	private static final int MSG_ENTER 						= 0;
	private static final int MSG_LOCAL_BACKUP_DONE 			= 1;
	private static final int MSG_LOCAL_RESTORE_DONE 		= 2;
	private static final int MSG_CLOUD_BACKUP_DONE 			= 3;
	private static final int MSG_CLOUD_RESTORE_DONE 		= 4;
	private static final int MSG_CLOUD_SHOW_DIALOG 			= 5;
	private static final int MSG_CLOUD_REFRESH 				= 6;	
	private static final int MSG_CLOUD_ST_TOKEN 			= 7;
	private static final int MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL = 8;
	
	private boolean isRestoreSuccess =false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mContext = this;
		
		BackupAndRestoreUtil.saveProfileSettingsShowPrefs(this, false);
		
		BackupAndRestoreUtil.setCloudUtilByPrefs(this, mProcessUtil);
		if (mProcessUtil.getProcessType() == 2) {	
		} else if (mProcessUtil.getProcessType() == 3) {		
		}
		
        mDialogProcess = new BackupAndRestoreDialogProcess(this);
        
		if(!SettingsValue.isRotationEnabled(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		IntentFilter hkfilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyEventReceiver, hkfilter);
		
		IntentFilter statefilter = new IntentFilter("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED");
		statefilter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
		// Only the app's own processes (the backup service) hold this signature permission.
		registerReceiver(downloadReceiver, statefilter,
				com.lenovo.launcherhdmarket.Manifest.permission.RECEIVE_LAUNCH_BROADCASTS, null);
		
		Utilities.newInstance().ensureParentsPaths(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, true);
		Utilities.newInstance().ensureParentsPaths(BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD, true);
		
		addPreferences();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug.R2.echo("Enters ProfileSettings' onConfigurationChanged method");
	};

	@Override
	public void onResume() {
		super.onResume();	
		
		BackupAndRestoreUtil.saveProfileSettingsShowPrefs(this, true);

        MobclickAgent.onResume(this);
	}
	
	@Override
    public void onStop() {
        super.onStop();
        BackupAndRestoreUtil.saveProfileSettingsShowPrefs(this, false);
	}	

	@Override
	protected void onDestroy() {
		BackupAndRestoreUtil.saveProfileSettingsShowPrefs(this, false);
		mDialogProcess.dismissProgressDialog(true);

		recycle(mWallpaper);
		clearSelf();
    	if(mBackupInstance != null){
    		mBackupInstance.cleanPreviews();
    		mBackupInstance = null;
    	}
    	unregisterReceiver(mHomeKeyEventReceiver);
    	unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	
    private void clearSelf() {
    	mDialogProcess = null;
    	mBackupInstance = null;
        System.gc();
    }
	

	@Override
	protected void onPause() {
		BackupAndRestoreUtil.saveProfileSettingsShowPrefs(this, false);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void recycle(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
		System.gc();
	}
	
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason) && isRestoreSuccess) {
                    getBackupManager().reLaunch();
                }
            }            
        }
    }; 
	
	/*****************************************
	 * BackupSetting helper
	 ******************************************/
	private BackupManager mBackupInstance;
	
	public BackupManager getBackupManager(){
		if(null == mBackupInstance){
			mBackupInstance = BackupManager.getInstance(getLauncher());
		}
		return mBackupInstance;
	}
	
	public void setBackupEnabled(boolean enable){
	}
	
    Launcher getLauncher() {
        try {
            LauncherAppState app = LauncherAppState.getInstance();
            LauncherModel model = app.getModel();
            if(null != model){
            	return model.getLauncherInstance();
            }else{
            	return null;
            }
        } catch (Exception e){
        }
        return null;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
	}
	
	private void addPreferences() {
		Debug.R2.echo("--------------ProfileSettings.addPreferences----");
		addPreferencesFromResource(R.xml.restore_backup_settings);
				
		mLocalRestore = findPreference("pref_local_restore");
		mLocalRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				Debug.R2.echo("ProfileSettings.click...local restore...");
				if(!judgeCurrentTypeInprocess(1)){
					BackupAndRestoreUtil.setProcessType(mContext, mProcessUtil, 1);					
					sendHandlerMessage(handler, MSG_ENTER, null);
				}	
                return false;
			}
		});

		mCloudRestore = findPreference(PREF_CLOUD_RESTORE);
		mCloudRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Debug.R2.echo("ProfileSettings.click....cloud restore...");

				if(!judgeCurrentTypeInprocess(3)){
					BackupAndRestoreUtil.setProcessType(mContext, mProcessUtil, 3);
					
					if(!checkConnectNetwork()){
						showResultToast(mContext, R.string.network_error, true);
					}else{
						sendHandlerMessage(handler, MSG_ENTER, null);
					}		
				}
				
				return false;
			}
		});
	
		mLocalBackup = findPreference("pref_local_backup");
		mLocalBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Debug.R2.echo("ProfileSettings.click...local backup...");
				if(!judgeCurrentTypeInprocess(0)){
					BackupAndRestoreUtil.setProcessType(mContext, mProcessUtil, 0);				
					sendHandlerMessage(handler, MSG_ENTER, null);
				}				
				return false;
			}
		});

		mCloudBackup = findPreference(PREF_CLOUD_BACKUP);
		mCloudBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Debug.R2.echo("ProfileSettings.click...cloud backup...");
				if (!judgeCurrentTypeInprocess(2)) {
					BackupAndRestoreUtil.setProcessType(mContext, mProcessUtil, 2);
					
					if(!checkConnectNetwork()){
						showResultToast(mContext, R.string.network_error, true);
					}else{
						sendHandlerMessage(handler, MSG_ENTER, null);
					}				
				}
				
				return false;
			}
		});
		
		boolean bFound = false;
		if (!bFound || SettingsValue.getVerisonCMCCTDConfiguration(this) || LenovoAppFeature.mProject.equals("BU_ROW") ) {
			PreferenceScreen pg = (PreferenceScreen) findPreference("pref_profile_screen");
			Preference tempObj = findPreference("pref_restore_settings");
			if (tempObj != null) {
				pg.removePreference(tempObj);
			}
			if (mCloudBackup != null) {
				mCloudRestore.setOnPreferenceClickListener(null);
				pg.removePreference(mCloudBackup);
			}
			if (mCloudRestore != null) {
				mCloudRestore.setOnPreferenceClickListener(null);
				pg.removePreference(mCloudRestore);
			}
		}
		
		int type = mProcessUtil.getProcessType();
		int result = mProcessUtil.getResultType();
		refreshPrefView(0, -1);
		if (type == 3) {
			refreshPrefView(3, result);
			refreshPrefView(2, -1);
		}
		else if (type == 2) {
			refreshPrefView(2, result);
			refreshPrefView(3, -1);
		}
		else {
			refreshPrefView(3, -1);
			refreshPrefView(2, -1);
		}			
	}

	private String getSummary(String timestamp) {
		String result=null;
		result= getString(R.string.lastest_backup_tips,getTimeStamp(timestamp));
		return result;
	}

	private String getTimeStamp(String Stime) {
		String result=null;
		if(Stime==null){
			return result;
		}
		Debug.R2.echo("ProfileSettings.getTimeStamp input time:"+ Stime);
		long dtime=Long.valueOf(Stime);
		long ctime= System.currentTimeMillis();
		String today=null;
		Date ddate= new Date(dtime);
		Calendar calendar= Calendar.getInstance();
		calendar.setTime(ddate);
		
		long dyear = calendar.get(Calendar.YEAR);
		long dmonth = calendar.get(Calendar.MONTH);
		long dday = calendar.get(Calendar.DAY_OF_MONTH);
		
		Date cdate= new Date(ctime);
		calendar= Calendar.getInstance();
		calendar.setTime(cdate);
		
		long cyear = calendar.get(Calendar.YEAR);
		long cmonth = calendar.get(Calendar.MONTH);
		long cday = calendar.get(Calendar.DAY_OF_MONTH);

		
		if (dyear == cyear && dmonth == cmonth && dday == cday) {
			today = getString(R.string.backup_preference_today);
		} else if (dyear == cyear && dmonth == cmonth
				&& dday == cday - 1) {
			today = getString(R.string.backup_preference_yesterday);
		} else if (dyear == cyear && dmonth == cmonth
				&& dday == cday - 2) {
			today = getString(R.string.backup_preference_before_yesterday);
		}
		
		result=DateFormat.format("yyyy/MM/dd kk:mm",
				Long.valueOf(Stime).longValue()).toString();
		String h_m=(DateFormat.format("kk:mm", dtime).toString());
		if (h_m != null && h_m.length() > 0 && today!= null && today.length() > 0) {
			result = today + h_m;
		}
		
		Debug.R2.echo("ProfileSettings.getTimeStamp getTimeStamp result time:"+result);
		return result;
	}
	
	/******************************************
	 * handler message
	 ******************************************/
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_ENTER:
				Debug.R2.echo("ProfileSettings.MSG_ENTER---type:"+ mProcessUtil.getProcessType());				
				if (mProcessUtil.getProcessType()== 0) {
					DialogInterface.OnClickListener buttonClickPositiveLocalBackup= buttonClickPositiveLocalBackup();
					mDialogProcess.showLocalEnterDialog(mProcessUtil,buttonClickPositiveLocalBackup);

				} else if (mProcessUtil.getProcessType()== 1) {
				
					String timeStamp;
					boolean bHD = true;
					timeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, ".lbk");
					if ("0".equals(timeStamp)) {// if hd backup file not exist, try normal backup file again.
						Debug.R2.echo("ProfileSettings.MSG_ENTER--->no hd backup file to restore, try normal backup file again");
						bHD = false;
						timeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR, ".lbk");
					}

		        	if (timeStamp.equals("0")) {
		            	showResultToast(mContext, R.string.no_profile_num_restore_toast, true);
				    	Debug.R2.echo("MSG_ENTER---local restore---no profile 0");
				    	break;
		        	}
		        	
					String srcDir= (bHD) ? BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD : BackupAndRestoreUtil.LOCAL_BACKUP_DIR;
					String profile =srcDir + timeStamp + ".lbk";
					Debug.R2.echo("MSG_ENTER---local restore---current Profile is ---"+profile);
					File file=new File(profile);
					if(file==null || (!file.exists())){
				    	Debug.R2.echo("MSG_ENTER---local restore---no profile 2");
				    	showResultToast(mContext, R.string.no_profile_num_restore_toast, true);
				    	break;
				    }
					processRestoreReaper(profile);
					BackupAndRestoreUtil.setTime(mContext, mProcessUtil, timeStamp);
					
					DialogInterface.OnClickListener buttonClickPositiveLocalRestore= buttonClickPositiveLocalRestore();
					mDialogProcess.showLocalEnterDialog(mProcessUtil,buttonClickPositiveLocalRestore);
				} else if (mProcessUtil.getProcessType() == 2 || 
						mProcessUtil.getProcessType() == 3) {

					DialogInterface.OnClickListener buttonClickPositive = null;
					if (mProcessUtil.getProcessType() == 2) {
						buttonClickPositive = buttonClickPositiveCloudBackup();
					} else {					
						buttonClickPositive = buttonClickPositiveCloudRestore();
					}
					mDialogProcess.showCloudEnterDialog(mProcessUtil,buttonClickPositive);
				}
				break;
				
			case MSG_LOCAL_BACKUP_DONE: {
				Debug.R2.echo("ProfileSettings.MSG_LOCAL_BACKUP_DONE!");
				int titleId;
				if (mProcessUtil.getProcessType() == 0) {
					titleId = R.string.local_backup;
				}
				else {
					titleId = R.string.cloud_backup;
				}
				int result = mProcessUtil.getResultType();

				Debug.R2.echo("ProfileSettings.MSG_LOCAL_BACKUP_DONE---result:" + result);
				int msgId;
				Bundle bundle = null;
				if (result == 1) {
					msgId = R.string.local_backup_toast_ok;
				} else {
					msgId = R.string.backup_toast_fail;

					if(msg.obj != null) {
						bundle = (Bundle)msg.obj;
					}
					int failType = 2;
					if(bundle != null) {
						failType = bundle.getInt("fail_type", 2);
					}
					Debug.R2.echo("BackupableSetting.MSG_LOCAL_BACKUP_DONE---failed type:" + failType);
					switch (failType) {
					case 1:
                        msgId = R.string.fail_sdcard_unmount;
                        break;
                     case 18:
                        msgId = R.string.profile_apply_memory_low;
                        break;
                    }
				}
				
				refreshPrefView(mProcessUtil.getProcessType(), mProcessUtil.getResultType());
				
				Bundle res = new Bundle();
				res.putInt("result_title", titleId);
				res.putInt("result_msg", msgId);
				if(msgId == R.string.backup_toast_fail) {
					res.putInt("result_positive", R.string.result_retry);
					res.putInt("result_negative", R.string.result_cancel);
				}
				showResultDialog(res);
			}
				break;

			case MSG_LOCAL_RESTORE_DONE: {
				Debug.R2.echo("ProfileSettings.MSG_LOCAL_RESTORE_DONE");
				int titleId;
				if (mProcessUtil.getProcessType() == 1)
					titleId = R.string.local_restore;
				else
					titleId = R.string.cloud_restore;
				int result = mProcessUtil.getResultType();
				int msgId;
				Debug.R2.echo("ProfileSettings.MSG_LOCAL_RESTORE_DONE---result:" + result);
				Bundle bundle = null;
				if (result == 1) {
					msgId = R.string.local_restore_toast_ok;
					isRestoreSuccess = true;
				} else {
					msgId = R.string.restore_toast_fail;
					if(msg.obj != null) {
						bundle = (Bundle)msg.obj;
					}
					int failType = 2;
					if(bundle != null) {
						failType = bundle.getInt("fail_type", 2);
					}
					Debug.R2.echo("BackupableSetting.MSG_LOCAL_RESTORE_DONE---fail type:" + failType);
					switch (failType) {
					case 1:
                        msgId = R.string.fail_sdcard_unmount;
                        break;
					case 9:
						msgId = R.string.fail_lbk_error;
                        break;
					case 10:
						msgId = R.string.fail_lbk_error;
                        break;
                    }
				}

				Bundle res = new Bundle();
				res.putInt("result_title", titleId);
				res.putInt("result_msg", msgId);
				if(msgId == R.string.restore_toast_fail) {
					res.putInt("result_positive", R.string.result_retry);
					res.putInt("result_negative", R.string.result_cancel);
				}
				showResultDialog(res);
				
			}
				break;

			case MSG_CLOUD_BACKUP_DONE: {
				int result = mProcessUtil.getResultType();
				Debug.R2.echo("ProfileSettings.MSG_CLOUD_BACKUP_DONE---result:"+ result);
				int titleId = R.string.cloud_backup;
				int msgId;

				if (result == 3) {
					BackupAndRestoreUtil.resetPrefsAndUtil(mContext, mProcessUtil);
				}
				else {
					if (result == 1) {
						msgId = R.string.local_backup_toast_ok;
						refreshPrefView(mProcessUtil.getProcessType(), mProcessUtil.getResultType());
					} else {
						msgId = R.string.backup_toast_fail;
						refreshPrefView(mProcessUtil.getProcessType(), mProcessUtil.getResultType());
					}

					Bundle res = new Bundle();
					res.putInt("result_title", titleId);
					res.putInt("result_msg", msgId);
					if (msgId == R.string.backup_toast_fail) {
						res.putInt("result_positive", R.string.result_retry);
						res.putInt("result_negative", R.string.result_cancel);
					}
					showResultDialog(res);
				}
			}
				break;

			case MSG_CLOUD_RESTORE_DONE: {
				int result = mProcessUtil.getResultType();
				Debug.R2.echo("ProfileSettings.MSG_CLOUD_RESTORE_DONE---cloud timeStamp:"+ mProcessUtil.getTime() + ", result:" + result);
				int msgId = R.string.restore_toast_fail;
				int positiveId = R.string.result_retry;
				Bundle bundle = null;
				if(msg.obj != null) {
					bundle = (Bundle)msg.obj;
				}
				if(bundle != null) {
					msgId = bundle.getInt("result_msg", R.string.restore_toast_fail);
					positiveId = bundle.getInt("result_positive", R.string.result_retry);
				}
															
				if (result == 3) {
					BackupAndRestoreUtil.resetPrefsAndUtil(mContext, mProcessUtil);
					refreshPrefView(mProcessUtil.getProcessType(), result);
				} 
				else if (result == 1 && positiveId != R.string.result_restore){
					startLocalRestore();
				} 
				else {					
					Bundle res = new Bundle();
					res.putInt("result_title", R.string.cloud_restore);
					res.putInt("result_msg", msgId);
					res.putInt("result_positive", positiveId);
					res.putInt("result_negative", R.string.result_cancel);

					showResultDialog(res);
				}
			}
				break;

			case MSG_CLOUD_SHOW_DIALOG:
				Debug.R2.echo("ProfileSettings.MSG_CLOUD_SHOW_DIALOG!");
				mDialogProcess.showCloudProcessDialog(mProcessUtil, buttonClickPositiveCloudCancel());
				refreshPrefView(mProcessUtil.getProcessType(), mProcessUtil.getResultType());
				
				break;

			case MSG_CLOUD_REFRESH:
				mDialogProcess.refreshCloudDialog(mProcessUtil);
				break;
			case MSG_CLOUD_ST_TOKEN: {
				String token = (String)msg.obj;
				Debug.R2.echo("ProfileSettings.MSG_CLOUD_ST_TOKEN-------token:" + token);
				if(null == token) {
					Debug.R2.echo("ProfileSettings.MSG_CLOUD_ST_TOKEN-------not land---");
				}
			}
				break;

			case MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL:
				Debug.R2.echo("ProfileSettings.MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL--bCloudQueryInfo:" + bCloudQueryInfo);					
				if (bCloudQueryInfo) {	
					bCloudQueryInfo = false;
				}
				break;
			}
		}

	};
	
	private void sendHandlerMessage(Handler handler, int msgId, Object object) {
		if (handler != null) {
			handler.removeMessages(msgId);
			Message message = new Message();
			message.obj = object;
			message.what = msgId;
			handler.sendMessage(message);
		}
	}

	private boolean checkConnectNetwork() {
		boolean bConnect = false;
		ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();
		if(networkinfo == null){
			bConnect = false;
		}
		else{
			bConnect = true;
		}

		return bConnect;
	}
	
	private void startCloudBackup() {
	}
	
	private void startCloudRestore() {
	}

	//false: no limitation			
	private boolean judgeCurrentTypeInprocess(int clickType){
		boolean bResult = false;
		Debug.R2.echo("ProfileSettings.judgeCurrentTypeInprocess---type:"
				+ mProcessUtil.getProcessType());
		if (mProcessUtil.getProcessType() == 2) {
			if (clickType == mProcessUtil.getProcessType()) {
				bResult = true;
				mDialogProcess.showCloudProcessDialog(mProcessUtil, buttonClickPositiveCloudCancel());
			}
			else {
				bResult = true;
				showResultToast(this, R.string.cloud_backup_wait_toast, false);
			}
		} else if (mProcessUtil.getProcessType() == 3) {
			if (clickType == mProcessUtil.getProcessType()) {
				bResult = true;
				processCloudRestore();
			}
			else {
				bResult = true;
				showResultToast(this, R.string.cloud_restore_wait_toast, false);
			}
		}
		return bResult;
	}
	
	private void processRestoreReaper(String profile) {
	}
	
	private void startLocalBackup() {
		Debug.R2.echo("ProfileSettings.startLocalBackup()");
		try {
			BackupAndRestoreUtil.setResultType(mContext, mProcessUtil, 0);
			Debug.R2.echo("ProfileSettings.startLocalBackup(),call startProcessServices.");
			BackupAndRestoreService.startProcessServices(mContext, 1, mProcessUtil);
		}
		catch(Exception e) {
			Debug.R2.echo("ProfileSettings.startLocalBackup(), call startProcessServices exception!");		
			BackupAndRestoreUtil.setResultType(mContext, mProcessUtil, 2);
			sendHandlerMessage(handler, MSG_LOCAL_BACKUP_DONE, null);
		}
	}

	private void startLocalRestore() {
		Debug.R2.echo("ProfileSettings.startLocalRestore ----type:"
				+ mProcessUtil.getProcessType());
		try {
			BackupAndRestoreUtil.setResultType(mContext, mProcessUtil, 0);
			Debug.R2.echo("ProfileSettings.startLocalRestore(),call startProcessServices.");
			BackupAndRestoreService.startProcessServices(mContext, 3, mProcessUtil);
		}
		catch(Exception e) {
			Debug.R2.echo("ProfileSettings.startLocalRestore(), call startProcessServices exception!");		
			BackupAndRestoreUtil.setResultType(mContext, mProcessUtil, 2);
			sendHandlerMessage(handler, MSG_LOCAL_RESTORE_DONE, null);
		}
	}
	
	private DialogInterface.OnClickListener buttonClickPositiveLocalBackup() {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startLocalBackup();
				// MSG_LOCAL_BACKUP_DONE: to process all backing up process

			}
		};
		return listener;
	}

	private DialogInterface.OnClickListener buttonClickPositiveLocalRestore() {

		DialogInterface.OnClickListener clickListener= new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startLocalRestore();
				//MSG_LOCAL_RESTORE_DONE: to process all restoring progress
			}
		};
		return clickListener;
	}

	private DialogInterface.OnClickListener buttonClickPositiveCloudBackup() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCloudBackup();
			}
		};
		return listener;
	}
		
	private DialogInterface.OnClickListener buttonClickPositiveCloudRestore() {
		DialogInterface.OnClickListener clickListener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCloudRestore();
			}
		};
		return clickListener;
	}

	private DialogInterface.OnClickListener buttonClickPositiveCloudCancel() {
		DialogInterface.OnClickListener clickListener= new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int processType;
				
				dialog.dismiss();
				processType = mProcessUtil.getProcessType();
				mProcessUtil.setResultType(3);
				Debug.R2.echo("ProfileSettings.buttonClickPositiveCloudCancel--processType:"+processType);
				refreshPrefView(processType, 3);				
				int buttonNegativeId;
				if (mProcessUtil.getProcessType() == 2) {
					buttonNegativeId = R.string.cloud_backup_toast_cancel;
				} else {
					buttonNegativeId = R.string.cloud_restore_toast_cancel;
				}
				showResultToast(mContext, buttonNegativeId, true);
			}
		};
		return clickListener;
	}

	private DialogInterface.OnClickListener buttonClickPositiveResult(final int positiveId, final int msgId, final int type){
		DialogInterface.OnClickListener clickListener= new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if( positiveId == R.string.result_retry) {
					if (type != -1 ) {
						BackupAndRestoreUtil.resetPrefsAndUtil(mContext, mProcessUtil);
						BackupAndRestoreUtil.setProcessType(mContext, mProcessUtil, type);						
						sendHandlerMessage(handler, MSG_ENTER, null);
					}
				} else if ( positiveId == R.string.result_backup) {
					BackupAndRestoreUtil.resetPrefsAndUtil(mContext, mProcessUtil);
					BackupAndRestoreUtil.setProcessType(mContext, mProcessUtil, 2);
					sendHandlerMessage(handler, MSG_ENTER, null);
				} else if ( positiveId == R.string.result_restore ) {
					startLocalRestore();
				} else if ( positiveId == R.string.result_ok ) {
					BackupAndRestoreUtil.resetPrefsAndUtil(mContext, mProcessUtil);
					
					if(msgId == R.string.local_restore_toast_ok){
						//restart launcher here
						mDialogProcess.dismissProgressDialog(true);
						Debug.R2.echo("ProfileSettings.showmProcessDlg--restore end---call reLaunch.");
						Intent intent = new Intent();
						intent.setClass(ProfileSettings.this, Launcher.class);
						startActivity(intent);
						getBackupManager().reLaunch();
					}
				}
			}
		}; 
		return clickListener;
	}
	
	private DialogInterface.OnClickListener buttonClickNegativeResult(){
		DialogInterface.OnClickListener clickListener= new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				int processType = mProcessUtil.getProcessType();
				refreshPrefView(processType, -1);
				BackupAndRestoreUtil.resetPrefsAndUtil(mContext, mProcessUtil);
			}
		}; 
		return clickListener;
	}
	
	private void showResultToast(Context context, int msgId, boolean bResetType){
		if (msgId != -1) {
			Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
		}		
		if (bResetType) {
			BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
		}		
	}
	
	private void refreshPrefView(int type, int resultType) {
	    Debug.R2.echo("-------ProfileSettings.refreshPrefView---type:" + type + ", resultType:" + resultType);
		if (type == 2) {
			if (resultType == 0) {
				mCloudBackup.setSummary(R.string.cloud_backup_upload);
			}
			else {
				refreshPrefViewCloudBackup(resultType);
			}
		}
		else if (type == 3) {
			if (resultType == 0) {
				mCloudRestore.setSummary(R.string.cloud_restore_download);
			}
			else if (resultType == 1) {
				mCloudRestore.setSummary(R.string.cloud_restore_download_ok_title);
			}
			else if (resultType == 2) {
				mCloudRestore.setSummary(R.string.cloud_restore_download_error_title);
			}
			else {
				refreshPrefViewCloudBackup(resultType);
				mCloudRestore.setSummary("");
			}
		} 
		else if (type == 0) {
	    	String timeStamp;
	    	boolean bHD = true;
	    	String dirPath;
	    	timeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, ".lbk");
			if ("0".equals(timeStamp)) {// if hd backup file not exist, try normal backup file again.
				Debug.R2.echo("-------ProfileSettings.refreshPrefView---no hd backup file to restore, try normal backup file again");
				bHD = false;
				timeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR, ".lbk");
			}	
			dirPath = bHD ? BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD : BackupAndRestoreUtil.LOCAL_BACKUP_DIR;
	        	
	        if (!timeStamp.equals("0")) {
	        	String summary = getSummary(timeStamp);
	        	if (summary != null){
	        		mLocalBackup.setSummary(summary);
	        		
	        		String location = getString(R.string.local_location);
	        		mLocalRestore.setSummary(location + " " + ".IdeaDesktopHD/.backup/.localbackup");
	        		
	        		BackupAndRestoreUtil.cleanDir(dirPath, timeStamp);
	        		return ;
	        	}
	        }
	    	mLocalBackup.setSummary(R.string.no_profile_num);
	    	BackupAndRestoreUtil.cleanDir(dirPath, null);
	   		mLocalRestore.setSummary("");		    
	    }
	}
	
	private void refreshPrefViewCloudBackup(int process) {
		Debug.R2.echo("------refreshPrefViewCloudBackup--process:"+process);

		String cloudTimeStamp = "0";
		cloudTimeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD, ".none");
		if ("0".equals(cloudTimeStamp)) {// if hd backup file not exist, try normal backup file again.
			Debug.R2.echo("-------ProfileSettings.refreshPrefView---no hd backup file to restore, try normal backup file again");
			cloudTimeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.CLOUD_BACKUP_DIR, ".none");
		}

		if (!cloudTimeStamp.equals("0") && !cloudTimeStamp.equals("nofile")) {
			String summary = getSummary(cloudTimeStamp);
			if (summary != null) {
				mCloudBackup.setSummary(summary);
			}
			else {
				mCloudBackup.setSummary(R.string.no_profile_num_cloud);
			}
		}
		else {
			mCloudBackup.setSummary(R.string.no_profile_num_cloud);
			if (cloudTimeStamp.equals("0")) {
				BackupAndRestoreUtil.createCloudRecordFile("nofile");
			}
		}
	}

	private void processCloudRestore() {
		int resultType = mProcessUtil.getResultType();		
		
		Bundle bundle = new Bundle();
		if (resultType == 1) {						
			BackupAndRestoreUtil.setResultType(mContext, mProcessUtil, 1);

			bundle.putInt("result_msg", R.string.cloud_restore_download_ok_msg);
			bundle.putInt("result_positive", R.string.result_restore);
			sendHandlerMessage(handler, MSG_CLOUD_RESTORE_DONE, bundle);
		}
		else if (resultType == 2) {
			BackupAndRestoreUtil.setResultType(mContext, mProcessUtil, 2);
			
			sendHandlerMessage(handler, MSG_CLOUD_RESTORE_DONE, null);
		}	
		else {		
			mDialogProcess.showCloudProcessDialog(mProcessUtil, buttonClickPositiveCloudCancel());
		}
	}
	
	private void showResultDialog(Bundle bundle) {
		Debug.R2.echo("ProfileSettings.showResultDialogs---processUtil:"+ mProcessUtil);
		int type = mProcessUtil.getProcessType();
		int msgId = bundle.getInt("result_msg");

		int defId = R.string.result_ok;
		int positiveId = bundle.getInt("result_positive", defId);
		mDialogProcess.showResultDialog(bundle, mProcessUtil,buttonClickPositiveResult(positiveId, msgId, type),buttonClickNegativeResult());
	}

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Debug.R2.echo("ProfileSettings.onReceive()--- action:"+ action);
			mProcessUtil = intent.getParcelableExtra("extra_process_util");
			if (mProcessUtil != null) {
				Debug.R2.echo("ProfileSettings.onReceive()--- resultType:"+ mProcessUtil.getResultType() + ", processType:"+ mProcessUtil.getProcessType());
			}
			else {
				return;
			}

			if (action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP") || action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE")) {
				mDialogProcess.showLocalProcessDialog(mProcessUtil);
			} 
			else if ((action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED"))
					|| (action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED"))) {

				Bundle bundle = null;
				if(mProcessUtil.getResultType() == 2) {
					bundle = intent.getBundleExtra("extra_process_bundle");
				}
				
				int type = mProcessUtil.getProcessType();
				if (type == 0) {
					sendHandlerMessage(handler, MSG_LOCAL_BACKUP_DONE, bundle);
				} else {
					sendHandlerMessage(handler, MSG_LOCAL_RESTORE_DONE, bundle);
				}
			}
			else if (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY")) {
				mDialogProcess.showCloudLenovoIdQueryDialog(mProcessUtil);
			}
			else if ((action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP")) 
					|| (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE"))) {
				sendHandlerMessage(handler, MSG_CLOUD_SHOW_DIALOG, null);
			}
			else if (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE")) {
				sendHandlerMessage(handler, MSG_CLOUD_REFRESH, null);
			}
			else if((action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED"))
				|| (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED"))) {
				if (mProcessUtil.getProcessType() == 2) {
					sendHandlerMessage(handler, MSG_CLOUD_BACKUP_DONE, null);
				} else {
					sendHandlerMessage(handler, MSG_CLOUD_RESTORE_DONE, null);
				}
			}
					
		}
	};	
}
