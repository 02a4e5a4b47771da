/*
 * Binds shortcut items to their views, icons and a download queue. onCreate must run first: it
 * casts the context to Launcher and stores the inflater, the shared icon cache, the DownloadSpan
 * and the LoadImageHelper that the other methods read. The two bind methods hand buffered items to
 * the image helper. When the helper's callback fires, they clear the buffer flags and redraw the
 * icon on either a BubbleTextView or an ActiveIconView. The handleDummyApp overloads pause or
 * resume a started download, or queue a new one. createDialog builds a prompt whose positive
 * button starts the queued task.
 */
package com.lenovo.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.customui.LeAlertDialog;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

import java.util.LinkedList;

public class ShortcutBindHelper
{
    /**
     * Set in onCreate from the context, which must be a Launcher; it supplies the package manager,
     * resources, dialogs and recommendation lists used below.
     */
    private Launcher mLauncher;
    private DownloadSpan mDownloadSpan;
    private LayoutInflater mInflater;
    private LoadImageHelper mImageHelper;
    /**
     * Shared cache from LauncherAppState; it provides icons and the dummy icon returned when a
     * resource lookup fails.
     */
    private IconCache mIconCache;
    
    /**
     * Call this before any other method, because every field stays null until here; a context that
     * is not a Launcher makes the cast throw ClassCastException.
     */
    public void onCreate(Context context, DownloadSpan downSapn, LoadImageHelper ih)
    {
        mLauncher = (Launcher)context;
        mInflater = mLauncher.getInflater();;
        
        mIconCache = LauncherAppState.getInstance().getIconCache();        
        
        mDownloadSpan = downSapn;
        mImageHelper = ih;
    }    
    
    /**
     * Does nothing unless the item is still marked as using the buffer and has a resolveInfo, so
     * the view keeps what it shows. The real icon is applied later, whenever the helper calls
     * downloadImage, so the view may change after this method returns.
     */
    public void bindShortcutItem(final ShortcutInfo shortcutIfno, View item)
    {
        final ShortcutInfo info = shortcutIfno; 
        if (info.mUseBuffer && info.resolveInfo != null)
        {
            LoadImageHelper.BubbleImageHolder holder = new LoadImageHelper.BubbleImageHolder();
            holder.info = shortcutIfno;
            holder.view = item;
            
            mImageHelper.fetchData(holder, new LoadImageHelper.ImageDowload()
            {
                @Override
                public void downloadImage(LoadImageHelper.BubbleImageHolder holder)
                {
                    // Clearing both fields makes any later bind of the same item skip the fetch,
                    // because the guard above needs both to be set.
                    holder.info.mUseBuffer = false;
                    holder.info.resolveInfo = null;
                    if (holder.view instanceof BubbleTextView)
                    {
                        BubbleTextView shortcutView = (BubbleTextView)holder.view;
                        // The icon goes in the top compound drawable slot, so it sits above the
                        // title text.
                        shortcutView.setCompoundDrawablesWithIntrinsicBounds(null
                                , new FastBitmapDrawable(holder.info.getIcon())
                                , null, null);
                        shortcutView.setText(holder.info.title);
                        shortcutView.invalidate();
                    }
                    else if (holder.view instanceof ActiveIconView)
                    {
                        ActiveIconView shortcutView = (ActiveIconView)holder.view;
                        // Builds a fresh icon view for the package; the flag passed next is true
                        // only when the item's container equals -101.
                        View v = ActiveIconUtil.getActiveIconView(mLauncher, holder.info.packageName,
                                                                  holder.info, mIconCache);
                        shortcutView.applyFromShortcutInfoThoroughly(info, v, 
                                         holder.info.container == -101L);                        
                    }
                }
                // Empty body; this binding ignores widget results.
                @Override
                public void downloadWidget(LoadImageHelper.AppWidgetHolder holder)
                {
                    
                }            
            });
        }
        
    }
    
