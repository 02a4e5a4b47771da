package com.lenovo.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.lenovo.launcher.appsconfig.AppsConfigConstant;
import com.lenovo.launcher.appsconfig.AppsConfigReader;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.weather.LenovoWidgetViewInfo;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the in-memory state of the launcher items and apps, loads them from the provider and the
 * package manager on a worker thread and binds them to the Launcher activity through Callbacks.
 * Package installs and removals reach it as broadcasts; it updates its lists, the database and the
 * callbacks.
 */
public class LauncherModel extends BroadcastReceiver {

    private static final String TAG = "Launcher.Model";

    /** Guards the sBg* collections, written by the loader thread and the UI thread. */
    static final Object sBgLock = new Object();

    /** Every loaded item by id: desktop, hotseat, folders and their contents. */
    static final HashMap<Long, ItemInfo> sBgItemsIdMap = new HashMap<Long, ItemInfo>();

    /** Desktop (-100) and hotseat (-101) items except app widgets. */
    static final ArrayList<ItemInfo> sBgWorkspaceItems = new ArrayList<ItemInfo>();

    /** App widgets (itemType 4 and 5). */
    static final ArrayList<LauncherAppWidgetInfo> sBgAppWidgets = new ArrayList<LauncherAppWidgetInfo>();

    /** Folders by id, except the hidden folder. */
    static final HashMap<Long, FolderInfo> sBgFolders = new HashMap<Long, FolderInfo>();

    /** Workspace screen ids in screenRank order. */
    static final ArrayList<Long> sBgWorkspaceScreens = new ArrayList<Long>();

    /** Holds the items of container -102. */
    private static final FolderInfo sHiddenFolder = new FolderInfo();
    static {
        // The hidden folder's id and container share one value, so its items' container points
        // back to it.
        sHiddenFolder.id = LauncherSettings.Favorites.CONTAINER_HIDDEN;
        sHiddenFolder.container = LauncherSettings.Favorites.CONTAINER_HIDDEN;
        // An app added to the hidden folder moves to container -102 in the database; the order
        // of the folder is kept as cellX.
        sHiddenFolder.addListener(new FolderInfo.FolderListener() {
            public void onAdd(ShortcutInfo item) {
                // Needs LauncherAppState to exist, and its context set, by the time anything is
                // added to the hidden folder.
                Context context = LauncherAppState.getInstance().getContext();
                // Renumbers the whole folder so that each item's cellX equals its index. Only rows
                // whose container or cellX differ are written. Example: adding to a folder of 3
                // gives the new item cellX 3 and leaves the others alone. The writes happen on
                // whichever thread called add().
                for (int i = 0; i < sHiddenFolder.contents.size(); i++) {
                    ShortcutInfo info = sHiddenFolder.contents.get(i);
                    if (info.container != LauncherSettings.Favorites.CONTAINER_HIDDEN || info.cellX != i) {
                        moveItemInDatabase(context, info, LauncherSettings.Favorites.CONTAINER_HIDDEN, 0, i, 0);
                    }
                }
            }
            public void onRemove(ShortcutInfo item) {
            }
            public void onRemoveAll() {
            }
            public void onTitleChanged(CharSequence title) {
            }
            public void onItemsChanged() {
            }
        });
    }

    private final LauncherAppState mApp;
    private final IconCache mIconCache;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Loads and package changes run here, one after the other. */
    final HandlerThread mWorkerThread = new HandlerThread("launcher-loader");
    private final Handler mWorker;
    /**
     * Shared by the loader and package tasks, which both run on the worker thread.
     */
    private final HashMap<Object, CharSequence> mLabelCache = new HashMap<Object, CharSequence>();
    private final AllAppsList mBgAllAppsList = new AllAppsList();
    private final Object mLock = new Object();
    /**
     * Held weakly so the model does not keep a finished activity alive. It can be null at any
     * time.
     */
    private WeakReference<Callbacks> mCallbacks;
    private boolean mAllAppsLoaded;
    private boolean mWorkspaceLoaded;
    private Bitmap mDefaultIcon;

    /**
     * Implemented by the Launcher activity. The activity calls {@link #initialize(Callbacks)} in
     * onCreate before setContentView (so {@link #getLauncherInstance()} works at once), then
     * {@link #startLoader()} once its views exist. Every method is called on the main thread;
     * the items handed over are the model's own, already in the database. An item may name a
     * screen id that has no page yet: add a page for it at the end.
     */
    public interface Callbacks {
        /** Binding starts: clear whatever workspace, hotseat and folder items are shown. */
        public void startBinding();
        /** Workspace screen ids in screenRank order: one page per id. */
        public void bindScreens(ArrayList<Long> orderedScreenIds);
        /** Desktop (-100) and hotseat (-101) items, except app widgets: ShortcutInfo, FolderInfo and other ItemInfo; items[start, end). */
        public void bindItems(ArrayList<ItemInfo> items, int start, int end);
        /** All folders by id (the hidden folder -102 excluded), contents filled and ordered. */
        public void bindFolders(HashMap<Long, FolderInfo> folders);
        /** One app widget item (itemType 4 or 5); its provider may be missing (dummy widget). */
        public void bindAppWidget(LauncherAppWidgetInfo info);
        /** Binding is complete. */
        public void finishBindingItems();
        /** Apps were installed: the desktop items made for them and their AppInfo entries. */
        public void bindAppsAdded(ArrayList<ItemInfo> addedItems, ArrayList<AppInfo> addedApps);
        /** Packages were removed: their items left the model, the folders and the database; remove the views. */
        public void bindAppsRemoved(ArrayList<String> packageNames, ArrayList<ItemInfo> removedItems);
        /** Icons or titles of these shortcuts changed (theme change, package update): refresh the views. */
        public void bindShortcutsUpdated(ArrayList<ShortcutInfo> shortcuts);
    }

    LauncherModel(LauncherAppState app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
        // The thread must be started first: getLooper() gives null for a thread that is not alive.
        mWorkerThread.start();
        mWorker = new Handler(mWorkerThread.getLooper());

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // Registered on the application context. Broadcasts arrive on the main thread and are only
        // posted to the worker from there.
        app.getContext().registerReceiver(this, filter);
    }

    void onTerminate() {
        mApp.getContext().unregisterReceiver(this);
    }

