package com.lenovo.launcher;

/**
 * Callback interface for users of Alarm.
 */
public interface OnAlarmListener {
    /**
     * Called when the alarm goes off.
     *
     * @param alarm The alarm object that interact with this listener.
     */
    public void onAlarm(Alarm alarm);
}