    /**
     * Once a download has started this works as a toggle: a paused download resumes and a running
     * one pauses, and listeners are notified before the DownloadSpan call. Before a start, only
     * items with a non-zero subItemType are handled: the icon is flattened to bytes and sent with
     * the package name to the download dialog, then the item is queued. Items with subItemType 0
     * are ignored.
     */
    public void handleDummyApp(ShortcutInfo info)
    {
        if (info.isStartDownload) {
            if (info.isDownloadPause) {
                info.isDownloadPause = false;
                info.notifyRecommendStatusChange();
                mDownloadSpan.resumeTask(info, info.packageName);
            } else {
                info.isDownloadPause = true;
                info.notifyRecommendStatusChange();
                mDownloadSpan.pauseTask(info.packageName);
            }
        } else {
            if (info.subItemType != 0) {
                Bundle args = new Bundle();
                args.putByteArray("key_iconBitmap",
                        ItemInfo.flattenBitmap(info.getIcon(mIconCache)));
                args.putString("key_packageName", info.packageName);
                mLauncher.showDialog(LAUNCHER_DIALOG_DOWNLOAD_ID, args);
                // The task is only queued here; it runs after a later startTask call, such as the
                // one behind createDialog's positive button.
                mDownloadSpan.addTask(info);
            }
        }
    }
    
    /**
     * Pauses or resumes a started download exactly as the one-argument overload does. For a
     * not-yet-started item with non-zero subItemType, a search caller queues and starts the task
     * at once with no dialog. Other callers queue it first and then show the download dialog, the
     * reverse of the other overload's order.
     */
    public void handleDummyApp(ShortcutInfo info, boolean isSearch){
        if (info.isStartDownload) {
            if (info.isDownloadPause) {
                info.isDownloadPause = false;
                info.notifyRecommendStatusChange();
                mDownloadSpan.resumeTask(info, info.packageName);
            } else {
                info.isDownloadPause = true;
                info.notifyRecommendStatusChange();
                mDownloadSpan.pauseTask(info.packageName);
            }
        } else {
            if (info.subItemType != 0) {
                if(isSearch){
                    mDownloadSpan.addTask(info);
                    mDownloadSpan.startTask();
                }else{
                    mDownloadSpan.addTask(info);
                    Bundle args = new Bundle();
                    args.putByteArray("key_iconBitmap",
                            ItemInfo.flattenBitmap(info.getIcon(mIconCache)));
                    args.putString("key_packageName", info.packageName);
                    mLauncher.showDialog(LAUNCHER_DIALOG_DOWNLOAD_ID, args);
                }               
            }
        }
    }
    
    /**
     * Removes the download task through the Launcher only when the item has a non-zero
     * subItemType, is a ShortcutInfo and onCreate supplied a DownloadSpan; other items are left as
     * they are.
     */
    public void uninstallConfirm(ItemInfo info)
    {
        if(info.subItemType != 0 && mDownloadSpan != null && info instanceof ShortcutInfo){
            mLauncher.removeDownloadTask(info);
        }
    }
    
    /**
     * Same flow as bindShortcutItem: the guard needs both the buffer flag and a resolveInfo, and
     * the callback clears them before redrawing.
     */
    public void bindCacheItems(final ShortcutInfo shortcutIfno, View item)
    {
        final ShortcutInfo info = shortcutIfno; 
        if (info.mUseBuffer && info.resolveInfo != null)
        {
            LoadImageHelper.BubbleImageHolder holder = new LoadImageHelper.BubbleImageHolder();
            holder.info = shortcutIfno;
            holder.view = item;
            
            mImageHelper.fetchData(holder, new LoadImageHelper.ImageDowload()
            {
                @Override
                public void downloadImage(LoadImageHelper.BubbleImageHolder holder)
                {
                    holder.info.mUseBuffer = false;
                    holder.info.resolveInfo = null;
                    if (holder.view instanceof BubbleTextView)
                    {
                        BubbleTextView shortcutView = (BubbleTextView)holder.view;
                        shortcutView.setCompoundDrawablesWithIntrinsicBounds(null
                                , new FastBitmapDrawable(holder.info.getIcon())
                                , null, null);
                        shortcutView.setText(holder.info.title);
                        shortcutView.invalidate();
                    }
                    else if (holder.view instanceof ActiveIconView)
                    {
                        ActiveIconView shortcutView = (ActiveIconView)holder.view;
                        View v = ActiveIconUtil.getActiveIconView(mLauncher, holder.info.packageName,
                                                                  holder.info, mIconCache);
                        // Passes holder.info, which is the same object as the info argument
                        // because the holder was filled from it.
                        shortcutView.applyFromShortcutInfoThoroughly(holder.info, v, 
                                         holder.info.container == -101L);                        
                    }
                }
                @Override
                public void downloadWidget(LoadImageHelper.AppWidgetHolder holder)
                {
                    
                }            
            });
        }
        
    }
    
