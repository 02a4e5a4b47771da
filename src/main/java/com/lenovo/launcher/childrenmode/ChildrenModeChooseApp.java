/*
 * Builds the two lists of a children-mode app picker: installed apps allowed in children mode,
 * read from ChildrenModeDB and matched by title, and all other installed apps. A synchronized
 * class-level cache of launchable apps (mAllApps) feeds both loaders. Each loader runs off the
 * main thread, reloads when PackageIntentReceiver reports a package or external-storage broadcast
 * or when InterestingConfigChanges sees a relevant configuration change, and hands its result to
 * its ListFragment. The fragments keep their rows in the static lists mChildrenAppList and
 * mAllAppList. The add and delete icons move a row from one fragment to the other through the
 * FragmentManager, and moves that write the database set isChangeDB.
 */
package com.lenovo.launcher.childrenmode;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.IconCache;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.List;

public class ChildrenModeChooseApp {

    /**
     * Backing list for AllAppListFragment; onLoadFinished refills it in place, so a reference
     * returned by getAllAppList keeps seeing the current rows.
     */
    static ArrayList<ShortcutInfo> mAllAppList = new ArrayList<ShortcutInfo>();
    /**
     * Backing list for ChildrenAppListFragment, refilled in place by its onLoadFinished and edited
     * by delListItem and isExistItem.
     */
    private static ArrayList<ShortcutInfo> mChildrenAppList = new ArrayList<ShortcutInfo>();
    /**
     * Cache of every launchable app built by getAllApps; it is rebuilt only when empty or after
     * setSystemAppListChanged(true).
     */
    private static ArrayList<ShortcutInfo> mAllApps = new ArrayList<ShortcutInfo>();
    /**
     * Set to true whenever a move in the children list writes the database; read back through
     * getAppListChangedStatus and reset only by setDBChanged.
     */
    private static boolean isChangeDB = false;
    /**
     * When true, the next getAllApps call discards the cache and requeries the package manager,
     * then clears the flag.
     */
    private static boolean isSystemAppListChanged = false;
    public static void setSystemAppListChanged(boolean isChanged) {
        isSystemAppListChanged = isChanged;
    }

    public static void setDBChanged(boolean isChanged) {
        isChangeDB = isChanged;
    }

    public static boolean getAppListChangedStatus() {
        return isChangeDB;
    }

    /**
     * Opens a fresh ChildrenModeDB on each call and runs the same title matching as
     * ChildrenAppListLoader, on the caller's thread.
     */
    public static ArrayList<ShortcutInfo> getChildrenAppList(Context context) {
        ChildrenModeDB db = new ChildrenModeDB(context);
        return getChildrenApps(context, db);
    }

    public static ArrayList<ShortcutInfo> getAllAppList() {
        return mAllAppList;
    }

    // Launcher packages (and the theme center on CMCC TD builds) are never offered.
    public static boolean filterLauncherPkg(Context context, String name) {
        // A null name returns false, so an activity with no package name is not filtered. For
        // example, "com.lenovo.launcher.theme" matches the second prefix and returns true, while
        // "com.lenovo.themecenter" returns true only when getVerisonCMCCTDConfiguration returns
        // true.
        boolean result = false;
        if (name != null) {
            boolean isLauncherApk = false;
            isLauncherApk |= name.startsWith("com.lenovo.launcherhd");
            isLauncherApk |= name.startsWith("com.lenovo.launcher");
            isLauncherApk |= name.startsWith("com.lenovo.xlauncher");
            isLauncherApk |= name.startsWith("com.qigame.lock.");
            result = name.startsWith("com.lenovo.themecenter") && SettingsValue.getVerisonCMCCTDConfiguration(context);
            isLauncherApk |= result;
            result = isLauncherApk;
        }
        return result;
    }

