package com.lenovo.launcher;

import android.content.pm.ResolveInfo;

/**
 * An item that can show a badge string over its icon (new app, unread count, missed calls or
 * messages), and whose icon may still have to be loaded from its resolveInfo (mUseBuffer).
 */
public class ShowStringInfo extends ItemInfo {

    /**
     * Badge kind: 0 none, 1 newly installed app, 2 unread count of the app, 3 missed calls or
     * unread messages.
     */
    public int mNewAdd = 0;

    /**
     * Text of the badge, null when there is none.
     */
    public String mNewString = null;

    /**
     * True while the icon has not been loaded yet and must be fetched from resolveInfo.
     */
    public boolean mUseBuffer = false;

    public ResolveInfo resolveInfo = null;

    public ShowStringInfo() {
    }

    public ShowStringInfo(ItemInfo info) {
        super(info);
        // Badge and icon fields are copied only from another ShowStringInfo; otherwise they keep
        // their defaults (no badge).
        if (info instanceof ShowStringInfo) {
            ShowStringInfo src = (ShowStringInfo) info;
            mNewAdd = src.mNewAdd;
            mNewString = src.mNewString;
            mUseBuffer = src.mUseBuffer;
            // Both items share the same ResolveInfo object.
            resolveInfo = src.resolveInfo;
        }
    }

    /**
     * Shows num as the unread count of the app; 0 or less removes the badge.
     */
    public void updateInfo(int num) {
        setNumber(2, num);
    }

    /**
     * Shows num as the missed calls or unread messages; 0 or less removes the badge.
     */
    public void updateMissedInfo(int num) {
        setNumber(3, num);
    }

    private void setNumber(int kind, int num) {
        if (num > 0) {
            mNewAdd = kind;
            // Counts above 99 are capped: 150 shows "99+", 42 shows "42".
            mNewString = num > 99 ? "99+" : String.valueOf(num);
        } else {
            mNewAdd = 0;
            mNewString = null;
        }
    }
}
