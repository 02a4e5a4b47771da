/*
 * A ViewPager adapter whose pages are CardViewSwitcher containers, reused from a list of destroyed
 * pages when one is available. instantiateItem records the page's position and installs this
 * adapter as the switcher's view factory. makeFrontView and makeBackgroundView then build the item
 * views for the most recently instantiated position through TopicUtil. A factory call therefore
 * gets the intended item only if it happens before the next instantiateItem. Every page is
 * registered with the LightAnimViewPager by position when created, and unregistered when
 * destroyed.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.search2.LightAnimViewPager;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.topics.ITopicView;
import com.lenovo.launcher.search2.ui.CardViewSwitcher;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.LinkedList;
import java.util.List;

public class FindListAdapter extends PagerAdapter implements
		CardViewSwitcher.ViewFactory {

	private List<FindItemBeanWrapper> mFindItemBeans;
	/**
	 * Holds pages removed by destroyItem for reuse. setItems empties it so switchers built for the
	 * old list are not handed out for the new one.
	 */
	private List<View> mRecycler = new LinkedList<>();
	/**
	 * Written by instantiateItem and read by obtainView. Any view the factory builds uses the item
	 * at this position.
	 */
	private int mCurrentInstantiatePos;
	private LightAnimViewPager lightAnimViewPager;

	public FindListAdapter(LightAnimViewPager lightAnimViewPager) {
		super();
		this.lightAnimViewPager = lightAnimViewPager;
	}

	public void setItems(List<FindItemBeanWrapper> items) {
		mRecycler.clear();
		mFindItemBeans = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager destroy and re-instantiate every page on
		// notifyDataSetChanged, so setItems rebuilds all visible pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CardViewSwitcher itemView;

		if (mRecycler.size() == 0) {
			itemView = new CardViewSwitcher(container.getContext());
		} else {
			itemView = (CardViewSwitcher) mRecycler.remove(0);
		}

		// A recycled switcher still holds the previous page's children, so they are cleared before
		// the factory is reattached.
		itemView.removeAllViews();
		// Recorded before setFactory so that views the factory builds from here on use this page's
		// item.
		mCurrentInstantiatePos = position;
		itemView.setFactory(this);
		container.addView(itemView);
		// Paired with removeObjectForPosition in destroyItem, so the pager's map holds only live
		// pages.
		lightAnimViewPager.setObjectForPosition(itemView, position);
		return itemView;
	}

	@Override
	public View makeFrontView() {
		return obtainView(true);
	}

	@Override
	public View makeBackgroundView() {
		return obtainView(false);
	}

	private View obtainView(boolean frontView) {
		Context context = lightAnimViewPager.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		int currentPos = mCurrentInstantiatePos;
		FindItemBeanWrapper item = mFindItemBeans.get(currentPos);
		View itemView;

		if (frontView) {
			itemView = TopicUtil.createView(item, inflater);
		} else {
			itemView = TopicUtil.createBackgroundView(item, inflater);
		}

		if (itemView != null) {
			// Assumes every non-null view from TopicUtil implements ITopicView; any other view
			// type throws ClassCastException here.
			ITopicView topicView = (ITopicView) itemView;
			topicView.updateTopicView(currentPos, item);
		}

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		lightAnimViewPager.removeObjectForPosition(position);
		// The detached page goes to the back of the recycler, and instantiateItem takes from the
		// front.
		mRecycler.add((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so instantiateItem is never asked for a position before
		// setItems supplies data.
		return mFindItemBeans == null ? 0 : mFindItemBeans.size();
	}
}
