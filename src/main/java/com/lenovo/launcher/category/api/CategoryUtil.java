/*
 * Builds and caches, in static fields, which collection each installed launcher app belongs to.
 * Collection names and package-to-collection assignments come from a server JSON reply
 * (setCollectionNames, setCustomCollectionNames) or from the database plus a saved preference
 * string (categoryGetConstuctInfos). categoryInsetData writes the current grouping back to the
 * database. getMapCategorys turns sCollections into lists of AppInfo per collection, using the app
 * list from consturctAppInfos, so it returns nothing useful until sCollections is filled.
 * findTobeClassifiedApps gathers workspace shortcuts to group, and the params helpers fill request
 * maps for the login call made by loginclinet.
 */
package com.lenovo.launcher.category.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.IconCache;
import com.lenovo.launcher.ItemInfo;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.Workspace;
import com.lenovo.launcher.category.AppsFilter;
import com.lenovo.launcher.category.CategoryBroadReceiver;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.db.model.CategoryModel;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue$CategoryLogInCallback;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryUtil {
	/**
	 * Log tag shared with CategoryUtil$CategoryInfo.
	 */
	final static String TAG=CategoryUtil.class.getSimpleName();
       
    /**
     * Reused by findTobeClassifiedApps, which clears and refills it on each call; getAppsListclone
     * hands out copies of it.
     */
    public static ArrayList sAppsList=new ArrayList();
    /**
     * Package name to collection name. A package is in at most one collection, because a later put
     * for the same package overwrites the earlier one.
     */
    public static HashMap sCollections=new HashMap();
   
    /**
     * One AppInfo per launcher activity, rebuilt by consturctAppInfos and filled lazily by
     * getAllAppInfos.
     */
    public static ArrayList sAppInfos=new ArrayList();
   
    /**
     * Ordered collection names, each taken from the first comma field of a '^'-separated entry.
     */
    public static List sCollectionNames = new ArrayList();
    public static List sDefaultCollectionNames = new ArrayList();
   
    /**
     * Collection name to the second comma field of its entry, or "" when the entry has no comma.
     */
    public static HashMap sCollectionpicurlinfo=new HashMap();
   
    /**
     * Collection name to an ArrayList of AppInfo, built by getMapCategorys; apps whose package has
     * no collection are grouped under the null key.
     */
    public static  HashMap sMapCategorys=new HashMap();
    public static  boolean sIsgetCategorys=false;
    /**
     * The four view codes are 0, 1, 2 and 3, each derived as an offset from this one.
     */
    public static int sLeftscreenViewVisonAllData=0;
    public static int sLeftscreenViewVisonAddData=sLeftscreenViewVisonAllData+1;
    public static int sLeftscreenViewVisonRemoveData=sLeftscreenViewVisonAllData+2;
    public static int sLeftscreenViewVisonChangeData=sLeftscreenViewVisonAllData+3;
    public static float sLeftscreenIconTextSizePx = 0;
    /**
     * Returns every activity that resolves ACTION_MAIN with CATEGORY_LAUNCHER; callers pass 0 or
     * GET_RESOLVED_FILTER as the query flag.
     */
    private static List queryLauncherActivities(Context context , int flag){
        final PackageManager packageManager = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = null;
        apps = packageManager.queryIntentActivities(mainIntent, flag);
        LogUtil.d(TAG,LogUtil.getLineInfo()+"getInstalledPackages apps.size="+apps.size());
        return apps;
    }
    //load the stored CollectionName and apps relationship from the database
    public static  List categoryGetConstuctInfos(){
        List<CategoryModel> DaoList = DBCategoryDao.getInstance(
                LauncherAppState.getInstance().getContext())
                .queryAll();
        // An empty table returns null before any cache is cleared, so the data already in memory
        // is kept.
        if(DaoList==null||DaoList.size()<=0){
            LogUtil.d(TAG,LogUtil.getLineInfo()+"categoryGetConstuctInfos dao is null");
            return null;
        }
        int DaoListSize=DaoList.size();
        LogUtil.d(TAG,LogUtil.getLineInfo()+"categoryGetConstuctInfos dao is listlen="+DaoListSize);
        sCollectionNames.clear();
        sCollectionpicurlinfo.clear();
        sCollections.clear();
        for(int index = 0; index < DaoListSize; index ++) {
            CategoryModel info = DaoList.get(index);
            String packageName=info.getPn();
            String mcategory=info.getBlongclass();
            // When several rows share a package, the last row read decides its collection.
            sCollections.put(packageName, mcategory);
        }
        LogUtil.d(TAG,LogUtil.getLineInfo()+"categoryGetConstuctInfos mCollections size="+sCollections.size());
        // The saved string holds '^'-separated entries of "name" or "name,second"; for example
        // "Games,u1^Tools" gives names [Games, Tools] and the pic map {Games:u1, Tools:""}.
        String stringCategoryNames=CategoryPreference.getCategoryNamePicString();
        
        String[] categorynames=null;
        String[] categoryname=null;
        if(stringCategoryNames!=null){
       if(!stringCategoryNames.equals("")){
            categorynames=stringCategoryNames.split("\\^");
       }
        }
       int categorynamesLen=categorynames!=null?categorynames.length:0;
        for(int index=0;index<categorynamesLen;index++){
            categoryname=categorynames[index].split(",");
            // The list was cleared above, so add(index, ...) appends in string order.
            sCollectionNames.add(index,categoryname[0]);
            if(categoryname.length==1){
                sCollectionpicurlinfo.put(categoryname[0], "");
            }else{
                sCollectionpicurlinfo.put(categoryname[0], categoryname[1]);
            }
        }
        return DaoList;
    }
    //insert CollectionName and app relation to the database
    public static void categoryInsetData(int type){
        List colectionnames=getcollectionNames();
        // Passing true forces a rebuild from sCollections, so the rows written match the current
        // assignments.
        HashMap collectionsAppInfolMap=getMapCategorys(true);
        HashMap mCollections=getCollectionsCategorysMap();
        if(mCollections==null||mCollections.size()<=0||colectionnames==null||colectionnames.size()<=0){
            return;
        }
        Context context=LauncherAppState.getInstance().getContext();
        int collSize=colectionnames.size();
        List <CategoryModel> list=new ArrayList <CategoryModel>();
        // Only apps grouped under a listed collection name are written; apps in the null group or
        // in unlisted names are skipped.
        for(int i=0;i<collSize;i++){
            String categoryName=(String) colectionnames.get(i);
            ArrayList appInfos=(ArrayList)collectionsAppInfolMap.get(categoryName);
            if(appInfos!=null){
                int appInfosLen=appInfos.size();
                
                for(int appInfosindex=0;appInfosindex<appInfosLen;appInfosindex++){
                    String pakagename=((AppInfo)appInfos.get(appInfosindex)).packageName;
                    // Every row gets an empty second field, the caller's type and the current time
                    // in milliseconds as a string.
                    list.add(new CategoryModel(pakagename, "", type, String.valueOf(System.currentTimeMillis()), categoryName));
                }
            }
            
        }
        // All rows go to the database in one insert call, after the loop.
        DBCategoryDao.getInstance(context).insert(list); 
    }
    //get allApps info
    public static String consturctAppInfos(){
        // Clears the cache and rebuilds it, returning the package names joined by commas in query
        // order, for example "a.b,c.d"; a package with two launcher activities appears twice.
        sAppInfos.clear();
        
        Context context=LauncherAppState.getInstance().getContext();
        List apps=queryLauncherActivities(context,0);
        Iterator<ResolveInfo> appsIterator = apps.iterator();
        final PackageManager packageManager = context.getPackageManager();
        boolean first=false;
        String pakagename=null;
        StringBuilder sBuilder=new StringBuilder();
        
        while (appsIterator.hasNext()) {
            final ResolveInfo resolveInfo = appsIterator.next();
           
            AppInfo appInfo=new AppInfo(packageManager, resolveInfo, LauncherAppState.getInstance().getIconCache(), null);
            pakagename=resolveInfo.activityInfo.packageName;
            sAppInfos.add(appInfo);
            // The flag puts a comma before every name except the first.
            if(first){
                sBuilder.append(",");
            }else{
                first=true;
            }
            sBuilder.append(pakagename);
            
        }
        return sBuilder.toString();
    }
    //collect launcher shortcuts outside the default screen that can be classified
    public static List findTobeClassifiedApps(Context context, Workspace workspace, IconCache cache, HashMap itemMap){
        int defaultScreen=workspace.getDefaultPageIndex();
        if(itemMap==null){
            return null;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps=queryLauncherActivities(context,PackageManager.GET_RESOLVED_FILTER);
        if(apps==null||apps.size()==0){
            LogUtil.e(TAG,LogUtil.getLineInfo()+"not find ACTION_MAIN and CATEGORY_LAUNCHER app!");
            return null;
        }
        // Works on a copy so that iterator.remove below never changes the caller's map.
        HashMap itemMapClone=(HashMap)itemMap.clone();
        LogUtil.e(TAG,LogUtil.getLineInfo()+"mItemMap size="+itemMapClone.size()+";defaultScreen="+defaultScreen);
        if(itemMapClone==null||itemMapClone.size()==0){
            return null;
        }
        // This is the shared static list itself, so a list returned by an earlier call changes
        // when this one clears it.
        List appsList=sAppsList;
        appsList.clear();
        Iterator iterator=itemMapClone.values().iterator();
        while(iterator.hasNext()){
            ItemInfo info=(ItemInfo)iterator.next();
            // Keeps only a ShortcutInfo with itemType 0 and a negative container that sits on a
            // screen other than the default page.
            if(info.screenId!=workspace.getScreenIdForPageIndex(defaultScreen)&&info instanceof ShortcutInfo
                    &&info.itemType==0&&info.container<0L){
                String packageName=((ShortcutInfo)info).intent.getComponent().getPackageName();
                String className=((ShortcutInfo)info).intent.getComponent().getClassName();
                // Matches package and class name, ignoring case, against the resolved launcher
                // activities, skips packages rejected by AppsFilter.filterPackageName, and adds an
                // entry for the first match only.
                for(ResolveInfo resolveInfo:apps){
                    if(!AppsFilter.filterPackageName(packageName,null)
                            &&resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName)
                            &&resolveInfo.activityInfo.name.equalsIgnoreCase(className)){
                        AppInfo appInfo=new AppInfo(packageManager, resolveInfo, LauncherAppState.getInstance().getIconCache(), null);
                        appsList.add(new CategoryUtil$CategoryInfo(appInfo));
                        break;
                    }
                }
                continue;
            }
            // Items that fail the test are removed from the copy; matched items stay in it, but
            // only appsList is returned.
            iterator.remove();
        }
        return appsList;
    }
    public static HashMap getCollectionsCategorysMap(){
        return sCollections; 
    }
    public static ArrayList getAllAppInfos(){
        // Builds the list on first use; when no launcher apps exist, the query runs again on every
        // call.
        if(sAppInfos.size()<=0){
            consturctAppInfos();
        }
        return sAppInfos; 
    }
    public static HashMap getMapCategorys(boolean refreshMap){
        ArrayList appInfos=getAllAppInfos();
        // Returns the cached map untouched when there are no apps or no assignments, or when the
        // map is filled and no refresh is asked for.
        if((appInfos.size()<=0)||(sCollections.size()<=0)||(sMapCategorys.size()>0&&(!refreshMap))){
            return sMapCategorys; 
        }
        
        int alllen=appInfos.size();
        String componentName=null;
        AppInfo info=null;
        ArrayList appInfoList=null;
        sMapCategorys.clear();
        for(int index=0;index<alllen;index++){
            
            info=(AppInfo)appInfos.get(index);
            
            componentName=info.componentName.getPackageName();
            
            // Groups by the package's collection; for sCollections {a: Games} and apps a and b,
            // the result is {Games:[a], null:[b]}.
            String mapcategoryName=(String)sCollections.get(componentName);
            appInfoList=(ArrayList)sMapCategorys.get(mapcategoryName);
            if(appInfoList==null){
                appInfoList=new ArrayList();
                sMapCategorys.put(mapcategoryName, appInfoList);
            }
            appInfoList.add(info);
        }
        return sMapCategorys;
    }
    public static List getcollectionNames(){
        // Reading the names has a side effect: once names are loaded, preference state 1 becomes
        // 2.
        if(CategoryPreference.getCategorysState()==1&&sCollectionNames.size()>0){
            CategoryPreference.setCategorysState(2);
        }
        return sCollectionNames; 
    }
   
    /**
     * Parses a server reply with an optional "defaultcnames" and required "categorynames" and
     * "dataList". Returns true only when parsing finishes; a JSONException returns false and can
     * leave earlier caches already updated.
     */
    public static boolean setCollectionNames(String jsonInfo){
        boolean isNewDatageted = false;
        
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            // A missing key gives "", which leaves the default names unchanged.
            String defaultcnames=jsonObject.optString("defaultcnames", "");
            if(defaultcnames!=null){
                if(!defaultcnames.equals("")){
                    // The raw string is saved so that getDefaultCollectionNames can rebuild the
                    // list later.
                    CategoryPreference.setDefaultCategoryNamePicString(defaultcnames);
                    String[] dataList=null;
                    String[] data=null;
                    dataList=defaultcnames.split("\\^");
                    int len=dataList!=null?dataList.length:0;
                    sDefaultCollectionNames.clear();
                    for(int index=0;index<len;index++){
                        data=dataList[index].split(",");
                        sDefaultCollectionNames.add(index,data[0]);
                    }
                }
            }
            // getString throws when the key is missing, which ends parsing before sCollectionNames
            // is cleared.
            String categorynames = jsonObject.getString("categorynames");
            String[] categoryNames=null;
            String[] categoryname=null;
            if(categorynames!=null){
                CategoryPreference.setCategoryNamePicString(categorynames);
                categoryNames=categorynames.split("\\^");
            }
           final int categoryNamesLen=categoryNames!=null?categoryNames.length:0;
           // getJSONArray also throws when "dataList" is missing, and this too happens before any
           // clearing.
           JSONArray dataJsonArray = jsonObject.getJSONArray("dataList");
           sCollectionNames.clear();
           sCollectionpicurlinfo.clear();
           for(int cateindex=0;cateindex<categoryNamesLen;cateindex++){
               categoryname=categoryNames[cateindex].split(",");
               sCollectionNames.add(cateindex,categoryname[0]);
               if(categoryname.length==1){
                   sCollectionpicurlinfo.put(categoryname[0], "");
               }else{
                   sCollectionpicurlinfo.put(categoryname[0], categoryname[1]);
               }
           }
           int dataJsonArrayLen=dataJsonArray!=null?dataJsonArray.length():0;
           // sCollections is cleared only when dataList has entries, so an empty array keeps the
           // previous assignments.
           if(dataJsonArrayLen>0){
               sCollections.clear();
           }
            for (int index = 0; index < dataJsonArrayLen; index ++) {
                JSONObject jsonobject = dataJsonArray.getJSONObject(index);
                String categoryName=jsonobject.getString("categoryname");
                String pakgename=jsonobject.getString("pakagename");
                // One entry can list several packages, separated by commas;
                // {"categoryname":"Tools","pakagename":"a,b"} maps both a and b to Tools.
                String[] startplugin=pakgename.split(",");
                int nameLen=startplugin.length;
                for(int nameindex=0;nameindex<nameLen;nameindex++){
                    
                    
                    sCollections.put(startplugin[nameindex], categoryName);
                }
                
            }
            LogUtil.d(TAG,LogUtil.getLineInfo()+"setCollectionNames LeftscreenViewVisonAllData");
            isNewDatageted = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isNewDatageted;
    }
    
    
    public static ArrayList getAppsListclone(){
        // Returns a shallow copy that stays the same when sAppsList is cleared later, or null when
        // the list is empty.
        if(sAppsList!=null&&sAppsList.size()>0){
            return (ArrayList) sAppsList.clone(); 
        }
        return null;
    }
    
    public static boolean requestAgainLoginClinet(boolean loginAgain){
        // Returns false without logging in when CategoryBroadReceiver reports no network;
        // otherwise it starts the login and returns true without waiting for the result.
        if(!CategoryBroadReceiver.getNetWorkstate()){
            return false;
        }
        loginclinet(loginAgain,new DefaultLoginCallback());
        return true;
        
    }
    public static void loginclinet(boolean loginAgain,ConstProtoValue$CategoryLogInCallback callback){
        // The caller's callback and flag are wrapped in a LoginRequestCallback, which is handed to
        // the protocol request.
        CategorysProto.clinetLogInReqest(new LoginRequestCallback(callback,loginAgain));
    }
    
    /**
     * Fills the login request map. loginState 0 leaves out reqCategorys and loginState 2 leaves
     * out pakagename, so state 1 sends both.
     */
    public static void getAppsCategoryParams(HashMap params,String mpkgetName,int loginState) {

       
        if(params!=null){
            TelephonyManager tm = (TelephonyManager) LauncherAppState.getInstance().getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            
            params.put("mobilType",  "1");
            params.put("versionCode", CategoryPreference.getVersionCode());
            
            params.put("versionclinetCode", CategoryPreference.getClinetVersionCode());
            
            params.put("deviceId",tm.getDeviceId());
            if(loginState!=0){
            params.put("reqCategorys", 1+"");
            }
            if(loginState!=2){
                if(mpkgetName!=null){
                    params.put("pakagename",mpkgetName);
                }else{
                    String pakagename=null;
                    // With no package given, it sends every launcher package; this call also
                    // rebuilds sAppInfos.
                    pakagename=consturctAppInfos();
                    params.put("pakagename",pakagename);
                }
            }
        
        }
    }
    
    /**
     * Same steps as setCollectionNames, but dataList entries use the keys "mcategory" and "pn",
     * and it logs each raw name entry.
     */
    public static boolean setCustomCollectionNames(String jsonInfo){
        boolean isNewDatageted = false;
        
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            String defaultcnames=jsonObject.optString("defaultcnames", "");
            if(defaultcnames!=null){
                if(!defaultcnames.equals("")){
                    CategoryPreference.setDefaultCategoryNamePicString(defaultcnames);
                    String[] dataList=null;
                    String[] data=null;
                    dataList=defaultcnames.split("\\^");
                    int len=dataList!=null?dataList.length:0;
                    sDefaultCollectionNames.clear();
                    for(int index=0;index<len;index++){
                        data=dataList[index].split(",");
                        sDefaultCollectionNames.add(index,data[0]);
                    }
                }
            }
            String categorynames = jsonObject.getString("categorynames");
            String[] categoryNames=null;
            String[] categoryname=null;
            if(categorynames!=null){
                CategoryPreference.setCategoryNamePicString(categorynames);
                categoryNames=categorynames.split("\\^");
            }
           final int categoryNamesLen=categoryNames!=null?categoryNames.length:0;
            LogUtil.d(TAG,LogUtil.getLineInfo()+"categorynames="+categorynames); 
           JSONArray dataJsonArray = jsonObject.getJSONArray("dataList");
           sCollectionNames.clear();
           sCollectionpicurlinfo.clear();
           for(int cateindex=0;cateindex<categoryNamesLen;cateindex++){
               LogUtil.d(TAG,LogUtil.getLineInfo()+"categoryname="+categoryNames[cateindex]);  
               categoryname=categoryNames[cateindex].split(",");
               sCollectionNames.add(cateindex,categoryname[0]);
               if(categoryname.length==1){
                   sCollectionpicurlinfo.put(categoryname[0], "");
               }else{
                   sCollectionpicurlinfo.put(categoryname[0], categoryname[1]);
               }
           }
           int dataJsonArrayLen=dataJsonArray!=null?dataJsonArray.length():0;
           if(dataJsonArrayLen>0){
               sCollections.clear();
           }
            for (int index = 0; index < dataJsonArrayLen; index ++) {
                JSONObject jsonobject = dataJsonArray.getJSONObject(index);
                String categoryName=jsonobject.getString("mcategory");
                String pakgename=jsonobject.getString("pn");
                String[] startplugin=pakgename.split(",");
                int nameLen=startplugin.length;
                for(int nameindex=0;nameindex<nameLen;nameindex++){
                    
                    
                    sCollections.put(startplugin[nameindex], categoryName);
                }
                
            }
            LogUtil.d(TAG,LogUtil.getLineInfo()+"setCustomCollectionNames LeftscreenViewVisonAllData");
            isNewDatageted = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isNewDatageted;
    }
    public static void getCategorysClientInfo(HashMap params){
        if(params!=null){
        Context context=LauncherAppState.getInstance().getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Device fields are added only when getCurrentMachineType returns -1; otherwise params is
        // left unchanged.
        boolean isLenovo=SettingsValue.getCurrentMachineType(context)==-1? true:false;
        if(isLenovo){
            params.put("os",  "1");
            params.put("devicevendor", Build.MANUFACTURER);
            params.put("devicemodel", Build.MODEL);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("osversion", Build.VERSION.RELEASE);
            params.put("osdkVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
            // Written as width*height in pixels, for example "1080*1920".
            params.put("resolution", dm.widthPixels+ "*" +dm.heightPixels);
            params.put("density", dm.density+"");
            params.put("devicebrand", Build.BRAND);
            params.put("dpi", dm.densityDpi+"");
            params.put("deviceId",tm.getDeviceId());
        }
        }
    }
    public static List getDefaultCollectionNames(){
        // Returns the cached list itself, so callers share it with later updates.
        if(sDefaultCollectionNames.size()>0){
            return sDefaultCollectionNames; 
        }
        String stringCategoryNames=CategoryPreference.getDefaultCategoryNamePicString();
        // Returns null when no default names were ever saved; otherwise the list is rebuilt from
        // the first comma field of each '^' entry.
        if(stringCategoryNames==null||stringCategoryNames.equals("")){
            return null;
        }
        String[] categorynames=null;
        String[] categoryname=null;
       
        categorynames=stringCategoryNames.split("\\^");
        
       int categorynamesLen=categorynames!=null?categorynames.length:0;
       sDefaultCollectionNames.clear();
        for(int index=0;index<categorynamesLen;index++){
            categoryname=categorynames[index].split(",");
            sDefaultCollectionNames.add(index,categoryname[0]);
        }
       return sDefaultCollectionNames;
    }
    
   

}
