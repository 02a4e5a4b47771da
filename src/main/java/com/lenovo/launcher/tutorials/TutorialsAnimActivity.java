package com.lenovo.launcher.tutorials;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The screen of the first-run tutorial: its pages one after another, full screen. Flinging up
 * (once the page allows it) turns to the next page; on the last page, or with Back, the current
 * page plays its leave animation, which ends the tutorial.
 */
public class TutorialsAnimActivity extends Activity {
    private TutorialsAnimBaseFragment[] mPages;
    private int mCurrentPage;
    private boolean mCanFlingUp;
    private boolean mExiting;
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen so that pages reach it through the manager, for setCanFlingUp and
        // exit.
        TutorialsAnimManager.getInstance().attach(this);
        mPages = new TutorialsAnimBaseFragment[] {
                new TutorialsAnimStartFragment(), new TutorialsAnimSearchFragment() };
        mCurrentPage = 0;
        // Recreated fragments are not the pages above, so the tutorial starts over.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, mPages[mCurrentPage]).commit();
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly vertical upward fling counts. Upward means negative y velocity.
                if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
                    onFlingUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        TutorialsAnimManager.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch, so a fling anywhere counts, and the event still goes on
        // to the views.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    void setCanFlingUp(boolean canFlingUp) {
        mCanFlingUp = canFlingUp;
    }

    private void onFlingUp() {
        if (!mCanFlingUp || mExiting) {
            return;
        }
        if (mCurrentPage == mPages.length - 1) {
            leave();
            return;
        }
        TutorialsAnimBaseFragment current = mPages[mCurrentPage];
        // The current page is stopped and hidden before it is replaced.
        current.cancelAnimation();
        current.hideAllViews();
        mCurrentPage++;
        TutorialsAnimBaseFragment next = mPages[mCurrentPage];
        getFragmentManager().beginTransaction().replace(android.R.id.content, next).commit();
        // Runs the replace now, so that the next page's views exist before showAllViews touches
        // them.
        getFragmentManager().executePendingTransactions();
        next.showAllViews();
        next.runEnterAnimation();
    }

    private void leave() {
        // Never cleared: a second Back press or a later fling does not start another leave
        // animation.
        if (!mExiting) {
            mExiting = true;
            mPages[mCurrentPage].runExitAnimation();
        }
    }
}
