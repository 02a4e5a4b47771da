/*
 * Records where shortcuts and folders sat inside each folder and in the hotseat, so items can
 * later be sorted back into that order. iconsMap holds, per container id, a map from icon key to
 * position index. The constructor fills it from the folder history content provider, and insert,
 * delete, updateFolder and updateHotseat change the map and pass the same rows to LauncherModel
 * for storage. The two comparators read iconsMap, putting items with a recorded index first in
 * index order and falling back to grid position for the rest. getIconKey builds the keys that link
 * the map, the stored rows and the comparators.
 */
package com.lenovo.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lenovo.launcherhdmarket.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FolderHistory {

	public static final String TAG = "History";

	private static final Collator sCollator = Collator.getInstance();

	Comparator<ShortcutInfo> mFolderComparator;
	/**
	 * Container id to (icon key to position index); an entry can exist with an empty inner map
	 * after delete or after an update with no items.
	 */
	private HashMap<Long, HashMap<Integer, Integer>> iconsMap;
	private int mCellCountX;
	private int mCellCountY;
	private Context mContext;

	public FolderHistory(Context context) {
		mContext = context;
		iconsMap = new HashMap<Long, HashMap<Integer, Integer>>();
		mCellCountX = mContext.getResources().getInteger(R.integer.folder_max_count_x);
		mCellCountY = mContext.getResources().getInteger(R.integer.folder_max_count_y);
		load();
	}

	public final void load() {
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor c = contentResolver.query(
		LauncherSettings.FolderHistory.CONTENT_URI, null, null, null, null);
		try {
			// Columns are resolved once; a missing one throws before any row is read.
			final int containerIndex = c.getColumnIndexOrThrow("container");
			final int iconKeyIndex = c.getColumnIndexOrThrow("iconKey");
			final int iconIndexIndex = c.getColumnIndexOrThrow("iconIndex");
			final int titleIndex = c.getColumnIndexOrThrow("title");
			while (c.moveToNext()) {
			  // A failing row is logged and skipped so the remaining rows still load.
			  try {
		        long container = c.getInt(containerIndex);
		        int iconKey = c.getInt(iconKeyIndex);
		        int iconIndex = c.getInt(iconIndexIndex);
		        c.getString(titleIndex);
		        HashMap<Integer,Integer> iconMap = iconsMap.get(container);
		        if (iconMap == null) {
			    	iconMap = new HashMap<Integer,Integer>();
			    	iconsMap.put(container, iconMap);
		        }
		  		// A later row with the same key in the same container replaces the earlier index.
		  		iconMap.put(iconKey,iconIndex);
			  } catch (Exception ex) {
		        ex.printStackTrace();
		      }
			}
		} finally {
			c.close();
		}

	}

	/**
	 * Queries the stored rows directly rather than iconsMap, returning each row's package in
	 * cursor order, duplicates included.
	 */
	public List<String> getPackageListByFolderId(long folderId){
		List<String> packages = new ArrayList<String>();
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(
		LauncherSettings.FolderHistory.CONTENT_URI,
		new String[] { "package" }, "container = " + folderId,
		null, null);
		final int packageIndex = cursor.getColumnIndexOrThrow("package");
		try {
			while (cursor.moveToNext()) {
				String temp = cursor.getString(packageIndex);
				packages.add(temp);
			}
			return packages;
		} finally {
			cursor.close();
		}
	}

	/**
	 * True as soon as the container has an inner map, even an empty one.
	 */
	public boolean hasHistory(long container) {
		return iconsMap.containsKey(container);
	}

	public void insert(long container, ShortcutInfo info) {
		HashMap<Integer,Integer> iconMap = iconsMap.get(container);
		if (iconMap == null) {
			iconMap = new HashMap<Integer,Integer>();
			iconsMap.put(container, iconMap);
		}
		int iconKey = getIconKey(info);
		// Flattens screen, row and column into one index: with a 4x4 folder, screen 1, cellY 2,
		// cellX 3 gives 16*1 + 2*4 + 3 = 27, so earlier screens and rows sort first.
		int iconIndex = (int) ((mCellCountX) * (mCellCountY) * info.screenId + info.cellY * mCellCountX + info.cellX);
  		iconMap.put(iconKey,iconIndex);
		ContentValues values = new ContentValues(4);
		// Each row gets a fresh id from generateNewHistoryId on the launcher provider.
		values.put("_id", Long.valueOf(LauncherAppState.getLauncherProvider().generateNewHistoryId()));
		values.put("container", Long.valueOf(container));
        values.put("iconKey", iconKey);
        values.put("iconIndex", iconIndex);
        values.put("title", info.title==null?"":info.title.toString());
        values.put("package", info.packageName);
        LauncherModel.insertFolderHistory(mContext, container, values);
	}

	/**
	 * Removes the stored row for this key, then the in-memory entry; if the container had no map
	 * an empty one is created, which makes hasHistory true for it.
	 */
	public void delete(long container, ShortcutInfo info) {
		HashMap<Integer,Integer> iconMap = iconsMap.get(container);
		if (iconMap == null) {
			iconMap = new HashMap<Integer,Integer>();
			iconsMap.put(container, iconMap);
		}
		
		int iconKey = getIconKey(info);
		LauncherModel.deleteFolderHistoryOneRow(mContext, container, iconKey);
		
		iconMap.remove(iconKey);
	}

	/**
	 * Clears the folder's map and rebuilds it from every item in contents, using the same index
	 * formula as insert. With no contents the map stays empty and LauncherModel is not called.
	 */
	public void updateFolder(FolderInfo info) {
		HashMap<Integer,Integer> iconMap = iconsMap.get(info.id);
		if (iconMap == null) {
			iconMap = new HashMap<Integer,Integer>();
			iconsMap.put(info.id, iconMap);
		}
		iconMap.clear();
		if (info.contents.size() > 0) {
			ContentValues[] values = new ContentValues[info.contents.size()];
			for(int i=0;i < info.contents.size();i++) {
				ShortcutInfo sinfo = (ShortcutInfo)info.contents.get(i);
				int iconKey = getIconKey(sinfo);
				int iconIndex = (int) ((mCellCountX) * (mCellCountY) * sinfo.screenId + sinfo.cellY * mCellCountX + sinfo.cellX);
		  		iconMap.put(iconKey,iconIndex);
		  		
				ContentValues cVal = new ContentValues(4);
				cVal.put("_id", Long.valueOf(LauncherAppState.getLauncherProvider().generateNewHistoryId()));
				cVal.put("container", Long.valueOf(info.id));
		        cVal.put("iconKey", iconKey);
		        cVal.put("iconIndex", iconIndex);
		        cVal.put("title", sinfo.title==null?"":sinfo.title.toString());
		        cVal.put("package", sinfo.packageName);
		        values[i] = cVal;
			}
			LauncherModel.updateFolderHistory(mContext, info.id, values);
		}
	}
	
	/**
	 * Container key under which hotseat entries are kept in iconsMap and in the stored rows.
	 */
	final static long hotseatId = -101;
    public void updateHotseat(ItemInfo[] items) {
		HashMap<Integer,Integer> iconMap = iconsMap.get(hotseatId);
		if (iconMap == null) {
			iconMap = new HashMap<Integer,Integer>();
			iconsMap.put(hotseatId, iconMap);
		}
		iconMap.clear();
		if (items.length > 0) {
			ContentValues[] values = new ContentValues[items.length];
			for(int i=0;i < items.length;i++) {
				ItemInfo item = items[i];
				int iconKey = getIconKey(item);
				// Hotseat items sit in one row, so the index is just cellX.
				int iconIndex = item.cellX;
		  		iconMap.put(iconKey,iconIndex);
		  		
				ContentValues cVal = new ContentValues(4);
				cVal.put("_id", Long.valueOf(LauncherAppState.getLauncherProvider().generateNewHistoryId()));
				cVal.put("container", Long.valueOf(hotseatId));
		        cVal.put("iconKey", iconKey);
		        cVal.put("iconIndex", iconIndex);
		        cVal.put("title", item.title==null?"":item.title.toString());
		        // Only shortcuts carry a package; other items get a row without one.
		        if (item instanceof ShortcutInfo) {
		        	cVal.put("package", ((ShortcutInfo)item).packageName);
		        }
		        
		        values[i] = cVal;
			}
			LauncherModel.updateFolderHistory(mContext, hotseatId, values);
		}
	}

	Comparator<ItemInfo> mHotseatComparator;
	/**
	 * Created once and reused. Returns 0 when either item or its intent is null, or when either
	 * container has no map. If both items have indices, their difference orders them; an item with
	 * an index comes before one without; if neither has one, screen, then cellY, then cellX, then
	 * title by the default-locale Collator decide.
	 */
	public Comparator<ShortcutInfo> getFolderComparator() {
		if (mFolderComparator == null)
		  mFolderComparator = new Comparator<ShortcutInfo>() {
    			  public final int compare(ShortcutInfo a, ShortcutInfo b) {
    				  int result = 0;
	                  if (a != null && a.intent != null && b != null && b.intent != null) {
	                	  HashMap<Integer,Integer> iconMapA = iconsMap.get(a.container);
	                	  HashMap<Integer,Integer> iconMapB = iconsMap.get(b.container);
	                	  if (iconMapA!=null&&iconMapB!=null) {
	                		  Integer indexA = iconMapA.get(getIconKey(a));
	                		  Integer indexB = iconMapB.get(getIconKey(b));
	                		  if(indexA!=null){
	                			  if(indexB!=null){
	                				  result = indexA-indexB;
	                			  }else{
	                				  result = -1;
	                			  }
	                		  }else{
	                			  if(indexB!=null){
	                				  result = 1;
	                			  }else{
		                			  result = (int) (a.screenId - b.screenId);
		                			  if(result==0){
		                				  result = (int) (a.cellY-b.cellY);
		                				  if(result==0){
		                					  result = (int) (a.cellX-b.cellX);
		                					  if(result==0){
		                						  result = sCollator.compare(a.title.toString(),b.title.toString());
		                					  }
		                				  }
		                			  }
	                			  }
	                		  }
	                	  }
	                  }
	                  return result;
    		  }};
		return mFolderComparator;
	}

	/**
	 * Uses only the hotseat map, whatever the items' containers. Without that map items sort by
	 * cellX; with it, indexed items come first in index order and the rest by cellX. A null item
	 * makes the pair compare as equal.
	 */
	public Comparator<ItemInfo> getHotseatComparator() {
		if (mHotseatComparator == null)
		  mHotseatComparator = new Comparator<ItemInfo>() {
    			  public final int compare(ItemInfo a, ItemInfo b) {
    				  int result = 0;
	                  if (a != null&&b != null) {
	                	  HashMap<Integer,Integer> iconMapA = iconsMap.get(hotseatId);
	                	  if(iconMapA==null){
	                		  result = (int) (a.cellX-b.cellX);  
	                	  }else{
	                		  Integer indexA = iconMapA.get(getIconKey(a));
		                	  Integer indexB = iconMapA.get(getIconKey(b));
		                	  if (indexA!=null) {
		                		  if (indexB!=null) {
		                			  result = indexA-indexB;
		                		  } else {
		                			  result = -1; 
		                		  }
		                	  } else {
		                		  if (indexB!=null) {
		                			  result = 1;
		                		  } else {
		                			  result = (int) (a.cellX-b.cellX);  
		                		  }
		                	  }
	                	  }
	                  }
	                  return result;
    		  }};
		return mHotseatComparator;
	}
	
	/**
	 * Looks up the item's own container; -1 means no index was recorded.
	 */
	public int getIndex(ItemInfo info) {
		HashMap<Integer,Integer> iconMap = iconsMap.get(info.container);
		if (iconMap!=null) {
    		Integer mIndex = iconMap.get(getIconKey(info));
    		if (mIndex!=null) {
    			return mIndex;
    		}
    	}
		return -1;
	}

	/**
	 * Shortcuts key on intent filterHashCode plus title hashCode, with int overflow wrapping;
	 * folders use their id cast to int; null or any other type gives -1. Two shortcuts with an
	 * equal intent filter and title share a key, so one index overwrites the other.
	 */
	public static int getIconKey(ItemInfo info) {
		int iconKey = -1;
		if (info != null) {
		   if (info instanceof ShortcutInfo) {
		     ShortcutInfo sinfo = (ShortcutInfo)info;
		     iconKey = 0;
		     if (sinfo.intent != null) {
			     iconKey += sinfo.intent.filterHashCode();
		     }
		     if (sinfo.title != null) {
		    	 iconKey += sinfo.title.hashCode();
		     }
		   } else if (info instanceof FolderInfo) {
			 iconKey = (int)info.id;
		   } 
		}
		return iconKey;
	}
	
	/**
	 * Same sum as the shortcut branch above, so a key built from a title and intent matches the
	 * stored key of a shortcut with that title and intent; with both null it is 0.
	 */
	public static int getIconKey(String title,Intent intent) {
		int iconKey = 0;
		if (intent != null) {
		     iconKey += intent.filterHashCode();
	    }
	    if (title != null) {
	        iconKey += title.hashCode();
	    }
		return iconKey;
	}
}
