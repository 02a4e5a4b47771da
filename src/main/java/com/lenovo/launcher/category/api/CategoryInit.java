/*
 * Prepares local category data. On first use it copies the outbin asset into the app's files
 * directory and remembers the file's absolute path. initCategorys first refreshes the category
 * file when it is stale and the device is online. It then chooses, from the network state, the
 * first-start flag and the stored category state, whether to log in, register client info, query
 * categories or report custom categories. getCategorysAndAppsBelong gathers the unsynced models
 * and the names stored in the database, then sends them through one of two CategoryCustom calls,
 * chosen by whether a token is stored.
 */
package com.lenovo.launcher.category.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.CategoryBroadReceiver;
import com.lenovo.launcher.category.CategoryTimer;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.db.model.CategoryModel;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.networksdk.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class CategoryInit {
	static String logTag = CategoryInit.class.getSimpleName();
	private String categoryFilePath = null;
	private static CategoryInit instance = null;
	/**
	 * Becomes true only after the file is found or fully copied, so later calls to
	 * generatOutbinFile(false) return at once.
	 */
	private boolean outbinGenerated = false;
	
	public  String classficationbinstring = "outbin";
	 
	
	public static CategoryInit getInstance()
	{
		
		if(instance == null)
		{
		    synchronized (CategoryInit.class)
		    {
		    	instance = new CategoryInit();
		    }
		}
		   
	return instance;
		
	}
	 
	
	/**
	 * Building the instance already tries the copy, so categoryFilePath is set when getInstance
	 * returns, or stays null if the copy failed.
	 */
	public CategoryInit()
	{
		//获取outbin文件路径
		getCategoryFilePath();
	}
	
	
	//同步定制项
	private static void getCategorysAndAppsBelong(boolean isnetwork)
	{
		HashMap<String, String> objectcategories = null;
		HashMap<String, String> recover = null;
		
		int iscategorys = CategoryPreference.getCategorysState();
		
		CategoryUtil.getDefaultCollectionNames();
		List<String> collectionNames = CategoryUtil.getcollectionNames();
		
		LogUtil.d(logTag, LogUtil.getLineInfo()+"getCategorysAndAppsBelong iscategorys="+iscategorys);
		
		List<CategoryModel> list = null;
		
		// The custom list is loaded only when the state is at least 2 and the collection names are
		// non-null and empty; otherwise list stays null and no model entries are reported.
		if(iscategorys >= 2 && collectionNames !=null && collectionNames.size() <= 0)
		{
			//获取定制分类列表
			 list = CategoryUtil.categoryGetConstuctInfos();
		}
		
		// When offline, the method stops after the local lookups above and sends nothing.
		if(isnetwork)
		{
			// A state below 2 with empty collection names triggers a full server query for
			// category names.
			if(iscategorys < 2 && collectionNames !=null && collectionNames.size() <= 0)
			{
				queryCategoryNameAndAppsBelong();
			}

			if(list !=null)
      		{
				
      		   int length = list.size();
      		   
      		   LogUtil.d(logTag, LogUtil.getLineInfo()+"getCategorysAndAppsBelong syns len="+length);

          		for(int index = 0; index < length; index++)
          		{
          			CategoryModel category = list.get(index);
          			
          			int syn = category.getSyn();
          			
          			// Only models whose syn is 0 are reported, with getPn() as the key and
          			// getBlongclass() as the value; a repeated getPn() overwrites the earlier
          			// value.
          			if(syn == 0)
          			{
          				if(objectcategories == null)
          				{
          				   // The map is created lazily, so it stays null when no model qualifies.
          				   objectcategories = new HashMap();
          				   objectcategories.clear();
          				}
          				 
          				
          				objectcategories.put(category.getPn(), category.getBlongclass());
          			}
          		}
      		}
			
	    	DBCategoryDao dao = DBCategoryDao.getInstance((LauncherAppState.getInstance().getContext()));
			
			recover =  dao.queryCateroryNameAll();
			
			// A non-empty token selects the registered sync request; an empty token selects the
			// no-register request.
			if(objectcategories !=null || recover != null)
	    	{
		    	
	    	    if(!CategoryPreference.getToken().equalsIgnoreCase(""))
	    	    {
	    	    	LogUtil.d(logTag, LogUtil.getLineInfo()+"Custom synMap !=null");
	    	    	
	    	    	//上报后台客户自定制列表分类信息
	    			CategoryCustom.synCustomCategorys(objectcategories, recover);
	    	    }
	    	    else
	    	    {
	    	    	
	    	    	LogUtil.d(logTag, LogUtil.getLineInfo()+"deviceid synMap !=null");
	    	    	
	    	    	//上报sdk，向sdk获取所有应用的分类信息
	    	    	CategoryCustom.postNoRegisterCustomCategorys(objectcategories, recover);
	    	    }
	    	}
		}
	}

	
	
	 //查询所有桌面分类信息
    private  static void queryCategoryNameAndAppsBelong()
    {  
    	CategorysProto.QueryCategoryNameAndAppsBelong(new QueryCategoryNameCallback());
	}
	
	   //注册用手机信息
    private static void uploadClinetInfo()
    {
    	int state = CategoryPreference.getClientinfostate();
    	
    	// Client info is registered only while the stored state is 0.
    	if(state == 0)
    	{
			LogUtil.d(logTag, LogUtil.getLineInfo()+"uploadClinetInfo ");
			
			CategorysProto.registerClinetInfoReqest(new ClientInfoUploadCallback());
    	}
    }
	
	
	
	//初始化分类信息
	//isStart  是否为第一次启动 
	public static void initCategorys(boolean isStart)
	{
		
		// The network state is read once here and chooses every branch below.
		boolean isnetwork = CategoryBroadReceiver.getNetWorkstate();
		
		LogUtil.d(logTag, LogUtil.getLineInfo()+"initCategorys netwrok="+isnetwork+";isStart="+isStart);
		
		//更新配置文件
    	CategoryInit.getInstance().updateCategorysFile();
    	
		//如果有网络
		if(isnetwork)
		{
			//第一次启动桌面
			if(isStart)
			{	
				//获取google定义的分类信息
				CategoryUtil.getDefaultCollectionNames();        
			    
				
				String username = CategoryPreference.getUsername();
				String pw = CategoryPreference.getPw();

				
				//已保存用户名和密码时登录sdk
				if(!username.equals("") && !pw.equals(""))   
				{
					//设置首次启动桌面登录sdk
				   CategoryCustom.categoryStartLauncherLogin();
				}
				else
				{
					//上报手机信息
				    uploadClinetInfo();
				    
				    getCategorysAndAppsBelong(isnetwork);
				}

			}
			else
			{
				//上报手机信息
		    	uploadClinetInfo();
		    	
				getCategorysAndAppsBelong(isnetwork);
			}
			
		}
		else
		{
			// Offline first start: getCategorysAndAppsBelong(false) does only its local lookups.
			if(isStart)
			{
				//获取google定义的分类信息
				CategoryUtil.getDefaultCollectionNames(); 
				getCategorysAndAppsBelong(isnetwork);
			}
			else
			{
				int iscategorys = CategoryPreference.getCategorysState();
				
				LogUtil.d(logTag, LogUtil.getLineInfo()+"initCategorys iscategorys="+iscategorys);

				// Offline later start: state 0 does nothing; from state 2 on, with empty
				// collection names, the custom list is loaded and its result is discarded.
				if(iscategorys > 0)
				{
					//获取google定义的分类信息
					CategoryUtil.getDefaultCollectionNames(); 

					List<String> collectionNames = CategoryUtil.getcollectionNames();
					
						if(iscategorys >= 2 && collectionNames !=null && collectionNames.size() <= 0)
						{
							CategoryUtil.categoryGetConstuctInfos();
						}
				}
			}
		}
	}
	
	
	
	
	public void generatOutbinFile(boolean regenerat)
	{
		// The work is skipped when the file was already prepared and no regeneration was asked
		// for.
		if(outbinGenerated && !regenerat)
			return;
		
		final Context context = LauncherAppState.getInstance().getContext();

		
		File  file = context.getFileStreamPath(classficationbinstring);
		boolean exist = file.exists();
		LogUtil.e(logTag, LogUtil.getLineInfo()+"exists="+exist);
		// An existing file is reused as it is, unless regenerat is true; then it is deleted and
		// copied again from the assets.
		if(exist)
        {
       	 if(regenerat)
       		 file.delete();
       	 else
       	 {
       		 categoryFilePath = context.getFileStreamPath(classficationbinstring).getAbsolutePath();
       		 
       		 outbinGenerated = true;
       		 
       		 return;
       	 }
        }
        
        AssetManager asset = context.getAssets();
        FileOutputStream out = null;
        InputStream in = null;
        

        try {
       	 LogUtil.e(logTag, LogUtil.getLineInfo()+"name="+classficationbinstring);
       	   //此处创建的文件存储在应用私有的 files 目录下
				 out = context.openFileOutput(classficationbinstring, 0);
				 
			    in = asset.open(classficationbinstring);
			
			    // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
			    // as 1024, 1024 and 452 bytes.
			    byte[] buf = new byte[1024];
			    int count = 0;
			    while((count = in.read(buf)) != -1)
			    {
			        out.write(buf,0,count);
			    }
			    
			    // The path and the flag are set only after the whole copy succeeds; an exception
			    // leaves both at their earlier values.
			    categoryFilePath = context.getFileStreamPath(classficationbinstring).getAbsolutePath();
 		       
			    outbinGenerated = true;
	       		
			    LogUtil.e(logTag, LogUtil.getLineInfo()+"generatOutbinFile path="+categoryFilePath);
	       		
			} catch (Exception e) {
	   			LogUtil.e(logTag, LogUtil.getLineInfo()+"e ="+e.toString());
			}
        finally
        {
        	// Each stream is closed on its own, and out is flushed before it is closed, so one
        	// failure does not skip the next step.
        	if (in != null)
        	{
		    try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	}
		    
		    if(out != null)
			{
				try {
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
        }
	        
	}
	
	/**
	 * Always runs generatOutbinFile(false) first, so the returned path is null only if no copy has
	 * succeeded yet.
	 */
	public String getCategoryFilePath()
	{  
		generatOutbinFile(false);
		
		return categoryFilePath;
	}
	
	public boolean isgenerationoutbin()
	{
		return outbinGenerated;
	}
	
	public void updateCategorysFile()
	{
		 //无网络
		    if(!CategoryBroadReceiver.getNetWorkstate())
				return;
		 
		 
	      Long  times = Long.valueOf(CategoryPreference.getUpdatetime());
	      
	      // The absolute difference also marks the file as expired when the stored time lies more
	      // than seven days in the future; a stored time of 0 always counts as expired.
	      long diff = Math.abs(times - System.currentTimeMillis());  //相差毫秒数
	      boolean isexpires = (diff > CategoryTimer.CATEGORY_FILE_UPDATE_TIME);
	      
	      LogUtil.d(logTag, LogUtil.getLineInfo()+"isexpires="+isexpires);
	      
	      if(isexpires)
	      {
	    	  // Passing -1 makes the timer's first run happen one period plus 100 ms from now,
	    	  // while the file fetch below starts right away.
	    	  CategoryTimer.getInstance().startCategoryFileUpdateTime(-1);
 	    	  //获取更新过滤分类列表文件分类文件URL
	          CategorysProto.getCategorysFileUrlAndFile(new CategoryFileUpdateCallback(this));
	      }
		 
	}
	
}
