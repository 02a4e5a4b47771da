/*
 * Parses topic JSON text into TopicBean objects, one per entry of the "topics" array, each given
 * the file's version and time. The list is then passed through TopicFilter.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.lenovo.launcher.search2.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题加载器，只负责JSON数据的加载
 */
public class TopicLoader {

	private static final String VERSION = "version";
	private static final String TIME = "time";
	private static final String TOPICS = "topics";


	/**
	 * 从json文件中创建专题对象列表
	 * @param context
	 * @param contentFromJsonFile	json文件数据
	 * @param filterExisted	是否过滤已经存在的专题内容
	 * @return
	 */
	public static List<TopicBean> createTopicsFromJsonFile(Context context, String contentFromJsonFile, boolean filterExisted){
		LogUtil.log("createTopicsFromJsonFile");
		JSONObject ob;
		// Stays null when the text is not valid JSON. Callers therefore get null in that case but
		// an empty list when the "topics" key is absent.
		List<TopicBean> createTopicsFromOb = null;
		try {
			ob = new JSONObject(contentFromJsonFile);

			createTopicsFromOb = createTopicsFromJsonFile(context, ob, filterExisted);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createTopicsFromOb;
	}

	/**
	 * 从json对象转换成专题列表
	 * @param context
	 * @param ob
	 * @param filterExisted 是否过滤已经存在的专题内容
	 * @return
	 */
	private static List<TopicBean> createTopicsFromJsonFile(Context context, JSONObject ob, boolean filterExisted) {
		List<TopicBean> topicBeans = new ArrayList<TopicBean>();
		// optInt and optString fall back to 0 and an empty string when these keys are missing.
		int version = ob.optInt(VERSION);	// 当前专题版本号
		String time = ob.optString(TIME);	// 当前专题更新时间
		JSONArray topics = ob.optJSONArray(TOPICS);	// 专题项列表

		if (topics != null) {
			int length = topics.length();
			for (int i = 0; i < length; i++) {
				// optJSONObject returns null for an entry that is not an object, and that null is
				// passed to the TopicBean constructor as is.
				TopicBean bean = new TopicBean(version, time, topics.optJSONObject(i));
				topicBeans.add(bean);
			}
			LogUtil.log("org topic size: " + topicBeans.size());
			TopicFilter.filterTopicItem(context, topicBeans, filterExisted);
		}
		return topicBeans;
	}
}
