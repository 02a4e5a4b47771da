/*
 * Maps item type strings to the bean classes that declare them, then builds beans, Parcelable
 * creators and item views for those types by reflection. The singleton's constructor gathers the
 * candidate classes once into a static list. getItemClassWithType matches a type against each
 * class's ItemClassify types. Its result feeds the constructor and creator lookups, each memoized
 * in its own static map. Inflated views must implement ITopicView; they are tagged with their
 * item, and like state is set up when the view enables it.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.os.Parcelable.Creator;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.launcher.search2.bean.EmptyItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.ItemClassify;
import com.lenovo.launcher.search2.topics.ILike;
import com.lenovo.launcher.search2.topics.ITopicView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支持外部通过实现特定的接口来丰富专题的类型
 */
public final class TopicIntegrationManager {

	private static final String FIELD_NAME_CREATOR = "CREATOR";
	private static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class<?>[] {JSONObject.class};
	/**
	 * Memoizes the JSONObject constructor per type string. clear() does not empty this map, so
	 * constructors found earlier keep being used after it.
	 */
	private static final Map<String, Constructor<? extends FindItemBeanWrapper>> sConstructorMap = new ArrayMap<String, Constructor<? extends FindItemBeanWrapper>>();
	private static TopicIntegrationManager sInstance;
	/** 所有符合条件的类 */
	private static final List<Class<? extends FindItemBeanWrapper>> sCacheAllChildClassesList = new ArrayList<Class<? extends FindItemBeanWrapper>>();
	/** 存放类型和所对应的类的键值对 */
	private static final Map<String, Class<? extends FindItemBeanWrapper>> sCacheFindClassRecordsMap = new ArrayMap<String, Class<? extends FindItemBeanWrapper>>();
	private static final Map<String, Creator<FindItemBeanWrapper>> sParcelableCreatorCache = new ArrayMap<String, Creator<FindItemBeanWrapper>>();

	/**
	 * The Context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static TopicIntegrationManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new TopicIntegrationManager(context);
		}
		return sInstance;
	}

	protected TopicIntegrationManager(Context context){
		// The class list is filled here and nowhere else, so after clear() it stays empty unless
		// another instance is constructed.
		sCacheAllChildClassesList.addAll(ClassUtil.getAllFromInterface(context, FindItemBeanWrapper.class));
	}

	/**
	 * 根据类型返回该类型对应的Parcelable.Creator,用于在Intent传值
	 * @param type
	 * @return
	 */
	public Creator<FindItemBeanWrapper> getItemBeanCreatorWithType(String type){
		// On a cache miss, the static CREATOR field of the matched class is read; an unknown type
		// resolves to EmptyItemBean and uses its CREATOR. Any failure, a missing field included,
		// becomes IllegalArgumentException.
		Creator<FindItemBeanWrapper> creator = sParcelableCreatorCache.get(type);
		if(creator == null){
			try {
				creator = (Creator<FindItemBeanWrapper>) getItemClassWithType(type).getDeclaredField(FIELD_NAME_CREATOR).get(null);
			} catch (Exception e) {
				throw new IllegalArgumentException("this item need parcelable field named CREATOR, please add it");
			}
			sParcelableCreatorCache.put(type, creator);
		}
		return creator;
	}

	/**
	 * 根据类型返回该类型的数据实体类
	 * @param type
	 * @return
	 */
	public FindItemBeanWrapper createItemBeanWithType(String type, JSONObject ob){

		FindItemBeanWrapper bean;
		try {
			// Example: the first "app" request finds the class and caches its constructor under
			// "app", so later requests skip the class scan. setAccessible lets a non-public
			// constructor be used.
			Constructor<? extends FindItemBeanWrapper> constructor = sConstructorMap.get(type);
			if(constructor == null){
				Class<? extends FindItemBeanWrapper> cls = getItemClassWithType(type);
				constructor = cls.getDeclaredConstructor(CONSTRUCTOR_SIGNATURE);
				constructor.setAccessible(true);
				sConstructorMap.put(type, constructor);
			}
			bean = constructor.newInstance(ob);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("this item need constructor with params JSONObject.class, please add it");
		} catch (Exception e){
			throw new IllegalArgumentException("this item had some error, please fix it", e);
		}
		return bean;
	}

	/**
	 * 适配老版本的类型，将老版本的类型转化为新版本的类型
	 * @param oldType
	 * @return
	 */
	public String convertOldType2New(String oldType){
		// Unmatched or null codes return "unknow", the same key TopicTool uses for its fallback
		// item limit.
		String newType = "unknow";
		if(TextUtils.equals("0", oldType)){
			newType = "app";
		} else if(TextUtils.equals("1", oldType)){
			newType = "game";
		} else if(TextUtils.equals("3", oldType)){
			newType = "book";
		} else if(TextUtils.equals("2", oldType)){
			newType = "pic";
		} else if(TextUtils.equals("4", oldType)){
			newType = "joke";
		} else if(TextUtils.equals("5", oldType)){
			newType = "beauty";
		} else if(TextUtils.equals("6", oldType)){
			newType = "film";
		}
		return newType;
	}

