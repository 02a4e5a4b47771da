/*
 * Groups the launcher's ungrouped apps into folders named by tag, using a bundled database that
 * maps package names to tags. handleFolder first refreshes that database. It dumps the packaged
 * asset to a temp file and compares the file's MD5 with the one saved in shared preferences. It
 * decrypts the asset into the databases directory only when the database file is missing or the
 * hash differs. It then reads every favorites row to find the last occupied desktop cell and which
 * launcher apps already have shortcuts. Unhandled apps whose decrypted tag matches an existing
 * folder's title join that folder, the rest go into new folders, and both getFolderName overloads
 * read the same database.
 */
package com.lenovo.launcher.apptag;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherProvider;
import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.backup.ConstantAdapter;
import com.lenovo.launcher.backup.Utilities;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Eager singleton that keeps no fields beyond constants, so all state lives in the favorites
 * table, the tag database file and the MD5 preference.
 */
public class CreateFolderHelper {

	private static CreateFolderHelper instance = new CreateFolderHelper();
	public static final String LOG_TAG = "CreateFolderHelper";
	/**
	 * Appended to ConstantAdapter.getMyPackageDir; the decrypted tag database is read from here,
	 * and whether this file exists gates both getFolderName overloads.
	 */
	public static final String DATABASE_SUFFIX = "/databases/launcher_app_tags.db";
    /**
     * The preference file and its key use the same string; the stored value is the MD5 of the
     * asset copy that last built the database.
     */
    public static final String MD5_PREFERENCE_KEY = "tag_db_md5";
    public static final String MD5_PREFERENCE_FILE_NAME = "tag_db_md5";
	/**
	 * Temp copy of the raw asset, rewritten on every handleFolderTagDbFile call and used as the
	 * input that makeFile decrypts.
	 */
	public static final String FOLDER_TAG_FILE_SUFFIX = "/files/launcher_app_tags";
	/**
	 * Table and column names of the tag database; tagName values are stored encoded and always
	 * pass through StringDesUtils.decrypt before they are compared or returned.
	 */
	private static final String TAB_NAME = "tags";
	private static final String PACKAGE_COLUMN_NAME = "packageName";
	private static final String TAG_COLUMN_NAME = "tagName";
	private CreateFolderHelper(){}
	
	
	public static CreateFolderHelper getInstance(){
		return instance;
	}
	
	/**
	 * Order matters: the database is refreshed before groupFolder, because every tag lookup in the
	 * grouping pass opens it through getTagCursor.
	 */
	public void handleFolder(Context ctx){
		handleFolderTagDbFile(ctx);
		groupFolder(ctx);
	}
	
	/**
	 * rebuild the tag-db file in application's data folder when it is missing or its source changed
	 */
	public void handleFolderTagDbFile(Context ctx) {
		Log.i(LOG_TAG,"handleFolderTagDbFile method was called.");
	    String dbFilePath = ConstantAdapter.getMyPackageDir(ctx) + DATABASE_SUFFIX;
		String tempTagFilePath = ConstantAdapter.getMyPackageDir(ctx) + FOLDER_TAG_FILE_SUFFIX ;
		//dump tag asset file from apk to temp db file
		Utilities.newInstance().dumpRawOrAssetsToFile(ctx, "app_tag/launcher_app_tags", tempTagFilePath);  
		
		//get then check md5
		String tempFileMD5 = ComputeFileMD5.getFileMD5String(new File(tempTagFilePath));
		File db = new File(dbFilePath);
		// Three cases: no database file, so build it and save the hash; file present but hash
		// differs from the stored one (also when none is stored yet), so delete and rebuild;
		// otherwise keep the existing database untouched.
		if(!db.exists()){
			Log.i(LOG_TAG,"File Not exist ! make file..........");
			//dump file
			makeFile(ctx);
			// The hash is saved only after makeFile, so the next call compares against the asset
			// that produced the current database.
			saveMd5(ctx, tempFileMD5);
		}else if(md5Changed(ctx, tempFileMD5)){
			Log.i(LOG_TAG,"md5Changed ! make file..........");
			db.delete();
			makeFile(ctx);
			saveMd5(ctx, tempFileMD5);
		}
    }
	
