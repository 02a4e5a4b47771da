/*
 * Drives one reusable BackupAndRestoreDialog through the stages of a backup or restore: a
 * confirmation step with Cancel and Continue, a spinner stage, a cloud stage with a percentage
 * bar, and a result step. Each show method reconfigures the same mProcessDlg (created on first
 * use) and calls show again. dismissProgressDialog dismisses it and clears the field, so the next
 * show builds a fresh dialog. The stage wording follows the process type in
 * BackupAndRestoreProcessUtil: 0 local backup, 1 local restore, 2 cloud backup, 3 cloud restore.
 * When the result message is local_restore_toast_ok, closing the dialog calls reLaunch.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.launcher.backup.BackupUtil;
import com.lenovo.launcher.deamon.Deamon;
import com.lenovo.launcherhdmarket.R;

public class BackupAndRestoreDialogProcess {

    /**
     * Stays null when the constructor gets null; each show method then returns without creating a
     * dialog.
     */
    private Context mContext = null;
    /**
     * One dialog shared by every stage. Visibility, captions, listeners and cancelability set by
     * an earlier stage persist unless the next show call overrides them.
     */
    private BackupAndRestoreDialog mProcessDlg = null;
    
    public BackupAndRestoreDialogProcess(Context context) {
        if (context != null) {
            mContext = context;
        }
    }
    
    // ---------------  dismiss dialog
    public void dismissProgressDialog(boolean bSetNull) {
        // Clearing the field makes the next show call construct a new dialog instead of re-showing
        // the dismissed one. When no dialog exists, this does nothing.
        if (mProcessDlg != null) {
            mProcessDlg.dismiss();
            mProcessDlg = null;
        }
    }
    
    // --------------- local process dialog
    /**
     * local and cloud backup/restore process dialog
     */
    public void showLocalProcessDialog(BackupAndRestoreProcessUtil processUtil) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalProcessDialog---processUtil:" + processUtil + ",mContext:" + mContext);
        
        if (mContext == null) {
            return;
        }
        
        int titleId = 0;
        int messageId = 0;
        
        // processUtil must be non-null; its type is read before anything else uses it.
        int type = processUtil.getProcessType();
        
        // Any type other than 0, 1 or 2, including 3, gets the cloud restore title. Both backup
        // types share local_backup_process_msg and both restore types share
        // local_restore_process_msg; for example, type 3 shows cloud_restore with
        // local_restore_process_msg.
        if (type == 0) {
            titleId = R.string.local_backup;
            messageId = R.string.local_backup_process_msg;
        } else if (type == 2) {
            titleId = R.string.cloud_backup;
            messageId = R.string.local_backup_process_msg;
        } else if (type == 1) {
            titleId = R.string.local_restore;
            messageId = R.string.local_restore_process_msg;
        } else {
            titleId = R.string.cloud_restore;
            messageId = R.string.local_restore_process_msg;
        }
        
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        // Spinner stage: container and circle visible, bar and both buttons hidden, not
        // cancelable. It stays up until the caller calls dismissProgressDialog or shows another
        // stage.
        mProcessDlg.setProgressCircleContainer(true);
        mProcessDlg.setProgressBarCircle(true);
        mProcessDlg.setProgressBarRectangle(false);
        mProcessDlg.setLeTitle(titleId);
        mProcessDlg.setLeMessage(messageId);
        mProcessDlg.setLePositiveButton(false);
        mProcessDlg.setLeNegativeButton(false);
        mProcessDlg.setCancelable(false);
        
        mProcessDlg.show();
    }
    
    /**
     * local backup/restore enter dialog
     */
    public void showLocalEnterDialog(BackupAndRestoreProcessUtil processUtil, DialogInterface.OnClickListener positiveListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalEnterDialog---processUtil:" + processUtil + ",mContext:" + mContext);
        
        if (mContext == null) {
            return;
        }
        
        int titleId = 0;
        int msgId = 0;
        
        int type = processUtil.getProcessType();
        if (type == 0) {
            titleId = R.string.local_backup;
            // The wording depends on the newest ".lbk" lookup. A result of "0" picks
            // local_backup_msg_first; any other name picks local_backup_msg_other.
            String localFileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD,".lbk");
            Debug.R2.echo("ProfileSettings.showLocalEnterDialog, local backup, local file name:" + localFileName);
            if (localFileName.equals("0")) {
                msgId = R.string.local_backup_msg_first;
            } else {
                msgId = R.string.local_backup_msg_other;
            }
        } else {
            // Every non-zero type, including the cloud types, gets the local restore wording here.
            titleId = R.string.local_restore;
            msgId = R.string.local_restore_msg;
        }
        
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        mProcessDlg.setLeTitle(titleId);
        mProcessDlg.setLeMessage(msgId);
        
        
        // Hides all progress views, because the reused dialog may still show a spinner or bar from
        // an earlier stage.
        mProcessDlg.setProgressBarRectangle(false);
        mProcessDlg.setProgressCircleContainer(false);
        mProcessDlg.setProgressBarCircle(false);
        
        // Cancel dismisses and writes process type -1 through BackupAndRestoreUtil; -1 is also the
        // value a fresh BackupAndRestoreProcessUtil holds.
        mProcessDlg.setLeNegativeButton(mContext.getString(R.string.result_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                dismissProgressDialog(false);
                BackupAndRestoreUtil.setProcessType(mContext,processUtil,-1);
            }
        });
        // Continue gets the caller's listener unchanged.
        mProcessDlg.setLePositiveButton(mContext.getString(R.string.result_continue), positiveListener);
        
        mProcessDlg.setCancelable(true);
        mProcessDlg.show();
    }
    
    /**
     * cloud backup/restore enter dialog
     */
    public void showCloudEnterDialog(BackupAndRestoreProcessUtil processUtil, DialogInterface.OnClickListener positiveListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalEnterDialog---processUtil:" + processUtil + ",mContext:" + mContext);
        
        if (mContext == null) {
            return;
        }
        
        int titleId = 0;
        int msgIdFirst = 0;
        int msgIdOther = 0;
        
        int type = processUtil.getProcessType();
        // Any type other than 3 gets the backup wording.
        if (type != 3) {
            titleId = R.string.cloud_backup;
            msgIdFirst = R.string.cloud_backup_msg_first;
            msgIdOther = R.string.cloud_backup_msg_other;
        } else {
            titleId = R.string.cloud_restore;
            msgIdFirst = R.string.cloud_restore_msg_first;
            msgIdOther = R.string.cloud_restore_msg_other;
        }
        
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        mProcessDlg.setLeTitle(titleId);
        
        // The cloud lookup uses the ".none" suffix in the cloud directory, and its result picks
        // between msgIdFirst and msgIdOther below.
        String cloudFileName = BackupAndRestoreUtil.getLatestTimeStampBySuffix(BackupAndRestoreUtil.CLOUD_BACKUP_DIR_HD,".none");
        Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalEnterDialog, cloud file name is " + cloudFileName);
        if (!cloudFileName.equals("0") && (!cloudFileName.equals("nofile") || !cloudFileName.equals("nofile.none"))) {
            Debug.R2.echo("BackupAndRestoreDialogProcess.showLocalEnterDialog----first");
            mProcessDlg.setLeMessage(msgIdFirst);
        } else {
            mProcessDlg.setLeMessage(msgIdOther);
        }
        
        
        mProcessDlg.setProgressBarRectangle(false);
        mProcessDlg.setProgressCircleContainer(false);
        mProcessDlg.setProgressBarCircle(false);
        
        mProcessDlg.setLeNegativeButton(mContext.getString(R.string.result_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                dismissProgressDialog(false);
                BackupAndRestoreUtil.setProcessType(mContext,processUtil,-1);
            }
        });
        mProcessDlg.setLePositiveButton(mContext.getString(R.string.result_continue), positiveListener);
        
        mProcessDlg.setCancelable(true);
        mProcessDlg.show();
    }

    // -------------- cloud process dialog
    public void showCloudProcessDialog(BackupAndRestoreProcessUtil processUtil, DialogInterface.OnClickListener cancelClickListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showCloudProcessDialog---processUtil:" + processUtil + ",mContext:" + mContext);
        
        if (mContext == null) {
            return;
        }
        
        int titleId = 0;
        int messageId = 0;
        
        int type = processUtil.getProcessType();
        
        if (type == 2) {
            titleId = R.string.cloud_backup;
            messageId = R.string.cloud_backup_upload;
        } else {
            titleId = R.string.cloud_restore;
            messageId = R.string.cloud_restore_download;
        } 
        
        // The same percent drives both the bar and the message text; for example, 42 gives the
        // upload string followed by "......  42%".
        int percent = processUtil.getCloudPercent();
  
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        mProcessDlg.setLeTitle(titleId);
        // Only this stage shows the rectangle bar and hides the spinner.
        mProcessDlg.setProgressBarRectangle(true);
        mProcessDlg.setLeMessage(mContext.getString(messageId) + "......  " + percent + "%");
        mProcessDlg.getProgressBarRectangle().setProgress(percent);
        mProcessDlg.setProgressCircleContainer(false);
        mProcessDlg.setProgressBarCircle(false);
        
        // set cancel and hide buttons
        mProcessDlg.setLePositiveButton(true);
        mProcessDlg.setLeNegativeButton(true);
        // Cancel gets the caller's listener. Hide only calls dismissProgressDialog, which clears
        // mProcessDlg, so later refreshCloudDialog calls do nothing until another show call
        // recreates the dialog.
        mProcessDlg.setLeNegativeButton(mContext.getString(R.string.result_cancel),cancelClickListener);
        mProcessDlg.setLePositiveButton(mContext.getString(R.string.result_hide),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                dismissProgressDialog(false);
            }
        });
        
        mProcessDlg.setCancelable(true);
        mProcessDlg.show();
    }
    
    /**
     * lenovo id query dialog
     */
    public void showCloudLenovoIdQueryDialog(BackupAndRestoreProcessUtil processUtil) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showCloudLenovoIdQueryDialog---processUtil:" + processUtil + ",mContext:" + mContext);
        
        if (mContext == null) {
            return;
        }
        
        int titleId = 0;
        int messageId = 0;
        
        int type = processUtil.getProcessType();
        
        // The message is fixed; only the title follows the type, with type 2 showing the backup
        // title and anything else the restore title.
        messageId = R.string.cloud_lenovoid_query;
        if (type == 2) {
            titleId = R.string.cloud_backup;
        } else {
            titleId = R.string.cloud_restore;
        } 
        
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        // Same spinner layout as showLocalProcessDialog: no buttons, and not cancelable until the
        // caller moves on.
        mProcessDlg.setProgressCircleContainer(true);
        mProcessDlg.setProgressBarCircle(true);
        mProcessDlg.setProgressBarRectangle(false);
        mProcessDlg.setLeTitle(titleId);
        mProcessDlg.setLeMessage(messageId);
        mProcessDlg.setLePositiveButton(false);
        mProcessDlg.setLeNegativeButton(false);
        mProcessDlg.setCancelable(false);
        
        mProcessDlg.show();
    }
    
    /**
     * refresh cloud dialog, refresh percent
     */
    public void refreshCloudDialog(BackupAndRestoreProcessUtil processUtil) {
        int messageId = 0;
        
        // Only the cloud types update the dialog; any other type returns before touching it.
        if (processUtil.getProcessType() == 2) {
            messageId = R.string.cloud_backup_upload;
        } else if (processUtil.getProcessType() == 3) {
            messageId = R.string.cloud_restore_download;
        } else {
            return;
        }
        
        // Updates apply only while the shared dialog exists and is showing, so progress reported
        // after Hide is dropped.
        if (mProcessDlg != null && mProcessDlg.isShowing()) {
            ProgressBar pbar = mProcessDlg.getProgressBarRectangle();
            // isShown is true only if the view and all its ancestors are visible, so the bar and
            // text are left alone while another stage's layout is up.
            if (pbar != null && pbar.isShown()) {
                pbar.setProgress(processUtil.getCloudPercent());
            }
            TextView txtView = mProcessDlg.getMessageTextView();
            if (txtView != null && txtView.isShown()) {
                // Same text format as showCloudProcessDialog, so the message and the bar stay in
                // step on each refresh.
                txtView.setText(mContext.getString(messageId) + "......  " + processUtil.getCloudPercent() + "%");
            }
        }
    }
    
    // --------------- result dialog
    public void showResultDialog(Bundle bundle, BackupAndRestoreProcessUtil processUtil,DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showResultDialog---processUtil:" + processUtil + ",mContext:" + mContext);
        
        if (mContext == null) {
            return ;
        }
        
        // Bundle keys: result_title and result_msg fall back to 0 when missing. result_positive
        // falls back to result_ok. A result_negative of -1, the default, means no negative button.
        int titleId = bundle.getInt("result_title");
        int messageId = bundle.getInt("result_msg");
        int positiveId = bundle.getInt("result_positive", R.string.result_ok);
        int negativeId = bundle.getInt("result_negative", -1);
        
        
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        mProcessDlg.setLeTitle(titleId);
        mProcessDlg.setLeMessage(messageId);
        
        // The two bars are hidden; the circle container keeps whatever visibility the previous
        // stage gave it.
        mProcessDlg.setProgressBarRectangle(false);
        mProcessDlg.setProgressBarCircle(false);
        
        mProcessDlg.setLePositiveButton(true);
        // With -1 the negative button is hidden but keeps its old caption and listener; otherwise
        // both are replaced.
        if (negativeId == -1) {
            mProcessDlg.setLeNegativeButton(false);
        } else {
            mProcessDlg.setLeNegativeButton(true);
            mProcessDlg.setLeNegativeButton(mContext.getString(negativeId), negativeListener);
        }
        mProcessDlg.setLePositiveButton(mContext.getString(positiveId), positiveListener);
        // Only the exact pair result_ok and local_restore_toast_ok installs the dismiss listener.
        // Any way the dialog closes, whether by button or by back, then calls reLaunch.
        if (positiveId == R.string.result_ok && messageId == R.string.local_restore_toast_ok) {
            mProcessDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Debug.R2.echo("BackupAndRestoreDialogProcess.showResultDialog--restore end 2---call reLaunch.");
                    reLaunch();
                }
            });
        }
        
        
        mProcessDlg.setCancelable(true);
        mProcessDlg.show();
    }
    
    public void showResultRelaunchDialog(Bundle bundle) {
        Debug.R2.echo("BackupAndRestoreDialogProcess.showResultRelaunchDialog--mContext:" + mContext);
        
        if (mContext == null) {
            return ;
        }
        
        // Without a result_title entry, the title falls back to local_restore.
        int titleId = bundle.getInt("result_title", R.string.local_restore);
        
        if (mProcessDlg == null) {
            mProcessDlg = new BackupAndRestoreDialog(mContext,R.style.Theme_LeLauncher_Dialog_Shortcut);
        }
        mProcessDlg.setLeTitle(titleId);
        // The message is fixed to local_restore_toast_ok, so this dialog always ends in a restart.
        mProcessDlg.setLeMessage(R.string.local_restore_toast_ok);
        
        mProcessDlg.setProgressBarRectangle(false);
        mProcessDlg.setProgressBarCircle(false);
        
        mProcessDlg.setLePositiveButton(true);
        mProcessDlg.setLeNegativeButton(false);
        // Both this Hide button and the dismiss listener below call reLaunch, so every way of
        // closing the dialog leads to a restart attempt.
        mProcessDlg.setLePositiveButton(mContext.getString(R.string.result_hide), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                dismissProgressDialog(false);
                reLaunch();
            }
        });
        mProcessDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Debug.R2.echo("BackupAndRestoreDialogProcess.showResultRelaunchDialog--restore end 2---call reLaunch.");
                reLaunch();
            }
        });
        
        mProcessDlg.setCancelable(true);
        mProcessDlg.show();
    }

    /**
     * First tries BackupUtil.restartLauncher. If that throws any Exception, it calls
     * Deamon.setSuicide(mContext, true) and then kills the current process with
     * killProcess(myPid()).
     */
    public void reLaunch() {
        try {
            Debug.R2.echo("BackupAndRestoreDialogProcess.reLaunch");
            BackupUtil backUpUtil = new BackupUtil();
            backUpUtil.restartLauncher();
        } catch (Exception e) {
            Deamon.setSuicide(mContext, true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
