package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lenovo.launcher.search2.bean.AppBean;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Creates placeholder ("dummy") desktop shortcuts for packages picked in search that are not
 * installed, and reports their install or download state as one of the APP_* tags.
 */
public class DummyForSearchHelper {

	private final static String TAG = "DummyForSearchHelper";
	public static final int APP_INSTALLED = 0;//已安装，个人中心点击打开
	public static final int APP_DOWNDING = 1;//下载中，个人中心点击暂停
	public static final int APP_CAN_DOWN = 2;//未安装，个人中心显示加号，点击添加到桌面
	public static final int APP_PAUSE = 3;	//下载已暂停，个人中心点击“+”隐藏，点击添加桌面
	public static final int APP_ADD_DESK = 4;//桌面有已存在 ，显示“+”隐藏
	public static final int APP_HIDDEN = 5;// +应用已经是隐藏应用
	private static final int MSG_START_DOWN = 1;

	private static DummyForSearchHelper sInstance = null;
	/**
	 * Lazily created without synchronization, so it must only be called from one thread; the
	 * instance keeps its Launcher reference until the process ends.
	 */
	public static DummyForSearchHelper getInstance(){
		if(sInstance == null){
			sInstance = new DummyForSearchHelper();
		}
		return sInstance;
	}
	private Launcher mLauncher = null;
	private Workspace mWorkspace = null;
	private Context mContext = null;
	/**
	 * Re-reads the launcher, context and workspace on every public entry point, so a recreated
	 * Launcher activity is picked up instead of a stale one.
	 */
	private void init(){
		LauncherAppState app = LauncherAppState.getInstance();
		LauncherModel mModel = app.getModel();
		mLauncher = mModel.getLauncherInstance();
		mContext = mLauncher;
		mWorkspace = mLauncher.getWorkspace();
	}
	
