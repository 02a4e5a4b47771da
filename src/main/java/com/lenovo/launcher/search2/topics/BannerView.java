/*
 * Shows one topic banner picture in a two-layer LoadingImageView and acts as its own Picasso
 * Target, so the load callbacks move the placeholder, the error drawable and the final bitmap
 * between the image's loading layer and main layer. updateFromTopicBean is the entry point. It
 * picks the icon URL for the display width and starts the load. It then fixes the image view's
 * height so the picture keeps its aspect ratio across the screen width minus padding on both
 * sides.
 */
package com.lenovo.launcher.search2.topics;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BannerView extends FrameLayout implements Target {
    
    /**
     * Inflated child that receives every image this view's Target callbacks deliver: placeholder
     * and error drawables on its loading layer, the decoded bitmap on its main layer.
     */
    private LoadingImageView mLoadingIV;
    
    private Picasso mPicasso;
    
    private Animator.AnimatorListener mAnimatorListener;
    
    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        //Init Main View
        View.inflate(context, R.layout.search_banner_view, this);
        
        //Init Sub View
        mLoadingIV = (LoadingImageView) findViewById(R.id.search_banner_imageView);
        
        mPicasso = PicassoUtil.gen(context);
    }
    
    void setAnimatorListener(Animator.AnimatorListener adapter) {
        mAnimatorListener = adapter;
    }
    
    public void updateFromTopicBean(TopicBean bean) {
    	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();  
    	// The icon URL comes from the bean given the display width in pixels; the load starts
    	// before the height is adjusted, and the height step uses the bean's own width and height
    	// fields.
    	updateBannerImage(Uri.parse(bean.getProperTopicIcon(dm.widthPixels)));
        updateBannerHeight(bean.width,bean.height);
    }
    
    private void updateBannerImage(Uri picUri) {
        // Passing this view as the Target makes Picasso call onPrepareLoad with the placeholder,
        // then either onBitmapLoaded or onBitmapFailed with the error drawable.
        mPicasso.load(picUri)
                .placeholder(R.drawable.search_topic_loading_ani_drawable)
                .error(R.drawable.search_load_error)
                .into(this);
    }

    private void updateBannerHeight(int picWidth, int picHeight) {
        // A zero width would divide by zero below and a zero height would collapse the view, so
        // the current layout is kept instead.
        if (picWidth == 0 || picHeight == 0) {
            return;
        }
        
        //calc target height from the picture's aspect ratio
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        float padding = getContext().getResources().getDimension(R.dimen.search_topic_view_padding) * 2;
        int animTargetWidth = (int) (width - padding); 
        // Example: a 1080 px wide screen with a 16 px padding dimension gives target width 1048; a
        // 720x300 picture then gets 1048*300/720 = 436 px, since integer division truncates
        // 436.67.
        int animTargetHeight = animTargetWidth * picHeight / picWidth;

        //LoadingIV Target Location (height only)
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, animTargetHeight);
        // Only the height is derived; MATCH_PARENT width lets the image span the banner.
        mLoadingIV.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mLoadingIV.setMainImageBitmap(bitmap);
        // Clearing the loading layer removes the placeholder once the real bitmap is on the main
        // layer.
        mLoadingIV.setLoadingImageDrawable(null);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // The main layer was emptied in onPrepareLoad, so only the error drawable is visible after
        // a failure.
        mLoadingIV.setLoadingImageDrawable(drawable);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Clears any picture from a previous load so it does not show beneath the placeholder
        // while the new one loads.
        mLoadingIV.setMainImageDrawable(null);
        mLoadingIV.setLoadingImageDrawable(drawable);
    }
}
