/*
 * Shows the apps in the model's hidden folder as a grid inside a borderless dialog, with a
 * trailing "add" cell. When the folder is empty, an empty layout is shown instead, and its add
 * button opens the manager dialog. onCreateView copies the folder contents into mAddedApps through
 * init, and the adapter and click handler read that list in reverse, so position p maps to index
 * size-1-p. Tapping an app launches a copy of its intent and moves the item to the end of the
 * folder, while tapping the add cell switches to HiddenAppsManager. isQuit decides whether
 * onDestroy clears the launcher's blur and shows its layout again.
 */
package com.lenovo.launcher;

import android.app.ActivityOptions;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;

public class HiddenAppsMainFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * getItemViewType returns one of these view types. They must stay in the range 0..2, below
     * getViewTypeCount() of 3, and they match the literal values checked in checkViewType.
     */
    private static final int BUBBLE_VIEW = 0;
    private static final int ACTIVE_VIEW = 1;
    private static final int ADD_VIEW = 2;
    private Launcher mLauncher;
    private View mEmptyLayoutView;
    private ImageView mEmptyAdd;
    private GridView mGridView;
    private HiddenAppsAdapter mHiddenAppsAdapter;
    /**
     * This snapshot of the folder is taken in init. The reorder done in onItemClick changes the
     * folder but not this list, so the grid order stays the same while the dialog is open.
     */
    private ArrayList<ShortcutInfo> mAddedApps;
    private FolderInfo folderInfo;
    /**
     * Stays true when the dialog is simply closed, so onDestroy restores the launcher.
     * stepToManageHiddenAppView sets it to false because another dialog takes over.
     */
    private boolean isQuit = true;
    private LauncherModel mModel;
    public static HiddenAppsMainFragment newInstance(){
        HiddenAppsMainFragment ret = new HiddenAppsMainFragment();
        return ret;
    }
    
    public HiddenAppsMainFragment(){
        mAddedApps = new ArrayList<ShortcutInfo>();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLauncher = (Launcher)getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View rootView = inflater.inflate(R.layout.hidden_apps_main, null); 
        mEmptyLayoutView = rootView.findViewById(R.id.hidden_apps_empty);
        mEmptyAdd = (ImageView)rootView.findViewById(R.id.hidden_apps_empty_add);
        mGridView = (GridView)rootView.findViewById(R.id.hidden_apps_gridview);
        LauncherAppState app = LauncherAppState.getInstance();
        mModel = app.getModel();
        // This replaces the activity captured in onCreate with the launcher instance that the
        // model holds.
        mLauncher = mModel.getLauncherInstance();
        // init must run before the size check, so that the choice between the grid and the empty
        // layout reflects the folder's contents.
        init();
        if (mAddedApps.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyLayoutView.setVisibility(View.GONE);
            mHiddenAppsAdapter = new HiddenAppsAdapter();
            mGridView.setAdapter(mHiddenAppsAdapter);
        } else {
            mGridView.setVisibility(View.GONE);
            mEmptyLayoutView.setVisibility(View.VISIBLE);
            mEmptyAdd.setOnClickListener(this);
        }
        mGridView.setOnItemClickListener(this);
        return rootView;
    }
    
    private void init() {
          folderInfo = mModel.getHiddenFolderInfo();
          mAddedApps.addAll(folderInfo.contents);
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
        if (isQuit) {
            mLauncher.getDragLayer().clearBlur();
            mLauncher.showLayout();
        }
    }
    
   
    /**
     * isQuit is cleared before dismiss(), so the resulting onDestroy does not restore the launcher
     * layout while the manager dialog is being shown.
     */
    private void stepToManageHiddenAppView() {
        isQuit = false;
        HiddenAppsManager appsFragment =  HiddenAppsManager.newInstance();
        appsFragment.show(mLauncher.getFragmentManager(), "HiddenAppsFragment");
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hidden_apps_empty_add:
            stepToManageHiddenAppView();
            break;

        default:
            break;
        }
    }

    
    private class HiddenAppsAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        public HiddenAppsAdapter(){
            inflater = LayoutInflater.from(mLauncher);
        }
        
        @Override
        public int getCount() {
            // The extra slot is the add cell. For example, with 3 apps the count is 4: positions
            // 0–2 are apps and position 3 is the add cell.
            return mAddedApps == null ? 1 : mAddedApps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions are read in reverse. With 3 apps, position 0 returns index 2 (the last
            // added) and position 2 returns index 0. The add-cell position returns null.
            return position < mAddedApps.size() ?  
                    mAddedApps.get(mAddedApps.size()-1- position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public int getItemViewType(int position) {
            // The position equal to the list size is the add cell. Apps with active icons get
            // their own layout and holder.
            if (position == mAddedApps.size()) {
                return ADD_VIEW;
            } else {
                ShortcutInfo info = mAddedApps.get(mAddedApps.size()-1- position);
                if (info.isActiveIconApp()) {
                    return ACTIVE_VIEW;
                } else {
                    return BUBBLE_VIEW;
                }
            }
        }
        @Override
        public int getViewTypeCount() {
            return 3;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortcutInfo shortcutInfo = 
                    position < mAddedApps.size() ?  
                            (ShortcutInfo)mAddedApps.get(mAddedApps.size()-1- position) : null;
            BubbleViewHolder bubbleViewHolder = null;
            ActiveViewHolder activeViewHolder = null;
            ImageViewHolder addViewHolder = null;
            int type = getItemViewType(position);
            // A recycled view is reused only if its tag holder matches the type this position
            // needs. Otherwise a new layout is inflated and tagged, so the casts in the else
            // branch always get the expected holder.
            if (convertView == null || !checkViewType(convertView, type)) {
                switch (type) {
                case BUBBLE_VIEW:
                    bubbleViewHolder = new BubbleViewHolder();
                    convertView = inflater.inflate(R.layout.hidden_app_bubble_item, null);
                    bubbleViewHolder.mBubbleTextView = (BubbleTextView)convertView.findViewById(R.id.application);
                    convertView.setTag(bubbleViewHolder);
                    break;
                case ACTIVE_VIEW:
                    activeViewHolder = new ActiveViewHolder();
                    convertView = inflater.inflate(R.layout.hidden_app_active_item, null);
                    activeViewHolder.mActiveIconView = (ActiveIconView)convertView.findViewById(R.id.application_active_icon);
                    convertView.setTag(activeViewHolder);
                    break;
                case ADD_VIEW:
                    addViewHolder = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.hidden_app_add_item, null);
                    addViewHolder.mImageView = (TextView)convertView.findViewById(R.id.hidden_apps_add);
                    convertView.setTag(addViewHolder);
                    break;
                default:
                    break;
                }
            } else {
                switch (type) {
                case BUBBLE_VIEW:
                    bubbleViewHolder = (BubbleViewHolder)convertView.getTag();
                    break;
                case ACTIVE_VIEW:
                    activeViewHolder = (ActiveViewHolder)convertView.getTag();
                    break;
                case ADD_VIEW:
                    addViewHolder = (ImageViewHolder)convertView.getTag();
                    break;
                default:
                    break;
                }
            }
            
            switch (type) {
            case BUBBLE_VIEW:
                bubbleViewHolder.mBubbleTextView.applyFromShortcutInfoForHiddenApps(shortcutInfo, LauncherAppState.getInstance().getIconCache());
                break;
            case ACTIVE_VIEW:
                // The active icon view is created on each bind and then handed to the cell's
                // ActiveIconView.
                View v = ActiveIconUtil.getActiveIconView(mLauncher, shortcutInfo.packageName, shortcutInfo, LauncherAppState.getInstance().getIconCache());
                activeViewHolder.mActiveIconView.applyFromShortcutInfoForHiddenApps(shortcutInfo, v);
                break;
            case ADD_VIEW:
                // The add icon is resized to launcher icon size and given the grid's icon padding,
                // so it lines up with the app cells.
                Drawable mdrawable = mLauncher.getResources().getDrawable(R.drawable.hidden_apps_main_add);
                Utilities.resizeIconDrawable(mdrawable);
                LauncherAppState app = LauncherAppState.getInstance();
                DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
                addViewHolder.mImageView.setCompoundDrawables(null, mdrawable, null, null);
                addViewHolder.mImageView.setCompoundDrawablePadding(grid.iconDrawablePadding);
                break;
            default:
                break;
            }
            
            return convertView;
        }
        
        private class BubbleViewHolder{
            BubbleTextView mBubbleTextView;
        }

        private class ActiveViewHolder {
            ActiveIconView mActiveIconView;
        }
        
        private class ImageViewHolder{
            TextView mImageView;
        }
        
        private boolean checkViewType(View convertView, int type) {
            Object object = convertView.getTag();
            if ((object instanceof BubbleViewHolder) && (type == 0)
                    || ((object instanceof ActiveViewHolder) && type == 1)
                    || ((object instanceof ImageViewHolder) && type == 2)) {
                return true;
            }
            return false;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Any position past the app list is the add cell, which opens the manager dialog.
        if (position < mAddedApps.size()) {
            ShortcutInfo mItem =  mAddedApps.get(mAddedApps.size()-1- position);
            if (mItem == null) {
                return;
            }

            Intent mintent = mItem.intent;
            if (mintent == null || mintent.getComponent() == null) {
                return;
            }
            // The copy takes flags and bounds; the item's intent keys its place in HiddenAppsDB.
            mintent = new Intent(mintent);
            
            String shortcutClass = mintent.getComponent().getClassName();
            // These two internal shortcut classes run an action inside the launcher and start no
            // activity.
            if (shortcutClass.equals(MemoryDumpActivity.class.getName())) {
                MemoryDumpActivity.startDump(mLauncher);
                return;
            } else if (shortcutClass.equals(ToggleWeightWatcher.class.getName())) {
                mLauncher.toggleShowWeightWatcher();
                return;
            }

            // The launch source is the cell's rectangle on screen. For example, a cell at (100,
            // 200) sized 80x90 gives Rect(100, 200, 180, 290).
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            mintent.setSourceBounds(new Rect(pos[0], pos[1],
                    pos[0] + view.getWidth(), pos[1] + view.getHeight()));
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                // The scale-up animation is used only on API 16 and above, and only when the
                // intent lacks the ignore-animation extra.
                boolean useLaunchAnimation = (view != null &&
                        Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        && !mintent.hasExtra("com.lenovo.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION");
                
                // Move the launched app to the end so it is listed first next time
                folderInfo = mModel.getHiddenFolderInfo();
                folderInfo.remove(mItem);
                folderInfo.add(mItem);

                // The folder has already been reordered at this point, so the item stays moved
                // even if startActivity throws.
                if (useLaunchAnimation) {
                    ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(
                            view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    startActivity(mintent, opts.toBundle());
                } else {
                    startActivity(mintent);
                }
            } catch (Exception e) {
                Toast.makeText(mLauncher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            stepToManageHiddenAppView();
        }
    }
    
   
}