    /** Remembers the Launcher for getLauncherInstance() and binding. */
    public void initialize(Callbacks callbacks) {
        synchronized (mLock) {
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }

    public Launcher getLauncherInstance() {
        // Null before initialize() and after the activity is collected. The cast needs the
        // callbacks to be the Launcher.
        return (Launcher) getCallbacks();
    }

    private Callbacks getCallbacks() {
        synchronized (mLock) {
            return mCallbacks != null ? mCallbacks.get() : null;
        }
    }

    /**
     * Loads the apps and the items in the background at application start, before any activity
     * exists; they are bound when the Launcher starts the loader.
     */
    public void startLoaderFromBackground2() {
        // Same task as startLoader. Whichever runs first loads, and a later one only binds.
        mWorker.post(new LoaderTask());
    }

    /** Loads what is not loaded yet and binds everything to the callbacks. */
    public void startLoader() {
        mWorker.post(new LoaderTask());
    }

    /** Reloads everything from the database (after a restore) and binds it again. */
    public void restartLauncher() {
        synchronized (mLock) {
            // Cleared under mLock before posting, so the new task reloads both parts. Package
            // tasks queued in between return early.
            mWorkspaceLoaded = false;
            mAllAppsLoaded = false;
        }
        startLoader();
    }

    public AllAppsList getAllAppsList() {
        return mBgAllAppsList;
    }

    public FolderInfo getHiddenFolderInfo() {
        return sHiddenFolder;
    }

    private class LoaderTask implements Runnable {
        public void run() {
            Context context = mApp.getContext();
            boolean loadApps;
            boolean loadWorkspace;
            // The flags are read once; a restart requested after this point is handled by the task
            // it posts.
            synchronized (mLock) {
                loadApps = !mAllAppsLoaded;
                loadWorkspace = !mWorkspaceLoaded;
            }
            if (loadApps) {
                loadAllApps(context);
            }
            if (loadWorkspace) {
                loadWorkspace(context);
            }
            // Set only after both loads, so package tasks stay out until the lists exist.
            synchronized (mLock) {
                mAllAppsLoaded = true;
                mWorkspaceLoaded = true;
            }
            // With no activity registered yet, binding waits. The Launcher's later startLoader
            // posts a task that finds both flags set and only binds.
            if (getCallbacks() != null) {
                bindWorkspace();
            }
        }
    }

    /**
     * All launcher activities become AppInfo entries; the search data and the pinyin keys are
     * built from them.
     */
    private void loadAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

        // The list is rebuilt from scratch, so apps that are gone disappear.
        mBgAllAppsList.clear();
        for (ResolveInfo info : apps) {
            mBgAllAppsList.add(new AppInfo(pm, info, mIconCache, mLabelCache));
        }
        updateSearchData(context, mBgAllAppsList.data);
    }

    private void updateSearchData(Context context, ArrayList<AppInfo> apps) {
        // The search data gets a copy of the full app list. Pinyin is computed only for the apps
        // passed in: all of them at load, and only the changed ones after a package update.
        LoadData.getInstance(context).setData(new ArrayList<AppInfo>(mBgAllAppsList.data));
        for (AppInfo app : apps) {
            PinYin4J.retrievePinYin(app);
        }
    }

    /**
     * On the first run (no favorites yet) the default layout of apps_config.xml is written first.
     * Then screens and favorites are read; the apps that have no item yet go to the first free
     * desktop cells.
     */
    private void loadWorkspace(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final Resources res = context.getResources();

        // The default layout is written only when the favorites table has no rows at all. It runs
        // before the read below, so its rows are loaded with the rest.
        if (isFavoritesEmpty(cr)) {
            AppsConfigReader reader = new AppsConfigReader(
                    res.getInteger(R.integer.workspace_apps_numcolumns),
                    res.getInteger(R.integer.workspace_apps_numrows),
                    res.getInteger(R.integer.hotseat_apps_numcolumns));
            // The reader gets a copy, not the live app list.
            reader.loadAppsConfig(context, new ArrayList<AppInfo>(mBgAllAppsList.data));
        }

        // Everything is cleared and refilled within one hold of sBgLock, so readers under the lock
        // never see a half-loaded model. The hidden folder is cleared directly, without its
        // listener.
        synchronized (sBgLock) {
            sBgItemsIdMap.clear();
            sBgWorkspaceItems.clear();
            sBgAppWidgets.clear();
            sBgFolders.clear();
            sBgWorkspaceScreens.clear();
            sHiddenFolder.contents.clear();
            sBgWorkspaceScreens.addAll(loadWorkspaceScreens(cr));
            loadFavorites(context, cr);
        }

        // Runs after the lock is released. addUnplacedApps and the database helpers take sBgLock
        // themselves.
        addUnplacedApps(context, mBgAllAppsList.data);

        FolderHistory history = new FolderHistory(context);
        synchronized (sBgLock) {
            // The order of ordinary folders comes from the folder history, not from the rows'
            // cells.
            for (FolderInfo folder : sBgFolders.values()) {
                Collections.sort(folder.contents, history.getFolderComparator());
            }
            // The hidden folder is ordered by cellX, which its onAdd listener keeps equal to each
            // item's index.
            Collections.sort(sHiddenFolder.contents, new Comparator<ShortcutInfo>() {
                public int compare(ShortcutInfo a, ShortcutInfo b) {
                    return a.cellX - b.cellX;
                }
            });
        }
    }

