package com.lenovo.launcher;

import android.content.pm.ActivityInfo;

/**
 * A shortcut (an ACTION_CREATE_SHORTCUT activity) picked from the widget list, before its
 * activity has made the shortcut.
 */
public class PendingAddShortcutInfo extends PendingAddItemInfo {

    public PendingAddShortcutInfo(ActivityInfo activityInfo) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        // The create-shortcut activity is named by its package and class, as given in
        // activityInfo.
        componentName = new android.content.ComponentName(activityInfo.packageName,
                activityInfo.name);
    }
}