	/**
	 * 根据具体的itemBean对象返回对应的视图
	 * @param item
	 * @param inflater
	 * @return
	 */
	public View createViewWithItem(FindItemBeanWrapper item, LayoutInflater inflater) {
		View view;
		try {
			// Inflated without a parent, so layout attributes on the layout's root are not
			// applied. A bad resource id surfaces as IllegalTopicViewException.
			view = inflater.inflate(item.getViewResourceId(), null);
		} catch (NotFoundException e) {
			throw new IllegalTopicViewException("in item " + item.getItemName() + " item need valid view layout resource id, please fix it in " + item.getItemName() + "#getViewResourceId()", e);
		}
		checkViewState(item, view);
		return view;
	}

	public View createBackgroundViewWithItem(FindItemBeanWrapper item, LayoutInflater inflater) {
		// A layout id of zero or less means the item has no background view; null is returned and
		// no view checks run.
		int layoutId = item.getBackgroundViewResourceId();
		View view = null;
		if(layoutId > 0){
			try {
				view = inflater.inflate(layoutId, null);
			} catch (NotFoundException e) {
				throw new IllegalTopicViewException("in item " + item.getItemName() + " you supplied a view layout, but it is illegal, please fix it in " + item.getItemName() + "#getBackgroundViewResourceId() if you surly need this", e);
			}
			checkViewState(item, view);
		}
		return view;
	}

	/**
	 * 执行view公共state检查
	 * @param item
	 * @param view
	 */
	private void checkViewState(FindItemBeanWrapper item, View view) {
		// A view that is not an ITopicView throws here, so it gets neither the item tag nor like
		// setup.
		throwIfInvalidTopicView(view);

		view.setTag(item);
		if(view instanceof ILike){
			ILike likeView = (ILike) view;
			boolean enable = likeView.isLikeEnable();
			if(enable){
				LikeUtil.initLike(view.getContext(), likeView.getLikeName(), likeView);
			}
		}
	}

	/**
	 * 检查object是否是符合要求的：不是ITopicView类型抛出异常
	 * @param object
	 */
	private void throwIfInvalidTopicView(Object object) {
		if(!(object instanceof ITopicView)){
			throw new IllegalTopicViewException("this view not impl ITopicView interface");
		}
	}

	/**
	 * 根据类类型找到其实现的类
	 * @param key
	 * @return
	 */
	private Class<? extends FindItemBeanWrapper> getItemClassWithType(String key) {
		// A type is cached only after a match. An unknown type is never cached, so each call
		// repeats the full scan before falling back to EmptyItemBean.
		Class<? extends FindItemBeanWrapper> cache = sCacheFindClassRecordsMap.get(key);

		if(cache == null){
			// 将所有符合注册的类进行循环，如果当前类型包含的type在其中，则取出来
			Iterator<Class<? extends FindItemBeanWrapper>> iterator = sCacheAllChildClassesList.iterator();
			while(iterator.hasNext()){
				Class<? extends FindItemBeanWrapper> cls = iterator.next();
				// 不包含annotation直接抛出异常
				if(!cls.isAnnotationPresent(ItemClassify.class)){
					String msg = cls + " did not has annotation " + ItemClassify.class.getSimpleName() + ", please add it";
					throw new IntegrationException(msg);
				}

				ItemClassify classify = cls.getAnnotation(ItemClassify.class);
				String[] devTypes = classify.types();
				for(String type : devTypes){
					if(TextUtils.equals(key, type)){
						cache = cls;
						sCacheFindClassRecordsMap.put(key, cache);
						break;
					}
				}
				// When several classes claim the same type, the first one in the list wins.
				if(cache != null) break;
			}

			// 不存在时，创建空对象
			if(cache == null) cache = EmptyItemBean.class;
			return cache;
		}
		return cache;
	}

	/**
	 * Also empties the class list, and sInstance is not reset, so getInstance will not refill it.
	 * After this, types not already cached resolve to EmptyItemBean.
	 */
	public void clear() {
		sCacheFindClassRecordsMap.clear();
		sCacheAllChildClassesList.clear();
		sParcelableCreatorCache.clear();
	}

	private class IllegalTopicViewException extends RuntimeException {

		private static final long serialVersionUID = 825580932531150569L;

		public IllegalTopicViewException(String detailMessage) {
			super(detailMessage);
		}

		public IllegalTopicViewException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	/**
	 * Thrown when a scanned item class lacks the ItemClassify annotation.
	 */
	public static class IntegrationException extends IllegalStateException {

		private static final long serialVersionUID = 8158433898206319995L;

		public IntegrationException(String message, Throwable cause) {
			super(message, cause);
		}

		public IntegrationException(String detailMessage) {
			super(detailMessage);
		}
	}
}
