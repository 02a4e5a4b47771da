/*
 * Lets the user choose the weather clock's city by typing a name, tapping a hot city or locating
 * the device, and saves the choice through WeatherClock.updateCityInfo before finishing the host
 * activity. One container, R.id.hotCities, holds the hot-city grid while the search box is blank
 * and a filtered city list otherwise, and afterTextChanged switches between them. The locate path
 * runs onClick, then requestRepositionCurCity (network and provider checks), then
 * startRepositionCurCity (progress dialog and location request), then the listener, then
 * SearchTask. SearchTask turns the coordinates into an area name, trying the habit table first and
 * Geocoder second. It matches that name in the local cities table and asks the user to confirm the
 * first match.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.location.Habit;
import com.lenovo.weather.location.HabitLocationListener;
import com.lenovo.weather.location.LeBDLocation;
import com.lenovo.weather.location.Location;
import com.lenovo.weather.net.HttpHelper;
import com.lenovo.weather.source.SinaSource;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;
import com.lenovo.weather.utlis.SmplToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseCityFragment extends Fragment implements
		TextWatcher, View.OnClickListener {

	/**
	 * Also used by the nested fragments and the source class for their log lines.
	 */
	private static final String TAG = "ChooseCityActivity";

	/**
	 * Argument key that carries the search text into a newly created CityListFragment, which reads
	 * it in its onCreate.
	 */
	private static final String CUR_FILTER = "curFilter";

	/**
	 * Kept as a field so the negative button's listener can dismiss the same dialog it belongs to.
	 */
	private AlertDialog cityPromptDlg;

	private SearchTask mSearchTask;

	private EditText mSearchEdit;
	private ImageButton mAutoLocation;
	/**
	 * mLocatingDialog and mLocation are created lazily in onClick, and the location methods below
	 * assume both exist, so onClick must run before any of them.
	 */
	private ProgressDialog mLocatingDialog;

	private Location mLocation;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.choose_city, null);

		mSearchEdit = (EditText) v.findViewById(R.id.searchText);
		// Every edit ends in afterTextChanged, which decides whether the container shows hot
		// cities or search results.
		mSearchEdit.addTextChangedListener(this);

		mAutoLocation = (ImageButton) v.findViewById(R.id.autoLocation);
		mAutoLocation.setOnClickListener(this);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FragmentManager fm = getFragmentManager();
		// After recreation the fragment manager already holds a fragment in the container, so
		// adding only when it is empty avoids stacking a second grid on top.
		if (fm.findFragmentById(R.id.hotCities) == null) {
			HotCitiesFragment frag = new HotCitiesFragment();
			fm.beginTransaction().add(R.id.hotCities, frag).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoLocation:
			// Both objects are built on the first tap and reused for later taps.
			if (mLocatingDialog == null) {
				mLocatingDialog = new ProgressDialog(getActivity());
				mLocatingDialog.setCanceledOnTouchOutside(true);
			}

			if (mLocation == null) {
				mLocation = new LeBDLocation(getActivity()
						.getApplicationContext());
			}
			requestRepositionCurCity();
			break;
		}
	}

	private void requestRepositionCurCity() {
		// Checks run in order: no connectivity gives only a toast; connectivity without the
		// network location provider opens location settings; only when both pass does locating
		// begin.
		if (!HttpHelper.netable(getActivity())) {
			SmplToast.show(getActivity(), R.string.network_error);
		} else {
			LocationManager locManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isNetWorkOpen = locManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isNetWorkOpen) {
				SmplToast.show(getActivity(), R.string.positioning_fail);
				Intent locationIntent = new Intent();
				locationIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				locationIntent.addCategory(Intent.CATEGORY_DEFAULT);
				locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// If no activity handles the settings intent, the exception is dropped and the
				// user is left with just the failure toast.
				try {
					startActivity(locationIntent);
				} catch (ActivityNotFoundException ex) {
				}
			} else {
				startRepositionCurCity();
			}
		}
	}

	/**
	 * Receives the fix or failure requested in startRepositionCurCity and turns a fix into a
	 * background city lookup.
	 */
	private HabitLocationListener mLocationListener = new HabitLocationListener() {

		@Override
		public void onLocationChanged(double latitude, double longitude) {
			// The dialog can be cancelled by touching outside it, so a fix arriving after that is
			// ignored. Cancelling the request right away means one fix starts one search.
			if (mLocatingDialog.isShowing()) {
				mLocation.cancleRequest();
				// start SearchTask to find city name
				mSearchTask = new SearchTask();
				mSearchTask.execute(String.valueOf(latitude),
						String.valueOf(longitude));
			}
		}

		@Override
		public void onLocationFail() {
			// A failed fix cancels the request and closes the progress dialog without any toast.
			stopRepositionCurCity();
		}
	};

	/**
	 * The dialog is shown before the request is made so that isShowing is already true when the
	 * listener gets its first fix.
	 */
	private void startRepositionCurCity() {
		mLocatingDialog.setMessage(getString(R.string.positioning));
		mLocatingDialog.setCanceledOnTouchOutside(true);
		mLocatingDialog.show();
		mLocation.requestLocationUpdates(mLocationListener);
	}

	private void stopRepositionCurCity() {
		mLocation.cancleRequest();
		Activity parent = getActivity();
		// Dismissing is skipped when the fragment has no activity or the activity is finishing.
		if (parent != null && !parent.isFinishing()) {
			mLocatingDialog.dismiss();
		}
	}

	/**
	 * Runs the lookup off the main thread, then on the main thread either toasts or shows a
	 * confirmation dialog for the located city.
	 */
	private class SearchTask extends AsyncTask<String, Integer, Boolean> {

		private List<CityInfo> mCityList;

		@Override
		protected Boolean doInBackground(String... params) {
			// Latitude is params[0] and longitude is params[1], the order onLocationChanged passes
			// them in. Both were turned into strings there and are parsed back here.
			final double latitude = Double.parseDouble(params[0]);
			final double longitude = Double.parseDouble(params[1]);
			try {
				mCityList = new LauncherSinaSource().getCityByLatiLong(
						getActivity().getApplicationContext(), latitude,
						longitude);
			} catch (Exception e) {
				// Any exception from the lookup is logged and reported as false, which
				// onPostExecute shows as the cannot-find toast.
				Logging.d("OnlineSearchActivity SearchTask error", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mLocatingDialog.dismiss();
			// For example, a name that has no row in the cities table yields an empty list rather
			// than null and ends here with the same toast as a failed lookup.
			if (!result || mCityList == null || mCityList.size() == 0) {
				SmplToast
						.show(getActivity(), R.string.cannot_find_the_city);
				return;
			} else {
				// When several rows share the name, the first row the provider returns is used,
				// because queryCityList gives no sort order.
				final CityInfo city = mCityList.get(0);
				// If current city is added city, we needn't to ask user again.
				CityInfo addedCity = getAddedCity();
				if (addedCity != null && city.getId().equals(addedCity.getId())) {
					SmplToast.show(getActivity(), R.string.city_not_change);
					return;
				}

				// The title formats the located city's name into R.string.city_positioned.
				cityPromptDlg = new AlertDialog.Builder(getActivity()).create();
				cityPromptDlg.setTitle(getString(
						R.string.city_positioned,
						city.getName()));
				cityPromptDlg.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Saving the city and finishing the host activity ends the
								// choose-city flow, the same as picking from either list. The
								// located city is also the location city that relocation updates.
								WeatherClock.updateCityInfo(getActivity(), city.getName(),
										city.getId());
								CityApi.addUpdateLocationCity(getActivity(), city.getId(),
										city.getName(), null, 8);
								getActivity().finish();
							}
						});

				cityPromptDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				        getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel saves nothing and leaves the chooser open.
								cityPromptDlg.dismiss();
							}
						});
				cityPromptDlg.show();
				super.onPostExecute(result);
			}
		}

		private CityInfo getAddedCity() {
			return null;
		}
	}

	/**
	 * Resolves coordinates to CityInfo rows from the local cities table, using the area name found
	 * by the local habit lookup or by Geocoder.
	 */
	public static class LauncherSinaSource extends SinaSource {

		public List<CityInfo> getCityByLatiLong(Context ctx, double latitude,
				double longitude) {
			String area = getCityNameFromLocal(ctx, latitude, longitude);
			Logging.d("getLocateInfoByLongLati latitude="
					+ latitude + " longitude" + longitude);
			Logging.d("getLocateInfoByLongLati area = " + area);
			// Example: with no habit row for the coordinates, area stays empty and Geocoder is
			// asked. A Geocoder result is then written back by updateHabit, so a later fix with
			// the same coordinates can be resolved locally.
			if (area == null || "".equals(area)) {
				area = getCityNameFromServer(ctx, latitude, longitude);
			}

			Log.d(TAG, "area=" + area);
			// Search the city name in local cities db.
			List<CityInfo> cityList = queryCityList(ctx, area);
			return cityList;
		}

		/**
		 * Builds one CityInfo per row whose name equals area. A row counts as selected only when
		 * its selected column is exactly 1. A null cursor gives an empty list, and the finally
		 * block closes the cursor even if a getter throws.
		 */
		private List<CityInfo> queryCityList(Context context, String area) {
			List<CityInfo> cityList = new ArrayList<CityInfo>();
			Cursor c = ContentResolverExt.getContentResolverExt(context).query(
					WeatherContract.Cities.CONTENT_URI, QueryCities.PROJECTION,
					"name = ?", new String[] { area }, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						CityInfo cityInfo = new CityInfo();
						cityInfo.setId(c.getString(QueryCities.COLUMN_INDEX_ID));
						cityInfo.setName(c.getString(QueryCities.COLUMN_INDEX_NAME));
						cityInfo.setSelected(c.getLong(QueryCities.COLUMN_INDEX_SELECTED) == 1);
						cityList.add(cityInfo);
					}
				} finally {
					c.close();
				}
			}
			return cityList;
		}

		/**
		 * Returns the Area column of the first habit row whose stored coordinates equal the fix
		 * exactly, or an empty string when none does. The doubles are written into the selection
		 * as text.
		 */
		private String getCityNameFromLocal(Context ctx, double latitude,
				double longitude) {
			String area = "";
			String[] columns = new String[] { "_id", "Area" };
			Cursor cur = ContentResolverExt.getContentResolverExt(ctx).query(
					Habit.LOCATION_CONTENT_URI,
					columns,
					"Latitud=" + latitude + " AND Longitude=" + longitude, null,
					null);

			if (cur.moveToFirst()) {
				area = cur
						.getString(cur.getColumnIndex("Area"));
			}
			cur.close();
			return area;
		}

		/**
		 * Asks Geocoder for at most one address and prefers its locality, falling back to the
		 * admin area when the locality is null. An IOException is printed and leaves the result
		 * empty.
		 */
		private String getCityNameFromServer(Context ctx, double latitude,
				double longitude) {
			String area = "";
			Geocoder geoCoder = new Geocoder(ctx, Locale.getDefault());
			try {
				List<?> addresses = geoCoder.getFromLocation(latitude,
						longitude, 1);

				if (addresses != null && addresses.size() > 0) {
					area = ((Address) addresses.get(0)).getLocality();
					if (area == null) {
						area = ((Address) addresses.get(0)).getAdminArea();
					}

					area = formatCityName(ctx, area);

					// start to update the longitude/latitude with city name
					updateHabit(ctx, String.valueOf(latitude),
							String.valueOf(longitude), area);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return area;
		}

		/**
		 * ContentResolver update only changes existing rows that match both coordinate strings; it
		 * never inserts one.
		 */
		private void updateHabit(Context ctx, String latitude,
				String longitude, String area) {
			ContentValues cv = new ContentValues();
			cv.put("Area", area);
			ContentResolverExt.getContentResolverExt(ctx).update(
					Habit.LOCATION_CONTENT_URI,
					cv,
					"Latitud=? AND Longitude=?", new String[] { latitude, longitude });

		}

		/**
		 * Removes one trailing cityNameIgnoreChar from the name. A name of that character alone
		 * would become empty, so the original is kept instead. Example: a three-character name
		 * ending in it comes back as its first two characters.
		 */
		private String formatCityName(Context ctx, final String cityName) {
			String cityNameIgnoreChar = "\u5e02";
			String formatedCityName = cityName;
			if (cityName.endsWith(cityNameIgnoreChar)) {
				formatedCityName = cityName.substring(0, cityName.length()
						- cityNameIgnoreChar.length());
				if (formatedCityName == null || formatedCityName.length() <= 0) {
					formatedCityName = cityName;
				}
			}
			return formatedCityName;
		}

	}

	/**
	 * Every COLUMN_INDEX_* value is a position in PROJECTION and must move with it; for example
	 * index 4 is the fifth entry, "pinyin". Both fragments and queryCityList read cursors through
	 * these indexes.
	 */
	static class QueryCities {
		static final String[] PROJECTION = { "_id", "name",
				"descriptor", "selected", "pinyin" };
		public static final int COLUMN_INDEX_ID = 0;
		public static final int COLUMN_INDEX_NAME = 1;
		public static final int COLUMN_INDEX_DESC = 2;
		public static final int COLUMN_INDEX_SELECTED = 3;
		public static final int COLUMN_INDEX_PINYIN = 4;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Do nothing.
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing.
	}

	/**
	 * Whitespace-only text counts as empty and swaps in a fresh hot-cities grid on each such edit.
	 * Otherwise an existing list is re-queried in place, or a new one is created with the text as
	 * its argument. Example: typing "b" then "be" creates the list for "b", and the second edit
	 * calls query("be").
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String searchText = s.toString();
		if (TextUtils.isEmpty(searchText.trim())) {
			getFragmentManager().beginTransaction()
					.replace(R.id.hotCities, new HotCitiesFragment())
					.commit();
		} else {
			if (getFragmentManager().findFragmentById(R.id.hotCities) instanceof CityListFragment) {
				CityListFragment cityList = (CityListFragment) getFragmentManager()
						.findFragmentById(R.id.hotCities);
				cityList.query(searchText);
			} else {
				CityListFragment cityList = new CityListFragment();
				Bundle args = new Bundle();
				args.putString(CUR_FILTER, searchText);
				cityList.setArguments(args);
				getFragmentManager().beginTransaction()
						.replace(R.id.hotCities, cityList).commit();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows all cities, or those with a name_lookup entry starting with mCurFilter, sorted by
	 * pinyin through loader 0. While scrolling it can overlay the first letter of the top row in a
	 * separate window.
	 */
	public static class CityListFragment extends ListFragment implements
			SearchView.OnQueryTextListener, SearchView.OnCloseListener,
			LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {
		/**
		 * Null or empty means no filter, so every city is listed.
		 */
		String mCurFilter;

		SearchView mSearchView;
		SimpleCursorAdapter mAdapter;

		Handler mHandler;

		TextView mFirstLetterDialog;
		WindowManager mWindowManager;
		FirstLetterStatus mFirstLetterStatus;
		RemoveFirstLetterDialog mRemoveFirstLetterDialog;

		boolean firstScroll = true;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (getArguments() != null && getArguments().containsKey(CUR_FILTER)) {
				mCurFilter = getArguments().getString(CUR_FILTER);
			}

			// The instance is retained across configuration changes, so mCurFilter and mHandler
			// survive recreation.
			setRetainInstance(true);

			mHandler = new Handler();

			mWindowManager = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Give some text to display if there is no data.
			setEmptyText(getString(R.string.no_cities_found));

			setHasOptionsMenu(true);

			// Created with no cursor. Rows appear only once onLoadFinished swaps one in, and the
			// name and descriptor fill the two text lines.
			mAdapter = new SimpleCursorAdapter(getActivity(),
					android.R.layout.simple_list_item_2, null,
					new String[] { "name", "descriptor" },
					new int[] { android.R.id.text1,
							android.R.id.text2 }, 0);
			setListAdapter(mAdapter);

			// Start out with a progress indicator.
			setListShown(false);

			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The overlay is inflated again for each new view and stays invisible until
			// showFirstLetterDialog runs.
			mFirstLetterDialog = (TextView) LayoutInflater.from(getActivity()).inflate(
	                R.layout.city_list_position, null);
			mFirstLetterDialog.setVisibility(View.INVISIBLE);

			mFirstLetterStatus = new FirstLetterStatus();
			mRemoveFirstLetterDialog = new RemoveFirstLetterDialog();

			mWindowManager = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);

			// Adding the view to the window is posted, so it happens after the fragment's own view
			// setup has finished. onDestroyView removes it again, and mWindowManager must be the
			// same instance used here.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final WindowManager.LayoutParams wl = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL),
							PixelFormat.TRANSLUCENT);
					wl.gravity = Gravity.CENTER;
					mWindowManager.addView(mFirstLetterDialog,
							wl);
				}
			});

			// Fast scroll is enabled so long lists can be dragged quickly, while this fragment
			// also receives the scroll callbacks.
			getListView().setFastScrollEnabled(true);
			getListView().setOnScrollListener(this);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.d(TAG, "onScroll - this=" + this);
			// The overlay is updated only while the ready flag is set; onScrollStateChanged clears
			// it on every state change.
			if (mFirstLetterStatus.ready) {
				showFirstLetterDialog(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mFirstLetterStatus.ready = false;
		}

		/**
		 * Reads the pinyin of the row at the first visible position and shows its first character.
		 * It then re-arms a 500 ms hide, so the letter stays up while scroll events keep coming.
		 * Example: events at 0 ms and 300 ms hide the letter at 800 ms.
		 */
		private void showFirstLetterDialog(int firstVisibleItem) {
			Cursor c = null;
			if (mAdapter != null) {
				c = (Cursor) mAdapter.getItem(firstVisibleItem);
			}
			if (c != null) {
				String pinyin = c.getString(QueryCities.COLUMN_INDEX_PINYIN);
				char firstLetter = pinyin.charAt(0);
				if (!mFirstLetterStatus.showing) {
					mFirstLetterStatus.showing = true;
					mFirstLetterDialog.setVisibility(View.VISIBLE);
				}
				mFirstLetterDialog.setText(Character.valueOf(firstLetter)
						.toString());
				// Removing the pending hide before posting keeps only one hide queued.
				mHandler.removeCallbacks(mRemoveFirstLetterDialog);
				mHandler.postDelayed(mRemoveFirstLetterDialog, 500);
			}
		}

		/**
		 * The showing flag avoids redundant visibility changes and keeps it in step with
		 * showFirstLetterDialog.
		 */
		private void removeFirstLetterDialog() {
			if (mFirstLetterStatus.showing) {
				mFirstLetterStatus.showing = false;
				mFirstLetterDialog.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Adds an action-bar search item whose SearchView feeds onQueryTextChange and onClose
		 * below.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Place an action bar item for searching.
			MenuItem item = menu.add("Search");
			item.setIcon(android.R.drawable.ic_menu_search);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			mSearchView = new MySearchView(getActivity());
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setOnCloseListener(this);
			mSearchView.setIconifiedByDefault(true);
			item.setActionView(mSearchView);
		}

		public static class MySearchView extends SearchView {
			public MySearchView(Context context) {
				super(context);
			}

			// The normal SearchView doesn't clear its search text when
			// collapsed, so we will do this for it.
			@Override
			public void onActionViewCollapsed() {
				setQuery("", false);
				super.onActionViewCollapsed();
			}
		}

		/**
		 * Empty text is normalised to null, and the loader restarts only when the filter really
		 * changes. Example: a filter of "be" followed by "" gives null, the values differ, and the
		 * restart lists every city.
		 */
		@Override
		public boolean onQueryTextChange(String newText) {
			// Called when the action bar search text has changed. Update
			// the search filter, and restart the loader to do a new query
			// with this filter.
			String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
			// Don't do anything if the filter has not changed.
			if (mCurFilter == null && newFilter == null) {
				return true;
			}
			if (mCurFilter != null && mCurFilter.equals(newFilter)) {
				return true;
			}
			mCurFilter = newFilter;
			getLoaderManager().restartLoader(0, null, this);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Don't care about this.
			return true;
		}

		@Override
		public boolean onClose() {
			// Clearing the text fires onQueryTextChange with empty text, which removes the filter.
			if (!TextUtils.isEmpty(mSearchView.getQuery())) {
				mSearchView.setQuery(null, true);
			}
			return true;
		}

		/**
		 * getItem returns the adapter's cursor moved to the clicked row, and the city is read from
		 * it. Unlike the located-city path, this saves only through WeatherClock.updateCityInfo.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Log.i("", "Item clicked: " + id);
			Cursor c = (Cursor) getListAdapter().getItem(position);
			String cityName = c.getString(QueryCities.COLUMN_INDEX_NAME);
			String cityId = c.getString(QueryCities.COLUMN_INDEX_ID);
			WeatherClock.updateCityInfo(getActivity(), cityName, cityId);
			getActivity().finish();
		}

		/**
		 * The selection and its arguments are fixed from mCurFilter when the loader is created, so
		 * every filter change must go through restartLoader.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// This is called when a new Loader needs to be created.
			CursorLoader cursorloader = new CursorLoader(
					getActivity(),
					WeatherContract.Cities.CONTENT_URI,
					QueryCities.PROJECTION,
					getSelection(),
					getSelectionArgs(),
					"pinyin asc");
			return cursorloader;
		}

		/**
		 * The list appears with an animation only when the fragment is resumed; otherwise it is
		 * shown immediately.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Swap the new cursor in. (The framework will take care of closing
			// the
			// old cursor once we return.)
			mAdapter.swapCursor(data);

			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// This is called when the last Cursor provided to onLoadFinished()
			// above is about to be closed. We need to make sure we are no
			// longer using it.
			mAdapter.swapCursor(null);
		}

		/**
		 * With no filter this returns an empty string, paired with an empty array from
		 * getSelectionArgs. With a filter the subquery keeps every city that has at least one
		 * matching name_lookup entry.
		 */
		private String getSelection() {
			StringBuilder selection = new StringBuilder();
			if (!TextUtils.isEmpty(mCurFilter)) {
				selection.append("_id in (select distinct city_id from name_lookup where name like ?)");
			}

			Log.d(TAG, "selection=" + selection);
			return selection.toString();
		}

		private String[] getSelectionArgs() {
			List<String> selectionArgs = new ArrayList<String>(1);
			if (!TextUtils.isEmpty(mCurFilter)) {
				// The filter is trimmed and given a trailing %, making it a prefix match on the
				// single placeholder. Example: "be " becomes "be%".
				String filter = mCurFilter.trim();
				selectionArgs.add(new StringBuilder(filter).append('%')
						.toString());
			}
			return selectionArgs.toArray(new String[selectionArgs.size()]);
		}

		@Override
		public void onDestroyView() {
			// Pending callbacks are dropped first, including the posted addView and any queued
			// hide, so none of them touches the overlay after it is removed and nulled.
			mHandler.removeCallbacksAndMessages(null);
			if (mFirstLetterDialog != null) {
				// If the posted add never ran, the view is not attached and removal throws, so the
				// exception is swallowed.
				try {
					mWindowManager.removeViewImmediate(mFirstLetterDialog);
				} catch (Exception ex) {
				}
				// Clearing the reference tells onDestroy there is nothing left to remove.
				mFirstLetterDialog = null;
			}
			super.onDestroyView();
		}

		/**
		 * Acts only when the overlay reference survived onDestroyView. isAttachedToWindow exists
		 * only on KitKat and later, so older versions fall back to a removal attempt that swallows
		 * exceptions.
		 */
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void onDestroy() {
			super.onDestroy();

			if (mFirstLetterDialog != null) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
						&& mFirstLetterDialog.isAttachedToWindow()) {
					mWindowManager.removeViewImmediate(mFirstLetterDialog);
				} else {
					try {
						mWindowManager.removeViewImmediate(mFirstLetterDialog);
					} catch (Exception ex) {
					}
				}
			}
		}

		/**
		 * Called by the parent on each non-blank edit with the untrimmed text. The same text as
		 * the current filter is ignored; anything else restarts loader 0.
		 */
		public void query(String searchText) {
			if (searchText.equals(mCurFilter)) {
				return;
			}
			mCurFilter = searchText;
			getLoaderManager().restartLoader(0, null, this);
		}

		/**
		 * showing mirrors the overlay's visibility, and ready gates whether onScroll updates it.
		 */
		static class FirstLetterStatus {
			boolean showing;
			boolean ready;
		}

		/**
		 * A single instance is kept in a field so removeCallbacks can cancel the exact hide that
		 * was posted.
		 */
		private final class RemoveFirstLetterDialog implements Runnable {
			@Override
			public void run() {
				removeFirstLetterDialog();
			}
		}
	}

	/**
	 * Shows cities flagged hot = 1 in a grid through loader 1. Tapping a cell saves that city and
	 * finishes the host activity. Tapping the bottom blank area finishes it without saving
	 * anything.
	 */
	public static class HotCitiesFragment extends Fragment implements
			LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
			View.OnClickListener {
		private GridView mHotCitiesGrid;
		private HotCitiesAdapter mHotCitiesAdapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained across configuration changes, like the list fragment.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			return inflater
					.inflate(R.layout.hot_cities, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			mHotCitiesGrid = (GridView) view.findViewById(R.id.hotCitiesGrid);

			// In orientation H, set 8 columns pre row; otherwise, 4 columns
			// pre row.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The landscape check gives 8 columns, anything else 4, and onConfigurationChanged
				// applies the same rule again.
				mHotCitiesGrid.setNumColumns(8);
			} else {
				mHotCitiesGrid.setNumColumns(4);
			}
			mHotCitiesAdapter = new HotCitiesAdapter(getActivity(),
					R.layout.hot_city_item, null);
			mHotCitiesGrid.setAdapter(mHotCitiesAdapter);
			mHotCitiesGrid.setOnItemClickListener(this);
			view.findViewById(R.id.bottom_blank).setOnClickListener(this);
			getLoaderManager().initLoader(1, null, this);
		}

		/**
		 * Re-applies the column rule for the new orientation without the view being rebuilt.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

			// In orientation H, set 8 columns pre row; otherwise, 4 columns
			// pre row.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mHotCitiesGrid.setNumColumns(8);
			} else {
				mHotCitiesGrid.setNumColumns(4);
			}

			// The refresh rebinds the cells to the new column layout; the adapter is null-checked
			// here.
			if (mHotCitiesAdapter != null) {
				mHotCitiesAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// No sort order is given, so hot cities appear in the provider's default order.
			CursorLoader query = new CursorLoader(getActivity(),
					WeatherContract.Cities.CONTENT_URI, QueryCities.PROJECTION,
					"hot = ?", new String[] { "1" }, null);
			return query;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			mHotCitiesAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mHotCitiesAdapter.swapCursor(null);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getItem returns the adapter's cursor moved to the tapped position.
			Cursor cursor = (Cursor) mHotCitiesAdapter.getItem(position);
			String cityId = cursor.getString(QueryCities.COLUMN_INDEX_ID);
			String cityName = cursor.getString(QueryCities.COLUMN_INDEX_NAME);
			WeatherClock.updateCityInfo(getActivity(), cityName, cityId);
			getActivity().finish();
		}

		@Override
		public void onClick(View v) {
			getActivity().finish();
		}

		/**
		 * Binds each city name into a cell and highlights it when its id is a key in mExistCity.
		 */
		private class HotCitiesAdapter extends ResourceCursorAdapter {
			private Map<String, String> mExistCity = new HashMap<String, String>();

			public HotCitiesAdapter(Context context, int layout, Cursor c) {
				// Passing false turns off auto-requery, because the loader supplies and replaces
				// the cursors.
				super(context, layout, c, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView hotCityName = (TextView) view
						.findViewById(R.id.hotCityName);
				String cityId = cursor.getString(QueryCities.COLUMN_INDEX_ID);
				String cityName = cursor
						.getString(QueryCities.COLUMN_INDEX_NAME);
				hotCityName.setText(cityName);

				// Set background for existed city and replacing city
				if (mExistCity != null && mExistCity.containsKey(cityId)) {
					hotCityName.setBackgroundResource(R.color.city_selected);
				} else {
					hotCityName
							.setBackgroundResource(android.R.color.transparent);
				}
			}
		}
	}
}
