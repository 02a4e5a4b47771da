/*
 * Sets up process-wide launcher state when the application process starts. It hands the
 * application context to LauncherAppState, initializes settings, records whether the package is
 * installed as a system app, and registers receivers for minute ticks, screen-on and weather
 * updates. If the lock screen is enabled, it starts the lock-screen service. Only outside the
 * ":Theme" and ":DownloadingService" processes does it decide whether to preload home data sized
 * to the display, and start the daemon. onTerminate unregisters the receivers registered in
 * onCreate.
 */
package com.lenovo.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.deamon.Deamon;
import com.lenovo.launcher.lockscreen.Lockscreen;
import com.lenovo.launcher.lockscreen.LockscreenService;
import com.lenovo.launcher.widgets.weatherclock.WeatherWidgetReceiver;
import com.lenovo.weather.api.WeatherBroadcastApi;
import com.umeng.analytics.MobclickAgent;

public class LauncherApplication extends Application{
	
	private static final String TAG = "LauncherApplication";

	/**
	 * Static, so it is shared across instances; set only by checkAppPermission, and left false
	 * when the package lookup fails.
	 */
	private static boolean IS_IN_SYSTEM_APP = false;
	private WeatherWidgetReceiver mWeatherWidgetReceiver;
	
	/**
	 * Lets isSystemApp skip the package lookup once onCreate has run it.
	 */
	private boolean checkedAppPosition = false;

	/**
	 * The same instance is returned on every call, so all callers share and mutate one object.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private WindowManager.LayoutParams wmParamsRight = new WindowManager.LayoutParams();
	
	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.openActivityDurationTrack(false);
		// The context is handed over before the first getInstance() call.
		LauncherAppState.setApplicationContext(this);
		LauncherAppState.getInstance();
		SettingsValue.initImportantValues(this);
		
		checkAppPermission();
		registerTimeTick();
		// The weather package's receiver, its sync alarms and its minute ticker.
		WeatherBroadcastApi.getInstance(this).registerReceiver();
		
		boolean enabledLockscreen = Lockscreen.isEnabledLock(this);
		if (enabledLockscreen) {
			this.startService(new Intent(this.getApplicationContext(),
					LockscreenService.class));
		}
		
		// getProcessName returns "" when no entry matches the pid, and "" fails both endsWith
		// checks, so the main-process branch runs.
		String processName = getProcessName(android.os.Process.myPid());
		Log.e("lelauncherhd_deamon", "Launcher process name is " + processName);
		// Secondary processes must not load the home data or start the daemon
		if(!processName.endsWith(":Theme") && !processName.endsWith(":DownloadingService")) {
			// After a first launch or a flagged suicide, the flag is cleared and home data is not
			// preloaded here; only a start with neither flag set preloads.
			if(Deamon.isFirstLaunch(this)){
				Deamon.setFirstLaunch(this, false);
			} else if(Deamon.isSuicide(this)) {
				Deamon.setSuicide(this, false);
			} else{
				loadHomeData();				
			}
			// The daemon starts only when its native library reports loaded.
			if(Deamon.isLibLoaded()) {
				Deamon deamon = new Deamon(this.getApplicationContext());
				deamon.start();
			}
		}
	}
	
	private void loadHomeData() {
		LauncherAppState app = LauncherAppState.getInstance();
		Point smallestSize = new Point();
        Point largestSize = new Point();
        
        Point realSize = new Point();
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // getCurrentSizeRange needs API 16; below that both Points stay (0,0), so the two minimums
        // passed on are 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	display.getCurrentSizeRange(smallestSize, largestSize);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // getRealSize is used only above JELLY_BEAN; older devices fall back to the size reported
        // in the display metrics.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        	display.getRealSize(realSize);
        else{
        	realSize.x = dm.widthPixels;
        	realSize.y = dm.heightPixels; 
        }
        // Each range Point is reduced to its shorter side; for example, a smallestSize of (800,
        // 1232) passes 800.
        app.initDynamicGrid(this, Math.min(smallestSize.x, smallestSize.y), Math.min(largestSize.x, largestSize.y), realSize.x, realSize.y, dm.widthPixels, dm.heightPixels);
        LauncherModel model = app.getModel();
        // The loader starts only after the grid has been sized from the display.
        model.startLoaderFromBackground2();
	}
	
	private String getProcessName(int pid) {
		String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Stops at the first matching pid; an exception on one entry only skips that entry.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                try {
                        if (process.pid == pid) {
                                processName = process.processName;
                                break;
                        }
                } catch (Exception e) {
                       continue;
                }
        }
        return processName;
	}
	
	private void registerTimeTick(){
		mWeatherWidgetReceiver=new WeatherWidgetReceiver();
	    // TIME_TICK and SCREEN_ON are only delivered to receivers registered at runtime.
	    IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    registerReceiver(mWeatherWidgetReceiver, filter);
	}
	
	@Override
	public void onTerminate() {
	    super.onTerminate();
	    
	    LauncherAppState.getInstance().onTerminate();
	    // Unregisters the receiver created in registerTimeTick during onCreate.
	    unregisterTimeTick();
	    WeatherBroadcastApi.getInstance(this).unregisterReceiver();
	}
	
	private void unregisterTimeTick(){
		unregisterReceiver(mWeatherWidgetReceiver);
	}
   
	private void checkAppPermission() {
		// Set before the lookup, so a failed lookup is not retried by isSystemApp.
		checkedAppPosition = true;
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// An updated system app counts as a system app too.
			if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					|| ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
				IS_IN_SYSTEM_APP = true;
	        }
		} catch (PackageManager.NameNotFoundException e) {
			IS_IN_SYSTEM_APP = false;
		}
	}

    public boolean isSystemApp() {
		if (!checkedAppPosition) {
			checkAppPermission();
		}
		return IS_IN_SYSTEM_APP;
	}
    	
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}
	
	public WindowManager.LayoutParams getMywmParamsRight(){
		return wmParamsRight;
	}
}
