/*
 * Builds an app, game or book search item from a JSON object or from a Parcel. The JSON
 * constructor first lets BaseItemBean read the shared keys, then reads size, package name,
 * download count, extra text and a snapshot list. The parcel layout is the base layout followed by
 * this class's fields, and writeToParcel and readFromParcel must keep the same order.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The annotation lists both the text types and the numeric compat types. getItemName, however,
 * only recognises the text types, so an item whose type is "0" is named with the UnKnow_ prefix.
 */
@ItemClassify(types = {FindItemBeanWrapper.TOPIC_TYPE_APP, 
	FindItemBeanWrapper.TOPIC_TYPE_GAME, 
	FindItemBeanWrapper.TOPIC_TYPE_BOOK, 
	FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_APP_COMPAT, 
	FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_GAME_COMPAT, 
	FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_BOOK_COMPAT})
public class AppItemBean extends BaseItemBean {

	private static final String PREFIX_APP = "App_";
	private static final String PREFIX_GAME = "Game_";
	private static final String PREFIX_BOOK = "Book_";
	
	/**
	 * 软件大小
	 */
	private static final String SIZE = "size";

	/**
	 * 包名
	 */
	private static final String PKG = "pkgName";

	/**
	 * 下载数
	 */
	private static final String COUNT = "download_count";
	
	/**
	 * 扩展信息
	 */
	private static final String DESC_EXT = "desc_ext";
	
	/**
	 * 快照
	 */
	private static final String SNAPSHOT = "snapshot";
	
	/**
	 * 软件大小
	 */
	public int size;

	/**
	 * 包名
	 */
	public String pkg;

	/**
	 * 下载数
	 */
	public int downloadCount;
	
	/**
	 * 扩展信息
	 */
	public CharSequence desc_ext;
	
	/**
	 * 快照 数据
	 */
	public List<String> snapshotList = new ArrayList<String>(2);
	
	// Never read from JSON; the JSON constructor sets it to false, and the parcel carries it as an
	// int, 1 or 0.
	public boolean isExist;
	
	
	// Declared as a Creator of the interface type; the covariant return types let it hand back
	// AppItemBean instances and arrays.
	public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {

		@Override
		public AppItemBean createFromParcel(Parcel source) {
			return new AppItemBean(source);
		}

		@Override
		public AppItemBean[] newArray(int size) {
			return new AppItemBean[size];
		}
	};
	
	// The implicit super() runs BaseItemBean's no-arg constructor, so the parcel is read only
	// once, through this class's readFromParcel, which reads the base fields first.
	protected AppItemBean(Parcel source) {
		readFromParcel(source);
	}

	public AppItemBean(JSONObject jo) {
		super(jo);
		if(jo != null) {
			// optInt gives 0 and optString gives "" when a key is missing, so fields left unset
			// end up with those values rather than null.
			size = jo.optInt(SIZE);
			pkg = jo.optString(PKG);
			downloadCount = jo.optInt(COUNT);
			desc_ext = jo.optString(DESC_EXT);
			// isNull is true both for a missing key and for a JSON null, and either one skips
			// snapshot parsing. Each array element is an object keyed by its own index:
			// [{"0":"a.png"},{"1":"b.png"}] yields [a.png, b.png]. An element lacking its index
			// key adds "".
			if(!jo.isNull(SNAPSHOT)) {
				JSONArray array = jo.optJSONArray(SNAPSHOT);
				int len = array.length();
				for(int i = 0; i < len; i++) {
					snapshotList.add(array.optJSONObject(i).optString(String.valueOf(i)));
				}
			}
			isExist = false;
		}
	}
	
	@Override
	public boolean isInvalid() {
		// An item with no package name counts as invalid, including the "" that optString returns
		// when pkgName is absent.
		return TextUtils.isEmpty(pkg);
	}

	@Override
	public CharSequence getItemName() {
		// With type "game" and title "Foo" the result is "Game_Foo". With any type not matched
		// below, such as "1", it stays "UnKnow_Foo".
		String prefix = PREFIX_UN_KNOW;
		if(TextUtils.equals(TOPIC_TYPE_APP, this.type)) {
			prefix = PREFIX_APP;
		} else if(TextUtils.equals(TOPIC_TYPE_GAME, this.type)) {
			prefix = PREFIX_GAME;
		} else if(TextUtils.equals(TOPIC_TYPE_BOOK, this.type)) {
			prefix = PREFIX_BOOK;
		}
		
		return new StringBuilder(prefix).append(this.title).toString();
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.search_custom_sub_item_app;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(size);
		dest.writeString(pkg);
		dest.writeInt(isExist ? 1 : 0);
		dest.writeInt(downloadCount);
		TextUtils.writeToParcel(desc_ext, dest, flags);
		dest.writeStringList(snapshotList);
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		size = source.readInt();
		pkg = source.readString();
		isExist = source.readInt() == 1;
		downloadCount = source.readInt();
		desc_ext = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
		// Replaces the current list with a new one before reading, so the snapshots from the
		// parcel are not mixed with earlier entries.
		snapshotList = new ArrayList<String>(2);
		source.readStringList(snapshotList);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(AppItemBean.class.getSimpleName())
			.append("{title=").append(this.title)
			.append(", desc=").append(this.desc)
			.append(", icon='").append(this.icon).append('\'')
			.append(", url='").append(url).append('\'')
			.append(", size=").append(size)
			.append(", pkg='").append(pkg).append('\'')
			.append(", type=").append(type)
			.append(", downloadCount=").append(downloadCount)
			.append(", desc_ext=").append(desc_ext)
			.append(", snapshotList=").append(snapshotList)
			.append(", isExist=").append(isExist)
			.append("}");
		return sb.toString();
	}
}
