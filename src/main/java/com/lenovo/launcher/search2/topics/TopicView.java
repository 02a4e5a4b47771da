/*
 * Pairs a banner with a group of topic items and toggles the items between shown and hidden,
 * moving the banner down or up to match. The locked, initialized and visible flags are snapshotted
 * into a caller-supplied SparseArrayCompat under stateKey, so updateFromTopicBean must run before
 * the first pre-draw or any non-animated show or hide, since each of those writes into that cache.
 * The first pre-draw saves the initial state, collapses the items without animation and then
 * unregisters itself. Both children report to one shared TopicStateListener built on this view.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.TopicBean;

public class TopicView extends FrameLayout implements View.OnClickListener,ViewTreeObserver.OnPreDrawListener {

    private BannerView banner;
    private TopicItemGroupView itemGroup;

    /**
     * Owned by the caller and also handed to the banner; each snapshot under stateKey replaces the
     * earlier one.
     */
    private SparseArrayCompat stateCache;
    private int stateKey;
    private boolean toggleLocked;
    private boolean initialized;
    private boolean itemsVisible;

    public TopicView(Context context) {
        this(context, null);
    }


    public TopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.topic_contents_view, this);
        banner = (BannerView) findViewById(R.id.search_topic_banner_wrapper);
        itemGroup = (TopicItemGroupView) findViewById(R.id.search_topic_apps_wrapper);
        itemGroup.bindBannerView(banner);
        TopicStateListener listener = new TopicStateListener(this);
        banner.setStateListener(listener);
        itemGroup.setStateListener(listener);
        // Registers for one-time setup on the first pre-draw, when both children have been laid
        // out.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Records the lock and then stores a fresh snapshot, so the saved copy includes the new lock
     * value.
     */
    final void setLockedAndSave(boolean locked){
        toggleLocked = locked;
        stateCache.put(stateKey,onSaveInstanceState());
    }

    public void hideTopicItems(boolean animate){
        itemsVisible = false;
        banner.downBanner(animate);
        itemGroup.hideTopicItems(animate);
        // Only a non-animated hide clears the lock and writes the cache here; an animated hide
        // changes neither.
        if(!animate){
            setLockedAndSave(false);
        }
    }

    public void hideTopicItems(boolean animate,boolean animateAlpha){
        itemsVisible = false;
        banner.downBanner(animate,animateAlpha);
        itemGroup.hideTopicItems(animate,animateAlpha);
        if(!animate){
            setLockedAndSave(false);
        }
    }

    @Override
    public void onClick(View view) {
        toggleTopicItemsStatus(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The item group's height from the first pass drives both remeasures: content of 300
        // pixels with 10 pixels of top and bottom padding gives the banner exactly 320, and the
        // group 320 plus the banner's desc group height.
        int height = itemGroup.getMeasuredHeight();

        measureChildWithMargins(banner, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height + itemGroup.getPaddingTop() + itemGroup.getPaddingBottom(),MeasureSpec.EXACTLY),0); //允许banner比itemGroup短一些
        measureChildWithMargins(itemGroup,widthMeasureSpec,0,MeasureSpec.makeMeasureSpec(height + itemGroup.getPaddingTop() + itemGroup.getPaddingBottom() + banner.getBannerDescGroupView().getMeasuredHeight(),MeasureSpec.EXACTLY),0); //预留出desc group的高度
        // Height is the larger of the group's first-pass height and the banner's new height.
        setMeasuredDimension(getMeasuredWidth(),Math.max(height,banner.getMeasuredHeight()));
    }

    @Override
    public boolean onPreDraw() {

        // Runs once per view unless a restored state sets initialized back to false.
        if(!initialized){
            initialized = true;

            stateCache.put(stateKey, onSaveInstanceState());
            if(null!=banner&&null!=itemGroup){
                hideTopicItems(false);
                // The listener is removed only when both children exist; otherwise the later calls
                // just return true.
                getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        toggleLocked = ss.savedLocked;
        initialized = ss.savedInitialized;
        itemsVisible = ss.savedItemsVisible;
        // Restored visibility is reapplied without animation, which also clears the lock and
        // writes a new snapshot to the cache.
        if(itemsVisible){
            showTopicItems(false);
        }else{
            hideTopicItems(false);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.savedLocked = toggleLocked;
        ss.savedInitialized = initialized;
        ss.savedItemsVisible = itemsVisible;
        return ss;
    }

    public void showTopicItems(boolean animate){
        itemsVisible = true;
        banner.upBanner(animate);
        itemGroup.showTopicItems(animate);
        if(!animate){
            setLockedAndSave(false);
        }
    }

    public void toggleTopicItemsStatus(boolean animate){
        // While locked, a toggle request, including a click, does nothing.
        if (!toggleLocked){
            if(itemsVisible){
               hideTopicItems(animate);
            }else{
               showTopicItems(animate);
            }
        }
    }


    public void updateFromTopicBean(SparseArrayCompat stateCache,int stateKey,TopicBean topicBean) {
            toggleLocked = false;
            this.stateCache = stateCache;
            this.stateKey = stateKey;
            banner.updateFromTopicBean(stateCache,stateKey,topicBean);
            itemGroup.updateFromTopicBean(topicBean.topicItemList);

            // Collapses directly through the children rather than hideTopicItems, so rebinding
            // does not write a snapshot to the cache.
            itemsVisible = false;
            banner.downBanner(false);
            itemGroup.hideTopicItems(false);
    }

    public void updateSpecialPkg(String pkg,int progress){
        // Progress goes to the item group.
        itemGroup.updateSpecialPkg(pkg,progress);
    }

}
