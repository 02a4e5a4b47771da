/*
 * Assigns installed launcher apps to category indexes and groups them by category name. getapps
 * takes its list from cachedAppsList, which getAppsList fills, or else from a fresh PackageManager
 * query. It asks CategoryQuery for one index per package, falls back to a system or default index
 * when the answer is out of range, and sorts with appComparator. getCategoryApps turns that list
 * into an insertion-ordered map from category name to "package/class/title" strings, and the two
 * static lookups resolve a single package against the collection-name list.
 */
package com.lenovo.launcher.category.classification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.AppsFilter;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.category.api.CategoryUtil$CategoryInfo;

import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsClassficationJNI implements AppsClassificationData {
	private static String TAG = AppsClassficationJNI.class.getSimpleName();
	private static AppsClassficationJNI instance = null;
	/**
	 * Stays null until getAppsList runs; after that getapps reuses this list and rewrites each
	 * element's hascode in place instead of querying the PackageManager.
	 */
	private static ArrayList cachedAppsList = null;
	private static Comparator appComparator = new CategoryInfoComparator();
	
	private  AppsClassficationJNI(){}
			
	/**
	 * Keeps each activity that answers MAIN with the LAUNCHER category and is not rejected by
	 * AppsFilter, wrapped in CategoryInfo and sorted; an empty query gives an empty list, not
	 * null.
	 */
	private List queryLauncherApps(Context paramContext)
	{
		PackageManager localPackageManager = paramContext.getPackageManager();
		Intent localIntent = new Intent("android.intent.action.MAIN", null);
		localIntent.addCategory("android.intent.category.LAUNCHER");
		List localList = localPackageManager.queryIntentActivities(localIntent, 0);
		Iterator localIterator = localList.iterator();
		ArrayList localArrayList = new ArrayList();
		if (localList.size() == 0)
			return localArrayList;
		while (localIterator.hasNext())
		{
			ResolveInfo localResolveInfo = (ResolveInfo)localIterator.next();
			if (AppsFilter.filterPackageName(localResolveInfo.activityInfo.packageName, localResolveInfo.activityInfo.name))
				continue;
			AppInfo localAppInfo = new AppInfo(localPackageManager, localResolveInfo, LauncherAppState.getInstance().getIconCache(), null);
			localArrayList.add(new CategoryUtil$CategoryInfo(localAppInfo));
		}
		Collections.sort(localArrayList, appComparator);
		return localArrayList;
	}
	
	private static void sortAppsList(){
		Collections.sort(cachedAppsList, appComparator);
	}
	
	/**
	 * True only when the application flags include FLAG_SYSTEM; an unknown package prints its
	 * stack trace and counts as not a system app.
	 */
	private boolean isSystemApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pack = pm.getPackageInfo(packageName, 16384);
			if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {// 是系统应用
				LogUtil.i(TAG, LogUtil.getLineInfo() + "system app packageName=" + packageName);
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}
	
	
	
	/**
	 * The fallback is the last index of the default collection names, or of DEFAULT_INDEX_OF_DB
	 * when that list is null or empty. A null or filtered package, or a lookup that is negative or
	 * not below the fallback, returns the fallback: with five names the fallback is 4, a lookup of
	 * 2 gives 2, and 7 or -1 give 4.
	 */
	public static int getAppsCategoryByPackage(Context paramContext, String packageName){
		List collectionName = CategoryUtil.getDefaultCollectionNames();
		int DEFAULTINDEX = -1;
		if (collectionName != null && collectionName.size() > 0) {
			DEFAULTINDEX = collectionName.size() - 1;
		} else {
			DEFAULTINDEX = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
		}
		int mStr = DEFAULTINDEX;
		if ( packageName != null){
			if (AppsFilter.filterPackageName(packageName, null)){
			} else {
				String[] apps = new String[1];
				apps[0] = packageName;
				LogUtil.d(TAG, LogUtil.getLineInfo() + "apps[0]=" + apps[0]);
				int[] ids = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, apps);
				if (ids[0] < DEFAULTINDEX && ids[0] >= 0) {
					mStr = ids[0];
				}
			}
		}
		return mStr;
	}
	
	/** 通过单个包名，获取应用分类结构 */
	public static String getAppsCategoryByPackageName(Context paramContext, String packageName)
	{
		String  mstr = null;
		List collectionName = CategoryUtil.getDefaultCollectionNames();
		int DEFAULTINDEX = -1;
		if (collectionName != null && collectionName.size() > 0) {
			DEFAULTINDEX = collectionName.size() - 1;
		} else {
			DEFAULTINDEX = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
		}
		// A null package gets the fallback category's string, while a filtered package leaves mstr
		// null.
		if (packageName==null)
			mstr = CategoryQuery.getInstance().getCategoryString(paramContext, DEFAULTINDEX, false);
		else {
			// 被过滤的包不参与分类，返回 null
			if (AppsFilter.filterPackageName(packageName, null))
			{ 
			} else {
				String[] apps = new String[1];
				apps[0] = packageName;
				int hashcode=0;
				int[] ids = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, apps);
				if (ids[0] < DEFAULTINDEX && ids[0] >= 0) {
					hashcode = (int)ids[0];
				} else {
					hashcode = DEFAULTINDEX;
				}

				
					mstr = CategoryQuery.getInstance().getCategoryString(
							paramContext, hashcode, false);
			}
		}

		return mstr;
		
	}
	
	
	
	public static AppsClassficationJNI getAppsClassficationJNI(){
		if(instance==null)
			instance = new AppsClassficationJNI();
		return instance;
	}
	
	
	
	/**
	 * Replaces the shared cache on every call and sorts only a non-empty result, so this may
	 * return null or empty; later getapps calls use whatever is stored here.
	 */
	public static ArrayList getAppsList(){
		cachedAppsList = CategoryUtil.getAppsListclone();
		if(cachedAppsList != null && cachedAppsList.size() > 0){
			sortAppsList();
		}
		
		return cachedAppsList;
	}

	/**
	 * A null list from getapps, which happens when no apps are found, yields an empty map.
	 */
	@Override
	public Map getCategoryApps() {
		List ls = getapps(LauncherAppState.getInstance().getContext());
		Map<String, ArrayList> works = new LinkedHashMap<String, ArrayList>();
		if (ls == null) {
			works.clear();
			return works;
		}
		LogUtil.i(TAG, LogUtil.getLineInfo() + "ls.size=" + ls.size());
		List collectionName = CategoryUtil.getDefaultCollectionNames();
		Iterator<CategoryUtil$CategoryInfo> iterator = ls.iterator();
		while (iterator.hasNext()) {
			CategoryUtil$CategoryInfo app = iterator.next();
			String categorystr = null;
			// Each hascode indexes the collection names when present, otherwise
			// DEFAULT_INDEX_OF_DB, so it must lie inside whichever array is used.
			if (collectionName != null && collectionName.size() > 0) {
				categorystr = (String) collectionName.get(app.hascode);

			} else {

				categorystr = (String) CategoryQuery.DEFAULT_INDEX_OF_DB[app.hascode];

			}
			// The LinkedHashMap keeps categories in the order first met, which follows the sorted
			// order of ls; the put below is what stores a newly created list.
			ArrayList<String> categorylist = works.get(categorystr);
			if (categorylist == null) {
				categorylist = new ArrayList<String>();
				LogUtil.i(TAG, LogUtil.getLineInfo() + "categorystr="
						+ categorystr);

			}
			categorylist.add(app.aInfo.packageName + "/"
					+ app.aInfo.componentName.getClassName() + "/"
					+ app.aInfo.title);
			works.put(categorystr, categorylist);
		}

		return works;

	}
	
	/**
	 * When a cache exists, the returned list is that cached list itself, changed and re-sorted in
	 * place.
	 */
	public List getapps(Context context) {
		List ls = null;
		
		if (cachedAppsList == null) {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "getInstalledPackages");
			ls = queryLauncherApps(context);
		} else {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "ls == mAppsList");
			ls = cachedAppsList;
		}
		int len = ls.size();
		if(len == 0){
			return null;
		}
		LogUtil.d(TAG, LogUtil.getLineInfo() + "getapps len = " + len);
		String[] apps = new String[len];
		for (int i = 0; i < len; i++) {
			apps[i] = ((CategoryUtil$CategoryInfo) ls.get(i)).aInfo.packageName;

		}
		// ids is read by position, so ids[i] belongs to the package at index i of ls.
		int[] ids = CategoryQuery.getInstance().getAppsCategoryByPackageNames(null, apps);
		LogUtil.e(TAG, LogUtil.getLineInfo() + "re getAllAppsCategory len=" + ids.length);
		int DEFAULTSYSTEMINDEX = CategoryQuery.DEFAULTSYSTEMINDEX;
		int DEFAULTINDEX = CategoryQuery.DEFAULTINDEX;
		int DEFAULTINDEX_OF_DB = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
		// Here the range is bound by DEFAULT_INDEX_OF_DB rather than the collection names: with an
		// array of length 10, ids 0 to 8 are kept, and 9, -1 or larger values become
		// DEFAULTSYSTEMINDEX for system apps or DEFAULTINDEX for the rest.
		for (int i = 0, m = ids.length; i < m; i++) {
			//DEFAULTINDEX_OF_DB is the max index of Array
			if (ids[i]<DEFAULTINDEX_OF_DB && ids[i] >= 0) {
				
				((CategoryUtil$CategoryInfo) ls.get(i)).hascode = (int) ids[i];
			} else {
				if(isSystemApp(context,((CategoryUtil$CategoryInfo) ls.get(i)).aInfo.packageName)){
					//是系统的归为系统分类
					((CategoryUtil$CategoryInfo) ls.get(i)).hascode = DEFAULTSYSTEMINDEX;
					
				}
				else
				
				  ((CategoryUtil$CategoryInfo) ls.get(i)).hascode = DEFAULTINDEX ;
				
			
				LogUtil.i(TAG, LogUtil.getLineInfo() +"system or more hascode is "+((CategoryUtil$CategoryInfo) ls.get(i)).hascode);
			}

		}
		// The list is sorted again after the hascode pass, whichever source it came from.
		Collections.sort(ls, appComparator);
		return ls;
	}

}
