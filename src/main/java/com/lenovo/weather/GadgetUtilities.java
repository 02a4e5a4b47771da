/*
 * Recognizes widget classes that the launcher package provides itself and builds the view for the
 * default weather widget. isGadget accepts a component only when its package is the launcher
 * package and its class is in the list filled when the class loads. fetchView asks
 * getThemeResourceDir for the density-specific theme directory. That call also sets the shared
 * static mDataPath. fetchView then returns a themed view if weatherconfig.xml exists in either
 * directory, and a plain weather view wired to the launcher's listeners otherwise.
 */
package com.lenovo.weather;

import android.content.ComponentName;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GadgetUtilities {

    /**
     * Filled once by the static block with the toggle and default weather class names, and read by
     * isGadget through contains, so matching is by exact class name.
     */
    public static final List<String> sLauncherLeosWidgets = new ArrayList<String>();
    
    public static final String TOGGLE_WIDGET = "com.lenovo.launcher.toggle.widget.ToggleWidgetView";

    /**
     * new magic weather
     */
    public static final String DEFAULT_WEATHER_WIDGET = "com.lenovo.laweather.activity.WeatherWidgetDefaultView";
    /**
     * old magic weather
     */
    public static final String OLD_MAGIC_WEATHER = "com.lenovo.laweather.activity.LenovoWeatherWidget";
    /**
     * Written only by getThemeResourceDir, so it holds the path for the density seen on its last
     * call and stays null until that first call.
     */
    public static String mDataPath;
    public static String mPath;
    
    
    static {

        // LEOS support
        sLauncherLeosWidgets.add(TOGGLE_WIDGET);
        sLauncherLeosWidgets.add(DEFAULT_WEATHER_WIDGET);
    }
    
    
    /**
     * A null component, a foreign package or an unlisted class all give false, so a
     * launcher-package component naming the toggle widget class returns true.
     */
    public static boolean isGadget(ComponentName compo) {
        boolean ret = false;
        if (compo != null) {
            String packageName = compo.getPackageName();
            String className = compo.getClassName();
            if(SettingsValue.LAUNCHER_PACKAGE.equals(packageName) ) {
                ret = sLauncherLeosWidgets.contains(className);
            }         
        }
        return ret;
    }

    public static String Path_hdpi = "drawable-hdpi";
    public static String Path_xhdpi = "drawable-xhdpi";
    public static String Path_xxhdpi = "drawable-xxhdpi";
    public static String Path_xxxhdpi = "drawable-xxxhdpi";
    
    /**
     * Returns null for the toggle widget and for any class not matched below, so callers must
     * handle null; mItemInfo.componentName must be non-null.
     */
    public static View fetchView(Context mContext, LenovoWidgetViewInfo mItemInfo, Launcher launcher) {
    	View view=null;
    	String className = mItemInfo.componentName.getClassName();
    	Log.e("zsp", "fetchview 0");
    	if(TOGGLE_WIDGET.equals(className)){
    		
    	}else if(DEFAULT_WEATHER_WIDGET.equals(className)){
    		Log.e("zsp", "fetchview 1");
    		File file;
    		// This call has to come before the mDataPath check below, because it is what sets
    		// mDataPath for the current density.
    		mPath=getThemeResourceDir(mContext);
    		file = new File(mPath, "weatherconfig.xml");
    		if (file.exists()) {
    			Log.e("zsp", "fetchview 1-1");
    			view = WeatherThemeLongClickView.getWidgetView(mContext,launcher);
    		}else{
    			Log.e("zsp", "fetchview 1-2");
    			File datafile = new File(mDataPath, "weatherconfig.xml");
    			if (datafile.exists()) {
    				Log.e("zsp", "fetchview 1-3");
    				view = WeatherThemeLongClickView.getWidgetView(mContext,launcher);
    			}else {
    				Log.e("zsp", "fetchview 2");
    				// Reached only when neither directory holds weatherconfig.xml; the launcher's
    				// weather and city listeners are attached before the view is returned.
    				WeatherLongClickView weatherLongClickView = new WeatherLongClickView(mContext);
        			weatherLongClickView.setWeatherlistener(launcher.Weatherlistener);
	        		weatherLongClickView.setCitylistener(launcher.Citylistener);
	        		view = weatherLongClickView;
    			}
    		}
    	}
    	return view;
    }
    

    /**
     * Each density bucket includes its upper bound, so density 1.5 gives hdpi, 2.0 gives xhdpi,
     * 2.5 and 3.0 give xxhdpi, and 3.5 gives xxxhdpi. Every branch builds two paths for the same
     * bucket: the returned one under the app files directory and mDataPath under /data/data/ plus
     * the package name.
     */
    public static String getThemeResourceDir(Context mContext) {
        float density;
        DisplayMetrics mDisplayMetrics;
        String mThemeResDir = null;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        density = mDisplayMetrics.density;
        if (density <= 1.5f) {//hdpi
            mThemeResDir = mContext.getApplicationContext().getFilesDir() + "/themefolder/res/"
                    + Path_hdpi;
            mDataPath="/data/data/"+mContext.getPackageName()+"/themefolder/res/"+ Path_hdpi;
        } else if (density > 1.5f && density <= 2.0f) {//xhdpi
            mThemeResDir = mContext.getApplicationContext().getFilesDir() + "/themefolder/res/"
                    + Path_xhdpi;
            mDataPath="/data/data/"+mContext.getPackageName()+"/themefolder/res/"+ Path_xhdpi;
        } else if (density > 2.0f && density <= 3.0) {//xxhdpi
            mThemeResDir = mContext.getApplicationContext().getFilesDir() + "/themefolder/res/"
                    + Path_xxhdpi;
            mDataPath="/data/data/"+mContext.getPackageName()+"/themefolder/res/"+ Path_xxhdpi;
        } else if (density > 3.0f) {//xxxhdpi
            mThemeResDir = mContext.getApplicationContext().getFilesDir() + "/themefolder/res/"
                    + Path_xxxhdpi;
            mDataPath="/data/data/"+mContext.getPackageName()+"/themefolder/res/"+ Path_xxxhdpi;
        }
        return mThemeResDir;
    }
}
