/*
 * Shows a small bottom-right popup list where the user picks where wallpapers are applied, and
 * stores that choice in shared preferences. onAttach keeps the host activity as the listener, and
 * onCreate loads the preference file and the menu strings. onCreateView fills the list through
 * CustomMenuAdapter, which ticks the row matching the stored mode. A tap saves the row position as
 * the new mode, notifies the activity and dismisses the dialog.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

public class WallpaperSetModeDialogFragment extends DialogFragment {
	
	public final static String SHARE_PRE_NAME = "com.lenovo.launcher.theme"; 
	public final static String SHARE_PRE_KEY_WALLPAPER_MODE = "WallpaperApplyMode";
	/**
	 * Mode values equal list positions, because setWallpaperMode stores the tapped position
	 * directly; the string array must list desktop, lock and both in that order.
	 */
	public final static int SHARE_PRE_VALUE_DESKTOP = 0;
	public final static int SHARE_PRE_VALUE_LOCK = 1;
	public final static int SHARE_PRE_VALUE_ALL = 2;
	public final static int SHARE_PRE_VALUE_DEFAULT = SHARE_PRE_VALUE_DESKTOP;
	
	/**
	 * Set in onCreate; the adapter and setWallpaperMode rely on onCreate having run before any row
	 * is drawn or tapped.
	 */
	private SharedPreferences mSharedPreferences = null;
	private OnWallpaperModeChangedListener mListener = null;
	
    public static WallpaperSetModeDialogFragment newInstance() {
    	WallpaperSetModeDialogFragment frag = new WallpaperSetModeDialogFragment();
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Panel);
        
        mSharedPreferences = getActivity().getSharedPreferences(SHARE_PRE_NAME, Context.MODE_PRIVATE);
        
        mMenuItems = getResources().getStringArray(R.array.wallpaper_menu_dialog_items);
        
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// The host activity must implement OnWallpaperModeChangedListener; any other activity
    	// makes this cast throw ClassCastException.
    	mListener = (OnWallpaperModeChangedListener) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.wallpaper_menu_dialog, container, false);
    	
    	ListView list = (ListView) v.findViewById(R.id.wallpaper_menu_items);
    	list.setAdapter(new CustomMenuAdapter());
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
		    	// commit writes synchronously before the listener runs, so onModeChanged can read
		    	// the new mode at once.
		    	setWallpaperMode(position);
		    	mListener.onModeChanged();
		    	
				WallpaperSetModeDialogFragment.this.dismiss();
			}
		});
    	
        return v;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog already uses the no-frame panel style set in onCreate; only window
        // placement and behavior change here.
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        window.setWindowAnimations(R.style.MenuWindowAnimTest);
        // Touching outside closes the dialog without changing the stored mode.
        dlg.setCanceledOnTouchOutside(true);
        
        return dlg;
    }
    
    /**
     * Loaded in onCreate; its length sets the row count.
     */
    private String[] mMenuItems = null;
    
    private class CustomMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMenuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mMenuItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				// Rows are reused whenever the list passes a convertView, so the tick's visibility
				// is set in both branches below.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_menu_dialog_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(mMenuItems[position]);

			TextView tv1 = (TextView) convertView.findViewById(R.id.item_checked);
			// Preferences are read once for each row drawn; for example, a stored 1 shows the tick
			// only on row 1.
			int mode = getWallpaperMode();
			if(mode == position) {
			    tv1.setVisibility(View.VISIBLE);
			} else {
			    tv1.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
    	
    }
    
    private void setWallpaperMode(int mode) {
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.putInt(SHARE_PRE_KEY_WALLPAPER_MODE, mode);
    	editor.commit();
    }
    
    private int getWallpaperMode() {
    	// Falls back to desktop mode, 0, when nothing has been stored yet.
    	return mSharedPreferences.getInt(SHARE_PRE_KEY_WALLPAPER_MODE, SHARE_PRE_VALUE_DEFAULT);
    }
    
    /**
     * Implemented by the host activity and called after each new choice is saved.
     */
    public interface OnWallpaperModeChangedListener {
    	public void onModeChanged();
    }
    
}