    private static boolean isFavoritesEmpty(ContentResolver cr) {
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
                LauncherSettings.Favorites._ID }, null, null, null);
        try {
            return c.getCount() == 0;
        } finally {
            c.close();
        }
    }

    private static ArrayList<Long> loadWorkspaceScreens(ContentResolver cr) {
        ArrayList<Long> screens = new ArrayList<Long>();
        // Sorted by rank, so the index in the list is the page order.
        Cursor c = cr.query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null,
                LauncherSettings.WorkspaceScreens.SCREEN_RANK);
        try {
            final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.WorkspaceScreens._ID);
            while (c.moveToNext()) {
                screens.add(c.getLong(idIndex));
            }
        } finally {
            c.close();
        }
        return screens;
    }

    /**
     * Builds the items by itemType and files them by container. Rows of apps that are no longer
     * installed are deleted.
     */
    private void loadFavorites(Context context, ContentResolver cr) {
        final PackageManager pm = context.getPackageManager();
        final ArrayList<Long> itemsToRemove = new ArrayList<Long>();
        final Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
        try {
            final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
            final int intentIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
            final int titleIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);
            final int iconIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON);
            final int iconResourceIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE);
            final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
            final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
            final int appWidgetIdIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID);
            final int appWidgetProviderIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER);
            final int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
            final int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
            final int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
            final int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
            final int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
            final int uriIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.URI);
            final int hasActiveIconIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.HAS_ACTIVE_ICON);
            final int subItemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SUB_ITEM_TYPE);
            final int needConfigIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONFIGABLE_WIDGET);

            while (c.moveToNext()) {
                final long id = c.getLong(idIndex);
                final int itemType = c.getInt(itemTypeIndex);
                ItemInfo item;
                switch (itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                case LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT:
                    Intent intent;
                    try {
                        intent = Intent.parseUri(c.getString(intentIndex), 0);
                    } catch (URISyntaxException e) {
                        itemsToRemove.add(id);
                        continue;
                    }
                    ShortcutInfo info;
                    if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                        // An app in the loaded list reuses its AppInfo. Otherwise the package
                        // manager is asked directly, and null there means the row is deleted
                        // below.
                        AppInfo app = mBgAllAppsList.findApp(intent.getComponent());
                        info = app != null ? new ShortcutInfo(app) : getShortcutInfo(pm, intent, context);
                        if (info == null) {
                            // The app was uninstalled while the launcher was not running.
                            itemsToRemove.add(id);
                            continue;
                        }
                    } else {
                        info = new ShortcutInfo();
                        info.itemType = itemType;
                        info.intent = intent;
                        info.title = c.getString(titleIndex);
                        info.componentName = intent.getComponent();
                        info.packageName = intent.getComponent() != null
                                ? intent.getComponent().getPackageName() : intent.getPackage();
                        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                            byte[] data = c.getBlob(iconIndex);
                            if (data != null) {
                                info.setIcon(Utilities.createIconBitmap(
                                        BitmapFactory.decodeByteArray(data, 0, data.length), context));
                                info.customIcon = true;
                            }
                        }
                    }
                    // The active-icon flag stays set if either the app or the row has it.
                    info.setActiveIconApp(info.isActiveIconApp() || c.getInt(hasActiveIconIndex) == 1);
                    item = info;
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                    // Folder contents may be read before their folder row, since the cursor has no
                    // order. The FolderInfo made for the contents is reused here and gets its
                    // title.
                    FolderInfo folder = findOrMakeFolder(id);
                    folder.title = c.getString(titleIndex);
                    item = folder;
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET:
                case LauncherSettings.Favorites.ITEM_TYPE_COMMEND_APPWIDGET:
                    String provider = c.getString(appWidgetProviderIndex);
                    LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(c.getInt(appWidgetIdIndex),
                            provider != null ? ComponentName.unflattenFromString(provider) : null);
                    widget.itemType = itemType;
                    widget.needConfig = c.getInt(needConfigIndex);
                    widget.label = c.getString(titleIndex);
                    widget.title = widget.label;
                    item = widget;
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_LEOSWIDGET:
                    LenovoWidgetViewInfo leosWidget = new LenovoWidgetViewInfo();
                    leosWidget.className = c.getString(titleIndex);
                    leosWidget.packageName = c.getString(uriIndex);
                    try {
                        // A missing column value (parseInt(null)) or a non-numeric one leaves
                        // previewImage at 0.
                        leosWidget.previewImage = Integer.parseInt(c.getString(iconResourceIndex));
                    } catch (NumberFormatException e) {
                        leosWidget.previewImage = 0;
                    }
                    item = leosWidget;
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_OTHER_WIDGET:
                    item = new SpecialItemInfo();
                    break;
                default:
                    // The item is skipped, but its row is kept.
                    Log.w(TAG, "Unknown item type " + itemType + " of item " + id);
                    continue;
                }
                item.id = id;
                item.container = c.getLong(containerIndex);
                item.screenId = c.getLong(screenIndex);
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
                item.spanX = c.getInt(spanXIndex);
                item.spanY = c.getInt(spanYIndex);
                item.subItemType = c.getInt(subItemTypeIndex);
                // Icons from a stored blob or from the AppInfo are kept; only items without one
                // get an icon from the cache.
                if (item instanceof ShortcutInfo && ((ShortcutInfo) item).getIcon() == null) {
                    ((ShortcutInfo) item).updateIcon(mIconCache);
                }
                addToBgModel(item);
            }
        } finally {
            c.close();
        }

        // Deletes run after the cursor is closed and while the caller still holds sBgLock. A row
        // with a bad intent, or of an app that is gone, is removed for good.
        for (long id : itemsToRemove) {
            cr.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null);
        }
    }

    private static FolderInfo findOrMakeFolder(long id) {
        FolderInfo folder = sBgFolders.get(id);
        if (folder == null) {
            folder = new FolderInfo();
            folder.id = id;
            sBgFolders.put(id, folder);
        }
        return folder;
    }

    /**
     * Files an item by its container: desktop and hotseat lists, widgets, the hidden folder or the
     * contents of its folder. Callers hold sBgLock.
     */
    private static void addToBgModel(ItemInfo item) {
        // An item of any other container that is not a ShortcutInfo ends up only in sBgItemsIdMap.
        if (!addToWorkspaceLists(item) && item instanceof ShortcutInfo) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_HIDDEN) {
                sHiddenFolder.contents.add((ShortcutInfo) item);
            } else {
                // A content item arriving before its folder row creates the folder early; the
                // folder row fills it in later.
                findOrMakeFolder(item.container).contents.add((ShortcutInfo) item);
            }
        }
    }

    /**
     * Puts the item in the desktop/hotseat or widget list its container asks for. Folder
     * contents are kept by the FolderInfo owners.
     */
    private static void updateBgModel(ItemInfo item) {
        synchronized (sBgLock) {
            // Removing from both lists first means an item moved between containers is never
            // listed twice. An item moved into a folder is left only in the id map and its folder.
            sBgWorkspaceItems.remove(item);
            sBgAppWidgets.remove(item);
            addToWorkspaceLists(item);
        }
    }

    /**
     * Records the item by id (and a folder as a folder); a desktop or hotseat item also goes in
     * the widget or item list. False for items of other containers.
     */
    private static boolean addToWorkspaceLists(ItemInfo item) {
        // The id map takes every item, folder contents included.
        sBgItemsIdMap.put(item.id, item);
        if (item instanceof FolderInfo) {
            sBgFolders.put(item.id, (FolderInfo) item);
        }
        if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP
                && item.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return false;
        }
        if (item instanceof LauncherAppWidgetInfo) {
            sBgAppWidgets.add((LauncherAppWidgetInfo) item);
        } else {
            sBgWorkspaceItems.add(item);
        }
        return true;
    }

    /**
     * Gives every app without an app item anywhere (desktop, hotseat, folder, hidden) a shortcut
     * in the first free desktop cell. Returns the new items.
     */
    private ArrayList<ItemInfo> addUnplacedApps(Context context, List<AppInfo> apps) {
        HashSet<ComponentName> placed = new HashSet<ComponentName>();
        synchronized (sBgLock) {
            // Only app items count, wherever they are (folders and hidden included). A shortcut or
            // recommend item that starts the same component does not stop a new app item.
            for (ItemInfo item : sBgItemsIdMap.values()) {
                if (item instanceof ShortcutInfo && item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        && ((ShortcutInfo) item).intent != null) {
                    placed.add(((ShortcutInfo) item).intent.getComponent());
                }
            }
        }
        ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        for (AppInfo app : apps) {
            // add() returns false for a component that already has an app item, or that appeared
            // earlier in apps. Each component therefore gets at most one new item.
            if (placed.add(app.componentName)) {
                ShortcutInfo info = app.makeShortcut();
                info.spanX = 1;
                info.spanY = 1;
                // The search runs once per app. Each addItemToDatabase updates sBgWorkspaceItems
                // through updateBgModel, so the next search already sees the cell just taken.
                long[] cell = findFreeDesktopCell(context);
                if (cell == null) {
                    // The desktop is full: the app stays in all apps only.
                    break;
                }
                addItemToDatabase(context, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                        cell[0], (int) cell[1], (int) cell[2], false);
                added.add(info);
            }
        }
        if (!added.isEmpty()) {
            addScreenDataByItems(context);
        }
        return added;
    }

    /**
     * The first desktop cell not covered by an item, in screen order then row by row: {screenId,
     * cellX, cellY}. A new screen after the last is used when all are full, null when the
     * workspace holds no more screens.
     */
    private static long[] findFreeDesktopCell(Context context) {
        final Resources res = context.getResources();
        final int countX = res.getInteger(R.integer.workspace_apps_numcolumns);
        final int countY = res.getInteger(R.integer.workspace_apps_numrows);
        synchronized (sBgLock) {
            ArrayList<Long> screens = new ArrayList<Long>(sBgWorkspaceScreens);
            HashMap<Long, boolean[][]> occupied = new HashMap<Long, boolean[][]>();
            ArrayList<ItemInfo> items = new ArrayList<ItemInfo>(sBgWorkspaceItems);
            items.addAll(sBgAppWidgets);
            for (ItemInfo item : items) {
                if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    continue;
                }
                // A screen used by an item but missing from the screens table is appended to the
                // scan order.
                if (!screens.contains(item.screenId)) {
                    screens.add(item.screenId);
                }
                boolean[][] cells = occupied.get(item.screenId);
                if (cells == null) {
                    // Indexed [x][y], column first.
                    cells = new boolean[countX][countY];
                    occupied.put(item.screenId, cells);
                }
                // Spans below 1 count as 1, and any part outside the grid is ignored. Example: a
                // 2x2 widget at cellX 3 in a 4-column grid marks only column 3, rows 0 and 1.
                for (int x = item.cellX; x < item.cellX + Math.max(1, item.spanX) && x < countX; x++) {
                    for (int y = item.cellY; y < item.cellY + Math.max(1, item.spanY) && y < countY; y++) {
                        if (x >= 0 && y >= 0) {
                            cells[x][y] = true;
                        }
                    }
                }
            }
            long maxScreen = -1;
            for (long screen : screens) {
                boolean[][] cells = occupied.get(screen);
                // Rows form the outer loop, so a row fills left to right before the next row.
                // Example: with cell (3, 0) free, it is returned before (0, 1).
                for (int y = 0; y < countY; y++) {
                    for (int x = 0; x < countX; x++) {
                        // A screen that has no desktop items has no array and yields cell (0, 0).
                        if (cells == null || !cells[x][y]) {
                            return new long[] { screen, x, y };
                        }
                    }
                }
                maxScreen = Math.max(maxScreen, screen);
            }
            // Only reached when every listed screen is full.
            if (screens.size() >= Workspace.MAX_SCREEN_COUNT) {
                return null;
            }
            // Every listed screen is full: a new id one past the largest is used. Example: full
            // screens 0, 1 and 5 give screen 6. With no screens at all the result is screen 0,
            // cell (0, 0).
            return new long[] { maxScreen + 1, 0, 0 };
        }
    }

    /**
     * Adds workspaceScreens rows, after the last rank, for the desktop screens that hold items
     * but have no row yet.
     */
    public void addScreenDataByItems(Context context) {
        final ContentResolver cr = context.getContentResolver();
        ArrayList<Long> screens = loadWorkspaceScreens(cr);
        ArrayList<Long> newScreens = new ArrayList<Long>();
        // Ordered by screen, so new screen ids are appended in ascending order.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { LauncherSettings.Favorites.SCREEN },
                LauncherSettings.Favorites.CONTAINER + "=?",
                new String[] { String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP) },
                LauncherSettings.Favorites.SCREEN);
        try {
            while (c.moveToNext()) {
                long screen = c.getLong(0);
                if (!screens.contains(screen) && !newScreens.contains(screen)) {
                    newScreens.add(screen);
                }
            }
        } finally {
            c.close();
        }
        if (newScreens.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[newScreens.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put(LauncherSettings.WorkspaceScreens._ID, newScreens.get(i));
            // Ranks continue after the existing rows. Example: 3 rows plus 2 new screens give
            // ranks 3 and 4.
            values[i].put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, screens.size() + i);
        }
        cr.bulkInsert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
        synchronized (sBgLock) {
            sBgWorkspaceScreens.clear();
            // The in-memory order is rebuilt from the table plus the new ids. A screen known only
            // in memory is dropped.
            sBgWorkspaceScreens.addAll(screens);
            sBgWorkspaceScreens.addAll(newScreens);
        }
    }

    /**
     * Rewrites the workspaceScreens table with the given order (rank = index).
     */
    public void updateWorkspaceScreenOrder(Context context, ArrayList<Long> screens) {
        final ContentResolver cr = context.getContentResolver();
        // The table is emptied first, so a screen id not in the list loses its row.
        cr.delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
        ContentValues[] values = new ContentValues[screens.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put(LauncherSettings.WorkspaceScreens._ID, screens.get(i));
            values[i].put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, i);
        }
        cr.bulkInsert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
        synchronized (sBgLock) {
            sBgWorkspaceScreens.clear();
            sBgWorkspaceScreens.addAll(screens);
        }
    }

    /** Hands the loaded state to the callbacks on the main thread. */
    private void bindWorkspace() {
        final ArrayList<Long> screens;
        final ArrayList<ItemInfo> items;
        final ArrayList<LauncherAppWidgetInfo> widgets;
        final HashMap<Long, FolderInfo> folders;
        synchronized (sBgLock) {
            // Copies of the lists are taken under the lock, so the main thread binds without
            // holding sBgLock. The item objects themselves are shared.
            screens = new ArrayList<Long>(sBgWorkspaceScreens);
            items = new ArrayList<ItemInfo>(sBgWorkspaceItems);
            widgets = new ArrayList<LauncherAppWidgetInfo>(sBgAppWidgets);
            folders = new HashMap<Long, FolderInfo>(sBgFolders);
        }
        mHandler.post(new Runnable() {
            public void run() {
                // The callbacks are read again here, because the activity may have gone since the
                // post.
                Callbacks callbacks = getCallbacks();
                if (callbacks == null) {
                    return;
                }
                // Screens are bound before items so every page exists. Folders come after the
                // items that show them, and widgets come last.
                callbacks.startBinding();
                callbacks.bindScreens(screens);
                callbacks.bindItems(items, 0, items.size());
                callbacks.bindFolders(folders);
                for (LauncherAppWidgetInfo widget : widgets) {
                    callbacks.bindAppWidget(widget);
                }
                callbacks.finishBindingItems();
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The data URI is "package:<name>"; its scheme-specific part is the package name.
        final String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        // A replaced package sends REMOVED then ADDED, both with EXTRA_REPLACING; the ADDED one
        // brings the new state.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // ADDED and CHANGED both re-query the package's activities, so components that were
        // enabled or disabled are picked up as well.
        mWorker.post(new PackageUpdatedTask(packageName, Intent.ACTION_PACKAGE_REMOVED.equals(action)));
    }

    /**
     * Brings apps, items and database in line with the launcher activities the package has now
     * (none once it is removed): new activities get desktop items (recommend items of the package
     * turn into the real app), vanished ones lose their items, kept ones get a fresh icon and
     * title.
     */
    private class PackageUpdatedTask implements Runnable {
        private final String mPackageName;
        private final boolean mRemoved;

        PackageUpdatedTask(String packageName, boolean removed) {
            mPackageName = packageName;
            mRemoved = removed;
        }

        public void run() {
            final Context context = mApp.getContext();
            final PackageManager pm = context.getPackageManager();
            synchronized (mLock) {
                // Before the first load completes nothing is done. The loader later reads the
                // package manager's current state, which already includes this change.
                if (!mAllAppsLoaded || !mWorkspaceLoaded) {
                    // The loader reads the current state anyway.
                    return;
                }
            }

            final ArrayList<AppInfo> addedApps = new ArrayList<AppInfo>();
            final ArrayList<AppInfo> updatedApps = new ArrayList<AppInfo>();
            final HashSet<ComponentName> current = new HashSet<ComponentName>();
            // A removed package counts as having no activities, so all its apps and app items go
            // away below.
            List<ResolveInfo> activities = mRemoved ? new ArrayList<ResolveInfo>()
                    : AppsConfigReader.queryLauncherActivities(context, mPackageName);
            for (ResolveInfo info : activities) {
                ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                current.add(cn);
                // An update may bring a new title and icon: both are read again.
                mIconCache.remove(cn);
                mLabelCache.remove(cn);
                AppInfo app = new AppInfo(pm, info, mIconCache, mLabelCache);
                AppInfo old = mBgAllAppsList.findApp(cn);
                if (old == null) {
                    mBgAllAppsList.add(app);
                    addedApps.add(app);
                } else {
                    // Replaced in place, so the app keeps its position in the all-apps list.
                    mBgAllAppsList.data.set(mBgAllAppsList.data.indexOf(old), app);
                    updatedApps.add(app);
                }
            }
            final ArrayList<AppInfo> removedApps = mBgAllAppsList.removeMissing(mPackageName, current);

            final ArrayList<ItemInfo> removedItems = new ArrayList<ItemInfo>();
            final ArrayList<ShortcutInfo> updated = new ArrayList<ShortcutInfo>();
            final ArrayList<ShortcutInfo> recommendsToReplace = new ArrayList<ShortcutInfo>();
            final ArrayList<AppInfo> unclaimedApps = new ArrayList<AppInfo>(addedApps);
            ArrayList<ItemInfo> all;
            synchronized (sBgLock) {
                // A snapshot, so the database helpers below, which take sBgLock themselves, run
                // without the lock held here.
                all = new ArrayList<ItemInfo>(sBgItemsIdMap.values());
            }
            for (ItemInfo item : all) {
                if (!(item instanceof ShortcutInfo)) {
                    continue;
                }
                ShortcutInfo info = (ShortcutInfo) item;
                if (!mPackageName.equals(info.packageName)) {
                    continue;
                }
                if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                    ComponentName cn = info.intent.getComponent();
                    if (!current.contains(cn)) {
                        deleteItemFromDatabase(context, info);
                        removedItems.add(info);
                    } else {
                        // Never null: cn is in current, so the loop above added or replaced its
                        // AppInfo.
                        AppInfo app = mBgAllAppsList.findApp(cn);
                        info.title = app.title.toString();
                        info.updateIcon(mIconCache);
                        updateItemInDatabase(context, info);
                        updated.add(info);
                    }
                } else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT
                        && !unclaimedApps.isEmpty()) {
                    AppInfo app = unclaimedApps.remove(0);
                    ShortcutInfo real = new ShortcutInfo(app);
                    // The item keeps its id, container, screen and cell. Only its type, intent,
                    // title and icon change. customIcon is cleared so that a later theme change
                    // rebuilds the icon.
                    info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
                    info.subItemType = LauncherSettings.Favorites.SUB_ITEM_TYPE_NORMAL_APP;
                    info.intent = real.intent;
                    info.title = real.title;
                    info.componentName = real.componentName;
                    info.customIcon = false;
                    info.updateIcon(mIconCache);
                    updateItemInDatabase(context, info);
                    recommendsToReplace.add(info);
                }
            }

            final ArrayList<ItemInfo> addedItems = addUnplacedApps(context, addedApps);
            for (ItemInfo item : addedItems) {
                ((ShortcutInfo) item).mNewAdd = 1;
            }
            if (!addedApps.isEmpty() || !removedApps.isEmpty() || !updatedApps.isEmpty()) {
                // Added apps join the updated ones so that search and pinyin data cover both. A
                // pure removal still refreshes the search list from the full app list.
                updatedApps.addAll(addedApps);
                updateSearchData(context, updatedApps);
            }

            mHandler.post(new Runnable() {
                public void run() {
                    // Folder contents belong to the UI thread.
                    for (ItemInfo item : removedItems) {
                        if (item.container == LauncherSettings.Favorites.CONTAINER_HIDDEN) {
                            sHiddenFolder.remove((ShortcutInfo) item);
                        } else {
                            FolderInfo folder = sBgFolders.get(item.container);
                            if (folder != null) {
                                folder.remove((ShortcutInfo) item);
                            }
                        }
                    }
                    for (ShortcutInfo info : recommendsToReplace) {
                        info.recommendReplaceReal(info, mIconCache);
                    }
                    Callbacks callbacks = getCallbacks();
                    if (callbacks == null) {
                        return;
                    }
                    // Sent when either list is non-empty, so a removal that had no items on the
                    // desktop is still reported.
                    if (!removedItems.isEmpty() || !removedApps.isEmpty()) {
                        ArrayList<String> packages = new ArrayList<String>();
                        packages.add(mPackageName);
                        callbacks.bindAppsRemoved(packages, removedItems);
                    }
                    if (!addedItems.isEmpty() || !addedApps.isEmpty()) {
                        callbacks.bindAppsAdded(addedItems, addedApps);
                    }
                    if (!updated.isEmpty()) {
                        callbacks.bindShortcutsUpdated(updated);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the icons of all apps and items after a theme change and hands the shortcuts to
     * the callbacks. Returns false when an icon could not be rebuilt.
     */
    public boolean changeThemeIcon(Context context, String flag, boolean zip) {
        try {
            // The cache and the fallback icon are both dropped, so everything built next uses the
            // new theme.
            mIconCache.flush();
            synchronized (mLock) {
                mDefaultIcon = null;
            }
            final ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
            synchronized (sBgLock) {
                for (ItemInfo item : sBgItemsIdMap.values()) {
                    // Items with a custom icon keep their stored bitmap.
                    if (item instanceof ShortcutInfo && !((ShortcutInfo) item).customIcon) {
                        shortcuts.add((ShortcutInfo) item);
                    }
                }
            }
            for (ShortcutInfo info : shortcuts) {
                info.updateIcon(mIconCache);
            }
            mHandler.post(new Runnable() {
                public void run() {
                    Callbacks callbacks = getCallbacks();
                    if (callbacks != null) {
                        callbacks.bindShortcutsUpdated(shortcuts);
                    }
                }
            });
            // True once the icons are rebuilt. The views are refreshed later, on the main thread.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "changeThemeIcon failed", e);
            return false;
        }
    }

    /**
     * An app item for the activity of the intent's component, with icon and label; null when the
     * component is missing or does not resolve.
     */
    public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return null;
        }
        ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return null;
        }
        final ShortcutInfo info = new ShortcutInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        info.intent = intent;
        info.componentName = componentName;
        info.packageName = componentName.getPackageName();
        info.initFlagsAndFirstInstallTime(ShortcutInfo.getPackageInfo(context, info.packageName));

        Bitmap icon = mIconCache.getIcon(componentName, resolveInfo, mLabelCache);
        // With no icon in the cache, the shared fallback bitmap is used and usingFallbackIcon
        // marks the item.
        if (icon == null) {
            icon = getFallbackIcon();
            info.usingFallbackIcon = true;
        }
        info.setIcon(icon);
        info.title = resolveInfo.loadLabel(manager);
        // The class name serves as the title when no label loads.
        if (info.title == null) {
            info.title = componentName.getClassName();
        }
        return info;
    }

    public Bitmap getFallbackIcon() {
        synchronized (mLock) {
            // Built lazily under mLock, once per theme, since changeThemeIcon clears it.
            if (mDefaultIcon == null) {
                mDefaultIcon = Utilities.createIconBitmap(mIconCache.getFullResDefaultActivityIcon(),
                        mApp.getContext());
            }
            return mDefaultIcon;
        }
    }

    /**
     * True when the cell (x, y), counted from 1, lies inside the desktop grid.
     */
    public boolean judgeGridIsValid(int x, int y) {
        Resources res = mApp.getContext().getResources();
        // Example: with 4 columns, x 1..4 passes. Values of 0 or below are not rejected here.
        return x <= res.getInteger(R.integer.workspace_apps_numcolumns)
                && y <= res.getInteger(R.integer.workspace_apps_numrows);
    }

    /** The id of the "more" folder of the default layout, -1 when there is none. */
    public long readFolderMoreId(Context context) {
        // The key is absent until the first save.
        return context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE).getLong(AppsConfigConstant.KEY_FOLDER_MORE_ID, -1L);
    }

    public void saveFolderMoreId(Context context, long id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putLong(AppsConfigConstant.KEY_FOLDER_MORE_ID, id);
        // commit() writes synchronously, so the id is on disk when this returns.
        editor.commit();
    }

    /**
     * Puts apps taken out of the hidden folder back where they were before hiding (kept in the
     * HiddenAppsDB): into their folder, into the dock at their old place while it has room, or
     * at their desktop cell if that is still free, else in the first free desktop cell, and
     * binds them.
     */
    public void addHiddenItemsToWorkSpace(Launcher launcher, ArrayList<ShortcutInfo> items,
            HiddenAppsDB db) {
        final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
        for (ShortcutInfo info : items) {
            // The intent string is the key of the saved entry. The entry is deleted at once and
            // written back only if the app ends up hidden again.
            String key = info.intent.toString();
            ShortcutInfo old = db.dbQuerry(key);
            db.dbDeleteItem(key);

            FolderInfo folder = null;
            if (old != null) {
                synchronized (sBgLock) {
                    // The old folder must still exist. If it has been deleted, the item falls
                    // through to the dock or the desktop.
                    folder = sBgFolders.get(old.container);
                }
            }
            if (folder != null) {
                // Screen 0; cellX and cellY are the values the item had inside the hidden folder.
                moveItemInDatabase(launcher, info, folder.id, 0, info.cellX, info.cellY);
                folder.add(info);
                continue;
            }
            HotseatLayout hotseat = (HotseatLayout) launcher.getHotseat().getLayout();
            // The dock has room while it holds fewer icons than columns.
            if (old != null && old.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    && hotseat.getItemChildCount() < hotseat.getCountX()) {
                // The dock keeps no gaps: the icons from the old place on move one cell right.
                int index = Math.max(0, Math.min(old.cellX, hotseat.getItemChildCount()));
                hotseat.makeAnEmptyCell(index);
                // The shifted icons' new cells are saved before the item takes its index.
                launcher.getWorkspace().updateItemLocationsInDatabase(hotseat);
                moveItemInDatabase(launcher, info, LauncherSettings.Favorites.CONTAINER_HOTSEAT,
                        index, index, 0);
                ArrayList<ItemInfo> dockItem = new ArrayList<ItemInfo>();
                dockItem.add(info);
                launcher.bindItems(dockItem, 0, 1);
                continue;
            }
            if (old == null || old.container != LauncherSettings.Favorites.CONTAINER_DESKTOP
                    || !isDesktopCellFree(launcher, old.screenId, old.cellX, old.cellY)) {
                long[] cell = findFreeDesktopCell(launcher);
                if (cell == null) {
                    // No room on the desktop: the app stays hidden.
                    db.dbInsertItem(info);
                    sHiddenFolder.add(info);
                    continue;
                }
                // A blank item that only carries the target cell.
                old = new ShortcutInfo();
                old.screenId = cell[0];
                old.cellX = (int) cell[1];
                old.cellY = (int) cell[2];
            }
            moveItemInDatabase(launcher, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    old.screenId, old.cellX, old.cellY);
            // The move updates sBgWorkspaceItems, so later items in this loop see this cell as
            // taken.
            workspaceItems.add(info);
        }
        // Adds screen rows for any new screen id picked by findFreeDesktopCell.
        addScreenDataByItems(launcher);
        launcher.bindItems(workspaceItems, 0, workspaceItems.size());
    }

    private static boolean isDesktopCellFree(Context context, long screenId, int cellX, int cellY) {
        synchronized (sBgLock) {
            ArrayList<ItemInfo> items = new ArrayList<ItemInfo>(sBgWorkspaceItems);
            items.addAll(sBgAppWidgets);
            for (ItemInfo item : items) {
                if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                        && item.screenId == screenId
                        && cellX >= item.cellX && cellX < item.cellX + Math.max(1, item.spanX)
                        && cellY >= item.cellY && cellY < item.cellY + Math.max(1, item.spanY)) {
                    return false;
                }
            }
        }
        // 0-based, unlike judgeGridIsValid. Example: 4 columns allow cellX 0..3.
        return judgeCell(context, cellX, cellY);
    }

    private static boolean judgeCell(Context context, int cellX, int cellY) {
        Resources res = context.getResources();
        return cellX >= 0 && cellY >= 0
                && cellX < res.getInteger(R.integer.workspace_apps_numcolumns)
                && cellY < res.getInteger(R.integer.workspace_apps_numrows);
    }

    /**
     * Widget providers and shortcut-creating activities, sorted by label.
     */
    public static ArrayList<Object> getSortedWidgetsAndShortcuts(Context context) {
        ArrayList<Object> widgetsAndShortcuts = new ArrayList<Object>();
        // The list mixes AppWidgetProviderInfo and ResolveInfo objects; the comparator handles
        // both.
        widgetsAndShortcuts.addAll(AppWidgetManager.getInstance(context).getInstalledProviders());
        Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        widgetsAndShortcuts.addAll(context.getPackageManager().queryIntentActivities(shortcutsIntent, 0));
        Collections.sort(widgetsAndShortcuts, new WidgetAndShortcutNameComparator(context.getPackageManager()));
        return widgetsAndShortcuts;
    }

    static class WidgetAndShortcutNameComparator implements Comparator<Object> {
        /**
         * Uses the default locale's collation rules.
         */
        private final Collator mCollator = Collator.getInstance();
        private final PackageManager mPackageManager;
        /**
         * Labels are cached per object, so loadLabel runs once per entry during the sort.
         */
        private final HashMap<Object, String> mLabelCache = new HashMap<Object, String>();

        WidgetAndShortcutNameComparator(PackageManager pm) {
            mPackageManager = pm;
        }

        public final int compare(Object a, Object b) {
            return mCollator.compare(getLabel(a), getLabel(b));
        }

        private String getLabel(Object o) {
            String label = mLabelCache.get(o);
            if (label == null) {
                if (o instanceof AppWidgetProviderInfo) {
                    label = ((AppWidgetProviderInfo) o).label;
                } else {
                    label = ((ResolveInfo) o).loadLabel(mPackageManager).toString();
                }
                // A null label sorts as "", and surrounding spaces do not affect the order.
                label = label == null ? "" : label.trim();
                mLabelCache.put(o, label);
            }
            return label;
        }
    }

    /**
     * 2 (download) when the provider's package is not installed, 4 (pick another widget) when it
     * is installed but the widget cannot be bound.
     */
    public static int getDummyWidgetSubType(Context context, ComponentName provider) {
        if (provider != null && AppsConfigReader.isInstalled(context, provider.getPackageName())) {
            return LauncherSettings.Favorites.SUB_ITEM_TYPE_APP_WIDGET_INSTALL;
        }
        return LauncherSettings.Favorites.SUB_ITEM_TYPE_APP_WIDGET;
    }

    /**
     * Records an item written to the database by someone else (the default layout) in the model.
     */
    public static void saveDatabaseData(ItemInfo item) {
        synchronized (sBgLock) {
            addToBgModel(item);
        }
    }

    public static void addItemToDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY, boolean notify) {
        addItemToDatabaseHelper(context, item, container, screenId, cellX, cellY, null, notify, null);
    }

    /**
     * As above, with data as the item's intent.
     */
    public static void addItemToDatabase(Context context, ShortcutInfo item, long container,
            long screenId, int cellX, int cellY, Intent data, boolean notify) {
        addItemToDatabaseHelper(context, item, container, screenId, cellX, cellY, data, notify, null);
    }

    /**
     * As above, with icon written as the item's icon blob.
     */
    public static void addItemToDatabase(Context context, ShortcutInfo item, long container,
            long screenId, int cellX, int cellY, Intent data, boolean notify, byte[] icon) {
        addItemToDatabaseHelper(context, item, container, screenId, cellX, cellY, data, notify, icon);
    }

    /**
     * Gives the item a new id and inserts its row; the id is set before this returns.
     */
    private static void addItemToDatabaseHelper(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY, Intent data, boolean notify, byte[] icon) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        if (data != null) {
            ((ShortcutInfo) item).intent = data;
        }

        final ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // The id comes from the provider before the insert and is set on the item, so callers can
        // use it once this returns.
        item.id = LauncherAppState.getLauncherProvider().generateNewItemId();
        values.put(LauncherSettings.Favorites._ID, item.id);
        // Coordinates are written after onAddToDatabase's values and replace any it put.
        item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
        if (icon != null) {
            values.put(LauncherSettings.Favorites.ICON, icon);
        }
        // With notify false, the no-notification URI is used and observers of the favorites are
        // not told.
        context.getContentResolver().insert(notify ? LauncherSettings.Favorites.CONTENT_URI
                : LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
        // The model is updated only after the row exists.
        updateBgModel(item);
    }

    /**
     * Adds the item when it has no id yet, else moves its row.
     */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY) {
        // An item counts as new if either its container or its id is unset.
        if (item.container == ItemInfo.NO_ID || item.id == ItemInfo.NO_ID) {
            addItemToDatabase(context, item, container, screenId, cellX, cellY, false);
        } else {
            moveItemInDatabase(context, item, container, screenId, cellX, cellY);
        }
    }

    static void moveItemInDatabase(Context context, ItemInfo item, long container,
            long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;

        final ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.CONTAINER, item.container);
        values.put(LauncherSettings.Favorites.SCREEN, item.screenId);
        values.put(LauncherSettings.Favorites.CELLX, item.cellX);
        values.put(LauncherSettings.Favorites.CELLY, item.cellY);
        // Only the four location columns are written, plus the model lists.
        updateItemInDatabaseHelper(context, values, item);
    }

    /**
     * Writes all of the item's columns to its row.
     */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        final ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
        updateItemInDatabaseHelper(context, values, item);
    }

    private static void updateItemInDatabaseHelper(Context context, ContentValues values,
            ItemInfo item) {
        Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
        context.getContentResolver().update(uri, values, null, null);
        updateBgModel(item);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
        context.getContentResolver().delete(uri, null, null);
        synchronized (sBgLock) {
            // Folder contents are not touched here; they are removed from their FolderInfo
            // separately.
            sBgItemsIdMap.remove(item.id);
            sBgWorkspaceItems.remove(item);
            sBgAppWidgets.remove(item);
            if (item instanceof FolderInfo) {
                sBgFolders.remove(item.id);
            }
        }
    }

    /**
     * Stores one order entry of a container, replacing the entry of the same icon key.
     */
    public static void insertFolderHistory(Context context, long container, ContentValues values) {
        // Keeps at most one entry per container and icon key.
        deleteFolderHistoryOneRow(context, container, values.getAsInteger(LauncherSettings.FolderHistory.ICON_KEY));
        context.getContentResolver().insert(LauncherSettings.FolderHistory.CONTENT_URI, values);
    }

    /**
     * Replaces all order entries of a container.
     */
    public static void updateFolderHistory(Context context, long container, ContentValues[] values) {
        deleteFolderHistory(context, container);
        context.getContentResolver().bulkInsert(LauncherSettings.FolderHistory.CONTENT_URI, values);
    }

    public static void deleteFolderHistoryOneRow(Context context, long container, int iconKey) {
        context.getContentResolver().delete(LauncherSettings.FolderHistory.CONTENT_URI,
                LauncherSettings.FolderHistory.CONTAINER + "=? AND "
                        + LauncherSettings.FolderHistory.ICON_KEY + "=?",
                new String[] { String.valueOf(container), String.valueOf(iconKey) });
    }

    public static void deleteFolderHistory(Context context, long container) {
        context.getContentResolver().delete(LauncherSettings.FolderHistory.CONTENT_URI,
                LauncherSettings.FolderHistory.CONTAINER + "=?",
                new String[] { String.valueOf(container) });
    }

    /**
     * Identifies an app or shortcut item by what it starts: the component of its intent, or the
     * whole intent when it names none. Used to find duplicates.
     */
    public static class ShortcutKey {
        public ShortcutInfo info;

        public ShortcutKey(ShortcutInfo info) {
            this.info = info;
        }

        private Object getTarget() {
            if (info.intent == null) {
                return null;
            }
            ComponentName cn = info.intent.getComponent();
            // An intent with no component is compared by its whole URI string. All keys whose info
            // has a null intent are equal to each other.
            return cn != null ? cn : info.intent.toUri(0);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ShortcutKey)) {
                return false;
            }
            Object target = getTarget();
            Object other = ((ShortcutKey) o).getTarget();
            return target == null ? other == null : target.equals(other);
        }

        @Override
        public int hashCode() {
            Object target = getTarget();
            // Uses the same target as equals. The item's intent must not change while its key is
            // in a set, or the key can no longer be found.
            return target == null ? 0 : target.hashCode();
        }
    }

    public static class ShortcutHashSet extends HashSet<ShortcutKey> {
        /**
         * The key in the set equal to the given one, null when there is none.
         */
        public ShortcutKey getExistShortKey(ShortcutKey key) {
            // A linear scan that returns the stored key, with its own ShortcutInfo, which
            // contains() cannot give.
            Iterator<ShortcutKey> it = iterator();
            while (it.hasNext()) {
                ShortcutKey k = it.next();
                if (k.equals(key)) {
                    return k;
                }
            }
            return null;
        }
    }
}
