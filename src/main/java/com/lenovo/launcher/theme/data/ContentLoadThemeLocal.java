package com.lenovo.launcher.theme.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.function.ForcedUpdateThemeUtil;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentLoadThemeLocal extends ContentLoad{

	private String mSavedIdentity;
	private Theme mAppliedTheme;
	private DataSaver mDataSaver;
	private AppliedReceiver mReceiver;
	

	public ContentLoadThemeLocal(Context context, Manager.ContentType type) {
		super(context, type);
		mDataSaver = new DataSaver(mContext);
		mReceiver = new AppliedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_themecenter_themechange_lelauncher_done");
		filter.addAction("action.letheme.appling");
		filter.addAction("com.lenovo.launcher.action.THEME_UPZIP_COMPLETE");
		filter.addAction("com.lenovo.launcher.action.THEME_UPDATE_REMOVE");
		mContext.registerReceiver(mReceiver, filter );
		
	}

	@Override
	public void onLoadContent() {
		mSavedIdentity = mDataSaver.get("CurrentThemeIndentity",null);
		onLoadTheme();
	}

	@Override
	protected void onLoadContentFinish() {
		tryThemeUpdate();
	}

	@Override
	public void exit() {
		super.exit();
		mContext.unregisterReceiver(mReceiver);
	}

	
	protected void onLoadTheme() {
		loadDefaultTheme();
		loadFileThemes();
		ForcedUpdateThemeUtil.getInstance(mContext).loadForcedUpdateThemes(mContentMap);
		
	}

	protected void setFlagIfApplied(Theme theme) {
		if (theme.getIdentity().equals(mSavedIdentity)) {
			theme.addThemeMask(Theme.ThemeState.APPLIED);
			mAppliedTheme = theme;
		}
	}
	
	private void themeApplySuccess(String indentity) {

		Theme theme = (Theme) mContentMap.get(indentity);
		if (theme != null ) {
			if (mAppliedTheme != null) {
				mAppliedTheme.removeThemeMask(Theme.ThemeState.APPLIED);
			}
			theme.addThemeMask(Theme.ThemeState.APPLIED);
			mAppliedTheme = theme;
			mDataSaver.put("CurrentThemeIndentity", indentity);
			notifyDataSetChanged();
		}
	}
    
	private void loadDefaultTheme() {
		String name = mContext.getResources().getString(
				R.string.theme_default_name);
		final ThemeDefault themeDefault = new ThemeDefault("DEFAULT THEME", name);
		mContentMap.put(themeDefault.mIdentity, themeDefault);
	}

	private void loadAPKThemes() {
		List<ResolveInfo> list = scanThemesAPK();
		if (list != null) {
			for (ResolveInfo info : list) {
				String identity = info.activityInfo.packageName;
				ThemeApk theme = new ThemeApk(identity);
				theme.init(mContext);
				theme.setCanDelete((info.activityInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0 );
				setFlagIfApplied(theme);
			   mContentMap.put(theme.mIdentity, theme);
			}

		} 
	}

	private void loadFileThemes() {
		File file = new File(Constants.getThemeDownloadPath(mContext, null));
		if (file.exists()) {
			File[] list = file.listFiles();
			if (list == null || list.length == 0) {
				return;
			}

			// sort by last modified time, oldest first
			List<File> fileList = Arrays.asList(list);
			Collections.sort(fileList, new Comparator<File>() {
				
				@Override
				public int compare(File file1, File file2) {
						long time1 = file1.lastModified();
						long time2 = file2.lastModified();
						if(time1 < time2){
							return -1;
						}else if (time1 > time2){
							return 1;
						}else{
							return 0;
						}
				}
			});
			
			List<ThemeFile> themeList = new ArrayList<ThemeFile>();
			for (File f : fileList) {
				if (f.isDirectory()) {
					String identity = f.getAbsolutePath() + "/";
					final ThemeFile theme = new ThemeFile(identity);
					if (theme.init(mContext)) {
						setFlagIfApplied(theme);
						
						theme.setCanDelete(true);
						mContentMap.put(theme.mIdentity, theme);
						themeList.add(theme);
					}
				}
			}
		}
	}

	private void loadZipThemes() {
		List<String> list = scanThemesZip();
		if (list != null) {
			for (String path : list) {
				ThemeZip theme = new ThemeZip(path);
				if (theme.init(mContext)) {
					theme.setCanDelete(true);
					setFlagIfApplied(theme);
					mContentMap.put(theme.mIdentity, theme);
				}
			}
		}
	}

	private List<ResolveInfo> scanThemesAPK() {
		final Intent themeAPKIntent = new Intent(Intent.ACTION_MAIN, null);
		themeAPKIntent.addCategory("android.intent.category.THEMESKIN");
		final PackageManager manager = mContext.getPackageManager();
		final List<ResolveInfo> apps = manager.queryIntentActivities(
				themeAPKIntent, 0);
		return apps;
	}
	
	private List<String> scanThemesZip() {
		File file = new File(Constants.getThemeDownloadPath(mContext,mContext.getPackageName()));
		File[] files = file.listFiles();
		List<String> pathList = null;
		if(files != null){
			pathList = new ArrayList<String>();
			for(File f : files){
				pathList.add(f.getAbsolutePath());
			}
		}
		return pathList;
	}
	
	
	private void addOrUpdateTheme(String indentity) {
		Theme theme = (Theme) mContentMap.get(indentity);
		if (theme == null) {
			theme = new ThemeFile(indentity);
			if (theme.init(mContext)) {
				setFlagIfApplied(theme);
				theme.setCanDelete(true);
				mContentMap.put(theme.mIdentity, theme);
			} else {
				return;
			}
		} else {
		     theme.removeThemeMask(Theme.ThemeState.UPDATE);
		}
        notifyDataSetChanged();
	}
	
	private void tryThemeUpdate() {
		if (mContentMap != null && !mContentMap.isEmpty()) {
			HashMap<String, Theme> themeMap = new HashMap<String, Theme>();
			ContentLoadThemeNet load = (ContentLoadThemeNet) Manager
					.getInstance(mContext).getContentLoad(Manager.ContentType.ThemeNet);
			synchronized (mContentMap) {
				Iterator iterator = mContentMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Content> entry = (Map.Entry<String, Content>) iterator
							.next();
					Theme theme = (Theme) entry.getValue();
					if (theme.getInfo("resId") != null) {
						themeMap.put(entry.getKey(),
								theme);
					}
				}
			}
			
			boolean hasUpdate = load.getUpdateTheme(themeMap);
			if(hasUpdate){
				notifyDataSetChanged();
			}
		}
	}
	
	public void tryUpdateToDB(List<ThemeFile> fileList) {
		if (fileList == null || fileList.isEmpty()) {
			return;
		}
		DownloadManager dm = DownloadManager.getInstance(mContext);
		Cursor cursor = dm.query(new DownloadManager.Query());
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			//first time to load dbs
			for (ThemeFile theme : fileList) {
				long id = dm.addCompletedDownload(theme.getName(), theme.getName(),
						false, "application/zip", theme.getIdentity(), 1000, false);
				dm.unzipDone(id);
			}
		} else {
			ThemeFile unzipDoneTheme;
			String title;
			cursor = dm.query(new DownloadManager.Query().setFilterByStatus(64));
			count = cursor.getCount();
			cursor.close();
			if (count == 0) {
				// nothing is being unzipped, mark finished downloads as unzipped
				cursor = dm.query(new DownloadManager.Query().setFilterByStatus(8));
				count = cursor.getCount();
				if (count != 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						title = cursor.getString(cursor.getColumnIndex("title"));
						unzipDoneTheme = null;
						for (ThemeFile theme : fileList) {
							if (title.equals(theme.getName())) {
								long id = cursor.getLong(cursor
										.getColumnIndex("_id"));
								dm.unzipDone(id);
								unzipDoneTheme = theme;
								break;
							}
						}
						if (unzipDoneTheme != null) {
							fileList.remove(unzipDoneTheme);
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		}
	}
	
	
	
	
	private class AppliedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String indentity;
			if ("com.lenovo.launcher.action.THEME_UPZIP_COMPLETE".equals(action)) {
				indentity = intent.getStringExtra("EXTRA_INDENTITY");
				addOrUpdateTheme(indentity);
			} else if("com.lenovo.launcher.action.THEME_UPDATE_REMOVE".equals(action)){
				indentity = intent.getStringExtra("EXTRA_INDENTITY");
				mContentMap.remove(indentity);
				notifyDataSetChanged();
			}else {
				indentity = intent.getStringExtra("ThemeIdentity");
				themeApplySuccess(indentity);
			}
		}

	}

}
