/*
 * Shows a mixed topic card: an optional picture loaded from the item's url above a scrollable
 * description with converted punctuation. The like control is closed once the common views are set
 * up. Binding goes through __updateTopicView, which casts the wrapper and stores it before it
 * fills the views. For sharing, the like view slides over to the share view and scales, then
 * scales back and slides home afterwards, each step starting when the previous animation ends.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.MixItemBean;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcherhdmarket.R;

public class TopicMixView extends BaseCardView {

    private LoadingImageView mLoadingImageView;
    private TextView mDescTextView;
    private MixItemBean mTopicItemBean;

    public TopicMixView(Context context) {
        this(context, null);
    }

    public TopicMixView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicMixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_mix_view, this);

        mLoadingImageView = (LoadingImageView)findViewById(R.id.img);
        mDescTextView = (TextView) findViewById(R.id.desc);
        // The movement method lets the user scroll a long description inside the text view.
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // FIT_XY stretches the loaded picture to fill the image area, whatever its aspect ratio.
        mLoadingImageView.getMainImageView().setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        // The cast throws ClassCastException if a wrapper of another type is bound to this card.
        updateFromTopicBean((MixItemBean) itemBeanWrapper);
    };

    private void updateFromTopicBean(MixItemBean bean) {
        mTopicItemBean = bean;
        LogUtil.log(bean);
        // Without a url the image view is set to GONE, so it takes no space and a reused card
        // shows no earlier picture.
        if(!TextUtils.isEmpty(bean.url)) {
            mLoadingImageView.setVisibility(View.VISIBLE);
            loadImg(Uri.parse(bean.url), mLoadingImageView);
        } else {
            mLoadingImageView.setVisibility(View.GONE);
        }
        // An empty desc clears the text, since a recycled view may still be showing the
        // previous item's description.
        if(!TextUtils.isEmpty(bean.desc)) {
            mDescTextView.setText(TopicUtil.convertChineseTextPunctuation(String.valueOf(bean.desc)));
        } else {
            mDescTextView.setText("");
        }
        
    }

    @Override
    public void onPreShare() {
        float targetX = mShareView.getX();
        float likeX = mLikeView.getX();
        // The like view moves by the gap between the two x positions, e.g. like at 40 and share at
        // 160 moves it 120. The parent's pre-share and the scale-up wait until that slide ends.
        animateLeftOrRight(mLikeView, targetX - likeX, true).withEndAction(new Runnable() {

            @Override
            public void run() {
                TopicMixView.super.onPreShare();
                animateScale(mLikeView, true);
            }
        });
    }

    @Override
    public void onPostShare() {
        super.onPostShare();
        // The scale runs back first, and the like view returns to offset 0 only when that scale
        // ends.
        animateScale(mLikeView, false).withEndAction(new Runnable() {

            @Override
            public void run() {
                animateLeftOrRight(mLikeView, 0f, false);
            }
        });
    }
}
