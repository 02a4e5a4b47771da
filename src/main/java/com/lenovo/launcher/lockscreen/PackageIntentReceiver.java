package com.lenovo.launcher.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageIntentReceiver extends BroadcastReceiver{
	private static final String TAG="PackageIntentReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Receive "+intent);
		
		// The data string has the form package:<name>.
		String data=intent.getDataString();
		String packageName=getPackageName(data);
		if(packageName==null){
			return;
		}
		
		if(packageName.equals(context.getPackageName())){
			final boolean isLock=Lockscreen.isEnabledLock(context);
			if(isLock){
				context.startService(new Intent(context.getApplicationContext(),LockscreenService.class));
			}
		}

	}
	
	/**
	 * get the package name
	 * @param data intent data string of the form package:&lt;name&gt;
	 * @return the package name, or null if it cannot be extracted
	 */
	public static String getPackageName(String data){
		String packageName=null;
		// Any failure, such as a null data string or a string shorter than the prefix, yields
		// null. The prefix itself is not checked.
		try {
			packageName=data.substring("package:".length());
		} catch (Exception e) {
			
		}
		
		return packageName;
	}

}
