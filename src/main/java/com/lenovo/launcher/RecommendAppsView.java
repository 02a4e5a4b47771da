/*
 * Shows a full-screen overlay of recommended apps in two groups, games and apps, each drawn as one
 * row of a PinnedListView that holds a three-column grid of RecommendItemView cells. After
 * inflation, setup builds empty section lists and the Adapter, then asks TopicTool to check the
 * server topic version. The listener regroups the returned topics and hands the same lists to the
 * adapter. While the view is attached, one BroadcastReceiver turns package install/remove and
 * download-progress broadcasts into messages on mHandler, which finds visible cells tagged with
 * the package name and updates them in place. show switches between this overlay and the
 * launcher's own layout.
 */
package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.launcher.customui.PinnedListView;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.RecommendItemView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcherhdmarket.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAppsView extends RelativeLayout {

    private static final int COLUMN = 3;
    private static final int MSG_REFRESH_LIST_BY_DOWNLOAD = 0;
    private PinnedListView mPinnedListView;
    private List<Integer> mSections;
    private List<Integer> mPositions;
    private Map<Integer, List<FindItemBeanWrapper>> mMap;
    private SearchReceiver mSearchReceiver;
    private Adapter mAdapter;

    private Launcher mXLauncher;

    /**
     * Callback for TopicTool. onSuccess ignores results that arrive before setup has created
     * mAdapter; otherwise it rebuilds mSections, mPositions and mMap and passes these same list
     * objects to the adapter, which its section lookups rely on.
     */
    private final TopicTool.OnTopicDataLoadListener mTopicDataLoadListener = new TopicTool.OnTopicDataLoadListener() {
        @Override
        public void onSuccess(List<TopicBean> topicBeans) {
            if (mAdapter != null) {
                getData(topicBeans);
                mAdapter.setData(mSections, mPositions, mMap);
            }
        }

        @Override
        public boolean needFilterInstalledItem() {
            return true; // 过滤已安装的App item
        }

        @Override
        public int getLoadDataType() {
            return 1;
        }
    };

    public RecommendAppsView(Context context) {
        this(context, null);
    }

    public RecommendAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates recommend_apps directly into this layout, so the children already exist when
     * onFinishInflate later calls setup and looks up pinnedListView.
     */
    public RecommendAppsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflate(context, R.layout.recommend_apps, this);
        mXLauncher = LauncherAppState.getInstance().getModel().getLauncherInstance();
        // Returning true claims every touch on the overlay's own area, so touches on gaps between
        // cells don't reach the launcher views beneath it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// 消化外面的onTouch事件
            }

        });

    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its layout size; the launcher
     * layout is hidden when the overlay shows and restored when it hides.
     */
    public void show(boolean show) {
        if (show) {
            mXLauncher.hideLayout();
            setVisibility(View.VISIBLE);
        } else {
            mXLauncher.showLayout();
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setup();
        TopicUtil.initTopicIntegrationManager(getContext());
        // Until the listener's onSuccess supplies data, the adapter shows both sections with no
        // cells.
        TopicTool.checkServerTopicVersion(getContext(), mTopicDataLoadListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering first stops new broadcasts from queuing refresh messages for a view that
        // is leaving the window.
        unregisterReceiver();
        PicassoUtil.shutDown();
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds all three outer fields from scratch on each call. mSections holds two drawable ids,
     * game then app, which serve both as section keys and as header backgrounds. mPositions gives
     * each section its start row, here 0 and 1, so every section takes exactly one list row. On
     * null or empty input mMap stays empty and the rows show no cells.
     */
    private void getData(List<TopicBean> mTopicBeans) {
        mSections = new ArrayList<Integer>();
        mSections.add(R.drawable.recommend_game);
        mSections.add(R.drawable.recommend_app);

        mMap = new HashMap<Integer, List<FindItemBeanWrapper>>();

        mPositions = new ArrayList<Integer>();
        for (int i = 0; i < mSections.size(); i++) {
            // 每个SECTION的POSITION初始化为其下标
            mPositions.add(i);
        }
        if (mTopicBeans == null || mTopicBeans.isEmpty()) {
            return;
        }
        for (int i = 0; i < mTopicBeans.size(); i++) {
            TopicBean topicBean = mTopicBeans.get(i);
            String type = topicBean.type_ext;
            List<FindItemBeanWrapper> findItemBeanWrapper = topicBean.getItems();
            // Topics that are not of an app item type are dropped. Type "game" or "1" goes under
            // the game key and anything else under the app key; because put replaces, a later
            // topic of the same kind overwrites an earlier one instead of merging its items.
            if (TopicUtil.isAppItemType(type)) {
                if (TextUtils.equals("game", type) || TextUtils.equals("1", type)) {
                    mMap.put(R.drawable.recommend_game, findItemBeanWrapper);

                } else {
                    mMap.put(R.drawable.recommend_app, findItemBeanWrapper);

                }
            }
        }
    }

    private void setup() {
        // Set up pinned list
        mPinnedListView = (PinnedListView) findViewById(R.id.pinnedListView);
        // Starting from an empty topic list gives the adapter non-null sections, positions and map
        // before any server data is loaded.
        getData(new ArrayList<TopicBean>());
        mAdapter = new Adapter(getContext(), mSections, mPositions, mMap);
        mPinnedListView.setAdapter(mAdapter);
        // The adapter is also the scroll listener because its onScroll drives the pinned header as
        // the list moves.
        mPinnedListView.setOnScrollListener(mAdapter);
        RelativeLayout listViewHead = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.listview_head, mPinnedListView, false);
        // The pinned header gets the same square size as each row's header_parent in
        // createItemView, so the two match.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.head_width_and_height),
                (int) getResources().getDimension(R.dimen.head_width_and_height));
        listViewHead.setLayoutParams(params);// 添加生效
        mPinnedListView.setPinnedHeaderView(listViewHead);

        TextView mTextView = (TextView) findViewById(R.id.recommend_apps_title);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                        R.dimen.all_app_search_space_height));
        LauncherAppState app = LauncherAppState.getInstance();
        // A top margin equal to the status bar height keeps the title below the status bar.
        layoutParams.setMargins(0, app.getDynamicGrid().getStatusBarPx(), 0, 0);
        mTextView.setLayoutParams(layoutParams);
    }

    /**
     * Serves one row per section and also implements the pinned-header, section-index and scroll
     * callbacks for PinnedListView. Rows are built once and kept in mViewCache.
     * getPositionForSection, getSections and getPinnedState read the outer mSections and
     * mPositions, while the rest reads aSections and aPositions. These agree because both the
     * constructor and setData are called here with the outer lists.
     */
    public class Adapter extends BaseAdapter implements PinnedListView.PinnedAdapter, SectionIndexer,
            AbsListView.OnScrollListener {

        private Context mContext;

        /**
         * Starts at -1 and is only ever reset to -1, so getPinnedState's check on it passes
         * whenever the position is non-negative.
         */
        private int mLocationPosition = -1;

        private LayoutInflater inflater;
        private List<Integer> aSections;
        private List<Integer> aPositions;
        private Map<Integer, List<FindItemBeanWrapper>> aMap;

        private Map<String, View> allView = new HashMap<String, View>();

        /**
         * convertView is ignored. A row comes from the soft-reference cache while it is still
         * held; otherwise it is built, given its header visibility and cached under its position.
         * The header shows only on the first row of its section, and with one row per section
         * every row shows it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = null;
            SoftReference<View> ref = mViewCache.get(position);
            if (ref != null && ref.get() != null) {
                mView = ref.get();
                return mView;
            }
            int category = getSectionForPosition(position);
            int currentSection = aSections.get(category);
            mView = createItemView(position, currentSection);
            LinearLayout mHeaderParent = (LinearLayout) mView.findViewById(R.id.header_parent);
            int pinnedHeaderCategory = getPositionForSection(category);
            if (pinnedHeaderCategory == position) {
                mHeaderParent.setVisibility(View.VISIBLE);
            } else {
                mHeaderParent.setVisibility(View.INVISIBLE);
            }
            mViewCache.put(position, new SoftReference<View>(mView));
            return mView;

        }

        /**
         * Declared after getView but, like every field initializer, assigned before the
         * constructor body runs, so loadAllView in the constructor can already fill it. Soft
         * references let the collector reclaim rows under memory pressure, and getView then
         * rebuilds them.
         */
        private SparseArray<SoftReference<View>> mViewCache = new SparseArray<SoftReference<View>>(2);

        /**
         * Keeps references to the given lists and map rather than copies, then prebuilds every row
         * through loadAllView.
         */
        public Adapter(Context context, List<Integer> mResult, List<Integer> mPos,
                Map<Integer, List<FindItemBeanWrapper>> map) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            aSections = mResult;
            aPositions = mPos;
            aMap = map;
            loadAllView();
        }

        /**
         * Swaps in the new section data and prebuilds the rows. notifyDataSetChanged then clears
         * mViewCache, so the list rebuilds its rows through getView on its next layout.
         */
        public void setData(List<Integer> mResult, List<Integer> mPos,
                Map<Integer, List<FindItemBeanWrapper>> map) {
            aSections = mResult;
            aPositions = mPos;
            aMap = map;
            allView.clear();
            loadAllView();
            notifyDataSetChanged();
        }

        /**
         * Calls getView for each position only to build and cache its row; the returned views are
         * not attached anywhere here.
         */
        private void loadAllView() {
            int length = getCount();
            for (int i = 0; i < length; i++) {
                getView(i, null, mPinnedListView);
            }
        }

        /**
         * Builds one section row: a square header with the section drawable as background, the
         * section's cells in app_grid, and a vertical connecting line. i is the row position and
         * is used only to choose the line rules for the first and last rows.
         */
        private View createItemView(int i, int aSection) {
            View mView = null;
            mView = inflater.inflate(R.layout.pinner_item, null);
            LinearLayout mHeaderParent = (LinearLayout) mView.findViewById(R.id.header_parent);
            // 设置左边height和margin变成headborder不整齐的尺寸
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.head_width_and_height),
                    (int) getResources().getDimension(R.dimen.head_width_and_height));
            params.setMargins((int) getResources().getDimension(R.dimen.all_app_layout_marginleft),
                    (int) getResources().getDimension(R.dimen.list_item_margin_top_or_bottom),
                    (int) getResources().getDimension(R.dimen.head_app_space_margin), 0);
            mHeaderParent.setLayoutParams(params);// 添加生效

            TextView mHeaderText = (TextView) mView.findViewById(R.id.header_text);
            LinearLayout mSpace = (LinearLayout) mView.findViewById(R.id.app_grid);
            mHeaderParent.setBackgroundResource(aSection);
            mHeaderText.setText("");
            // A section with no topic has no map entry, so infos is null and addAppInSpace adds
            // nothing.
            List<FindItemBeanWrapper> infos = aMap.get(aSection);
            mSpace.removeAllViewsInLayout();
            addAppInSpace(infos, mSpace, mView);
            TextView mHeadLine = (TextView) mView.findViewById(R.id.head_line);
            RelativeLayout.LayoutParams mLineParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.all_app_head_line), LayoutParams.MATCH_PARENT);
            mLineParams.addRule(RelativeLayout.ALIGN_TOP, R.id.app_grid_space);
            // Every row except the last also aligns the line's bottom with the grid space; the
            // last row keeps only the top rule with MATCH_PARENT height.
            if (i != aSections.size() - 1) {
                mLineParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.app_grid_space);
            }

            // Horizontal offset that centres the line under the header: the left margin plus half
            // the header width minus half the line width, each truncated to int first. For
            // example, a 20px margin, a 60px header and a 2px line give 20 + 30 - 1 = 49.
            int mPd = (int) getResources().getDimension(R.dimen.all_app_layout_marginleft)
                    + (int) getResources().getDimension(R.dimen.head_width_and_height) / 2
                    - (int) getResources().getDimension(R.dimen.all_app_head_line) / 2;
            // The first row's header has a top margin, so its line gets the same top margin and
            // starts level with the header.
            if (i == 0) {
                mLineParams.setMargins(mPd, (int) getResources().getDimension(
                        R.dimen.list_item_margin_top_or_bottom), 0, 0);
            } else {
                mLineParams.setMargins(mPd, 0, 0, 0);
            }
            mHeadLine.setLayoutParams(mLineParams);// 添加生效
            return mView;
        }

        @Override
        public int getCount() {
            return aSections.size();
        }

        @Override
        public Object getItem(int position) {
            return aSections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Clearing the cache here makes every later getView rebuild its row from the current
         * aSections and aMap.
         */
        @Override
        public void notifyDataSetChanged() {
            mViewCache.clear();
            super.notifyDataSetChanged();
        }

        /**
         * Lays cells out as horizontal rows of COLUMN weighted children inside space. It does
         * nothing for a null or empty list or a null space.
         */
        private void addAppInSpace(List<FindItemBeanWrapper> infos, LinearLayout space, View view) {
            if (infos == null || infos.isEmpty() || space == null) {
                return;
            }

            int width = space.getWidth() / COLUMN; // 注意在热区中，这个控件空间也包含进去了
            // Ceiling division: 7 items give 7 / 3 = 2, plus one for the remainder, so 3 rows; the
            // last row holds one cell and two fillers.
            int rows = infos.size() % COLUMN > 0 ? (infos.size() / COLUMN + 1) : (infos.size() / COLUMN);
            int index = 0;

            for (int row = 0; row < rows; row++) {
                // create a single row
                LinearLayout mLinear = new LinearLayout(mContext);
                mLinear.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                mParams.setMargins(0, 0, 0, 0);
                mLinear.setLayoutParams(mParams);

                for (int j = 0; j < COLUMN; j++) {
                    if (index < infos.size()) {
                        // Every wrapper in a section's list must be an AppItemBean, or this cast
                        // throws ClassCastException.
                        AppItemBean info = (AppItemBean) infos.get(index);
                        RecommendItemView recommendItemView = new RecommendItemView(getContext(), info);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                                );
                        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.app_item_margin_top_or_bottom), 0, getResources().getDimensionPixelOffset(R.dimen.app_item_margin_top_or_bottom));
                        params.gravity = Gravity.CENTER;
                        params.weight = 1.0f;
                        recommendItemView.setLayoutParams(params);
                        mLinear.addView(recommendItemView);
                        index++;
                    } else {
                        // fill remaining spaces of row with invisible views
                        View emptyView = new LinearLayout(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1.0f;
                        params.gravity = Gravity.CENTER;
                        emptyView.setLayoutParams(params);
                        // Fillers are INVISIBLE rather than GONE so they keep their weight, and
                        // the cells of a short last row stay one third wide like those in the rows
                        // above.
                        emptyView.setVisibility(View.INVISIBLE);
                        mLinear.addView(emptyView);
                    }
                }
                space.addView(mLinear);
            }
        }

        /**
         * Returns 0 when there are no sections or the position is negative. Otherwise it returns 2
         * when the position is the last row before the next section starts, and 1 when no later
         * section exists. With starts 0 and 1, row 0 has its next start at 1, so the state is 2.
         * For row 1, getPositionForSection(2) returns -1, so the state is 1.
         */
        @Override
        public int getPinnedState(int section) {
            int position = -1;
            if (mSections.size() > 0) {
                position = section;
            }
            int state = 0;
            if (position >= 0 && (mLocationPosition == -1 || mLocationPosition != position)) {
                mLocationPosition = -1;
                int category = getSectionForPosition(position);
                int nextPos = getPositionForSection(category + 1);
                if (nextPos != -1 && position == nextPos - 1) {
                    state = 2;
                } else {
                    state = 1;
                }
            }
            return state;
        }

        /**
         * The section argument is used as a list position and mapped to its section first. alpha
         * is not used; only the header text's background is set to that section's drawable.
         */
        @Override
        public void configurePinnedHeader(View header, int section, int alpha) {
            if (mSections.size() > 0) {
                int position = section;
                int category = getSectionForPosition(position);
                int title = ((Integer) getSections()[category]).intValue();
                ((TextView) header.findViewById(R.id.friends_list_header_text)).setBackgroundResource(title);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * On each scroll, the first visible row and the visible count go to the PinnedListView's
         * header and visible-item methods. Scroll state changes are ignored.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedListView) {
                ((PinnedListView) view).configureHeaderView(firstVisibleItem);
                ((PinnedListView) view).getVisibleItemMessage(firstVisibleItem, visibleItemCount);
            }
        }

        @Override
        public Object[] getSections() {
            return mSections.toArray();
        }

        /**
         * An out-of-range section gives -1, which getPinnedState reads as no later section.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0 || section >= mSections.size()) {
                return -1;
            }
            return mPositions.get(section);
        }

        /**
         * Requires aPositions sorted ascending. An exact match is the section that starts at that
         * row. Otherwise binarySearch returns -(insertion point) - 1, and -index - 2 gives the
         * section just before the insertion point. For starts [0, 3] and position 4, binarySearch
         * returns -3 and the result is 1.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getCount()) {
                return -1;
            }
            int index = Arrays.binarySearch(aPositions.toArray(), Integer.valueOf(position));
            return index >= 0 ? index : -index - 2;
        }
    }

    /**
     * 针对下载完成后的应用图标动画显示 需要依据view的Tag来判断相应的view是不是符合要显示的样式。
     *
     */

    private void updateSpecialPkg(AdapterView parentView, String packageName, int percent) {
        // Walks only the rows now on screen. getChildAt takes an index relative to the first
        // visible position, so position - startPosition maps an adapter position to its child
        // view.
        if (parentView != null) {
            // 拿到可见item的开始位置和结束位置
            int endPosition = parentView.getLastVisiblePosition();
            int startPosition = parentView.getFirstVisiblePosition();
            for (int position = startPosition; position <= endPosition; position++) {
                View view = parentView.getChildAt(position - startPosition);
                // findViewWithTag searches this row's subtree, the row itself included, and
                // compares tags with equals; only a RecommendItemView match receives the new
                // percent.
                if (null != view) {
                    // 查找某个下属的view，下属item的图标view，有tag标签储存为应用的包名。
                    view = view.findViewWithTag(packageName);
                    // 是符合条件的要被刷新的view
                    if (view instanceof RecommendItemView) {
                        RecommendItemView recommendItemView = (RecommendItemView) view;
                        recommendItemView.updateWithSpecialPkg(packageName, percent);
                    }
                }
            }
        }
    }

    /**
     * One receiver is registered under two filters. The package actions need the "package" data
     * scheme to match. The download actions sit in a separate filter with no data, because a
     * filter that declares a scheme does not match intents that carry no data.
     */
    private void registerReceiver() {
        mSearchReceiver = new SearchReceiver();
        // 应用安装、卸载、变更
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        getContext().registerReceiver(mSearchReceiver, packageFilter);
        // 下载进度刷新
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.lenovo.launcherhdmarket.search.RefreshList");
        refreshFilter.addAction("PERCENTAGE");
        getContext().registerReceiver(mSearchReceiver, refreshFilter);
    }

    /**
     * registerReceiver creates a new receiver on each attach, so each detach unregisters the
     * receiver from the latest attach.
     */
    private void unregisterReceiver() {
        if (mSearchReceiver != null) {
            getContext().unregisterReceiver(mSearchReceiver);
        }
    }

    private class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Installs and removals pass percent -1. Download broadcasts pass the "percentage"
            // extra, which also falls back to -1 when it is missing.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // 已安装带删除应用刷新
                String packageName = intent.getData().getSchemeSpecificPart();
                updateListWithPercent(packageName, -1);
            } else if ("com.lenovo.launcherhdmarket.search.RefreshList".equals(intent.getAction()) || "PERCENTAGE".equals(intent.getAction())) {
                // 下载中更新下载安装按钮，进度
                String pkgNamePercent = intent.getStringExtra("packagename");
                int percent = intent.getIntExtra("percentage", -1);
                updateListWithPercent(pkgNamePercent, percent);
            }
        }

        /**
         * Packs the package name and percent into a pooled Message, so the view is updated inside
         * mHandler rather than directly in onReceive.
         */
        private void updateListWithPercent(String packageName, int percentage) {
            // 通过Handler在主线程刷新
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_LIST_BY_DOWNLOAD;
            msg.arg1 = percentage; // 下载进度
            msg.obj = packageName;// 包名作为刷新依据
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * this view and runs updateSpecialPkg on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH_LIST_BY_DOWNLOAD:
                // String.valueOf turns a null package name into the text "null", which is then
                // looked up as a tag like any other name.
                String pkgNamePercent = String.valueOf(msg.obj);
                int percentage = msg.arg1;
                updateSpecialPkg(mPinnedListView, pkgNamePercent, percentage);
                break;
            default:
                break;
            }
        }
    };

}
