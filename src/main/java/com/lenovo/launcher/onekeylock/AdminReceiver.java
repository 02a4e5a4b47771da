package com.lenovo.launcher.onekeylock;

import android.app.admin.DeviceAdminReceiver;

/**
 * This receiver receives the result of the user's interaction with the system
 * component that handles adding and removing the administrator: in particular,
 * the action DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED is broadcast when
 * the user takes action in response to the ACTION_ADD_DEVICE_ADMIN intent, but
 * this receiver doesn't do anything with this broadcast.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
