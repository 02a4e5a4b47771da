package com.umeng.update;

/**
 * Stand-in for the Umeng auto-update SDK callback. Status 0 = update available, 1 = none,
 * 2 = no wifi, 3 = timeout.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
