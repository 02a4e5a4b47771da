/*
 * Adapts a list of TopicBean into banner rows. newView inflates search_custom_sub_item, and
 * bindView hands each bean to the row's BannerView.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.BannerView;
import com.lenovo.launcherhdmarket.R;

import java.util.List;

public class TopicAdapter extends AbstractAdapter<TopicBean> {


    public TopicAdapter(Context context, List<TopicBean> mData) {
        super(context, mData);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, ViewGroup container, int pos) {
        // Inflating with a null parent means layout params declared on the root element are not
        // applied.
        return inflater.inflate(R.layout.search_custom_sub_item, null);
    }

    @Override
    protected void bindView(Context context, View view, int pos, TopicBean item) {
        // Requires the root of search_custom_sub_item to be a BannerView, or the cast throws.
        BannerView bannerView = (BannerView) view;
        bannerView.updateFromTopicBean(item);
    }

}
