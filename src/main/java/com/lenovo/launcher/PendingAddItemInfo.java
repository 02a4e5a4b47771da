package com.lenovo.launcher;

import android.content.ComponentName;

/**
 * Represents an item in the launcher which takes up cell(s) and can be
 * placed on the hotseat / workspace.
 */
public class PendingAddItemInfo extends ItemInfo {
    public ComponentName componentName;

    public PendingAddItemInfo() {
    }

    /**
     * Copies the base fields through ItemInfo and shares the same ComponentName instance.
     */
    public PendingAddItemInfo(PendingAddItemInfo pID) {
        super(pID);
        componentName = pID.componentName;
    }
}
