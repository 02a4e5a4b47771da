package com.lenovo.launcher.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcher.chart.model.LineSet;
import com.lenovo.launcher.chart.model.Point;
import com.lenovo.launcher.chart.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts: holds the data sets, the y range (0 to the maximum axis value) and the axis
 * settings, maps values to positions inside the padding, and runs the entry animation. The
 * setters return the view so they can be chained.
 */
public abstract class ChartView extends View {

	/**
	 * Filled by addData; only the first set's points supply the x labels.
	 */
	protected final List<LineSet> mData = new ArrayList<LineSet>();

	private XController.LabelPosition mXLabels = XController.LabelPosition.OUTSIDE;
	private YController.LabelPosition mYLabels = YController.LabelPosition.OUTSIDE;
	private boolean mXAxis = true;
	private boolean mYAxis = true;
	/**
	 * 0 means no fixed maximum: getY scales to the largest value, and no y labels are drawn.
	 */
	private int mMaxAxisValue = 0;
	/**
	 * Must be above 0 for y labels to be drawn; otherwise the label loop is skipped.
	 */
	private int mStep = 1;

	private Animation mAnimation;
	private long mAnimationStart;

	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAxisPaint.setColor(Color.GRAY);
		mAxisPaint.setStrokeWidth(1f);
		mLabelPaint.setColor(Color.GRAY);
		mLabelPaint.setTextSize(12f * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Drops the data and any running animation.
	 */
	public void reset() {
		mData.clear();
		// Dropping the animation also ends the redraw loop in onDraw.
		mAnimation = null;
		invalidate();
	}

	public void addData(LineSet set) {
		mData.add(set);
		invalidate();
	}

	public ChartView setXLabels(XController.LabelPosition position) {
		mXLabels = position;
		return this;
	}

	public ChartView setYLabels(YController.LabelPosition position) {
		mYLabels = position;
		return this;
	}

	public ChartView setXAxis(boolean visible) {
		mXAxis = visible;
		return this;
	}

	public ChartView setYAxis(boolean visible) {
		mYAxis = visible;
		return this;
	}

	/**
	 * The y axis runs from 0 to max, with a value label every step.
	 */
	public ChartView setMaxAxisValue(int max, int step) {
		mMaxAxisValue = max;
		mStep = step;
		return this;
	}

	/**
	 * Shows the data, entering as the animation says.
	 */
	public ChartView animate(Animation animation) {
		mAnimation = animation;
		// uptimeMillis does not jump when the wall clock changes, so the elapsed time only grows.
		mAnimationStart = SystemClock.uptimeMillis();
		invalidate();
		return this;
	}

	/**
	 * Elapsed animation time, or -1 when there is no animation running.
	 */
	protected long getAnimationElapsed() {
		if (mAnimation == null) {
			return -1;
		}
		long elapsed = SystemClock.uptimeMillis() - mAnimationStart;
		// Once the duration has passed this reports -1, so the final state is drawn and the
		// redraws stop.
		return elapsed >= mAnimation.getDuration() ? -1 : elapsed;
	}

	protected Animation getChartAnimation() {
		return mAnimation;
	}

	protected float getInnerLeft() {
		return getPaddingLeft();
	}

	protected float getInnerRight() {
		return getWidth() - getPaddingRight();
	}

	protected float getInnerTop(float margin) {
		return getPaddingTop() + margin;
	}

	protected float getInnerBottom(float margin) {
		return getHeight() - getPaddingBottom() - margin;
	}

	/**
	 * x of the point at index when count points are spread from the left to the right padding.
	 */
	protected float getX(int index, int count) {
		// A single point sits in the middle, which also avoids dividing by zero.
		if (count <= 1) {
			return (getInnerLeft() + getInnerRight()) / 2;
		}
		// E.g. 5 points across 400 px inside the padding: index 2 lands 200 px from the left.
		return getInnerLeft() + index * (getInnerRight() - getInnerLeft()) / (count - 1);
	}

	/**
	 * y of a value, 0 at the bottom and the maximum axis value at the top.
	 */
	protected float getY(float value, float margin) {
		float top = getInnerTop(margin);
		float bottom = getInnerBottom(margin);
		float max = mMaxAxisValue > 0 ? mMaxAxisValue : getLargestValue();
		// With no data and no maximum, or only values of 0 or less, everything sits on the bottom
		// line.
		if (max <= 0) {
			return bottom;
		}
		// E.g. max 100, bottom 300, top 100: value 25 gives 250. Values above max go past the top.
		return bottom - value / max * (bottom - top);
	}

	private float getLargestValue() {
		float largest = 0;
		for (LineSet set : mData) {
			for (Point point : set.getPoints()) {
				largest = Math.max(largest, point.getValue());
			}
		}
		return largest;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bottom = getInnerBottom(0);
		if (mXAxis) {
			canvas.drawLine(getInnerLeft(), bottom, getInnerRight(), bottom, mAxisPaint);
		}
		if (mYAxis) {
			canvas.drawLine(getInnerLeft(), getInnerTop(0), getInnerLeft(), bottom, mAxisPaint);
		}
		if (mYLabels != YController.LabelPosition.NONE && mMaxAxisValue > 0 && mStep > 0) {
			mLabelPaint.setTextAlign(mYLabels == YController.LabelPosition.OUTSIDE
					? Paint.Align.RIGHT : Paint.Align.LEFT);
			// Labels go up by step and stop at or below max: max 10 with step 3 draws 0, 3, 6 and
			// 9.
			for (int value = 0; value <= mMaxAxisValue; value += mStep) {
				canvas.drawText(String.valueOf(value), getInnerLeft(), getY(value, 0),
						mLabelPaint);
			}
		}
		if (mXLabels != XController.LabelPosition.NONE && !mData.isEmpty()) {
			mLabelPaint.setTextAlign(Paint.Align.CENTER);
			List<Point> points = mData.get(0).getPoints();
			// OUTSIDE puts the baseline one text size below the axis, INSIDE half a text size
			// above it.
			float y = mXLabels == XController.LabelPosition.OUTSIDE
					? bottom + mLabelPaint.getTextSize() : bottom - mLabelPaint.getTextSize() / 2;
			for (int i = 0; i < points.size(); i++) {
				canvas.drawText(points.get(i).getLabel(), getX(i, points.size()), y, mLabelPaint);
			}
		}
		// Data is drawn last, so it lies over the axes and labels.
		onDrawChart(canvas);
		// Keep asking for frames until the animation time is over.
		if (getAnimationElapsed() >= 0) {
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Draws the data sets over the axes.
	 */
	protected abstract void onDrawChart(Canvas canvas);
}
