/*
 * Abstract topic card that gives every subclass optional like and share controls, animation
 * helpers and an image loader. The constructor runs the subclass's initializeView first, then
 * finds the share and like views by id in whatever that step inflated. Either view may be missing,
 * and each like or share call is forwarded only while its view exists and is VISIBLE.
 * updateTopicView stores the new item and reads its like state and count from LikeUtil under a
 * name built from the item. It then hands the item to the subclass's __updateTopicView. loadImg
 * keeps one Picasso Target per LoadingImageView in that view's tag.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.ui.LikeView;
import com.lenovo.launcher.search2.ui.ShareView;
import com.lenovo.launcher.search2.ui.cardview.CardView;
import com.lenovo.launcher.search2.util.LikeUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * BaseCardView
 */
public abstract class BaseCardView 
        extends CardView 
        implements ITopicView, ILike, IShare {
    
    protected ShareView mShareView;
    protected LikeView mLikeView;
    
    /**
     * Item from the latest updateTopicView call; while it is null, getLikeName falls back to the
     * view's tag.
     */
    private FindItemBeanWrapper mItemWrapper;
    
    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before initCommonView because the share and like views are looked up in the
        // layout built here; subclass field initializers have not run yet at this point, since the
        // superclass constructor is still executing.
        initializeView(context, attrs, defStyle);
        initCommonView();
    }
    
    /**
     * Initialize the View
     * @param context
     * @param attrs
     * @param defStyle 
     */
    protected abstract void initializeView(Context context, AttributeSet attrs, int defStyle);

    
    //Init Views
    protected void initCommonView() {
        initShareView();
        initLikeView();
    }

    private void initShareView() {
        mShareView = (ShareView) findViewById(R.id.find_share);
        if (mShareView != null) {
            // The share control starts hidden, so isShareEnable stays false and sharePage does
            // nothing until the view is made visible.
            mShareView.setVisibility(GONE);
            mShareView.attachBaseCardView(this);
        }
    }

    private void initLikeView() {
        mLikeView = (LikeView) findViewById(R.id.find_like);
    }
    
    //Handle Like
    private void updateLikeState(boolean anim,boolean state, boolean isLike, int count) {
        if (isLikeEnable()) {
            mLikeView.updateLikeState(anim,state, isLike, count);
        }
    }
    
    protected void openLike() {
        if (isLikeEnable()) {
            mLikeView.openLike();
        }
    }
    
    protected void closeLike() {
        if (isLikeEnable()) {
            mLikeView.closeLike();
        }
    }

    @Override
    public boolean isLikeEnable() {
        // Both conditions are required: a missing like view or one that is INVISIBLE or GONE turns
        // every like call in this class into a no-op.
        return mLikeView != null && mLikeView.getVisibility() == VISIBLE;
    }

    @Override
    public void onStart() {
        if (isLikeEnable()) {
            mLikeView.onStart();
        }
    }

    @Override
    public void onLikeChanged(boolean anim,boolean state, int count) {
        if (isLikeEnable()) {
            mLikeView.onLikeChanged(anim,state, count);
        }
    }

    @Override
    public void onFailure() {
        if (isLikeEnable()) {
            mLikeView.onFailure();
        }
    }
    
    @Override
    public String getLikeName() {
        // The name is the key passed to LikeUtil for the like state and count.
        StringBuilder sb = new StringBuilder("Find_");
        FindItemBeanWrapper wrapper = mItemWrapper;
        if (wrapper == null && getTag() instanceof FindItemBeanWrapper) {
            wrapper = (FindItemBeanWrapper) getTag();
        }
        // Example: an item named "Weather" gives "Find_Weather"; with no wrapper, every card of
        // the same class gets the same name, "Find_" plus its fully qualified class name.
        if (wrapper == null) {
            sb.append(getClass().getName());
        } else {
            sb.append(wrapper.getItemName());
        }
        return sb.toString();
    }
    
    @Override
    public void updateTopicView(int invokeCode, FindItemBeanWrapper itemWrapper) {
        // Stored before updateLike so getLikeName builds the name from the new item rather than
        // the previous one.
        mItemWrapper = itemWrapper;
        updateLike();
        // The subclass update runs last, after the like state already reflects the new item.
        __updateTopicView(invokeCode, itemWrapper);
    }
    
    protected abstract void __updateTopicView(int invokeCode, FindItemBeanWrapper itemWrapper);
    
    private void updateLike() {
        String likeName = getLikeName();
        // LikeUtil is read even when liking is disabled; only the view updates below are skipped.
        boolean likeState = LikeUtil.getIsLikeState(likeName);
        int likeCount = LikeUtil.getLikeCount(likeName);
        if (isLikeEnable()) {
            mLikeView.setLikeName(likeName);
        }
        // Refreshes the view without animation from the stored state and count.
        updateLikeState(false,false, likeState, likeCount);
    }
    
    @Override
    public void updateSpecialPkg(String pkgName,int downloadPercent) {
        // Forwards to the deprecated hook, which does nothing unless a subclass overrides it.
        __updateSpecialPkg(pkgName,downloadPercent);
    }

    /**
     * Hook for subclasses to update their button text or view for a package;
     * does nothing by default.
     */
    @Deprecated
    protected void __updateSpecialPkg(String pkgName, int downloadPercent) {
        
    }
    
    /* SHARE */
    
    @Override
    public boolean isShareEnable() {
        return mShareView != null && mShareView.getVisibility() == VISIBLE;
    }

    @Override
    public void sharePage() {
        if (isShareEnable()) {
            mShareView.sharePage();
        }
    }

    @Override
    public void onPreShare() {
        // Like and share both shrink to zero; only the share animation's end action calls
        // mShareView.onPreShare, so the share step begins after the 400 ms shrink ends.
        animateScale(mLikeView, true);
        animateScale(mShareView, true).withEndAction(new Runnable() {
            
            @Override
            public void run() {
                mShareView.onPreShare();
            }
        });
    }

    @Override
    public void onPostShare() {
        // Grows both controls back to scale 1.0 over the default 400 ms.
        animateScale(mLikeView, false);
        animateScale(mShareView, false);
    }
    
    
    /* ANIMATION */
    
    protected ViewPropertyAnimatorCompat animateScale(View view, boolean dismiss) {
        return animateScale(view, dismiss, 400, 1.0f);
    }

    protected ViewPropertyAnimatorCompat animateScale(View view, boolean dismiss, int duration) {
        return animateScale(view, dismiss, duration, 1.0f);
    }
    
    protected ViewPropertyAnimatorCompat animateScale(View view, boolean dismiss, int duration, float showScale) {
        // Dismiss scales to 0 with an accelerate interpolator of factor 2, so the shrink speeds up
        // toward the end; show scales to showScale with accelerate-decelerate; withLayer uses a
        // hardware layer while the animation runs.
        return ViewCompat.animate(view)
                .setDuration(duration)
                .scaleX(dismiss ? 0.0f : showScale)
                .scaleY(dismiss ? 0.0f : showScale)
                .setInterpolator(dismiss ? new AccelerateInterpolator(2.0f) : new AccelerateDecelerateInterpolator())
                .withLayer();
    }
    
    protected ViewPropertyAnimatorCompat animateLeftOrRight(View view, float translationX, boolean isRight) {
        // Rotation is absolute: isRight turns the view to 360 degrees, a full turn, otherwise back
        // to 0, so calling it twice with the same flag does not spin it again.
        return ViewCompat.animate(view)
                .setDuration(400)
                .translationX(translationX)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .rotation(isRight ? 360 : 0)
                .withLayer();
    }
    
    /* Image Load */
    
    protected void loadImg(Uri uri, LoadingImageView loadingImageView) {
        Target target;
        // The image view's tag holds this card's Target, so any non-Target tag already there is
        // replaced; reusing the stored Target keeps a strong reference to it for as long as the
        // image view lives.
        Object tag = loadingImageView.getTag();
        if (tag instanceof Target) {
            target = (Target) tag;
        } else {
            target = new LoadTarget(loadingImageView);
            loadingImageView.setTag(target);
        }
        
        Picasso picasso = PicassoUtil.gen(getContext());
        picasso.load(uri)
               .placeholder(R.drawable.search_topic_loading_ani_drawable)
               .error(R.drawable.search_load_error)
               .into(target);
    }
    
    /**
     * Static, so it holds no reference to the card; it only routes Picasso callbacks to one
     * LoadingImageView.
     */
    private static class LoadTarget implements Target {
        
        LoadingImageView imageView;
        
        public LoadTarget(LoadingImageView loadingImageView) {
            imageView = loadingImageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            imageView.setMainImageBitmap(bitmap);
            imageView.setLoadingImageDrawable(null);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            imageView.setLoadingImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Unlike BannerView, the main image is not cleared here, so the previous bitmap stays
            // under the placeholder until the new one arrives.
            imageView.setLoadingImageDrawable(placeHolderDrawable);
        }
    }
}