    /**
     * Synchronized on the class, so it shares one lock with getChildrenApps, which calls it while
     * holding that lock; the two loaders cannot build the cache at the same time.
     */
    private synchronized static ArrayList<ShortcutInfo> getAllApps(Context context) {

        // Package broadcasts only make the loaders reload; without this flag a reload reuses the
        // cached list and does not see newly installed or removed apps.
        if (isSystemAppListChanged) {
            mAllApps.clear();
            isSystemAppListChanged = false;
        } 
        // An empty cache also triggers a rebuild, so a device that returns no launchable apps
        // queries again on every call.
        if (mAllApps == null || mAllApps.size() <= 0) {
            final LauncherAppState appState = LauncherAppState.getInstance();
            IconCache mIconCache = appState.getIconCache();

            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            final PackageManager mPm = context.getPackageManager();
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The string is passed as the intent action, and CATEGORY_DEFAULT is added because
            // implicit activity queries only match activities that declare it.
            final Intent activeIconIntent = new Intent("android.intent.category.ACTIVE_ICON", null);
            activeIconIntent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> apps = mPm.queryIntentActivities(mainIntent, PackageManager.GET_SIGNATURES);
            List<ResolveInfo> activeIcons = mPm.queryIntentActivities(activeIconIntent, 0);
            List<ResolveInfo> temp = new ArrayList<ResolveInfo>();
            // Removes from the launcher list each activity whose package and class both match an
            // active-icon activity. For example, apps [X/.Main, Y/.Main] and activeIcons [Y/.Main]
            // give temp [Y/.Main], leaving apps as [X/.Main]. A launcher entry that matches
            // several active-icon entries is added to temp more than once, and removeAll still
            // removes it.
            if (activeIcons != null && !activeIcons.isEmpty()) {
                ResolveInfo app;
                ResolveInfo active;
                int appSize = apps.size();
                int activeSize = 0;
                for (int i = 0; i < appSize; i++) {
                    app = apps.get(i);
                    activeSize = activeIcons.size();
                    for (int j = 0; j < activeSize; j++) {
                        active = activeIcons.get(j);
                        // The class-name null checks keep equals from being called on a null name.
                        if (app.activityInfo.packageName.equals(active.activityInfo.packageName) && app.activityInfo.name != null && active.activityInfo.name != null
                                && app.activityInfo.name.equals(active.activityInfo.name)) {
                            temp.add(app);
                        }
                    }
                }
                if (!temp.isEmpty()) {
                    apps.removeAll(temp);
                }
            }

            ShortcutInfo newInfo = null;
            // Each surviving activity becomes a ShortcutInfo through AppInfo.makeShortcut; the
            // five-argument AppInfo constructor is chosen when activeIcons contains the
            // ResolveInfo.
            for (ResolveInfo app : apps) {
                if (filterLauncherPkg(context, app.activityInfo.packageName))
                    continue;
                if (activeIcons != null && activeIcons.contains(app)) {
                    newInfo = new AppInfo(mPm, app, mIconCache, null, true).makeShortcut();
                } else {
                    newInfo = new AppInfo(mPm, app, mIconCache, null).makeShortcut();
                }
                // The icon is taken from the shared IconCache by the shortcut's intent, so list
                // rows show the same icon as the launcher cache.
                newInfo.setIcon(mIconCache.getIcon(newInfo.intent));
                mAllApps.add(newInfo);
            }
 
            return mAllApps;
        }
        return mAllApps;

    }
    
