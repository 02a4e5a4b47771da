package com.lenovo.launcher.chart.view;

/**
 * Settings of a chart's x axis.
 */
public class XController {

	/**
	 * Where the point labels go: under the axis, above it, or not at all.
	 */
	public static enum LabelPosition {
		/**
		 * NONE skips the labels in ChartView.onDraw; OUTSIDE is the default.
		 */
		NONE, OUTSIDE, INSIDE
	}

	private XController() {
	}
}
