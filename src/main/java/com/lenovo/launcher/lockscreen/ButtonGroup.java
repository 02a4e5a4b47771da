/*
 * Fades the whole button row in or out by animating its alpha over 100 ms, with at most one fade
 * tracked at a time.
 */
package com.lenovo.launcher.lockscreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class ButtonGroup extends LinearLayout{

	private ObjectAnimator mCurrentAnim;
	
	public ButtonGroup(Context context) {
		super(context);
		
	}

	public ButtonGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public ButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Cancelling first stops an unfinished hide from fighting this fade. Starting at getAlpha lets
	 * a half-faded row, say at 0.4, rise smoothly to 1 instead of jumping.
	 */
	public synchronized void show(){
		if(mCurrentAnim!=null){
			mCurrentAnim.cancel();
		}
		ObjectAnimator am=ObjectAnimator.ofFloat(this, "alpha", getAlpha(),1f);
		am.setInterpolator(new DecelerateInterpolator(1));
		am.setDuration(100);
		am.start();
		mCurrentAnim=am;
	}
	
	/**
	 * Mirrors show, but eases in toward 0; the 100 ms is fixed, so fading out from 0.4 takes as
	 * long as fading out from 1.
	 */
	public synchronized void hide(){
		if(mCurrentAnim!=null){
			mCurrentAnim.cancel();
		}
		ObjectAnimator am=ObjectAnimator.ofFloat(this, "alpha", getAlpha(),0f);
		am.setInterpolator(new AccelerateInterpolator(1));
		am.setDuration(100);
		am.start();
		mCurrentAnim=am;
	}

}
