/*
 * Holds the data for one shortcut or app icon: its intent, package and component, title, bitmaps
 * and install flags. onAddToDatabase writes these into content values. Icons load lazily:
 * getIcon(IconCache) calls updateIcon when no bitmap is held, and updateIcon reads a stored blob
 * for recommended items or asks the icon cache for the rest. The result may then be wrapped as a
 * custom icon. Recommended items (itemType 8) also keep RecommendListener objects, and null or
 * inactive ones are removed before each notification. The copy paths create a new intent but share
 * bitmaps, package and component references.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class ShortcutInfo  extends ShowStringInfo
{
    /**
     * Package flag bits from AppInfo.initFlags or a copied AppInfo; isSystemApp tests only the bit
     * with value 1.
     */
    int flags = 0; 
    
    public String packageName;
    
    public ComponentName componentName;
    /**
     * The intent that this item represents.
     */
    public Intent intent;
    
    public Intent.ShortcutIconResource iconResource;    
    
    /**
     * Main bitmap; it stays null until setIcon, a copy or updateIcon fills it.
     */
    private Bitmap mIcon;
    /**
     * Alternate bitmap stored next to mIcon; this class only sets, reads and copies it.
     */
    private Bitmap mReplaceIcon;
    
    public boolean customIcon;
    
    public boolean usingFallbackIcon;
    
    private boolean mIsActiveIconApp;
    
    /**
     * Registered listeners for recommendation changes; addRecommendListener skips duplicates, and
     * null or inactive entries are dropped before each broadcast.
     */
    ArrayList<RecommendListener> listeners = new ArrayList<RecommendListener>();
    
    public CharSequence replaceTitle;
    
    
    public void setReplaceIcon(Bitmap obj){
        mReplaceIcon = obj;
    }
    public Bitmap getRelaceIcon(){
        return mReplaceIcon;
    }

    /**
     * Defaults to item type 1, which isAppType does not count as an app and isSystemApp excludes.
     */
    public ShortcutInfo()
    {
        itemType = 1;
    }
    

    /**
     * The title becomes a String, and the intent and icon resource are new objects, while bitmaps,
     * package and component are shared references. The source intent must be non-null. itemType
     * comes from the super copy. Only for type 0 are flags and install time queried again, and
     * then the intent must name a component.
     */
    public ShortcutInfo(Context context, ShortcutInfo info)
    {
        super(info);
        
        if (info.title != null)
        {
            title = info.title.toString();
        }
        
        intent = new Intent(info.intent);
        
        if (info.iconResource != null)
        {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = info.iconResource.packageName;
            iconResource.resourceName = info.iconResource.resourceName;
        }
        
        mIcon = info.mIcon;
        mReplaceIcon = info.mReplaceIcon;
        replaceTitle = info.replaceTitle;
        customIcon = info.customIcon;
        
        if (itemType == 0)
        {
            initFlagsAndFirstInstallTime(getPackageInfo(context, intent.getComponent().getPackageName()));
        }
        
        setActiveIconApp(info.isActiveIconApp());
        
        packageName = info.packageName;
        componentName = info.componentName;
    }
    
    /**
     * Copies flags and install time directly from the app entry instead of querying the package
     * manager; the app's title and intent must be non-null.
     */
    public ShortcutInfo(AppInfo info)
    {
        super(info);
        
        title = info.title.toString();
        
        intent = new Intent(info.intent);
        
        customIcon = false;
        
        flags = info.flags;
        
        firstInstallTime = info.firstInstallTime;
        
        setActiveIconApp(info.isActiveIconApp());
        
        packageName = info.packageName;
        componentName = info.componentName;
        
    }
    /**
     * Plain apps (type 0) and recommended items (type 8) both count as apps.
     */
    public boolean isAppType()
    {
        return itemType == 0
                || itemType == 8;
    }
    @Override
    protected Intent getIntent()
    {
        return intent;
    }
    
    public boolean isActiveIconApp()
    {
        return mIsActiveIconApp;
    }
    
    public final void setActiveIconApp(boolean isActiveIconApp)
    {
        this.mIsActiveIconApp = isActiveIconApp;
    }
    
    /**
     * Returns null instead of throwing when the package is not installed, logging at debug level;
     * the callers here pass that null straight to AppInfo.initFlags and initFirstInstallTime.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName)
    {
        PackageInfo pi = null;
        try
        {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("ShortcutInfo", "PackageManager.getPackageInfo failed for " + packageName);
        }
        return pi;
    }
    
    long firstInstallTime;
    
    final void initFlagsAndFirstInstallTime(PackageInfo pi)
    {
        flags = AppInfo.initFlags(pi);
        firstInstallTime = AppInfo.initFirstInstallTime(pi);
    }
    
    public void setIcon(Bitmap b) 
    {
        mIcon = b;
        
    }
    public Bitmap getIcon() 
    {
        return mIcon;
    }
    
    /**
     * Loads the bitmap on first use through updateIcon. That can still leave it null for a
     * recommended item whose subItemType is 0. For custom icons a bitmap is built from mIcon on
     * each call rather than kept.
     */
    public Bitmap getIcon(IconCache iconCache)
    {
        if (mIcon == null)
        {
            updateIcon(iconCache);
        }
        
        final Bitmap b;
        if (customIcon)
        {
            Context context = iconCache.getLauncherApplication();
            LauncherAppState app = LauncherAppState.getInstance();
            b = app.getLauncherContext().createCustomIconBitmap(
                    new FastBitmapDrawable(mIcon),
                    context);
        } else {
            b = mIcon;
        }
        return b;
    }
    
    /**
     * A recommended item with a non-zero subItemType reads the icon blob from its own favorites
     * row, looked up by id. The blob is decoded and turned into an icon bitmap, and the dummy icon
     * is used when no bitmap results. A recommended item with subItemType 0 is left unchanged.
     * Every other item gets its icon from the cache by intent, and usingFallbackIcon records
     * whether that is the default icon.
     */
    public void updateIcon(IconCache iconCache) {
        if (isRecommend()) {
            if (subItemType != 0) {
                Context context = iconCache
                        .getLauncherApplication();
                ContentResolver cr = context.getContentResolver();
                Uri uri = LauncherSettings.Favorites.getContentUri(id, false);
                Cursor c = cr.query(uri, null, null, null, null);
                if (c != null) {
                    try {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            byte[] data = c
                                    .getBlob(c
                                            .getColumnIndexOrThrow("icon"));
                            if (data != null) {
                                mIcon = Utilities
                                        .createIconBitmap(BitmapFactory
                                                .decodeByteArray(data, 0,
                                                        data.length),
                                                context);
                            }
                        }
                    } finally {
                        // Closing in finally releases the cursor even when getColumnIndexOrThrow
                        // throws because the icon column is missing.
                        c.close();
                    }
                }
                if (mIcon == null) {
                    mIcon = iconCache.getDummyIcon();
                }
            }
        } else {
            mIcon = iconCache.getIcon(intent);
            usingFallbackIcon = iconCache.isDefaultIcon(mIcon);
        }
    }
    
    /**
     * Replaces any previous intent with a MAIN/LAUNCHER intent for the component and the given
     * launch flags, marks the item as type 0, then refreshes flags and install time from the
     * package.
     */
    final void setActivity(Context context, ComponentName className, int launchFlags)
    {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = 0;
        
        initFlagsAndFirstInstallTime(getPackageInfo(context, intent.getComponent().getPackageName()));
    }
    
    /**
     * Custom icons always save their bitmap with icon type 1. Otherwise icon type 0 is written,
     * the bitmap is saved only when it is not the cache's fallback, and the icon resource package
     * and name are stored when present.
     */
    @Override
    public void onAddToDatabase(ContentValues values)
    {
        super.onAddToDatabase(values);
        
        String titleStr = title != null ? title.toString() : null;
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, Utilities.trimString(titleStr));
        
        String uri = intent != null ? intent.toUri(0) : null;
        values.put(LauncherSettings.BaseLauncherColumns.INTENT, uri);
        
        values.put("hasActiveIcon", mIsActiveIconApp ? 1 : 0);
        
        if (customIcon)
        {
            values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    1);
            writeBitmap(values, mIcon);
        }
        else
        {
            if (!usingFallbackIcon)
            {
                writeBitmap(values, mIcon);
            }
            values.put( LauncherSettings.BaseLauncherColumns.ICON_TYPE,
                    0);
            if (iconResource != null)
            {
                values.put(LauncherSettings.BaseLauncherColumns.ICON_PACKAGE, iconResource.packageName);
                values.put(LauncherSettings.BaseLauncherColumns.ICON_RESOURCE, iconResource.resourceName);
            }            
        }
    }
    
    @Override
    public String toString()
    {
        String titleName = null;
        if (title != null)
        {
            titleName = title.toString();
        }
        return "ShortcutInfo(title=" + titleName + "intent=" + intent + "id=" + id + " type=" + itemType +
                " container=" + container + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY
                + " spanX=" + spanX + " spanY=" + spanY + " dropPos=" + dropPos + ")";
    }
    
    public static void dumpShortcutInfoList(String tag, String label, ArrayList<ShortcutInfo> list)
    {
        for (ShortcutInfo info : list)
        {
        	
            
        }
    }
    
    /**
     * Example: flags 0 and itemType 0 give true, flags 1 gives false, and any type 1 or type 8
     * item gives false whatever its flags.
     */
    public boolean isSystemApp(Context context)
    {
        return (flags & 1) == 0 && 
                itemType != 1 && 
                itemType != 8;
    }
    
    public boolean isRecommend() {
        return itemType == 8;
    }
    
    /**
     * Builds a type-8 item from the intent's extras, with the game name as title and the package
     * name; the icon comes from the cache's recommendation lookup. customIcon is set, so getIcon
     * wraps the bitmap through createCustomIconBitmap and onAddToDatabase stores it with icon type
     * 1.
     */
    static public ShortcutInfo makeRecommendShortcut(Intent recommendIntent, IconCache iconCache) {
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 8;
        info.intent = recommendIntent;
        info.title = recommendIntent.getStringExtra("gamename");
        info.packageName = recommendIntent.getStringExtra("packagename");
        info.mIcon = iconCache.getIconRecommend(recommendIntent);
        info.customIcon = true;
        return info;
    }
    
    /**
     * contains compares with equals, so a listener equal to one already held is not added twice.
     */
    void addRecommendListener(RecommendListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    void removeRecommendListener(RecommendListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }
    
    void checkInvalidListeners() {
        // Walks backward so that removing by index does not skip the element that shifts into the
        // removed slot.
        for (int i = listeners.size() - 1; i > -1; i--) {
            RecommendListener l = listeners.get(i);
            if (l == null || !l.isActive()) {
                listeners.remove(i);
            }
        }
    }

    @Override
    void notifyRecommendStatusChange() {
        // Prunes first so that no null or inactive listener is called.
        checkInvalidListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRecommendStatusChanged();
        }
    }
    
    /**
     * After pruning, passes realInfo and the icon cache to each live listener.
     */
    void recommendReplaceReal(ShortcutInfo realInfo, IconCache iconCache) {
        checkInvalidListeners();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).replaceReal(realInfo, iconCache);
        }
    }
    
    /**
     * isActive decides whether a listener survives each pruning pass.
     */
    interface RecommendListener {
        boolean isActive();
        void onRecommendStatusChanged();
        void replaceReal(ShortcutInfo realInfo, IconCache iconCache);
    }

    /**
     * Overwrites this item with another item's state. The intent is copied into a new object, but
     * the icon resource, bitmaps and component are shared references, so mutating them through one
     * item affects the other. The source intent must be non-null.
     */
    public void copyInfo(ShortcutInfo info){
        super.copyInfo(info);
    	this.mNewAdd = info.mNewAdd;
        this.mNewString = info.mNewString;
        this.mUseBuffer = info.mUseBuffer;
        this.resolveInfo = info.resolveInfo;
        this.title = info.title;
        this.intent = new Intent(info.intent);
        this.iconResource = info.iconResource;
        this.mReplaceIcon = info.mReplaceIcon;
        this.replaceTitle = info.replaceTitle;
        this.customIcon = info.customIcon;
        this.flags = info.flags;
        
        this.firstInstallTime = info.firstInstallTime;
        this.mIsActiveIconApp = info.mIsActiveIconApp;
        this.packageName = info.packageName;
        this.componentName = info.componentName;
        this.mIcon = info.mIcon;
        this.installLock = info.installLock;
    }
}
