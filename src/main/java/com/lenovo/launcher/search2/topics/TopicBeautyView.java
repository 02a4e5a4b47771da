/*
 * Shows one wallpaper image from a topic as a card, with one button that applies it and one that
 * opens a preview screen. Binding stores the item and loads its url into the background image,
 * scaled to fill and cropped. Both click handlers read that stored item, so they assume a bind has
 * already happened. The share animations slide the like and share controls onto the use button's
 * position before the base pre-share step, then undo this afterwards.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.search2.SearchWallpaperPreviewActivity;
import com.lenovo.launcher.search2.bean.BeautyItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.ui.BackgroundImageView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

public class TopicBeautyView extends BaseCardView implements View.OnClickListener {
    private BackgroundImageView mLoadingIV;

    private TextView mActionUse;
    private TextView mActionPreview;
    private BeautyItemBean mBeautyItemBean;

    public TopicBeautyView(Context context) {
        this(context, null);
    }

    public TopicBeautyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_buty_view, this);

        mLoadingIV = (BackgroundImageView) findViewById(R.id.img);
        mActionUse = (TextView) findViewById(R.id.action_use);
        mActionPreview = (TextView) findViewById(R.id.action_preview);

        mActionUse.setOnClickListener(this);
        mActionPreview.setOnClickListener(this);

        setContentPadding(0, 0, 0, 0);
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        updateFromTopicBean((BeautyItemBean) itemBeanWrapper);
    }

    private void updateFromTopicBean(BeautyItemBean bean) {
        mBeautyItemBean = bean;

        PicassoUtil.gen(getContext()).load(mBeautyItemBean.url).fit().centerCrop().into(mLoadingIV.getImage());
    }

    @Override
    public void onPreShare() {

        // Offsets come from the current positions, so each control moves by its gap to the use
        // button, e.g. use at 40 and like at 200 moves like by -160.
        float useX = mActionUse.getX();

        // 将 Like & Share 移到使用按钮的位置
        float likeX = mLikeView.getX();
        float shareX = mShareView.getX();

        animateLeftOrRight(mLikeView, useX - likeX, true);
        // The use-button scale and the base pre-share step run only after the share slide ends, so
        // the steps happen one after another.
        animateLeftOrRight(mShareView, useX - shareX, true).withEndAction(new Runnable() {
            @Override
            public void run() {
                animateScale(mActionUse, true);
                TopicBeautyView.super.onPreShare();
            }
        });
    }

    @Override
    public void onPostShare() {
        // Reverse of onPreShare: the base step runs first, then the use button scales back, and
        // only after that do like and share return to offset 0.
        super.onPostShare();

        animateScale(mActionUse, false).withEndAction(new Runnable() {
            @Override
            public void run() {
                animateLeftOrRight(mLikeView, 0, false);
                animateLeftOrRight(mShareView, 0, false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mActionUse) {
            // Event state string, e.g. title Sea and category Nature give t:Sea, c:Nature.
            String state = String.format("t:%s, c:%s", mBeautyItemBean.title, mBeautyItemBean.category);
            UmengHelper.onSwitchCommit(getContext().getApplicationContext(), "Find_Buty_Download", state);
            // Title and desc must not be null; the last constructor argument is passed as empty.
            final WallpaperContainer.Wallpaper wallpaper = new WallpaperContainer.Wallpaper(
                    mBeautyItemBean.title.toString(), mBeautyItemBean.desc.toString(),
                    mBeautyItemBean.url, "");
            WallpaperSetter.set(getContext(), wallpaper, false, null);
        } else if (view == mActionPreview) {
            final WallpaperContainer.Wallpaper wallpaper = new WallpaperContainer.Wallpaper(
                    mBeautyItemBean.title.toString(), mBeautyItemBean.desc.toString(),
                    mBeautyItemBean.url, "");
            Intent intent = new Intent();
            // NEW_TASK lets the preview start even when the view's context is not an Activity; the
            // wallpaper is passed as the "wallpaper" extra.
            intent.setClass(getContext().getApplicationContext(), SearchWallpaperPreviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("wallpaper", wallpaper);
            getContext().startActivity(intent);
        }
    }
}