    /**
     * A null view or null info makes this a no-op. The icon comes from getIcon, which loads it
     * through the icon cache if none is held yet, and it is shown in a plain ImageView.
     */
    public void applyDummyActiveIconView(ActiveIconView actView, ShortcutInfo info)
    {
        if (actView != null && info != null)
        {
            ImageView image = new ImageView(mLauncher);
            Bitmap iconBitmap = info.getIcon(mIconCache);
            
            Drawable mdrawable = Utilities.createIconDrawable(iconBitmap);
            image.setImageDrawable( mdrawable );
            actView.applyFromShortcutInfoThoroughly(info, image, 
                                       info.container == -101L);
            
            // items in the dock do not show their text
            if (actView.getParent() instanceof XDockViewLayout)
            {
                actView.setTextVisibility(false);
            }
        }
    }
    
    /**
     * Reads an icon bitmap from another package's resources, taking it from the zip theme when
     * that setting is on and the normal path otherwise. Any exception, including an unknown
     * package, returns the dummy icon. If the package manager returns null resources, the result
     * stays null.
     */
    public Bitmap getShortcutIconByResource(Intent.ShortcutIconResource iconResource)
    {
        Bitmap bitmap = null;
        try
        {
            PackageManager pckManager = mLauncher.getPackageManager();
            Resources resources = pckManager.getResourcesForApplication(iconResource.packageName);
            if (resources != null)
            {
                // With null type and package arguments, getIdentifier needs a fully qualified name
                // of the form package:type/entry and returns 0 when nothing matches.
                final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                if (SettingsValue.isUsingZipTheme(mLauncher))
                {
                    bitmap = LauncherAppState.getInstance().getLauncherContext()
                            .getIconBitmapFromZipFile(mIconCache, resources, id, iconResource.packageName);
                }
                else
                {
                    bitmap = LauncherAppState.getInstance().getLauncherContext()
                            .getIconBitmap(mIconCache, resources, id, iconResource.packageName);
                }
            }
        }
        catch (Exception e)
        {
            bitmap = mIconCache.getDummyIcon();
        }
        return bitmap;
    }
    
    /**
     * Builds the dialog but does not show it; the message is two string resources joined together.
     * The positive button dismisses the dialog and starts whatever task the DownloadSpan has
     * queued. The negative button and cancel only dismiss it.
     */
    public Dialog createDialog()
    {
        Resources res = mLauncher.getResources();
        String messageString = res.getString(R.string.dummy_app_installed_message);
        TextView textview = (TextView) mInflater.inflate(R.layout.dummy_app_download_text, null);
        LeAlertDialog dialog = new LeAlertDialog(mLauncher, R.style.Theme_LeLauncher_Dialog_Shortcut);
        dialog.setLeTitle(R.string.dummy_installed_app_title);
        dialog.setLeContentView(textview);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
        dialog.setLePositiveButton( res.getString(R.string.dummy_notinstalled_app_download),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                    mDownloadSpan.startTask();
                }

            });
        // The second part is appended before setText below, so the text view shows both parts.
        messageString = messageString + res.getString(R.string.dummy_app_installed_message_plus);
        String cancelString = res.getString(R.string.dummy_notinstalled_app_cancel);
        textview.setText(messageString);
        dialog.setLeNegativeButton(cancelString, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();

            }
        });
        return dialog;
    }
    
    /**
     * Delegates to the Launcher and returns its list for that package unchanged.
     */
    public LinkedList<ShortcutInfo> getRecommendItem(String pkg) {
        return mLauncher.getRecommendItem(pkg);
    }
    
    /**
     * Request id that both handleDummyApp overloads pass to Launcher.showDialog.
     */
    private static final int LAUNCHER_DIALOG_DOWNLOAD_ID = 10;    
}
