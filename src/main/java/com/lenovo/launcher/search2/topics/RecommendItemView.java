/*
 * Builds one recommendation tile for an AppItemBean: an icon with download progress, a cancel
 * button and a title. updateAction chooses the tile's single click action from whether the package
 * has a launcher activity and, if it does not, from TopicDownload's status for it. It stores that
 * action as an ActionRunnable under the icon's R.id.action tag and sets progress, pause state and
 * cancel visibility. updateInfo sets the title and loads the icon through Picasso. onClick runs
 * the clicked view's ActionRunnable, or for the cancel button deletes the download task and
 * refreshes the tile.
 */
package com.lenovo.launcher.search2.topics;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicDownload;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Filled with a package name and a numeric drawable resource id to build an android.resource
     * URI for an installed app's icon.
     */
    private static final String RESOURCE_FORMAT = "android.resource://%s/drawable/%s";

    private AppItemBean mAppBean;

    private TipProgressImageView mProgressImageView;
    private ImageView mCancelImageView;
    private TextView mTitle;

    /**
     * The order matters: views must be inflated before assignViews finds them, and updateAction
     * must run before updateInfo because it sets bean.isExist, which updateInfo reads.
     */
    public RecommendItemView(Context context, AppItemBean item) {
        super(context);
        mAppBean = item;

        inflate(context, R.layout.search_recommend_item_view, this);

        assignViews();
        setTag(item.pkg);
        // The icon also carries the bean under R.id.img, apart from the R.id.action tag that
        // updateAction sets.
        mProgressImageView.setTag(R.id.img, item);
        mProgressImageView.setOnClickListener(this);
        mCancelImageView.setOnClickListener(this);

        updateAction();
        updateInfo();
    }

    /**
     * Tiles for other packages are ignored. For its own package, the tile rebuilds action,
     * progress and cancel state by querying TopicDownload again.
     */
    public void updateWithSpecialPkg(String pkg, int progress) {
        if (TextUtils.equals(mAppBean.pkg, pkg)) {
            Log.d("dev_user", "___Line:[813]___updateSpecialPkg___" + mAppBean.title);
            updateAction();
        }
    }

    private void assignViews() {
        mProgressImageView = (TipProgressImageView) findViewById(R.id.icon);
        mCancelImageView = (ImageView) findViewById(R.id.cancel_img);
        mTitle = (TextView) findViewById(R.id.title);
    }

    private void updateAction() {
        AppItemBean bean = mAppBean;

        // These are the defaults if the download status matches none of the switch cases: an
        // OP_UN_KNOW action that run() ignores, with null args and pause set to true.
        int op = ActionRunnable.OP_UN_KNOW;
        Object args = null;
        boolean pause = true;
        // Reset on every call, so an app uninstalled since the last refresh is no longer treated
        // as installed.
        bean.isExist = false;

        final TopicDownload td = TopicDownload.getInstance(getContext());
        // Progress is read before the branch and applied to the icon even when the app is
        // installed.
        int progress = td.getDownloadProgress(bean.pkg);

        final PackageManager pm = getContext().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(bean.pkg);
        // The package counts as installed only if it has a MAIN/LAUNCHER activity, and the first
        // match becomes the component to open.
        final List<ResolveInfo> matches = pm.queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
        if (matches != null && !matches.isEmpty()) {
            bean.isExist = true;
            ResolveInfo resolveInfo = matches.get(0);
            op = ActionRunnable.OP_OPEN;
            args = new ComponentName(bean.pkg, resolveInfo.activityInfo.name);
        } else {
            // 未安装, 根据下载状态选择OP_DOWNLOAD / OP_PAUSE / OP_RESUME / OP_INSTALL
            int ds = td.getDownloadStatus(bean.pkg);
            // Paused offers resume, pending or running offers pause, successful offers install,
            // and both failed and -1 offer a fresh download.
            switch (ds) {
                case DownloadManager.STATUS_PAUSED:
                    op = ActionRunnable.OP_RESUME;
                    pause = true;
                    args = bean.pkg;
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    op = ActionRunnable.OP_PAUSE;
                    pause = false;
                    args = bean.pkg;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    op = ActionRunnable.OP_INSTALL;
                    pause = true;
                    args = bean.pkg;
                    break;
                case DownloadManager.STATUS_FAILED:
                case -1:
                    op = ActionRunnable.OP_DOWNLOAD;
                    pause = false;
                    args = bean.pkg;
                    break;
            }
        }
        // A new runnable replaces the icon's previous action tag, so a click always uses the state
        // from the latest refresh.
        Runnable action = new ActionRunnable(getContext(), op, args, bean);
        mProgressImageView.setTag(R.id.action, action);
        // The download tip is requested only for packages without a launcher activity.
        mProgressImageView.setShowDownloadTip(!bean.isExist);
        mProgressImageView.setProgress(progress);
        mProgressImageView.setPause(pause);
        // Cancel is hidden only when no progress is shown and the tile is either installed or in a
        // non-paused state. For example, installed with no progress gives GONE, failed with no
        // progress gives GONE, and successful but not installed (pause true) gives VISIBLE.
        mCancelImageView.setVisibility(
                (!mProgressImageView.mustShowProgress() && (!pause || bean.isExist)) ? GONE : VISIBLE);
        // The cancel button's tag is the bean, not an ActionRunnable, which sends its clicks to
        // the cancel branch of onClick.
        mCancelImageView.setTag(R.id.action, mAppBean);
    }

    private void updateInfo() {
        AppItemBean bean = mAppBean;

        // A null or empty title shows as an empty string.
        mTitle.setText(TextUtils.isEmpty(bean.title) ? "" : bean.title);

        // Installed apps use their own icon resource; others use the icon URI from the bean.
        if (mAppBean.isExist) {
            final PackageManager pm = getContext().getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(bean.pkg, 0);
                if (info != null) {
                    int icon = info.applicationInfo.icon;
                    loadIcon(Uri.parse(String.format(RESOURCE_FORMAT, info.packageName, icon)));
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        } else {
            loadIcon(Uri.parse(bean.icon));
        }
    }

    private void loadIcon(Uri uri) {
        Picasso picasso = PicassoUtil.gen(getContext());
        picasso.setLoggingEnabled(true);
        // The same dummy icon is shown while loading and when loading fails.
        picasso.load(uri).placeholder(R.drawable.dummy_icon).error(R.drawable.dummy_icon).into(mProgressImageView);
    }

    @Override
    public void onClick(View v) {
        LogUtil.log("handle onclick " + v);
        // Dispatch depends on the tag's type: the icon holds an ActionRunnable, and the cancel
        // button holds an AppItemBean.
        final Object tag = v.getTag(R.id.action);
        if (tag instanceof ActionRunnable) {
            LogUtil.log("tag was ActionRunnable >> run it");
            ActionRunnable runnable = (ActionRunnable) tag;
            runnable.run();
        } else if (v.getId() == R.id.cancel_img) {
            AppItemBean topicItemBean = (AppItemBean) v.getTag(R.id.action);
            LogUtil.log("tag was cancel_img");

            // On successful deletion, updateAction recomputes the action and cancel visibility for
            // the package's new state.
            if (TopicDownload.getInstance(getContext()).deleteTask(topicItemBean.pkg, true)) {
                updateAction();
                Toast.makeText(getContext(), "取消下载[" + topicItemBean.title + "]" + "成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "取消下载[" + topicItemBean.title + "]" + "失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An inner class so the actions can reach the enclosing tile's mProgressImageView and
     * isNetworkReady. updateAction never assigns OP_READ, but run() treats it like OP_OPEN.
     */
    private class ActionRunnable implements Runnable {
        static final int OP_UN_KNOW = -1;
        static final int OP_DOWNLOAD = 1;
        static final int OP_OPEN = 2;
        static final int OP_READ = 4;
        static final int OP_PAUSE = 5;
        static final int OP_RESUME = 6;
        static final int OP_INSTALL = 7;

        Context context;
        int op;
        Object args;
        AppItemBean topicItemBean;

        ActionRunnable(Context context, int op, Object args, AppItemBean bean) {
            this.context = context;
            this.op = op;
            this.args = args;
            topicItemBean = bean;
        }

        @Override
        public String toString() {
            return "ActionRunnable{" +
                    "op=" + op +
                    ", args=" + args +
                    '}';
        }

        @Override
        public void run() {
            LogUtil.log("Action Run >>" + this);
            // Each operation splits by bean type. App and game use the app path, and book
            // delegates to the same app helpers; any other type does nothing.
            switch (op) {
                case OP_DOWNLOAD:
                    actionDownload();
                    break;
                case OP_OPEN:
                case OP_READ:
                    actionOpen();
                    break;
                case OP_PAUSE:
                    actionPause();
                    break;
                case OP_RESUME:
                    actionResume();
                    break;
                case OP_INSTALL:
                    actionInstall();
                    break;
                case OP_UN_KNOW:
                default:
                    // nothing to do
                    break;
            }
        }

        /**
         * Download and resume both check the network first and only show a toast when no interface
         * is connected. Only download and open send the analytics event.
         */
        private void actionDownload() {
            if (!isNetworkReady()) {
                Toast.makeText(context, R.string.dummy_app_network_disable, Toast.LENGTH_SHORT).show();
            } else {
                final String type = topicItemBean.type;
                LogUtil.log("action download___" + type);

                UmengHelper.onSwitchCommit(context, "Find_Download_App_From_Topic",
                        "t__" + type + "__" + topicItemBean.title + "__" + topicItemBean.pkg);

                if (TextUtils.equals("app", type)
                        || TextUtils.equals("game", type)) {
                    downloadApp();
                } else if (TextUtils.equals("book", type)) {
                    downloadBook();
                }
            }
        }

        private void actionOpen() {
            final String type = topicItemBean.type;
            LogUtil.log("action open___" + type);

            UmengHelper.onSwitchCommit(context, "Find_Download_App_From_Topic",
                    "t__" + type + "__" + topicItemBean.title + "__" + topicItemBean.pkg);

            if (TextUtils.equals("app", type)
                    || TextUtils.equals("game", type)) {
                openApp();
            } else if (TextUtils.equals("book", type)) {
                readBook();
            }
        }

        /**
         * Pause sends no analytics event and does not check the network.
         */
        private void actionPause() {
            final String type = topicItemBean.type;
            LogUtil.log("action pause___" + type);


            if (TextUtils.equals("app", type)
                    || TextUtils.equals("game", type)) {
                pauseApp();
            } else if (TextUtils.equals("book", type)) {
                pauseBook();
            }
        }

        private void actionResume() {
            if (!isNetworkReady()) {
                Toast.makeText(context, R.string.dummy_app_network_disable, Toast.LENGTH_SHORT).show();
            } else {
                final String type = topicItemBean.type;
                LogUtil.log("action resume___" + type);

                if (TextUtils.equals("app", type)
                        || TextUtils.equals("game", type)) {
                    resumeApp();
                } else if (TextUtils.equals("book", type)) {
                    resumeBook();
                }
            }
        }

        /**
         * Install does not check the network and sends no analytics event.
         */
        private void actionInstall() {
            final String type = topicItemBean.type;
            LogUtil.log("action install___" + type);

            if (TextUtils.equals("app", type)
                    || TextUtils.equals("game", type)) {
                installApp();
            } else if (TextUtils.equals("book", type)) {
                installBook();
            }
        }

        /**
         * args must be the package string that updateAction passes. The start toast is shown
         * whatever addTask does.
         */
        private void downloadApp() {
            LogUtil.log("downloadApp___" + args);
            if (args instanceof String) {
                String pkg = (String) args;
                TopicDownload.getInstance(context).addTask(topicItemBean.title.toString(), pkg);
                Toast.makeText(context, "开始下载[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
            }
        }

        private void downloadBook() {
            LogUtil.log("downloadBook___" + args);
            downloadApp();
        }

        private void openApp() {
            LogUtil.log("openApp___" + args);
            if (args instanceof ComponentName) {
                ComponentName componentName = (ComponentName) args;
                safeStartActivity(componentName);
            }
        }

        private void readBook() {
            LogUtil.log("readBook___" + args);
            openApp();
        }

        /**
         * The icon is marked paused only when pauseTask reports success, but the toast is shown in
         * both cases.
         */
        private void pauseApp() {
            LogUtil.log("pauseApp___" + args);
            if (args instanceof String) {
                String pkg = (String) args;
                if (TopicDownload.getInstance(context).pauseTask(pkg)) {
                    mProgressImageView.setPause(true);
                }
                Toast.makeText(context, "暂停下载[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
            }
        }

        private void pauseBook() {
            LogUtil.log("pauseBook___" + args);
            pauseApp();
        }

        /**
         * Mirrors pauseApp: the icon is un-paused only when resumeTask succeeds, and the toast is
         * always shown.
         */
        private void resumeApp() {
            LogUtil.log("resumeApp___" + args);
            if (args instanceof String) {
                String pkg = (String) args;
                if (TopicDownload.getInstance(context).resumeTask(pkg)) {
                    mProgressImageView.setPause(false);
                }
                Toast.makeText(context, "恢复下载[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
            }
        }

        private void resumeBook() {
            LogUtil.log("resumeBook___" + args);
            resumeApp();
        }

        /**
         * isApkInstalling stops a second install from starting while one is in progress, and the
         * start toast appears only when installApkWithPkg returns true.
         */
        private void installApp() {
            LogUtil.log("installApp___" + args);
            if (args instanceof String) {
                String pkg = (String) args;
                final TopicDownload td = TopicDownload.getInstance(context);
                if (!td.isApkInstalling(pkg)) {
                    if (td.installApkWithPkg(pkg)) {
                        Toast.makeText(context, "开始安装[" + topicItemBean.title + "]", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.dummy_app_installing_not_move, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void installBook() {
            LogUtil.log("installBook___" + args);
            installApp();
        }

        /**
         * makeMainActivity builds a MAIN/LAUNCHER intent for the component. FLAG_ACTIVITY_NEW_TASK
         * lets the start work from a context that is not an Activity. A missing activity or denied
         * permission shows a toast instead of crashing.
         */
        private void safeStartActivity(ComponentName componentName) {
            try {
                Intent intent = Intent.makeMainActivity(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True as soon as any network reports CONNECTED; false if the service or its list is null or
     * none is connected.
     */
    private boolean isNetworkReady() {
        final ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
