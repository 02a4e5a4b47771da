/*
 * Shows local wallpapers in a grid through two UI states that swap into mUI. StateShowContentLocal
 * inflates the GridView and adapter, and StateNoContentLocal shows a "no content" message. Each
 * state's setState installs the other state with the same root container and activity, so the UI
 * can go back and forth between them. Configuration changes go to the current state, and item
 * clicks pass the Content and the content type to onContentClick.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.ui.CertainView;
import com.lenovo.launcherhdmarket.R;

import java.util.List;

public class FragmentWallpaperLocal extends FragmentContent {

	private final String TAG = "FragmentContentLocal";

	public FragmentWallpaperLocal() {
	}
	
	@Override
	protected void setState(ViewGroup container, Bundle savedInstanceState) {
		// The content state is the first one shown, and only here does it receive the saved
		// bundle.
		mUI.setState(new StateShowContentLocal(container, savedInstanceState, getActivity()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwards the change to whichever state is current; StateShowContentLocal uses it to
		// reset the column count.
		mUI.getState().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	protected static class StateNoContentLocal extends StateNoContent {
		protected final Activity mActivity;

		public StateNoContentLocal(ViewGroup container, Activity activity) {
			super(container);
			mActivity = activity;
		}

		@Override
		public void show(UserInterface ui) {
			super.show(ui);

			// default, no data
			View noContent = View.inflate(mRootView.getContext(), R.layout.theme_show_info, mRootView);
			TextView text = (TextView) noContent.findViewById(R.id.theme_show_info);
			text.setText(R.string.theme_no_content);
		}

		@Override
		protected void setState() {
			// Moves back to the content state with no saved bundle.
			mUI.setState(new StateShowContentLocal(mRootView, null, mActivity));
		}
	}

	protected static class StateShowContentLocal extends StateShowContent implements AdapterView.OnItemClickListener {
		private ContentAdapter mAdapter;
		private GridView mGridView;

		/**
		 * These ratios go to CertainView.setWidthTimes. Portrait and landscape are both 0.745, so
		 * the orientation branch in getView only matters if one of them is changed.
		 */
		protected float mWidthTimesPort = 0.745f;
		protected float mWidthTimesLand = 0.745f;
		protected int mNumColumnsResId = R.integer.wallpaper_local_grid_column_number;
		protected int mGridViewResId = R.layout.wallpaper_local_grid;
		protected int mGridViewId = R.id.wallpaper_local_grid;
		protected int mItemResId = R.layout.wallpaper_local_grid_item;
		protected int mMeasureViewId = R.id.wallpaper_preview;
		/**
		 * Kept so getView can read the requested orientation and setState can hand it to the next
		 * state.
		 */
		protected final Activity mActivity;

		public StateShowContentLocal(ViewGroup container, Bundle savedInstanceState, Activity activity) {
			super(container, savedInstanceState);
			mActivity = activity;
			mContentType = Manager.ContentType.WallpaperLocal;
		}

		protected void onGetView(View convertView, Content content) {
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Clears the inflated grid so that the next state can inflate into the same container.
			mRootView.removeAllViews();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Goes through ContentAdapter.getItem; a null item is skipped.
			Object item = parent.getItemAtPosition(position);
			if (item != null) {
				Content content = ((Content) item);
				content.onContentClick(view.getContext(), mContentType);
			}
		}

		@Override
		protected void setState() {
			mUI.setState(new StateNoContentLocal(mRootView, mActivity));
		}

		@Override
		protected void showContent(List<Content> contentList) {
			// The first call inflates the grid into mRootView and wires up the adapter and click
			// listener. Later calls only swap the list and notify, so the grid is inflated once
			// for each state instance.
			if (mAdapter == null) {
				Context context = mRootView.getContext();
				View gridView = View.inflate(context, mGridViewResId, mRootView);
				mGridView = (GridView) gridView.findViewById(mGridViewId);
				mAdapter = new ContentAdapter(context, contentList);
				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(this);
			} else {
				mAdapter.setContentList(contentList);
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			if (mGridView != null) {
				// Reads the column count again, because the integer resource can resolve to a
				// different value in the new configuration.
				mGridView.setNumColumns(mGridView.getResources().getInteger(mNumColumnsResId));
			}
		}

		protected class ContentAdapter extends BaseAdapter {
			/**
			 * One measured size is shared by all cells. It starts at 0, and the latest
			 * onMeasureFinish call overwrites it, so cells bound later use the most recent
			 * measurement.
			 */
			int mChildWidth = 0;
			int mChildHeight = 0;

			private final Context mContext;
			private List<Content> mContentList;

			public ContentAdapter(Context context, List<Content> contentList) {
				this.mContext = context;
				this.mContentList = contentList;
			}

			public void setContentList(List<Content> contentList) {
				this.mContentList = contentList;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				// A null list counts as empty; getItem and getView do not check for null, but they
				// are not reached while the count is 0.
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
					// The cell is inflated with no parent, so layout params are set explicitly to
					// fill the grid slot.
					convertView = View.inflate(mContext, mItemResId, null);
					convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
							GridView.LayoutParams.MATCH_PARENT));
				}

				// The same orientation value picks the width ratio and is passed on to
				// bindImageToView.
				int orientation = mActivity.getRequestedOrientation();
				CertainView image = (CertainView) convertView.findViewById(mMeasureViewId);
				if (Configuration.ORIENTATION_PORTRAIT == orientation) {
					image.setWidthTimes(mWidthTimesPort);
				} else {
					image.setWidthTimes(mWidthTimesLand);
				}
				// The listener is replaced on each bind, and each measurement updates the
				// adapter-wide size.
				image.setOnMeasureFinishListener(new CertainView.OnMeasureFinishListener() {
					@Override
					public void onMeasureFinish(int width, int height) {
						mChildWidth = width;
						mChildHeight = height;
					}
				});
				// New layout params are made only when the height differs. For example, with a
				// stored height of 240 and a cell already at 240, the cell is left alone and no
				// extra layout pass is triggered.
				if (image.getLayoutParams().height != mChildHeight) {
					image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mChildHeight));
				}

				Content content = mContentList.get(position);
				image.setContentDescription(content.getInfo("name"));
				content.bindImageToView(orientation, 0, image, mChildWidth, mChildHeight);
				// A hook for subclasses to decorate the cell; it does nothing here.
				onGetView(convertView, content);

				return convertView;
			}

		}
	}
}
