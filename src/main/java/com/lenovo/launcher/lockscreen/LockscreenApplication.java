/*
 * When the process starts, starts the lock service only if the lock setting is enabled, so the
 * lock keeps running after a restart.
 */
package com.lenovo.launcher.lockscreen;

import android.app.Application;
import android.content.Intent;

public class LockscreenApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		/*
		 * start lockscreen service
		 */
		boolean isLock=Lockscreen.isEnabledLock(this);
		if(isLock){
			startService(new Intent(getApplicationContext(),LockscreenService.class));
		}

	
	}
	
}
