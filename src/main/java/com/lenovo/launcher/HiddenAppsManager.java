/*
 * Shows a dialog grid where the user chooses which shortcuts are hidden. init copies the model's
 * hidden folder contents into a working selection (mAddedApps) and a fixed snapshot
 * (mTempAddedApps), then loads workspace shortcuts plus hidden ones in the background into mApps.
 * Taps toggle items in the selection and record unchecked, previously hidden items in mRemoveApps.
 * Done diffs the selection against the snapshot: newly checked items leave their layout and go
 * into HiddenAppsDB and the hidden folder, and unchecked ones go back to the workspace through the
 * model. Cancel and Done both hand over to HiddenAppsMainFragment.
 */
package com.lenovo.launcher;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiddenAppsManager extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mCancelView;
    private TextView mDoneView;
    private TextView mTitle;
    private GridView mGridView;
    /**
     * Set from the activity in onCreate, then replaced in onCreateView by the model's launcher
     * instance.
     */
    private Launcher mLauncher;
    private LauncherModel mModel;
    /**
     * Stays true unless stepToHiddenAppMainView runs; onDestroy clears the blur and shows the
     * layout only while it is true.
     */
    private boolean isQuit = true;
    /**
     * Static, so it is shared by every instance; Done sets it when the hidden set changes, and
     * other code reads or resets it through the static accessors.
     */
    private static boolean mHiddenAppsIsChanged = false;

    /**
     * Backing list for the grid; empty until the background load in init finishes.
     */
    private ArrayList<ShortcutInfo> mApps = new ArrayList<ShortcutInfo>();
    /**
     * Current checked set, toggled by taps and read by getView to draw each checkbox.
     */
    private ArrayList<ShortcutInfo> mAddedApps = new ArrayList<ShortcutInfo>();
    /**
     * Snapshot of the hidden folder when the dialog opened; nothing here changes it after init, so
     * Done can tell new selections from old ones.
     */
    private ArrayList<ShortcutInfo> mTempAddedApps = new ArrayList<ShortcutInfo>();
    /**
     * Items that were hidden at open and are now unchecked; Done unhides them.
     */
    private ArrayList<ShortcutInfo> mRemoveApps = new ArrayList<ShortcutInfo>();

    private ManageAppsAdapter mManageAppsAdapter;
    /**
     * The model's hidden-apps folder, assigned in init.
     */
    private FolderInfo folderInfo;
    
    /**
     * View type ids must lie in 0 to getViewTypeCount() minus 1, which is why they are 0 and 1 and
     * the count is 2.
     */
    private final static int BUBBLE_VIEW = 0;
    private final static int ACTIVE_VIEW = 1;

    public static HiddenAppsManager newInstance(){
        HiddenAppsManager ret = new HiddenAppsManager();
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLauncher = (Launcher) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View rootView = inflater.inflate(R.layout.manage_hidden_apps, null);
        
        mGridView = (GridView) rootView.findViewById(R.id.manage_apps_grid);
        mCancelView = (TextView) rootView.findViewById(R.id.manage_apps_cancel);
        mDoneView = (TextView) rootView.findViewById(R.id.manage_apps_done);
        mTitle = (TextView) rootView.findViewById(R.id.manage_apps_title);

        LauncherAppState app = LauncherAppState.getInstance();
        mModel = app.getModel();
        mLauncher = mModel.getLauncherInstance();

        // init needs mTitle and mModel, so it must follow the lookups above. It starts the load
        // before the adapter exists; that works because onPostExecute is posted to the main thread
        // and cannot run until this method has returned.
        init();

        mManageAppsAdapter = new ManageAppsAdapter();
        mGridView.setAdapter(mManageAppsAdapter);

        mCancelView.setOnClickListener(this);
        mDoneView.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);

        return rootView;
    }
    
    public static void setChangedStatus(boolean isChanged) {
        mHiddenAppsIsChanged = isChanged;
    }
    
    public static boolean getChangedStatus() {
        return mHiddenAppsIsChanged;
    }

    private void init() {
        folderInfo = mModel.getHiddenFolderInfo();
        mAddedApps.addAll(folderInfo.contents);
        mTempAddedApps.addAll(folderInfo.contents);
        mTitle.setText(getString(R.string.string_manage_apps_title, mAddedApps.size()));

        // A separate copy for the background thread, so the sort never reads mAddedApps while taps
        // change it.
        final ArrayList<ShortcutInfo> hiddenApps = new ArrayList<ShortcutInfo>(mAddedApps);
        new AsyncTask<Void, Void, List<ShortcutInfo>>() {
            @Override
            protected List<ShortcutInfo> doInBackground(Void... params) {
                // The grid lists every workspace shortcut plus the hidden ones. This list is
                // built off the main thread and only handed to mApps and the adapter in
                // onPostExecute.
                ArrayList<ShortcutInfo> apps = new ArrayList<ShortcutInfo>();
                apps.addAll(mLauncher.getWorkspace().loadAllShortcutInfo());
                apps.addAll(hiddenApps);
                // Hidden apps first, each group ordered by title
                Collections.sort(apps, new Comparator<ShortcutInfo>() {
                    @Override
                    public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
                        // hiddenApps.contains is called once per comparison. This is a linear
                        // scan, so the sort costs roughly n log n times the number of hidden apps.
                        // For example, 200 apps with 20 hidden is about 1,500 comparisons, each
                        // scanning up to 20 entries.
                        if (hiddenApps.contains(lhs) && hiddenApps.contains(rhs)) {
                            return lhs.title.toString().compareTo(rhs.title.toString());
                        }
                        else if (hiddenApps.contains(lhs) && !hiddenApps.contains(rhs)) {
                            return -1;
                        }
                        else if (!hiddenApps.contains(lhs) && hiddenApps.contains(rhs)) {
                            return 1;
                        }
                        else {
                            return lhs.title.toString().compareTo(rhs.title.toString());
                        }
                    }
                });
                return apps;
            }

            @Override
            protected void onPostExecute(List<ShortcutInfo> shortcuts) {
                // Clearing first keeps the grid from holding duplicates of the initial contents.
                mApps.clear();
                mApps.addAll(shortcuts);
                mManageAppsAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when moving to HiddenAppsMainFragment, which keeps the blurred backdrop.
        if (isQuit) {
            mLauncher.getDragLayer().clearBlur();
            mLauncher.showLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mApps is filled on the main thread in onPostExecute, so a tap always sees the list
        // that is drawn.
        ShortcutInfo appInfo = mApps.get(position);
        // The tag may be neither holder type, in which case only the selection and title are
        // updated and no checkbox changes.
        Object object = view.getTag();
        ImageView imageView = null;
        if (object != null && object instanceof BubbleViewHolder) {
            imageView = ((BubbleViewHolder) object).mCheckBox;
        } else if (object != null && object instanceof ActiveViewHolder) {
            imageView = ((ActiveViewHolder) object).mCheckBox;
        }

        if (mAddedApps.contains(appInfo)) {
            mAddedApps.remove(appInfo);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            mAddedApps.add(appInfo);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        }

        mTitle.setText(getString(R.string.string_manage_apps_title, mAddedApps.size()));

        // Only apps hidden at open are tracked here; newly checked ones are found by Done's diff.
        // For example, with hidden {A} at open, unchecking A adds it to mRemoveApps and checking
        // it again removes it, so A appears there at most once.
        if (mTempAddedApps.contains(appInfo) && !mAddedApps.contains(appInfo)) {
            mRemoveApps.add(appInfo);
        } else if (mTempAddedApps.contains(appInfo) && mAddedApps.contains(appInfo)) {
            if (mRemoveApps.contains(appInfo)) {
                mRemoveApps.remove(appInfo);
            }
        }
    }

    private void stepToHiddenAppMainView() {
        // Cleared before dismiss so onDestroy leaves the blur and layout for the next fragment.
        isQuit = false;
        HiddenAppsMainFragment appsFragment = HiddenAppsMainFragment.newInstance();
        appsFragment.show(mLauncher.getFragmentManager(), "HiddenAppsMainFragment");
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_apps_cancel:
                stepToHiddenAppMainView();
                break;
            case R.id.manage_apps_done: {
                HiddenAppsDB hiddenAppsDB = new HiddenAppsDB(getActivity());
                // Only items checked now but absent from the snapshot are newly hidden; already
                // hidden ones are skipped.
                for (ShortcutInfo shortcutInfo : mAddedApps) {
                    if (!mTempAddedApps.contains(shortcutInfo)) {
                        // Items in container -100 are looked up on a workspace screen by screenId,
                        // and removed only if that screen exists.
                        if (shortcutInfo.container == -100L) {
                            CellLayout cellLayout = mLauncher.getWorkspace().getScreenWithId(
                                    shortcutInfo.screenId);
                            if (cellLayout != null) {
                                cellLayout.removeViewAt(shortcutInfo.cellX, shortcutInfo.cellY);
                            }
                        } else if(shortcutInfo.container == -101L){
                    		CellLayout cellLayout = mLauncher.getHotseat().getLayout();
                    		cellLayout.removeViewAt(shortcutInfo.cellX, shortcutInfo.cellY);
                    		if (cellLayout instanceof HotseatLayout) {
								((HotseatLayout)cellLayout).reorderAllIcons();
							}
                    	} else if (shortcutInfo.container != -102L) {
                            FolderInfo folderInfo = null;
                            folderInfo = mLauncher.getFolderInfoById(shortcutInfo.container);
                            if( folderInfo != null && folderInfo.container != -102L)
                                folderInfo.remove(shortcutInfo);
                        }
                        // Logs the hide with the title's length and text.
                        String targetStr = shortcutInfo.title.toString();
                        UmengHelper.onHidingAppCommit(getActivity(), targetStr.length(), targetStr);

                        hiddenAppsDB.dbInsertItem(shortcutInfo);
                        // Here folderInfo is the hidden folder field, since the local of the same
                        // name ended with its branch.
                        folderInfo.add(shortcutInfo);
                        mHiddenAppsIsChanged = true;
                    }
                }
				if (mLauncher != null) {
					// Runs after every Done, even when nothing was newly hidden.
					mLauncher.autoReorder();
				}
				
                // Example: open with hidden {A, B}, uncheck B, check C. The loop above hides C;
                // here B is removed from the hidden folder and passed with the database to
                // addHiddenItemsToWorkSpace.
                if (mRemoveApps.size() > 0) {
                    for (ShortcutInfo shortcutInfo : mRemoveApps) {
                        folderInfo.remove(shortcutInfo);
                    }
					mModel.addHiddenItemsToWorkSpace(mLauncher, mRemoveApps, hiddenAppsDB);
					mHiddenAppsIsChanged = true;
                }
				
                stepToHiddenAppMainView();
            }
            break;
        }
    }

    private class ManageAppsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        
        public ManageAppsAdapter() {
            inflater = LayoutInflater.from(mLauncher);
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change whenever mApps is reloaded.
            return position;
        }
        
        @Override
        public int getItemViewType(int position) {
            // Icons for which isActiveIconApp is true use a separate layout, so the two kinds need
            // distinct view types for recycling.
            if (!mApps.get(position).isActiveIconApp()) {
                return BUBBLE_VIEW;
            } else {
                return ACTIVE_VIEW;
            }
        }
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortcutInfo shortcutInfo = mApps.get(position);
            BubbleViewHolder bubbleViewHolder = null;
            ActiveViewHolder activeViewHolder = null;
            ImageView tempCheckBox = null;
            
            int type = getItemViewType(position);
            // A recycled view is reused only if its tag holder matches the needed type; otherwise
            // a fresh one is inflated so the casts below cannot fail.
            if (convertView == null || !checkViewType(convertView, type)) {
                switch (type) {
                    case BUBBLE_VIEW:
                        bubbleViewHolder = new BubbleViewHolder();
                        convertView = inflater.inflate(R.layout.app_bubble_item, null);
                        bubbleViewHolder.mCheckBox = (ImageView) convertView
                                .findViewById(R.id.iv_app_selected);
                        bubbleViewHolder.mBubbleTextView = (BubbleTextView) convertView
                                .findViewById(R.id.application);
                        convertView.setTag(bubbleViewHolder);
                        break;
                    case ACTIVE_VIEW:
                        activeViewHolder = new ActiveViewHolder();
                        convertView = inflater.inflate(R.layout.app_active_item, null);
                        activeViewHolder.mCheckBox = (ImageView) convertView
                                .findViewById(R.id.iv_app_selected);
                        activeViewHolder.mActiveIconView = (ActiveIconView) convertView
                                .findViewById(R.id.application_active_icon);
                        convertView.setTag(activeViewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case BUBBLE_VIEW: {
                        bubbleViewHolder = (BubbleViewHolder) convertView.getTag();
                        break;
                    }
                    case ACTIVE_VIEW: {
                        activeViewHolder = (ActiveViewHolder) convertView.getTag();
                        break;
                    }
                }
            }
            
            switch (type) {
                case BUBBLE_VIEW:
                    bubbleViewHolder.mBubbleTextView.applyFromShortcutInfoForHiddenApps(
                            shortcutInfo, LauncherAppState.getInstance().getIconCache());
                    tempCheckBox = bubbleViewHolder.mCheckBox;
                    break;
                case ACTIVE_VIEW: {
                    View v = ActiveIconUtil.getActiveIconView(mLauncher,
                            shortcutInfo.packageName, shortcutInfo, LauncherAppState.getInstance()
                                    .getIconCache());
                    activeViewHolder.mActiveIconView.applyFromShortcutInfoForHiddenApps(
                            shortcutInfo, v);
                    tempCheckBox = activeViewHolder.mCheckBox;
                    break;
                }
            }
            
            // Set on every call because recycled rows keep the previous item's checkbox state.
            if (mAddedApps.contains(shortcutInfo)) {
                tempCheckBox.setVisibility(View.VISIBLE);
            } else {
                tempCheckBox.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
        
        private boolean checkViewType(View convertView, int viewType) {
            Object object = convertView.getTag();
            // A null tag fails both instanceof checks, so such a view is treated as a mismatch.
            return (object instanceof BubbleViewHolder && viewType == BUBBLE_VIEW) ||
                    (object instanceof ActiveViewHolder && viewType == ACTIVE_VIEW);
        }
    }
    
    /**
     * Caches the child views of a bubble row so getView skips findViewById on recycled rows.
     */
    private class BubbleViewHolder {
        ImageView mCheckBox;
        BubbleTextView mBubbleTextView;
    }
    
    /**
     * Same caching for rows that show an active icon.
     */
    private class ActiveViewHolder {
        ImageView mCheckBox;
        ActiveIconView mActiveIconView;
    }
}