    /**
     * Keeps the database order. Each stored title is matched against the cached apps by exact
     * title, and only the first match is used. A stored title with no installed match is deleted
     * from the database as a side effect. For example, DB ["Clock", "Gone"] against installed
     * titles [Clock, Camera] returns [Clock] and deletes "Gone".
     */
    private synchronized static ArrayList<ShortcutInfo> getChildrenApps(Context context, ChildrenModeDB db) {
        String srcTitle;
        String desTitle;
        ArrayList<String> dbList = db.dbQuerry();
        ArrayList<ShortcutInfo> allApps = getAllApps(context); 
        ArrayList<ShortcutInfo> apps = new ArrayList<ShortcutInfo>();
        ShortcutInfo info;
        boolean isExist = false;
        int dbSize = dbList.size();
        int allAppSize = allApps.size();
        for (int i = 0; i < dbSize; i++) {
            srcTitle = dbList.get(i);
            isExist = false;
            for (int j = 0; j < allAppSize; j++) {
                info = allApps.get(j);
                // Assumes every cached ShortcutInfo has a non-null title; a null title would throw
                // here.
                desTitle = info.title.toString();
                if (srcTitle.equals(desTitle)) {
                    apps.add(info);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                db.dbDeleteItem(srcTitle);
            }
        }
        return apps;
    }

    /**
     * Right-hand list of apps allowed in children mode. It loads through ChildrenAppListLoader and
     * writes every add or remove to ChildrenModeDB.
     */
    public static class ChildrenAppListFragment extends ListFragment
            implements LoaderCallbacks<ArrayList<ShortcutInfo>> {
        private AppListAdapter mAdapter;
        private ChildrenModeDB mChildrenModeDB;
        private IconCache mIconCache;
        FragmentManager fm;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The same ChildrenModeDB instance is handed to the loader in onCreateLoader, so loads
            // and edits go through one object.
            mChildrenModeDB = new ChildrenModeDB(getActivity());
            final LauncherAppState appState = LauncherAppState.getInstance();
            mIconCache = appState.getIconCache();
            getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            fm = getActivity().getFragmentManager();
            mAdapter = new AppListAdapter(getActivity());
            setListAdapter(mAdapter);
            // Shows the progress indicator until onLoadFinished reveals the list; loader id 0 is
            // scoped to this fragment's own LoaderManager, so AllAppListFragment can use the same
            // id.
            setListShown(false);
            getLoaderManager().initLoader(0, null, this);
        }

        public ArrayList<ShortcutInfo> getData() {
            return mChildrenAppList;
        }

        /**
         * Deletes by title, the key the database uses. When the title is null, null is passed to
         * dbDeleteItem. The row at index i is then dropped, the adapter is refilled and the change
         * flag is set.
         */
        final void delListItem(int i) {
            ShortcutInfo info = mChildrenAppList.get(i);
            String title = null;
            if (info.title != null) {
                title = info.title.toString();
            }
            mChildrenModeDB.dbDeleteItem(title);
            mChildrenAppList.remove(i);            
            mAdapter.setData(mChildrenAppList);
            setDBChanged(true);
        }

        /**
         * Despite its name this adds the app when it is missing. Apps are compared by component
         * class name. On a match it returns true and changes nothing. Otherwise it inserts the app
         * into the database, appends it, refreshes the adapter, scrolls to the new last row, sets
         * the change flag and returns false. An app with no component class never matches, so it
         * is always added.
         */
        public boolean isExistItem(ShortcutInfo info) {
            String SrcClassName = null;
            ShortcutInfo tInfo = null;
            if ((info.intent.getComponent() != null) && (info.intent.getComponent().getClassName() != null)) {
                SrcClassName = info.intent.getComponent().getClassName().toString();
            }
            int listSize = mChildrenAppList.size(); 
            for (int i = 0; i < listSize; i++) {
                String DesClassName = null;
                tInfo=mChildrenAppList.get(i);
                if ((tInfo.intent.getComponent() != null) && (tInfo.intent.getComponent().getClassName() != null)) {
                    DesClassName = tInfo.intent.getComponent().getClassName().toString();
                }
                if ((SrcClassName != null) && (SrcClassName.equals(DesClassName))) {
                    return true;
                }
            }
            mChildrenModeDB.dbInsertItem(info);           
            mChildrenAppList.add(info);
            mAdapter.setData(mChildrenAppList);
            setSelection(mChildrenAppList.size()-1);
            setDBChanged(true);
            return false;
        }

        @Override
        public Loader<ArrayList<ShortcutInfo>> onCreateLoader(int id, Bundle args) {
            return new ChildrenAppListLoader(getActivity(), mChildrenModeDB);
        }

        /**
         * Copies the loaded rows into the static list instead of replacing it. The list appears
         * with an animation only when the fragment is resumed.
         */
        @Override
        public void onLoadFinished(Loader<ArrayList<ShortcutInfo>> loader, ArrayList<ShortcutInfo> data) {
            mChildrenAppList.clear();
            mChildrenAppList.addAll(data);
            mAdapter.setData(mChildrenAppList);
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<ShortcutInfo>> loader) {
            // Empties only the adapter; mChildrenAppList keeps its rows.
            mAdapter.setData(null);
        }

        public class AppListAdapter extends ArrayAdapter<ShortcutInfo> {
            private final LayoutInflater mInflater;

            public AppListAdapter(Context context) {
                // This constructor makes ArrayAdapter keep its own internal list, so setData
                // copies rows into it rather than sharing the fragment's list.
                super(context, android.R.layout.simple_list_item_2);
                mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * Always clears first, so the adapter shows exactly the given rows; null leaves it
             * empty.
             */
            public void setData(List<ShortcutInfo> data) {
                clear();
                if (data != null) {
                    addAll(data);
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    // Inflated with a null parent, so layout parameters from the root of the item
                    // layout are not applied.
                    view = mInflater.inflate(R.layout.children_app_list_item, null);
                } else {
                    view = convertView;
                }

                ShortcutInfo item = getItem(position);
                ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(
                        Utilities.createIconDrawable(item.getIcon(mIconCache)));
                ((TextView)view.findViewById(R.id.text)).setText(item.title);
                ImageView mImageView = (ImageView)view.findViewById(R.id.del_icon);  
                mImageView.setOnClickListener(new OnClickListener(){  
                    @Override
                    public void onClick(View v) {  
                        // Move the app back into the all-apps list, then drop it here.
                        AllAppListFragment mfm = (AllAppListFragment) fm.findFragmentById(R.id.children_all_applist);
                        // The return value is ignored: the row is removed here whether or not the
                        // all-apps list already held it.
                        mfm.isExistItem(getItem(position));
                        delListItem(position);  
                    }
                });  
                return view;
            }
        }
    }
    /**
     * Background loader for the children list. It caches its last result in mApps and redelivers
     * it on restart. It reloads when PackageIntentReceiver or a relevant configuration change
     * marks its content as changed.
     */
    public static class ChildrenAppListLoader extends AsyncTaskLoader<ArrayList<ShortcutInfo>> {
        final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
        final PackageManager mPm;
        ArrayList<ShortcutInfo> mApps;
        PackageIntentReceiver mPackageObserver;
        ChildrenModeDB mDB;

        public ChildrenAppListLoader(Context context, ChildrenModeDB db) {
            super(context);
            mDB = db;
            mPm = getContext().getPackageManager();
        }

        @Override
        public ArrayList<ShortcutInfo> loadInBackground() {
            // Runs on the loader's worker thread and waits for the class lock shared with
            // getAllApps, so it can also prune stale database rows.
            return getChildrenApps(getContext(), mDB);
        }

        @Override
        public void deliverResult(ArrayList<ShortcutInfo> apps) {
            if (isReset() && apps != null) {
                onReleaseResources(apps);
            }
            List<ShortcutInfo> oldApps = apps;
            mApps = apps;

            if (isStarted()) {
                super.deliverResult(apps);
            }

            if (oldApps != null) {
                onReleaseResources(oldApps);
            }
        }

        @Override
        protected void onStartLoading() {
            // Redelivers cached data at once so the list shows without waiting for a new load.
            if (mApps != null) {
                deliverResult(mApps);
            }

            // The receiver registers itself in its constructor, so it is created once per start
            // cycle and removed again in onReset.
            if (mPackageObserver == null) {
                mPackageObserver = new PackageIntentReceiver(this);
            }

            boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());
            // Loads when a broadcast marked the content changed while stopped, when nothing is
            // cached yet, or when the configuration changed in a way that affects labels or
            // layout.
            if (takeContentChanged() || mApps == null || configChange) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Only cancels the running load; mApps is kept so the next start can redeliver it.
            cancelLoad();
        }

        @Override
        public void onCanceled(ArrayList<ShortcutInfo> apps) {
            super.onCanceled(apps);
            onReleaseResources(apps);
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            if (mApps != null) {
                onReleaseResources(mApps);
                mApps = null;
            }

            if (mPackageObserver != null) {
                // unregisterReceiver removes both registrations made in the receiver's
                // constructor, the package filter and the external-storage filter.
                getContext().unregisterReceiver(mPackageObserver);
                mPackageObserver = null;
            }
        }

        protected void onReleaseResources(List<ShortcutInfo> apps) {
        }
    }

