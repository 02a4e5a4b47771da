/*
 * Looks up the system notification service once, at construction; cancelAll then clears every
 * notification this app has posted.
 */
package com.lenovo.launcher.settings;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notifications of the backup and restore service.
 */
public class BackupAndRestoreNotifier {
    private final NotificationManager mNotificationManager;

    public BackupAndRestoreNotifier(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelAll() {
        mNotificationManager.cancelAll();
    }
}