	/**
	 * Decrypts the temp asset copy into the databases directory; handleFolderTagDbFile and the
	 * lookups afterwards look for the result at DATABASE_SUFFIX.
	 */
	private void makeFile(Context ctx){
		String tempTagFilePath = ConstantAdapter.getMyPackageDir(ctx) + FOLDER_TAG_FILE_SUFFIX ;
		FileDecryptHelper.getInstance().decrypt(tempTagFilePath,ConstantAdapter.getMyPackageDir(ctx) + "/databases/");
	}
	
	/**
	 * Returns true when no hash has been saved yet, because the stored value is then null and
	 * equals against null is false.
	 */
	private boolean md5Changed(Context ctx, String tempFileMD5){
		SharedPreferences sp = ctx.getSharedPreferences(MD5_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		Log.i(LOG_TAG,"fileMd5:"+tempFileMD5+","+sp.getString(MD5_PREFERENCE_KEY, null));
		return !tempFileMD5.equals(sp.getString(MD5_PREFERENCE_KEY, null));
	}
	
	private void saveMd5(Context ctx, String tempFileMD5){
		SharedPreferences sp = ctx.getSharedPreferences(MD5_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MD5_PREFERENCE_KEY, tempFileMD5);
		editor.commit();
	}
	
	/**
	 * Scans every favorites row once to collect the parsed intents, the last desktop cell and the
	 * item counts per folder. It then offers the unhandled apps to existing folders first, and
	 * makeFolders places whatever is left. Any exception, including a malformed intent URI, ends
	 * the whole pass and is only logged.
	 */
	private void groupFolder(Context ctx){
		//1.获取所有的快捷方式
		Cursor c = ctx.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
		List<Intent> shortcutList = new ArrayList<Intent>();
		// These track the bottom-right-most occupied desktop cell, ordered by highest screen
		// first, then highest row, then highest column.
		int maxScreen = 0;
		int maxCellX = 0;
		int maxCellY = 0;
		//Create current folder map
		Map<Long,ExistFolderInfo> existFolderMap = getExistFolderMap(ctx);  
		try{
			final int idIndex = c.getColumnIndexOrThrow("_id");   
            final int intentIndex = c.getColumnIndexOrThrow("intent");  
            final int titleIndex = c.getColumnIndexOrThrow("title");  
            final int containerIndex = c.getColumnIndexOrThrow("container");  
            final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");  
            final int screenIndex = c.getColumnIndexOrThrow("screen");  
            final int cellXIndex= c.getColumnIndexOrThrow("cellX");  
            final int cellYIndex= c.getColumnIndexOrThrow("cellY");  
            final int spanXIndex= c.getColumnIndexOrThrow("spanX");  
            final int spanYIndex= c.getColumnIndexOrThrow("spanY");  
            
            //2.找出所有的app,判断是否已经被分组 
            while (c.moveToNext()) {
            	long id = c.getLong(idIndex);
            	String title = c.getString(titleIndex);
            	int screen = c.getInt(screenIndex);
            	int cellX = c.getInt(cellXIndex);
            	int cellY = c.getInt(cellYIndex);
            	int spanX = c.getInt(spanXIndex);
            	int spanY = c.getInt(spanYIndex);
            	int xCount , yCount;
            	// xCount and yCount are the last column and row the item covers; e.g. cellX 2 with
            	// spanX 3 gives 2+3-1 = 4. A span of 0 or 1 leaves the start cell, so maxX and
            	// maxY always equal xCount and yCount.
            	xCount = cellX;
                if (spanX > 1) {
                	xCount = cellX+spanX-1;
                }
                yCount = cellY;
                if (spanY > 1) {
                	yCount = cellY+spanY-1;
                }
                int maxX = Math.max(cellX, xCount);
                int maxY = Math.max(cellY, yCount);
                int itemType = c.getInt(itemTypeIndex);
                long container = c.getLong(containerIndex);
                String intentStr = c.getString(intentIndex);
                // Rows with a null or empty intent are skipped. Every other row's intent counts as
                // an app already placed, wherever the row sits, and a malformed URI throws into
                // the catch below.
                if(intentStr != null && !intentStr.isEmpty()){
                	shortcutList.add(Intent.parseUri(intentStr, 0));
                }

                // -100: item placed on the desktop
                if(container == -100 ){
                	// Example: with the max at screen 1, row 3, column 2, an item at screen 1, row
                	// 3, column 4 only raises maxCellX to 4. An item at screen 2, row 0, column 0
                	// resets all three to 2, 0 and 0.
                	if(screen > maxScreen){
                		maxScreen=screen;
                		maxCellX= maxX;
                		maxCellY = maxY;
                	}else if(screen == maxScreen){
						if(maxY > maxCellY){
							maxCellY = maxY;
							maxCellX = maxX;
						}else if( maxY == maxCellY && maxX > maxCellX){
							maxCellX = maxX;
						}
                	}
                }
                
                
                // Items inside a folder carry that folder's _id as their container, so this counts
                // the folder's current children, which the ExistFolderInfo later uses in isFull.
                if(existFolderMap.containsKey(container)){
                	existFolderMap.get(container).increaseItemCount();
                }
                
                Log.i(LOG_TAG, "id:"+id+",title:"+title+",screen:"+screen+",cellX:"+cellX+",cellY:"+cellY+",spanX:"+spanX+",spanY:"+spanY+",itemType:"+itemType+",container:"+container);
			}
            // tryAddAppToExistFolder removes each app it places from uhas, so makeFolders only
            // sees the apps that remain.
            List<ResolveInfo> uhas = getUnhandledApps(ctx, shortcutList);
            
            tryAddAppToExistFolder(existFolderMap, uhas, ctx);
            
            // New folders are placed starting from the last occupied desktop cell found in the
            // scan.
            makeFolders(maxScreen, maxCellX, maxCellY, uhas, ctx);
            Log.i(LOG_TAG, "get maxScreen:"+maxScreen+",maxCellX:"+maxCellX+",maxCellY:"+maxCellY);
            
            
		}catch(Exception e){
			e.printStackTrace();
			Log.i(LOG_TAG, "Exception:"+e.getMessage());
		}finally{
			if( c != null){
				c.close();
			}
		}
		
	}

	
	
	/**
	 * Takes the difference by package. A launcher activity is kept only if no parsed shortcut has
	 * a component in the same package, so one shortcut hides all other launcher activities of that
	 * package. Shortcut intents without a component never match.
	 */
	private List<ResolveInfo> getUnhandledApps(Context ctx, List<Intent> shortcutList) {
		// query all apps from PMS
		final PackageManager packageManager = ctx.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps =  packageManager.queryIntentActivities(mainIntent, 64);
		
		List<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
		//求差集
		for(ResolveInfo r :  apps){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			String packageName = r.activityInfo.packageName;
			String className = r.activityInfo.name;
			ComponentName componentName= new ComponentName(packageName,className);
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			boolean exsit = false;
			for(Intent ss : shortcutList){
				if(ss.getComponent() != null
						&& intent.getComponent().getPackageName().equals(ss.getComponent().getPackageName())){
					exsit = true;
					break;
				}
			}
			if(!exsit){
				resultList.add(r);
			}
		}
		return resultList;
		
	}

	
	/**
	 * Returns true when bulkInsert reports a nonzero count; every caller in this class ignores the
	 * result. It calls the provider instance directly rather than going through a content
	 * resolver.
	 */
	private boolean insertDataToDatabase(Context ctx, ContentValues []  contentvalues){
		boolean result =  false;
		Debug.R2.echo("insertDataToDatabase-----contentvalues size:"+contentvalues.length);
		LauncherProvider lp = LauncherAppState.getLauncherProvider();
		if(lp.bulkInsert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
		 		contentvalues) == 0){
			result = false;
			Debug.R2.echo("insertDataToDatabase bulkInsert false");
		}else{
			result = true;
			Debug.R2.echo("insertDataToDatabase bulkInsert true");
		}
		return result;
	}
	
