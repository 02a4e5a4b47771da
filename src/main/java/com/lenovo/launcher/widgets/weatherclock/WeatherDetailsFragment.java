/*
 * Shows a five-day forecast page for the chosen city, with today's weather, an icon, per-day texts
 * and two line charts of daily highs and nightly lows. onCreateView picks one of three starts: a
 * prompt when no city is set, an immediate render when forecasts are already stored, or a loading
 * view while this fragment runs as a polling thread that syncs once and waits for data.
 * Pull-to-refresh runs a sync on an AsyncTask whose result reaches onRefreshComplete on the UI
 * thread. updateWeatherDetails posts its layout and text work to the content view, then posts the
 * chart filling 10 ms later.
 */
package com.lenovo.launcher.widgets.weatherclock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.chart.model.LineSet;
import com.lenovo.launcher.chart.model.Point;
import com.lenovo.launcher.chart.view.LineChartView;
import com.lenovo.launcher.chart.view.XController;
import com.lenovo.launcher.chart.view.YController;
import com.lenovo.launcher.chart.view.animation.Animation;
import com.lenovo.launcher.chart.view.animation.easing.quint.QuintEaseOut;
import com.lenovo.launcher.widgets.R;
import com.lenovo.launcher.widgets.ScalingUtilities;
import com.lenovo.laweather.activity.LenovoWeatherWidget;
import com.lenovo.weather.data.Forcast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements Runnable so the fragment itself is the body of the loading thread started in
 * onCreateView, and OnClickListener for taps on the swipe content.
 */
public class WeatherDetailsFragment extends Fragment implements View.OnClickListener, Runnable {
    public static final String TAG = "WeatherDetailsActivity";
    private View mContent;
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context, which the refresh task, the toast and the posted UI work
        // use in place of the activity.
        mContext = activity.getApplicationContext();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mContent = inflater.inflate(R.layout.weather_details, null);

        // No city id means there is nothing to load, so only the prompt is shown and no thread is
        // started.
        if (WeatherClock.getCityId(getActivity()) == null) {
            TextView info = (TextView) mContent.findViewById(R.id.info);
            info.setText(R.string.set_city_first);
            info.setVisibility(View.VISIBLE);            
        } else {
            if (isWeatherLoaded(getActivity())) {
                updateWeatherDetails();
            } else {
                mContent.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                // Runs this fragment's run() on a new thread, which later calls
                // updateWeatherDetails on the UI thread.
                new Thread(this).start();            
            }
        }

