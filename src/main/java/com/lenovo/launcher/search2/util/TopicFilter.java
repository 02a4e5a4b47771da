/*
 * Cleans a list of parsed topics in place so each topic shown on the search page keeps a usable
 * set of items. filterTopicItem first drops topics that report themselves invalid. It then handles
 * each topic with more than TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT items: it can pull out items
 * the device already has or pictures dated in the future, and then refills or trims the list. The
 * refill draws from the removed items when the list fell below the minimum, or from a copy of the
 * list otherwise, in order or shuffled by topic type.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 专题item合法性过滤<br />
 * 用于在json对象封装成专题item对象后过滤，保证被搜索页面展现的item的合法性
 */
public class TopicFilter {

	/**
	 * Date pattern for item update times, used by the future-date check in filterPic and the
	 * yesterday comparison in stuffWallpaperRelateTopic. A string in another shape fails to parse
	 * or never matches.
	 */
	private static final String YYYY_MM_DD = "yyyy.M.dd";
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault());

	private static final int STUFF_ACTION_SEQUENCE = 4;
	private static final int STUFF_ACTION_RANDOM = 8;
	private static final int STUFF_ACTION_RELATE_WALLPAPER = 12;

	/**
	 * Invalid topics are removed first, so the redundant-item pass never works on them.
	 */
	public static void filterTopicItem(Context context, List<TopicBean> topicBeans, boolean filterExisted){
		filterInvalidTopicItem(topicBeans);
		filterRedundantTopicItem(context, topicBeans, filterExisted);
	}

	/**
	 * 过滤不合法的专题内容
	 * @param topicBeans
	 */
	private static void filterInvalidTopicItem(List<TopicBean> topicBeans) {
		Iterator<TopicBean> iter = topicBeans.iterator();
		while(iter.hasNext()){
			TopicBean next = iter.next();
			if(next.isInvalid()){
				iter.remove();
			}
		}
	}

	/**
	 * 过滤冗余的专题内容,比如删除已经安装的专题app、过期的专题壁纸等等后，对专题列表进行填充
	 * @param context
	 * @param topicBeans
	 * @param filterExisted 是否过滤已经存在的专题内容
	 */
	private static void filterRedundantTopicItem(Context context, List<TopicBean> topicBeans, boolean filterExisted) {
		for (TopicBean bean : topicBeans) {					// 循环每个专题
			List<FindItemBeanWrapper> removedItem = new ArrayList<FindItemBeanWrapper>();		// 被移除的专题离线数据
			List<FindItemBeanWrapper> topicItemBeans = bean.topicItemList;	// 专题列表
			// A topic with at most the minimum, for example exactly 8 items, is left untouched: no
			// existing-item filtering and no trimming to the type limit.
			if(topicItemBeans.size() > TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT) {
				if(filterExisted){
					// Moves filtered items out of topicItemBeans into removedItem. The refill step
					// uses removedItem as its source when fewer than the minimum items remain.
					filterExistedTopicItem(context, bean, removedItem, topicItemBeans);
				}
				stuffTopicItemList(bean, topicItemBeans, removedItem);
			}
		}
	}

	/**
	 * 填充专题数据
	 * @param bean
	 * @param topicItemBeans
	 * @param removedItem
	 */
	private static void stuffTopicItemList(TopicBean bean, List<FindItemBeanWrapper> topicItemBeans, List<FindItemBeanWrapper> removedItem) {
		// Any type other than "app" keeps the original order, including "game" and "pic". Only
		// "app" topics get a shuffled refill.
		int action = STUFF_ACTION_SEQUENCE;
		if(TextUtils.equals("pic", bean.type_ext)){
			action = STUFF_ACTION_SEQUENCE;
		} else if(TextUtils.equals("app", bean.type_ext)){
			action = STUFF_ACTION_RANDOM;
		}
		stuffTopicItemWithReg(bean, topicItemBeans, removedItem, action);
	}

	/**
	 * 根据不同的专题adapter填充特定的专题列表数据
	 * @param bean
	 * @param topicItemBeans
	 * @param removedItem
	 * @param action
	 */
	private static void stuffTopicItemWithReg(TopicBean bean, List<FindItemBeanWrapper> topicItemBeans, List<FindItemBeanWrapper> removedItem, int action) {
		// generateStuffParams may clear topicItemBeans, so the returned list must be the source,
		// never the live list.
		Pair<List<FindItemBeanWrapper>, Integer> params = generateStuffParams(bean, topicItemBeans, removedItem);	// 生产专题填充数据的参数
		List<FindItemBeanWrapper> stuffTopicList = params.first;
		int stuffSize = params.second;

		List<FindItemBeanWrapper> listForFill;
		switch (action) {
			case STUFF_ACTION_SEQUENCE:
				// stuffSize is already capped to the source size, so with 4 removed items and
				// stuffSize 2 the first 2 removed items are appended.
				listForFill = stuffTopicList.subList(0, stuffSize);		// 顺序填充
				break;
			case STUFF_ACTION_RANDOM:
				Collections.shuffle(stuffTopicList);	// 先打乱
				listForFill = stuffTopicList.subList(0, stuffSize);		// 随机填充
				break;
			case STUFF_ACTION_RELATE_WALLPAPER:
				listForFill = stuffWallpaperRelateTopic(stuffTopicList, stuffSize);		// 壁纸关联填充，目前总是返回null
				if(listForFill == null){
					listForFill = new ArrayList<FindItemBeanWrapper>();		// 如果不需要填充，则为空列表
				}
				break;
			default:
				listForFill = new ArrayList<FindItemBeanWrapper>();
				break;
		}
		// After this, a topic that fell below the minimum is topped back up toward it. A topic at
		// or above the minimum is rebuilt holding at most its type limit.
		topicItemBeans.addAll(listForFill);	// 填充到专题列表中
	}

	/**
	 * Finds the first "pic" item whose update time string equals yesterday's date in TIME_FORMAT.
	 * previousIndex becomes the position just after that item, so a match at index 2 gives 3; it
	 * stays -1 when nothing matches.
	 */
	private static List<FindItemBeanWrapper> stuffWallpaperRelateTopic(List<FindItemBeanWrapper> stuffTopicList, int stuffSize) {
		int previousIndex = -1;
		long now = System.currentTimeMillis();
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTimeInMillis(now);
		Calendar dayBeforeTodayCalendar = (Calendar) todayCalendar.clone();
		// Yesterday is taken as exactly 24 hours before now, not as a calendar-day step.
		dayBeforeTodayCalendar.setTimeInMillis(now - TimeUnit.DAYS.toMillis(1));
		String today = TIME_FORMAT.format(todayCalendar.getTime());
		String dayBeforeToday = TIME_FORMAT.format(dayBeforeTodayCalendar.getTime());
		ListIterator<FindItemBeanWrapper> listIterator = stuffTopicList.listIterator();

		while(listIterator.hasNext()){
			FindItemBeanWrapper next = listIterator.next();
			if(!TextUtils.equals("pic", next.getItemType())){
				continue;
			}
			String time = next.getItemUpdateTime();
			Log.d("topic_debug", "___Line:[142]___filterPic__bean time___" + time + "__today___" + today + "___dayBeforeToday___" + dayBeforeToday);
			if(TextUtils.equals(time, dayBeforeToday)){	// 如果壁纸专题更新时间为昨天，则记录位置
				previousIndex = listIterator.nextIndex();
				Log.d("topic_debug", "___Line:[146]___stuffWallpaperRelateTopic___previousIndex__" + previousIndex);
				break;
			}
		}

		if(previousIndex != -1){
			int size;
			// Example: stuffSize 5 and previousIndex 3 give offset 2 and the range 2 to 3.
			// stuffSize 2 with previousIndex 3 gives a negative offset, which is clamped to 0.
			int offset = stuffSize - previousIndex;
			if(offset < 0){
				size = 0;
			} else {
				size = offset;
			}
			List<FindItemBeanWrapper> target = stuffTopicList.subList(size, previousIndex);
			Log.d("topic_debug", "___Line:[145]___stuffWallpaperRelateTopic___target____" + target);

		}
		return null;
	}

	/**
	 * Returns the refill source and how many of its items to take. Below the minimum, the source
	 * is removedItem and the count is the shortfall: 6 items left needs 2. Otherwise the source is
	 * a copy of the list and the count is the smaller of the type limit and the list size. The
	 * live list is then emptied so the caller can rebuild it from the copy.
	 */
	private static Pair<List<FindItemBeanWrapper>, Integer> generateStuffParams(TopicBean bean, List<FindItemBeanWrapper> topicItemBeans, List<FindItemBeanWrapper> removedItem) {
		List<FindItemBeanWrapper> stuffTopicList;
		int stuffSize;
		int itemSize = topicItemBeans.size();
		if(itemSize < TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT){
			stuffTopicList = removedItem;
			stuffSize = Math.abs(TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT - itemSize);
		} else {
			stuffTopicList = new ArrayList<FindItemBeanWrapper>(topicItemBeans);
			int maxItemLimit = TopicTool.getMaxTopicItemLimit(bean.type_ext);
			// Example: app limit 9 with 12 items keeps 9; a list within its limit keeps all its
			// items, e.g. pic limit 30 with 10 items keeps 10.
			if(maxItemLimit < itemSize){
				stuffSize = maxItemLimit;
			} else {
				stuffSize = itemSize;	// 补全的量不能超过原始量
			}
			topicItemBeans.clear();
		}
		int actuallySize = stuffTopicList.size();
		if(actuallySize < stuffSize){
			stuffSize = actuallySize;
		}
		return Pair.create(stuffTopicList, stuffSize);
	}

	/**
	 * 过滤<strong>已存在的</strong>专题内容，被过滤的内容放入removedItem
	 * @param context
	 * @param removedItem
	 * @param topicItemBeans
	 */
	private static void filterExistedTopicItem(Context context, TopicBean bean, List<FindItemBeanWrapper> removedItem, List<FindItemBeanWrapper> topicItemBeans) {
		// "app", "game" and "book" items go to the installed check, and "pic", "beauty" and "film"
		// items go to the date check. Any other type is kept. removedItem keeps the original
		// order, which the sequence refill depends on.
		Iterator<FindItemBeanWrapper> iterator = topicItemBeans.listIterator();
		while(iterator.hasNext()){
			FindItemBeanWrapper next = iterator.next();
			boolean filterState = false;

			String type = next.getItemType();

			if (TextUtils.equals("app", type) || TextUtils.equals("game", type)) {
				filterState = filterApp(context, next);
			} else if(TextUtils.equals("book", type)){
				filterState = filterBook(context, next);
			} else if(TextUtils.equals("pic", type)
					|| TextUtils.equals("beauty", type)
					|| TextUtils.equals("film", type)){
				filterState = filterPic(context, next);
			}

			if(filterState){
				iterator.remove();
				removedItem.add(next);
				filterState = false;
			}
		}
	}

	/**
	 * 过滤已安装的App
	 * @param context
	 * @param next
	 * @return
	 */
	private static boolean filterApp(Context context, FindItemBeanWrapper next) {
		// An item counts as present when its package has at least one activity answering
		// ACTION_MAIN with CATEGORY_LAUNCHER. Items that are not AppItemBean instances are kept
		// whatever their type.
		boolean filterState = false;
		if(next instanceof AppItemBean){
			AppItemBean itemBean = (AppItemBean) next;
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(itemBean.pkg);
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

			if(resolveInfos.size() > 0){
				filterState = true;
			}
			if(filterState) LogUtil.log("exist installed topic item, remove it>>>>" + itemBean.pkg);
		}
		return filterState;
	}

	/**
	 * 过滤更新时间晚于当前时间的图片
	 * @param context
	 * @param next
	 * @return
	 */
	private static boolean filterPic(Context context, FindItemBeanWrapper next) {
		// Only "pic" items are tested, so "beauty" and "film" items routed here are kept. The date
		// parses to the start of that day in local time. A pic dated today is kept, one dated
		// tomorrow is removed, and one with an unparseable date is kept.
		boolean filterState = false;
		if(TextUtils.equals("pic", next.getItemType())) {
			String time = next.getItemUpdateTime();
			try {
				Date parseTime = TIME_FORMAT.parse(time);
				long timeLong = parseTime.getTime();
				filterState = timeLong > System.currentTimeMillis();

				if (filterState) LogUtil.log("exist timed pic topic item, remove it>>>>" + next.getItemName());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return filterState;
	}

	/**
	 * 过滤已安装的书籍
	 * @param context
	 * @param next
	 * @return
	 */
	private static boolean filterBook(Context context, FindItemBeanWrapper next) {
		// Books use the same launcher-activity check, so only book items that are AppItemBean
		// instances can be removed.
		return filterApp(context, next);
	}
}