	/**
	 * Advances the shared posHelper before reading it, so each new folder takes the next desktop
	 * cell after the previous one, with container -100 for the desktop.
	 */
	private FolderValues makeFolder(Context ctx, String title, FolderValues.NewPosHelper posHelper){
		FolderValues values = new FolderValues(ctx);
		LauncherProvider lp = LauncherAppState.getLauncherProvider();
		values.setId(lp.generateNewItemId());
		posHelper.makeNewPos();
		values.setScreen(posHelper.getCurrentScreen());
		values.setCellX(posHelper.getCurrentCellX());
		values.setCellY(posHelper.getCurrentCellY());
		values.setContainer(-100);
		values.setTitle(title);
		return values;
	}
	
	/**
	 * Returns null once the folder reports outOfRange, so callers must check for null. Otherwise
	 * the folder's own position helper supplies the app's slot, and the container is the folder's
	 * id.
	 */
	private AppValues makeApp(Context ctx, FolderValues folderValues, String intent, String title){
		AppValues values = null;
		if(folderValues.outOfRange(ctx)){
			//out of range
		}else{
			values = new AppValues();
			LauncherProvider lp = LauncherAppState.getLauncherProvider();
			values.setId(lp.generateNewItemId());
			FolderValues.NewPosHelper posHelper = folderValues.getPosHelper(); 
			posHelper.makeNewPos();
			values.setScreen(posHelper.getCurrentScreen());
			values.setCellX(posHelper.getCurrentCellX());
			values.setCellY(posHelper.getCurrentCellY());
			values.setContainer(folderValues.getId());
			values.setHasActiveIcon(0);
			values.setIconPackage("");
			values.setIconResource("");
			values.setSubItemType(1);
			values.setIntent(intent);
			values.setTitle(title);
		}
		
		return values;
	}
	/**
	 * For an existing folder, screen, cellX and cellY stay at -1 and itemType is set to 0. No
	 * range check happens here, so the caller tests isFull first.
	 */
	private AppValues makeApp(Context ctx, ExistFolderInfo info,String intent, String title){
		AppValues values = new AppValues();
		LauncherProvider lp = LauncherAppState.getLauncherProvider();
		values.setId(lp.generateNewItemId());
		values.setScreen(-1);
		values.setCellX(-1);
		values.setCellY(-1);
		values.setContainer(info.getId());
		values.setItemType(0);
		values.setHasActiveIcon(0);
		values.setIconPackage("");
		values.setIconResource("");
		values.setSubItemType(1);
		values.setIntent(intent);
		values.setTitle(title);
		return values;
	}
	
	
	/**
	 * Pairs a launcher activity's label with its launch intent serialized by toUri(0), the string
	 * form that is passed to AppValues.setIntent.
	 */
	class TitleAndIntent{
		public TitleAndIntent(String title,String intent) {
			this.title = title;
			this.intent = intent;
		}
		final String title;
		final String intent;
	}
	
