/*
 * Stacks two children in one frame. The bottom child is a RecyclingImageView built from the same
 * XML attributes; it holds the final picture, center-cropped. The top child is a plain ImageView
 * that shows a placeholder or error drawable centered. Callers such as Picasso targets swap
 * content through the setters, and any AnimationDrawable set on the loading layer starts running
 * at once.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.launcher.search2.wallpaper.RecyclingImageView;

public class LoadingImageView extends FrameLayout {
    
    private ImageView mLoadingImageView;
    
    private RecyclingImageView mMainImageView;
    
    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The frame draws nothing itself; only its two children paint.
        setWillNotDraw(true);
        
        //Create Main View
        RecyclingImageView imageView = new RecyclingImageView(context, attrs);
        
        //Settings
        LinearLayout.LayoutParams linearWidth = new LinearLayout.LayoutParams(context, attrs);
        LayoutParams width = new LayoutParams(context, attrs);
        if (linearWidth.weight != 0 && width.width == 0) {
            width.width = LayoutParams.MATCH_PARENT;
        }
        if (linearWidth.weight != 0 && width.height == 0) {
            width.height = LayoutParams.MATCH_PARENT;
        }

        // Added first, so the loading view added later draws on top of it.
        addView(imageView, width);
        
        mMainImageView = imageView;
        mMainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        // The frame was also built from attrs, so any XML background would otherwise be drawn by
        // both the frame and the inner image view.
        setBackgroundDrawable(null);
        
        
        //Create Subview : LoadingView
        ImageView loadingView = new ImageView(context);
        loadingView.setScaleType(ImageView.ScaleType.CENTER);
        
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadingImageView = loadingView;
    }

    public RecyclingImageView getMainImageView() {
        return mMainImageView;
    }

    public void setMainImageDrawable(Drawable drawable) {
        mMainImageView.setImageDrawable(drawable);
    }

    public void setMainImageBitmap(Bitmap bitmap) {
        mMainImageView.setImageBitmap(bitmap);
    }
    
    public void setMainImageBackground(Drawable background) {
        mMainImageView.setBackgroundDrawable(background);
    }

    public void setLoadingImageDrawable(Drawable drawable) {
        mLoadingImageView.setImageDrawable(drawable);
        // An AnimationDrawable does not animate until started; each set restarts it.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
    
    public void setLoadingImageAdjustViewBounds(boolean adjustViewBounds) {
        mLoadingImageView.setAdjustViewBounds(adjustViewBounds);
    }
    
}
