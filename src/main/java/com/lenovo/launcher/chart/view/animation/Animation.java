package com.lenovo.launcher.chart.view.animation;

import com.lenovo.launcher.chart.view.animation.easing.BaseEasingMethod;

/**
 * How a chart's points enter: each point rises from the bottom to its value, eased by the easing
 * method. The points go in the given order, each starting when the one before has done (1 -
 * overlap) of its own rise, so overlap 0 moves them one after the other and 1 all at once. The
 * line fades in alpha times as fast as the points rise.
 */
public class Animation {

	private static final long DEFAULT_DURATION = 1000;

	private final long mDuration;
	private BaseEasingMethod mEasing;
	/**
	 * At 1 every point rises at once over the whole duration.
	 */
	private float mOverlap = 1f;
	private int[] mOrder;
	/**
	 * Speed factor of the fade: 2 reaches full opacity at half the duration.
	 */
	private int mAlpha = 1;

	public Animation() {
		mDuration = DEFAULT_DURATION;
	}

	public Animation setEasing(BaseEasingMethod easing) {
		mEasing = easing;
		return this;
	}

	public Animation setOverlap(float overlap, int[] order) {
		mOverlap = overlap;
		mOrder = order;
		return this;
	}

	public Animation setAlpha(int alpha) {
		mAlpha = alpha;
		return this;
	}

	public long getDuration() {
		return mDuration;
	}

	/**
	 * How far the point at index has risen, 0 to 1, at elapsed ms after the start.
	 */
	public float getPointProgress(int index, int count, long elapsed) {
		// Without an order the rank is the index; an index missing from the order also keeps its
		// index as rank.
		int rank = index;
		if (mOrder != null) {
			for (int i = 0; i < mOrder.length; i++) {
				if (mOrder[i] == index) {
					rank = i;
					break;
				}
			}
		}
		// The whole duration holds one full rise plus (count - 1) delays of (1 - overlap) rises.
		float span = 1f + (count - 1) * (1f - mOverlap);
		// E.g. 5 points, overlap 0.5, 1000 ms: span 3, each rise about 333 ms, rank 2 starts at
		// 333 ms and rank 4 ends at 1000.
		float rise = mDuration / span;
		float start = rank * (1f - mOverlap) * rise;
		float t = Math.max(0f, Math.min(1f, (elapsed - start) / rise));
		return mEasing != null ? mEasing.next(t) : t;
	}

	/**
	 * Opacity of the line, 0 to 1, at elapsed ms after the start.
	 */
	public float getAlphaProgress(long elapsed) {
		return Math.min(1f, elapsed * mAlpha / (float) mDuration);
	}
}
