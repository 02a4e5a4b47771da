/*
 * Shows one app, game or book item from a topic feed as a card with an icon, name, download count,
 * size, up to two screenshots, two descriptions and one action button. Binding goes through
 * __updateTopicView to updateFromTopicBean. That method first works out the button's action, which
 * queries the package manager and sets bean.isExist, then loads the icon from a source chosen by
 * that flag, then fills in the text and screenshots. The button's behaviour is kept as an
 * ActionRunnable in the button's tag and run on click, so a download-state callback only has to
 * rebuild that tag. The view itself is the Picasso Target that receives the icon.
 */
package com.lenovo.launcher.search2.topics;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.DummyForSearchHelper;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/*
 *   "type": "app"，
    "type": "game"，
    "type": "book"，
 * */

public class TopicAppView extends BaseCardView implements Target, View.OnClickListener {
    /**
     * Filled with a package name and the app's numeric icon resource id, in that order, e.g. "a.b"
     * and 123 fill the two %s slots.
     */
    private static final String RESOURCE_FORMAT = "android.resource://%s/drawable/%s";


    private ImageView mIconImageView;
    private TextView mNameTextView;
    private TextView mHotTextView;
    private TextView mCountTextView;

    //第一张截图
    private LoadingImageView mSnap_0_ImageView;
    //第二张截图
    private LoadingImageView mSnap_1_ImageView;

    private TextView mChangeTextView;
    private TextView mDescTextView;
    private TextView mActionButton;
    private ProgressBar mDownloadProgressBar;

    /**
     * Item that is currently bound. __updateSpecialPkg reads it to decide whether a package event
     * concerns this card. It is null until the first bind.
     */
    private AppItemBean mTopicItemBean;

    public TopicAppView(Context context) {
        this(context, null);
    }

