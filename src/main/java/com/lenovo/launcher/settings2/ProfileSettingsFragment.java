package com.lenovo.launcher.settings2;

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
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.lenovo.launcher.settings.BackupAndRestoreService;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ProfileSettingsFragment extends PreferenceFragment {
    private static final String PREF_CLOUD_BACKUP = "pref_cloud_backup";

    private static final String PREF_CLOUD_RESTORE = "pref_cloud_restore";

    public static final String SDCARD_BACKUP_DIR = "/storage/sdcard0/";

    public static final String DEFAULT_VERSIONCODE = "9999";

    public static final String DEFAULT_NAME = "default";

    public static final String DEFAULT_PACKNAME = "restore";

    public static final String DIR_CLOUD_BACKUP_STORE = "//.cloudbackup/";

    private static final String IMAGE_FORMAT = ".png";

    public static final String CONNECTIVITY_SERVICE = "connectivity";

    private BackupManager mBackupInstance;

    private boolean bCloudQueryInfo = false;

    private static final int MSG_ENTER = 0;

    private static final int MSG_LOCAL_BACKUP_DONE = 1;

    private static final int MSG_LOCAL_RESTORE_DONE = 2;

    private static final int MSG_CLOUD_BACKUP_DONE = 3;

    private static final int MSG_CLOUD_RESTORE_DONE = 4;

    private static final int MSG_CLOUD_SHOW_DIALOG = 5;

    private static final int MSG_CLOUD_REFRESH = 6;

    private static final int MSG_CLOUD_ST_TOKEN = 7;

    private static final int MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL = 8;

    private Preference mLocalBackup;

    private Preference mLocalRestore;

    private Preference mCloudBackup;

    private Preference mCloudRestore;

    private BackupAndRestoreDialogProcess mDialogProcess;

    BackupAndRestoreProcessUtil mProcessUtil = new BackupAndRestoreProcessUtil();

    private Bitmap mWallpaper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        BackupAndRestoreUtil.saveProfileSettingsShowPrefs(getActivity(), false);
        BackupAndRestoreUtil.setCloudUtilByPrefs(getActivity(), mProcessUtil);
        mDialogProcess = new BackupAndRestoreDialogProcess(getActivity());

        if (!SettingsValue.isRotationEnabled(getActivity())) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        IntentFilter filter = new IntentFilter(
                "com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED");
        filter.addAction("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED");
        // Only the app's own processes (the backup service) hold this signature permission.
        getActivity().registerReceiver(downloadReceiver, filter,
                com.lenovo.launcherhdmarket.Manifest.permission.RECEIVE_LAUNCH_BROADCASTS, null);

        Utilities.newInstance().ensureParentsPaths(
                BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, true);
        Utilities.newInstance().ensureParentsPaths(
                BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD, true);
        // The rows read the backup folders, the process state and the dialogs set up above.
        addPreferences();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.R2.echo("Enters ProfileSettings' onConfigurationChanged method");
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupAndRestoreUtil.saveProfileSettingsShowPrefs(getActivity(), true);
    }

    @Override
    public void onStop() {
        super.onStop();
        BackupAndRestoreUtil.saveProfileSettingsShowPrefs(getActivity(), false);
    }

    private boolean isRestoreSuccess = false;

    @Override
    public void onDestroy() {
        BackupAndRestoreUtil.saveProfileSettingsShowPrefs(getActivity(), false);
        if (isRestoreSuccess) {
            getBackupManager().reLaunch();
        }
        mDialogProcess.dismissProgressDialog(true);
        recycle(mWallpaper);
        clearSelf();
        if (mBackupInstance != null) {
            mBackupInstance.cleanPreviews();
            mBackupInstance = null;
        }
        getActivity().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    private void clearSelf() {
        mDialogProcess = null;
        mBackupInstance = null;
        System.gc();
    }

    @Override
    public void onPause() {
        BackupAndRestoreUtil.saveProfileSettingsShowPrefs(getActivity(), false);
        super.onPause();
    }

    public void recycle(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        System.gc();
    }

    public BackupManager getBackupManager() {
        if (mBackupInstance == null) {
            mBackupInstance = BackupManager.getInstance(getLauncher());
        }
        return mBackupInstance;
    }

    public void setBackupEnabled(boolean enable) {

    }

    Launcher getLauncher() {
        Launcher launcher = null;
        try {
            LauncherAppState app = LauncherAppState.getInstance();
            LauncherModel m = app.getModel();
            if (m != null) {
                launcher = m.getLauncherInstance();
            }
        } catch (Exception e) {

        }
        return launcher;
    }

    private void addPreferences() {
        Debug.R2.echo("--------------ProfileSettings.addPreferences----");
        addPreferencesFromResource(R.xml.restore_backup_settings);

        mLocalRestore = findPreference("pref_local_restore");
        mLocalRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Debug.R2.echo("ProfileSettings.click...local restore...");
                if (!judgeCurrentTypeInprocess(1)) {
                    BackupAndRestoreUtil.setProcessType(getActivity(),
                            mProcessUtil,
                            1);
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
                if (!judgeCurrentTypeInprocess(3)) {
                    BackupAndRestoreUtil.setProcessType(getActivity(),
                            mProcessUtil,
                            3);
                    if (!checkConnectNetwork()) {
                        showResultToast(getActivity(), R.string.network_error, true);
                    } else {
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
                if (!judgeCurrentTypeInprocess(0)) {
                    BackupAndRestoreUtil.setProcessType(getActivity(),
                            mProcessUtil,
                            0);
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
                    BackupAndRestoreUtil.setProcessType(getActivity(),
                            mProcessUtil,
                            2);
                    if (!checkConnectNetwork()) {
                        showResultToast(getActivity(), R.string.network_error, true);
                    } else {
                        sendHandlerMessage(handler, MSG_ENTER, null);
                    }
                }
                return false;
            }
        });
        boolean bFound = false;
        if (!bFound ||
                SettingsValue.getVerisonCMCCTDConfiguration(getActivity()) ||
                SettingsValue.isSystemPropertiesRegionRow()) {
            PreferenceScreen pg = (PreferenceScreen) findPreference("pref_profile_screen");
            Preference tempObj = null;
            tempObj = findPreference("pref_restore_settings");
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
        int processType = mProcessUtil.getProcessType();
        int resultType = mProcessUtil.getResultType();
        refreshPrefView(0, -1);
        if (processType == 3) {
            refreshPrefView(3, resultType);
            refreshPrefView(2, -1);
            if (resultType == 0) {
                mDialogProcess.showCloudProcessDialog(mProcessUtil,
                        buttonClickPositiveCloudCancel());
            }
        } else if (processType == 2) {
            refreshPrefView(2, resultType);
            refreshPrefView(3, -1);
            if (resultType == 0) {
                mDialogProcess.showCloudProcessDialog(mProcessUtil,
                        buttonClickPositiveCloudCancel());
            }
        } else {
            refreshPrefView(3, -1);
            refreshPrefView(2, -1);
        }
    }

    private String getSummary(String timestamp) {
        String result = getString(R.string.lastest_backup_tips,
                getTimeStamp(timestamp));
        return result;
    }

    private String getTimeStamp(String time) {
        if (time == null) {
            return null;
        }
        Debug.R2.echo("ProfileSettings.getTimeStamp input time:" + time);

        long tmpTime = Long.valueOf(time).longValue();
        long currentTime = System.currentTimeMillis();
        String processDay = null;
        Date date = new Date(tmpTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        final long year = cal.get(Calendar.YEAR);
        final long month = cal.get(Calendar.MONTH);
        final long day = cal.get(Calendar.DAY_OF_MONTH);

        Date currentDate = new Date(currentTime);
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);

        final long currentYear = currentCal.get(Calendar.YEAR);
        final long currentMonth = currentCal.get(Calendar.MONTH);
        final long currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

        if (year == currentYear && month == currentMonth && day == currentDay) {
            processDay = getString(R.string.backup_preference_today);
        } else if (year == currentYear && month == currentMonth
                && day == currentDay - 1) {
            processDay = getString(R.string.backup_preference_yesterday);
        } else if (year == currentYear && month == currentMonth
                && day == currentDay - 2) {
            processDay = getString(R.string.backup_preference_before_yesterday);
        }
        String result = DateFormat.format("yyyy/MM/dd kk:mm",
                Long.valueOf(time).longValue()).toString();
        String hourAndMinute = DateFormat.format("kk:mm", tmpTime)
                .toString();
        if (hourAndMinute != null && hourAndMinute.length() > 0
                && processDay != null && processDay.length() > 0) {
            result = processDay + hourAndMinute;
        }

        Debug.R2.echo("ProfileSettings.getTimeStamp getTimeStamp result time:" + result);

        return result;
    }

    private void sendHandlerMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.removeMessages(what);
            Message msg = new Message();
            msg.obj = obj;
            msg.what = what;
            handler.sendMessage(msg);
        }
    }

    private boolean checkConnectNetwork() {
        boolean bConnect = false;
        ConnectivityManager connectManager = (ConnectivityManager) getActivity().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();
        if (networkinfo == null) {
            bConnect = false;
        } else {
            bConnect = true;
        }
        return bConnect;
    }

    private boolean judgeCurrentTypeInprocess(int clickType) {
        boolean bResult = false;
        Debug.R2.echo("ProfileSettings.judgeCurrentTypeInprocess---type:" +
                mProcessUtil.getProcessType());
        if (mProcessUtil.getProcessType() == 2) {
            if (clickType == mProcessUtil.getProcessType()) {
                bResult = true;
                mDialogProcess.showCloudProcessDialog(mProcessUtil,
                        buttonClickPositiveCloudCancel());
            } else {
                bResult = true;
                showResultToast(getActivity(), R.string.cloud_backup_wait_toast, false);
            }
        } else if (mProcessUtil.getProcessType() == 3) {
            if (clickType == mProcessUtil.getProcessType()) {
                bResult = true;
                processCloudRestore();
            } else {
                bResult = true;
                showResultToast(getActivity(), R.string.cloud_restore_wait_toast, false);
            }
        }
        return bResult;
    }

    private void processRestoreReaper(String profile) {
    }

    private void startLocalBackup() {

        Debug.R2.echo("ProfileSettings.startLocalBackup()");
        try {
            BackupAndRestoreUtil.setResultType(getActivity(),
                    mProcessUtil,
                    0);
            Debug.R2.echo("ProfileSettings.startLocalBackup(),call startProcessServices.");
            BackupAndRestoreService.startProcessServices(getActivity(),
                    1, mProcessUtil);
        } catch (Exception e) {
            Debug.R2.echo("ProfileSettings.startLocalBackup(), call startProcessServices exception!");
            BackupAndRestoreUtil.setResultType(getActivity(),
                    mProcessUtil,
                    2);
            sendHandlerMessage(handler,
                    MSG_LOCAL_BACKUP_DONE, null);
        }
    }

    private void startLocalRestore() {
        Debug.R2.echo("ProfileSettings.startLocalRestore ----type:" +
                mProcessUtil.getProcessType());
        try {
            BackupAndRestoreUtil.setResultType(getActivity(),
                    mProcessUtil,
                    0);
            Debug.R2.echo("ProfileSettings.startLocalRestore(),call startProcessServices.");
            BackupAndRestoreService.startProcessServices(getActivity(),
                    3, mProcessUtil);
        } catch (Exception e) {
            Debug.R2.echo("ProfileSettings.startLocalRestore(), call startProcessServices exception!");
            BackupAndRestoreUtil.setResultType(getActivity(),
                    mProcessUtil,
                    2);
            sendHandlerMessage(handler,
                    MSG_LOCAL_RESTORE_DONE, null);
        }
    }

    private DialogInterface.OnClickListener buttonClickPositiveLocalBackup() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startLocalBackup();
            }
        };
        return listener;
    }

    private DialogInterface.OnClickListener buttonClickPositiveLocalRestore() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLocalRestore();
            }
        };
        return clickListener;
    }

    private DialogInterface.OnClickListener buttonClickPositiveCloudBackup() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        return listener;
    }

    private DialogInterface.OnClickListener buttonClickPositiveCloudRestore() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        return clickListener;
    }

    private DialogInterface.OnClickListener buttonClickPositiveCloudCancel() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int processType = mProcessUtil.getProcessType();
                mProcessUtil.setResultType(3);
                Debug.R2.echo("ProfileSettings.buttonClickPositiveCloudCancel--processType:" +
                        processType);
                refreshPrefView(processType, 3);
                int buttonNegativeId = R.string.cloud_backup_toast_cancel;
                if (mProcessUtil.getProcessType() == 2) {
                    buttonNegativeId = R.string.cloud_backup_toast_cancel;
                } else {
                    buttonNegativeId = R.string.cloud_restore_toast_cancel;
                }
                showResultToast(getActivity(), buttonNegativeId, true);
            }
        };
        return clickListener;
    }

    private DialogInterface.OnClickListener buttonClickPositiveResult(final int positiveId,
            final int msgId, final int type) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveId == R.string.result_retry) {
                    if (type != -1) {
                        BackupAndRestoreUtil.resetPrefsAndUtil(getActivity(), mProcessUtil);
                        BackupAndRestoreUtil.setProcessType(getActivity(), mProcessUtil, type);
                        sendHandlerMessage(handler, MSG_ENTER, null);
                    }
                } else if (positiveId == R.string.result_backup) {
                    BackupAndRestoreUtil.resetPrefsAndUtil(getActivity(), mProcessUtil);
                    BackupAndRestoreUtil.setProcessType(getActivity(), mProcessUtil,
                            2);
                    sendHandlerMessage(handler, MSG_ENTER, null);
                } else if (positiveId == R.string.result_restore) {
                    startLocalRestore();
                } else if (positiveId == R.string.result_ok) {
                    BackupAndRestoreUtil.resetPrefsAndUtil(getActivity(), mProcessUtil);
                    if (msgId == R.string.local_restore_toast_ok) {
                        Debug.R2.echo("ProfileSettings.showmProcessDlg--restore end---call reLaunch.");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), Launcher.class);
                        startActivity(intent);
                        getBackupManager().reLaunch();
                    }
                }
            }
        };
        return clickListener;
    }

    private DialogInterface.OnClickListener buttonClickNegativeResult() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int processType = mProcessUtil.getProcessType();
                refreshPrefView(processType, -1);
                BackupAndRestoreUtil.resetPrefsAndUtil(getActivity(), mProcessUtil);
            }
        };
        return clickListener;
    }

    private void showResultToast(Context context, int msgId, boolean bResetType) {
        if (msgId != -1) {
            Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
        }
        if (bResetType) {
            BackupAndRestoreUtil.resetPrefsAndUtil(context, mProcessUtil);
        }
    }

    private void refreshPrefView(int type, int resultType) {
        Debug.R2.echo("-------ProfileSettings.refreshPrefView---type:" + type +
                ", resultType:" + resultType);
        if (type == 2) {
            if (resultType == 0) {
                mCloudBackup.setSummary(R.string.cloud_backup_upload);
            } else {
                refreshPrefViewCloudBackup(resultType);
            }
        } else if (type == 3) {
            if (resultType == 0) {
                mCloudRestore.setSummary(R.string.cloud_restore_download);
            } else if (resultType == 1) {
                mCloudRestore.setSummary(R.string.cloud_restore_download_ok_title);
            } else if (resultType == 2) {
                mCloudRestore.setSummary(R.string.cloud_restore_download_error_title);
            } else {
                refreshPrefViewCloudBackup(resultType);
                mCloudRestore.setSummary("");
            }
        } else if (type == 0) {
            String timeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(
                    BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD,
                    ".lbk");
            if (!timeStamp.equals("0")) {
                String summary = getSummary(timeStamp);
                if (summary != null) {
                    mLocalBackup.setSummary(summary);
                    String location = getString(R.string.local_location);
                    mLocalRestore.setSummary(location + " " +
                            ".IdeaDesktopHD/.backup/.localbackup");
                    BackupAndRestoreUtil.cleanDir(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD,
                            timeStamp);
                    return;
                }
            }
            mLocalBackup.setSummary(R.string.no_profile_num);
            BackupAndRestoreUtil.cleanDir(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, null);
            mLocalRestore.setSummary("");
        }
    }

    private void refreshPrefViewCloudBackup(int process) {
        Debug.R2.echo("------refreshPrefViewCloudBackup--process:" + process);
        String cloudTimeStamp = BackupAndRestoreUtil.getLatestTimeStampBySuffix(
                BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD,
                ".none");
        if (cloudTimeStamp.equals("0") || cloudTimeStamp.equals("nofile")) {
            mCloudBackup.setSummary(R.string.no_profile_num_cloud);
            if (cloudTimeStamp.equals("0")) {
                BackupAndRestoreUtil.createCloudRecordFile("nofile");
            }
        } else {
            String summary = getSummary(cloudTimeStamp);
            if (summary != null) {
                mCloudBackup.setSummary(summary);
            } else {
                mCloudBackup.setSummary(R.string.no_profile_num_cloud);
            }
        }
    }

    private void processCloudRestore() {
        int resultType = mProcessUtil.getResultType();
        Bundle bundle = new Bundle();
        if (resultType == 1) {
            BackupAndRestoreUtil.setResultType(getActivity(),
                    mProcessUtil,
                    1);
            bundle.putInt("result_msg",
                    R.string.cloud_restore_download_ok_msg);
            bundle.putInt("result_positive", R.string.result_restore);
            sendHandlerMessage(handler,
                    MSG_CLOUD_RESTORE_DONE, bundle);
        } else if (resultType == 2) {
            BackupAndRestoreUtil.setResultType(getActivity(),
                    mProcessUtil,
                    2);
            sendHandlerMessage(handler,
                    MSG_CLOUD_RESTORE_DONE, null);
        } else {
            mDialogProcess.showCloudProcessDialog(mProcessUtil,
                    buttonClickPositiveCloudCancel());
        }
    }

    private void showResultDialog(Bundle bundle) {
        Debug.R2.echo("ProfileSettings.showResultDialogs---processUtil:" + mProcessUtil);
        int type = mProcessUtil.getProcessType();
        int msgId = bundle.getInt("result_msg");
        int positiveId = bundle.getInt("result_positive",
                R.string.result_ok);
        mDialogProcess.showResultDialog(bundle,
                mProcessUtil,
                buttonClickPositiveResult(positiveId, msgId, type),
                buttonClickNegativeResult());
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENTER:
                    Debug.R2.echo("ProfileSettings.MSG_ENTER---type:" +
                            mProcessUtil.getProcessType());
                    if (mProcessUtil.getProcessType() == 0) {
                        DialogInterface.OnClickListener positiveListener = buttonClickPositiveLocalBackup();
                        mDialogProcess.showLocalEnterDialog(mProcessUtil, positiveListener);
                    } else if (mProcessUtil.getProcessType() == 1) {
                        String fileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(
                                BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD,
                                ".lbk");
                        if (fileName.equals("0")) {
                            showResultToast(getActivity(), R.string.no_profile_num_restore_toast, true);
                            Debug.R2.echo("MSG_ENTER---local restore---no profile 0");
                            return;
                        } else {
                            String profile = BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD +
                                    fileName + ".lbk";
                            Debug.R2.echo("MSG_ENTER---local restore---current Profile is ---" + profile);
                            File localFile = new File(profile);
                            if (localFile.exists()) {
                                processRestoreReaper(profile);
                                BackupAndRestoreUtil.setTime(getActivity(), mProcessUtil,
                                        fileName);
                            } else {
                                Debug.R2.echo("MSG_ENTER---local restore---no profile 2");
                                showResultToast(getActivity(), R.string.no_profile_num_restore_toast,
                                        true);
                                return;
                            }
                        }
                        DialogInterface.OnClickListener positiveListener = buttonClickPositiveLocalRestore();
                        mDialogProcess.showLocalEnterDialog(mProcessUtil, positiveListener);
                    } else if (mProcessUtil.getProcessType() == 2 ||
                            mProcessUtil.getProcessType() == 3) {
                        DialogInterface.OnClickListener positiveListener = null;
                        if (mProcessUtil.getProcessType() == 2) {
                            positiveListener = buttonClickPositiveCloudBackup();
                        } else {
                            positiveListener = buttonClickPositiveCloudRestore();
                        }
                        mDialogProcess.showCloudEnterDialog(mProcessUtil, positiveListener);
                    }
                    break;
                case MSG_LOCAL_BACKUP_DONE:
                    Debug.R2.echo("ProfileSettings.MSG_LOCAL_BACKUP_DONE!");
                    int titleId;
                    if (mProcessUtil.getProcessType() == 0) {
                        titleId = R.string.local_backup;
                    } else {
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
                        if (msg.obj != null) {
                            bundle = (Bundle) msg.obj;
                        }
                        int failType = 2;
                        if (bundle != null) {
                            failType = bundle.getInt("fail_type",
                                    2);
                        }
                        Debug.R2.echo("BackupableSetting.MSG_LOCAL_BACKUP_DONE---failed type:" +
                                failType);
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
                    Bundle resBundle = new Bundle();
                    resBundle.putInt("result_title", titleId);
                    resBundle.putInt("result_msg", msgId);
                    if (msgId == R.string.backup_toast_fail) {
                        resBundle.putInt("result_positive",
                                R.string.result_retry);
                        resBundle.putInt("result_negative",
                                R.string.result_cancel);
                    }
                    showResultDialog(resBundle);
                    break;
                case MSG_LOCAL_RESTORE_DONE:
                    Debug.R2.echo("ProfileSettings.MSG_LOCAL_RESTORE_DONE");
                    int resultTitleId;
                    if (mProcessUtil.getProcessType() == 1) {
                        resultTitleId = R.string.local_restore;
                    } else {
                        resultTitleId = R.string.cloud_restore;
                    }
                    int resultType = mProcessUtil.getResultType();
                    Debug.R2.echo("ProfileSettings.MSG_LOCAL_RESTORE_DONE---result:" + resultType);
                    int resultMsgId;
                    if (resultType == 1) {
                        resultMsgId = R.string.local_restore_toast_ok;
                        isRestoreSuccess = true;
                    } else {
                        resultMsgId = R.string.restore_toast_fail;
                        Bundle dataBundle = null;
                        if (msg.obj != null) {
                            dataBundle = (Bundle) msg.obj;
                        }
                        int failType;
                        failType = 2;
                        if (dataBundle != null) {
                            failType = dataBundle.getInt("fail_type",
                                    2);
                        }
                        Debug.R2.echo("BackupableSetting.MSG_LOCAL_RESTORE_DONE---fail type:" +
                                failType);
                        switch (failType) {
                            case 1:
                                resultMsgId = R.string.fail_sdcard_unmount;
                                break;
                            case 9:
                                resultMsgId = R.string.fail_lbk_error;
                                break;
                            case 10:
                                resultMsgId = R.string.fail_lbk_error;
                                break;
                        }
                    }
                    resBundle = new Bundle();
                    resBundle.putInt("result_title", resultTitleId);
                    resBundle.putInt("result_msg", resultMsgId);
                    if (resultMsgId == R.string.restore_toast_fail) {
                        resBundle.putInt("result_positive",
                                R.string.result_retry);
                        resBundle.putInt("result_negative",
                                R.string.result_cancel);
                    }
                    showResultDialog(resBundle);
                    break;
                case MSG_CLOUD_BACKUP_DONE:
                    resultType = mProcessUtil.getResultType();
                    Debug.R2.echo("ProfileSettings.MSG_CLOUD_BACKUP_DONE---result:" +
                            resultType);
                    int msgCloudId = R.string.cloud_backup;
                    if (resultType == 3) {
                        BackupAndRestoreUtil.resetPrefsAndUtil(getActivity(), mProcessUtil);
                    } else {
                        int cloudResultMsgId = -1;
                        if (resultType == 1) {
                            cloudResultMsgId = R.string.local_backup_toast_ok;
                            refreshPrefView(mProcessUtil.getProcessType(),
                                    mProcessUtil.getResultType());
                        } else {
                            cloudResultMsgId = R.string.backup_toast_fail;
                            refreshPrefView(mProcessUtil.getProcessType(),
                                    mProcessUtil.getResultType());
                        }
                        resBundle = new Bundle();
                        resBundle.putInt("result_title", msgCloudId);
                        resBundle.putInt("result_msg", cloudResultMsgId);
                        if (cloudResultMsgId == R.string.backup_toast_fail) {
                            resBundle.putInt("result_positive",
                                    R.string.result_retry);
                            resBundle.putInt("result_negative",
                                    R.string.result_cancel);
                        }
                        showResultDialog(resBundle);
                    }
                    break;
                case MSG_CLOUD_RESTORE_DONE:
                    resultType = mProcessUtil.getResultType();
                    Debug.R2.echo("ProfileSettings.MSG_CLOUD_RESTORE_DONE---cloud timeStamp:" +
                            mProcessUtil.getTime() + ", result:" + resultType);
                    resultMsgId = R.string.restore_toast_fail;
                    int positiveId = R.string.result_retry;
                    Bundle dataBundle = null;
                    if (msg.obj != null) {
                        dataBundle = (Bundle) msg.obj;
                    }
                    if (dataBundle != null) {
                        resultMsgId = dataBundle.getInt("result_msg",
                                R.string.restore_toast_fail);
                        positiveId = dataBundle.getInt("result_positive",
                                R.string.result_retry);
                    }
                    if (resultType == 3) {
                        BackupAndRestoreUtil.resetPrefsAndUtil(getActivity(), mProcessUtil);
                        refreshPrefView(mProcessUtil.getProcessType(), resultType);
                    } else if (resultType == 1 && positiveId != R.string.result_restore) {
                        startLocalRestore();
                    } else {
                        resBundle = new Bundle();
                        resBundle.putInt("result_title",
                                R.string.cloud_restore);
                        resBundle.putInt("result_msg", resultMsgId);
                        resBundle.putInt("result_positive",
                                positiveId);
                        resBundle.putInt("result_negative",
                                R.string.result_cancel);
                        showResultDialog(resBundle);
                    }
                    break;
                case MSG_CLOUD_SHOW_DIALOG:
                    Debug.R2.echo("ProfileSettings.MSG_CLOUD_SHOW_DIALOG!");
                    mDialogProcess.showCloudProcessDialog(mProcessUtil,
                            buttonClickPositiveCloudCancel());
                    refreshPrefView(mProcessUtil.getProcessType(), mProcessUtil.getResultType());
                    break;
                case MSG_CLOUD_REFRESH:
                    mDialogProcess.refreshCloudDialog(mProcessUtil);
                    break;
                case MSG_CLOUD_ST_TOKEN:
                    String token = (String) msg.obj;
                    Debug.R2.echo("ProfileSettings.MSG_CLOUD_ST_TOKEN-------token:" + token);
                    if (token == null) {
                        Debug.R2.echo("ProfileSettings.MSG_CLOUD_ST_TOKEN-------not land---");
                    }
                    break;
                case MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL:
                    Debug.R2.echo("ProfileSettings.MSG_CLOUD_RESTORE_QUERY_INFO_CANCEL--bCloudQueryInfo:" +
                            bCloudQueryInfo);
                    if (bCloudQueryInfo) {
                        bCloudQueryInfo = false;
                    }
                    break;
            }
            return;
        }
    };

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Debug.R2.echo("ProfileSettings.onReceive()--- action:" + action);
            mProcessUtil = (BackupAndRestoreProcessUtil) intent.getParcelableExtra(
                    "extra_process_util");
            if (mProcessUtil != null) {
                Debug.R2.echo("ProfileSettings.onReceive()--- resultType:" +
                        mProcessUtil.getResultType() +
                        ", processType:" + mProcessUtil.getProcessType());
                if (action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP") ||
                        action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE")) {
                    mDialogProcess.showLocalProcessDialog(mProcessUtil);
                } else if (action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP_FINISHED") ||
                        action.equals("com.lenovo.launcher.Intent.ACTION_LOCAL_RESTORE_FINISHED")) {
                    Bundle bundle = null;
                    if (mProcessUtil.getResultType() == 2) {
                        bundle = intent.getBundleExtra("extra_process_bundle");
                    }
                    int processType = mProcessUtil.getProcessType();
                    if (processType == 0) {
                        sendHandlerMessage(handler,
                                MSG_LOCAL_BACKUP_DONE, bundle);
                    } else {
                        sendHandlerMessage(handler,
                                MSG_LOCAL_RESTORE_DONE, bundle);
                    }
                } else if (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_QUERY")) {
                    mDialogProcess.showCloudLenovoIdQueryDialog(mProcessUtil);
                } else if (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP") ||
                        action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE")) {
                    sendHandlerMessage(handler,
                            MSG_CLOUD_SHOW_DIALOG, null);
                } else if (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_UPDATE")) {
                    sendHandlerMessage(handler,
                            MSG_CLOUD_REFRESH, null);
                } else if (action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_RESTORE_FINISHED") ||
                        action.equals("com.lenovo.launcher.Intent.ACTION_CLOUD_BACKUP_FINISHED")) {
                    if (mProcessUtil.getProcessType() == 2) {
                        sendHandlerMessage(handler,
                                MSG_CLOUD_BACKUP_DONE, null);
                    } else {
                        sendHandlerMessage(handler,
                                MSG_CLOUD_RESTORE_DONE, null);
                    }
                }
            }
        }
    };
}
