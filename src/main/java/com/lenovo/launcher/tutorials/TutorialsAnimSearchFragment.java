/*
 * Plays a scripted search-page tutorial: lines and titles animate in, then simulated presses on
 * buttons 8, 4 and 2 reveal four icons and hide three of them, a search press follows, and the
 * content pane scrolls by its width and back. Each stage builds a fresh AnimatorSet in the shared
 * mCurBouncer and starts the next stage from its end callback only while isShowing is true, so
 * clearing that flag in hideAllViews stops the chain. Press and scroll animators go into
 * mAnimatorList, and each removes itself when it ends.
 */
package com.lenovo.launcher.tutorials;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TutorialsAnimSearchFragment extends TutorialsAnimBaseFragment {
    private View mViewAnin_0;
    private View mViewAnin_1;
    private View mViewAnin_2;
    private View mViewAnin_3;
    private View mViewAnin_4;
    private View mViewAnin_5;
    private View mTextViewAnin_1;
    private View mTextViewAnin_2;
    private View mBtnAnin_2;
    private View mBtnAnin_4;
    private View mBtnAnin_8;
    private View mBtnAnin_search;

    private View mIcon_a;
    private View mIcon_b;
    private View mIcon_c;
    private View mIcon_d;

    private View mTopView;
    private View mContent;
    /**
     * Latest scroll animator; scrollToNewSearch and scrollBack both overwrite it, and hideAllViews
     * ends it if it is running.
     */
    private ValueAnimator scrollAnim;

    /**
     * Press and scroll animators in flight; each is added just before it starts and removed from
     * its own end callback.
     */
    private List<ValueAnimator> mAnimatorList = new ArrayList<ValueAnimator>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated and its views looked up only on the first call; later calls
        // return the cached view tree.
        if (null == mTopView) {
            initView(inflater, container);
        }

        return mTopView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mTopView = inflater.inflate(R.layout.search_page, container, false);
        mContent = mTopView.findViewById(R.id.content);
        mViewAnin_0 = mTopView.findViewById(R.id.search_page_line_0);
        mViewAnin_1 = mTopView.findViewById(R.id.search_page_line_1);
        mViewAnin_2 = mTopView.findViewById(R.id.search_page_line_2);
        mViewAnin_3 = mTopView.findViewById(R.id.search_page_line_3);
        mViewAnin_4 = mTopView.findViewById(R.id.search_page_line_4);
        mViewAnin_5 = mTopView.findViewById(R.id.search_page_line_5);
        mTextViewAnin_1 = mTopView.findViewById(R.id.search_page_title);
        mTextViewAnin_2 = mTopView.findViewById(R.id.search_page_description);
        mBtnAnin_2 = mTopView.findViewById(R.id.search_page_btn_2);
        // Touches cannot click these buttons; only the scripted doPerformClick calls show them
        // pressed.
        mBtnAnin_2.setClickable(false);
        mBtnAnin_4 = mTopView.findViewById(R.id.search_page_btn_4);
        mBtnAnin_4.setClickable(false);
        mBtnAnin_8 = mTopView.findViewById(R.id.search_page_btn_8);
        mBtnAnin_8.setClickable(false);
        mBtnAnin_search = mTopView.findViewById(R.id.search_page_btn_serach);
        mBtnAnin_search.setClickable(false);

        mIcon_a = mTopView.findViewById(R.id.search_page_icon_a);
        mIcon_b = mTopView.findViewById(R.id.search_page_icon_b);
        mIcon_c = mTopView.findViewById(R.id.search_page_icon_c);
        mIcon_d = mTopView.findViewById(R.id.search_page_icon_d);
    }

    @Override
    public void cancelAnimation() {
        // Only the current stage set is cancelled; press and scroll animators already started keep
        // running.
        if (mCurBouncer != null && mCurBouncer.isRunning()) {
            mCurBouncer.cancel();
        }
    }

    @Override
    public void runEnterAnimation() {
        // Set before the chain starts; every stage callback checks it before moving on.
        isShowing = true;
        mCurBouncer = new AnimatorSet();
        // The five lines get offsets from 0 to 400 in steps of 100 and the same mScreenH / 2
        // argument, e.g. 960 when mScreenH is 1920.
        showView(mCurBouncer, mViewAnin_1, 0, 500, mScreenH / 2, 0, null);
        showView(mCurBouncer, mViewAnin_2, 100, 500, mScreenH / 2, 0, null);
        showView(mCurBouncer, mViewAnin_3, 200, 500, mScreenH / 2, 0, null);
        showView(mCurBouncer, mViewAnin_4, 300, 500, mScreenH / 2, 0, null);
        showView(mCurBouncer, mViewAnin_5, 400, 500, mScreenH / 2, 0, null);
        showView(mCurBouncer, mTextViewAnin_1, 150, 400, null);
        showView(mCurBouncer, mTextViewAnin_2, 150, 400, null);

        if (isWallpaperEnable()) {
            mTopView.setBackgroundColor(0xff00ddad);
        } else {
            mTopView.setBackgroundColor(0xff4171b9);
        }

        // The argument 100 becomes the press delay of the next stage, which runs only if the page
        // is still showing.
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                if (isShowing) {
                    runAnimation_press8(100);
                }
            }
        });

        mCurBouncer.start();
    }

    private void runAnimation_press8(long startDelay) {
        // Button 8 is pressed after startDelay and the icons follow in 70 ms steps; with
        // startDelay 100, icon a gets 300, b 370, c 440 and d 510.
        doPerformClick(mBtnAnin_8, startDelay);
        mCurBouncer = new AnimatorSet();
        showView(mCurBouncer, mIcon_a, startDelay + 200, 250, null);
        showView(mCurBouncer, mIcon_b, startDelay + 270, 250, null);
        showView(mCurBouncer, mIcon_c, startDelay + 340, 250, null);
        showView(mCurBouncer, mIcon_d, startDelay + 410, 250, null);
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                if (isShowing) {
                    runAnimation_press4(100);
                }
            }
        });
        mCurBouncer.start();
    }

    public void runAnimation_press4(long startDelay) {

        // Both icons d and c get offset startDelay + 200, so they leave together and icons a and b
        // remain.
        doPerformClick(mBtnAnin_4, startDelay);
        mCurBouncer = new AnimatorSet();
        hideView(mCurBouncer, mIcon_d, 200 + startDelay, 250, null);
        hideView(mCurBouncer, mIcon_c, 200 + startDelay, 250, null);
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                if (isShowing) {
                    runAnimation_press2(100);
                }
            }
        });
        mCurBouncer.start();
    }

    public void runAnimation_press2(long startDelay) {
        // After icon b is hidden only icon a remains; when this set ends the search press starts
        // at 100 ms and lasts 200 ms, so the scroll starting at 300 ms begins just as the press is
        // released.
        doPerformClick(mBtnAnin_2, startDelay);
        mCurBouncer = new AnimatorSet();
        hideView(mCurBouncer, mIcon_b, 200 + startDelay, 250, null);
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                if (isShowing) {
                    doPerformClick(mBtnAnin_search, 100);
                    scrollToNewSearch(300);
                }
            }
        });
        mCurBouncer.start();
    }

    private void scrollToNewSearch(long startDelay) {
        // The width is read once; each frame sets the scroll offset to -w times the fraction, e.g.
        // w = 1080 and fraction 0.5 give setScrollX(-540), ending at -1080.
        final int w = mContent.getWidth();
        scrollAnim = ValueAnimator.ofFloat(0, 1);
        scrollAnim.setDuration(1000);
        scrollAnim.setStartDelay(startDelay);
        scrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                float tVal = -w * value;
                mContent.setScrollX((int) tVal);
            }
        });
        scrollAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The pane is held for 600 ms after the scroll, then scrolled back over 1000 ms if
                // the page is still showing.
                mContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimatorList.remove(scrollAnim);
                        if (isShowing) {
                            scrollBack(1000);
                        }
                    }
                }, 600);
            }
        });
        mAnimatorList.add(scrollAnim);
        scrollAnim.start();
    }

    private void scrollBack(long duration) {
        // The fraction runs from 1 down to 0, taking the offset from -w back to 0 with no start
        // delay.
        final int w = mContent.getWidth();
        scrollAnim = ValueAnimator.ofFloat(1, 0);
        scrollAnim.setDuration(duration);
        scrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                float tVal = -w * value;
                mContent.setScrollX((int) tVal);
            }
        });
        scrollAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatorList.remove(scrollAnim);
            }
        });
        mAnimatorList.add(scrollAnim);
        scrollAnim.start();
    }

    // Simulates a button press by holding the pressed state for the animator's duration.
    private void doPerformClick(final View view, long startDelay) {
        // The animated value is never read; the animator acts only as a timer whose start and end
        // callbacks toggle the pressed state.
        ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
        animation.setDuration(200);
        animation.setStartDelay(startDelay);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setPressed(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setPressed(false);
                mAnimatorList.remove(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimatorList.add(animation);
        animation.start();
    }

    @Override
    public void runExitAnimation() {
        // The lines leave at offsets 0 to 500 in steps of 100 with tx = -mScreenH / 2 (-960 for
        // mScreenH 1920), both texts at offset 0; when the set ends the manager's exit() is
        // called.
        mCurBouncer = new AnimatorSet();
        float scale = 40 * mScreenDensity;
        int tx = -mScreenH / 2;
        hideView(mCurBouncer, mViewAnin_0, 0, 250, 0, tx, null);
        hideView(mCurBouncer, mViewAnin_1, 100, 250, 0, tx, null);
        hideView(mCurBouncer, mViewAnin_2, 200, 250, 0, tx, null);
        hideView(mCurBouncer, mViewAnin_3, 300, 250, 0, tx, null);
        hideView(mCurBouncer, mViewAnin_4, 400, 250, 0, tx, null);
        hideView(mCurBouncer, mViewAnin_5, 500, 250, 0, tx, null);
        hideView(mCurBouncer, mTextViewAnin_1, 0, 250, null);
        hideView(mCurBouncer, mTextViewAnin_2, 0, 250, null);
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                TutorialsAnimManager.getInstance().exit();
            }
        });
        mCurBouncer.start();
    }

    @Override
    public void showAllViews() {
        mViewAnin_0.setVisibility(View.VISIBLE);
        mIcon_a.setVisibility(View.INVISIBLE);
        mIcon_b.setVisibility(View.INVISIBLE);
        mIcon_c.setVisibility(View.INVISIBLE);
        mIcon_d.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideAllViews() {
        // end() jumps the running set to its final values rather than leaving the views mid-way.
        if (mCurBouncer != null && mCurBouncer.isRunning())
            mCurBouncer.end();

        isShowing = false;
        // Any running scroll is ended, then scrollBack(50) brings the pane back to offset 0 within
        // 50 ms, so the next run starts unscrolled.
        if (scrollAnim != null && scrollAnim.isRunning()) {
            scrollAnim.end();
        }
        scrollBack(50);

        mViewAnin_0.setVisibility(View.INVISIBLE);
        mViewAnin_1.setVisibility(View.INVISIBLE);
        mViewAnin_2.setVisibility(View.INVISIBLE);
        mViewAnin_3.setVisibility(View.INVISIBLE);
        mViewAnin_4.setVisibility(View.INVISIBLE);
        mViewAnin_5.setVisibility(View.INVISIBLE);
        mTextViewAnin_1.setVisibility(View.INVISIBLE);
        mTextViewAnin_2.setVisibility(View.INVISIBLE);
    }
}
