package com.lenovo.launcher.search2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.lenovo.launcher.search2.adapter.KeyWordAdapter;
import com.lenovo.launcher.search2.adapter.SearchEntryGridAdapter;
import com.lenovo.launcher.search2.adapter.SearchEntrySuggestWordAdapter;
import com.lenovo.launcher.search2.util.KeyWordUtil;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.umeng.fb.UmengHelper;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

/**
 * 第一层搜索界面
 */
public class SearchEntryFragment extends SearchBaseFragment implements
		TextWatcher {
	/**
	 * Endpoint for the server keyword request started by refreshServerKeyWord.
	 */
	public static final String URL_KEY_WORD = "http://api.example/launcher/keyword";

	public AutoCompleteTextView mSearchEntryEditText;
	GridView keyWordGrid;
	private Button searchButton;
	private Button clearButton;
	private SearchReceiver searchReceiver;

	// 关键字
	KeyWordAdapter keyWordAdapter = null;

	// 关键字历史记录
	SearchEntryGridAdapter gridAdapter = null;

	List displayList = new ArrayList();

	ImageView loadingView;

	/**
	 * Static, so the history list is shared by every instance of this fragment and survives its
	 * recreation.
	 */
	private static ArrayList historyList = new ArrayList();// 转存历史记录List变量

	List localKeyWords = new ArrayList();

	String lastText = "";
	// 下拉提示
	SearchEntrySuggestWordAdapter suggestAdapter = null;

	Handler searchHandler = new SearchHandler(this);

	boolean searchCommitted = false;

	// 保存历史记录
	private String historyKey = "keyword";
	SharedPreferences historyPrefs;

	private void initViews() {
		loadingView = (ImageView) getView().findViewById(R.id.loading_view);

		mSearchEntryEditText = (AutoCompleteTextView) getView().findViewById(
				R.id.search_entry_input_edt);
		mSearchEntryEditText.addTextChangedListener(this);
		mSearchEntryEditText.setDropDownDismissedOnCompletion(true);
		mSearchEntryEditText
				.setDropDownBackgroundResource(R.drawable.search_input_shape);

		mSearchEntryEditText.requestFocus();
		mSearchEntryEditText.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEntryEditText, InputMethodManager.SHOW_IMPLICIT);

		mSearchEntryEditText
				.setOnEditorActionListener(new EditorActionListener(this));

		mSearchEntryEditText.setOnItemClickListener(new ItemClickListener(this));

		clearButton = (Button) getView().findViewById(R.id.search_input_clear);
		clearButton.setOnClickListener(new ClearClickListener(this));

		searchButton = (Button) getView().findViewById(R.id.search_entry_btn);
		searchButton.setOnClickListener(new SearchClickListener(this));

		keyWordGrid = (GridView) getView().findViewById(R.id.search_key_word);
		keyWordGrid.setNumColumns(isLandScape ? 6 : 4);

		loadKeyWords(true);

	}

	private void doSearch(String keyword) {
		if (isNetworkConnected(getActivity())) {
			loadingView.setVisibility(View.VISIBLE);
			keyWordGrid.setVisibility(View.GONE);
			saveHistory(keyword);
			sendSearchMessage(keyword);
			UmengHelper.onSearchTextCommit(getActivity(), keyword.length(),
					keyword);
			searchCommitted = true;
		}
	}

	/**
	 * 加载关键字：历史记录+推荐关键字
	 * 
	 * @param showGrid
	 *            是否显示Grid
	 */
	private void loadKeyWords(boolean showGrid) {
		if (showGrid) {
			keyWordGrid.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		gridAdapter = null;
		keyWordGrid.setNumColumns(1);

		displayList = new ArrayList();
		// 第一步加载历史关键字
		String history = historyPrefs.getString(historyKey, null);

		if (history != null && history.length() != 0) {// 建立历史记录
			HashMap map = new HashMap();
			map.put("title", getResources()
					.getString(R.string.search_history_head));
			map.put("keyword", history);
			// 历史
			displayList.add(map);
		}

		// 第二步加载推荐关键字
		HashMap map = new HashMap();
		map.put("title",
				getResources().getString(R.string.search_recommend_head));
		// When no server keyword is stored, a fixed comma-separated default list is shown under
		// the recommend heading.
		map.put("keyword", KeyWordUtil.getKeyWord(getActivity()).equals("") ? "手机壁纸,听书,免费wifi,史诗滑板,饥饿的鲨鱼,全民枪战"
				: KeyWordUtil.getKeyWord(getActivity()));
		// Skips the recommend row only when an equal map, same title and keywords, is already in
		// the list.
		if (!displayList.contains(map))
			// 推荐
			displayList.add(map);
		keyWordAdapter = new KeyWordAdapter(getActivity(), this, displayList);
		keyWordGrid.setAdapter(keyWordAdapter);

		Context mContext = getActivity();
		refreshServerKeyWord(mContext);

	}

	/**
	 * Returns true if any network reports CONNECTED, and false when the connectivity service is
	 * missing.
	 */
	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void registerSearchReceiver() {
		searchReceiver = new SearchReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.launcherhdmarket.search.RefreshList");
		filter.addAction("PERCENTAGE");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		getActivity().registerReceiver(searchReceiver, filter);
	}

	private void sendSuggestMessage(String param) {
		// Only the latest pending suggestion request is kept; earlier queued ones for older text
		// are dropped.
		searchHandler.removeMessages(7);
		Message msg = new Message();
		msg.what = 7;
		msg.obj = param;
		searchHandler.sendMessage(msg);
	}

	private void unregisterSearchReceiver() {
		if (searchReceiver != null)
			getActivity().unregisterReceiver(searchReceiver);
	}

	/**
	 * 发送publish消息
	 * 
	 * @param key
	 */
	private void sendSearchMessage(String key) {
		searchHandler.removeMessages(4);
		Message m = new Message();

		m.what = 4;

		m.obj = key;
		searchHandler.sendMessage(m);
	}

	/**
	 * add new history
	 * 
	 * @param param
	 */
	private void addToHistory(String param) {
		// A repeated keyword is moved to the front instead of being stored twice.
		if (historyList.contains(param)) {
			historyList.remove(param);
			Log.v("devuser", "remove:" + param);
		}

		// 只记录12条历史
		if (historyList.size() == 12) {
			historyList.remove(11);
		}

		historyList.add(0, param);
	}

	public static SearchEntryFragment newInstance() {
		return new SearchEntryFragment();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String keyWord = s.toString().trim();
		if (keyWord.equals("")) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}

		if (keyWord.equals("")) {
			loadKeyWords(true);

		} else {
			// The reference comparison treats a new String with the same text as different, so
			// suggestions may be sent again for unchanged text.
			if (!keyWord.equals("") && lastText != keyWord) {
				sendSuggestMessage(keyWord);
				lastText = keyWord;
				searchCommitted = false;
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerSearchReceiver();

		historyPrefs = getActivity().getSharedPreferences(
				"search_key_word_history",
				Context.MODE_PRIVATE);
		// Writes a marker entry into the same preferences file that holds the history string.
		historyPrefs.edit().putBoolean("exclude_from_backup", true).apply();
	}

	public void deleteHistory() {
		historyList.clear();
		historyPrefs.edit().putString(historyKey, "").commit();
		loadKeyWords(true);
	}

	@Override
	public void onDestroy() {
		unregisterSearchReceiver();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_entry, container, false);
		return v;
	}

	/**
	 * 检查关键字的版本
	 * 
	 * @param context
	 */
	public void refreshServerKeyWord(Context context) {
		if (!isNetworkConnected(context)) {
			LogUtil.log("checkServerKeyWordVersion>>> network not ready or no need do update");
		} else {
			LogUtil.log("checkServerKeyWordVersion>>> start http request");

			HttpUtil.get(URL_KEY_WORD, null,
					new KeyWordRequestCallback(this, context));

		}
	}

	public List getLocalKeyWordList() {
		String localkeywords = historyPrefs.getString(historyKey, null);
		// Rebuilds the static history list from preferences on each call; an empty or missing
		// entry leaves it empty and returns null.
		historyList = new ArrayList();
		if (localkeywords != null && localkeywords.length() != 0) {
			List displayList = new ArrayList();
			// History is stored as a comma-joined string, so a keyword containing a comma is split
			// into separate entries when read back.
			String[] locals = localkeywords.split(",");
			try {
				for (int i = 0; i < locals.length; i++) {
					HashMap map = new HashMap();
					map.put("local", locals[i]);
					displayList.add(map);
					historyList.add(locals[i]);
				}
			} catch (ConcurrentModificationException e) {
				return null;
			}
			return displayList;
		}
		return null;
	}

	public void saveHistory(String key) {
		addToHistory(key);
		// Joined with bare commas, so [a b, c] is kept as a b,c.
		String rst = TextUtils.join(",", historyList);
		historyPrefs.edit().putString(historyKey, "").apply();

		// Assigning the same key twice is redundant; only this second value is kept.
		historyPrefs.edit().putString(historyKey, rst).apply();
		loadKeyWords(false);
	}

	public void setKeyWord(String key) {
		mSearchEntryEditText.setText(key);
		mSearchEntryEditText.dismissDropDown();
		mSearchEntryEditText.setSelection(key.length());

		doSearch(key);
	}

	public static class SearchReceiver extends BroadcastReceiver {
		final SearchEntryFragment fragment;

		public SearchReceiver(SearchEntryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lenovo.launcherhdmarket.search.RefreshList"
					.equals(intent.getAction())
					|| Intent.ACTION_PACKAGE_ADDED.equals(intent
							.getAction())) {
				// Notifications go only to an existing grid adapter; loadKeyWords sets it to null,
				// so these broadcasts usually do nothing.
				if (fragment.keyWordGrid != null && fragment.gridAdapter != null) {
					fragment.gridAdapter.notifyDataSetChanged();
				}
			} else if ("PERCENTAGE".equals(intent
					.getAction())) {
				String packageName = intent.getStringExtra("packagename");
				int percentage = intent.getIntExtra("percentage", 0);
				Message m = Message.obtain();
				// Progress is sent to the search handler as message 0, with the percentage in arg1
				// and the package name in obj; a missing percentage extra reads as 0.
				m.what = 0;
				m.arg1 = percentage;
				m.obj = packageName;
				fragment.searchHandler.sendMessage(m);
			}
		}

	}
}
