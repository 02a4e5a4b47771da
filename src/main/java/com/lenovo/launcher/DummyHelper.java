/*
 * Manages placeholder shortcuts and widgets for recommended apps by owning one DownloadSpan and
 * one image loader and sharing both with a shortcut helper and a widget helper. Almost every
 * public method delegates to one of those two helpers. onCreate must run before the helpers are
 * used, because it obtains the DownloadSpan and hands the shared objects to each helper. onDestory
 * stops the download handler and clears widgets. removeDownloadTask deletes a package's download
 * only when no recommend shortcut or widget for that package is still registered.
 */
package com.lenovo.launcher;

import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * DummyHelper is responsible for Dummy shortcuts management.
 */
public class DummyHelper {

    /**
     * Shared keys and dialog ids. onCreateDialog maps DIALOG_INSTALLED_APP to the shortcut helper
     * and DIALOG_DUMMY_WIDGET to the widget helper.
     */
    public interface DummyContant {

        static final boolean USE_RECOMMEND_GAMES = true;

        public static final String KEY_INFO_TITLE ="key_title";
        public static final String KEY_INFO_ICONBITMAP = "key_iconBitmap";
        public static final String KEY_INFO_PACKAGENAME = "key_packageName";
        static final String KEY_FOR_THEME_DUMMY_ICON ="dummy_icon";

        public static final int DIALOG_INSTALLED_APP = 10;
        public static final int DIALOG_DUMMY_WIDGET = 12;
    }

    /**
     * Null until onCreate. onDestory checks for null, so it can run without onCreate, but the
     * widget clearing still happens.
     */
    private DownloadSpan mDownloadSpan;
    /**
     * One loader shared by both helpers, so clearImageCache empties the cache that both use.
     */
    private LoadImageHelper mImageLoader = new LoadImageHelper();
    private ShortcutBindHelper mShortcutBindHelper = new ShortcutBindHelper();
    private WidgetBindHelper mWidgetBindHelper = new WidgetBindHelper();

    public void onCreate(Context context) {
        // Obtained before the helpers' onCreate calls because both receive it.
        mDownloadSpan = DownloadSpan.getInstance(context);
        mShortcutBindHelper.onCreate(context, mDownloadSpan, mImageLoader);
        mWidgetBindHelper.onCreate(context, mDownloadSpan, mImageLoader);
    }

    public void onDestory() {
        if (null != mDownloadSpan) {
            mDownloadSpan.terminate();
        }
        mWidgetBindHelper.clearWidgets();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * create dialog
     * 
     * @param id
     * @param args
     * @return the dialog for the id, or null
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Returns null for any id other than the two dialog constants.
        Dialog dialog = null;
        switch (id) {
        case DummyContant.DIALOG_INSTALLED_APP:
            dialog = mShortcutBindHelper.createDialog();
            break;

        case DummyContant.DIALOG_DUMMY_WIDGET:
            dialog = mWidgetBindHelper.createDialog();
            break;

        default:
            break;
        }
        return dialog;
    }
    
    /**
     * Takes the package from a ShortcutInfo's packageName or a widget's provider package. For any
     * other ItemInfo type, nothing is deleted.
     */
    public void removeDownloadTask(ItemInfo info) {
        String pkgName = null;
        if (info instanceof ShortcutInfo) {
            pkgName = ((ShortcutInfo) info).packageName;
        } else if (info instanceof LauncherAppWidgetInfo) {
            pkgName = ((LauncherAppWidgetInfo) info).providerName.getPackageName();
        }
        
        if (null != pkgName) {
            boolean removePackage = true;
            
            List<ShortcutInfo> list = getRecommendItem(pkgName);
            List<LauncherAppWidgetInfo> widgetList = getRecommendWidgets(pkgName);
            // && binds tighter than ||, so the task is kept when either the shortcut list or the
            // widget list for the package is non-empty.
            if (list != null && !list.isEmpty() || (widgetList != null && !widgetList.isEmpty())) {
                removePackage = false;
            }
            
            // Only in this case is the download task for the item and package deleted through
            // DownloadSpan.
            if(removePackage)
            mDownloadSpan.deleteTask(info, pkgName);
        }
    }
    
    public DownloadSpan getDownloadHandler() {
        return mDownloadSpan;
    }
    
    /* below methods is called for shortcut follow..*/
    
    public void bindShortcutItem(ShortcutInfo shortcutInfo, View shortcutView) {
        mShortcutBindHelper.bindShortcutItem(shortcutInfo, shortcutView);
    }

    public void handleDummyApp(ShortcutInfo info) {
        mShortcutBindHelper.handleDummyApp(info);
    }

