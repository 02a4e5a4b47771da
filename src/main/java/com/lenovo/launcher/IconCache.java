package com.lenovo.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

import java.util.HashMap;

/**
 * Cache of the themed icons and titles of launchable activities, by component. The icons are
 * built by the theme engine (LauncherContext) from the current apk or zip theme.
 */
public class IconCache {

    private static class CacheEntry {
        public Bitmap icon;
        public CharSequence title;
    }

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final HashMap<ComponentName, CacheEntry> mCache =
            new HashMap<ComponentName, CacheEntry>(50);
    private final int mIconDpi;
    private final Drawable mDefaultAppIcon;
    private Bitmap mDefaultIcon;
    private Bitmap mDummyIcon;

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mIconDpi = activityManager.getLauncherLargeIconDensity();
        Utilities.getIconWidth(context);
        mDefaultAppIcon = makeDefaultActivityIcon();
    }

    private Drawable makeDefaultActivityIcon() {
        Drawable d = null;
        try {
            d = Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon,
                    mIconDpi);
        } catch (Resources.NotFoundException e) {
        }
        // If the system default icon is missing at mIconDpi, this falls back to the app's own
        // dummy_icon.
        return d != null ? d : mContext.getResources().getDrawable(R.drawable.dummy_icon);
    }

    /**
     * The system's default app icon; getFullResIcon returns this very object when an app's own
     * icon cannot be loaded.
     */
    public Drawable getDefaultAppIcon() {
        return mDefaultAppIcon;
    }

    public Drawable getFullResDefaultActivityIcon() {
        return mDefaultAppIcon;
    }

    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d = null;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
        }
        return d != null ? d : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        Resources resources = null;
        try {
            resources = mPackageManager.getResourcesForApplication(
                    info.activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (resources != null) {
            int iconId = info.activityInfo.getIconResource();
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }
        return getFullResDefaultActivityIcon();
    }

    public LauncherApplication getLauncherApplication() {
        return (LauncherApplication) mContext.getApplicationContext();
    }

    /**
     * The icon given to an item whose app cannot be resolved.
     */
    private Bitmap getDefaultIcon() {
        if (mDefaultIcon == null) {
            mDefaultIcon = Utilities.createIconBitmap(mDefaultAppIcon, mContext);
        }
        return mDefaultIcon;
    }

    public boolean isDefaultIcon(Bitmap icon) {
        // This is an identity check, so it is true only for the bitmap from getDefaultIcon. Before
        // that bitmap exists, a null icon also counts as default.
        return mDefaultIcon == icon;
    }

    /**
     * Placeholder of an app that is recommended but not installed, in the theme frame.
     */
    public Bitmap getDummyIcon() {
        synchronized (mCache) {
            if (mDummyIcon == null) {
                mDummyIcon = LauncherAppState.getInstance().getLauncherContext().createCustomIconBitmap(
                        mContext.getResources().getDrawable(R.drawable.dummy_icon), mContext);
            }
            return mDummyIcon;
        }
    }

    /**
     * Icon of a recommended app: its own icon once it is installed, the placeholder before.
     */
    public Bitmap getIconRecommend(Intent recommendIntent) {
        // With no "packagename" extra, or no launch intent for it, the placeholder is returned.
        String packageName = recommendIntent.getStringExtra("packagename");
        Intent launch = packageName == null ? null
                : mPackageManager.getLaunchIntentForPackage(packageName);
        if (launch != null && launch.getComponent() != null) {
            return getIcon(launch);
        }
        return getDummyIcon();
    }

    public Bitmap getIcon(Intent intent) {
        synchronized (mCache) {
            final ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
            ComponentName component = intent.getComponent();
            // An intent that does not resolve, or that has no component, gets the shared default
            // bitmap, which is not cached.
            if (resolveInfo == null || component == null) {
                return getDefaultIcon();
            }
            return cacheLocked(component, resolveInfo, null).icon;
        }
    }

    public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo,
            HashMap<Object, CharSequence> labelCache) {
        synchronized (mCache) {
            if (resolveInfo == null || component == null) {
                // Unlike getIcon(Intent), this returns null rather than the default bitmap.
                return null;
            }
            return cacheLocked(component, resolveInfo, labelCache).icon;
        }
    }

    /**
     * Fills the title of an app for the all apps list and caches its icon, which getIcon reads.
     */
    void getTitleAndIcon(AppInfo application, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
            application.title = entry.title;
        }
    }

    /**
     * Loads the icon and title of an item that was bound before its icon (mUseBuffer), from its
     * resolveInfo.
     */
    public void getShortcutTitleAndIcon(ShortcutInfo info) {
        ComponentName component = info.getIntent() == null ? null : info.getIntent().getComponent();
        // Without a component or a resolveInfo the shortcut keeps its current icon and title.
        if (component == null || info.resolveInfo == null) {
            return;
        }
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(component, info.resolveInfo, null);
            info.setIcon(entry.icon);
            info.usingFallbackIcon = isDefaultIcon(entry.icon);
            if (entry.title != null) {
                info.title = entry.title;
            }
        }
    }

    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            mCache.remove(componentName);
        }
    }

    /**
     * Drops every icon, e.g. after a theme change.
     */
    public void flush() {
        synchronized (mCache) {
            mCache.clear();
            // The placeholder is rebuilt in the new theme frame on its next use; mDefaultIcon is
            // kept.
            mDummyIcon = null;
        }
    }

    /**
     * Callers must hold the mCache lock. An entry is created once and never refreshed: a new label
     * or theme icon takes effect only after remove or flush.
     */
    private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            // The entry is put into the map before it is filled. This is only safe because the map
            // is read under the same lock.
            mCache.put(componentName, entry);

            // A label found in the shared labelCache avoids loadLabel. New labels are stored back
            // into it as Strings.
            if (labelCache != null && labelCache.containsKey(componentName)) {
                entry.title = labelCache.get(componentName).toString();
            } else {
                entry.title = info.loadLabel(mPackageManager);
                if (entry.title != null) {
                    entry.title = entry.title.toString();
                }
                if (labelCache != null && entry.title != null) {
                    labelCache.put(componentName, entry.title);
                }
            }
            // The title is never null after this point; it falls back to the activity class name.
            if (entry.title == null) {
                entry.title = info.activityInfo.name;
            }

            LauncherContext launcherContext = LauncherAppState.getInstance().getLauncherContext();
            if (SettingsValue.isUsingZipTheme(mContext)) {
                entry.icon = launcherContext.getIconBitmapFromZipFile(this, info);
            } else {
                entry.icon = launcherContext.getIconBitmap(this, info);
            }
        }
        return entry;
    }
}