    /**
     * Left-hand list of installed apps not yet in children mode. It loads through AppListLoader
     * and never writes the database itself.
     */
    public static class AllAppListFragment extends ListFragment
            implements LoaderCallbacks<ArrayList<ShortcutInfo>> {

        AppListAdapter mAdapter;
        private ChildrenModeDB mChildrenModeDB;
        private IconCache mIconCache;
        FragmentManager fm;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            mChildrenModeDB = new ChildrenModeDB(getActivity());
            final LauncherAppState appState = LauncherAppState.getInstance();
            mIconCache = appState.getIconCache();
            fm = getActivity().getFragmentManager();
            mAdapter = new AppListAdapter(getActivity());
            getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            setListAdapter(mAdapter);
            setListShown(false);
            getLoaderManager().initLoader(0, null, this);
        }

        /**
         * Mirrors the children version: it appends the app when its component class name is not
         * already in mAllAppList and returns false; on a match it returns true and changes
         * nothing. Unlike the children version it does not touch the database or the change flag.
         */
        public boolean isExistItem(ShortcutInfo info) {
            String SrcClassName = null;
            ShortcutInfo tInfo;
            if ((info.intent.getComponent() != null) && (info.intent.getComponent().getClassName() != null)) {
                SrcClassName = info.intent.getComponent().getClassName().toString();
            }
            int listSize = mAllAppList.size();
            for (int i = 0; i < listSize; i++) {
                String DesClassName = null;
                tInfo=mAllAppList.get(i);
                if ((tInfo.intent.getComponent() != null) && (tInfo.intent.getComponent().getClassName() != null)) {
                    DesClassName = tInfo.intent.getComponent().getClassName().toString();
                }
                if ((SrcClassName != null) && (SrcClassName.equals(DesClassName))) {
                    return true;
                }
            }
            mAllAppList.add(info);
            mAdapter.setData(mAllAppList);
            setSelection(mAllAppList.size() - 1);
            return false;
        }

