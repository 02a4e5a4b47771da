/*
 * Holds shared intent actions, extra keys, theme archive entry paths, store query parameters and
 * storage directories, plus helpers for the screen size class and external storage paths.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

public class Constants {

	private Constants() {

	}

	public static final String THEME_CENTER_PACKAGE_NAME = "com.lenovo.themecenter";

	public static final String EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE";

	public static final String EXTRA_INDENTITY = "EXTRA_INDENTITY";

	//theme start
	public static final String THEME_UNZIP_PATH = "theme_unzip_path";
	public static final String ACTION_THEME_UPZIP_COMPLETE = "com.lenovo.launcher.action.THEME_UPZIP_COMPLETE";
	public static final String ACTION_THEME_UPDATE_REMOVE = "com.lenovo.launcher.action.THEME_UPDATE_REMOVE";
	public static final String THEME_INFO_FILE = "meta.json";
	public static final String THEME_ZIP_SUFFIX = ".zip";
	/**
	 * Entries inside a theme zip used as portrait previews, in display order: the lock screen
	 * preview first, then three launcher previews.
	 */
	public static final String[] THEME_ZIP_PREVIEW_PORTRAIT =  {
		"content/lockscreen/preview/xxhdpi/preview1_suit.jpg",
		"content/launcher/preview/xxhdpi/preview1_suit.jpg",
		"content/launcher/preview/xxhdpi/preview2_suit.jpg",
		"content/launcher/preview/xxhdpi/preview3_suit.jpg"
	};

	/**
	 * The landscape previews, which are three launcher images only.
	 */
	public static final String[] THEME_ZIP_PREVIEW_LANDSCAPE =  {
		"content/launcher/preview/xxhdpi/preview4_suit.jpg",
		"content/launcher/preview/xxhdpi/preview5_suit.jpg",
		"content/launcher/preview/xxhdpi/preview6_suit.jpg",
		};

	public static final String THEME_ZIP_WALLPAPER_PATH = "content/launcher/content/wallpaper.jpg";
	public static final String THEME_ZIP_THEME_RES_PATH = "content/launcher/content/res.zip";
	// end
	
	//wallpaper start
	public static final String ACTION_WALLPAPER_CROP = "com.lenovo.launcher.action.WALLPAPER_CROP";
	// end

	//store start
	public static final String ST_STRING = "st";
	/**
	 * Store query parameter names, each paired with its fixed value. REQUEST_NUM_COUNT asks for 20
	 * items per page, the same page size ContentLoadNet uses to decide whether more pages exist.
	 */
	public static final String RESOURCE_TYPE_STRING = "resTypeId";
	public static final String RESOURCE_TYPE_THEME = "1";
	public static final String ORDER_TYPE_STRING = "orderType";
	public static final String ORDER_TYPE_DOWNLOAD = "3";
	public static final String START_NUM = "si";
	public static final String REQUEST_NUM_COUNT = "20";
	public static final String NUM_COUNT = "count";
	public static final String SESSION_ID_STRING = "sessionId";
	//end
	
	public static final String PKG_ID = "pkgId";
	public static final String TEMPID = "tempId";
	public static final String RES_ID = "resId";
	public static final String VERSION_CODE = "versionCode";
	
	/**
	 * True for large and xlarge screens, because the masked size bits are compared with >= LARGE;
	 * small and normal screens give false.
	 */
	public static final boolean isTablet(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public static final String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	
	/**
	 * Returns the same directory whatever context and identity are passed, since neither argument
	 * is used. It ends with a slash, so a file name can be appended directly.
	 */
	public static final String getThemeDownloadPath(Context context,String identity){
		return getExternalStoragePath()+ "/.lelauncher/theme_phone/";
	}
	
	public static final String getAppliedWallpaperPath() {
		return getExternalStoragePath() + "/.lelauncher/wallpaper/";
	}
}
