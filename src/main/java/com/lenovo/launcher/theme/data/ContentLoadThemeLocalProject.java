/*
 * Local theme loader that lists only installed theme APK packages: its onLoadTheme replaces the
 * parent's default, directory and forced-update loading, while the APPLIED marking, the update
 * check and the broadcast handling are inherited.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ContentLoadThemeLocalProject extends ContentLoadThemeLocal{
	
	public ContentLoadThemeLocalProject(Context context, Manager.ContentType type) {
		super(context, type);
	}
	
	@Override
	public void onLoadTheme() {
		loadAPKThemes();
	
	}
	
	/**
	 * Package name is the identity; an entry is deletable only when the FLAG_SYSTEM bit of its app
	 * is clear.
	 */
	private void loadAPKThemes() {
		List<ResolveInfo> list = scanThemesAPK();
		if (list != null) {
			for (ResolveInfo info : list) {
				String identity = info.activityInfo.packageName;
				ThemeApk theme = new ThemeApk(identity);
				theme.init(mContext);
				setFlagIfApplied(theme);
				theme.setCanDelete((info.activityInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0);
			   mContentMap.put(theme.mIdentity, theme);
			}
			
		} 
	}
	
	/**
	 * One ResolveInfo per matching activity, so a package with two theme activities is visited
	 * twice and the second ThemeApk replaces the first under the same key.
	 */
	private List<ResolveInfo> scanThemesAPK() {
		final Intent themeAPKIntent = new Intent(Intent.ACTION_MAIN, null);
		themeAPKIntent.addCategory("android.intent.category.THEMESKIN");
		final PackageManager manager = mContext.getPackageManager();
		final List<ResolveInfo> apps = manager.queryIntentActivities(
				themeAPKIntent, 0);
		return apps;
	}
}