        @Override
        public Loader<ArrayList<ShortcutInfo>> onCreateLoader(int id, Bundle args) {
            // The database is passed so the loader can leave out apps already stored for children
            // mode.
            return new AppListLoader(getActivity(), mChildrenModeDB);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<ShortcutInfo>> loader, ArrayList<ShortcutInfo> data) {
            // Refills the shared static list in place, the list that getAllAppList returns.
            mAllAppList.clear();
            mAllAppList.addAll(data);
            mAdapter.setData(mAllAppList);
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<ShortcutInfo>> loader) {
            // Empties only the adapter; mAllAppList keeps its rows.
            mAdapter.setData(null);
        }

        public class AppListAdapter extends ArrayAdapter<ShortcutInfo> {
            private final LayoutInflater mInflater;

            public AppListAdapter(Context context) {
                super(context, android.R.layout.simple_list_item_2);
                mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            public void setData(List<ShortcutInfo> data) {
                clear();
                if (data != null) {
                    addAll(data);
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.all_app_list_item, null);
                } else {
                    view = convertView;
                }

                ShortcutInfo item = getItem(position);
                ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(
                        Utilities.createIconDrawable(item.getIcon(mIconCache)));
                ((TextView)view.findViewById(R.id.text)).setText(item.title);
                ImageView mImageView = (ImageView)view.findViewById(R.id.add_icon);  
                mImageView.setOnClickListener(new OnClickListener(){  
                    @Override
                    public void onClick(View v) {  
                        // Move the app into the children list, then drop it here.
                        ChildrenAppListFragment mfm = (ChildrenAppListFragment) fm.findFragmentById(R.id.children_applist);
                        // isExistItem on the children fragment writes the app to the database
                        // before this row is removed locally.
                        mfm.isExistItem(getItem(position));
                        // Removes by the position captured when the view was bound.
                        mAllAppList.remove(position);
                        mAdapter.setData(mAllAppList);
                    }
                });
                return view;
            }
        }
    }

    /**
     * Same caching, reload and receiver lifecycle as ChildrenAppListLoader, but it produces the
     * complement of the children list.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<ShortcutInfo>> {
        final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
        final PackageManager mPm;
        ArrayList<ShortcutInfo> mApps;
        PackageIntentReceiver mPackageObserver;
        ChildrenModeDB mDB;

        public AppListLoader(Context context, ChildrenModeDB db) {
            super(context);
            mDB = db;
            mPm = getContext().getPackageManager();
        }

        // All installed apps except those already stored in the children-mode database.
        @Override
        public ArrayList<ShortcutInfo> loadInBackground() {
            String srcTitle;
            String desTitle;
            ArrayList<String> dbList = mDB.dbQuerry();
            ArrayList<ShortcutInfo> allApps = getAllApps(getContext());
            ArrayList<ShortcutInfo> apps = new ArrayList<ShortcutInfo>();
            // Works on a copy so the removals below do not shrink the shared mAllApps cache.
            apps.addAll(allApps);
            ShortcutInfo info;
            int dbSize = dbList.size();
            int allAppSize;

            // For each stored title, removes the first app with that exact title. The size is
            // reread on every pass because the list shrinks. For example, apps [A, B, C] with DB
            // [B] give [A, C]; a second app also titled B would stay.
            for (int i = 0; i < dbSize; i++) {
                srcTitle = dbList.get(i);
                allAppSize = apps.size();
                for (int j = 0; j < allAppSize; j++) {
                    info = apps.get(j);
                    desTitle = info.title.toString();
                    if (srcTitle.equals(desTitle)) {
                        apps.remove(j);
                        break;
                    }
                }
            }
            return apps;
        }

        @Override
        public void deliverResult(ArrayList<ShortcutInfo> apps) {
            if (isReset() && apps != null) {
                onReleaseResources(apps);
            }
            List<ShortcutInfo> oldApps = apps;
            mApps = apps;

            if (isStarted()) {
                super.deliverResult(apps);
            }

            if (oldApps != null) {
                onReleaseResources(oldApps);
            }
        }

        @Override
        protected void onStartLoading() {
            if (mApps != null) {
                deliverResult(mApps);
            }

            if (mPackageObserver == null) {
                mPackageObserver = new PackageIntentReceiver(this);
            }

            boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());
            // The first start always loads, because mApps is still null.
            if (takeContentChanged() || mApps == null || configChange) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(ArrayList<ShortcutInfo> apps) {
            super.onCanceled(apps);
            onReleaseResources(apps);
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            if (mApps != null) {
                onReleaseResources(mApps);
                mApps = null;
            }

            if (mPackageObserver != null) {
                getContext().unregisterReceiver(mPackageObserver);
                mPackageObserver = null;
            }
        }

        protected void onReleaseResources(List<ShortcutInfo> apps) {
        }
    }
    /**
     * Tracks the last configuration and display density seen by one loader. On the first call the
     * stored density is 0, so any real density counts as a change and forces a load.
     */
    public static class InterestingConfigChanges {
        final Configuration mLastConfiguration = new Configuration();
        int mLastDensity;
        boolean applyNewConfig(Resources res) {
            // updateFrom copies the new values into mLastConfiguration and returns a bit mask of
            // the fields that differed; only locale, UI mode and screen layout bits count here.
            int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE |
                    ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                // The density is stored only when a change is reported. For example, a first call
                // at 320 dpi returns true and stores 320; a later call still at 320 dpi with no
                // counted configuration change returns false.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }
    /**
     * Links package events to a loader: any matching broadcast calls onContentChanged, which
     * forces a load while the loader is started or otherwise marks the content changed for the
     * next start.
     */
    public static class PackageIntentReceiver extends BroadcastReceiver {
        final AsyncTaskLoader<ArrayList<ShortcutInfo>> mLoader;

        public PackageIntentReceiver(AsyncTaskLoader<ArrayList<ShortcutInfo>> loader) {
            mLoader = loader;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // The package actions carry a package: data URI, so the scheme is needed for that
            // filter to match them.
            filter.addDataScheme("package");
            mLoader.getContext().registerReceiver(this, filter);
            // The external-application broadcasts carry no data URI, so they need a second filter
            // without a scheme.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            mLoader.getContext().registerReceiver(this, sdFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mLoader.onContentChanged();
        }
    }
}
