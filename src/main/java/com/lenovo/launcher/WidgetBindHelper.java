/*
 * Manages placeholder ("dummy") widget views on the workspace and replaces them with real
 * AppWidget host views once binding succeeds. Placeholders added by bindWidgetByProviderFirst or
 * replaceWithDummyWidget are recorded in a per-package map, and rebindRecommendWidget walks that
 * map to retry binding and prune entries. Clicking a placeholder does one of two things. It can
 * start the system widget picker, remembering the clicked item so completeAddAppWidget can route
 * the result to rebindAppWidget. Otherwise it drives a download task through DownloadSpan, with a
 * prompt from createDialog. onCreate must run first, because the other methods use the launcher,
 * workspace and inflater it stores.
 */
package com.lenovo.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.LeAlertDialog;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WidgetBindHelper{
	
	/**
	 * Request code for the widget picker started from a placeholder; isDummyAppWidgetPick and
	 * onActivityResult compare against it.
	 */
	private static final int REQUEST_PICK_APPWIDGET_FOR_DUMMY = 13;
	private Launcher mLauncher;
	private Workspace mWorkspace;
	/**
	 * Placeholder whose click started the picker. It is set in pickupOthersForDummyWidget, read by
	 * completeAddAppWidget and rebindAppWidget, and cleared on cancel or after a rebind; null
	 * means no pick is pending.
	 */
	private LauncherAppWidgetInfo mClickedDummyWidget = null;
	private LayoutInflater mInflater;
	private DownloadSpan mDownloadSpan;
	/**
	 * Placeholder items keyed by provider package name, each list synchronized.
	 * removeRecommendWidget and rebindWidgetsByPackageName drop a key once its list becomes empty.
	 */
	private HashMap<String,List<LauncherAppWidgetInfo>> sRecommendWidgets = new HashMap<String,List<LauncherAppWidgetInfo>>();
	private LoadImageHelper mImageHelper;
	
	/**
	 * The context must be the Launcher activity, or the cast fails. Workspace and inflater are
	 * cached here, so the launcher must already have created them.
	 */
	public void onCreate(Context context,DownloadSpan ds,LoadImageHelper helper){
		mLauncher = (Launcher)context;
		mWorkspace = mLauncher.getWorkspace();
		mInflater = mLauncher.getInflater();
		this.mDownloadSpan = ds;
		this.mImageHelper = helper;
	}
	
	public boolean isDummyAppWidgetPick(int requestCode){
		return REQUEST_PICK_APPWIDGET_FOR_DUMMY == requestCode;
	}
	
	public void resetLastClickedDummyWidget(){
		if (mClickedDummyWidget != null)
			mClickedDummyWidget = null;
	}
	
	/**
	 * Swaps the clicked placeholder for the widget chosen in the picker, reusing its container,
	 * screen and cell; the container, screenId and hostView arguments are not read.
	 * mClickedDummyWidget must be non-null when this runs.
	 */
	public void rebindAppWidget(int appWidgetId, long container,
			long screenId, AppWidgetHostView hostView,
			AppWidgetProviderInfo appWidgetInfo) {
		CellLayout layout = mLauncher.getCellLayout(mClickedDummyWidget.container,
				mClickedDummyWidget.screenId);
		if (layout != null) {
			layout.removeViewAt(mClickedDummyWidget.cellX, mClickedDummyWidget.cellY);
			// The item stops being a placeholder, so it leaves the recommend map before its
			// subItemType is set to -1 and no longer matches the 2/4 filters.
			removeRecommendWidget(mClickedDummyWidget.providerName);
			mClickedDummyWidget.appWidgetId = appWidgetId;
			mClickedDummyWidget.subItemType = -1;
			// The real host view is built and stored here; while the launcher restores, only the
			// dummy view is removed.
			if (!mLauncher.isRestoring()) {
                // Spans come from the chosen provider's info, so the widget may take a different
                // span than the placeholder did.
                int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, appWidgetInfo);
                int[] spanXY = Launcher.getSpanForWidget(mLauncher, appWidgetInfo);
                mClickedDummyWidget.spanX = spanXY[0];
                mClickedDummyWidget.spanY = spanXY[1];
                mClickedDummyWidget.minSpanX = minSpanXY[0];
                mClickedDummyWidget.minSpanY = minSpanXY[1];
				mClickedDummyWidget.hostView = mLauncher.getAppWidgetHost().createView(mLauncher, appWidgetId, appWidgetInfo);
				mClickedDummyWidget.hostView.setAppWidget(appWidgetId, appWidgetInfo);
				// The new id, spans and subItemType are saved before the view is placed.
				LauncherModel.updateItemInDatabase(mLauncher, mClickedDummyWidget);
				// On API 15 only, the host view is scaled to 90% around its centre, and
				// setFillAfter keeps that scale after the animation ends.
				if(Build.VERSION.SDK_INT==Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					ScaleAnimation scaleAnmation =  new ScaleAnimation(1,0.9f,1,0.9f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
					scaleAnmation.setFillAfter(true);
					mClickedDummyWidget.hostView.startAnimation(scaleAnmation);
				}
				// Tagging the view with its item matches what bindDummyWidget does for its
				// replacement view.
				mClickedDummyWidget.hostView.setTag(mClickedDummyWidget);
				mClickedDummyWidget.hostView.setVisibility(View.VISIBLE);
				mClickedDummyWidget.notifyWidgetSizeChanged(mLauncher);
				mWorkspace.addInScreen(mClickedDummyWidget.hostView, mClickedDummyWidget.container, mClickedDummyWidget.screenId, mClickedDummyWidget.cellX, mClickedDummyWidget.cellY, mClickedDummyWidget.spanX, mClickedDummyWidget.spanY, mLauncher.isWorkspaceLocked());
                mLauncher.addWidgetToAutoAdvanceIfNeeded(mClickedDummyWidget.hostView, appWidgetInfo);
			}
			// This cleanup runs whether or not a view was built, so a restore still ends the
			// pending pick.
			mLauncher.resetAddInfo();
			if (mLauncher.getWidgetListView() != null)
				mLauncher.getWidgetListView().setWidgetAnim(false);
			resetLastClickedDummyWidget();
		}
		
	}
	
	/**
	 * Returns false when the picker result was consumed here as a placeholder rebind, and true
	 * when no pick is pending or the provider differs. Example: a placeholder for provider P with
	 * P picked gives false; picking Q gives true and leaves mClickedDummyWidget set.
	 */
	public boolean completeAddAppWidget(int appWidgetId, long container,
				long screenId, AppWidgetHostView hostView,
				AppWidgetProviderInfo appWidgetInfo) {
		boolean result = true;
		if (mClickedDummyWidget != null) {
			if (appWidgetInfo.provider.equals(mClickedDummyWidget.providerName)) {
				rebindAppWidget(appWidgetId, container, screenId, hostView, appWidgetInfo);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Each item still holding installLock is unlocked and marked started-and-paused, so a later
	 * click on its placeholder takes the resume branch of handleDummyAppWidget. A null list or
	 * null items are skipped.
	 */
	public void recommendWidgetInstallCheck(List<LauncherAppWidgetInfo> widgetInfos){
		if (widgetInfos != null) {
			for (LauncherAppWidgetInfo item : widgetInfos) {
				if (item != null) {
					if (item.installLock) {
						item.installLock = false;
						item.isStartDownload = true;
						item.isDownloadPause = true;
						item.notifyRecommendStatusChange();
					}
				}
			}
		}
	}
	
	public void bindNullInfoAppWidget(LauncherAppWidgetInfo item){
		// only the dummy widget sub-types are bound here
		if ((item.subItemType == 2) ||
				(item.subItemType == 4)) {
			bindWidgetByProviderFirst(item);
		}
	}
	
	/**
	 * Places a placeholder at once, then asks LoadImageHelper to build the real widget; the
	 * callback removes the placeholder and adds holder.view in its place. Nothing happens if
	 * either argument is null.
	 */
	public void bindDummyWidget(LauncherAppWidgetInfo item,AppWidgetProviderInfo appWidgetInfo){
		if(item!=null && appWidgetInfo!=null){
			Workspace workspace = mWorkspace;
			final View widget = createDummyWidget(item);
			workspace.addInScreen(widget, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY, false);
			workspace.requestLayout();
			LoadImageHelper.AppWidgetHolder holder = new LoadImageHelper.AppWidgetHolder();
			holder.appWidgetInfo = appWidgetInfo;
			holder.item = item;
			mImageHelper.createAppWidget(mLauncher, mLauncher.getAppWidgetHost(), holder, new LoadImageHelper.ImageDowload() {
				
				@Override
				public void downloadWidget(LoadImageHelper.AppWidgetHolder holder) {
					// The placeholder's grandparent is taken as its CellLayout; if the view was
					// already detached, the removal is skipped.
					if (widget.getParent() != null && widget.getParent().getParent() != null) {
						CellLayout cl = (CellLayout) widget.getParent().getParent();
						cl.removeView(widget);
					}
					final LauncherAppWidgetInfo newItem = holder.item;
					final View newView = holder.view;
					newView.setTag(newItem);
					workspace.addInScreen(newView, newItem.container, newItem.screenId, newItem.cellX, newItem.cellY, newItem.spanX, newItem.spanY, false);
					mLauncher.addWidgetToAutoAdvanceIfNeeded(newView, holder.appWidgetInfo);
					workspace.requestLayout();
				}
				
				@Override
				public void downloadImage(LoadImageHelper.BubbleImageHolder holder) {
					
				}
			});
		}
	}
	
	/**
	 * A cancelled pick clears the pending placeholder, so a later unrelated widget add is not
	 * taken as its rebind.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDummyAppWidgetPick(requestCode) && (resultCode == Activity.RESULT_CANCELED)) {
            resetLastClickedDummyWidget();
        }
	}
	
	/**
	 * Items already of sub-type 2 or 4 are left alone. Other items whose provider package is in
	 * packages are switched to sub-type 2, their real view is removed, and a placeholder is added
	 * and recorded. packages must be non-null whenever the item has a provider.
	 */
	public void replaceWithDummyWidget(LauncherAppWidgetInfo item,HashSet<String> packages){
		if (item.subItemType == 2 ||
				item.subItemType == 4) {
			
		} else {
			if (item.providerName != null && packages.contains(item.providerName.getPackageName())) {
				item.subItemType = 2;
				mLauncher.removeWidgetUI(item);
				final View widget = createDummyWidget(item);
				mWorkspace.addInScreen(widget, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY, false);
				addRecommendWidget(item);
				mWorkspace.requestLayout();
			}
		}
	}
	
	/**
	 * The click action is chosen at click time from item.subItemType. If rebindWidgetByProvider
	 * later changes the sub-type, the same view changes behaviour. Long clicks go to the launcher.
	 */
	private View createDummyWidget(final LauncherAppWidgetInfo item) {
	    final DummyAppWidgetView view = (DummyAppWidgetView) mInflater.inflate(R.layout.dummy_widget, null, false);
	    view.applyWidgetInfo(item);
	    view.setOnLongClickListener(mLauncher);
	    view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (item.subItemType == 4) {
                    pickupOthersForDummyWidget(item);
                } else {
                    handleDummyAppWidget(item);
                }
            }
        });
	    return view;
	}
	
	/**
	 * Ignored while the workspace is locked. The allocated id is recorded with the launcher and in
	 * the request extra, and mClickedDummyWidget is set so the picker result can be matched to
	 * this item.
	 */
	private void pickupOthersForDummyWidget(LauncherAppWidgetInfo item) {
        if (!mLauncher.isWorkspaceLocked()) {
            final int appWidgetId = mLauncher.getAppWidgetHost().allocateAppWidgetId();
            mLauncher.setPickedWidgetId(appWidgetId);
            mClickedDummyWidget = item;
            Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            mLauncher.startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET_FOR_DUMMY);
        }
    }
	
	/**
	 * Flattens all package lists into a new list, keeping non-null items whose isRecommend() is
	 * true; order follows HashMap iteration and is not stable.
	 */
	public ArrayList<LauncherAppWidgetInfo> getRecommendWidgetList() {
		ArrayList<LauncherAppWidgetInfo> list = new ArrayList<LauncherAppWidgetInfo>();
		Set<Map.Entry<String, List<LauncherAppWidgetInfo>>> set = sRecommendWidgets.entrySet();
		for (Map.Entry<String, List<LauncherAppWidgetInfo>> map : set) {
			List<LauncherAppWidgetInfo> content = map.getValue();
			for (LauncherAppWidgetInfo info : content) {
				if (info != null && info.isRecommend()) {
					list.add(info);
				}
			}
		}
		return list;
	}
	
	/**
	 * Only items with a provider and sub-type 2 or 4 are stored, and a package's list is created
	 * on first use. Adding the same item twice stores it twice.
	 */
	public void addRecommendWidget(LauncherAppWidgetInfo add) {
		if (add != null && add.providerName != null 
				&& ((add.subItemType == 2) ||
				(add.subItemType == 4))) {
			String packageName = add.providerName.getPackageName();
			List<LauncherAppWidgetInfo> map = sRecommendWidgets.get(packageName);
			if (map == null) {
				map = Collections.synchronizedList(new LinkedList<LauncherAppWidgetInfo>());
				sRecommendWidgets.put(packageName, map);
			}
			map.add(add);
		}
	}
	
	/**
	 * Returns the live list, or null for an unknown package; editing it changes the map.
	 */
	public List<LauncherAppWidgetInfo> getRecommendWidgets(String packName) {
		return sRecommendWidgets.get(packName);
	}
	
	public boolean containsRecommendWidget(String packName) {
		return sRecommendWidgets.containsKey(packName);
	}
	
	public void removeRecommendWidgets(String pkg) {
		sRecommendWidgets.remove(pkg);
	}
	
	public void clearWidgets() {
		sRecommendWidgets.clear();
	}
	
	/**
	 * Removes every entry whose provider equals cn, then drops the package key if none remain.
	 * Example: [P/A, P/B] with cn P/A leaves [P/B] and keeps key P.
	 */
	public void removeRecommendWidget(ComponentName cn) {
		if (cn != null) {
			List<LauncherAppWidgetInfo> list = getRecommendWidgets(cn.getPackageName());
			if (list != null) {
				Iterator<LauncherAppWidgetInfo> iterator = list.iterator();
				while (iterator.hasNext()) {
					LauncherAppWidgetInfo widget = iterator.next();
					if (cn.equals(widget.providerName)) {
						iterator.remove();
					}
				}
				if (list.isEmpty()) {
					removeRecommendWidgets(cn.getPackageName());
				}
			}
		}
	}
	
	/**
	 * packageNames must be non-null; each package is retried on its own.
	 */
	public void rebindRecommendWidget(String[] packageNames) {
		for (String pkg : packageNames) {
			rebindWidgetsByPackageName(pkg);
		}
	}

	
	/**
	 * Successes are gathered in tmpList and removed after the loop, because removing inside the
	 * for-each would throw ConcurrentModificationException. Failed items stay listed as
	 * placeholders.
	 */
	private void rebindWidgetsByPackageName(String packageName) {
		final List<LauncherAppWidgetInfo> list = getRecommendWidgets(packageName);
		if (list != null) {
			List<LauncherAppWidgetInfo> tmpList = new LinkedList<LauncherAppWidgetInfo>();
			for (LauncherAppWidgetInfo info : list) {
				if (rebindWidgetByProvider(info)) {
					tmpList.add(info);
				}
			}
			list.removeAll(tmpList);
			if (list.isEmpty()) {
				removeRecommendWidgets(packageName);
			}
		}
	}
	
	/**
	 * Retries only if the cell still holds a placeholder view tagged with this exact item;
	 * otherwise it returns false and changes nothing. On failure, the view is refreshed with the
	 * sub-type LauncherModel recomputes.
	 */
	private boolean rebindWidgetByProvider(final LauncherAppWidgetInfo info) {
		boolean result = false;
		CellLayout layout = mWorkspace.getScreenWithId(info.screenId);
		if (layout != null) {
			View view = layout.getChildAt(info.cellX, info.cellY);
			if (view != null && (view instanceof DummyAppWidgetView) && info == view.getTag()) {
				boolean bindRet = bindAppWidgetByProvider(info);
				if (bindRet) {
					result = true;
				} else {
					DummyAppWidgetView dummyView = (DummyAppWidgetView) view;
					info.subItemType = LauncherModel.getDummyWidgetSubType(mLauncher, info.providerName);
					dummyView.applyWidgetInfo(info);
				}
			}
		}
		return result;
	}
	
	/**
	 * A failed bind may already have recomputed info.subItemType, and createDummyWidget applies
	 * that value to the new placeholder.
	 */
	public boolean bindWidgetByProviderFirst(final LauncherAppWidgetInfo info){
		boolean result = false;
	    boolean bindRet = bindAppWidgetByProvider(info);
	    if (bindRet) {
	        result = true;
	    } else {
	        // binding failed, show a dummy widget instead
	        Workspace workspace = mWorkspace;
	        View widget = createDummyWidget(info);
	        workspace.addInScreen(widget, info.container, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
	        addRecommendWidget(info);
	        workspace.requestLayout();
	    }
	    
	    return result;
	}
	
	/**
	 * Binds a new widget id to the item's provider and hands the item to the launcher. It returns
	 * false, without storing the id, if there is no provider or screen, the bind throws, or no
	 * provider info results; the last three cases also recompute subItemType. On success the item
	 * gets the id, resolved provider, label, min spans and sub-type -1 before it is bound and
	 * saved.
	 */
	public boolean bindAppWidgetByProvider(LauncherAppWidgetInfo info) {
		ComponentName provider = info.providerName;
	    if (provider == null) {
	        return false;
	    }
	    
	    CellLayout cellLayout = mWorkspace.getScreenWithId(info.screenId);
	    if (cellLayout == null) {
	        return false;
	    }
	    
	    final AppWidgetHost widgetHost = mLauncher.getAppWidgetHost();
	    final AppWidgetManager widgetManager = AppWidgetManager.getInstance(mLauncher);
	    int appWidgetId = widgetHost.allocateAppWidgetId();
	    try {
	        // From API 16, bindAppWidgetIdIfAllowed returns false instead of throwing when binding
	        // is not permitted; the null provider-info check below then catches that case.
	        if (android.os.Build.VERSION.SDK_INT >= 16) {
	          widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);  
	        } else {
	          widgetManager.bindAppWidgetId(appWidgetId, provider);
	        }
	    } catch (IllegalArgumentException e) {
	        info.subItemType = LauncherModel.getDummyWidgetSubType(mLauncher, provider);
	        return false;
	    } catch (SecurityException e) {
	        info.subItemType = LauncherModel.getDummyWidgetSubType(mLauncher, provider);
	        Debug.printException("-------Launcher--SecurityException---------",e);
	        return false;
	    }
	    final AppWidgetProviderInfo providerInfo = widgetManager.getAppWidgetInfo(appWidgetId);
	    if (providerInfo == null) {
	        info.subItemType = LauncherModel.getDummyWidgetSubType(mLauncher, provider);
	        return false;
	    }
	    // Whatever occupies the cell is removed, usually the placeholder, so the real widget can
	    // take its place.
	    View existView = cellLayout.getChildAt(info.cellX, info.cellY);
	    if (existView != null) {
	        cellLayout.removeView(existView);
	    }
	    
	    info.appWidgetId = appWidgetId;
	    info.providerName = providerInfo.provider;
	    info.label = providerInfo.label;
	    info.title = info.label;
	    int[] minSpan = Launcher.getMinSpanForWidget(mLauncher, providerInfo);
	    info.minSpanX = minSpan[0];
	    info.minSpanY = minSpan[1];
	    info.subItemType = -1;
	    mLauncher.bindRealWidget(info, providerInfo);
	    LauncherModel.updateItemInDatabase(mLauncher, info);
	    
	    return true;
	}
	
	private void handleDummyAppWidget(LauncherAppWidgetInfo info) {
		// Three states: not started asks to download, running pauses it, and paused resumes it.
		// The status is updated before the download task is called so the view reflects the change
		// at once.
		if (info.isStartDownload) {
			if (info.isDownloadPause) {
				info.isDownloadPause = false;
				info.notifyRecommendStatusChange();
				// providerName must be non-null on every click path, since its package identifies
				// the task.
				mDownloadSpan.resumeTask(info, info.providerName.getPackageName());
			}else { // downloading, click to pause
				info.isDownloadPause = true;
				info.notifyRecommendStatusChange();
				mDownloadSpan.pauseTask(info.providerName.getPackageName());
			}
		}else { // idle: queued, and the prompt's download button starts it
			mDownloadSpan.addTask(info);
			mLauncher.showDialog(DummyHelper.DummyContant.DIALOG_DUMMY_WIDGET);
		}		
	}
	
	/**
	 * Builds the prompt for DIALOG_DUMMY_WIDGET. The download button, which starts the queued
	 * task, is added only when isSystemPropertiesRegionRow() is false. Without it, the OK button
	 * only dismisses and the queued task is not started from here.
	 */
	public Dialog createDialog() {
		Resources res = mLauncher.getResources();
		TextView textView = (TextView) mInflater.inflate(R.layout.dummy_app_download_text, null, false);
		textView.setText(R.string.dummy_widget_message);
		LeAlertDialog dialog = new LeAlertDialog(mLauncher, R.style.Theme_LeLauncher_Dialog_Shortcut);
		dialog.setLeTitle(R.string.dummy_widget_title);
		dialog.setLeContentView(textView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		if(!SettingsValue.isSystemPropertiesRegionRow())
		{
			dialog.setLePositiveButton(res.getString(R.string.dummy_notinstalled_app_download), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mDownloadSpan.startTask();
				}
			});
		}
		dialog.setLeNegativeButton(res.getString(R.string.dummy_installed_app_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		return dialog;
	}

}
