package com.lenovo.launcher.tutorials;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialsAnimStartFragment extends TutorialsAnimBaseFragment {
    private View mTopView;
    private View mViewAnin_0;
    private View mViewAnin_1;
    private View mViewAnin_2;
    private View mViewAnin_3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view tree is built and the enter animation played only on the first call; later
        // calls return the cached view without replaying it.
        if (null != mTopView) {
            return mTopView;
        }

        mTopView = inflater.inflate(R.layout.start_page, container, false);
        mViewAnin_0 = mTopView.findViewById(R.id.start_page_line_0);
        mViewAnin_1 = mTopView.findViewById(R.id.start_page_line_1);
        mViewAnin_2 = mTopView.findViewById(R.id.start_page_line_2);
        mViewAnin_3 = mTopView.findViewById(R.id.start_page_line_3);
        runEnterAnimation();
        return mTopView;
    }

    @Override
    public void runExitAnimation() {
        mCurBouncer = new AnimatorSet();
        // Each view is null-checked, since the fields are assigned only in onCreateView.
        if(mViewAnin_0 != null) {
            hideView(mCurBouncer, mViewAnin_0, 0, 250, 0, -mScreenH / 2, null);
        }

        if(mViewAnin_1 != null) {
            hideView(mCurBouncer, mViewAnin_1, 100, 250, 0, -mScreenH / 2, null);
        }

        if (isFactory()) {
            if(mViewAnin_2 != null) {
                hideView(mCurBouncer, mViewAnin_2, 200, 250, 0, -mScreenH / 2, null);
            }
            if(mViewAnin_3 != null) {
                hideView(mCurBouncer, mViewAnin_3, 300, 250, 0, -mScreenH / 2, null);
            }
        } else {
            if(mViewAnin_3 != null) {
                hideView(mCurBouncer, mViewAnin_3, 200, 250, 0, -mScreenH / 2, null);
            }
        }

        if (mTopView != null) {
            mTopView.setBackgroundColor(0xff4171b9);
        }
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                TutorialsAnimManager.getInstance().exit();
            }
        });
        mCurBouncer.start();
    }

    @Override
    public void runEnterAnimation() {
        mCurBouncer = new AnimatorSet();
        mTopView.setBackgroundColor(0xff18194c);
        showView(mCurBouncer, mViewAnin_0, 0, 700, mScreenH * 0.9f, 0, null);
        showView(mCurBouncer, mViewAnin_1, 150, 700, mScreenH / 2, 0, null);
        if (isFactory()) {
            showView(mCurBouncer, mViewAnin_2, 300, 700, mScreenH / 2, 0, null);
            showView(mCurBouncer, mViewAnin_3, 450, 700, mScreenH / 2, 0, null);
        } else {
            showView(mCurBouncer, mViewAnin_3, 300, 700, mScreenH / 2, 0, null);
        }
        onAnimationEnd(mCurBouncer, new Runnable() {
            @Override
            public void run() {
                setCanFilngUp(true);
            }
        });
        mCurBouncer.start();
    }

    @Override
    public void showAllViews() {
    }

    @Override
    public void hideAllViews() {
        // end() brings the running set to its final values before the lines are hidden; the null
        // checks cover calls made before onCreateView has assigned the views.
        if (mCurBouncer != null && mCurBouncer.isRunning())
            mCurBouncer.end();
        if(mViewAnin_0 != null) {
            mViewAnin_0.setVisibility(View.INVISIBLE);
        }
        if(mViewAnin_1 != null) {
            mViewAnin_1.setVisibility(View.INVISIBLE);
        }
        if(mViewAnin_2 != null) {
            mViewAnin_2.setVisibility(View.INVISIBLE);
        }
        if(mViewAnin_3 != null) {
            mViewAnin_3.setVisibility(View.INVISIBLE);
        }
    }
}
