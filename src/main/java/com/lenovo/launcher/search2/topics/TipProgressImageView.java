/*
 * Adds two decorations on top of the parent class's progress drawing. While no progress is shown
 * and the download tip is enabled, a tip icon is drawn in the bottom-right corner. While progress
 * is shown and the parent's mPause is set, the progress arc is drawn again in another colour and a
 * resume icon is centred over it. Each drawable and its size are loaded from resources on first
 * use and then reused.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lenovo.launcherhdmarket.R;

public class TipProgressImageView extends ProgressImageView {
    private Drawable mDownloadTipIcon;
    private int mDownloadTipSize;
    private int mDownloadTipMargin;
    private boolean mShowDownloadTip;

    private Drawable mDownloadResumeIcon;
    private int mDownloadResumeSize;


    public TipProgressImageView(Context context) {
        super(context);
    }

    public TipProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowDownloadTip(boolean showDownloadTip) {
        mShowDownloadTip = showDownloadTip;
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        super.drawProgress(canvas);
        // The tip and the progress overlay never appear together, because the tip requires that
        // mustShowProgress be false.
        if (!mustShowProgress() && mShowDownloadTip) {
            if (mDownloadTipIcon == null) {
                mDownloadTipIcon = getResources().getDrawable(R.drawable.ic_download_tip);
                mDownloadTipSize = getResources().getDimensionPixelSize(R.dimen.download_tip_size);
                mDownloadTipMargin = getResources().getDimensionPixelSize(R.dimen.download_tip_margin);
            }
            // The tip sits flush with the bottom-right corner. For example, a 96x96 view with a
            // 24-pixel tip gets the bounds (72, 72, 96, 96).
            int l = getMeasuredWidth() - mDownloadTipSize;
            int t = getMeasuredHeight() - mDownloadTipSize;
            int r = l + mDownloadTipSize;
            int b = t + mDownloadTipSize;
            mDownloadTipIcon.setBounds(l, t, r, b);
            mDownloadTipIcon.draw(canvas);
        }

        // This reuses the parent's mTempRect and mProgressDegree, which is why super.drawProgress
        // runs first.
        if (mustShowProgress() && mPause) {
            if (mDownloadResumeIcon == null) {
                mDownloadResumeIcon = getResources().getDrawable(R.drawable.ic_download_resume);
                mDownloadResumeSize = getResources().getDimensionPixelSize(R.dimen.download_resume_size);
            }

            mProgressPaint.setColor(0x99ffffff);
            canvas.drawArc(mTempRect, -90, mProgressDegree, false, mProgressPaint);

            // Centres the resume icon. For example, a 96x96 view with a 32-pixel icon gets the
            // bounds (32, 32, 64, 64).
            int l = getMeasuredWidth() / 2 - mDownloadResumeSize / 2;
            int t = getMeasuredHeight() / 2 - mDownloadResumeSize / 2;
            int r = l + mDownloadResumeSize;
            int b = t + mDownloadResumeSize;
            mDownloadResumeIcon.setBounds(l, t, r, b);
            mDownloadResumeIcon.draw(canvas);
        }
    }
}
