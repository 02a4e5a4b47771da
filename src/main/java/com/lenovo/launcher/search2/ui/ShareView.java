/*
 * Share button that takes a snapshot of its attached parent view and passes the saved picture to
 * the system share flow. A click goes through sharePage to onPreShare, which starts a background
 * task. One static field holds the current task, and starting a new one cancels the old one. The
 * task shows a full-screen progress dialog, builds the parent's drawing cache on the main thread,
 * writes it as a PNG in the background, then restores the cache setting and shares the file. The
 * parent's onPostShare runs whether the task finishes or is cancelled.
 */
package com.lenovo.launcher.search2.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.search2.topics.IShare;
import com.lenovo.launcher.search2.util.ShareUtil;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;

public class ShareView extends FrameLayout implements IShare {

    protected View mShareView;
    private boolean mIsSharing;
    private IShare mParentShareInterface;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.search_topic_widget_share_view, this);
        mShareView = findViewById(R.id.find_share_view);
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePage();
            }
        });
    }

    /**
     * The IShare given here must also be a View, because the snapshot task casts it, and it must
     * be attached before the first share.
     */
    public void attachBaseCardView(IShare share) {
        mParentShareInterface = share;
    }

    @Override
    public boolean isShareEnable() {
        return true;
    }

    @Override
    public void sharePage() {
        // While the flag is set, a press only shows a toast and clears the flag, so the next press
        // starts a share.
        if(mIsSharing) {
            Toast.makeText(getContext(), "正在准备分享信息中，请勿重复操作", Toast.LENGTH_SHORT).show();
            mIsSharing = false;
            return;
        }
        onPreShare();
    }

    @Override
    public void onPreShare() {
        SnapshotViewTask.startTask(mParentShareInterface, this);
    }

    @Override
    public void onPostShare() {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach ends any snapshot in progress. The cancel path dismisses the dialog
        // and calls the parent's onPostShare.
        SnapshotViewTask.cancelTask();
        super.onDetachedFromWindow();
    }

    private static class SnapshotViewTask extends AsyncTask<Void, Void, Boolean>{
        private Dialog mProgressDialog;
        private SoftReference<View> mTargetView;
        private IShare mParentShareInterface;
        private SoftReference<ShareView> mShareView;

        /**
         * The target's saved willNotCacheDrawing, restored after sharing; it stays true until
         * onPreExecute reads the real value.
         */
        private boolean mWillNotCache = true;

        /**
         * Task currently in use: startTask sets it, and finishing or cancelling clears it.
         */
        private static SnapshotViewTask sTask;
        
        static void startTask(IShare shareInterface, ShareView shareView) {
            cancelTask();
            sTask = new SnapshotViewTask(shareInterface, shareView);
            // executeParallel runs the task on the thread pool executor, so it does not queue
            // behind serial AsyncTasks.
            AsyncTaskCompat.executeParallel(sTask, new Void[0]);
        }
        
        static void cancelTask() {
            if(sTask != null) {
                sTask.cancel(true);
                sTask = null;
            }
        }

        @SuppressWarnings("deprecation")
        public SnapshotViewTask(IShare shareInterface, ShareView shareView) {
            // The cast throws ClassCastException unless the IShare is a View.
            View targetView = (View) shareInterface;

            mTargetView = new SoftReference<View>(targetView);
            mParentShareInterface = shareInterface;
            mShareView = new SoftReference<ShareView>(shareView);

            mProgressDialog = new Dialog(targetView.getContext(), R.style.Theme_LeLauncher_LoadProgressDialog);
            mProgressDialog.setContentView(R.layout.boot_custom_progressdialog);
            // Not cancelable, so the dialog stays until the task dismisses it in onPostExecute or
            // onCancelled.
            mProgressDialog.setCancelable(false);

            View parentView = mProgressDialog.findViewById(R.id.dialog);
            TextView textView = (TextView) mProgressDialog.findViewById(R.id.progress_msg);
            textView.setText("分享准备中...");
            parentView.setBackgroundColor(targetView.getResources().getColor(android.R.color.transparent));

            Window window = mProgressDialog.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.show();

            View targetView = mTargetView.get();
            // Caching must be enabled before buildDrawingCache, or no cache is kept. The old
            // setting is saved so it can be restored later.
            mWillNotCache = targetView.willNotCacheDrawing();
            targetView.setWillNotCacheDrawing(false);

            targetView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            // Built on the main thread with autoScale true, the same flag doInBackground passes to
            // getDrawingCache.
            targetView.buildDrawingCache(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns false if the task is cancelled or the target has been collected, so nothing
            // is shared.
            if(isCancelled() || mTargetView.get() == null)
                return false;

            Bitmap snapShot = mTargetView.get().getDrawingCache(true);
            return toFile(snapShot);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mProgressDialog.dismiss();

            View targetView = mTargetView.get();
            if(targetView != null) {
                targetView.destroyDrawingCache();
                targetView.setWillNotCacheDrawing(mWillNotCache);
                if(result) {
                    // FileOutputStream overwrites the file on each share, so this Uri points at
                    // the latest snapshot.
                    ShareUtil.sharePageWithSystem(targetView.getContext(), Uri.fromFile(new File(ShareUtil.SNAPSHOT_PATH)));
                }
            }

            if(mShareView.get() != null) {
                mShareView.get().mIsSharing = false;
            }
            // Also called when the snapshot failed, so the parent can undo its pre-share state
            // every time.
            mParentShareInterface.onPostShare();
            sTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(mShareView.get() != null) {
                mShareView.get().mIsSharing = false;
            }
            mProgressDialog.dismiss();
            mParentShareInterface.onPostShare();
            sTask = null;
        }

        /**
         * Returns false for a null bitmap or when the file cannot be opened. Missing parent
         * folders are created first. PNG is lossless, so the quality of 100 has no effect.
         */
        private boolean toFile(Bitmap bmp) {
            boolean result = true;
            if(bmp == null) {
                result = false;
            } else {
                try {
                    File file = new File(ShareUtil.SNAPSHOT_PATH);
                    if(!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            return result;
        }
    }
}
