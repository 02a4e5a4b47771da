package com.lenovo.launcher.chart.view;

/**
 * Settings of a chart's y axis.
 */
public class YController {

	/**
	 * Where the step values go: left of the axis, right of it, or not at all.
	 */
	public static enum LabelPosition {
		/**
		 * OUTSIDE right-aligns the values at the axis, INSIDE left-aligns them there.
		 */
		NONE, OUTSIDE, INSIDE
	}

	private YController() {
	}
}
