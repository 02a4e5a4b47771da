/*
 * Holds the fields shared by every search item (title, description, url, icon, type and update
 * time) and fills them from JSON keys. Parcelling covers the first five of them. Subclasses append
 * their own fields after these in writeToParcel and readFromParcel, calling super first so the
 * base values lead the stream.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class BaseItemBean implements Parcelable, FindItemBeanWrapper {
	protected static final String TITLE = "title";
	protected static final String DESC  = "desc";
	protected static final String URL   = "url";
	protected static final String ICON  = "icon";
	protected static final String TYPE_EXT  = "type_ext";
	protected static final String TIME  = "time";
	protected static final String PREFIX_UN_KNOW = "UnKnow_";
	
	/**
	 * 标题
	 */
	public CharSequence title;
	
	/**
	 * 描述信息
	 */
	public CharSequence desc;
	
	/**
	 * 获取信息（URL地址）
	 */
	public String url;
	
	/**
	 * icon 地址
	 */
	public String icon;
	/**
	 * 类型
	 */
	public String type;
	
	/**
	 * 获取信息更新时间
	 */
	public String time;

	
	protected BaseItemBean() {
		super();
	}
	
	/**
	 * With a non-null object, every field becomes non-null, because optString returns "" for
	 * missing keys. With null, all of them stay null.
	 */
	public BaseItemBean(JSONObject jo) {
		super();
		if(jo != null) {
			title = jo.optString(TITLE);
			desc  = jo.optString(DESC);
			url   = jo.optString(URL);
			icon  = jo.optString(ICON);
			type  = jo.optString(TYPE_EXT);	//兼容性: 可能是文字类型或旧的数字类型
			time  = jo.optString(TIME);
		}
	}
	
	/**
	 * Calls the overridable readFromParcel, so a subclass's override runs here before that
	 * subclass's own constructor body.
	 */
	protected BaseItemBean(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * time is not written, so a bean rebuilt from a parcel returns null from getItemUpdateTime.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		TextUtils.writeToParcel(this.title, dest, flags);
		TextUtils.writeToParcel(this.desc, dest, flags);
		dest.writeString(this.url);
		dest.writeString(this.icon);
		dest.writeString(this.type);
	}

	/**
	 * Public and overridden by subclasses. Each override must call this first, because the base
	 * values come first in the stream.
	 */
	public void readFromParcel(Parcel source) {
		title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
		desc = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
		url = source.readString();
		icon = source.readString();
		type = source.readString();
	}

	@Override
	public CharSequence getItemName() {
		return PREFIX_UN_KNOW + this.title;
	}

	@Override
	public String getItemType() {
		return this.type;
	}

	@Override
	public int getBackgroundViewResourceId() {
		// None of the subclasses in these files override this, so all of them report -1.
		return -1;
	}

	@Override
	public String getItemUpdateTime() {
		return this.time;
	}
	
}
