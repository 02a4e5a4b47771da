/*
 * A beauty search item: the common base fields plus a category string, for the text type "beauty"
 * and the numeric type "5". It is built from JSON or from a Parcel, and the parcel layout appends
 * category after the base fields. Validity depends only on the url.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcherhdmarket.R;

import org.json.JSONObject;

@ItemClassify(types = {FindItemBeanWrapper.TOPIC_TYPE_BEAUTY, FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_BEAUTY_COMPAT})
public class BeautyItemBean extends BaseItemBean {

	private static final String PREFIX = "Beauty_";
	
	private static final String CATEGORY = "category";
	
	/**
	 * 美化 的 分类
	 */
	public String category;
	
	public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {

		@Override
		public BeautyItemBean createFromParcel(Parcel source) {
			return new BeautyItemBean(source);
		}

		@Override
		public BeautyItemBean[] newArray(int size) {
			return new BeautyItemBean[size];
		}
	};
	
	// A null object leaves category null, alongside the null base fields.
	public BeautyItemBean(JSONObject jo) {
		super(jo);
		if(jo != null) {
			this.category = jo.optString(CATEGORY);
		}
	}
	
	// readFromParcel reads the base fields and then category; the implicit no-arg super() reads
	// nothing.
	private BeautyItemBean(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public CharSequence getItemName() {
		// String concatenation turns a null title into "Beauty_null".
		return PREFIX + this.title;
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.search_custom_sub_item_buty;
	}
	
	@Override
	public boolean isInvalid() {
		return TextUtils.isEmpty(url);
	}

	// category must stay after the base fields to match readFromParcel.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(category);
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		category = source.readString();
	}

}
