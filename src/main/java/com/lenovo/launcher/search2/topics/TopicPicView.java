/*
 * Shows a wallpaper topic card: a picture loaded with Picasso into a rounded background frame, a
 * description, and preview, use and lock screen actions. Binding casts the wrapper to a wallpaper
 * bean and stores it, and each action reads that stored bean. Before sharing, the like, share and
 * preview controls slide onto the use button's position and the two action buttons scale. After
 * sharing they scale back and slide home.
 */
package com.lenovo.launcher.search2.topics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.search2.LockscreenPreviewActivity;
import com.lenovo.launcher.search2.SearchWallpaperPreviewActivity;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.ui.BackgroundImageView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.lenovo.launcherhdmarket.R;

public class TopicPicView extends BaseCardView implements View.OnClickListener{

    private BackgroundImageView mLoadingIV;
    private TextView mDesc;
    private WallpaperContainer.Wallpaper mWallpaperBean;

    private TextView mActionPreview;
    private TextView mActionUse;
    private TextView mActionLockscreen;

    public TopicPicView(Context context) {
        this(context, null);
    }

    public TopicPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_pic_view, this);

        mLoadingIV = (BackgroundImageView) findViewById(R.id.img);
        mDesc = (TextView) findViewById(R.id.desc);
        mActionPreview = (TextView) findViewById(R.id.action_preview);
        mActionUse = (TextView) findViewById(R.id.action_use);

        mActionPreview.setOnClickListener(this);
        mActionUse.setOnClickListener(this);

        mActionLockscreen = (TextView) findViewById(R.id.action_lockscreen);
        mActionLockscreen.setOnClickListener(this);

        setContentPadding(0, 0, 0, 0);
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        updateFromTopicBean((WallpaperContainer.Wallpaper) itemBeanWrapper);
    };

    private void updateFromTopicBean(WallpaperContainer.Wallpaper bean) {
        mWallpaperBean = bean;
        // fit() sizes the request to the image view's measured bounds and centerCrop() fills them,
        // cropping the overflow, so the picture keeps its aspect ratio.
        PicassoUtil.gen(getContext()).load(mWallpaperBean.url).fit().centerCrop().into(mLoadingIV.getImage());
        mDesc.setText(TopicUtil.convertChineseTextPunctuation(String.valueOf(bean.desc)));
    }

    @Override
    public void onPreShare() {
        float targetX = mActionUse.getX();

        float likeX = mLikeView.getX();
        float shareX = mShareView.getX();
        float previewX = mActionPreview.getX();

        // Each control moves by its distance to the use button, e.g. preview at 100 and use at 220
        // moves 120. The scale-ups and the parent's pre-share wait only for the end of the preview
        // slide.
        animateLeftOrRight(mLikeView, targetX - likeX, true);
        animateLeftOrRight(mShareView, targetX - shareX, true);
        animateLeftOrRight(mActionPreview, targetX - previewX, true)
        .withEndAction(new Runnable() {
            @Override
            public void run() {
                animateScale(mActionUse, true);
                animateScale(mActionPreview, true);
                TopicPicView.super.onPreShare();
            }
        });
    }

    @Override
    public void onPostShare() {
        // Here the parent's post-share runs first, then both buttons scale back, and all three
        // slides home start when the use button's scale ends.
        super.onPostShare();
        animateScale(mActionPreview, false);
        animateScale(mActionUse, false).withEndAction(new Runnable() {
            @Override
            public void run() {
                animateLeftOrRight(mLikeView, 0f, false);
                animateLeftOrRight(mShareView, 0f, false);
                animateLeftOrRight(mActionPreview, 0f, false);
            }
        });
    }

    /**
     * Extra key under which both preview activities receive the bound wallpaper bean.
     */
    private static final String EXTRA_WALLPAPER = "wallpaper";

    @Override
    public void onClick(View v) {
        // Preview and use are matched by view reference, the lock screen button by its id.
        if(v == mActionPreview) {
            Intent in = new Intent();
            in.setClass(getContext().getApplicationContext(), SearchWallpaperPreviewActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra(EXTRA_WALLPAPER, mWallpaperBean);
            getContext().startActivity(in);
        } else if(v == mActionUse) {
            WallpaperSetter.set(
                    getContext().getApplicationContext(), 
                    mWallpaperBean, 
                    false, 
                    null);
        } else if (v.getId() == R.id.action_lockscreen) {
            Intent in = new Intent(getContext(), LockscreenPreviewActivity.class);
            in.putExtra("screenOn", true);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra(EXTRA_WALLPAPER, mWallpaperBean);
            getContext().startActivity(in);
            ((Activity) getContext()).overridePendingTransition(R.anim.lockscreen_preview_zoom_in, R.anim.lockscreen_preview_zoom_out);
        }
    }
}
