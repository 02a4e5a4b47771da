/*
 * A film (poster) search item: the base fields plus an info link, for the text type "film" and the
 * numeric type "6". It can be built from JSON or from a Parcel. The link is appended after the
 * base fields in the parcel, and validity checks url, not link.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcherhdmarket.R;

import org.json.JSONObject;

@ItemClassify(types = { FindItemBeanWrapper.TOPIC_TYPE_POSTER, FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_POSTER_COMPAT })
public class FilmItemBean extends BaseItemBean {

	private static final String PREFIX = "Poster_";

	private static final String LINK = "link";

	/**
	 * 电影的信息链接
	 */
	public String link;

	public FilmItemBean(JSONObject jo) {
		super(jo);
		
		// optString gives "" when the link key is absent.
		link = jo.optString(LINK);
	}
	
	public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {

		@Override
		public FilmItemBean createFromParcel(Parcel source) {
			return new FilmItemBean(source);
		}

		@Override
		public FilmItemBean[] newArray(int size) {
			return new FilmItemBean[size];
		}
	};
	
	// The implicit no-arg super() reads nothing, so readFromParcel here reads the base fields and
	// then link exactly once.
	private FilmItemBean(Parcel source) {
		readFromParcel(source);
	}
	
	@Override
	public CharSequence getItemName() {
		return PREFIX + this.title;
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.search_custom_sub_item_film;
	}
	
	@Override
	public boolean isInvalid() {
		// An item with a link but an empty url still counts as invalid.
		return TextUtils.isEmpty(url);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// link follows the base fields, matching the read order in readFromParcel.
		super.writeToParcel(dest, flags);
		dest.writeString(this.link);
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		link = source.readString();
	}


}