	/**
	 * add shortcut to workspace
	 * 
	 * @param appBean
	 */
	public void addshortcut(AppBean appBean) {
		// Adds a dummy shortcut only when the package has no recommend item yet and is not
		// installed; otherwise a short "already exists" toast is shown and nothing changes.
		init();
		
		List<ShortcutInfo> listInfo = mLauncher
				.getRecommendItem(appBean.getPackage_name());
		if (listInfo == null || listInfo.size() <= 0) {
			if (!isInstall(appBean.getPackage_name())) {
				ItemInfo item_info = new ItemInfo();
				// Returns without adding anything when no free 1x1 cell is found and no new screen
				// could be made.
				boolean hasAdded = findFreeItemPos(item_info);
				if (!hasAdded) {
					return;
				}
				Intent data = new Intent();
				data.setAction("android.intent.action.MAIN");
				data.addCategory("android.intent.category.LAUNCHER");
				int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
				data.addFlags(launchFlags);
				data.putExtra("package", appBean.getPackage_name());
				ComponentName compont = new ComponentName(
						appBean.getPackage_name(), "forDummy");
				data.setComponent(compont);
				PackageManager manager = mContext.getPackageManager();
				ShortcutInfo info = getShortcutInfo(manager, data,
						appBean.getAppname(), false);
				info.cellX = item_info.cellX;
				info.cellY = item_info.cellY;
				info.componentName = compont;
				LauncherAppState app = LauncherAppState.getInstance();
				info.title = appBean.getAppname();
				info.setIcon(app.getIconCache().getDummyIcon());
				info.screenId = item_info.screenId;
				// customIcon keeps the icon stored in the database from being replaced by a
				// resolved app icon; it stays the dummy icon until the remote icon arrives.
				info.customIcon = true;

				BubbleTextView view = (BubbleTextView) mLauncher
						.createShortcut(info);
				view.setTag(info);
				// Registering the item in the recommend map is what makes later getRecommendItem
				// calls treat this package as already added.
				mLauncher.addInRecommendMap(info);
				// The database row is written with the dummy icon first; CallBackTarget later
				// overwrites the ICON column by info.id, so the insert must happen before the
				// image load starts.
				byte[] bt = ItemInfo.flattenBitmap(app.getIconCache()
						.getDummyIcon());
				// -100 is the desktop container
				LauncherModel.addItemToDatabase(
						mContext,
						info,
						-100L,
						info.screenId, item_info.cellX, item_info.cellY, data,
						false, bt);
				mWorkspace.addInScreen(view, -100L,
						info.screenId, item_info.cellX, item_info.cellY, 1, 1,
						mLauncher.isWorkspaceLocked());

				Intent intent = new Intent(
						"com.lenovo.launcherhdmarket.search.RefreshList");
				mContext.sendBroadcast(intent);
				
				
				// 发送message，更新底部按钮标识
				Message msg = new Message();
				msg.what = MSG_START_DOWN;
				msg.obj = appBean.getPackage_name();
				// Posted rather than called directly, so handleDummyApp runs after the view has
				// been added to the workspace.
				mHandler.sendMessage(msg);
				
				// Picasso holds Target objects only weakly, so the target is kept in mAddList
				// under info.id until a load callback removes it; otherwise it could be collected
				// before the icon is delivered.
				CallBackTarget target = new CallBackTarget(info, view, appBean);
				// mIndex is only counted up here and reset in destorySearchHelper; nothing in this
				// class reads it.
				mIndex ++;
				mAddList.put(info.id, target);
				Picasso.with(mContext).load(Uri.parse(appBean.getIcon_addr().toString())).into(target);

			} else {
				Toast.makeText(mContext,
						"已经存在", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext,
					"已经存在", Toast.LENGTH_SHORT).show();
		}

	}
	
	private long mIndex = 0;
	private HashMap<Long, CallBackTarget> mAddList = new HashMap<Long, CallBackTarget>();
	
	/**
	 * Drops all pending icon targets. Loads that are still running may then lose their callback,
	 * and their shortcuts keep the dummy icon.
	 */
	public void destorySearchHelper(){
		if(mAddList != null && mAddList.size() > 0){
			mAddList.clear();
		}
		mIndex = 0;
		
	}
	
	 /**
	  * Swaps the real icon into the view and the database when the load succeeds or fails, then
	  * releases itself from mAddList.
	  */
	 class CallBackTarget implements Target {
		 private ShortcutInfo info;
		 private BubbleTextView view;
		 private AppBean appBean;
		 public CallBackTarget(ShortcutInfo info, BubbleTextView view, AppBean appBean){
		 this.info = info;
		 this.view = view;
		 this.appBean = appBean;
		 }
		 private void releaseTargetReference() {
			 mAddList.remove(info.id);
		 }
		 
        @Override 
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
        @Override 
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
      
                // A null bitmap leaves the dummy icon in place, but the target is still released
                // below.
                if (bitmap != null) {
        				byte[] bt = ItemInfo.flattenBitmap(bitmap);
        				BitmapDrawable icond = new BitmapDrawable(mContext.getResources(), bitmap);
        				LauncherContext launcherContext = LauncherAppState.getInstance().getLauncherContext();
        				Bitmap icon = launcherContext.createCustomIconBitmap(icond, mContext);
        		        
        		        info.setIcon(icon);
        		        view.applyFromShortcutInfoForMore(appBean.getAppname(), icon,false);
        				// runs in UI thread
        		        Uri uri = LauncherSettings.Favorites
        						.getContentUri(info.id, false);
        				ContentValues values = new ContentValues();
        				values.put(LauncherSettings.Favorites.ICON, bt);
        				ContentResolver cr = mLauncher.getContentResolver();
        				cr.update(uri, values, null, null);

                }	
            releaseTargetReference();
        }
        @Override 
        public void onBitmapFailed(Drawable errorDrawable) {
        	
        	LauncherAppState app = LauncherAppState.getInstance();
            IconCache iconCache = app.getIconCache();
            Bitmap bitmap = null;
            // An icon resource of -1 means the bean has none. A resource that fails to decode also
            // falls back to the dummy icon, so a bitmap is always written.
            if (appBean.getIconRes() != -1) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        appBean.getIconRes());
            }
            if (bitmap == null) {
                bitmap = iconCache.getDummyIcon();
            }
            byte[] bt = ItemInfo.flattenBitmap(bitmap);
            
				BitmapDrawable icond = new BitmapDrawable(mContext.getResources(), bitmap);
				LauncherContext launcherContext = LauncherAppState.getInstance().getLauncherContext();
				Bitmap icon = launcherContext.createCustomIconBitmap(icond, mContext);
		        
