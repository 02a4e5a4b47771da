/*
 * Static entry points that start a login or a custom-category request. Each one puts its follow-up
 * work into a callback object and passes that object to CategoryUtil or CategorysProto, which run
 * the request.
 */
package com.lenovo.launcher.category.api;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

public class CategoryCustom {
	
	static final String logTag = CategoryCustom.class.getSimpleName();
	
	//上报手机信息登录失败后或token过期重据重新登录获取token
	public static void CategoryTokenExpireRetryLogIn(CategoryTokenExpireCallback callback)
    {
	  // The caller's callback is wrapped in a TokenExpireCallbackAdapter before it reaches the
	  // login call.
	  CategoryUtil.loginclinet(false, new TokenExpireCallbackAdapter(callback));
    }
	
	//设置首次启动桌面
	public static void categoryStartLauncherLogin()
	{
		CategoryTokenExpireRetryLogIn(new LauncherLoginCallback());
	}
	
	//获取后台定制分类信息
	public static void getCustomCategorys()
	{
		// State 3 means the custom categories were already fetched, so no request is sent again.
		if(CategoryPreference.getCategorysState() == 3){
			LogUtil.d(logTag, LogUtil.getLineInfo()+"getCustomCategorys 已经取到过定制分类 返回");
			return;
		}
		
		
		CategorysProto.getCustomCategorys(new CustomCategorysCallback());
	}
	
	//上报后台客户自定制列表分类信息
	public static void synCustomCategorys(HashMap objectcategories, HashMap<String, String> recover)
	{
		// The request goes out when at least one of the two maps is non-null; the callback carries
		// both maps, nulls included.
		if(objectcategories == null && recover==null)
			return;
			
		
		CategorysProto.setCustomCategorys(new SyncCustomCategorysCallback(objectcategories, recover));
	}

	//上报sdk，向sdk获取数据
	public static void postNoRegisterCustomCategorys(HashMap objectcategories, HashMap<String, String> recover)
	{  
		if(objectcategories == null && recover==null)
			return;
			
		
		CategorysProto.setNoRegisterCustomCategorys(new NoRegisterCustomCategorysCallback(objectcategories, recover));
	}
	
	/**
	 * Receives the result of the login started by CategoryTokenExpireRetryLogIn.
	 */
	public interface CategoryTokenExpireCallback
	{
		void onLogInSucessCallback();
		public void OnLogInFailureCallback();
	}
	
}
