/*
 * Quintic ease-out curve: (t - 1)^5 + 1, giving 0 at t = 0 and 1 at t = 1, with fast early
 * progress that slows toward the end.
 */
package com.lenovo.launcher.chart.view.animation.easing.quint;

import com.lenovo.launcher.chart.view.animation.easing.BaseEasingMethod;

public class QuintEaseOut implements BaseEasingMethod {

	public float next(float normalizedTime) {
		normalizedTime -= 1.0f;
		// Example: t = 0.5 becomes -0.5, and (-0.5)^5 + 1 = 0.96875.
		return (float) Math.pow(normalizedTime, 5.0f) + 1.0f;
	}
	
}
