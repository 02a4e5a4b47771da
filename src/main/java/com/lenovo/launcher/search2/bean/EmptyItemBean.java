/*
 * The placeholder item for the "unknow" type and its numeric form "-1". It adds no fields, uses
 * the base parcel layout unchanged, and reports itself as valid whatever its content.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;

import com.lenovo.launcherhdmarket.R;

import org.json.JSONObject;

@ItemClassify(types = {FindItemBeanWrapper.TOPIC_TYPE_EMPTY, FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_EMPTY_COMPAT})
public class EmptyItemBean extends BaseItemBean {

	// Same text as the base PREFIX_UN_KNOW, so its names match the base getItemName.
	private static final String PREFIX = "UnKnow_";
	
	public EmptyItemBean(JSONObject jo) {
		super(jo);
	}
	
	public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {

		@Override
		public EmptyItemBean createFromParcel(Parcel source) {
			return new EmptyItemBean(source);
		}

		@Override
		public EmptyItemBean[] newArray(int size) {
			return new EmptyItemBean[size];
		}
	};
	
	// super(source) calls readFromParcel, and since this class does not override it, only the base
	// fields are read.
	protected EmptyItemBean(Parcel source) {
		super(source);
	}

	@Override
	public CharSequence getItemName() {
		return PREFIX + this.title;
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.search_custom_sub_item_empty;
	}
	
	@Override
	public boolean isInvalid() {
		// Returns false even when title, url and everything else are empty.
		return false;
	}
}