	/**
	 * Collects every launcher activity of packageName, then removes those activities from the
	 * caller's list. Removal runs after the loop, because removing inside the for-each would throw
	 * ConcurrentModificationException. A package with two launcher activities yields two entries.
	 */
	private List<TitleAndIntent> getTitleAndIntentByPackageName(Context ctx, String packageName, List<ResolveInfo> apps){
		List<TitleAndIntent> resultList = new ArrayList<TitleAndIntent>();
		List<ResolveInfo> needRemoveList = new ArrayList<ResolveInfo>();
		for(ResolveInfo r :  apps){
			if(packageName.equals(r.activityInfo.packageName)){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				ComponentName componentName= new ComponentName(packageName,r.activityInfo.name);
				intent.setComponent(componentName);
				TitleAndIntent tai = new TitleAndIntent(r.loadLabel(ctx.getPackageManager()).toString(),intent.toUri(0));
				resultList.add(tai);
				needRemoveList.add(r);
			}
		}
		
		for(ResolveInfo r : needRemoveList){
			apps.remove(r);
		}
		needRemoveList.clear();
		return resultList;
	}
	
	
	/**
	 * Reads the rows with itemType 2 and keys them by _id, so groupFolder can match an item's
	 * container column against them directly.
	 */
	private Map<Long,ExistFolderInfo> getExistFolderMap(Context ctx){
		Map<Long,ExistFolderInfo> map = new HashMap<Long,ExistFolderInfo>();
		Cursor c = ctx.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null, "itemType=2", null, null);
		try{
			final int idIndex = c.getColumnIndexOrThrow("_id");   
            final int titleIndex = c.getColumnIndexOrThrow("title");  
            while (c.moveToNext()) {
            	long id = c.getLong(idIndex);
            	String title = c.getString(titleIndex);
            	ExistFolderInfo existFolderInfo = new ExistFolderInfo(id,title);
            	map.put(id, existFolderInfo);
            }
            return map;
		}finally{
			if(c != null){
				c.close();
			}
		}
		
	}
	
	/**
	 * 检查是否存在相应的Tag folder，如果存在则添加App
	 * @param existFolderInfoMap
	 * @param apps
	 */
	public void tryAddAppToExistFolder(Map<Long,ExistFolderInfo> existFolderInfoMap, List<ResolveInfo> apps, Context ctx){
		// With no folders there is nothing to match, so the tag database is not even opened.
		if(existFolderInfoMap.isEmpty()){
			return ;
		}
		Cursor c  = null;
		
		try{
				// Folders are looked up by a title equal to the decrypted tag; when two folders
				// share a title, only the last one put is kept.
				Map<String,ExistFolderInfo> tagMap = new HashMap<String,ExistFolderInfo>();
				for(Map.Entry<Long,ExistFolderInfo> entry : existFolderInfoMap.entrySet()){
					ExistFolderInfo existFolderInfo = entry.getValue();
					tagMap.put(existFolderInfo.getTitle(),existFolderInfo);
				}
				
				StringDesUtils du = new StringDesUtils();
				// Only rows for packages still in apps are read. A package tagged twice yields
				// several rows, but after the first match its activities are gone from apps, so
				// later rows add nothing.
				c = getTagCursor(apps, ctx);
				final int psIdx = c.getColumnIndexOrThrow(PACKAGE_COLUMN_NAME);   
	            final int tagIdx = c.getColumnIndexOrThrow(TAG_COLUMN_NAME);  
				 while (c.moveToNext()) {
					    String packageName = c.getString(psIdx);
					    String encodeTag = c.getString(tagIdx);
					    String tagName = du.decrypt(encodeTag);
					    if(tagMap.containsKey(tagName)){
					    	Log.i(LOG_TAG, "tryAddAppToExistFolder packageName:"+packageName+",tagName:"+tagName);
					    	ExistFolderInfo existFolderInfo = tagMap.get(tagName);
					    	// A full folder skips this package and leaves its activities in apps,
					    	// so makeFolders later places them in a new folder with the same tag
					    	// name.
					    	if(existFolderInfo.isFull(ctx)){
					    		continue;
					    	}
					    	List<TitleAndIntent> tais = getTitleAndIntentByPackageName(ctx, packageName, apps);
					    	for(TitleAndIntent tai : tais){
					    		 AppValues appValues = makeApp(ctx, tagMap.get(tagName), tai.intent, tai.title);
					    		 insertDataToDatabase(ctx,new ContentValues[]{appValues.toValues()});
					    		 // Counting each insert keeps isFull current while more packages
					    		 // with this tag follow.
					    		 existFolderInfo.increaseItemCount(); 
					    	}
					    }
				 }
		}catch(Exception e){
			e.printStackTrace();
			Log.i(LOG_TAG, e.getMessage());
		}finally{
			if(c != null){
				c.close();
			}
		}

		return;
	}
	
	/**
	 * Builds an IN list of quoted package names, e.g. "a","b" for two apps. With an empty list the
	 * clause becomes in (), which SQLite accepts and which matches no rows.
	 */
	private Cursor getTagCursor(List<ResolveInfo> apps, Context ctx){
		String dbPath = ConstantAdapter.getMyPackageDir(ctx) + DATABASE_SUFFIX;   
		SQLiteDatabase sld = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
          
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < apps.size(); i++){
        	sb.append("\"" + apps.get(i).activityInfo.packageName+"\"");
        	if(i!= apps.size() -1){
        		sb.append(",");
        	}
        }
        String sql = "select * from "+TAB_NAME+" where "+PACKAGE_COLUMN_NAME+" in ("+ sb.toString() + ");";
        return sld.rawQuery(sql, null);
	}
	
	/**
	 * The grid's row and column counts come from resources and are given to the position helper
	 * along with the last occupied cell, from which new folder slots are taken.
	 */
	public void makeFolders(int maxScreen, int maxCellX, int maxCellY, List<ResolveInfo> uhas,Context ctx){
		int maxRows = ctx.getResources().getInteger(R.integer.workspace_apps_numrows);  
        int maxColumns = ctx.getResources().getInteger(R.integer.workspace_apps_numcolumns);
        Log.i(LOG_TAG, "maxRows:"+maxRows+",maxColumns:"+maxColumns);
		FolderValues.NewPosHelper posHelper = new FolderValues.NewPosHelper(maxScreen, maxCellX, maxCellY,maxRows,maxColumns);  
        List<String> packageNameList = new ArrayList<String>();
        HashMap<String,FolderValues> folderMap = new HashMap<String,FolderValues>();
        Cursor c = null;
        
        
        try{
        	StringDesUtils du = new StringDesUtils();
        	c = getTagCursor(uhas, ctx);
            
			final int psIdx = c.getColumnIndexOrThrow(PACKAGE_COLUMN_NAME);   
            final int tagIdx = c.getColumnIndexOrThrow(TAG_COLUMN_NAME);  
            
            while (c.moveToNext()) {
            	//STEP 1. find the folder 
            	String packageName = c.getString(psIdx);
            	String encodeTag = c.getString(tagIdx);
            	String tagName = du.decrypt(encodeTag);
            	Log.i(LOG_TAG,"packageName:" + packageName+",tagName:"+tagName);
            	FolderValues folderValues = null;
            	// The list holds tag names that already have a folder. The first row of a tag
            	// creates and inserts its folder, and later rows reuse it from folderMap, so each
            	// tag yields at most one new folder per call.
            	if(!packageNameList.contains(tagName)){
            		//STEP2. make folder
            		folderValues = makeFolder(ctx, tagName, posHelper);
            		packageNameList.add(tagName);
            		folderMap.put(tagName, folderValues);
            		// The folder row is inserted at once; if later apps hit outOfRange, the folder
            		// still exists with fewer apps.
            		insertDataToDatabase(ctx,new ContentValues[]{folderValues.toValues()});
            	}else{
            		folderValues = folderMap.get(tagName);
            	}
            	
            	//STEP 3. add app to this folder
            	List<TitleAndIntent> tais = getTitleAndIntentByPackageName(ctx, packageName, uhas);
            	for(TitleAndIntent tai : tais){
            		 AppValues appValues = makeApp(ctx, folderValues, tai.intent, tai.title);
            		 // An app that the folder cannot fit is dropped and gets no desktop entry in
            		 // this pass.
            		 if(appValues != null)
            			 insertDataToDatabase(ctx,new ContentValues[]{appValues.toValues()});
            	}
            	
            }//end while
            
		}catch(Exception e){
			e.printStackTrace();
			Log.i(LOG_TAG, e.getMessage());
		}finally{
			if(c != null){
				c.close();
			}
			
		}
        return;
	}
	
	/*
	 * get folder's name by the package's tag
	 */
	public String getFolderName(Context ctx,String packageName){
		Cursor c = null;
		String tagName = "";
		String dbPath = ConstantAdapter.getMyPackageDir(ctx) + DATABASE_SUFFIX;
		
		boolean b =new File(dbPath).exists();
		
		if(b){
		  try{
		          SQLiteDatabase sld = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		          String sql = "select * from "+TAB_NAME+" where "+PACKAGE_COLUMN_NAME+" = \""+packageName+"\";";
		          c = sld.rawQuery(sql, null);
		          StringDesUtils du = new StringDesUtils();
		          final int tagIdx = c.getColumnIndexOrThrow(TAG_COLUMN_NAME);
		          while(c.moveToNext()){
		              String encodeTag = c.getString(tagIdx);
		              tagName= du.decrypt(encodeTag);
		              Log.i(LOG_TAG,"getFolderName packageName:"+packageName+",it's class is:"+tagName);
		              break;
		          }
		      
		  }catch(Exception e){
			  e.printStackTrace();
			  Log.i(LOG_TAG, e.getMessage());
		  }finally{
			  if(c != null){
				  c.close();
			  }
		  }
		}
        return tagName;
	}

	/**
	 * get shortcut folder's name
	 * @param ctx
	 * @param scis
	 * @return
	 */
	public String getFolderName(Context ctx,List<ShortcutInfo> scis){
		// A group that is mostly shortcuts gets the fixed shortcut folder name without touching
		// the database.
		if(shouldNamedShortcut(scis)){
			return ctx.getString(R.string.shortcut_folder_name);
		}
		Cursor c = null;
		String name = "";
		String dbPath = ConstantAdapter.getMyPackageDir(ctx) + DATABASE_SUFFIX; 
		boolean b =new File(dbPath).exists();
		// The labeled block lets an empty result leave via break menu, skipping the statistics
		// while finally still closes the cursor; name then stays empty.
		menu: {
			if (b) {
				List<String> pns = new ArrayList<String>();
				for(ShortcutInfo si : scis){
					pns.add(si.packageName);
				}
				try {
					SQLiteDatabase sld = SQLiteDatabase.openOrCreateDatabase(
							dbPath, null);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < pns.size(); i++) {
						sb.append("\"" + pns.get(i) + "\"");
						if (i != scis.size() - 1) {
							sb.append(",");
						}
					}

					String sql = "select * from " + TAB_NAME + " where "
							+ PACKAGE_COLUMN_NAME + " in (" + sb.toString()
							+ ");";
					c = sld.rawQuery(sql, null);
					
					if(c.getCount()== 0){
						break menu;
					}

					// Counts rows per tag in first-seen order; _pnTagMap keeps the last tag read
					// for each package.
					Map<String, Integer> statisticsMap = new LinkedHashMap<String, Integer>();
					Map<String, String> _pnTagMap = new HashMap<String, String>();
					StringDesUtils du = new StringDesUtils();
					final int psIdx = c.getColumnIndexOrThrow(PACKAGE_COLUMN_NAME);
					final int tagIdx = c.getColumnIndexOrThrow(TAG_COLUMN_NAME);
					while (c.moveToNext()) {
						String packageName = c.getString(psIdx);
						String encodeTag = c.getString(tagIdx);
						String tagName = du.decrypt(encodeTag);
						if (statisticsMap.containsKey(tagName)) {
							int vv = statisticsMap.get(tagName);
							statisticsMap.put(tagName, vv + 1);
						} else {
							statisticsMap.put(tagName, 1);
						}
						_pnTagMap.put(packageName, tagName);
					}

					// Finds the highest count and every tag that reaches it. Example: tags A, A, B
					// give A alone, while A, B give a tie that is settled below.
					int ss = 0;
					for (Map.Entry<String, Integer> entry : statisticsMap
							.entrySet()) {
						if (entry.getValue() > ss) {
							ss = entry.getValue();
						}
					}
					List<String> spp = new ArrayList<String>();
					for (Map.Entry<String, Integer> entry : statisticsMap
							.entrySet()) {
						if (entry.getValue() == ss) {
							spp.add(entry.getKey());
						}
					}

					if (spp.size() == 1) {
						name = spp.get(0);
					} else {
						// On a tie, the first shortcut in list order whose package maps to a tied
						// tag decides the name; if none does, name stays empty.
						for (String s : pns) {
							String tn = _pnTagMap.get(s);
							if (spp.contains(tn)) {
								name = tn;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(LOG_TAG, e.getMessage());
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}		
		}
		return name;
	}

	// item type 1 marks a shortcut
	private boolean shouldNamedShortcut(List<ShortcutInfo> scis) {
		// Null, empty and single-item lists are never named as shortcuts. With exactly two items,
		// only the first item's type decides. Above two, shortcuts must be a strict majority: 2 of
		// 4 fails because 2 > 4/2 is false, while 3 of 5 passes because 3 > 2.
		if(scis == null || scis.isEmpty()){
			return false;
		}
		if(scis.size() == 2){
			if(scis.get(0).itemType == 1){
				return true;
			}else{
				return false;
			}
		}else if (scis.size() > 2){
			int count = 0;
			for(ShortcutInfo si : scis){
				if(si.itemType == 1){
					count++;
				}
			}
			if(count > scis.size()/2){
				return true;
			}
		}
		return false;
	}

}
