/*
 * Holds the points of one chart line and its drawing options: dots on or off with their color and
 * radius, line thickness and color, dashed and smooth. By default the line is solid, not smooth,
 * black, 2 units thick, with no dots.
 */
package com.lenovo.launcher.chart.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line of a LineChartView and how the line is drawn. The setters return the set
 * so they can be chained.
 */
public class LineSet {

	/**
	 * Points stay in the order they were added; nothing sorts them.
	 */
	private final List<Point> mPoints = new ArrayList<Point>();

	private boolean mDots = false;
	private int mDotsColor = Color.BLACK;
	private float mDotsRadius = 4f;
	private float mLineThickness = 2f;
	private int mLineColor = Color.BLACK;
	private boolean mDashed = false;
	private boolean mSmooth = false;

	public void addPoint(Point point) {
		mPoints.add(point);
	}

	public List<Point> getPoints() {
		// Returns the live list, so callers' changes show up in the set.
		return mPoints;
	}

	public LineSet setDots(boolean dots) {
		mDots = dots;
		return this;
	}

	public LineSet setDotsColor(int color) {
		mDotsColor = color;
		return this;
	}

	public LineSet setDotsRadius(float radius) {
		mDotsRadius = radius;
		return this;
	}

	public LineSet setLineThickness(float thickness) {
		mLineThickness = thickness;
		return this;
	}

	public LineSet setLineColor(int color) {
		mLineColor = color;
		return this;
	}

	public LineSet setDashed(boolean dashed) {
		mDashed = dashed;
		return this;
	}

	public LineSet setSmooth(boolean smooth) {
		mSmooth = smooth;
		return this;
	}

	public boolean hasDots() {
		return mDots;
	}

	public int getDotsColor() {
		return mDotsColor;
	}

	public float getDotsRadius() {
		return mDotsRadius;
	}

	public float getLineThickness() {
		return mLineThickness;
	}

	public int getLineColor() {
		return mLineColor;
	}

	public boolean isDashed() {
		return mDashed;
	}

	public boolean isSmooth() {
		return mSmooth;
	}
}
