/*
 * Asks the launcher's shared model to restart the launcher, and does nothing when the app state
 * has no model.
 */
package com.lenovo.launcher.backup;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.customui.Debug;

public class BackupUtil {
    public void restartLauncher(){
        LauncherAppState app = LauncherAppState.getInstance();
        LauncherModel launcherModel = app.getModel();
        if(launcherModel != null){
            Debug.R2.echo("BackupManager.reLaunch---call launcherModel.restartLauncher");
            launcherModel.restartLauncher();
        }
    }    
}
