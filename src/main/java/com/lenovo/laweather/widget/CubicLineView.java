/*
 * Draws a five-column chart of daily high and low temperatures as two smooth curves, with a marker
 * bitmap and a label on each point. setWeatherChartInfo copies entries into the view's list and
 * raises a flag under a shared lock. The next onDraw holds the same lock, clears the flag, and
 * runs initChart and then initPoints to turn temperatures into pixel positions. Those positions
 * stay cached until the flag is raised again. Each entry's index, from 1 to 5, picks its column,
 * and an empty list is filled with five placeholder days before drawing.
 */
package com.lenovo.laweather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lenovo.launcher.widgets.R;
import com.lenovo.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CubicLineView extends View {

	/**
	 * The view owns this list. setWeatherChartInfo replaces its contents rather than the
	 * reference, and onDraw may append placeholders to it.
	 */
	private List<WeatherChartInfo> mWeatherInfoList;
	private Context mContext;
	private Paint mPaint;
	private Paint mTextPaint;

	/**
	 * These bitmaps are static and shared by every instance. Each construction decodes the four
	 * drawables again and overwrites them.
	 */
	private static Bitmap mHotPoint;
	private static Bitmap mColdPoint;
	private static Bitmap mNowHotPoint;
	private static Bitmap mNowColdPoint;

	/**
	 * Bounds of the plotted temperature range. The starting values are sentinels that initChart
	 * resets before scanning for the highest maximum and lowest minimum.
	 */
	private double mChartMax=-100;
	private double mChartMin=100;

	//高温和低温各5个点的坐标，x、y交替存放
	private float[] maxPoints=new float[10];
	/**
	 * Uses the same layout as maxPoints: the entry with index k stores x at 2k-2 and y at 2k-1, so
	 * only indices 1 to 5 fit.
	 */
	private float[] minPoints=new float[10];

	/**
	 * Anchor points at the left edge (x = 0) and right edge (x = width), both at the average y of
	 * their curve, so each curve enters and leaves the view level with its mean height.
	 */
	private float[] startMaxPoints=new float[2];
	private float[] endMaxPoints=new float[2];
	private float[] startMinPoints=new float[2];
	private float[] endMinPoints=new float[2];
	
	/**
	 * Starts true so the first draw computes positions. onDraw clears it and only
	 * setWeatherChartInfo sets it again, so the cached points keep the width and height of the
	 * draw that computed them.
	 */
	private boolean mIsNeedReinit = true;
	/**
	 * Guards the list and mIsNeedReinit between setWeatherChartInfo and onDraw.
	 */
	private final Object _lock = new Object();
	
	public CubicLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mWeatherInfoList = new ArrayList<WeatherChartInfo>();
		init();
	}

	/**
	 * Creates the view in code and loads the given entries immediately.
	 */
	public CubicLineView(Context context, List<WeatherChartInfo> weatherInfos) {
		super(context);
		mContext = context;
		mWeatherInfoList = new ArrayList<WeatherChartInfo>();
		init();
		setWeatherChartInfo(weatherInfos);
	}

	public CubicLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		mHotPoint = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_point_hot);
		mColdPoint = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_point_cold);
		mNowHotPoint = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_point_now_hot);
		mNowColdPoint = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_point_now_cold);
		mPaint = new Paint();
		mTextPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	/**
	 * Copies the entries rather than keeping the caller's list, so later changes to that list do
	 * not reach the chart. It does not request a redraw itself.
	 */
	public final void setWeatherChartInfo(List<WeatherChartInfo> weatherInfos){
		synchronized(_lock){
			mWeatherInfoList.clear();
			mWeatherInfoList.addAll(weatherInfos);
			mIsNeedReinit = true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized(_lock){
		// With no data, five placeholder days with a high of 20 and a low of 10 are added to the
		// list itself, so they stay until new data is set.
		if (mWeatherInfoList == null || mWeatherInfoList.size() == 0) {
			if(mWeatherInfoList == null)
				mWeatherInfoList = new ArrayList<WeatherChartInfo>();
			WeatherChartInfo weatherInfo = new WeatherChartInfo();
			weatherInfo.setIndex(1);
			weatherInfo.setTempMax(getContext(),  20);
			weatherInfo.setTempMin(getContext(), 10);
			mWeatherInfoList.add(weatherInfo);
		
			WeatherChartInfo weatherInfo1 = new WeatherChartInfo();
			weatherInfo1.setIndex(2);
			weatherInfo1.setTempMax(getContext(),  20);
			weatherInfo1.setTempMin(getContext(),  10);
			mWeatherInfoList.add(weatherInfo1);
			
			WeatherChartInfo weatherInfo2 = new WeatherChartInfo();
			weatherInfo2.setIndex(3);
			weatherInfo2.setTempMax(getContext(),  20);
			weatherInfo2.setTempMin(getContext(),  10);
			mWeatherInfoList.add(weatherInfo2);

			WeatherChartInfo weatherInfo3 = new WeatherChartInfo();
			weatherInfo3.setIndex(4);
			weatherInfo3.setTempMax(getContext(),  20);
			weatherInfo3.setTempMin(getContext(),  10);
			mWeatherInfoList.add(weatherInfo3);

			WeatherChartInfo weatherInfo4 = new WeatherChartInfo();
			weatherInfo4.setIndex(5);
			weatherInfo4.setTempMax(getContext(),  20);
			weatherInfo4.setTempMin(getContext(),  10);
			mWeatherInfoList.add(weatherInfo4);
		}
		int width = getWidth();
		int height = getHeight();
		// initChart must run first, because initPoints scales positions by the range that
		// initChart finds.
		if (mIsNeedReinit) {
			mIsNeedReinit = false;
			initChart();
			initPoints(width, height);
		}
		// 贝塞尔曲线，顺序为起点，第一个控制点，第二个控制点，终点

		int weatherInfoCount = mWeatherInfoList.size();
		int count = weatherInfoCount * 2;

		// Maps each index to its entry so the drawing loops can tell which of the five columns
		// have data. If an index repeats, the last entry wins.
		Map<Integer, WeatherChartInfo> weatherInfoMap = new HashMap<Integer, WeatherChartInfo>();
		
		for (int i = 0; i < count; i += 2) {
			WeatherChartInfo weatherInfo = mWeatherInfoList.get(i / 2);
			weatherInfoMap.put(weatherInfo.getIndex(), weatherInfo);
		}

		Paint maxpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maxpaint.setColor(getResources().getColor(R.color.area_cubicline_max));
		// An alpha of 130 out of 255 makes the high curve about half transparent. It is set after
		// setColor because setColor replaces the whole ARGB value.
		maxpaint.setAlpha(130);
		Path maxpath = new Path();
		
		// A 2dp stroke converted to pixels for the current screen density, shared by both curves.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2, mContext.getResources().getDisplayMetrics());
		maxpaint.setStrokeWidth(stroke);
		maxpaint.setStyle(Paint.Style.STROKE);
		//启画点的处理
		maxpath.moveTo(startMaxPoints[0], startMaxPoints[1]);
		
		Paint minpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		minpaint.setColor(getResources().getColor(R.color.area_cubicline_min));
		Path minpath = new Path();
		minpaint.setStrokeWidth(stroke);
		minpaint.setStyle(Paint.Style.STROKE);
		minpaint.setAlpha(130);
		minpath.moveTo(startMinPoints[0], startMinPoints[1]);
		// Counts the columns without data seen so far. While every earlier column is missing, the
		// curve is drawn from the left anchor rather than from a previous point.
		int move=0;
		for (int i = 0; i < 5; i++) {
			if (!weatherInfoMap.containsKey(i + 1)) {
				move++;
				continue;
			}
			// Each segment runs from the previous column to this one, with both control points at
			// the horizontal midpoint: the first at the previous height and the second at this
			// height. For points (54, 40) and (162, 60), the controls are (108, 40) and (108, 60).
			if (i >= move+1) {
				float f1 = maxPoints[i*2-2];
				float f2 = maxPoints[i*2-1];
				float f3 = maxPoints[i*2];
				float f4 = maxPoints[i*2+1];
				maxpath.cubicTo((f1 + f3) / 2,f2,(f1 + f3) / 2,f4,
						maxPoints[i * 2],maxPoints[i * 2
										+ 1]);
			}else{
				maxpath.cubicTo((startMaxPoints[0]
						+ maxPoints[0])/2,
						startMaxPoints[1],
						(startMaxPoints[0]
							+ maxPoints[0])/2,
						maxPoints[1], maxPoints[0],
						maxPoints[1]);
			}
			// After the column whose position equals the entry count, the curve is finished to the
			// right anchor. When the entries are indexed 1 to n, this is the last column drawn.
			if(i==mWeatherInfoList.size()-1){
				float f1 = maxPoints[i*2];
				float f2 = maxPoints[i*2+1];
				maxpath.cubicTo((f1 + endMaxPoints[0]) / 2,f2,(f1 + endMaxPoints[0]) / 2,endMaxPoints[1],
						endMaxPoints[0],endMaxPoints[1]);
			}
			// The low curve repeats the same segment rules using its own points and anchors.
			if(i >= move+1){
				float f1 = minPoints[i*2-2];
				float f2 = minPoints[i*2-1];
				float f3 = minPoints[i*2];
				float f4 = minPoints[i*2+1];
				minpath.cubicTo((f1 + f3) / 2,f2,(f1 + f3) / 2,f4,
						minPoints[i * 2],minPoints[i * 2
										+ 1]);
			}else{
				minpath.cubicTo((startMinPoints[0]
						+ minPoints[0])/2,
						startMinPoints[1],
						(startMinPoints[0]
							+ minPoints[0])/2,
						minPoints[1], minPoints[0],
						minPoints[1]);
			}
			if(i==mWeatherInfoList.size()-1){
				float f1 = minPoints[i*2];
				float f2 = minPoints[i*2+1];
				minpath.cubicTo((f1 + endMinPoints[0]) / 2,f2,(f1 + endMinPoints[0]) / 2,endMinPoints[1],
						endMinPoints[0],endMinPoints[1]);
			}
		}
		canvas.drawPath(maxpath, maxpaint);
		canvas.drawPath(minpath, minpaint);
		
		// Labels for the first column come from the first list entry, not from the map lookup used
		// for the other columns.
		WeatherChartInfo weatherInfo = mWeatherInfoList.get(0);

		mTextPaint.setAlpha(130);
		mTextPaint.setColor(getResources().getColor(R.color.area_cubicline_min));
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,16, mContext.getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
	
		// Markers are centred on their points by subtracting half the bitmap size. The high
		// label's baseline sits at the marker's top edge, so the text appears above the marker.
		canvas.drawBitmap(mNowHotPoint, maxPoints[0] - (float) (mNowHotPoint.getWidth() / 2.0), maxPoints[1]
                                                - (float) (mNowHotPoint.getHeight() / 2.0), mPaint);
		canvas.drawText(WeatherConfig.getTemperatureValue(mContext, weatherInfo.getTempMax())
				+ WeatherConfig.getTemperatureUnitString(mContext)+"", maxPoints[0] - (float) (mNowHotPoint.getWidth() / 2.0), maxPoints[1]
				 - (float) (mNowHotPoint.getHeight() / 2.0), mTextPaint);
	
		canvas.drawBitmap(mNowColdPoint, minPoints[0] - (float) (mNowColdPoint.getWidth() / 2.0), minPoints[1]
				- (float) (mNowColdPoint.getHeight() / 2.0), mPaint);
		// The low label's baseline is placed 4/3 of the text size below the point centre, which
		// puts the text under the curve. At 16sp, that is about 21sp down.
		canvas.drawText(WeatherConfig.getTemperatureValue(mContext, weatherInfo.getTempMin())
                + WeatherConfig.getTemperatureUnitString(mContext)+"", minPoints[0] - (float) (mNowColdPoint.getWidth() / 2.0), minPoints[1]
				+ 4*textSize/3, mTextPaint);

		for (int i = 1; i < 5; i++) {
			if (!weatherInfoMap.containsKey(i + 1)) {
				continue;
			}
			
			// This takes the entry whose index is i+1 for slot i+1.
			weatherInfo = weatherInfoMap.get(i + 1);

			// 12sp converted to pixels and truncated to a whole number, used for the other
			// columns, which get smaller labels than the 16sp first column.
			float size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12, mContext.getResources().getDisplayMetrics());
			mTextPaint.setTextSize(size);
			
			canvas.drawBitmap(mHotPoint, maxPoints[i * 2] - (float) (mHotPoint.getWidth() / 2.0), maxPoints[i * 2
									+ 1] - (float) (mHotPoint.getHeight() / 2.0), mPaint);
			canvas.drawText(WeatherConfig.getTemperatureValue(mContext, weatherInfo.getTempMax())
                    + WeatherConfig.getTemperatureUnitString(mContext)+"", maxPoints[i * 2] - (float) (mHotPoint.getWidth() / 2.0), maxPoints[i * 2
									+ 1] - (float) (mHotPoint.getHeight() / 2.0), mTextPaint);

			canvas.drawBitmap(mColdPoint, minPoints[i * 2] - (float) (mColdPoint.getWidth() / 2.0), minPoints[i * 2
									+ 1] - (float) (mColdPoint.getHeight() / 2.0), mPaint);
			canvas.drawText(WeatherConfig.getTemperatureValue(mContext, weatherInfo.getTempMin())
                    + WeatherConfig.getTemperatureUnitString(mContext)+"",
					minPoints[i * 2] - (float) (mColdPoint.getWidth() / 2.0), minPoints[i * 2+1]+ 4*size/3, mTextPaint);
		}
		}
	}

	/**
	 * Maps each entry to pixel coordinates. Columns are centred in five equal slices using x =
	 * (2*index-1)/10*width, so for a width of 540, indices 1 to 5 land at 54, 162, 270, 378 and
	 * 486.
	 */
	private void initPoints(int width, int height) {
		float maxAverage = 0.0f;
		float minAverage = 0.0f;
		for (int i = 0; i < mWeatherInfoList.size(); i++) {
			WeatherChartInfo weatherInfo = mWeatherInfoList.get(i);
			double dayMax = weatherInfo.getTempMax();
			double dayMin = weatherInfo.getTempMin();
			int index = weatherInfo.getIndex();
			
			double unit = (mChartMax - mChartMin) * 0.2;
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, mContext.getResources().getDisplayMetrics());
			// The range is widened by one unit (a fifth of its span) above and 1.2 units below,
			// and the padding shifts highs down and lows up. For the placeholders (range 10 to 20,
			// unit 2, divisor 14.4), a high of 20 gets height*2/14.4 + padding, about 0.14 of the
			// height, and a low of 10 gets height*12/14.4 - padding, about 0.83.
			double maxPiontY = (mChartMax - dayMax + unit)/(mChartMax - mChartMin + 2.2 * unit) * 1d* height + padding;
			double minPiontY = (mChartMax - dayMin + unit)/(mChartMax - mChartMin + 2.2 * unit) * 1d* height - padding;
			double x = ((index*2 - 1))/10.0*width;
			maxPoints[index*2-2]=(float) x;
			maxPoints[index*2-1]=(float) maxPiontY;
			minPoints[index*2-2]=(float) x;
			minPoints[index*2-1]=(float) minPiontY;
			maxAverage+=maxPoints[index*2-1];
			minAverage+=minPoints[index*2-1];
		}
		// Averages the y values for the edge anchors. The size check skips the division when there
		// are no entries, leaving both averages at 0.
		if(mWeatherInfoList.size() != 0){
			maxAverage /= mWeatherInfoList.size();
			minAverage /= mWeatherInfoList.size();
		}
		startMaxPoints[0]=0;
		startMaxPoints[1]=maxAverage;
		endMaxPoints[0]=width;
		endMaxPoints[1]=maxAverage;
		
		startMinPoints[0]=0;
		startMinPoints[1]=minAverage;
		endMinPoints[0]=width;
		endMinPoints[1]=minAverage;
	}
	
	/**
	 * Resets the sentinels so each recompute scans only the current entries. The upper bound comes
	 * from the daily maxima and the lower bound from the daily minima.
	 */
	private void initChart(){
		mChartMax=-100;
		mChartMin=100;
		for (int i = 0; i < mWeatherInfoList.size(); i++) {
			WeatherChartInfo weatherInfo = mWeatherInfoList.get(i);
			double dayMax = weatherInfo.getTempMax();
			if(mChartMax < dayMax){
				mChartMax = dayMax;
			}
			
			double dayMin = weatherInfo.getTempMin();
			
			if(mChartMin > dayMin){
				mChartMin = dayMin;
			}
		}
	}
}
