/*
 * ViewPager that watches drags and, when a drag turns mostly vertical and long enough, reveals an
 * attached GridView and hides the operation bar and the page-text changer. The three views are
 * optional, set through their setters, and each is null-checked before use. Moves still inside a
 * small slop around the touch-down point are consumed here. All other events reach ViewPager's own
 * handling, so vertical drags are not taken away from it.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lenovo.launcher.search2.wallpaper.WallpaperPageTextChanger;

/**
 * 壁纸页面的ViewPager, 上下滑动时显示列表
 */
public class SearchWallpaperViewPager extends ViewPager{
	
	
	private GridView listView;
	private View mOperationBar;
	private WallpaperPageTextChanger mChanger;
	
	// About 55 degrees, in radians
	static final float MAX_SWIPE_ANGLE = 0.9599311f;
	private int mTouchSlopSquare;
	private int mUpDownTouchSlopSquare;
	
	public SearchWallpaperViewPager(Context context) {
		super(context);
		updateTouchSlop(context);
	}

	public SearchWallpaperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateTouchSlop(context);
	}
	
	private void updateTouchSlop(Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		// Thresholds scale with density: at density 2 the slop is 16 px (square 256) and the
		// reveal distance is 64 px (square 4096). Squares are stored so distances compare without
		// a square root.
		int slop = (int) (8 * density);
		int ydistance = (int) (32 * density);
		mTouchSlopSquare = slop * slop;
		mUpDownTouchSlopSquare = ydistance * ydistance;
	}
	
	float touchDownX = 0.0f;
	float touchDownY = 0.0f;
	
	public void setSearchView(GridView underPageView){
		listView = underPageView;
	}

	public void setOperationView(View view){
		mOperationBar =view;
	}
	
	public void setPageTextChanger(WallpaperPageTextChanger changer) {
	    mChanger = changer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			break;
			
		//判定滑动角度
		case MotionEvent.ACTION_MOVE: 
			float mdx = Math.abs(ev.getX()-touchDownX);
			float mdy = Math.abs(ev.getY()-touchDownY);
			
			//Not useful touchMove, just ignore it.
			if(((int) (mdx * mdx + mdy * mdy)) <= mTouchSlopSquare){
				// Moves within 8 dp of the touch-down point return here without reaching
				// ViewPager, so small jitters never start a page drag.
				return true;
			}
			
			final float angle;
			// A purely vertical move has mdx 0; it is treated as 90 degrees instead of dividing by
			// zero.
			if (Float.compare(mdx, 0) == 0) {
				angle = (float) (Math.PI / 2);
			} else {
				// mdx and mdy are absolute values, so the angle lies between 0 and pi/2. For
				// example, mdx 10 and mdy 20 give about 1.107 rad, which is above the 0.96 limit
				// and counts as vertical.
				angle = (float) Math.atan(mdy / mdx);
			}

			if(angle > MAX_SWIPE_ANGLE){
				//user is swiping vertically: show the list and hide the page overlays.
				if(((int) (mdx * mdx + mdy * mdy)) >= mUpDownTouchSlopSquare && ev.getPointerCount() == 1){
					if (listView != null) {
						listView.setVisibility(View.VISIBLE);
					}
					if(mOperationBar != null){
						mOperationBar.setAlpha(0.0f);
					}
					if (mChanger != null) {
					    mChanger.hide();
					}
				}
			}
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			break;

		default:
			break;
		}
		// The event still goes to ViewPager, so the reveal does not consume the gesture.
		return super.onTouchEvent(ev);
	}
}
