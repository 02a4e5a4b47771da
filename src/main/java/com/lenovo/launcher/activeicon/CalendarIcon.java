/*
 * A launcher icon view that shows today's weekday above the day of the month. It stacks three
 * layers: a background image set on the view itself, a vertical column with the two text views,
 * and a full-size foreground overlay. Each image comes from the zip theme if one is present and
 * otherwise from a packaged drawable. While the view is attached to a window, a broadcast receiver
 * listens for date, time, time-zone and minute-tick events, and each one refreshes both texts
 * through onDateChanged. Text sizes are multiplied by the "pref_icon_size" preference.
 */
package com.lenovo.launcher.activeicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

import java.util.TimeZone;

public class CalendarIcon extends RelativeLayout {

    /**
     * Passed to registerReceiver so that onReceive runs on the looper of the thread that built
     * this view, which lets it update the text views directly.
     */
    private final Handler mHandler = new Handler();
    private TextView mWeekDayView;
    private TextView mMonthDayView;
    /**
     * Records whether the receiver is registered, so it is registered at most once and
     * unregistered only when it was registered.
     */
    private boolean mAttached;
    private Time mCalendar;

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            // A time-zone change rebuilds the Time in the zone named by the "time-zone" extra;
            // TimeZone.getTimeZone falls back to GMT for an unknown id. Every action then re-reads
            // the current time.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String tz = intent.getStringExtra("time-zone");
                mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
            }
            onDateChanged();
        }
    };

    public CalendarIcon(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init(context);
    }

    public CalendarIcon(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public CalendarIcon(Context context) {
        super(context);
        init(context);
    }

    /**
     * Children are added in drawing order, so the foreground overlay added last covers the text
     * column.
     */
    private void init(Context context) {
    	Bitmap bg = null;
    	bg = ActiveIconApps.loadZipThemeImage(context, "active_calendar_bg");
        if (bg == null) {
        	setBackgroundResource(R.drawable.calendar_bg);
        }  else {
        	Drawable drawable = new BitmapDrawable(getResources(), bg);
        	setBackgroundDrawable(drawable);
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        mWeekDayView = new TextView(context);
        mWeekDayView.setSingleLine(true);
        mWeekDayView.setTypeface(Typeface.SANS_SERIF);
        mWeekDayView.setTextColor(getResources().getColor(R.color.calendar_weekday_color));

        int padding = getResources().getDimensionPixelSize(R.dimen.calendar_weekday_padding);
        mWeekDayView.setPadding(0, padding, 0, padding);

        int dimen = getResources().getDimensionPixelSize(R.dimen.calendar_weekday_font_size);
        // The pixel size is the dimension times the preference scale; for example, a 20px
        // dimension with "pref_icon_size" set to "1.2" gives 24px.
        mWeekDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen * getScale(context));
        mWeekDayView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(mWeekDayView, lp);

        mMonthDayView = new TextView(context);
        // The same id serves as both the colors.xml key and the fallback resource.
        int color = ActiveIconApps.getColorFromZipPkg(context, R.color.calendar_day_color, R.color.calendar_day_color);
        mMonthDayView.setTextColor(color);
        mMonthDayView.setTypeface(Typeface.SANS_SERIF);

        dimen = getResources().getDimensionPixelSize(R.dimen.calendar_day_font_size);
        mMonthDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen * getScale(context));
        padding = getResources().getDimensionPixelSize(R.dimen.calendar_day_padding);
        mMonthDayView.setPadding(0, padding, 0, 0);
        mMonthDayView.setGravity(Gravity.CENTER);
        // A height of 0 with weight 1 lets the day number fill the height that remains below the
        // weekday.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
        layout.addView(mMonthDayView, lp);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(layout, params);

        LinearLayout linearLayout = new LinearLayout(context);
        bg = ActiveIconApps.loadZipThemeImage(context, "active_calendar_fg");
        if (bg == null) {
        	 linearLayout.setBackgroundResource(R.drawable.calendar_fg);
        } else {
        	Drawable drawable = new BitmapDrawable(getResources(), bg);
        	linearLayout.setBackgroundDrawable(drawable);
        }
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(linearLayout, params);
        
        mCalendar = new Time();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onAttachedToWindow can run again without a detach in between; the flag keeps the
        // receiver from being registered twice.
        if (!mAttached) {
            mAttached = true;
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);

            getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
        }

        // A fresh Time uses the current default zone and replaces any zone set by an earlier
        // broadcast. The immediate refresh keeps the texts current rather than waiting up to a
        // minute for the next TIME_TICK.
        mCalendar = new Time();
        onDateChanged();
    }

    private void onDateChanged() {
        mCalendar.setToNow();

        // monthDay runs from 1 to 31; weekDay runs from 0 for Sunday to 6 for Saturday.
        int date = mCalendar.monthDay;
        mMonthDayView.setText(String.valueOf(date));
        int day = mCalendar.weekDay;
        String weekday = getWeekday(day);
        mWeekDayView.setText(weekday);
    }

    private String getWeekday(int day) {
        // Used if weekDay matches none of the cases.
        int resId = R.string.monday;
        switch (day) {
        case Time.SUNDAY:
            resId = R.string.sunday;
            break;
        case Time.MONDAY:
            resId = R.string.monday;
            break;
        case Time.TUESDAY:
            resId = R.string.tuesday;
            break;
        case Time.WEDNESDAY:
            resId = R.string.wednesday;
            break;
        case Time.THURSDAY:
            resId = R.string.thursday;
            break;
        case Time.FRIDAY:
            resId = R.string.friday;
            break;
        case Time.SATURDAY:
            resId = R.string.saturday;
        }

        return getResources().getString(resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is guarded by the flag.
        if (mAttached) {
            getContext().unregisterReceiver(mIntentReceiver);
            mAttached = false;
        }
    }
    
    private float getScale(Context context) {
        // The preference is stored as a string and defaults to "1.0". A value that is not a number
        // makes Float.valueOf throw NumberFormatException during construction.
        String iconSize = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_icon_size","1.0");
        float lIconSize = Float.valueOf(iconSize);
        return lIconSize;
    }
    
}
