/*
 * Maps a normalized animation time to an eased progress value.
 */
package com.lenovo.launcher.chart.view.animation.easing;

public interface BaseEasingMethod {
	
	public float next(float normalizedTime);
}
