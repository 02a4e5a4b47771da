/*
 * Holds shared constants and helpers for topic loading: per-type item limits, the update-interval
 * check and a network check. It also sends a server version check to the app or rich tool
 * according to the listener's load type. Limits are read through getMaxTopicItemLimit, which falls
 * back to the "unknow" entry.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lenovo.launcher.search2.app.TopicAppTool;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.rich.TopicRichTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TopicTool {

	protected static final boolean IS_APK_PRELOAD;
	/**
	 * 15 minutes in milliseconds, the least time between two update checks.
	 */
	private static final long MIN_CHECK_UPDATE_TIME_INTERVAL = 15L * 60 * 1000;
	protected static final String TYPE_MARKET = "market";
	protected static final String FORCE_PRELOAD = "force_preload";
	protected static final String URL_TOPICS_BASE = "http://topics-api.example/launcher";
	protected static final String URL_TOPICS_VERSION = URL_TOPICS_BASE + "/version";
	protected static final int INVALID_VERSION = -1;
	private static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	/**
	 * The stored last-check time must follow this minute-precision pattern, or checkNeedDoUpdate
	 * treats it as unparseable.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(YYYY_MM_DD_HH_MM, Locale.getDefault());
	protected static final String TIME = "time";

	/** 对应服务器配置的最多app */
	public static final int MAX_TOPIC_ITEM_COUNT_SUPPORT = 666;
	/** 专题app可识别的最少数 */
	public static final int MIN_TOPIC_ITEM_COUNT_SUPPORT = 8;
	/** 专题app类型最多数 */
	public static final int MAX_TOPIC_ITEM_APP_GAME_COUNT_SUPPORT = 9;
	/** 专题壁纸类型最多数 */
	public static final int MAX_TOPIC_ITEM_WALLPAPER_COUNT_SUPPORT = 30;

	/**
	 * "book" and any other type missing from this map get the "unknow" limit of 666 through
	 * getMaxTopicItemLimit.
	 */
	private static final Map<String, Integer> STATIC_MAX_TOPIC_ITEM_LIMIT_MAP = new HashMap<String, Integer>(2);
	static {
		STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("app", MAX_TOPIC_ITEM_APP_GAME_COUNT_SUPPORT);
		STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("game", MAX_TOPIC_ITEM_APP_GAME_COUNT_SUPPORT);
		STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("pic", MAX_TOPIC_ITEM_WALLPAPER_COUNT_SUPPORT);
		STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.put("unknow", MAX_TOPIC_ITEM_COUNT_SUPPORT);
	}
	static {
		// Runs after the limit map block, in textual order. isApkPreload returns false, so this is
		// always false.
		IS_APK_PRELOAD = isApkPreload();
	}

	protected TopicTool() {}

	public static void checkServerTopicVersion(Context context, OnTopicDataLoadListener loadListener){
		// A null listener is rejected before its type is read, and load types other than APP and
		// RICH throw too.
		if(loadListener == null) throw new IllegalArgumentException("OnTopicDataLoadListener can not null");

		int type = loadListener.getLoadDataType();
		switch (type) {
			case OnTopicDataLoadListener.LOAD_DATA_TYPE_APP:
				TopicAppTool.checkServerTopicAppVersion(context, loadListener);
				break;
			case OnTopicDataLoadListener.LOAD_DATA_TYPE_RICH:
				TopicRichTool.checkServerTopicRichVersion(context, loadListener);
				break;
			default:
				throw new IllegalArgumentException("OnTopicDataLoadListener returned load data type #" + type + " not supported yet!");
		}
	}

	protected static boolean checkNeedDoUpdate(Context context, boolean checkAppRecommend) {
		long curTime = System.currentTimeMillis();
		String lastCheckTime = TopicUtil.getTopicLastUpdateTime(context, checkAppRecommend);
		boolean checkState;

		if(TextUtils.isEmpty(lastCheckTime)){
			checkState = true;
			LogUtil.log("checkNeedDoUpdate>>> lastCheckTime isEmpty");
		} else {
			try {
				Date parse = TIME_FORMAT.parse(lastCheckTime);
				long time = parse.getTime();
				// Example: a last check at 10:00 gives false at 10:14 and true from 10:15. A clock
				// set back before the last check gives a negative gap, and so false.
				checkState = (curTime - time) >= MIN_CHECK_UPDATE_TIME_INTERVAL;
				LogUtil.log("checkNeedDoUpdate>>> compare lastCheckTime>>>" + checkState);
			} catch (ParseException e) {
				e.printStackTrace();
				// An unreadable stored time blocks the update, unlike an empty one, which allows
				// it.
				checkState = false;
			}
		}

		return checkState;
	}

	protected static boolean isNetworkReady(Context context) {
		boolean hasNetwork = false;
		ConnectivityManager net = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Ready means at least one network reports CONNECTED; a null manager or a null network
		// array gives false.
		boolean canReachByGlobalHostCheck = net != null;
		if (canReachByGlobalHostCheck) {
			NetworkInfo[] networkInfos = net.getAllNetworkInfo();
			if(networkInfos != null){
				for (NetworkInfo info : networkInfos) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						hasNetwork = true;
						break;
					}
				}
			}
		} else {
			hasNetwork = false;
		}
		return hasNetwork;
	}

	protected static boolean isApkPreload() {
		return false;
	}

	public static int getMaxTopicItemLimit(String topic_type) {
		// A null or unlisted type returns 666, while "game" gives 9 and "pic" gives 30.
		Integer integer = STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.get(topic_type);
		if(integer == null){
			integer = STATIC_MAX_TOPIC_ITEM_LIMIT_MAP.get("unknow");
		}
		return integer;
	}

	/**
	 * Callback for checkServerTopicVersion: getLoadDataType decides which tool serves the request.
	 */
	public interface OnTopicDataLoadListener {

		public static final int LOAD_DATA_TYPE_APP = 0x01;
		public static final int LOAD_DATA_TYPE_RICH = 0x02;

		/**
		 * 获取load数据之后的行为
		 * @param appTopicsFromServer
		 */
		public void onSuccess(List<TopicBean> appTopicsFromServer);

		/**
		 * 返回当前加载数据的类型
		 * @return
		 */
		public int getLoadDataType();

		/**
		 * 是否需要过滤已安装app
		 * @return
		 */
		public boolean needFilterInstalledItem();

	}
}
