package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * An installed launchable activity, as listed in all apps and matched by the app search.
 */
public class AppInfo extends ItemInfo {

    /**
     * Bit of flags set for an app that is not part of the system image.
     */
    static final int DOWNLOADED_FLAG = 1;
    static final int UPDATED_SYSTEM_APP_FLAG = 2;

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public ComponentName componentName;

    public String packageName;

    public int flags = 0;

    public long firstInstallTime;

    private boolean mIsActiveIconApp;

    /**
     * Token index where the last match in the search keys starts, used while highlighting search
     * results.
     */
    public int matchIndex;

    /**
     * Filled by PinYin4J.retrievePinYin: key 1 the initials digit strings, key 2 the full
     * dotted digit strings, each paired with the token index the string starts at.
     */
    public LinkedHashMap<Integer, Set<Pair<Integer, String>>> mNumbersLookupKeys1 =
            new LinkedHashMap<Integer, Set<Pair<Integer, String>>>();

    /**
     * Filled by PinYin4J.retrievePinYin: title, initials and full spellings for letter search.
     */
    public ArrayList<String> mPingYing = new ArrayList<String>();

    public ArrayList<PinYin4J.Token> tokens = new ArrayList<PinYin4J.Token>();

    /**
     * Key 1 the initials, key 2 the full dotted spellings of the title (all apps sections).
     */
    public LinkedHashMap<Integer, Set<String>> pingYinSet = new LinkedHashMap<Integer, Set<String>>();

    public AppInfo() {
        // This constructor leaves intent, componentName and packageName null.
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
            HashMap<Object, CharSequence> labelCache) {
        this(pm, info, iconCache, labelCache, false);
    }

    /**
     * Reads the component, flags, install time and (through the icon cache) the title of the
     * activity; isActiveIconApp marks an app whose icon is drawn live.
     */
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
            HashMap<Object, CharSequence> labelCache, boolean isActiveIconApp) {
        packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        container = ItemInfo.NO_ID;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK lets the activity start from outside an existing task. RESET_TASK_IF_NEEDED
        // brings a task that is already running back to its root activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mIsActiveIconApp = isActiveIconApp;

        PackageInfo pi = null;
        // A package removed between resolving and this call throws NameNotFoundException; pi stays
        // null, so flags and firstInstallTime are both 0.
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        flags = initFlags(pi);
        firstInstallTime = initFirstInstallTime(pi);

        iconCache.getTitleAndIcon(this, info, labelCache);
        // Keeps title non-null, which the pinyin step and AppInfoComparator depend on.
        if (title == null) {
            title = componentName.getClassName();
        }
        // The spellings are built from the final title, so this must come after the fallback to
        // the class name; it replaces the empty map set at the field.
        pingYinSet = new PinYin4J().getPinyin1(title.toString(), true);
    }

    /**
     * DOWNLOADED_FLAG for an app outside the system image, plus UPDATED_SYSTEM_APP_FLAG for an
     * updated system app; 0 when pi is null.
     */
    static int initFlags(PackageInfo pi) {
        // An updated system app has FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP set, so the result is
        // 2. A downloaded app gives 1. A system app that was never updated gives 0.
        int flags = 0;
        if (pi != null) {
            int appFlags = pi.applicationInfo.flags;
            if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                flags |= DOWNLOADED_FLAG;
            }
            if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                flags |= UPDATED_SYSTEM_APP_FLAG;
            }
        }
        return flags;
    }

    static long initFirstInstallTime(PackageInfo pi) {
        return pi == null ? 0 : pi.firstInstallTime;
    }

    @Override
    protected Intent getIntent() {
        return intent;
    }

    public boolean isActiveIconApp() {
        return mIsActiveIconApp;
    }

    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + title + " id=" + this.id + " type=" + this.itemType
                + " container=" + this.container + " screen=" + screenId + ")";
    }

    /**
     * Orders search results by title, Han characters by their pinyin.
     */
    public class AppInfoComparator implements Comparator<AppInfo> {
        /**
         * This is an inner, non-static class, so an AppInfo instance is needed to create it. Each
         * comparator holds its own Collator.
         */
        private final Collator mCollator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(AppInfo a, AppInfo b) {
            return mCollator.compare(a.title.toString(), b.title.toString());
        }
    }
}
