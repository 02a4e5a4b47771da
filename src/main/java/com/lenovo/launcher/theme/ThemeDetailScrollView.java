/*
 * Adds page snapping to a horizontal scroller over the preview strip built by ThemeDetailActivity.
 * On every measure it rebuilds one snap offset per preview from the container's even-indexed
 * children and scrolls back to the current page. On lifting a finger, a drag longer than an eighth
 * of the view width moves one page; a shorter drag snaps back.
 */
package com.lenovo.launcher.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class ThemeDetailScrollView extends HorizontalScrollView {
	private int subChildCount = 0;
	private ViewGroup mContainer = null;
	private int downX = 0;
	private int currentPage = 0;
	private ArrayList<Integer> pointList = new ArrayList<Integer>();

	public ThemeDetailScrollView(Context context) {
		super(context);
		init();
	}

	public ThemeDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThemeDetailScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Offsets depend on laid-out child positions, so they are recomputed on each measure. A
		// preview with zero width gets no snap point.
		initChilds();
		smoothScrollToCurrent();
	}

	public void initChilds() {
		mContainer = (ViewGroup) getChildAt(0);
		if (mContainer != null) {
			subChildCount = mContainer.getChildCount();
			pointList.clear();
			// every other child is a preview; odd ones are spacers
			for (int i = 0; i < subChildCount; i += 2) {
				if (mContainer.getChildAt(i).getWidth() > 0) {
					// Example: a preview with left 216 and width 648 snaps to 216 - 216 = 0.
					pointList
							.add(mContainer.getChildAt(i).getLeft()
									- mContainer.getChildAt(i).getWidth() / 3);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;
		switch (ev.getAction()) {
		// There is no break after ACTION_DOWN, so it falls through to default and the superclass
		// still handles the press.
		case MotionEvent.ACTION_DOWN: {
			downX = (int) ev.getX();
		}
		default:
			flag = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// For a 1080-pixel-wide view the threshold is 135 pixels. A rightward drag (positive
			// delta) goes to the previous page. The release is consumed here and not passed to the
			// superclass.
			if (Math.abs(ev.getX() - downX) > getWidth() / 8.0) {
				if (ev.getX() - downX > 0) {
					smoothScrollToPrePage();
				} else {
					smoothScrollToNextPage();
				}
			} else {
				smoothScrollToCurrent();
			}
			flag = true;
			break;
		}
		}
		return flag;
	}

	private void smoothScrollToCurrent() {
		if (!pointList.isEmpty()) {
			// currentPage is clamped when pointList shrinks on re-measure.
			currentPage = Math.min(currentPage, pointList.size() - 1);
			smoothScrollTo(pointList.get(currentPage), 0);
		}
	}

	private void smoothScrollToNextPage() {
		if (currentPage < pointList.size() - 1) {
			currentPage += 1;
			smoothScrollTo(pointList.get(currentPage), 0);
		}
	}

	private void smoothScrollToPrePage() {
		if (currentPage > 0) {
			currentPage -= 1;
			smoothScrollTo(pointList.get(currentPage), 0);
		}
	}
}
