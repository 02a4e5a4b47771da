/*
 * Shows the launchable apps as a vertical list with one row per letter section, each row holding a
 * three-column grid of icons, plus a letter bar for jumping and a search box that filters the
 * list. After inflation, setup builds the views and the adapter, then resetData posts message 2 so
 * that initData groups the apps and resetAllView rebuilds every row. Typed text goes to
 * SearcherExtractor, and mHandler turns the result list into new sections; clearing the box
 * reloads the full list through initHandler. The adapter holds the same mSections, mPositions and
 * mMap objects, so these are cleared and refilled in place rather than replaced.
 */
package com.lenovo.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.customui.LetterBarView;
import com.lenovo.launcher.customui.PinnedListView;
import com.lenovo.launcher.search2.SearcherExtractor;
import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllAppView extends RelativeLayout implements TextWatcher{
	/**
	 * Device profile read in init; setup uses its status bar height as the top margin of the
	 * search bar.
	 */
	DeviceProfile grid;
	private PinnedListView pinnedListView;
	private LetterBarView mLetterBar;
	//所有应用Item
	List<AppInfo> list = new ArrayList<AppInfo>();
	//标题集合
	private List<String> mSections = new ArrayList<String>();
	private List<String> sectionTemps = new ArrayList<String>();
	//item数据
	private Map<String, List<AppInfo>> mMap = new HashMap<String, List<AppInfo>>();
	//位置
	private List<Integer> mPositions = new ArrayList<Integer>();
	
	private Launcher mXLauncher;
	private Context mContext;
	
	private EditText mSearchAppET;
	private ImageView mSearchDelIcon;
	
	/**
	 * Number of app cells in each grid row of a section.
	 */
	private static final int COLUMN = 3;
	/**
	 * Serves one list row per section, built ahead of time, and also drives the pinned header,
	 * section lookup and the letter bar's scroll state.
	 */
	public class Adapter extends BaseAdapter implements PinnedListView.PinnedAdapter,SectionIndexer,AbsListView.OnScrollListener{
		/**
		 * Row that getPinnedState treats as already pinned; only ever reset to -1 here.
		 */
		private int mLocationPosition = -1;// 置顶头部logo名称所处的位置索引
		private List<String> aSections;
		private List<Integer> aPositions;
		private Map<String, List<AppInfo>> aMap;
		/**
		 * Row view for each section that getView currently returns.
		 */
		private Map<String, View> aView = new HashMap<String, View>();
		/**
		 * Rows built by loadAllView for the full list, kept so setData can reuse them when the
		 * search box is emptied.
		 */
		private Map<String, View> allView = new HashMap<String, View>();
		private LayoutInflater inflater;
		private Context mContext;
		/**
		 * True while the last row is on screen, set in onScroll.
		 */
		boolean isLastRow = false;
		/**
		 * Every caller in this class passes mSections, mPositions and mMap, so the adapter and the
		 * outer view share these lists.
		 */
		public Adapter(Context context,List<String> Sections,List<Integer> Positions,Map<String, List<AppInfo>> map) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			aSections = Sections;
			aPositions = Positions;
			aMap = map;
			loadAllView();
			aView.putAll(allView);
		}
		/**
		 * Called by showAPP after a search or a reload; it swaps in the row views before
		 * notifyDataSetChanged so the list never asks for a section without a row.
		 */
		public void setData(List<String> Sections,List<Integer> Positions,Map<String, List<AppInfo>> map){
			aSections = Sections;
			aPositions = Positions;
			aMap = map;
			aView.clear();
			// Reuses the prebuilt full set of rows only when there is no search text and the
			// section count matches the one built at load time; otherwise rows are inflated again
			// for the new sections, such as search results.
			if(input.length() == 0 && allView.size() == mSections.size()){
				aView.putAll(allView);
			}else{
				loadDataView();
			}
			notifyDataSetChanged();
		}
		/**
		 * Rebuilds the cached full set from scratch, used after initData regroups all apps on
		 * message 2.
		 */
		public void resetAllData(List<String> Sections,List<Integer> Positions,Map<String, List<AppInfo>> map){
			aSections = Sections;
			aPositions = Positions;
			aMap = map;
			aView.clear();
			loadAllView();
			aView.putAll(allView);
			notifyDataSetChanged();
		}
		/**
		 * Inflates one row per section into allView, each with a header badge, the app grid and a
		 * vertical line to the left of the grid.
		 */
		private void loadAllView(){
			allView.clear();
			int i = 0;
			for (String aSection : aSections) {
				View itemView = inflater.inflate(R.layout.pinner_item, null);
				LinearLayout mHeaderParent = (LinearLayout) itemView.findViewById(R.id.header_parent);
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.head_width_and_height), (int) getResources().getDimension(R.dimen.head_width_and_height));
	            params.setMargins((int) getResources().getDimension(R.dimen.all_app_layout_marginleft), (int) getResources().getDimension(R.dimen.all_app_head_margintop), (int) getResources().getDimension(R.dimen.head_app_space_margin), 0);
	            mHeaderParent.setLayoutParams(params);
				TextView mHeaderText = (TextView) itemView.findViewById(R.id.header_text);
				LinearLayout appSpace = (LinearLayout) itemView.findViewById(R.id.app_grid);
				mHeaderText.setText(aSection);
				List<AppInfo> infos = aMap.get(aSection);
				// Drops any child views before the grid is filled from the section's apps.
				appSpace.removeAllViewsInLayout();
				addAppInSpace(infos, appSpace);
				TextView mHeadLine = (TextView) itemView.findViewById(R.id.head_line);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.all_app_head_line), LinearLayout.LayoutParams.MATCH_PARENT);
				textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.app_grid_space);
				// The line is stretched to the grid's bottom on every row but the last, so it
				// stops at the top of the final section.
				if(i!=aSections.size()-1){
					textParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.app_grid_space);
				}
				// Centres the line under the header badge: for example a left margin of 20, badge
				// size 40 and line width 2 give 20 + 20 - 1 = 39.
				int marginLeft = (int) getResources().getDimension(R.dimen.all_app_layout_marginleft) + ((int) getResources().getDimension(R.dimen.head_width_and_height))/2 - ((int) getResources().getDimension(R.dimen.all_app_head_line))/2;
				// Only the first row gets a top margin on its line.
				if(i==0){
					textParams.setMargins(marginLeft, (int) getResources().getDimension(R.dimen.list_item_margin_top_or_bottom), 0, 0);
				}else{
					textParams.setMargins(marginLeft,0, 0, 0);
				}
				mHeadLine.setLayoutParams(textParams);
				allView.put(aSection, itemView);
				i++;
			}
		}
		/**
		 * Same row building as loadAllView, but into aView, which setData has just cleared,
		 * leaving the cached full set untouched.
		 */
		private void loadDataView(){
			int i = 0;
			for (String aSection : aSections) {
				View itemView = inflater.inflate(R.layout.pinner_item, null);
				LinearLayout mHeaderParent = (LinearLayout) itemView.findViewById(R.id.header_parent);
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.head_width_and_height), (int) getResources().getDimension(R.dimen.head_width_and_height));
	            params.setMargins((int) getResources().getDimension(R.dimen.all_app_layout_marginleft), (int) getResources().getDimension(R.dimen.all_app_head_margintop), (int) getResources().getDimension(R.dimen.head_app_space_margin), 0);
	            mHeaderParent.setLayoutParams(params);
				TextView mHeaderText = (TextView) itemView.findViewById(R.id.header_text);
				LinearLayout appSpace = (LinearLayout) itemView.findViewById(R.id.app_grid);
				mHeaderText.setText(aSection);
				List<AppInfo> infos = aMap.get(aSection);
				appSpace.removeAllViewsInLayout();
				addAppInSpace(infos, appSpace);
				TextView mHeadLine = (TextView) itemView.findViewById(R.id.head_line);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.all_app_head_line), LinearLayout.LayoutParams.MATCH_PARENT);
				textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.app_grid_space);
				if(i!=aSections.size()-1){
					textParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.app_grid_space);
				}
				
				int marginLeft = (int) getResources().getDimension(R.dimen.all_app_layout_marginleft) + ((int) getResources().getDimension(R.dimen.head_width_and_height))/2 - ((int) getResources().getDimension(R.dimen.all_app_head_line))/2;
				
				if(i==0){
					textParams.setMargins(marginLeft, (int) getResources().getDimension(R.dimen.list_item_margin_top_or_bottom), 0, 0);
				}else{
					textParams.setMargins(marginLeft,0, 0, 0);
				}
				mHeadLine.setLayoutParams(textParams);
				aView.put(aSection, itemView);
				i++;
			}
		}
		@Override
		public int getCount() {
			// One list item per section, not per app; each item is a whole grid.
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int section = getSectionForPosition(position);
			String aSection = aSections.get(section);
			LinearLayout mHeaderParent = (LinearLayout) aView.get(aSection).findViewById(R.id.header_parent);
			// Shows the header only on a section's first row; with one row per section every row
			// shows it.
			if (getPositionForSection(section) == position) {
				mHeaderParent.setVisibility(View.VISIBLE);
			} else {
				mHeaderParent.setVisibility(View.INVISIBLE);
			}
			return aView.get(aSection);
		}
		
		/**
		 * Lays out the apps in rows of COLUMN cells; null or empty input leaves the grid empty.
		 */
		private void addAppInSpace(List<AppInfo> infos,LinearLayout space){
			if(infos == null || infos.isEmpty() || space == null){
				return;
			}
			// The cells also get weight 1, so the row's width is shared out equally among the
			// three cells whatever width is read here.
			int itemWidth = space.getWidth()/COLUMN;
			int rowCount;
			// Rounds up: 7 apps give 7 / 3 = 2 with 7 % 3 = 1 left over, so 3 rows, the last
			// holding one app.
			if(infos.size()%COLUMN>0){
				rowCount = infos.size()/COLUMN + 1;
			}else{
				rowCount = infos.size()/COLUMN;
			}
			int preIndex = 0;
			for(int i = 0; i < rowCount; i++){
				LinearLayout rowLinear = new LinearLayout(mContext);
				rowLinear.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowLp.setMargins(0, 0, 0, 0);
				rowLinear.setLayoutParams(rowLp);
				for(int j = 0; j < COLUMN; j++){
					if(preIndex<infos.size()){
						final AppInfo info = infos.get(preIndex);
						final LinearLayout itemLayout;
						// The active-icon layout is used only when the app supports it and the
						// default theme is on; otherwise a plain bubble text icon is used.
						if(info.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mContext)){
							itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.app_item_active, null);
							ShortcutInfo si = new ShortcutInfo(info);
							// Title is passed through with the current search text so matched
							// characters can be marked.
							si.title = LoadData.getInstance(getContext()).getAllAPPColorString(info, input,si.title.toString());
							View view = ActiveIconUtil.getActiveIconView(mContext,info.packageName,si,LauncherAppState.getInstance().getIconCache());
							ActiveIconView active = (ActiveIconView) itemLayout.findViewById(R.id.activeIcon);
							active.applyFromShortcutInfoForAllApp(si, view);
						}else{
							itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
							BubbleTextView appTextView = (BubbleTextView) itemLayout.findViewById(R.id.bubleTextView);
							ShortcutInfo si = new ShortcutInfo(info);
							si.title = LoadData.getInstance(getContext()).getAllAPPColorString(info, input,si.title.toString());
							appTextView.applyFromShortcutInfoForAllApp(mContext, si, LauncherAppState.getInstance().getIconCache());
						}
						itemLayout.setOnClickListener(new  OnClickListener() {
							@Override
							public void onClick(View v) {
								ComponentName mComponetName = info.componentName;
								startSearchApp(mComponetName);
							}
						});
						// Tag is the app's index within its section, not within the whole list.
						itemLayout.setTag(preIndex);
						LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						itemLp.weight = 1.0f;
						itemLp.gravity = Gravity.CENTER;
						itemLayout.setLayoutParams(itemLp);
						rowLinear.addView(itemLayout);
						preIndex++;
					}else{
						// Fills the rest of the last row with invisible cells so its apps keep the
						// same width and column as the rows above.
						final LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
						LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						itemLp.weight = 1.0f;
						itemLp.gravity = Gravity.CENTER;
						itemLayout.setLayoutParams(itemLp);
						itemLayout.setVisibility(View.INVISIBLE);
						rowLinear.addView(itemLayout);
					}
				}
				space.addView(rowLinear);
			}
		}

		@Override
		public int getPinnedState(int position) {
			if (mSections.size() <= 0) {
				position = -1;
			}
			if (position < 0 || (mLocationPosition != -1 && mLocationPosition == position)) {
				return 0;
			}
			mLocationPosition = -1;
			int section = getSectionForPosition(position);
			int nextSectionPosition = getPositionForSection(section + 1);
			// With one row per section, section s starts at row s + 1 after row s, so every row
			// but the last returns 2; the last gets -1 from getPositionForSection and returns 1.
			if (nextSectionPosition != -1 && position == nextSectionPosition- 1) {
				return 2;
			}
			return 1;
		}
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			if (mSections.size() <= 0) {
				return;
			}
			int realPosition = position;
			int section = getSectionForPosition(realPosition);
			String title = (String) getSections()[section];
			if(title.equals("\u8350")){
				Drawable findDraw = getResources().getDrawable(R.drawable.allapp_head_find_icon);
				((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.INVISIBLE);
				// setBackground exists from API 16; older versions use setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					header.setBackground(findDraw);
				}else{
					header.setBackgroundDrawable(findDraw);
				}
			}else{
				Drawable normalDraw = getResources().getDrawable(R.drawable.allapp_head);
				((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
				((TextView) header.findViewById(R.id.friends_list_header_text)).setVisibility(View.VISIBLE);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					header.setBackground(normalDraw);
				}else{
					header.setBackgroundDrawable(normalDraw);
				}
			}
		}
		
		@Override
		public Object[] getSections() {
			// Reads the outer mSections, which is the same list as aSections here.
			return mSections.toArray();
		}
		@Override
		public int getPositionForSection(int sectionIndex) {
			// Out-of-range section indices give -1, which getPinnedState uses to spot the last
			// section.
			if (sectionIndex < 0 || sectionIndex >= mSections.size()) {
				return -1;
			}
			return mPositions.get(sectionIndex);
		}
		@Override
		public int getSectionForPosition(int position) {
			if (position < 0 || position >= getCount()) {
				return -1;
			}
			// Finds the last section whose first row is at or before the position: with positions
			// [0, 3, 5], row 4 is not found, binarySearch returns -3, and -(-3) - 2 gives section
			// 1.
			int index = Arrays.binarySearch(aPositions.toArray(),position);
			return index >= 0 ? index : -index - 2;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Tells the letter bar whether the list is being moved, true for a finger drag or
			// fling and false once it comes to rest.
			if (scrollState == SCROLL_STATE_IDLE) {
				mLetterBar.setTouch(false);
			} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				mLetterBar.setTouch(true);
			} else if (scrollState == SCROLL_STATE_FLING){
				mLetterBar.setTouch(true);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			//这里确定首字母吸顶位置
			if (view instanceof PinnedListView) {
				((PinnedListView) view).configureHeaderView(firstVisibleItem);
				((PinnedListView) view).getVisibleItemMessage(firstVisibleItem, visibleItemCount);
			}
			// Last row is visible when the first visible index plus the visible count reaches the
			// total, and only if the list is not empty.
			if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){
				isLastRow = true;//标志已经加载到列表结尾
			}else{
				isLastRow = false;
			}
		}
	}
	
	public AllAppView(Context context) {
		super(context);
		init(context);
	}
	public AllAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public AllAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Runs for each constructor; views are not looked up here because child views exist only after
	 * onFinishInflate.
	 */
	private void init(Context context){
		mContext = context;
		LauncherAppState app = LauncherAppState.getInstance();
		grid = app.getDynamicGrid().getDeviceProfile();
		mLoadData = LoadData.getInstance(mContext);
	}
	private LoadData mLoadData;
	public static final int INIT_DATA = 1;
	/**
	 * Safe to call from another thread, since only a message is posted to the handler.
	 */
	public void resetData() {
		// Message 2 rebuilds data and rows together on the main thread, so the list never reads
		// sections whose rows are not built yet.
		allAppViewHandler.sendEmptyMessage(2);
	}
	/**
	 * Needs setup to have run already, since it touches the search box found there.
	 */
	public void setLauncher(Launcher xLauncher) {
		mXLauncher = xLauncher;
		//默认隐藏其他所有view
		mXLauncher.hideLayout();
		mSearchAppET.setCursorVisible(true);
	}
	/**
	 * Handler on the thread that creates the view; message 0 forwards to resetData, which posts
	 * message 2.
	 */
	public Handler allAppViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				resetData();
				break;
			case 2:
				initData();
				resetAllView();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Views are looked up and the adapter built before the first data load is posted, so message 2
	 * finds the adapter and letter bar in place.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setup();
		resetData();
	}
	/**
	 * Does nothing until setup has created the adapter and letter bar.
	 */
	public void resetAllView(){
		if(adapter != null && mLetterBar != null){
			adapter.resetAllData(mSections, mPositions, mMap);
			mLetterBar.setData(mSections);
		}
	}
	/**
	 * Puts the find app first, if present, then the items from getItems(true), and regroups them
	 * into sections.
	 */
	private void initData() {
		list.clear();
		if(mLoadData.findAppInfo != null){
			list.add(mLoadData.findAppInfo);
		}
		list.addAll(mLoadData.getItems(true));
		getData(list);
	}
	private static final String FORMAT = "^[a-z,A-Z].*$";
	/**
	 * Groups apps by the upper-cased first character of their first pinyin set: letters become
	 * their own section, and anything else goes under #.
	 */
	private void getData(List<AppInfo> list) {
		mSections.clear();
		mMap.clear();
		mPositions.clear();
		for (AppInfo appInfo : list) {
			// Hidden apps, the find app itself and apps whose first pinyin set is empty are left
			// out of every section.
			if(!mLoadData.isHideAppInfo(appInfo)){
				CharSequence title = appInfo.title;
				if(mLoadData.findAppInfo != null && title.equals(mLoadData.findAppInfo.title)){
					continue;
				}
				LinkedHashMap<Integer, Set<String>> map = appInfo.pingYinSet;
				Set<String> set = map.get(1);
				StringBuffer buf = new StringBuffer();
				for (String s : set) {
					buf.append(s);
				}
				if (buf.length() != 0) {
					String firstName = buf.toString().substring(0, 1).toUpperCase();
					if(firstName.matches(FORMAT)){
						if (mSections.contains(firstName)) {
							mMap.get(firstName).add(appInfo);
						} else {
							mSections.add(firstName);
							List<AppInfo> apps = new ArrayList<AppInfo>();
							apps.add(appInfo);
							mMap.put(firstName, apps);
						}
					}else{
						if (mSections.contains("#")) {
							mMap.get("#").add(appInfo);
						} else {
							mSections.add("#");
							List<AppInfo> apps = new ArrayList<AppInfo>();
							apps.add(appInfo);
							mMap.put("#", apps);
						}
					}
				}
			}
		}
		// Sorts section titles as strings, so # (code 35) comes before A (code 65).
		Collections.sort(mSections);
		if(mLoadData.findAppInfo != null && containsFind()){
			sectionTemps.clear();
			sectionTemps.addAll(mSections);
			mSections.clear();
			mSections.add("\u8350");
			mSections.addAll(sectionTemps);
			List<AppInfo> apps = new ArrayList<AppInfo>();
			apps.add(mLoadData.findAppInfo);
			mMap.put("\u8350", apps);
		}
		// One row per section, so positions are just 0, 1, 2 and so on.
		for (int i = 0; i < mSections.size(); i++) {
			mPositions.add(i);
		}
	}
	/**
	 * Compares by title, which matches how getData skips the find app.
	 */
	private boolean containsFind() {
		for (AppInfo app : list) {
			if(app.title.equals(mLoadData.findAppInfo.title)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Wires the letter bar, list, pinned header and search box; must run before any data load,
	 * since the adapter is created here.
	 */
	private void setup() {
		mSearchExtractor = SearcherExtractor.getInstance(mContext);
		mLetterBar = (LetterBarView) findViewById(R.id.letterBar);
		mLetterBar.setLetterBarBackground(getResources().getColor(R.color.letter_bg));//设置背景颜色
		mLetterBar.setLetterBarTextColor(getResources().getColor(R.color.letter_text_level_5),getResources().getColor(R.color.letter_text_level_1));//设置文字颜色
		mLetterBar.setData(mSections);
		mLetterBar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener() {
			@Override
			public void onLetterSelect(String s) {
				if(s.equalsIgnoreCase("\u8350")){
					pinnedListView.setSelection(0);
				} else if(s.equalsIgnoreCase("#")){
					pinnedListView.setSelection(mSections.indexOf("#"));
				} else{
					pinnedListView.setSelection(mSections.indexOf(s));
				}
			}
		});
		pinnedListView = (PinnedListView) findViewById(R.id.pinnedListView);
		// The adapter is both the list's data source and its scroll listener, so scrolling updates
		// the pinned header and letter bar.
		adapter = new Adapter(mContext, mSections, mPositions, mMap);
		pinnedListView.setAdapter(adapter);
		pinnedListView.setOnScrollListener(adapter);

		RelativeLayout listViewHead = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_head, pinnedListView, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.head_width_and_height), (int) getResources().getDimension(R.dimen.head_width_and_height));
		listViewHead.setLayoutParams(params);
		pinnedListView.setPinnedHeaderView(listViewHead);
		// As the list scrolls, the visible rows are passed to the letter bar to light up their
		// letters.
		pinnedListView.setVisibleItemListener(new PinnedListView.VisibleItemListener() {
			@Override
			public void getCurrentVisibleItem(int start, int count) {
				// 需要点亮所在pocket区域的字母
				mLetterBar.setFocusArea(start, count);
			}
		});
		
		mSearchAppET = (EditText)findViewById(R.id.search_app_et);
		mSearchAppET.addTextChangedListener(this);
		LauncherAppState.getInstance();
		mSearchAppET.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mSearchAppET.setCursorVisible(true);//当点击edittext的时候，再显示光标
			}
		});
		/*搜索栏顶部留出状态栏高度*/
		LinearLayout searchSpace = (LinearLayout) findViewById(R.id.search_app_space);
		// Search bar sits below the status bar by the device profile's statusBarPx.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.all_app_search_space_height));
		lp.setMargins((int) getResources().getDimension(R.dimen.all_app_layout_marginleft), grid.statusBarPx, (int) getResources().getDimension(R.dimen.all_app_layout_marginright), 0);
		searchSpace.setLayoutParams(lp);
		mSearchDelIcon = (ImageView) findViewById(R.id.search_del_icon);
		// Clears the text only when there is some, which in turn reloads the full list through
		// afterTextChanged.
		mSearchDelIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mSearchAppET.getText().toString().length() > 0){
					mSearchAppET.setText("");
				}
			}
		});
	}
	
	//responsible for show/hide the whole all app view
	public void show(boolean show) {
		// Hiding clears the search text first, which posts a full reload, then restores the
		// workspace, hotseat and indicator.
		if (show) {
			mXLauncher.hideLayout();
			setVisibility(View.VISIBLE);
		} else {
			mSearchAppET.setText("");
			mXLauncher.getWorkspace().setVisibility(View.VISIBLE);
			mXLauncher.getHotseat().setVisibility(View.VISIBLE);
			mXLauncher.getHotseat().setAlpha(1.0f);
			mXLauncher.mIndicator.setVisibility(View.VISIBLE);
			setVisibility(View.INVISIBLE);
			mSearchAppET.setCursorVisible(false);
		}
	}
	/**
	 * Closes the view, drops the app's NEW badge if it has one, then launches its main activity.
	 */
	public void startSearchApp(ComponentName mComponetName){
		setVisibility(View.INVISIBLE);
		//don't search any more app after user clicked a app in searchResult
		mXLauncher.mSearchRunFlag = false;
		show(false);
		//消除NEW图标
		if(mXLauncher.getModel() != null 
				&& mXLauncher.getModel().getAllAppsList().isNewAddApk(mXLauncher,mComponetName.flattenToString())){
			mXLauncher.clearNewBg(mComponetName.flattenToString());
		}
		//launcher app
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the launch work from any Context, not only an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(mComponetName);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	private SearcherExtractor mSearchExtractor;
	/**
	 * Current search text, read by the adapter to mark matches in titles and to choose between
	 * cached and fresh rows.
	 */
	public String input = "";
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		input = s.toString();
		if (input.length() > 0){//文本框键入内容
			initHandler.removeMessages(INIT_DATA);
			mHandler.removeMessages(0);
			mSearchExtractor.extract(input, mHandler, 0);
			mSearchDelIcon.setVisibility(View.VISIBLE);
		}else {//文本框键入内容为空
			initHandler.removeMessages(INIT_DATA);
			mHandler.removeMessages(0);
			initHandler.sendEmptyMessage(INIT_DATA);
			mSearchDelIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reloads all apps and shows them when the search box becomes empty.
	 */
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA://文本框键入内容为空
				initData();
				showAPP();
				return;
			default:
			}
		}
	};
	/**
	 * Receives search results as message 2, with the matching apps in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2://文本框键入内容，数据库查询结果
				searchResult(msg);
				return;
			default:
			}
		}
	};
	@SuppressWarnings("unchecked")
	private void searchResult(Message msg) {
		list = (ArrayList<AppInfo>) msg.obj;
		if (list.size() > 0) {
			getData(list);
			showAPP();
		} else {
			list.clear();
			mSections.clear();
			mPositions.clear();
			mMap.clear();
			showAPP();
		}
	}
	private Adapter adapter;
	/**
	 * Pushes the current sections to the letter bar and adapter, then scrolls back to the first
	 * row.
	 */
	private void showAPP() {
		mLetterBar.setData(mSections);
		adapter.setData(mSections, mPositions, mMap);
		pinnedListView.setSelection(0);
	}
}
