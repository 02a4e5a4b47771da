package com.lenovo.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.launcher.childrenmode.ChildrenModeChooseApp;

/**
 * Registered by the settings screens while they are open: an app installed, removed or replaced
 * makes the children-mode app chooser rebuild its list of installed apps.
 */
public class APKChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a flag is set. The intent's action and package are not read, so every broadcast
        // this receiver gets has the same effect.
        ChildrenModeChooseApp.setSystemAppListChanged(true);
    }
}
