/*
 * Shows network content, by default theme classifications, in a GridView that loads lazily and
 * pages as the user scrolls. onAttach initialises the shared Manager from the intent extras and
 * registers on the EventBus. onCreateView builds a FrameLayout with a loading hint, and onLoad
 * starts the first load once the view is prepared and the fragment is visible. chooseView swaps
 * the FrameLayout's single child among the loading, no-network, no-content and grid layouts.
 * Results arrive as EventContent on the main thread and feed a ContentAdapter. Scrolling to the
 * bottom requests an append while the Manager reports more.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.event.EventContent;
import com.lenovo.launcher.theme.ui.CertainView;
import com.lenovo.launcherhdmarket.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class FragmentContentNet extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private final String TAG = FragmentContentNet.class.getSimpleName();

    /**
     * mVisible, mPrepared and mLoaded together gate onLoad. The initial load runs once, after both
     * view creation and user visibility, in whichever order those arrive.
     */
    private boolean mVisible = false;
    private boolean mPrepared = false;
    protected boolean mLoaded = false;
    private ViewGroup mContentView;
    /**
     * Holds the MSG_* layout currently inflated. -1 matches none, so the first setView always
     * inflates.
     */
    private int mCurrentMessage = -1;
    protected final int MSG_LOADING = 0;
    protected final int MSG_NO_NETWORK = 1;
    protected final int MSG_NO_CONTENT = 2;
    protected final int MSG_SHOW_CONTENT = 3;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Manager mManager;
    /**
     * Subclasses must set this in their constructor, because onAttach already uses it for
     * Manager.init.
     */
    protected Manager.ContentType mContentType = Manager.ContentType.ThemeNetClassification;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mLayoutInflater = LayoutInflater.from(mContext);
        mManager = Manager.getInstance(mContext);
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            mManager.init(mContentType, bundle);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard keeps the same content view across repeated onCreateView calls, so the hint or
        // grid already shown is returned as is.
        if (!mPrepared) {
            mPrepared = true;
            mContentView = new FrameLayout(mContext);
            setView(MSG_LOADING, R.layout.theme_show_info);
            TextView hint = (TextView) mContentView.findViewById(R.id.theme_show_info);
            hint.setText(R.string.theme_show_info_loading);
            // Calling onLoad here covers the case where setUserVisibleHint(true) arrived before
            // the view existed.
            onLoad();
        }
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that is created but not visible to the user does not load until the hint becomes
        // true.
        if (getUserVisibleHint()) {
            mVisible = true;
            onLoad();
        } else {
            mVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Manager session for this type and balances the EventBus registration made in
        // onAttach.
        mManager.exit(mContentType);
        EventBus.getDefault().unregister(this);
    }

    public void onLoad() {
        if (mPrepared && mVisible && !mLoaded) {
            // mLoaded is set before loading, so later visibility changes never start a second
            // initial load.
            mLoaded = true;
            chooseView(MSG_LOADING);
        }
    }

    public void onEventMainThread(EventContent eventContent) {
        if (eventContent == null || eventContent.mContentType != mContentType) {
            return;
        }
        List<Content> contentList = eventContent.mContentList;
        if (contentList == null || contentList.isEmpty()) {
            // For an empty result, the no-content hint appears when the Manager still reports more
            // or the grid was never shown. Otherwise only the footer spinner is hidden and the
            // existing grid stays.
            if (mManager.hasMore(mContentType) || mLoadingView == null) {
                chooseView(MSG_NO_CONTENT);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            chooseView(MSG_SHOW_CONTENT);
            // The adapter is created once. Later results replace its list through setContentList,
            // which calls notifyDataSetChanged.
            if (null == mContentAdapter) {
                mContentAdapter = new ContentAdapter(mContext, contentList);
                mGridView.setAdapter(mContentAdapter);
            } else {
                mLoadingView.setVisibility(View.GONE);
                // Switching to another message and back re-inflates the grid layout, leaving a
                // fresh GridView without an adapter, so the adapter is attached again.
                if (mGridView.getAdapter() != mContentAdapter) {
                    mGridView.setAdapter(mContentAdapter);
                }
                mContentAdapter.setContentList(contentList);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While offline a click only shows a toast. Otherwise the clicked Content handles the
        // click for this fragment's content type.
        if (!isNetworkConnected()) {
            Toast.makeText(mContext, R.string.dialog_download_error_titles, Toast.LENGTH_SHORT).show();
        } else {
            Object contentObj = parent.getItemAtPosition(position);
            if (contentObj != null) {
                Content content = (Content) contentObj;
                content.onContentClick(mContext, mContentType);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // 判断滚动到底部
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && mManager.hasMore(mContentType)) {
                // Reached when scrolling stops with the last item visible (position getCount()-1,
                // such as 19 of 20) and the Manager reporting more.
                if (!isNetworkConnected()) {
                    Toast.makeText(mContext, R.string.theme_show_info_no_network_reopen, Toast.LENGTH_SHORT).show();
                } else {
                    // The footer spinner stays visible until the next EventContent hides it or a
                    // new drag starts. append=true adds the next page instead of replacing the
                    // list.
                    mLoadingView.setVisibility(View.VISIBLE);
                    loadContentAsync(true);
                }
            }
            break;
            // 开始滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // Starting a new drag hides the footer spinner.
            mLoadingView.setVisibility(View.GONE);
            break;
            // 正在滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            break;
            default:
            break;
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected. Otherwise isAvailable decides.
        return null == mNetworkInfo ? false : mNetworkInfo.isAvailable();
    }

    protected void loadContentAsync(boolean isAppend) {
        mManager.loadContentAsync(mContentType, isAppend);
    }

    protected void chooseView(int msg) {
        // Each case inflates its layout through setView, which keeps the current views when the
        // message is unchanged, and then binds the hint or the grid. MSG_LOADING either starts a
        // fresh, non-append load or switches to MSG_NO_NETWORK.
        switch (msg) {
            case MSG_LOADING:
            setView(MSG_LOADING, R.layout.theme_show_info);
            TextView hint = (TextView) mContentView.findViewById(R.id.theme_show_info);
            hint.setText(R.string.theme_show_info_loading);
            if (isNetworkConnected()) {
                loadContentAsync(false);
            } else {
                chooseView(MSG_NO_NETWORK);
            }
            break;
            case MSG_NO_NETWORK:
            setView(MSG_NO_NETWORK, R.layout.theme_show_info);
            TextView hint1 = (TextView) mContentView.findViewById(R.id.theme_show_info);
            hint1.setText(R.string.theme_show_info_no_network);
            // Tapping the no-network hint retries if a network is now present. Otherwise it opens
            // the system Wi-Fi settings.
            hint1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isNetworkConnected()) {
                        chooseView(MSG_LOADING);
                    } else {
                        mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                }
            });
            break;
            case MSG_NO_CONTENT:
            setView(MSG_NO_CONTENT, R.layout.theme_show_info);
            TextView hint2 = (TextView) mContentView.findViewById(R.id.theme_show_info);
            hint2.setText(R.string.theme_show_info_no_content);
            // Tapping the no-content hint restarts the whole loading sequence, including the
            // network check.
            hint2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    chooseView(MSG_LOADING);
                }
            });
            break;
            case MSG_SHOW_CONTENT:
            setView(MSG_SHOW_CONTENT, mGridViewResId);
            // The lookups repeat on every call, even when the layout was kept, so mLoadingView and
            // mGridView always point at the views currently inflated.
            mLoadingView = mContentView.findViewById(mLoadingViewId);
            mGridView = (GridView) mContentView.findViewById(mGridViewId);
            mGridView.setOnItemClickListener(this);
            mGridView.setOnScrollListener(this);
            break;
        }
    }

    /**
     * Replaces the single child only when the message changes. Calling again with the same message
     * keeps the existing views, listeners and adapter.
     */
    private void setView(int newMsg, int layoutResID) {
        if (mCurrentMessage != newMsg) {
            mCurrentMessage = newMsg;
            mContentView.removeAllViews();
            mContentView.addView(mLayoutInflater.inflate(layoutResID, null));
        }
    }

    public View getRootView() {
        return mContentView;
    }

    /**
     * Hook for subclasses to fill extra fields of each grid cell after its preview is bound. The
     * default does nothing.
     */
    public void onGetView(View convertView, Content content) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGridView != null) {
            // The column count comes from a resource and is applied again whenever the
            // configuration changes.
            mGridView.setNumColumns(getResources().getInteger(mNumColumnsResId));
        }
    }

    /**
     * Holds the current content list, which each update replaces as a whole. Each cell is sized
     * from the last size a CertainView preview reported.
     */
    class ContentAdapter extends BaseAdapter {
        private List<Content> mContentList;
        /**
         * Last measured preview size, shared by all cells. Both values are 0 until the first
         * measure finishes.
         */
        private int mChildWidth = 0;
        private int mChildHeight = 0;

        public ContentAdapter(Context context, List<Content> contentList) {
            mContentList = contentList;
        }

        public void setContentList(List<Content> contentList) {
            mContentList = contentList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mContentList == null ? 0 : mContentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mContentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(mItemResId, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
            // The requested orientation picks the width factor. Any value other than portrait,
            // including unspecified, uses the landscape factor.
            int orientation = getActivity().getRequestedOrientation();
            CertainView preview = (CertainView) convertView.findViewById(mMeasureViewId);
            if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {
                preview.setWidthTimes(mWidthTimesPort);
            } else {
                preview.setWidthTimes(mWidthTimesLand);
            }
            // Sizes arrive through this listener after measuring. A cell bound before any measure
            // finishes uses 0 for both, and later cells use the stored size.
            preview.setOnMeasureFinishListener(new CertainView.OnMeasureFinishListener() {
                @Override
                public void onMeasureFinish(int width, int height) {
                    mChildWidth = width;
                    mChildHeight = height;
                }
            });
            // A recycled view keeps its layout params when its height already matches the measured
            // height.
            if (convertView.getLayoutParams().height != mChildHeight) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mChildHeight));
            }
            Content content = mContentList.get(position);
            // The content's name becomes the preview's content description.
            preview.setContentDescription(content.getInfo("name"));
            content.bindImageToView(orientation, 0, preview, mChildWidth, mChildHeight);
            onGetView(convertView, content);
            return convertView;
        }
    }

    /**
     * Sizing and layout defaults that subclass constructors overwrite before any view exists.
     * mWidthTimesLand copies the portrait value when the fields initialise, so a later change to
     * one does not affect the other.
     */
    protected float mWidthTimesPort = 0.95f;
    protected float mWidthTimesLand = mWidthTimesPort;
    protected int mNumColumnsResId = R.integer.wallpaper_local_grid_column_number;
    protected int mGridViewResId = R.layout.wallpaper_net_grid;
    protected int mGridViewId = R.id.wallpaper_net_grid;
    protected int mLoadingViewId = R.id.wallpaper_grid_loading;
    protected int mItemResId = R.layout.wallpaper_local_grid_item;
    protected int mMeasureViewId = R.id.wallpaper_preview;
    private ContentAdapter mContentAdapter;
    private GridView mGridView;
    private View mLoadingView;
}