		        info.setIcon(icon);
		        view.applyFromShortcutInfoForMore(appBean.getAppname(), icon,false);
				// runs in UI thread
		        Uri uri = LauncherSettings.Favorites.getContentUri(info.id, false);
				ContentValues values = new ContentValues();
				values.put(LauncherSettings.Favorites.ICON, bt);
				ContentResolver cr = mLauncher.getContentResolver();
				cr.update(uri, values, null, null);
            
		    releaseTargetReference();

        }
    }
	
	
	
	/**
	 * Unlike the AppBean variant, this one sets no customIcon, loads no remote icon and writes no
	 * icon-only row; the only icon is the dummy icon.
	 */
	public void addshortcut(String packageName, String title){
		init();

		
		// While a MSG_START_DOWN is still queued, later adds are ignored, which blocks quick
		// repeated requests.
		if (mHandler.hasMessages(MSG_START_DOWN)) {
			return;
		}
		List<ShortcutInfo> listInfo = mLauncher
				.getRecommendItem(packageName);
		if (listInfo == null || listInfo.size() <= 0) {
			if (!isInstall(packageName)) {
				ItemInfo item_info = new ItemInfo();
				boolean hasAdded = findFreeItemPos(item_info);
				if (!hasAdded) {
					return;
				}
				Intent data = new Intent();
				data.setAction("android.intent.action.MAIN");
				data.addCategory("android.intent.category.LAUNCHER");
				int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
				data.addFlags(launchFlags);
				data.putExtra("package", packageName);
				ComponentName compont = new ComponentName(
						packageName, "forDummy");
				data.setComponent(compont);
				PackageManager manager = mContext.getPackageManager();
				ShortcutInfo info = getShortcutInfo(manager, data,
						title, false);
				info.cellX = item_info.cellX;
				info.cellY = item_info.cellY;
				info.componentName = compont;
				info.title = title;
				LauncherAppState app = LauncherAppState.getInstance();
				info.setIcon(app.getIconCache().getDummyIcon());
				info.screenId = item_info.screenId;
				View view = mLauncher.createShortcut(info);
				view.setTag(info);
				
				 mLauncher.addInRecommendMap(info);

				byte[] bt = ItemInfo.flattenBitmap(app.getIconCache().getDummyIcon());
				LauncherModel.addItemToDatabase(
						mContext,
						info,
						 -100L,
						info.screenId, item_info.cellX, item_info.cellY, data,
						false, bt);
				mWorkspace.addInScreen(view, -100L,
						info.screenId, item_info.cellX, item_info.cellY, 1, 1,
						mLauncher.isWorkspaceLocked());

				Intent intent = new Intent(
						"com.lenovo.launcherhdmarket.search.RefreshList");
				mContext.sendBroadcast(intent);
				
				
				// 发送message，更新底部按钮标识
				Message msg = new Message();
				msg.what = MSG_START_DOWN;
				msg.obj = packageName;
				mHandler.sendMessage(msg);
				


			} else {
				Toast.makeText(mContext,
						"已经存在", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext,
					"已经存在", Toast.LENGTH_SHORT).show();
		}

	
	}
	
	/**
	 * Returns true only when some shortcut in the hidden folder has an intent whose component
	 * package equals pkgName. A null or empty name returns false.
	 */
	public boolean isHiddenApp(String pkgName){
		boolean result = false;
		if(pkgName == null || pkgName.isEmpty()){
			return result;
		}
		LauncherAppState app = LauncherAppState.getInstance();
		LauncherModel mModel = app.getModel();
		FolderInfo folderInfo = mModel.getHiddenFolderInfo();
		if(folderInfo!= null && folderInfo.contents != null &&folderInfo.contents.size()>0){
			for(ShortcutInfo info : folderInfo.contents){
				// A shortcut with an intent but no component would throw here; only a null intent
				// is skipped.
				String pgName = (info.intent==null)?null:info.intent.getComponent().getPackageName();
				if(pgName != null && pgName.equals(pkgName)){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * -1 means installed, -2 means neither installed nor added as a recommend item; otherwise the
	 * first recommend item's downloadProgress is returned.
	 */
	public int getDownloadProgress (String packageName) {
		int progress = -2;
		init();
		if (isInstall(packageName)) {
			progress = -1;
		} else {
			LinkedList<ShortcutInfo> listInfo = mLauncher.getRecommendItem(packageName);
			if (listInfo != null && listInfo.size() > 0) {
				progress = listInfo.getFirst().downloadProgress;
			}
		}
		
		
		return progress;
	}
	
	/**
	 * The order matters: installed (and hidden) is checked before any recommend item, so a
	 * leftover dummy never hides an installed app.
	 */
	public int getTag(String packageName){
		int tag = -1;
		init();
		if(isInstall(packageName)){

			tag = isHiddenApp(packageName)?APP_HIDDEN:APP_INSTALLED;
		}else
		{
			LinkedList<ShortcutInfo> listInfo = mLauncher.getRecommendItem(packageName);
			if (listInfo == null || listInfo.size() <= 0) {
				tag = APP_CAN_DOWN;
			}
			else
			{
				ShortcutInfo infoShort = listInfo.getFirst();
					
					if(!infoShort.isStartDownload)
					{
						tag = APP_ADD_DESK;
					}
					else
					{
						// A download that was started but is not real (for example only marked by
						// a running DownloadSpan task) still reports APP_ADD_DESK.
						tag = infoShort.isRealDownload ? (infoShort.isDownloadPause ? APP_PAUSE : APP_DOWNDING)
								: APP_ADD_DESK;
					}
				
			}
		}
		return tag;
	}
	
	/**
	 * Any lookup failure, including a null name, counts as not installed.
	 */
	private boolean isInstall(String packageName) {
		PackageInfo pkginfo = null;
		try {
			pkginfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {

		}
		if (pkginfo != null) {
			return true;
		}
		return false;
	}
	
	public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent,
			CharSequence title, boolean mustBeLauncherActivity) {
		if (intent == null) {
			return null;
		}

		ComponentName componentName = intent.getComponent();
		if (componentName == null) {
			return null;
		}

		final ShortcutInfo info = new ShortcutInfo();

		try {
			PackageInfo pi = manager.getPackageInfo(
					componentName.getPackageName(), 0);
			info.initFlagsAndFirstInstallTime(pi);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG,
					"getPackInfo failed for package "
							+ componentName.getPackageName());
		}

		// Try to find a name and icon for this application
		List<ResolveInfo> infos = null;
		ResolveInfo resolveInfo = null;
		Intent newIntent;

		// When not forced to ACTION_MAIN, the original intent's action is kept; the LAUNCHER
		// category and package filter are always applied.
		if (mustBeLauncherActivity) {
			newIntent = new Intent(Intent.ACTION_MAIN, null);
		} else {
			newIntent = new Intent(intent.getAction(), null);
		}
		newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		newIntent.setPackage(componentName.getPackageName());
		infos = manager.queryIntentActivities(newIntent, PackageManager.GET_RESOLVED_FILTER);

		if (infos != null) {
			for (final ResolveInfo i : infos) {
				ComponentName cn = new ComponentName(i.activityInfo.packageName, i.activityInfo.name);
				if (cn.equals(componentName)) {
					resolveInfo = i;
				}
			}
		}
		
		// activities that provide an active icon
		Intent activeApp = new Intent("android.intent.category.ACTIVE_ICON", null);
		activeApp.addCategory(Intent.CATEGORY_DEFAULT);
		activeApp.setPackage(componentName.getPackageName());
		final List<ResolveInfo> list = manager.queryIntentActivities(activeApp, PackageManager.GET_RESOLVED_FILTER);
		if(list != null && list.size() > 0) {
			for(final ResolveInfo i:list) {
			    final ComponentName cn = new ComponentName(i.activityInfo.packageName, i.activityInfo.name);
				if (cn.equals(componentName)) {
					// An ACTIVE_ICON match overrides the launcher match and flags the item as an
					// active-icon app.
					resolveInfo = i;
					info.setActiveIconApp(true);
				}
			}
		}

		info.packageName = componentName.getPackageName();

		// No matching activity means the package is not launchable, so it is treated as a dummy
		// (subItemType 1). A download already known to DownloadSpan is shown as started and
		// paused.
		if (resolveInfo == null) {
			info.subItemType = 1;
			if (DownloadSpan.getInstance(mContext).isDownloading(info.packageName)) {
				info.isStartDownload = true;
				info.isDownloadPause = true;
			}
		}

		info.title = title;
		info.intent = intent;

		info.itemType = 8;

		return info;
	}
	
	/**
	 * Tries in this order: the last page, then a new screen, then the first page with a free 1x1
	 * cell from the left. Returns false only when all three fail.
	 */
	private boolean findFreeItemPos(ItemInfo info) {

		boolean hasAdded = false;

		if (!hasAdded) {
			CellLayout cl = (CellLayout) mWorkspace.getPageAt(mWorkspace
					.getChildCount() - 1);
			info.screenId = mWorkspace.getScreenIdForPageIndex(mWorkspace.getChildCount() - 1);
			// -1 marks the cell as still unplaced until a free cell is found.
			info.cellX = -1;
			info.cellY = -1;
			if (cl != null) {
				hasAdded = hasFreedCell(cl, info);
			}
		}

		if (!hasAdded) {
			hasAdded = isToNewScreen(mWorkspace, info, 1, 1);
		}
		if (!hasAdded) {
			int pageCount = mWorkspace.getChildCount();
			for (int i = 0; i < pageCount; i++) {
				CellLayout mParentView = (CellLayout) mWorkspace.getPageAt(i);

				int[] targetCell = { -1, -1 };
				mParentView.findCellForSpan(targetCell, 1, 1);
				// targetCell is never null here; only negative coordinates signal that no cell was
				// found.
				if (targetCell == null || targetCell[0] < 0 || targetCell[1] < 0) {
					continue;
				}
				info.cellX = targetCell[0];
				info.cellY = targetCell[1];
				info.screenId = mWorkspace.getScreenIdForPageIndex(i);
				return true;
			}

		}
		return hasAdded;
	}
	/**
	 * Uses a free cell on the last page if one exists. Otherwise appends an empty screen at cell
	 * (0,0), unless the count is exactly 18 and the last layout is not an add layout.
	 */
	private boolean isToNewScreen(Workspace workspace, ItemInfo info, int spanX,
			int spanY) {
		boolean isAdded = false;
		CellLayout cl = (CellLayout) workspace.getPageAt(workspace
				.getChildCount() - 1);
		if (cl != null) {
			int[] targetCell = { -1, -1 };
			if (cl != null) {
				cl.findCellForSpan(targetCell, spanX, spanY);
				if (targetCell == null || targetCell[0] < 0
						|| targetCell[1] < 0) {
					if(workspace.getChildCount() != 18 || cl.isAddLayout()){
						boolean isAddScreen = workspace.addEmptyScreen();
						if (isAddScreen) {
							info.cellX = 0;
							info.cellY = 0;
							info.screenId = workspace
									.getScreenIdForPageIndex(workspace
											.getChildCount() - 1);
							isAdded = true;
						}
					}
				} else {
					info.cellX = targetCell[0];
					info.cellY = targetCell[1];
					info.screenId = workspace.getScreenIdForPageIndex(workspace
							.getChildCount() - 1);
					isAdded = true;
				}
			}
	}
		return isAdded;
	}	
	private boolean hasFreedCell(CellLayout view, ItemInfo info) {
		boolean isAdded =  false;
		if(view != null){
			int[] targetCell = { -1, -1 };
			view.findCellForSpan(targetCell, 1, 1);
			if (targetCell == null || targetCell[0] < 0
					|| targetCell[1] < 0) {
			}else{
				info.cellX = targetCell[0];
				info.cellY = targetCell[1];
				isAdded = true;
			}
		}
		return isAdded;
	}
	/**
	 * Created on the thread that constructs the singleton, so messages are handled on that
	 * thread's looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_DOWN:
				// 推荐游戏实体化后， 更新游戏底部按钮显示
				String pkgName = (String) msg.obj;
				LinkedList<ShortcutInfo> listInfo = mLauncher
						.getRecommendItem(pkgName);

				if (listInfo != null) {
					// getFirst throws on an empty list; only a null list leads to the toast.
					ShortcutInfo info = listInfo.getFirst();

					if (info != null) {
						mLauncher.getDummyHelper().handleDummyApp(info, true);
					}
					
				}else{
					Toast.makeText(mContext,
							"App has existed.", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
}
