/*
 * Callback that hands a password string to its caller; the check fragment passes null when its
 * back button is pressed.
 */
package com.lenovo.launcher.childrenmode;

public interface CallbackListener {
    void onCallback(String pw);
}
