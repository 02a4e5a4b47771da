/*
 * Pairs an AppInfo with a folder name and keeps its package name's hash code, which stays 0 when
 * the app or its package name is null.
 */
package com.lenovo.launcher.category.api;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.networksdk.LogUtil;

public class CategoryUtil$CategoryInfo {

	public CategoryUtil$CategoryInfo(AppInfo appInfo){
		
		aInfo = appInfo;
		if(aInfo!=null){
			if(aInfo.packageName!=null){
				hascode = aInfo.packageName.hashCode();
			}else{
				LogUtil.d(CategoryUtil.TAG,LogUtil.getLineInfo()+"CategoryInfo packageName==null");
			}
		}
		
	}
	
	public AppInfo aInfo = null;
	public String folderName = null;
	
	public int hascode;
}
