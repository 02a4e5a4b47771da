/*
 * Like button for the item named by setLikeName. A click toggles the selected state at once and
 * plays a burst on a shadow copy of the icon. When the burst ends, LikeUtil is asked to post a
 * like or an unlike for the new state, with this view as the callback. Server results arrive
 * through onLikeChanged and set the selected state again.
 */
package com.lenovo.launcher.search2.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcher.search2.topics.ILike;
import com.lenovo.launcher.search2.util.LikeUtil;
import com.lenovo.launcherhdmarket.R;

public class LikeView extends RelativeLayout implements ILike {

    private static final int DURATION = 500;

    /**
     * Quadratic ease-out: DURATION cancels out, so the result is b + c·f·(2−f) for fraction f. At
     * f = 0.5 the scale (1 to 2.2) is 1.9 and the alpha (1 to 0) is 0.25, so most of the change
     * comes early.
     */
    private static final TypeEvaluator<Number> TAKING_OFF_EVALUATOR = new TypeEvaluator<Number>() {

        public Number evaluate(float fraction, Number startValue, Number endValue) {
            float t =fraction * DURATION, b = startValue.floatValue(), c = endValue.floatValue() - startValue.floatValue(), d = DURATION;
            return -c *(t/=d)*(t-2) + b;
        }
    };

    private TextView mLikeView;
    private TextView mLikeViewAni;

    private String mLikeName;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the shadow, scaled up to 2.2 times, draw beyond its own bounds.
        setClipChildren(false);
        inflate(context, R.layout.search_topic_widget_like_view, this);
        mLikeView = (TextView) findViewById(R.id.find_like_view);
        mLikeViewAni = (TextView) findViewById(R.id.find_like_view_shadow);

        mLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeTopicItem();
            }
        });
    }

    protected void likeTopicItem() {

        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(mLikeViewAni,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 2.2f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 2.2f),
                        PropertyValuesHolder.ofFloat(View.ALPHA,   1f, 0f));
        animator.setDuration(500);
        animator.setEvaluator(TAKING_OFF_EVALUATOR);
        // The interpolator reshapes the time fraction first and the evaluator then eases it again,
        // so the two curves stack.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Toggling at the start makes the button change at once, while the server call
                // waits for the end of the animation.
                updateLikeState(false, false, !mLikeView.isSelected(), -1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = getContext();
                // Reads the state the start callback has just toggled, so a click on a selected
                // button posts an unlike.
                if(mLikeView.isSelected()) {
                    LikeUtil.postLike(context, getLikeName(), LikeView.this);
                } else {
                    LikeUtil.postUnlikeChanged(context, getLikeName(), LikeView.this);
                }
            }
        });
        animator.start();
    }

    /**
     * Only like is used: the text is cleared and the selected state set. The other arguments have
     * no effect.
     */
    public void updateLikeState(boolean fromServerInit, boolean serverReturn, boolean like,
            int count) {
        final TextView view = this.mLikeView;
        view.setText(null);
        view.setSelected(like);
    }

    public void openLike() {
        setVisibility(View.VISIBLE);
    }

    public void closeLike() {
        setVisibility(View.GONE);
    }

    public void setLikeName(String name) {
        mLikeName = name;
    }

    @Override
    public String getLikeName() {
        return mLikeName;
    }

    @Override
    public boolean isLikeEnable() {
        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLikeChanged(boolean fromServerInit, boolean likeOrNot, int likeCount) {
        // A server result overrides the state toggled locally on click.
        updateLikeState(fromServerInit, true, likeOrNot, likeCount);
    }

    @Override
    public void onFailure() {

    }
}
