package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.launcher.theme.event.EventContent;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class ContentLoad {

	/**
	 * Loads on a background thread, so the content event is posted from that thread.
	 */
	private class AsyncLoadTask extends Thread {

		private final boolean mAppended;

		public AsyncLoadTask(boolean appended) {
			mAppended = appended;
		}

		@Override
		public void run() {
			loadContent(mAppended);

			notifyDataSetChanged();

			onLoadContentFinish();
		}
	}

	protected final Map<String, Content> mContentMap;
	protected final Context mContext;
	protected boolean mHasMore;//是否可分页
	protected Manager.ContentType mContentType;
	private AsyncLoadTask mAsyncLoadTask;

	public ContentLoad(Context context,Manager.ContentType contentType) {
		mContext = context;
		mContentType = contentType;
		// Synchronized: the load thread fills it while the screen deletes from it and copies it;
		// whoever iterates it holds its lock.
		mContentMap = Collections.synchronizedMap(new LinkedHashMap<String, Content>());
	}

	public void init(Bundle args) {
	}

	public Content getContent(String identity) {
		return mContentMap.get(identity);
	}

	public boolean hasMore() {
		return mHasMore;
	}

	/**
	 * Only items held in this loader are deleted; the content event is posted after removal.
	 */
	public boolean deleteContent(Content content) {
		if (content != null && mContentMap.containsValue(content)) {
			content.delete(mContext);
			mContentMap.remove(content.getIdentity());

			notifyDataSetChanged();

			return true;
		}

		return false;
	}

	public void exit() {
		mContentMap.clear();
	}

	/**
	 * A fresh load clears earlier items and resets mHasMore, and an appended load keeps them so a
	 * subclass can add the next page.
	 */
	public final Map<String, Content> loadContent(boolean appended) {
		if (!appended) {
			mHasMore = true;

			mContentMap.clear();
		}

		onLoadContent();

		return mContentMap;
	}

	/**
	 * Ignored while an earlier load is still running, so an appended or fresh request made then is
	 * dropped.
	 */
	public void loadContentAsync(boolean appended) {
		if (mAsyncLoadTask == null || !mAsyncLoadTask.isAlive()) {
			mAsyncLoadTask = new AsyncLoadTask(appended);
			mAsyncLoadTask.start();
		}
	}
	
	public void onLoadContent(){
		
	}

	protected void onLoadContentFinish() {

	}
	
	protected Thread getAsyncLoadTask(){
		return mAsyncLoadTask;
	}

	protected void notifyDataSetChanged() {
		EventBus.getDefault().post(
				new EventContent(new LinkedList<Content>(mContentMap.values()),
						mContentType));
	}
}
