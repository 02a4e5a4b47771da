/*
 * Base for a loadable item, keyed by an identity string, that carries a name, a deletable flag,
 * free-form info pairs and separate portrait and landscape preview path lists. Loaders store these
 * items by identity and match them through equals.
 */
package com.lenovo.launcher.theme.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Content implements ContentOperation {

	protected final String mIdentity;
	private final Map<String, String> mInfoMap;
	
	protected String mName;
	protected boolean mCanDelete;
	protected List<String> mPreviewListPort;
	protected List<String> mPreviewListLand;

	public Content(String identity) {
		mCanDelete = false;
		mIdentity = identity;
		mInfoMap = new HashMap<String, String>();
		
		mPreviewListPort = new ArrayList<String>();
		mPreviewListLand = new ArrayList<String>();
	}
	
	/**
	 * Equality uses identity alone; an item whose identity is null equals nothing, not even
	 * itself.
	 */
	public boolean equals(Object o) {
		if (o instanceof Content && mIdentity != null) {
			return mIdentity.equals(((Content) o).mIdentity);
		} else {
			return false;
		}
	}
	
	public void setName(String name){
		this.mName = name;
	}

	public String getIdentity() {
		return mIdentity;
	}

	public String getName() {
		return mName;
	}

	public String getInfo(String key) {
		return mInfoMap.get(key);
	}
	
	public void setInfo(String key, String value) {
		mInfoMap.put(key, value);
	}
	
	public void setCanDelete(boolean canDelete){
		this.mCanDelete = canDelete;
	}
	
	public boolean canDelete(){
		return this.mCanDelete;
	}
	
	/**
	 * Orientation 1 means portrait; every other value, not just 0, selects the landscape list.
	 */
	public int getPreviewSize(int orientation){
		if(1==orientation){
			return mPreviewListPort.size();
		} else{
			return mPreviewListLand.size();
		}
		
	}
	
	/**
	 * 竖屏：1
	 * 横屏：0
	 * @param orientation
	 * @param preView 
	 */
	public void setPreViewList(int orientation, String preView) {
		if(1==orientation){
			mPreviewListPort.add(preView);
		} else{
			mPreviewListLand.add(preView);
		}
	}
 
	/**
	 * Throws IndexOutOfBoundsException when position is outside the chosen list, so check
	 * getPreviewSize first.
	 */
	public String getPreView(int orientation,int position) {
		if(1==orientation){
			return mPreviewListPort.get(position);
		} else{
			return mPreviewListLand.get(position);
		}
	}
}
