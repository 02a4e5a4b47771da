/*
 * Hosts the custom lock, which the receiver and the service launch. During a call it dismisses
 * itself; otherwise it adds the lock view as a separate system-alert window over the keyguard.
 * Later launches reach the running instance through onNewIntent, which passes screen on or off to
 * the current Lockscreen instead of building a new view.
 */
package com.lenovo.launcher.lockscreen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

public class MainActivity extends Activity {
    public static final String TAG = "lockscreen";
    
    private WindowManager mViewManager;
    
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lockscreen.logd(TAG,"Sandi - onCreate lockscreen MainActivity");
        
        // During a call the lock must not cover the phone screen, so an unlock broadcast is sent
        // and the activity closes without adding any view.
        if(Lockscreen.isCalling()){
			sendBroadcast(new Intent("com.lenovo.launcher.lockscreen.unlock"));
			
        	finish();
        } else {
			// Must come before any content is set, which is why it runs first in this branch.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			final ActionBar actionBar = getActionBar();
			if(actionBar != null){
				actionBar.hide();
			}
			
			// These flags let the activity window show over the system keyguard and dismiss it.
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			
			//if meizu, then hide status bar
			if(isMeizu()){
				// Hides the status bar on one vendor's devices, as selected by isMeizu.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
	
			showLockscreen();
        }
	}

    private void showLockscreen(){
		if(Lockscreen.toShow()){
			mViewManager=(WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
			// Added through the application's WindowManager, so the lock view lives in its own
			// window with the parameters below, not inside this activity's layout.
			mViewManager.addView(Lockscreen.newLockscreen(this), getLockscreenLayoutParams());
		}
    }
    
	private ViewGroup.LayoutParams getLockscreenLayoutParams(){
		WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
		layoutParams.format=PixelFormat.TRANSLUCENT;
		layoutParams.flags=WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
	   	                   WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	   	                   WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		
	   	layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	   	
	   	// Tablets follow the sensor; phones are held in portrait.
	   	if(Lockscreen.isTablet(this)){
	   		layoutParams.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	   	}else{
	   		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	   	}
		
	   	setLayoutParams(layoutParams);
	   	
		return layoutParams;
	}
	
	/**
	 * With isFullscreen false, the window becomes a system alert whose layout extends under the
	 * status bar.
	 */
	public final void setLayoutParams(WindowManager.LayoutParams layoutParams){
		boolean isFullscreen = false;
		
		if(isFullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	     layoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	     layoutParams.systemUiVisibility =
	    	View.SYSTEM_UI_FLAG_LOW_PROFILE
	    	| View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}else{
			layoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			layoutParams.systemUiVisibility =View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
						
		}
	}
	
	public static boolean isMeizu(){
		boolean isMeizu=false;
		
		String brand=android.os.Build.BRAND;
		if(brand != null){
			// The English locale keeps lowercasing independent of the device language, so the
			// substring match ignores case.
			brand=brand.toLowerCase(Locale.ENGLISH);
			if(brand.contains("meizu")){
				isMeizu=true;
			}
		}
		
		return isMeizu;
	}
	
	@Override
    protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		if(Lockscreen.isCalling()){
			sendBroadcast(new Intent("com.lenovo.launcher.lockscreen.unlock"));
			
			finish();
		} else {
			// A null current lock means none is showing, so the event is dropped.
			final Lockscreen currentLockscreen=Lockscreen.getCurrent();
			if(currentLockscreen != null){
				if(isScreenOn(intent)){
				    currentLockscreen.onReceiveScreenOn();
				}else{
				    currentLockscreen.onReceiveScreenOff();
				}
			}
		}
		
	}
	
	private boolean isScreenOn(Intent intent){
		boolean isScreenOn=intent.getBooleanExtra("screenOn", false);
		// getIntent still returns the first launch intent, so the latest screen state is copied
		// into it for code that reads it later.
		getIntent().putExtra("screenOn", isScreenOn);

		return isScreenOn;
	}
		
	@Override
    protected void onRestart(){
		super.onRestart();
		Lockscreen.logd(TAG,"Sandi - On restart lockscreen MainActivity");

    }

	@Override
    protected void onResume(){
		super.onResume();
		Lockscreen.logd(TAG,"Sandi - On resume " + this);
		// Logs the milliseconds since the last screen-off: if the screen went off at 1000 and the
		// activity resumes at 1350, it logs 350. Before any screen-off the stamp is 0, so the
		// value is the full clock time.
		Lockscreen.logd(TAG,"Sandi - Display lockscreen: " + (System.currentTimeMillis()-LockscreenReceiver.sScreenOffTime));
    }
	
	@Override
    protected void onPause(){
		super.onPause();
		Lockscreen.logd(TAG,"Sandi - onPause lockscreen MainActivity");

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Lockscreen.logd(TAG,"Sandi - onDestroy lockscreen MainActivity");
		
	}

}
