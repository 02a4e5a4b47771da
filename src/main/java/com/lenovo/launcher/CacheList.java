/*
 * Caches CacheInfo entries in a map keyed by CacheInfo.filterIntentHashCode, so there is at most
 * one entry per component hash. Entries are looked up by Intent, or found by package. They are
 * removed by key, by container, or by a cell rectangle on one screen. Entries whose components
 * hash alike share a single slot.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CacheList {
	private HashMap<Integer, CacheInfo> mCacheList = new HashMap<Integer, CacheInfo>();

	public int size() {
		return mCacheList.size();
	}

	public void clear() {
		mCacheList.clear();
	}

	private boolean hasCache(int key) {
		return mCacheList.containsKey(key);
	}

	public boolean hasCache(Intent intent) {
		if (intent == null) {
			return false;
		}
		return hasCache(CacheInfo.filterIntentHashCode(intent));
	}

	/**
	 * Returns false for null or when the key is already taken. An existing entry is kept, not
	 * replaced.
	 */
	public boolean addCache(CacheInfo cacheInfo) {
		if (cacheInfo != null) {
			int key = cacheInfo.filterIntentHashCode();
			if (!mCacheList.containsKey(key)) {
				mCacheList.put(key, cacheInfo);
				return true;
			}
		}
		return false;
	}

	private boolean removeCache(Integer key) {
		if (!mCacheList.containsKey(key)) {
			return false;
		} else {
			mCacheList.remove(key);
			return true;
		}
	}

	/**
	 * Returns false when the entry has no intent, without touching the map.
	 */
	public boolean removeCache(CacheInfo cacheInfo) {
		if ((cacheInfo == null) || (cacheInfo.intent == null)) {
			return false;
		}
		return removeCache(cacheInfo.filterIntentHashCode());
	}

	/**
	 * Returns null for a null intent or an absent key.
	 */
	public CacheInfo getCacheInfo(Intent intent) {
		if (!hasCache(intent)) {
			return null;
		} else {
			return mCacheList.get(CacheInfo.filterIntentHashCode(intent));
		}
	}

	/**
	 * Removes entries on the same container and screen whose anchor cell lies in the half-open
	 * range [cellX, cellX+spanX) × [cellY, cellY+spanY). For example, cellX=2 with spanX=2 covers
	 * cells 2 and 3. The entry's own size is not considered.
	 */
	public void removeCacheByPosition(long container, long screen, int cellX,
			int cellY, int spanX, int spanY) {
		// Keys are gathered first and removed after the loop, because removing from a HashMap
		// while iterating its values would throw ConcurrentModificationException.
		List<Integer> list = new ArrayList<Integer>();
		Iterator<CacheInfo> iter = mCacheList.values().iterator();
		while (iter.hasNext()) {
			CacheInfo cache = iter.next();
			boolean isSameContainerAndScreen = false;
			
			if ((cache.container == container) && (cache.screen == screen)) {
				isSameContainerAndScreen = true;
			}
			
			boolean isCellXEffect = false;
			boolean isCellYEffect = false;
			
			if((cache.cellX >= cellX) && (cache.cellX < (cellX + spanX))){
				isCellXEffect = true;
			}
			if((cache.cellY >= cellY) && (cache.cellY < (cellY + spanY))){
				isCellYEffect = true;
			}
			
			if( isSameContainerAndScreen && isCellXEffect && isCellYEffect){
				list.add(cache.filterIntentHashCode());
			}
		}
		for (int i : list) {
			mCacheList.remove(i);
		}
	}

	/**
	 * Removes every entry whose container equals id, using the same collect-then-remove order.
	 */
	public void removeCacheByContainer(long id) {
		List<Integer> list = new ArrayList<Integer>();
		Iterator<CacheInfo> iter = mCacheList.values().iterator();
		while (iter.hasNext()) {
			CacheInfo cache = iter.next();
			if (cache.container == id) {
				list.add(cache.filterIntentHashCode());
			}
		}
		for (int i : list) {
			mCacheList.remove(i);
		}
	}

	/**
	 * Returns the first match in HashMap order, which is unspecified when several entries share a
	 * package. Returns null for a null name or when nothing matches.
	 */
	public CacheInfo getCacheInfoByPackage(String packageName) {
		if (packageName != null) {
			Iterator<CacheInfo> iter = mCacheList.values().iterator();
			while (iter.hasNext()) {
				CacheInfo appInfo = iter.next();
				// Entries without an intent or a component are skipped.
				if (appInfo.intent == null) {
					continue;
				}
				ComponentName cn = appInfo.intent.getComponent();
				if ((cn != null) && packageName.equals(cn.getPackageName())) {
					return appInfo;
				}
			}
		}
		return null;
	}
}