        // init swipe refresh layout
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) mContent
                .findViewById(R.id.swipeRefresh);
        swipeRefresh.setProgressBackgroundColor(R.color.refresh_progress_bg);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task, and its boolean result is handled by
                // onRefreshComplete on the UI thread.
                new SyncWeatherBackgroundTask().execute();
            }
        });
        swipeRefresh.findViewById(R.id.swipeContent).setOnClickListener(this);

        return mContent;
    }
    
    private void onRefreshComplete(Boolean result) {
        // The task can finish after the user has left, so views are not touched once the activity
        // is gone, finishing or the fragment is detached.
        if (getActivity()==null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (result) {
            updateWeatherDetails();
        } else {
            Toast.makeText(mContext, R.string.refresh_weather_info_error,
                    Toast.LENGTH_SHORT).show();
        }

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) mContent
                .findViewById(R.id.swipeRefresh);
        // The spinner is stopped on both success and failure.
        swipeRefresh.setRefreshing(false);
    }

    private class SyncWeatherBackgroundTask extends
           AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread, and its result says whether the sync succeeded.
            return WeatherClock.syncWeather(mContext);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRefreshComplete(result);
        }
   }

    private void updateWeatherDetails() {
        if (getActivity()==null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        mContent.findViewById(R.id.loading).setVisibility(View.GONE);
        // The non-empty check below matters because the posted work reads element 0 as today's
        // forecast.
        final List<Forcast> forcastList = WeatherClock.getForcasts(getActivity());

        if (forcastList.size() > 0) {
            final Context context = mContext;
            // Posting defers the work to a later UI-thread pass, so the width and height of
            // mContent are read after the view has been queued for layout.
            mContent.post(new Runnable() {
                // Builds a two-line label, the short date without year, then the short weekday
                // name in the default locale.
                private CharSequence getDay(Calendar cal, DateFormat dayDateFormat) {
                    String day = dayDateFormat.format(cal.getTime()) + "\n"
                            + cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                                    Locale.getDefault());
                    return day;
                }

                // Each point is the day's high minus the lowest high plus 1, so highs 20, 25, 22
                // with temp0 20 give 1, 6, 3, and days without a forecast get -1.
                private List<Point> getMaxTempPoints(List<Forcast> forcastList, int temp0,
                        int temp1) {
                    List<Point> points = new ArrayList<Point>();
                    int size = 5;
                    // Always five points, matching the five day slots, even when fewer forecasts
                    // exist.
                    for (int i = 0; i < size; i++) {
                        Forcast forcast = (i < forcastList.size() ? forcastList
                                .get(i) : null);

                        Point point = new Point("",
                                forcast == null ? -1 : (forcast.getmMaxTemperature() - temp0 + 1));
                        points.add(point);
                    }
                    return points;
                }

                // Same mapping as the highs but on the nightly lows, offset from the lowest low.
                private List<Point> getMinTempPoints(List<Forcast> forcastList, int temp0,
                        int temp1) {
                    List<Point> points = new ArrayList<Point>();
                    int size = 5;
                    for (int i = 0; i < size; i++) {
                        Forcast forcast = (i < forcastList.size() ? forcastList
                                .get(i) : null);

                        Point point = new Point("",
                                forcast == null ? -1 : (forcast.getmMinTemperature() - temp0 + 1));
                        points.add(point);
                    }
                    return points;
                }

                @Override
                public void run() {
                    final View weatherDetails = mContent.findViewById(R.id.details);

                    // make the details view a square fitting the content
                    int updatedWidth = mContent.getWidth();
                    int updatedHeight = mContent.getHeight();

                    ViewGroup.LayoutParams layoutParams = weatherDetails.getLayoutParams();
                    // The square's side is the shorter dimension, so in landscape it takes the
                    // height and only top and bottom padding is added.
                    if (updatedWidth > updatedHeight) {
                        layoutParams.width = updatedHeight;
                        layoutParams.height = updatedHeight;

                        int paddingTopBottom = getResources().getDimensionPixelSize(
                                R.dimen.weather_details_margin_top_bottom);
                        weatherDetails.setPadding(0, paddingTopBottom, 0, paddingTopBottom);

                    } else {
                        layoutParams.width = updatedWidth;
                        layoutParams.height = updatedWidth;

                        int paddingLeftRight = getResources()
                                .getDimensionPixelSize(
                                        R.dimen.weather_details_margin_left_right);
                        int paddingTopBottom = getResources()
                                .getDimensionPixelSize(
                                        R.dimen.weather_details_margin_top_bottom);
                        weatherDetails.setPadding(paddingLeftRight,
                                paddingTopBottom, paddingLeftRight,
                                paddingTopBottom);
                    }
                    weatherDetails.setLayoutParams(layoutParams);
                    View chartView = weatherDetails.findViewById(R.id.linechart1);
                    // Uses the height as the width, which is the same value for the square, less
                    // side padding; 1000 px inner width gives 1000 / 5 / 2 = 100 px, half of one
                    // of five columns, on each side of both charts and the background.
                    int realScaleWidth = layoutParams.height
                            - weatherDetails.getPaddingLeft()
                            - weatherDetails.getPaddingRight();
                    int padding = realScaleWidth / 5 / 2;
                    chartView.setPadding(padding, chartView.getPaddingTop(),
                            padding, chartView.getPaddingBottom());

                    chartView = weatherDetails.findViewById(R.id.linechart2);
                    chartView.setPadding(padding, chartView.getPaddingTop(), padding,
                            chartView.getPaddingBottom());
                    View tempBg = weatherDetails.findViewById(R.id.trendBg);
                    tempBg.setPadding(padding, tempBg.getPaddingTop(), padding,
                            tempBg.getPaddingBottom());

                    weatherDetails.requestLayout();
                    weatherDetails.setVisibility(View.VISIBLE);

                    // get max and min temperature
                    Forcast forcast = forcastList.get(0);
                    int maxTemp0 = forcast.getmMaxTemperature();
                    int maxTemp1 = forcast.getmMaxTemperature();
                    int minTemp0 = forcast.getmMinTemperature();
                    int minTemp1 = forcast.getmMinTemperature();

                    // The else-if is enough because the low bound never exceeds the high bound, so
                    // no value can be below one and above the other.
                    for (int i = 1; i < forcastList.size(); i++) {
                        Forcast tmpForcast = forcastList.get(i);
                        if (tmpForcast.getmMaxTemperature() < maxTemp0) {
                            maxTemp0 = tmpForcast.getmMaxTemperature();
                        } else if (tmpForcast.getmMaxTemperature() > maxTemp1) {
                            maxTemp1 = tmpForcast.getmMaxTemperature();
                        }

                        if (tmpForcast.getmMinTemperature() < minTemp0) {
                            minTemp0 = tmpForcast.getmMinTemperature();
                        } else if (tmpForcast.getmMinTemperature() > minTemp1) {
                            minTemp1 = tmpForcast.getmMinTemperature();
                        }

                    }

                    // set city name view
                    TextView cityName = (TextView) weatherDetails.findViewById(R.id.cityName);
                    cityName.setText(WeatherClock.getCityName(context));

                    // set weather name view
                    boolean isDayTime = LenovoWeatherWidget.isDayTime();
                    TextView weather = (TextView) weatherDetails.findViewById(R.id.weather);
                    weather.setText(isDayTime ? forcast.getmWeatherDay() : forcast
                            .getmWeatherNight());

                    // set temperature view
                    String info = forcast.getmMinTemperature() + "~"
                            + forcast.getmMaxTemperature()
                            + getString(R.string.celsiur);
                    TextView temperature = (TextView) weatherDetails.findViewById(R.id.temperature);
                    temperature.setText(info);

                    int iconId = isDayTime ? forcast.getmWeatherIdDay() : forcast
                            .getmWeatherIdNight();

                    View weatherInfo = weatherDetails.findViewById(R.id.weatherInfo);

                    // Measured with no limits so its natural height is known before layout, for
                    // scaling the icon.
                    weatherInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // scale the icon to the height of the weather info block
                    Bitmap bm = ScalingUtilities.createScaledBitmapByHeight(
                            WeatherClock.loadWeatherIcon(context, iconId,
                                    WeatherClock.isUsingZipTheme(context)), weatherInfo
                                    .getMeasuredHeight(), ScalingUtilities.ScalingLogic.FIT);
                    ((ImageView) weatherDetails.findViewById(R.id.weatherIcon)).setImageBitmap(bm);

                    Resources resources = getResources();
                    Calendar cal = Calendar.getInstance();
                    DateFormat dayDateFormat = WeatherClock.newShortDateInstanceWithoutYears();
                    // Fills the views named maxTemp0..4, minTemp0..4 and day0..4 by resource name
                    // lookup; slots past the end of the list keep their layout content.
                    for (int i = 0; i < 5; i++) {
                        forcast = (i < forcastList.size() ? forcastList.get(i) : null);
                        if (forcast != null) {
                            // set min max temperature view
                            int minTempId = resources.getIdentifier("maxTemp" + i, "id",
                                    context.getPackageName());
                            TextView tempTextView = (TextView) weatherDetails
                                    .findViewById(minTempId);
                            tempTextView.setText(forcast
                                    .getmWeatherDay()
                                    + "\n"
                                    + forcast.getmMaxTemperature()
                                    + getString(R.string.celsiur));

                            minTempId = resources.getIdentifier("minTemp" + i, "id",
                                    context.getPackageName());
                            tempTextView = (TextView) weatherDetails.findViewById(minTempId);
                            tempTextView.setText(forcast
                                    .getmWeatherNight()
                                    + "\n"
                                    + forcast.getmMinTemperature()
                                    + getString(R.string.celsiur));

                            // set day view
                            WeatherClock.getEpochDateCal(cal, forcast.getmEpochDate());
                            int dayId = resources.getIdentifier("day" + i, "id",
                                    context.getPackageName());
                            tempTextView = (TextView) weatherDetails.findViewById(dayId);
                            tempTextView.setText(getDay(cal, dayDateFormat));
                        }
                    }

                    // Copied into final locals so the delayed inner Runnable can capture them.
                    final int tempMax0 = maxTemp0;
                    final int tempMax1 = maxTemp1;
                    final int tempMin0 = minTemp0;
                    final int tempMin1 = minTemp1;
                    // Charts are filled 10 ms later, after the requestLayout above has had a
                    // chance to apply the new size and padding.
                    weatherDetails.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // update day temperature chart
                            updateDayChart(
                                    (LineChartView) weatherDetails.findViewById(R.id.linechart1),
                                    getMaxTempPoints(forcastList, tempMax0, tempMax1), tempMax1
                                            - tempMax0);

                            // update night temperature chart
                            updateNightChart(
                                    (LineChartView) weatherDetails.findViewById(R.id.linechart2),
                                    getMinTempPoints(forcastList, tempMin0, tempMin1), tempMin1
                                            - tempMin0);
                        }
                    }, 10);
                }
            });
        } else {
            // Reached when no forecast exists, including when the loading thread gives up after
            // its wait.
            TextView info = (TextView) mContent.findViewById(R.id.info);
            info.setText(R.string.cannot_load_weather_info);
            info.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the content first cancels a visible refresh spinner, and closes the activity
        // only when none is shown.
        if (v.getId() == R.id.swipeContent) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) mContent
                    .findViewById(R.id.swipeRefresh);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void run() {
        // Counts checks; each pass sleeps 100 ms, so 30 passes is about three seconds plus the
        // sync time.
        int waitTime = 0;
        Activity activity = getActivity();

        // The activity is captured once, so the loop stops when it starts finishing or was already
        // null at start.
        while (activity!=null && !activity.isFinishing()) {
            boolean isWeatherLoaded = isWeatherLoaded(activity);
            WeatherClock.logd(TAG,"Sandi - isWeatherLoaded=" + isWeatherLoaded);
            // Renders on either data or timeout; on timeout with an empty list
            // updateWeatherDetails shows the cannot-load message.
            if (isWeatherLoaded || waitTime >= 30) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWeatherDetails();
                    }
                });
                break;
            } else if (waitTime==0){
                // The sync is requested only on the first pass and runs on this worker thread,
                // delaying the first sleep until it returns.
                WeatherClock.syncWeather(activity);
            }
            waitTime++;
            SystemClock.sleep(100);
        }
    }

    /**
     * Loaded means at least one stored forecast.
     */
    private static boolean isWeatherLoaded(Context context) {
        final List<Forcast> forcastList = WeatherClock.getForcasts(context);

        return forcastList.size() > 0;

    }
    
    /**
     * Points are offsets plus 1, so the top point equals the range plus 1; the axis top is that
     * value when the range is 8 or more (range 12 gives 13) and 9 otherwise (range 5 gives 9),
     * keeping small ranges from filling the full height.
     */
    public void updateDayChart(LineChartView mLineChart2,List<Point> points,int maxTemp){

        mLineChart2.reset();
        
        LineSet lineSet = new LineSet();
        for(Point point:points){
            lineSet.addPoint(point);
        }
        
        lineSet.setDots(true)
               .setDotsColor(Color.parseColor("#FE9300"))
               .setDotsRadius(8f)
               .setLineThickness(4f)
               .setLineColor(Color.parseColor("#FF7A00"))
               .setDashed(false)
               .setSmooth(false);
        
        mLineChart2.addData(lineSet);
        
        mLineChart2.setXLabels(XController.LabelPosition.NONE)
                   .setYLabels(YController.LabelPosition.NONE)
                   .setYAxis(false)
                   .setXAxis(false)
                   .setMaxAxisValue(maxTemp < 8 ? (9) : (maxTemp + 1),1)
                   .animate(showAnimation(points.size()));
    }
    
    /**
     * Same as updateDayChart except for the colors and that it charts the lows.
     */
    public void updateNightChart(LineChartView mLineChart2,List<Point> points,int minTemp){

        mLineChart2.reset();
        
        LineSet lineSet = new LineSet();
        for(Point point:points){
            lineSet.addPoint(point);
        }
        
        lineSet.setDots(true)
               .setDotsColor(Color.parseColor("#0399FB"))
               .setDotsRadius(8f)
               .setLineThickness(4f)
               .setLineColor(Color.parseColor("#008DE7"))
               .setDashed(false)
               .setSmooth(false);
        
        mLineChart2.addData(lineSet);
        
        mLineChart2.setXLabels(XController.LabelPosition.NONE)
                   .setYLabels(YController.LabelPosition.NONE)
                   .setYAxis(false)
                   .setXAxis(false)
                   .setMaxAxisValue(minTemp < 8 ? 9 : (minTemp + 1),1)
                   .animate(showAnimation(points.size()));
    }
    
    /**
     * Every point gets its own animation order entry 0..size-1, with a random overlap in [0.5, 1)
     * and a random alpha value from 3 to 6.
     */
    public static Animation showAnimation(int xSize) {
        int size = xSize;  
        int[] order = new int[size];
        
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        return new Animation()
                    .setEasing(new QuintEaseOut())
                    .setOverlap(randValue(0.5f, 1),order)
                    .setAlpha(randNumber(3, 6));
    }
    
    /**
     * nextFloat is in [0, 1), so randValue(0.5f, 1) yields a value in [0.5, 1).
     */
    public static float randValue(float start, float end) {
        return new Random().nextFloat() * (end - start) + start;
    }
    
    public static int randNumber(int begin, int end) {
        // The bound is widened by 1 to include end, so randNumber(3, 6) is nextInt(4) + 3, giving
        // 3 to 6.
        return new Random().nextInt(end - begin + 1) + begin;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}
