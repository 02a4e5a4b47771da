/*
 * Shows a dialog-styled picker of apps in two grids and saves the chosen apps to the "check_app"
 * table. The upper grid lists at most six rows of "common_app" by descending count. The lower grid
 * lists launcher favourites of item type 0 that are not already in the upper grid, and both grids
 * skip apps in the launcher's hidden folder. Both adapters toggle entries in the shared
 * mCheckedList, which starts from the rows already saved in "check_app"; OK replaces the saved
 * rows with that list and closes, while Cancel closes without writing.
 */
package com.lenovo.floatview.recent;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.floatview.db.CommonAppDatabaseHelper;
import com.lenovo.launcher.ActiveIconUtil;
import com.lenovo.launcher.ActiveIconView;
import com.lenovo.launcher.BubbleTextView;
import com.lenovo.launcher.FolderInfo;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherApplication;
import com.lenovo.launcher.LauncherContext;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class RecentActivity extends Activity {

	private GridView mShowRecentTaskGridView;
	private TextView mNoRecentTask;
	private RecentTaskAdapter mRecentTaskAdapter;
	private GridView mAllappGridview;
	private AllAppAdapter mAllappAdapter;
	private View mView = null;
	private View mDividerGrid = null;
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mSelectSize;
	private SQLiteDatabase mDatabase;
	/**
	 * Caps both lists: the upper grid takes at most mLimit + 1 = 6 rows, and a click adds a
	 * selection only while at most 5 entries are held, so the selection can grow to 6.
	 */
	private static final int mLimit = 5;

	/**
	 * Selection shared by both grids and written out on OK; lookups match entries by class name
	 * only, so two entries with the same class but different packages count as one.
	 */
	private ArrayList<packageInfo> mCheckedList = new ArrayList<packageInfo>();

	/**
	 * Upper-grid rows: null when "common_app" has no rows, and an empty list when the cursor is
	 * null or every row is hidden or unresolved.
	 */
	List<ItemInfo> mRecentTasks;
	private int mColumns = 6;

	List<RecentTaskItem> items = new ArrayList<RecentActivity.RecentTaskItem>();

	/**
	 * Lower-grid rows, cleared and refilled by queryAppInfo; the lower adapter holds this same
	 * list object.
	 */
	private ArrayList<ItemInfo> mAllApp = new ArrayList<ItemInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("RecentActivity", "oncreate");
		// The no-title feature must be requested before content is set, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_show_recent);
		CommonAppDatabaseHelper duplicatedHelper = CommonAppDatabaseHelper
				.getInstance(this); // 使用单例模式
		// One writable handle serves every read and write in this activity, including the click
		// handlers.
		mDatabase = duplicatedHelper.getWritableDatabase();
		mBtnOk = (Button) findViewById(R.id.button_ok);
		mBtnCancel = (Button) findViewById(R.id.button_cancel);
		mSelectSize = (TextView) findViewById(R.id.select_size);
		mBtnOk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// Clears all saved selections first so that the table ends up holding just the
					// current list; if the delete fails, the error is only logged and the inserts
					// still run on top of the old rows.
					mDatabase.delete("check_app",
							null, null);
				} catch (SQLiteException e1) {
					e1.printStackTrace();
				}
				if (mCheckedList != null && mCheckedList.size() > 0) {
					for (int i = 0; i < mCheckedList.size(); i++) {
						// Each entry becomes one row with the package in "package" and the class
						// in "data2", the same columns LoadCheckDB reads back.
						ContentValues cv = new ContentValues();
						cv.put("package", mCheckedList.get(i).packageName);
						cv.put("data2", mCheckedList.get(i).className);
						mDatabase.insert(
								"check_app", null,
								cv);
					}
				}
				finish();
			}
		});
		mBtnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		mNoRecentTask = (TextView) findViewById(R.id.no_recent_task);
		mView = findViewById(R.id.grid_area);
		mDividerGrid = findViewById(R.id.divider_grid);
		mShowRecentTaskGridView = (GridView) findViewById(R.id.recenttasklist);
		mShowRecentTaskGridView.setScrollContainer(true);
		mAllappGridview = (GridView) findViewById(R.id.allapplist);
		mAllappGridview.setScrollContainer(true);

		// Order matters: queryAppInfo compares against mRecentTasks to keep an app out of both
		// grids, and LoadCheckDB then fills the selection that both adapters highlight.
		mRecentTasks = getRecetTaskItems2();
		queryAppInfo();
		LoadCheckDB();

		// A null list and an empty list both show the empty-state text and hide the upper grid and
		// its divider; the upper adapter is then never created.
		if (mRecentTasks == null) {
			mNoRecentTask.setVisibility(View.VISIBLE);
			mShowRecentTaskGridView.setVisibility(View.GONE);
			mDividerGrid.setVisibility(View.GONE);
		} else if (mRecentTasks.size() < 1) {
			mNoRecentTask.setVisibility(View.VISIBLE);
			mShowRecentTaskGridView.setVisibility(View.GONE);
			mDividerGrid.setVisibility(View.GONE);
		} else {
			mRecentTaskAdapter = new RecentTaskAdapter(this, mRecentTasks);
			mShowRecentTaskGridView.setAdapter(mRecentTaskAdapter);
		}

		// The lower grid is always given an adapter, even when mAllApp is empty.
		mAllappAdapter = new AllAppAdapter(this, mAllApp);
		mAllappGridview.setAdapter(mAllappAdapter);

		setColumn();
		updateSelect();
	}

	/**
	 * Formats the selection count into the label string; a null or empty list shows 0.
	 */
	private void updateSelect() {
		String select = getResources().getString(R.string.customapp_select);
		int size = 0;
		if (mCheckedList != null && mCheckedList.size() > 0)
			size = mCheckedList.size();
		String hasSelect = String.format(select, size);
		mSelectSize.setText(hasSelect);
	}

	private void postToast() {
		Toast.makeText(this, R.string.select_more_6, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reloads the saved selection newest first (_id DESC) and drops apps that are now in the
	 * hidden folder; on a query error the list stays empty.
	 */
	private void LoadCheckDB() {
		mCheckedList.clear();
		Cursor cursor = null;
		try {
			cursor = mDatabase.query("check_app",
					null, null, null, null, null, "_id DESC");
			// A null cursor or zero rows leaves the selection empty; the finally block still
			// closes the cursor.
			if (cursor == null || cursor.getCount() <= 0)
				return;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String str = cursor.getString(cursor
						.getColumnIndex("package"));
				String strName = cursor.getString(cursor
						.getColumnIndex("data2"));
				if (!isHiddenApp(strName)) {
					packageInfo pgi = new packageInfo(str, strName);
					mCheckedList.add(pgi);
				}
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * Uses 3 columns when the machine type is -1 and 6 otherwise, then sizes the grid area from
	 * orientation-specific dimensions; both grids get the same column count, and the lower grid
	 * gets 15px row spacing.
	 */
	private void setColumn() {
		if (null == mShowRecentTaskGridView)
			return;
		if(SettingsValue.getCurrentMachineType(this)== -1){
			mColumns = 3;
		}else{
			mColumns = 6;
		}
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Mutates the existing layout params in place; the requestLayout at the end is what
			// makes the new size take effect.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView
					.getLayoutParams();
			lp.width = (int) getResources().getDimension(
					R.dimen.customdialog_width_land);
			lp.height = (int) getResources().getDimension(
					R.dimen.customdialog_heigh_land);
			mShowRecentTaskGridView.setNumColumns(mColumns);
			mAllappGridview.setNumColumns(mColumns);
			mAllappGridview.setVerticalSpacing(15);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView
					.getLayoutParams();
			lp.width = (int) getResources().getDimension(
					R.dimen.customdialog_width_port);
			lp.height = (int) getResources().getDimension(
					R.dimen.customdialog_heigh_port);
			mShowRecentTaskGridView.setNumColumns(mColumns);
			mAllappGridview.setNumColumns(mColumns);
			mAllappGridview.setVerticalSpacing(15);
		}

		getWindow().getDecorView().requestLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setColumn();
	}

	protected Intent getIntentForPosition(int position) {
		RecentTaskItem item = (RecentTaskItem) mRecentTaskAdapter
				.getItem(position);
		return item.getIntent();
	}

	/**
	 * Builds the upper list from "common_app" sorted by count. For example, 4 rows give up to 4
	 * items, 10 rows give items from only the top 6, and 0 rows reach the final return null after
	 * the finally block closes the cursor. A row becomes an item only if its class is not hidden
	 * and the launcher model resolves a shortcut for the package/class intent.
	 */
	private List<ItemInfo> getRecetTaskItems2() {
		LauncherAppState app = LauncherAppState.getInstance();
		LauncherModel launcherModel = app.getModel();
		Launcher launcher = null;
		if (launcherModel != null) {
			launcher = launcherModel.getLauncherInstance();
		}
		PackageManager packageManager = getPackageManager();
		ArrayList<ItemInfo> packageList = new ArrayList<ItemInfo>();
		Cursor cursor = null;
		try {
			cursor = mDatabase.query("common_app",
					null, null, null, null, null, "count DESC");
			if (cursor == null)
				return packageList;
			if (cursor.getCount() > 0 && cursor.getCount() <= mLimit + 1 ) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String str = cursor.getString(cursor
							.getColumnIndex("package"));
					// A data1 value of 1 marks the item as pre-checked; this branch reads the
					// column as an int.
					boolean ischeck = (cursor.getInt(cursor
							.getColumnIndex("data1")) == 1) ? true
							: false;
					String strclass = cursor
							.getString(cursor
									.getColumnIndex("data2"));
					Intent intent = new Intent();
					intent.setClassName(str, strclass);
					if (!isHiddenApp(strclass)) {
						ShortcutInfo shortcutInfo = launcher.getModel()
								.getShortcutInfo(packageManager, intent,
										launcher);
						if (shortcutInfo != null) {
							BitmapDrawable drawicon = new BitmapDrawable(
									getResources(), shortcutInfo
											.getIcon(LauncherAppState
													.getInstance()
													.getIconCache()));
							packageInfo pginfo = new packageInfo(str, strclass);
							ItemInfo itemInfo = new ItemInfo(str, drawicon,
									intent, shortcutInfo.title, ischeck,
									shortcutInfo, strclass, pginfo);
							packageList.add(itemInfo);
						}
					}
				}
				return packageList;
			} else if (cursor.getCount() > mLimit + 1) {
				for (int i = 0; i < mLimit + 1; i++) {
					cursor.moveToPosition(i);
					String str = cursor.getString(cursor
							.getColumnIndex("package"));
					// The same flag is read here as text and parsed to a number before it is
					// compared with 1.
					boolean ischeck = (Integer
							.valueOf((cursor
									.getString(cursor
											.getColumnIndex("data1"))))) == 1;
					String strclass = cursor
							.getString(cursor
									.getColumnIndex("data2"));
					Intent intent = new Intent();
					intent.setClassName(str, strclass);
					if (!isHiddenApp(strclass) && intent != null) {
						ShortcutInfo shortcutInfo = launcher.getModel()
								.getShortcutInfo(packageManager, intent,
										launcher);
						if (shortcutInfo != null) {
							BitmapDrawable drawicon = new BitmapDrawable(
									getResources(), shortcutInfo
											.getIcon(LauncherAppState
													.getInstance()
													.getIconCache()));
							packageInfo pginfo = new packageInfo(str, strclass);
							ItemInfo itemInfo = new ItemInfo(str, drawicon,
									intent, shortcutInfo.title, ischeck,
									shortcutInfo, strclass, pginfo);
							packageList.add(itemInfo);
						}
					}
				}
				return packageList;
			}

		} finally {
			if (null != cursor)
				cursor.close();
		}
		return null;

	}

	/**
	 * Returns true only when a shortcut in the launcher's hidden folder launches exactly this
	 * class name; a null or empty name, or a missing or empty folder, gives false. Package names
	 * are not compared.
	 */
	public static boolean isHiddenApp(String strclass) {
		if (strclass == null || strclass.isEmpty()) {
			return false;
		}

		LauncherAppState app = LauncherAppState.getInstance();
		LauncherModel launcherModel = app.getModel();
		FolderInfo folderInfo = launcherModel.getHiddenFolderInfo();
		if (folderInfo != null && folderInfo.contents != null && folderInfo.contents.size() > 0) {
			for (ShortcutInfo info : folderInfo.contents) {
				if (info.intent != null && info.intent.getComponent().getClassName().equals(strclass)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for a non-positive limit; otherwise returns up to limit recent tasks from
	 * ActivityManager with no extra flags.
	 */
	private List<ActivityManager.RecentTaskInfo> getRecentTasks(int limit) {
		if (limit <= 0)
			return null;
		final ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRecentTasks(limit, 0);
	}

	/**
	 * Rebuilds the lower list from launcher favourites with itemType 0 by parsing each stored
	 * intent URI. It skips rows with no intent, an unparseable URI, no resolvable shortcut or
	 * shortcut item type 8, then hidden apps, then apps already in mRecentTasks. Items it adds
	 * always start unchecked.
	 */
	public void queryAppInfo() {
		mAllApp.clear();
		PackageManager packageManager = this.getPackageManager();
		LauncherAppState app = LauncherAppState.getInstance();
		LauncherModel launcherModel = app.getModel();
		Launcher launcher = null;
		if (launcherModel != null) {
			launcher = launcherModel.getLauncherInstance();
		}
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null,
				"itemType=?", new String[] { String.valueOf(0) }, null);
		try {
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					final int intentIndex = c
							.getColumnIndexOrThrow("intent");
					String intentDescription = c.getString(intentIndex);
					if (intentDescription != null) {
						Intent intent = null;
						try {
							intent = Intent.parseUri(intentDescription, 0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
						if (intent == null)
							continue;
						ShortcutInfo shortcutInfo = launcher.getModel()
								.getShortcutInfo(packageManager, intent,
										launcher);
						if (shortcutInfo == null
								|| (shortcutInfo != null && shortcutInfo.itemType == 8))
							continue;
						boolean hiden = isHiddenApp(intent.getComponent()
								.getClassName());
						if (!hiden) {
							boolean hasContainer = false;
							if (mRecentTasks != null && mRecentTasks.size() > 0) {
								for (int j = 0; j < mRecentTasks.size(); j++) {
									ItemInfo recentApps = mRecentTasks.get(j);
									// Both package and class must match, so the same class under
									// another package still appears in the lower grid.
									if (recentApps.packageName
											.equals(shortcutInfo.packageName)
											&& recentApps.getIntent()
													.getComponent()
													.getClassName()
													.equals(intent
															.getComponent()
															.getClassName())) {
										hasContainer = true;
										break;
									}
								}
							}
							if (!hasContainer) {
								BitmapDrawable drawicon = new BitmapDrawable(
										getResources(), shortcutInfo
												.getIcon(LauncherAppState
														.getInstance()
														.getIconCache()));
								packageInfo pginfo = new packageInfo(intent
										.getComponent().getPackageName(),
										intent.getComponent().getClassName());
								ItemInfo itemInfo = new ItemInfo(
										shortcutInfo.packageName, drawicon,
										intent, shortcutInfo.title, false,
										shortcutInfo, intent.getComponent()
												.getClassName(), pginfo);
								mAllApp.add(itemInfo);
							}
						}
					}
				}
			}
		} finally {
			if (null != c)
				c.close();
		}
	}

	/**
	 * Label, icon and launch intent taken from a shortcut; the icon wraps the shortcut's bitmap
	 * from the shared icon cache.
	 */
	private static class RecentTaskItem {
		CharSequence label;
		Drawable icon;
		Intent baseIntent;

		RecentTaskItem(Context context, PackageManager pm,
				ShortcutInfo shortcutInfo, Intent baseintent, Boolean check) {
			label = shortcutInfo.title;
			baseIntent = baseintent;

			LauncherApplication app = (LauncherApplication) context.getApplicationContext();
			icon = new BitmapDrawable(app.getResources(), shortcutInfo
					.getIcon(LauncherAppState.getInstance()
							.getIconCache()));
		}

		Intent getIntent() {
			return baseIntent;
		}

	}

	/**
	 * Package/class pair stored as a selection entry. Lookups compare className, but
	 * ArrayList.remove(Object) compares by identity because equals is not overridden here.
	 */
	class packageInfo {
		String packageName;
		String className;

		packageInfo(String packageName, String className) {

			this.packageName = packageName;
			this.className = className;
		}

	}

	/**
	 * One grid cell's data. ispress carries the data1 flag for upper items and false for lower
	 * items, and packageInfo is the entry added to mCheckedList when the cell is clicked.
	 */
	private static class ItemInfo {
		CharSequence label;
		Drawable icon;
		Intent baseIntent;
		String packageName;
		boolean ispress;
		ShortcutInfo info;
		String className;
		packageInfo packageInfo;

		ItemInfo(String packagename, Drawable icon, Intent baseintent,
				CharSequence label, Boolean check, ShortcutInfo info,
				String className, packageInfo packageInfo) {
			this.label = label;
			baseIntent = baseintent;
			this.icon = icon;
			ispress = check;
			packageName = packagename;
			this.info = info;
			this.className = className;
			this.packageInfo = packageInfo;
		}

		Intent getIntent() {
			return baseIntent;
		}

		public boolean ispress() {
			return ispress;
		}
	}

	/**
	 * Backed directly by the list passed in, not a copy. The inflater comes from the launcher
	 * instance and stays null when the launcher model is absent.
	 */
	private class AllAppAdapter extends BaseAdapter {

		private final List<ItemInfo> mItems;
		public LayoutInflater mInflater;
		private Context mContext;

		public AllAppAdapter(Context context, List<ItemInfo> items) {
			mItems = items;
			mContext = context;
			LauncherAppState app = LauncherAppState.getInstance();
			LauncherModel launcherModel = app.getModel();
			if (launcherModel != null) {
				mInflater = (LayoutInflater) launcherModel.getLauncherInstance()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Active-icon apps under the default theme get a freshly inflated ActiveIconView on every
		 * call, without reusing convertView. Other apps reuse convertView unless it is an
		 * ActiveIconView, because the cast below needs the plain application layout.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShortcutInfo info = mItems.get(position).info;
			if (info.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mContext)) {
				View iconView = ActiveIconUtil.getActiveIconView(mContext, info.packageName, info,
						LauncherAppState.getInstance().getIconCache());
				final ActiveIconView active = (ActiveIconView) (mInflater.inflate(
						R.layout.application_active_icon, parent, false));
				active.applyFromShortcutInfoForT9(info, iconView, true);
				active.setTag(info);
				active.setScaleX(0.9f);
				active.setScaleY(0.9f);
				active.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// isContain already removes the matching entry from mCheckedList, so this
						// branch deselects; the following remove deletes this item's own entry
						// object if it is still held.
						if (isContain(mCheckedList, mItems.get(position).packageInfo)) {
							mCheckedList.remove(mItems.get(position).packageInfo);
							active.removeBG();
						} else {
							// Blocks only at 6 or more entries: a click at 5 entries makes 6, and
							// a click at 6 shows the toast.
							if (mCheckedList.size() > mLimit) {
								postToast();
								return;
							}
							mCheckedList.add(mItems.get(position).packageInfo);
							active.setBG();
						}
						updateSelect();

					}
				});
				// Uses the non-removing lookup, so rebinding a cell only sets its background and
				// never changes the selection.
				if (isContainNotRemove(mCheckedList, mItems.get(position).packageInfo))
					active.setBG();
				else
					active.removeBG();
				return active;
			}
			BubbleTextView btv;
			if (convertView == null || convertView instanceof ActiveIconView) {
				btv = (BubbleTextView) mInflater.inflate(R.layout.application,	null);
			} else {
				btv = (BubbleTextView) convertView;
			}
			btv.setTag(info);

			btv.setScaleX(0.9f);
			btv.setScaleY(0.9f);

			btv.applyFromShortcutInfoForT9(info, LauncherAppState
					.getInstance().getIconCache(), true);
			final BubbleTextView view = btv;
			btv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The deselection already happened inside isContain; only the background is
					// cleared here.
					if (isContain(mCheckedList, mItems.get(position).packageInfo)) {
						view.removeBG();
					} else {
						if (mCheckedList.size() > mLimit) {
							postToast();
							return;
						}
						mCheckedList.add(mItems.get(position).packageInfo);
						view.setBG();
					}
					updateSelect();

				}
			});
			if (isContainNotRemove(mCheckedList, mItems.get(position).packageInfo))
				btv.setBG();
			else
				btv.removeBG();
			return btv;
		}
	}

	/**
	 * Mirrors AllAppAdapter over the upper list. Both grids share mCheckedList, so selections in
	 * either grid count toward the same cap and the same saved table.
	 */
	private class RecentTaskAdapter extends BaseAdapter {

		private final List<ItemInfo> mItems;
		public LayoutInflater mInflater;
		private Context mContext;

		public RecentTaskAdapter(Context context, List<ItemInfo> items) {
			mItems = items;
			mContext = context;
			LauncherAppState app = LauncherAppState.getInstance();
			LauncherModel launcherModel = app.getModel();
			if (launcherModel != null) {
				mInflater = (LayoutInflater) launcherModel.getLauncherInstance()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ShortcutInfo info = mItems.get(position).info;
			if (info.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mContext)) {
				View iconView = ActiveIconUtil.getActiveIconView(mContext, info.packageName, info,
						LauncherAppState.getInstance().getIconCache());
				final ActiveIconView active = (ActiveIconView) (mInflater.inflate(
						R.layout.application_active_icon, parent, false));
				active.applyFromShortcutInfoForT9(info, iconView, true);
				active.setTag(info);
				active.setScaleX(0.9f);
				active.setScaleY(0.9f);
				active.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// As in the lower grid, isContain has already removed the entry, so only
						// the background is reset.
						if (isContain(mCheckedList, mItems.get(position).packageInfo)) {
							active.removeBG();
						} else {
							if (mCheckedList.size() > mLimit) {
								postToast();
								return;
							}
							mCheckedList.add(mItems.get(position).packageInfo);
							active.setBG();
						}
						updateSelect();

					}
				});
				if (isContainNotRemove(mCheckedList, mItems.get(position).packageInfo))
					active.setBG();
				else
					active.removeBG();
				return active;
			}

			BubbleTextView btv;
			// A recycled ActiveIconView cannot be cast to BubbleTextView, so a plain cell is
			// inflated instead.
			if (convertView == null || convertView instanceof ActiveIconView) {
				btv = (BubbleTextView) mInflater.inflate(R.layout.application, null);
			} else {
				btv = (BubbleTextView) convertView;
			}
			btv.setTag(info);

			btv.setScaleX(0.9f);
			btv.setScaleY(0.9f);

			btv.applyFromShortcutInfoForT9(info, LauncherAppState
					.getInstance().getIconCache(), true);
			final BubbleTextView view = btv;
			btv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isContain(mCheckedList, mItems.get(position).packageInfo)) {
						view.removeBG();
					} else {
						if (mCheckedList.size() > mLimit) {
							postToast();
							return;
						}
						mCheckedList.add(mItems.get(position).packageInfo);
						view.setBG();
					}
					updateSelect();

				}
			});
			// Reflects the current selection on recycled views, which may still carry another
			// item's background.
			if (isContainNotRemove(mCheckedList, mItems.get(position).packageInfo))
				btv.setBG();
			else
				btv.removeBG();
			return btv;
		}

	}

	/** Returns whether the class is in the list; if so, it is also removed from the checked list. */
	private boolean isContain(ArrayList<packageInfo> list, packageInfo info) {
		// Matches on class name and removes from mCheckedList rather than from list; callers pass
		// mCheckedList, so they are the same list. Breaking right after the removal keeps the
		// for-each iterator from throwing ConcurrentModificationException.
		boolean hasContain = false;
		if (list != null && list.size() > 0) {
			for (packageInfo listinfo : list) {
				if (listinfo.className.equals(info.className)) {
					hasContain = true;
					mCheckedList.remove(listinfo);
					break;
				}
			}
		}
		return hasContain;
	}

	/**
	 * Same class-name match, without changing the list; used when drawing cells.
	 */
	private boolean isContainNotRemove(ArrayList<packageInfo> list, packageInfo info) {
		boolean hasContain = false;
		if (list != null && list.size() > 0) {
			for (packageInfo listinfo : list) {
				if (listinfo.className.equals(info.className)) {
					hasContain = true;
					break;
				}
			}
		}
		return hasContain;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent; the two calls are paired across onResume and
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