    /**
     * The forSearch variant is the one DummyForSearchHelper's handler calls after placing a search
     * shortcut.
     */
    public void handleDummyApp(ShortcutInfo info, boolean forSearch) {
        mShortcutBindHelper.handleDummyApp(info, forSearch);
    }

    public void uninstallConfirm(ItemInfo item) {
        mShortcutBindHelper.uninstallConfirm(item);
    }


    public void bindCacheItems(ShortcutInfo info, View shortcutView) {
        mShortcutBindHelper.bindCacheItems(info, shortcutView);
    }

    public Bitmap getShortcutIconByResource(Intent.ShortcutIconResource iconRes) { 
        return mShortcutBindHelper.getShortcutIconByResource(iconRes);
    }

    /**
     * Returns a LinkedList; callers such as DummyForSearchHelper read its first element as the
     * package's item.
     */
    public LinkedList<ShortcutInfo> getRecommendItem(String packageName) { 
        return mShortcutBindHelper.getRecommendItem(packageName);
    }

    public void applyDummyActiveIconView(ActiveIconView view, ShortcutInfo info) {
        mShortcutBindHelper.applyDummyActiveIconView(view, info);
    }

/************ below methods is for widget use********************/
    
    public boolean isDummyAppWidgetPick(int requestCode) { 
        return mWidgetBindHelper.isDummyAppWidgetPick(requestCode);
    }
    
    /**
     * From here on, the widget methods pass their arguments unchanged to WidgetBindHelper.
     */
    public void rebindAppWidget(int appWidgetId, long container,
            long screenId, AppWidgetHostView layoutView,
            AppWidgetProviderInfo info) {
        mWidgetBindHelper.rebindAppWidget(appWidgetId, container, screenId, layoutView, info);
    }
    
    public boolean completeAddAppWidget(int appWidgetId, long container,
            long screenId, AppWidgetHostView layoutView,
            AppWidgetProviderInfo info) {
        return mWidgetBindHelper.completeAddAppWidget(appWidgetId, container, screenId, layoutView, info);
    }
    
    public void recommendWidgetInstallCheck(List<LauncherAppWidgetInfo> widgets) { 
        mWidgetBindHelper.recommendWidgetInstallCheck(widgets);
    }
    
    public void bindNullInfoAppWidget(LauncherAppWidgetInfo item) { 
        mWidgetBindHelper.bindNullInfoAppWidget(item);
    }

    public void bindDummyWidget(LauncherAppWidgetInfo item, AppWidgetProviderInfo dummyPack) {
        mWidgetBindHelper.bindDummyWidget(item, dummyPack);
    }

    public void replaceWithDummyWidget(LauncherAppWidgetInfo item, HashSet<String> widgetInPackage) { 
        mWidgetBindHelper.replaceWithDummyWidget(item, widgetInPackage);
    }
    
    public ArrayList<LauncherAppWidgetInfo> getRecommendWidgetList() { 
        return mWidgetBindHelper.getRecommendWidgetList();
    }
    /**
     * add a launcher widget info to dummy widget manager
     * 
     * @param info
     */
    public void addRecommendWidget(LauncherAppWidgetInfo info) {
        mWidgetBindHelper.addRecommendWidget(info);
    }

    public List<LauncherAppWidgetInfo> getRecommendWidgets(String packageName) { 
        return mWidgetBindHelper.getRecommendWidgets(packageName);
    }

    public boolean containsRecommendWidget(String packageName) { 
        return mWidgetBindHelper.containsRecommendWidget(packageName);
    }

    /* remove item in dummy widget manager*/
    public void removeRecommendWidgets(String packageName) { 
        mWidgetBindHelper.removeRecommendWidgets(packageName);
    }

    /* remove item in dummy widget manager*/
    public void removeRecommendWidget(ComponentName cn) { 
        mWidgetBindHelper.removeRecommendWidget(cn);
    }

    public void rebindRecommendWidget(String[] packages) { 
        mWidgetBindHelper.rebindRecommendWidget(packages);
    }

    public boolean bindWidgetByProviderFirst(LauncherAppWidgetInfo info) {
        return mWidgetBindHelper.bindWidgetByProviderFirst(info);
    }

    public boolean bindAppWidgetByProvider(LauncherAppWidgetInfo info) { 
        return mWidgetBindHelper.bindAppWidgetByProvider(info);
    }
    
    public void resetLastClickedDummyWidget() { 
        mWidgetBindHelper.resetLastClickedDummyWidget();
    }

    
    /**
     * Clears the loader shared by the shortcut and widget helpers.
     */
    public void clearImageCache() {
        mImageLoader.clear();
    }

}
