/*
 * Holds the package lists for clock and calendar icons, plus helpers that read images and colors
 * from an unpacked theme under the app's files directory at themefolder/res. The two image loaders
 * are layered: the one taking only an image name checks whether a zip theme is in use, then asks
 * the folder-specific loader for each density folder in turn. The color lookup converts a resource
 * id into its entry name and looks that name up in the theme's values/colors.xml. Each public
 * helper falls back to null or to a packaged resource instead of throwing when the theme file is
 * missing.
 */
package com.lenovo.launcher.activeicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lenovo.launcher.XmlPareserUtil;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;

public class ActiveIconApps {
	public static final String[] CLOCK_APP = {
			"com.android.deskclock", //android
			"com.google.android.deskclock",//google
			"com.lenovo.deskclock",
			"com.sec.android.app.clockpackage"
	};
	public static final String[] CALENDAR_APP = {
			"com.android.calendar",  //android
			"com.google.android.calendar", 
			"com.lenovo.calendar",
	};
	
	/**
	 * Holds every entry of CLOCK_APP followed by every entry of CALENDAR_APP, in the same order.
	 */
	public static final String[] ACTIVE_ICON_APPS = {
			"com.android.deskclock", //android
			"com.google.android.deskclock",//google
			"com.lenovo.deskclock",
			"com.sec.android.app.clockpackage",
			
			"com.android.calendar",  //android
			"com.google.android.calendar", 
			"com.lenovo.calendar",
	};
	
	/**
	 * Folder names under themefolder/res that loadZipThemeImage searches for theme images.
	 */
	public static final String DRAWABLE_NODPI = "drawable-nodpi";
	public static final String DRAWABLE_HDPI = "drawable-hdpi";
	public static final String DRAWABLE_XHDPI = "drawable-xhdpi";
	public static final String DRAWABLE_XXHDPI = "drawable-xxhdpi";

	/**
	 * For example, folder "drawable-hdpi" and image "active_calendar_bg" give
	 * <filesDir>/themefolder/res/drawable-hdpi/active_calendar_bg.png; the caller leaves off the
	 * ".png" extension.
	 */
	public static String getZipThemeImagePath(Context context, String floderName, String imageName) {
		return context.getApplicationContext().getFilesDir() + "/themefolder/res/" + floderName + "/" + imageName + ".png";
	}

	/**
	 * Returns null when the file is absent or cannot be decoded, because BitmapFactory.decodeFile
	 * returns null and any exception is swallowed.
	 */
	public static Bitmap loadZipThemeImage(Context context, String floderName, String imageName) {
		Bitmap bitmap = null;
		String absPath = getZipThemeImagePath(context, floderName, imageName);
		try {
			if (new File(absPath).exists()) {
				bitmap = BitmapFactory.decodeFile(absPath);
			}
		} catch (Exception e) {

		}
		return bitmap;
	}
	
	/**
	 * Returns null without touching the disk when no zip theme is active; otherwise it tries
	 * drawable-nodpi first, then xxhdpi, xhdpi and hdpi, and returns the first bitmap found or
	 * null.
	 */
	public static Bitmap loadZipThemeImage(Context context, String imageName) {
		boolean isUsingZipTheme = SettingsValue.isUsingZipTheme(context);
		Bitmap bitmap = null;
		
		if (isUsingZipTheme) {
			try {
				bitmap = loadZipThemeImage(context, DRAWABLE_NODPI, imageName);
				
				if (bitmap == null) {
					bitmap = loadZipThemeImage(context, DRAWABLE_XXHDPI, imageName);
					
					if (bitmap == null) {
						bitmap = loadZipThemeImage(context, DRAWABLE_XHDPI, imageName);
					}
					if (bitmap == null) {
						bitmap = loadZipThemeImage(context, DRAWABLE_HDPI, imageName);
					}
					if (bitmap == null) {
						bitmap = loadZipThemeImage(context, DRAWABLE_NODPI, imageName);
					}
				}
				
				
			} catch (Exception e) {
				
			} 
		}
		
		return bitmap;
	}
	
	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}
		
	/**
	 * Looks up colorId's entry name in the theme's values/colors.xml. Falls back to copyId when no
	 * zip theme is active, the file is absent, or the entry is empty or no color Color.parseColor
	 * accepts.
	 */
	public static int getColorFromZipPkg(Context context, int colorId, int copyId) {
		boolean isUsingZipTheme = SettingsValue.isUsingZipTheme(context);
		// Every branch below overwrites this -1, so it is never returned.
		int color = -1;
		if (!isUsingZipTheme) {
			color = context.getResources().getColor(copyId);
		} else {
			// The resource entry name is the key in colors.xml, e.g. "calendar_day_color".
			String key = getResNameByResId(context, colorId);
			String path = context.getApplicationContext().getFilesDir().getAbsoluteFile() + "/themefolder/res/values/colors.xml";
            if (!isFileExist(path)) {
            	color = context.getResources().getColor(copyId);
            } else {
            	 String rst = XmlPareserUtil.gatInstance().parser(path, "color", key);
            	 if (rst == null || rst.length()==0) {
            		 color = context.getResources().getColor(copyId);
            	 } else {
            		 try {
            			 color = Color.parseColor(rst.toLowerCase());
            		 } catch (IllegalArgumentException e) {
            			 color = context.getResources().getColor(copyId);
            		 }
            	 }
            }
		}
		return color;
	}
	
	/**
	 * Turns a full name such as "com.lenovo.launcherhdmarket:color/calendar_day_color" into
	 * "calendar_day_color" by dropping everything up to the first "/". It returns null if the id
	 * is unknown, and the whole name if it has no "/".
	 */
	public static String getResNameByResId(Context context, int dimenId){ 	
        String resName = null;
        try {
           resName = context.getResources().getResourceName(dimenId);
           if(resName != null){
        	   int index = resName.indexOf(File.separator);
        	   if ( index != -1 ) {
        		   resName = resName.substring(index + 1);
        	   }
           }
        } catch (Resources.NotFoundException e) {
           e.printStackTrace();
        }
       return resName;
   }
	
	
}
