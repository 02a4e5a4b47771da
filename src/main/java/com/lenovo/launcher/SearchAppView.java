/*
 * Shows a numeric-keypad (T9-style) app search panel over the launcher and launches or locates the
 * app the user picks. Keypad taps build a digit string in mImputStringBuilder and write it into
 * tv_search_title. The TextWatcher callback then runs LoadData.getSearchItems on a background
 * thread and posts a REFRESH_ADAPTER message to mHandler, which rebuilds SearchLocalAdapter on the
 * result grid. Tapping a result starts that app and long-pressing broadcasts a locate intent; both
 * add "package/class" to a process-wide history list that is persisted to SharedPreferences.
 * setLauncher must be called before show, startSearchApp or startSearchLocation, because each of
 * them dereferences mXLauncher.
 */
package com.lenovo.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.search2.SearchActivity;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchAppView extends RelativeLayout implements TextWatcher{
	private Context context;
	private Launcher mXLauncher;
	/**
	 * Handler message codes: SHOW_TOAST hides tv_prompt; REFRESH_ADAPTER carries the result list
	 * in obj, a prompt mode in arg1 and the search sequence number in arg2.
	 */
	public static final int SHOW_TOAST = 10;
	public static final int REFRESH_ADAPTER = 11;
	/**
	 * Replaced by a new instance on every refresh rather than updated in place.
	 */
	public SearchLocalAdapter adapter;
	SharedPreferences searchLocationHistoryShare;	
	/**
	 * The whole history is stored under this one key as a single comma-separated string of
	 * "package/class" entries, built by saveHistory.
	 */
	private String SEARCH_LOCATION_HISTORY_SHARE_KEY = "keyword";
	/**
	 * Static, so every SearchAppView in the process shares one history list. onFinishInflate
	 * loads it afresh from the stored history.
	 */
	private static ArrayList<String> mLocationHistoryKeyword = new ArrayList<String>();
	private static final String SEARCH_LOCATION_APP_HISTORY_SHARE_NAME = "search_location_app";
	private static final String TAG = "SearchAppView";
	private PageGridView srv_search_result;
	public TextView tv_prompt,tv_search_title,tv_delete,search_no_data;
	private GridView gridview_search;
	private ImeAdapter imeAdapter = null;
	public Handler mHandler;
	/**
	 * Incremented once per searched text change so that stale REFRESH_ADAPTER results can be
	 * recognised and dropped.
	 */
	private int mSearchSeq = 0;
	/**
	 * Upper bound on history entries; addKeywordToHistory drops the oldest entry once the list
	 * reaches this size.
	 */
	private static final int SEARCH_HISTORY_MAX_LENGTH = 30;

	public SearchAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mImputStringBuilder = new StringBuilder();
		searchLocationHistoryShare = context.getSharedPreferences(SEARCH_LOCATION_APP_HISTORY_SHARE_NAME, Context.MODE_PRIVATE);
		// Writes an "exclude_from_backup" flag into the same preferences file; commit is
		// synchronous, so this disk write happens each time a view is constructed.
		searchLocationHistoryShare.edit().putBoolean("exclude_from_backup",true).commit();
	}
	
	public SearchAppView(Context context) {
		// Chains to the two-argument constructor with null attributes, which in turn passes
		// defStyle 0.
		this(context, null);
		
	}
	
	public SearchAppView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	public void setLauncher(Launcher xLauncher) {
		this.mXLauncher = xLauncher;
	}

	@Override
	protected void onFinishInflate() {
		// Consuming every touch on the panel keeps taps from falling through to the views beneath
		// it.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
		srv_search_result = (PageGridView) findViewById(R.id.search_result);
		tv_search_title = (TextView) findViewById(R.id.search_title);
		tv_search_title.addTextChangedListener(this);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		search_no_data = (TextView) findViewById(R.id.search_no_data);
		gridview_search = (GridView)findViewById(R.id.gridview_search);		
		// A transparent selector suppresses the grid's default highlight; each key's image is
		// itself a selector drawable, which supplies the pressed state.
		gridview_search.setSelector(new ColorDrawable(0));
		imeAdapter = new ImeAdapter(context);
		gridview_search.setAdapter(imeAdapter);
		final RelativeLayout search_result_parent =  (RelativeLayout) findViewById(R.id.search_result_parent);
		search_result_parent.setOnTouchListener(new OnTouchListener() {
					
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// downX and downY are fields, so the position recorded on ACTION_DOWN is still
				// available when ACTION_UP arrives; returning true for ACTION_DOWN is what makes
				// the view receive that later ACTION_UP.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					float y = motionEvent.getRawY() - downY;
					float x = Math.abs(motionEvent.getRawX() - downX);
					// a tap (no horizontal drag) outside the results closes the view
					if(x > ViewConfiguration.get(context).getScaledTouchSlop() || x < -ViewConfiguration.get(context).getScaledTouchSlop()) {
					}else {
						show(false);
					}
					break;
				}
				return true;
			}
		});
		// Clears the history in memory and in preferences, then shows an empty result grid.
		// Setting the title to "" also fires afterTextChanged, which runs an empty-query search;
		// if that search returns nothing, arg1 is 1 and the T9 hint is shown.
		tv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteHistory();
				adapter = new SearchLocalAdapter(mXLauncher, null);
				srv_search_result.setAdapter(adapter);
				tv_delete.setVisibility(View.GONE);
				tv_search_title.setText("");
				tv_search_title.setVisibility(View.VISIBLE);
			}
		});
		gridview_search.setOnItemClickListener(new ImeClickListener());
		gridview_search.setOnItemLongClickListener(new ImeLongClickListener());
		// The no-argument Handler binds to the looper of the thread running onFinishInflate, so
		// handleMessage touches the views on that thread even though searches post from worker
		// threads.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_ADAPTER:
					// An arg2 of 0 is always accepted. For example, typing "1" then "12" sends seq
					// 1 and seq 2; if seq 1's result arrives last, mSearchSeq is already 2, so it
					// is dropped.
					if (msg.arg2 != 0 && msg.arg2 != mSearchSeq) {
						break;
					}
					List<AppInfo> list = (List<AppInfo>)msg.obj;
					if (list == null || list.size() == 0) {
						// An empty result gets one of two prompts: arg1 2 (a non-empty query)
						// shows the no-data text, arg1 1 (an empty query) shows the T9 hint, and
						// any other value hides the prompt.
						if (msg.arg1 == 2) {
							search_no_data.setText(R.string.search_no_data);
							search_no_data.setVisibility(View.VISIBLE);
						}else if (msg.arg1 == 1) {
							search_no_data.setText(R.string.search_by_T9);
							search_no_data.setVisibility(View.VISIBLE);
						}else {
							search_no_data.setVisibility(View.INVISIBLE);
						}
					}else {
						search_no_data.setVisibility(View.INVISIBLE);
					}
					adapter = new SearchLocalAdapter(mXLauncher, list);
					srv_search_result.setAdapter(adapter);
					break;
				case SHOW_TOAST:
					tv_prompt.setVisibility(View.INVISIBLE);
					break;
				}
			};
		};
		// Rebuilds the shared keyword list from stored history in the same "package/class" form
		// that saveHistory writes. Setting the title to the history title does not start a search,
		// because afterTextChanged ignores exactly that text.
		List<AppInfo> historyList = LoadData.getInstance(mXLauncher).getItems(false);
		mLocationHistoryKeyword.clear();
		if (historyList != null && historyList.size() > 0) {
			tv_search_title.setText(R.string.search_history_title);
			tv_search_title.setVisibility(View.VISIBLE);
			tv_delete.setVisibility(View.VISIBLE);
			for (int i = 0; i < historyList.size(); i++) {
				ComponentName cn = historyList.get(i).componentName;
				mLocationHistoryKeyword.add(cn.getPackageName() + "/" + cn.getClassName());
			}
		}else{			
			search_no_data.setText(R.string.search_by_T9);	
			search_no_data.setVisibility(View.VISIBLE);	
		}
		adapter = new SearchLocalAdapter(context, historyList);
		srv_search_result.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
         
	/**
	 * Digits typed on the keypad, capped at 20 by ImeClickListener and mirrored into
	 * tv_search_title.
	 */
	public StringBuilder mImputStringBuilder;
	float downX = 0,downY = 0;
    /**
     * The text of the most recent search; updated only when afterTextChanged starts a search.
     */
    public String input = "";
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Hides the delete-history button as soon as the title holds typed digits instead of the
		// history heading.
		if (!context.getString(R.string.search_history_title).equals(s.toString())) {
			tv_delete.setVisibility(View.GONE);
			input = s.toString();
			// query and seq are copied into finals so the worker thread uses the values from this
			// keystroke, not whatever later keystrokes set.
			final String query = input;
			final int seq = ++mSearchSeq;
			// The search runs off the UI thread and posts its result through mHandler. Results
			// from earlier keystrokes can arrive after later ones; only the latest query's
			// results are shown.
			new Thread(){
				public void run() {
					super.run();
					List<AppInfo> list =  LoadData.getInstance(context).getSearchItems(query);
					if(mHandler != null){
						Message msg = Message.obtain();
						if (TextUtils.isEmpty(query)) {
							msg.arg1 = 1;
						}else {
							msg.arg1 = 2;
						}
						msg.arg2 = seq;
						msg.obj = list;
						msg.what = REFRESH_ADAPTER;
						mHandler.sendMessage(msg);
					}
				};
			}.start();
		}
	}
	
	
	/**
	 * Slides the keypad up into place from one grid height below, over 200 ms; only the keypad
	 * animates, and the listener does nothing.
	 */
	public void playStartAnim() {
		AnimationSet localAnimationSet = new AnimationSet(false);
		localAnimationSet.addAnimation(new  TranslateAnimation(0,0,gridview_search.getHeight(),0));
		localAnimationSet.setDuration(200);
		localAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}		
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		gridview_search.startAnimation(localAnimationSet);
	}
	
    /**
     * Slides the keypad down by the height of this whole view. The panel is hidden and the
     * launcher's search view cleared only when the 200 ms animation ends, not when this method
     * returns.
     */
    public void playEndAnim() {
    	AnimationSet localAnimationSet = new AnimationSet(false); 
    	localAnimationSet.addAnimation(new TranslateAnimation(0,0,0,this.getHeight()));
    	localAnimationSet.setDuration(200);
    	localAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mXLauncher.mSearchRunFlag = false;
				setVisibility(View.INVISIBLE);
				mXLauncher.clearSearchView();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
    	gridview_search.startAnimation(localAnimationSet);
	}
	
	/**
	 * true shows the panel immediately and animates the keypad in. false writes 0 to the
	 * "enter_search_app" system setting and then starts the exit animation, which does the actual
	 * hiding.
	 */
	public void show(boolean showOrHide) {
		if (showOrHide) {
			this.setVisibility(View.VISIBLE);
			playStartAnim();
		}else {
			Log.i("searchview", "xlauncher: "+mXLauncher);
			Settings.System.putInt(mXLauncher.getContentResolver(), "enter_search_app", 0);
			playEndAnim();
		}
	}
	
	public void startSearchApp(final ComponentName mComponetName){
		// show(false) plays the exit animation, which hides the view and calls clearSearchView
		// when it ends. The launch is posted so it runs after this call returns.
		mXLauncher.mSearchRunFlag = false;
		this.show(false);
		mHandler.post(new Runnable() {
			public void run() {
				String packageName = mComponetName.getPackageName();
				String className = mComponetName.getClassName();
				// History is saved before the launch, so the app is recorded even when
				// startActivity fails; both failure types show the same toast.
				saveHistory(packageName, className);
				try {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					// FLAG_ACTIVITY_NEW_TASK lets the launch work from any Context, not only an
					// Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setComponent(mComponetName);
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
				} catch (SecurityException e) {
					Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * The intent must carry a ComponentName extra under "component"; ViewOnLongClickListener
	 * builds one. The intent is broadcast unchanged after the history is saved.
	 */
	public void startSearchLocation(Intent intent) {	
		mXLauncher.mIsLocationEnd = false;
		this.show(false);
		ComponentName mComponetName = (ComponentName)intent.getParcelableExtra("component");
		String packageName = mComponetName.getPackageName();
		String className = mComponetName.getClassName();
		saveHistory(packageName, className);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Result grid adapter; a null list shows as zero items. Each cell is tagged with a
	 * ShortcutInfo, which both click listeners read back.
	 */
	class SearchLocalAdapter extends BaseAdapter {
		
		public LayoutInflater mInflater;
		public Context context;
		public List<AppInfo> list;
	    /**
	     * Only swaps the list reference and does not call notifyDataSetChanged, so callers must
	     * trigger the refresh themselves.
	     */
	    public void setData(List<AppInfo> list){
	    	this.list = list;
	    }
		public SearchLocalAdapter(Context context, List<AppInfo> list) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {			
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			AppInfo info = list.get(position);
			// Apps with an active icon under the default theme get a newly inflated ActiveIconView
			// on every call, without reusing convertView.
			if(info.isActiveIconApp()&&LauncherContext.isCurrentThemeIsDefaultTheme(context)){
				ShortcutInfo si = new ShortcutInfo(info);
				view =  ActiveIconUtil.getActiveIconView(context, info.packageName, 
					si, LauncherAppState.getInstance().getIconCache());				
				ActiveIconView activeIconView = (ActiveIconView) mInflater.inflate(R.layout.application_active_icon, parent, false);
				activeIconView.applyFromShortcutInfoForT9(si, view, false);				
				view = activeIconView;
				view.setTag(si);
				TextView mTextView = ((TextView)view.findViewById(R.id.app_name));
				mTextView.setText(info.title);			
				view.setOnClickListener(new ViewOnClickListener());
				view.setOnLongClickListener(new ViewOnLongClickListener());
			}else{
				BubbleTextView btv = null;
				// A recycled ActiveIconView cannot be cast to BubbleTextView, so it is treated
				// like a missing view and a fresh cell is inflated.
				if (convertView == null || convertView instanceof ActiveIconView) {
					btv = (BubbleTextView) mInflater.inflate(R.layout.application, null);
				}else {
					btv = (BubbleTextView) convertView;
				}
			
				ShortcutInfo si = new ShortcutInfo(info);
				btv.setTag(si);
				btv.setTextString(info.title);
				btv.applyFromShortcutInfoForT9(si, LauncherAppState.getInstance()
					.getIconCache(), false);
				view = btv;
				btv.setOnClickListener(new ViewOnClickListener());
				btv.setOnLongClickListener(new ViewOnLongClickListener());
				if(list.size()==0){
					view = null;
				}
			}
			return view;
			
		}
		
	}
	
	/**
	 * Ignores rapid repeat taps. Otherwise it plays a 50 ms scale-up from 60% around the cell
	 * centre and launches the app only when the animation ends.
	 */
	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			if(!LoadData.isFastDoubleClick()){
				Animation mScaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				// Component and title are read from the ShortcutInfo tag before the animation
				// starts and captured for the end callback.
				final ComponentName mComponetName = ((ShortcutInfo)v.getTag()).componentName;
				final String titleString = (((ShortcutInfo)v.getTag()).title).toString();
				mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						UmengHelper.onSwitchCommit(context, "NewSearch_T9_App",titleString);
						startSearchApp(mComponetName);
					}
				});
				mScaleAnimation.setDuration(50);
				mScaleAnimation.setFillAfter(true);
				v.startAnimation(mScaleAnimation);					
			}
		}  
        	
     }
	
	/**
	 * Uses the same 50 ms scale-up as a tap, then asks for the app to be located instead of
	 * launched; it has no double-click guard. Returning true consumes the long press, so no click
	 * fires after it.
	 */
	class ViewOnLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(final View v) {
			Animation mScaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			final ComponentName mComponetName = ((ShortcutInfo)v.getTag()).componentName;
			mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					Intent mIntent = new Intent("com.lenovo.action.ACTION_LOCATE_APP");
					mIntent.putExtra("component", mComponetName);
					startSearchLocation(mIntent);
			
				}
			});
			mScaleAnimation.setDuration(50);
			mScaleAnimation.setFillAfter(true);
			v.startAnimation(mScaleAnimation);
			return true;

		}

	}
	/**
	 * Moves the keyword to the front. A duplicate is removed first, so re-adding an existing entry
	 * never drops anything. Example: with 30 entries and a new keyword, index 29 (the oldest) is
	 * removed, the new one is inserted at 0, and the size stays 30.
	 */
	private void addKeywordToHistory(String keyword) {
		if (mLocationHistoryKeyword.contains(keyword))
			mLocationHistoryKeyword.remove(keyword);

		if (mLocationHistoryKeyword.size() == SEARCH_HISTORY_MAX_LENGTH)
			mLocationHistoryKeyword.remove(SEARCH_HISTORY_MAX_LENGTH - 1);

		mLocationHistoryKeyword.add(0, keyword);

	}
	public void saveHistory(String packageName,String className){
	    addKeywordToHistory(packageName + "/" + className);
		// ArrayList.toString gives "[a, b]"; stripping the brackets and spaces stores "a,b". An
		// empty list gives "[]", which becomes "".
		String tmp = mLocationHistoryKeyword.toString();		
		if (tmp.length() > 1){
			tmp = tmp.substring(1, tmp.length() - 1).replace(" ", "");
		}		
		searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, "").commit();
		searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, tmp).commit();
	}
	
	/**
	 * Clears both the process-wide list and the stored string, so every view sharing the list sees
	 * an empty history.
	 */
	public void deleteHistory(){
	
		mLocationHistoryKeyword.clear();
		searchLocationHistoryShare.edit().putString(SEARCH_LOCATION_HISTORY_SHARE_KEY, "").commit();
	}
				
	 /**
	  * Caches the key's ImageView on a recycled cell so getView avoids a findViewById lookup.
	  */
	 class NumberViewHolder {
		public ImageView mTextViewNumber;
	}
	 /**
	  * Keypad images by grid position: 0 to 8 are digits 1 to 9, 9 is the full-search key, 10 is
	  * digit 0 and 11 is delete; ImeClickListener relies on this order.
	  */
	 private int[] mStringNumberId = new int[] {
	    		R.drawable.ime_number_1_selector,
	            R.drawable.ime_number_2_selector,
	    		R.drawable.ime_number_3_selector,
	            R.drawable.ime_number_4_selector,
	    		R.drawable.ime_number_5_selector,
	            R.drawable.ime_number_6_selector,
	    		R.drawable.ime_number_7_selector,
	            R.drawable.ime_number_8_selector,
	    		R.drawable.ime_number_9_selector,
	    		R.drawable.search_t_nine,
	    		R.drawable.ime_number_0_selector,
	    		R.drawable.ime_number_del_selector,
	    };
	 /**
	  * Always reports twelve keys, one per drawable, and each item is its own position.
	  */
	 class ImeAdapter extends BaseAdapter {

	        public ImeAdapter(Context context) {
	        }

	        public int getCount() {
	            return mStringNumberId.length;
	        }

	        public Object getItem(int position) {
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	        	
	        	View retView;
	        	NumberViewHolder holder;
	        	
	            if (convertView == null) {
	        		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		retView  = inflater.inflate(R.layout.ime_number_item, null);
					GridView.LayoutParams param = new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, GridView.LayoutParams.FILL_PARENT);
					retView.setLayoutParams(param);
	                holder = new NumberViewHolder();
	                holder.mTextViewNumber = (ImageView)retView.findViewById(R.id.ime_number);
	                View localView= retView.findViewById(R.id.ime_number_line);
	                // Positions 9 to 11, the last three keys, hide their divider line; this is set
	                // only when a cell is first inflated.
	                if(position>8){
	                	localView.setVisibility(View.INVISIBLE);
	                }
	                retView.setTag(holder);
	            } else {
	            	retView = convertView;
	                holder = (NumberViewHolder)retView.getTag();
	            }

	            holder.mTextViewNumber.setImageResource(mStringNumberId[position]);
	            return retView;
	        }
	    }
	 
	 	/**
	 	 * Long-pressing delete (position 11) while the title has text clears the whole digit
	 	 * buffer at once. The empty title then triggers an empty-query search; the event is always
	 	 * consumed.
	 	 */
	 	class ImeLongClickListener implements AdapterView.OnItemLongClickListener{
		 
		 	@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
			
		 		if((position==11) && (!TextUtils.isEmpty(tv_search_title.getText().toString()))){
					mImputStringBuilder.delete(0,mImputStringBuilder.length());
					tv_search_title.setText("");
					tv_search_title.setVisibility(View.VISIBLE);
				}
				return true;
			}

		 
	 }
    class ImeClickListener implements AdapterView.OnItemClickListener{
		
    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// key 9 opens the full search screen; 10 is digit 0, 11 deletes
			if(position==9){
				Intent intent = new Intent(mXLauncher,SearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mXLauncher.startActivity(intent);
				// The custom enter and exit transition is applied only on API levels up to KitKat.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
					mXLauncher.overridePendingTransition(R.anim.menu_enter, R.anim.menu_exit);				
				}
				
			}
			else{
				// Positions 0 to 8 append position+1, so they add digits 1 to 9. Delete on an
				// empty buffer changes nothing but still rewrites the title, which starts a
				// search.
				if(position==10){
					mImputStringBuilder.append(0);
				}
				else if(position==11){
					if(mImputStringBuilder.length()>0){
						mImputStringBuilder.deleteCharAt(mImputStringBuilder.length()-1);
					}
				}else{
					mImputStringBuilder.append(position+1);
				}
				// Caps input at 20 digits. Example: with 20 digits, tapping 5 makes 21, so that
				// digit is removed again and the title is left unchanged, which means no new
				// search runs.
				if(mImputStringBuilder.length()>20){
					mImputStringBuilder.deleteCharAt(mImputStringBuilder.length()-1);
				}else{
					String mEditString = mImputStringBuilder.toString();
					tv_search_title.setVisibility(View.VISIBLE);
					tv_search_title.setText(mEditString);
				}
			}	
		}
	}

    /**
     * getDimension already returns pixels, so the sizes are applied in COMPLEX_UNIT_PX to avoid
     * scaling them a second time.
     */
    public void setTextSize() {
    	tv_search_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.ime_title_height));
    	search_no_data.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ime_title_height));
    	tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ime_tv_delete_size));
    	tv_prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ime_prompt_text_size));
    }
	
}
