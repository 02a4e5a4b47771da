package com.lenovo.launcher.chart.model;

/**
 * One entry of a chart set: the label shown under it on the x axis and its value.
 */
public class Point {

	private final String mLabel;
	/**
	 * Negative values are read by LineChartView as missing entries.
	 */
	private final float mValue;

	public Point(String label, float value) {
		mLabel = label;
		mValue = value;
	}

	public String getLabel() {
		return mLabel;
	}

	public float getValue() {
		return mValue;
	}
}
