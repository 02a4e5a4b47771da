package com.lenovo.launcher.search2.bean;

import android.os.Parcelable;

/**
 * The contract every search item bean implements: validity, display name, layout and background
 * resource, type and update time. It also holds the type strings, in text form and in numeric
 * compat form, that the ItemClassify annotations on bean classes match against.
 */
public interface FindItemBeanWrapper extends Parcelable {

	/**
	 * 通过 ItemClassify 进行 类型 映射匹配类
	 */
	public static final String TOPIC_TYPE_EMPTY = "unknow";
	public static final String TOPIC_TYPE_APP   = "app";
	public static final String TOPIC_TYPE_GAME  = "game";
	public static final String TOPIC_TYPE_BOOK  = "book";
	public static final String TOPIC_TYPE_PIC   = "pic";
	public static final String TOPIC_TYPE_MIX   = "joke";
	public static final String TOPIC_TYPE_BEAUTY   = "beauty";
	public static final String TOPIC_TYPE_POSTER   = "film";
	
	/**
	 * 后台兼容性
	 * 数字形式的应用类型
	 * -1 : 未知app类型
	 *  0 : 软件
	 *  1 : 游戏
	 *  2 : 图片
	 *  3 : 书籍
	 *  4 : 段子
	 *  5 : 美化
	 *  6 : 电影
	 */
	public interface FindItemBeanWrapperCompat {
		/**
		 * Type values arrive as strings, so a type_ext of "1" matches TOPIC_TYPE_GAME_COMPAT. PIC
		 * and BOOK take "2" and "3", which is not the order the text constants are listed in.
		 */
		public static final String TOPIC_TYPE_EMPTY_COMPAT = "-1";
		public static final String TOPIC_TYPE_APP_COMPAT   = "0";
		public static final String TOPIC_TYPE_GAME_COMPAT  = "1";
		public static final String TOPIC_TYPE_PIC_COMPAT   = "2";
		public static final String TOPIC_TYPE_BOOK_COMPAT  = "3";
		public static final String TOPIC_TYPE_MIX_COMPAT   = "4";
		public static final String TOPIC_TYPE_BEAUTY_COMPAT   = "5";
		public static final String TOPIC_TYPE_POSTER_COMPAT   = "6";
	}

	
	/**
	 * 是否无效
	 */
	public boolean isInvalid();

	/**
	 * menu 显示文字, 带前缀，如 UnKnow_,Beauty_,Poster_等
	 */
	public CharSequence getItemName();

	/**
	 * 
	 * @return 依据具体的布局文件显示
	 */
	public int getViewResourceId();

	/*** 背景View 资源ID */
	public int getBackgroundViewResourceId();

	/*** 获取类型 */
	public String getItemType();
	
	/*** 获取更新时间 */
	public String getItemUpdateTime();

}
