/*
 * Turns screen-on, screen-off and boot broadcasts into launches of the lock activity. Each launch
 * carries a screenOn extra so the activity knows which event fired. Every path first checks that
 * the lock is enabled, and the boot path also starts the lock service.
 */
package com.lenovo.launcher.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.launcher.lockscreen.lockpattern.LockPattern;

public class LockscreenReceiver extends BroadcastReceiver {
	private static final String TAG = "LockscreenReceiver";
	
	/**
	 * Read by MainActivity.onResume to log how many milliseconds passed between the screen turning
	 * off and the lock being shown.
	 */
	public static long sScreenOffTime=0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			Lockscreen.logd(TAG, "Sandi - LockscreenReceiver - Receive screen on");
			
			final Intent intentLock=new Intent(context,MainActivity.class);
			// Needed because the start comes from a receiver context, which has no task of its
			// own.
			intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentLock.putExtra("screenOn", true);
			
			final boolean isLock=Lockscreen.isEnabledLock(context);
			if(isLock){
				context.startActivity(intentLock);
			}
			
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			Lockscreen.logd(TAG, "Sandi - LockscreenReceiver - Receive screen off");
			
			// Stamped even when the lock is disabled, so the timestamp tracks every screen-off.
			sScreenOffTime=System.currentTimeMillis();
			final Intent intentLock=new Intent(context,MainActivity.class);
			intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentLock.putExtra("screenOn", false);
			
			final boolean isLock=Lockscreen.isEnabledLock(context);
			if(isLock){
			   context.startActivity(intentLock);
			}
	        
		}else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			//start lockscreen service
			final boolean isLock=Lockscreen.isEnabledLock(context);
			if(isLock){
				
				context.startService(new Intent(context.getApplicationContext(),LockscreenService.class));
				
				// A null pattern means none is set; in that case the service still starts but no
				// lock activity is launched at boot.
				final String curPattern = LockPattern.getPattern(context);
				//boot completed, user has enabled lock screen and has a pattern lock, start lock screen
				if(curPattern != null){
					final Intent intentLock=new Intent(context,MainActivity.class);
					intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentLock.putExtra("screenOn", true);
						
					context.startActivity(intentLock);
				}
			}
		}
	}

}
