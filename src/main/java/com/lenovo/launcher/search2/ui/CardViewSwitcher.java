/*
 * Two-sided card: a factory supplies a required front view and an optional background view, both
 * of which must be ITopicView, and a click on the container flips between them. Nothing is added
 * until setFactory is called. The first child starts visible and the second gone. A flip turns the
 * visible side edge-on, hides it, then turns the other side in from the opposite edge, so with 500
 * ms per half a full flip takes about a second.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.lenovo.launcher.search2.topics.ITopicView;

/**
 * Holds a front view and an optional background view (at most two children)
 * and flips between them when clicked.
 */
public class CardViewSwitcher extends FrameLayout implements View.OnClickListener {

    public interface ViewFactory {

        /**
         * The Front View Can Not Be Null
         */
        View makeFrontView();

        View makeBackgroundView();

    }

    private ViewFactory mFactory;

    private View mBackgroundView;

    private View mFrontView;

    public CardViewSwitcher(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CardViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean hadBackgroundView() {
        return mBackgroundView != null;
    }

    @Override
    public void onClick(View v) {
        // With no background view a click does nothing. The side currently shown is read from the
        // front view's visibility and is not stored anywhere else.
        if(hadBackgroundView()) {
            if(mFrontView.getVisibility() == View.VISIBLE) {
                flip(mFrontView, mBackgroundView, 500);
            } else {
                flip(mBackgroundView, mFrontView, 500);
            }
        }
    }

    private void flip(final View viewInFront,final View viewInBack,final int duration) {

        ViewCompat.animate(viewInFront).rotationY(90).setDuration(duration).setListener(new ViewPropertyAnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(View view) {
                // INVISIBLE rather than GONE keeps the hidden side's layout space, so the
                // container keeps its size between sides.
                viewInFront.setVisibility(View.INVISIBLE);

                // Starting at -90 makes the incoming side begin edge-on from the other direction,
                // so it seems to continue the outgoing side's turn.
                viewInBack.setRotationY(-90f);
                viewInBack.setVisibility(View.VISIBLE);

                ViewCompat.animate(viewInBack).rotationY(0f).setDuration(duration)
                .setListener(null).start();
            }

        }).start();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Because of this limit, a second call to setFactory fails when it adds a third child.
        if(getChildCount() >= 2) 
            throw new IllegalStateException("Can't add more than 2 views to a CardViewSwitcher");
        if(!(child instanceof ITopicView))
            throw new IllegalArgumentException("CardViewSwitcher only accept ITopicView view");

        super.addView(child, index, params);
        // The front view is added first and shows. The background view waits as GONE until the
        // first flip.
        if(getChildCount() == 1) 
            child.setVisibility(View.VISIBLE);
        else 
            child.setVisibility(View.GONE);
    }

    public void setFactory(ViewFactory factory) {
        mFactory = factory;

        obtainFrontView();

        obtainBackgroundView();
    }

    /**
     * Obtain frontView from factory and add it as the first child view to ViewSwitcher
     */
    private void obtainFrontView() {
        View child = mFactory.makeFrontView();
        if (child == null) {
            throw new IllegalArgumentException("Front View Can Not Be Null");
        }

        // Hold the front view
        mFrontView = child;

        // The cast assumes any existing params are FrameLayout params. A view without params fills
        // the container in both directions.
        LayoutParams lp = (LayoutParams) mFrontView.getLayoutParams();
        if(lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addView(child, lp);
    }

    /**
     * Obtain backgroundView from factory and add it as the second child view to ViewSwitcher
     */
    private void obtainBackgroundView() {
        View child = mFactory.makeBackgroundView();
        if (child != null) {
            // Hold the background view
            mBackgroundView = child;

            LayoutParams lp = (LayoutParams) mBackgroundView.getLayoutParams();
            if(lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addView(child, lp);
        }
    }

    /**
     * Report this class name to accessibility services.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CardViewSwitcher.class.getName());
    }

    /**
     * Report this class name to accessibility services.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CardViewSwitcher.class.getName());
    }
}
