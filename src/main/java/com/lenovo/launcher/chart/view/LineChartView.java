/*
 * Draws each set on top of ChartView's axes. For each set, onDrawChart computes every point's x
 * and y through ChartView's getX and getY, scaling each value by the animation's progress for that
 * point. It then strokes the path from buildPath and draws the dots at the same positions. The
 * line and the dots share one alpha for the fade-in; when no animation is running, progress and
 * alpha are full.
 */
package com.lenovo.launcher.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.lenovo.launcher.chart.model.LineSet;
import com.lenovo.launcher.chart.model.Point;
import com.lenovo.launcher.chart.view.animation.Animation;

import java.util.List;

/**
 * Draws each LineSet as a line through its points, straight or smoothed, with optional dots. A
 * negative value marks a missing entry: it gets no dot and the line is broken there.
 */
public class LineChartView extends ChartView {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChartView(Context context) {
		super(context);
		init();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mDotPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDrawChart(Canvas canvas) {
		long elapsed = getAnimationElapsed();
		Animation animation = getChartAnimation();
		for (LineSet set : mData) {
			List<Point> points = set.getPoints();
			int count = points.size();
			// The margin keeps the dots, or half the stroke, inside the padding. For example, a
			// dot radius of 4 moves the bottom (value 0) up 4 px and the top (maximum value) down
			// 4 px.
			float margin = set.hasDots() ? set.getDotsRadius() : set.getLineThickness() / 2;
			float[] xs = new float[count];
			float[] ys = new float[count];
			for (int i = 0; i < count; i++) {
				// The point is drawn at value × progress. A value of 80 at progress 0.5 sits at
				// 40, so points rise from the bottom; with no animation, progress is 1.
				float progress = elapsed >= 0 ? animation.getPointProgress(i, count, elapsed) : 1f;
				xs[i] = getX(i, count);
				ys[i] = getY(points.get(i).getValue() * progress, margin);
			}
			// For example, an alpha progress of 0.5 gives (int) 127.5 = 127.
			int alpha = elapsed >= 0 ? (int) (255 * animation.getAlphaProgress(elapsed)) : 255;

			mLinePaint.setColor(set.getLineColor());
			mLinePaint.setAlpha(alpha);
			mLinePaint.setStrokeWidth(set.getLineThickness());
			// The dash pattern follows the stroke width. A thickness of 2 gives dashes 6 px long
			// with 4 px gaps.
			mLinePaint.setPathEffect(set.isDashed() ? new DashPathEffect(new float[] {
					set.getLineThickness() * 3, set.getLineThickness() * 2 }, 0) : null);
			canvas.drawPath(buildPath(points, xs, ys, set.isSmooth()), mLinePaint);

			if (set.hasDots()) {
				mDotPaint.setColor(set.getDotsColor());
				mDotPaint.setAlpha(alpha);
				for (int i = 0; i < count; i++) {
					// A negative value gets no dot, matching the gap that buildPath leaves in the
					// line.
					if (points.get(i).getValue() >= 0) {
						canvas.drawCircle(xs[i], ys[i], set.getDotsRadius(), mDotPaint);
					}
				}
			}
		}
	}

	/**
	 * Joins neighbouring present points; a smooth line uses cubic curves whose control points
	 * lie half way between the two points horizontally.
	 */
	private Path buildPath(List<Point> points, float[] xs, float[] ys, boolean smooth) {
		Path path = new Path();
		boolean open = false;
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i).getValue() < 0) {
				// A missing point closes the current run, so the next present point starts a new
				// subpath with moveTo instead of joining across the gap.
				open = false;
				continue;
			}
			if (!open) {
				path.moveTo(xs[i], ys[i]);
				open = true;
			} else if (smooth) {
				// Both control points share the middle x and keep the y of their own end, so the
				// curve leaves and enters each point level. For points at x 0 and 100, midX is 50.
				float midX = (xs[i - 1] + xs[i]) / 2;
				path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		return path;
	}
}
