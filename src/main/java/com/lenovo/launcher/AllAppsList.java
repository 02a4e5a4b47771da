package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

/**
 * The launcher activities of all installed apps, kept by the model's loader thread.
 */
public class AllAppsList {

    /**
     * A plain public list with no locking of its own; callers share it directly.
     */
    public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();

    public void add(AppInfo info) {
        data.add(info);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Linear search that returns the first match, or null when no app has the component.
     */
    public AppInfo findApp(ComponentName componentName) {
        for (AppInfo info : data) {
            if (info.componentName.equals(componentName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Drops the apps of the package whose component is not in current; returns them.
     */
    public ArrayList<AppInfo> removeMissing(String packageName, Set<ComponentName> current) {
        ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
        // Walking from the end lets remove(i) run without shifting entries that are still to be
        // visited.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo info = data.get(i);
            if (packageName.equals(info.componentName.getPackageName())
                    && !current.contains(info.componentName)) {
                removed.add(data.remove(i));
            }
        }
        return removed;
    }

    /**
     * True while an item of the component (flattened) still carries the mark the model puts on
     * apps installed after the first load.
     */
    public boolean isNewAddApk(Context context, String componentName) {
        // The model's item map is read only while holding LauncherModel.sBgLock.
        synchronized (LauncherModel.sBgLock) {
            for (ItemInfo item : LauncherModel.sBgItemsIdMap.values()) {
                if (item instanceof ShortcutInfo && ((ShortcutInfo) item).mNewAdd == 1) {
                    ShortcutInfo info = (ShortcutInfo) item;
                    // Items without an intent or component are skipped. componentName must be in
                    // flattenToString form to match.
                    if (info.intent != null && info.intent.getComponent() != null
                            && componentName.equals(info.intent.getComponent().flattenToString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