    public TopicAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_app_view, this);

        mIconImageView = (ImageView) findViewById(R.id.find_app_icon);
        mNameTextView = (TextView) findViewById(R.id.find_app_name);
        mHotTextView = (TextView) findViewById(R.id.find_app_hot);
        mCountTextView = (TextView) findViewById(R.id.find_app_count);
        mSnap_0_ImageView = (LoadingImageView) findViewById(R.id.find_app_snap_0);
        mSnap_1_ImageView = (LoadingImageView) findViewById(R.id.find_app_snap_1);
        mChangeTextView = (TextView) findViewById(R.id.find_app_change);
        mDescTextView = (TextView) findViewById(R.id.find_app_desc);

        //行为按钮
        mActionButton = (TextView) findViewById(R.id.action);
        // The view is the click listener; onClick reads the ActionRunnable stored in this button's
        // tag.
        mActionButton.setOnClickListener(this);

        mDownloadProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        mDownloadProgressBar.setMax(100);
    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        // The cast is unchecked: only AppItemBean items may be bound to this card, or a
        // ClassCastException is thrown.
        updateFromTopicBean((AppItemBean) itemBeanWrapper);
    }

    private void updateFromTopicBean(AppItemBean bean) {
        mTopicItemBean = bean;

        LogUtil.log(mTopicItemBean);

        // Order matters: updateAction sets bean.isExist from a package-manager lookup, and
        // updateIconName reads that flag to choose a local or a remote icon.
        updateAction(bean);
        updateIconName(bean);
        updateDescription(bean);
    }

    @Override
    public void __updateSpecialPkg(String pkg, int percent) {
        // 本身不需要管下载进度
        if (mTopicItemBean != null && TextUtils.equals(mTopicItemBean.pkg, pkg)) {
            // The percent value is ignored. A matching package only triggers a fresh check of
            // install and download state, which can change the button, e.g. from download to open
            // once the app is installed.
            updateAction(mTopicItemBean);
        }
    }

    @Override
    public void onPreShare() {
        super.onPreShare();

        // The action button is scaled away while sharing and scaled back in onPostShare.
        animateScale(mActionButton, true);
    }

    @Override
    public void onPostShare() {
        super.onPostShare();

        animateScale(mActionButton, false);
    }

    private void updateIconName(AppItemBean bean) {
        // A null or empty title shows as empty text.
        mNameTextView.setText(TextUtils.isEmpty(bean.title) ? "" : bean.title);

        // An installed app's icon comes from its own resources through RESOURCE_FORMAT; otherwise
        // the remote icon in the bean is used. If the lookup throws NameNotFoundException, no load
        // starts and the icon view keeps whatever it showed before.
        if (bean.isExist) {
            // resource --- icon Drawable.
            final PackageManager manager = getContext().getPackageManager();
            try {
                PackageInfo packageInfo = manager.getPackageInfo(bean.pkg, 0);
                if (packageInfo != null) {
                    loadIcon(Uri.parse(String.format(RESOURCE_FORMAT, packageInfo.packageName, packageInfo.applicationInfo.icon)));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            loadIcon(Uri.parse(bean.icon));
        }
    }

    private void loadIcon(Uri uri) {
        Picasso picasso = PicassoUtil.gen(getContext());
        // This view is the Target, so cancelling drops any request still pending for an earlier
        // item; without it, a late result could overwrite the new icon.
        picasso.cancelRequest(this);

        // Placeholder and error both show dummy_icon, delivered through onPrepareLoad and
        // onBitmapFailed.
        picasso.load(uri)
                .placeholder(R.drawable.dummy_icon)
                .error(R.drawable.dummy_icon)
                .into(this);
    }
    private void updateDescription(AppItemBean bean) {
        // TopicUtil formats the count and the size, and each is shown after a Chinese label.
        mHotTextView.setText(String.format("热度 %s次下载", TopicUtil.convertApkDownloadCount(bean.downloadCount)));
        mCountTextView.setText(String.format("大小 %s", TopicUtil.convertApkSize(bean.size)));

        String uri_1 = "";
        String uri_2 = "";
        // 可能两个，可能0个
        int snapSize = bean.snapshotList.size();
        if (snapSize >= 1) uri_1 = bean.snapshotList.get(0);
        loadImg(Uri.parse(uri_1), mSnap_0_ImageView);
        if (snapSize == 2) uri_2 = bean.snapshotList.get(1);
        loadImg(Uri.parse(uri_2), mSnap_1_ImageView);

        mDescTextView.setText(bean.desc);
        // String.valueOf turns a null desc_ext into the text "null" before it is parsed as HTML.
        mChangeTextView.setText(Html.fromHtml(String.valueOf(bean.desc_ext)));
    }

    private void updateAction(AppItemBean bean) {
        // Types other than app, game and book leave the button's earlier tag and text as they
        // were.
        if (TextUtils.equals("app", bean.type) || TextUtils.equals("game", bean.type)) {
            updateActionAppGame(bean);
        } else if (TextUtils.equals("book", bean.type)) {
            updateActionBook(bean);
        }
    }

    /**
     * Rebuilds the button. If the package has a launcher activity, the button becomes Open with
     * that component. Otherwise the helper's tag for the package picks Downloading with OP_PAUSE
     * (tag 1, 3 or 4) or Download with OP_DOWNLOAD (tag 2), both with the package name as
     * argument. Any other tag keeps the Download text with OP_UN_KNOW and a null argument, so a
     * click runs nothing.
     */
    private void updateActionAppGame(AppItemBean bean) {
        LogUtil.log("update action app");
        int textResource = R.string.search_download_app;
        int op = ActionRunnable.OP_UN_KNOW;
        Object arg = null;

        // Reset first, so a package uninstalled since the last bind counts as absent.
        bean.isExist = false;
        PackageManager pm = getContext().getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(bean.pkg);
        // Only packages with an ACTION_MAIN plus CATEGORY_LAUNCHER activity count as present.
        List<ResolveInfo> infos = pm.queryIntentActivities(i, 32);
        if (infos != null && !infos.isEmpty()) {
            // 当前APP存在, 设置打开
            // 否则 设置下载
            textResource = R.string.search_open_app;
            // 该变量用于打开方式，可能是book单独打开，也可能是app单独打开
            op = ActionRunnable.OP_OPEN;
            bean.isExist = true;
            // 取第一个，存在引用
            ResolveInfo info = infos.get(0);
            LogUtil.log("app pkg exist >>>" + bean.pkg + "_____ResolveInfo >>>>>" + info);
            // The first match is the one launched; any other launcher activities are ignored.
            arg = new ComponentName(bean.pkg, info.activityInfo.name);
        } else {
            // 根据 dummy 应用的下载状态决定按钮行为
            DummyForSearchHelper helper = DummyForSearchHelper.getInstance();
            int tag = helper.getTag(bean.pkg);
            LogUtil.log("app pkg not exist check dummy app state >>>" + bean.pkg + "____state__" + tag);
            switch (tag) {
                case 1:
                case 3:
                case 4:
                    textResource = R.string.search_downloading_app;
                    op = ActionRunnable.OP_PAUSE;
                    arg = bean.pkg;
                    break;
                case 2:
                    textResource = R.string.search_download_app;
                    op = ActionRunnable.OP_DOWNLOAD;
                    arg = bean.pkg;
                    break;
                default:
                    break;
            }
        }
        // 更新ActionRunnable
        ActionRunnable action = new ActionRunnable(getContext(), op, arg, bean);
        mActionButton.setTag(action);
        LogUtil.log("action runnable :" + mActionButton.getTag());
        mActionButton.setText(textResource);
    }

    private void updateActionBook(AppItemBean bean) {
        LogUtil.log("updateActionBook");
        // 目前完全和App Game 相同
        updateActionAppGame(bean);
    }

    @Override
    public void onClick(View view) {
        // Only the action button is handled, and a tag of any other type is ignored.
        if (R.id.action == view.getId()) {
            LogUtil.log("handle onclick " + view);
            Object tag = view.getTag();
            if (tag instanceof ActionRunnable) {
                LogUtil.log("tag was ActionRunnable >> run it");
                ActionRunnable action = (ActionRunnable) tag;
                action.run();
            }
        }
    }


    /**
     * All three Target callbacks route into the icon view: the placeholder, the loaded bitmap
     * wrapped in a BitmapDrawable, or the error drawable.
     */
    @Override
    public void onPrepareLoad(Drawable drawable) {
        LogUtil.log("onPrepareLoad >> " + drawable);
        setIconName(drawable);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        LogUtil.log("onBitmapLoaded >> " + loadedFrom);
        setIconName(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        LogUtil.log("onBitmapFailed >> " + drawable);
        setIconName(drawable);
    }

    private void setIconName(Drawable icon) {
        mIconImageView.setImageDrawable(icon);
    }

    /**
     * Holds one button action: an operation code, its argument (a ComponentName for open, a
     * package name for download) and the bound item. run dispatches by op and then by item type,
     * and book goes through the same handlers as app and game.
     */
    private static class ActionRunnable implements Runnable {
        static final int OP_DOWNLOAD = 1;
        static final int OP_OPEN = 2;
        // open ? read
        static final int OP_READ = 4;
        static final int OP_PAUSE = 5;
        static final int OP_UN_KNOW = -1;
        int op;
        Object args;
        Context context;
        AppItemBean topicItemBean;

        ActionRunnable(Context context, int aOp, Object aArgs, AppItemBean item) {
            this.context = context;
            op = aOp;
            args = aArgs;
            topicItemBean = item;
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
            // Codes with no case, such as OP_UN_KNOW, do nothing.
            switch (op) {
                case OP_DOWNLOAD:
                    actionDownload();
                    break;
                case OP_OPEN:
                case ActionRunnable.OP_READ:
                    actionOpen();
                    break;
                case ActionRunnable.OP_PAUSE:
                    actionPause();
                    break;
            }
        }

        private void actionDownload() {
            String type = topicItemBean.type;

            LogUtil.log("action download___" + type);
            // Event state string, e.g. type app, title Foo and pkg a.b give t__app__Foo__a.b.
            String state = "t__" + type + "__" + topicItemBean.title + "__" + topicItemBean.pkg;
            UmengHelper.onSwitchCommit(context, "Find_Download_App_From_Topic", state);
            if (TextUtils.equals("app", type) || TextUtils.equals("game", type)) {
                downloadApp();
            } else if (TextUtils.equals("book", type)) {
                downloadBook();
            }
        }

        private void actionOpen() {
            String type = topicItemBean.type;

            LogUtil.log("action open___" + type);
            String state = "t__" + type + "__" + topicItemBean.title + "__" + topicItemBean.pkg;
            UmengHelper.onSwitchCommit(context, "Find_Open_App_From_Topic", state);
            if (TextUtils.equals("app", type) || TextUtils.equals("game", type)) {
                openApp();
            } else if (TextUtils.equals("book", type)) {
                readBook();
            }
        }

        private void actionPause() {
            String type = topicItemBean.type;

            LogUtil.log("action pause___" + type);
            if (TextUtils.equals("app", type) || TextUtils.equals("game", type)) {
                pauseApp();
            } else if (TextUtils.equals("book", type)) {
                pauseBook();
            }
        }

        private void downloadApp() {
            LogUtil.log("downloadApp___" + args);
            // Only a String argument, the package name, starts anything, and the title must not be
            // null.
            if (args instanceof String) {
                // this is pkg
                String pkg = (String) args;
                DummyForSearchHelper helper = DummyForSearchHelper.getInstance();
                helper.addshortcut(pkg, topicItemBean.title.toString());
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

        private void pauseApp() {
            LogUtil.log("pauseApp___" + args);
        }

        private void pauseBook() {
            LogUtil.log("pauseBook___" + args);
            pauseApp();
        }

        /**
         * makeMainActivity builds ACTION_MAIN with CATEGORY_LAUNCHER for the component. NEW_TASK
         * is added because the context may not be an Activity. A missing or forbidden activity
         * shows a short toast instead.
         */
        private void safeStartActivity(ComponentName name) {
            try {
                final Intent intent = Intent.makeMainActivity(name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
