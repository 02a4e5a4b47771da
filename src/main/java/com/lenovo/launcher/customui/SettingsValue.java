/*
 * Holds the launcher's settings: preference keys, broadcast actions and intent names as constants,
 * plus static getters and setters that keep values read from SharedPreferences in static fields.
 * Most getters test a sentinel (null, empty string, Integer.MIN_VALUE or a false sync flag) and
 * only then read the preferences, so a setter or change handler must update the static field
 * before later reads see a new value, and clearCachedValues drops several of them. Other helpers
 * query the package manager, connectivity and system properties, create wallpaper folders after a
 * free-space check, switch settings rows between a normal and a "new" layout, and guard the
 * theme-applying flag with a lock object.
 */
package com.lenovo.launcher.customui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.launcher.FakeHome;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SettingsValue {
    public static final String LAUNCHER_PKG_NAME = "com.lenovo.launcherhdmarket";
    public static final String ACTION_ZIP_THEME_APPLING = "action_themecenter_themechange_lelauncher_done";
    public static final String LENOVO_FRAMEWORK_ZIP_THEME_SUPPORT = "com.lenovo.framework.ziptheme.support";
    public static final String EXTRA_ZIP_THEME_APPLING_RESULT = "extra_zip_theme_apply";
    /**
     * Compile-time false constants; any if-block guarded by one of them is left out of the
     * compiled code while it stays false.
     */
    public static final boolean THEME_LOG_DEBUG = false;
    public static final boolean XINGNENG_DEBUG = false;

    public static final boolean SETTINGS_LOG_DEBUG = false;
    public static final boolean RESUME_TIME_DEBUG = false;
    public static final boolean LAUNCHER_MODEL_DEBUG_LOADERS = false;
    public static final boolean PROVIDER_LOG_DEBUG = false;
    public static final boolean TOUCH_LOG_DEBUG = false;
    public static final boolean SPHEREDRAW_LOG_DEBUG = false;
    public static final boolean WORKSPACE_LOG_DEBUG = false;
    public static final boolean SAVE_LOG_DEBUG = false;
    public static final boolean FLOATVIEW_LOG_DEBUG = false;
    public static final boolean SEARCH_LOG_DEBUG = false;
    public static final boolean PLUGINTOOLKIT_LOG_DEBUG = false;
    public static final boolean APPSCONFIG_LOG_DEBUG = false;
    public static final boolean MEMORY_LOG_DEBUG = false;
    public static final boolean ACTIVEICON_LOG_DEBUG = false;
    public static final boolean RECOMMEND_LOG_DEBUG = false;
    public static final boolean BACKUP_LOG_DEBUG = false;
    public static final boolean CHILDMODE_LOG_DEBUG = false;
    /**
     * Evaluates to 10 * 1024 * 1000 = 10,240,000 bytes.
     */
    private static final long SDCARD_FREE_BEFORE_SPACE = 10 * 1024 * 1000;
    public static final boolean LOAD_HOME_DATA = false;
    public static final boolean mLayoutNoLimit = false;
    public static final int OP_NONE = -1;
    public static final int OP_ADD = 0;
    public static final int OP_UPDATE = 1;
    public static final int OP_REMOVE = 2;
    public static final String KEY_PAGE_COUNT = "key_page_count";

    public static final String KEY_IS_DEFAULT_PROFILE = "isdefault";
    public static final String KEY_IS_INSTALL_FIND_SHORTCUT = "key_is_install_find_shortcut";
    public static final String KEY_IS_IN_EDITMODE = "key_is_in_editmode";
    public static final String KEY_IS_IN_CHILDRENMODE = "key_is_in_childrenmode";
    public static final String KEY_TUTORIAL_VERSION_CODE = "version_code";
    public static final String KEY_TUTORIALS_ANIM = "tutorials_anim";
    public static final String PREF_FOR_TUTORIALS_ANIM = "pref_tutorials_anim";
    public static final String PREFS_FILE_NAME = "com.lenovo.launcher.profiles";
    public static final String EXCLUDED_SETTING_KEY = "exclude_from_backup";

    /**
     * In-memory copy of the weather-theme-applying state; setWeatherApplying writes the preference
     * only when this value changes, and isWeatherApplying returns it without reading any
     * preference.
     */
    public static boolean mIsWeatherApplying;

    public static final String EXTRA_WORKSPACE_IS_LOOP = "com.lenovo.launcherhdmarket.extra.workspace_is_loop";

    public static final String CHANNEL_BU_ROW = "BU_ROW";
    private static final String INBUILD_THME_POSTFIX = "_lib";
    public static final String CUSTOM_BIMAP_TYPE = ".jpg";
    /**
     * Null until initImportantValues copies the context's package name into it.
     */
    public static String LAUNCHER_PACKAGE;
    public static final String PREF_FOLDER_CLASS = "pref_new_app_has_class";
    public static final String PREF_THEME_TYPE = "ThemeType";
    public static final String PREF_NOT_BACKUP_FILE = "pref_not_backup";

    public static final String ACTION_LEOS_APP_SETTING_REFRESH = "com.lenovo.launcher.leosappsettingrefresh";
    public static final String ACTION_SCENE_BACKUP = "com.lenovo.launcher.Intent.ACTION_SCENE_BACKUP";
    public static final String ACTION_SCENE_BACKUP_FINISHED = "com.lenovo.launcher.Intent.ACTION_SCENE_BACKUP_FINISHED";
    public static final String ACTION_SCENE_APPLY = "com.lenovo.launcher.Intent.ACTION_SCENE_APPLY";
    public static final String ACTION_SCENE_APPLY_FINISHED = "com.lenovo.launcher.Intent.ACTION_SCENE_APPLY_FINISHED";

    public static final String FEED_BACK_ITEM = "pref_key_desktop_feedback";

    public final static String PREF_LOCAL_BACKUP = "pref_local_backup";
    public final static String PREF_LOCAL_RESTORE = "pref_local_restore";
    public final static String PREF_PROFILE = "pref_profile";
    public final static String THEME_PACKAGE_NAME_PREF = "com.lenovo.launcher";
    public static final String PREF_ICON_SIZE = "pref_icon_size";
    public static final String PREF_WORKSPACE_SLIDE = "pref_workspace_slide_effect";
    public static final String PREF_CUSTOM_OR_RECENT = "pref_custom_or_recent";
    public static final String PREF_WEATHER_THEMEPATH = "pref_weather_themepath";
    public static final String PREF_WEATHER_THEMEAPPLYING = "pref_weather_applying";
    public static final String PREF_LEWEATHER_SETTINGS_THEMEPATH = "pref_weather_themepath_settings";
    public static final String PREF_HIGH_PERFORMANCE = "pref_high_performance";
    public static String[] RES_ICON_SIZE_VALUES;
    public static final String PREF_ICON_TEXT_SIZE = "pref_icon_text_size";

    private static final String PREF_ENABLE_HIGH_QUALITY_EFFECTS = "pref_enable_high_quality_effects";
    private static String sPrefCurrentTheme;
    private static String sPrefIconTextSize;
    private static String sPrefWorkspaceSlide;
    /**
     * Integer.MIN_VALUE means not loaded yet, so every other int, including 0 and negative ARGB
     * colors such as opaque white (-1), can be cached and returned as a real value.
     */
    private static int sPrefIconTextStyle = Integer.MIN_VALUE;
    private static int sIconStyle = Integer.MIN_VALUE;
    private static String sPrefDefaultTheme = null;
    private static String sPrefDefaultThemeConfig = null;
    /**
     * Starts at 1 and holds the app_icon_texture_size dimension in pixels once initImportantValues
     * has run.
     */
    public static int RES_ICON_TEXTURE_SIZE = 1;
    /**
     * Defaults to true and is replaced by the stored pref_enable_high_quality_effects value in
     * initImportantValues.
     */
    public static boolean ENABLE_HIGH_QUALITY_EFFECTS = true;
    public static final String PREF_ICON_TEXT_STYLE = "pref_icon_text_style";
    public static final String PREF_ICON_BG_STYLE = "pref_icon_bg_style";
    public static final String PREF_ALLOW_DOWNLOAD_USE_3G = "pref_allow_download_use_3g";

    public static final String DEFAULT_WALLPAPER_NAME = "default_wallpaper";
    public static final String DIR_DATA_FILES = "//files/";
    public static final String DIR_DATA_FILES_EXTRA_FILES = "//extra/";

    /**
     * Gesture choices cached from the default preferences; null means the next getter call reads
     * the stored value, and clearCachedValues sets them back to null.
     */
    private static String sDoubleClickGuesture;
    private static String sScrollUpGuesture;
    private static String sScrollDownGuesture;
    private static boolean sWorkspaceSlideLoop;

    private static boolean sFontSizeDefault;
    private static boolean sIconSizeDefault;
    private static boolean sTNineViewDefault;

    /**
     * Each sync flag tells whether its paired value is loaded: while false, the getter reads the
     * preference and sets the flag; the enable methods also set the flag, so a value set in memory
     * is not overwritten by a later read.
     */
    private static boolean mEnableAutoReorder = true;
    private static boolean sAutoReorderSync = false;
    private static boolean mEnableWallpaperSlide = true;
    private static boolean sIsWallpaperSync = false;
    /**
     * Starts true, so getSingleLayerValue returns true without touching preferences; only after
     * something sets it false does the getter read the stored value, and a stored true then sticks
     * again.
     */
    public static boolean mSingleLayerValue = true;
    public static boolean mHighConfigValue = false;

    public static final String IDEA_FOLDER = "/.IdeaDesktopHD";

    public static final String ICON_REPLACE = "iconReplace";

    /**
     * Holds only string constants; as a non-static inner class with a private constructor it is
     * not instantiated, and members are reached as SettingsValue.Constants.NAME.
     */
    public class Constants {
        private Constants() {
        }

        public static final String EXTRA_FOLDER = "QUICK_FOLDER";
        public static final String TOGGLEWIDGETVIEWHELPER = "com.lenovo.launcher2.toggle.widget.ToggleWidgetView";
        public static final String WEATHERWIDGETVIEWHELPER = "com.lenovo.launcher2.weather.widget.WeatherWidgetView";
        public static final String WEATHERMAGICWIDGETVIEWHELPER = "com.lenovo.launcher2.weather.widget.WeatherWidgetMagicView";
        public static final String WEATHERSQUAREWIDGETVIEWHELPER = "com.lenovo.launcher2.weather.widget.WeatherWidgetSquareView";
        public static final String WEATHERLOTUSWIDGETVIEWHELPER = "com.lenovo.launcher2.weather.widget.lotus.WeatherWidgetLotusView";
        public static final String TASKMANAGERWIDGETVIEWHELPER = "com.lenovo.launcher2.taskmanager.widget.TaskManagerWidget";
        public static final String LOTUSDEFAULTVIEWHELPER = "com.lenovo.launcher2.gadgets.Lotus.LotusProviderHelper";

        public static final String CUSTOM_BIMAP_TYPE = ".jpg";
        public static final String IDEA_FOLDER = "/.IdeaDesktopHD";

        public static final String AUTHORITY = "com.lenovo.launcherhdmarket.settings";
        public static final String TABLE_FAVORITES = "favorites";
        public static final String TABLE_APPLICATIONS = "applications";
        public static final String PARAMETER_NOTIFY = "notify";
        public static final String TASKMANAGERETTING = "com.lenovo.launcher2.settings.WhiteListAppActivity";
        public static final String WEATHERSETTING = "com.lenovo.launcher2.settings.WeatherSettings";
        public static final String LOTUSSETTING = "com.lenovo.launcher2.gadgets.Lotus.LotusSetting";
        public static final String CHANGE_ICON_KEY = "change_theme_icon";
    }

    public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://"
            + Constants.AUTHORITY + "/" + Constants.TABLE_FAVORITES + "?"
            + Constants.PARAMETER_NOTIFY + "=false");

    public static void enableNetwork(boolean bEnable) {
    }

    public static final String PREF_NETWORK_ENABLER = "pref_network_enabler";
    public static final String EXTRA_NETWORK_ENABLED = "network_enabled";
    public static final String ACTION_NETWORK_ENABLER_CHANGED = "com.lenovo.action.ACTION_NETWORK_ENABLER_CHANGED";
	public static final String PREF_WORKSPACE_LOOP = "pref_workspace_loop";
    public static final String PREF_CHILDREN_MODE = "pref_children_mode";
    public static final String PREF_HAS_EXTRA_TOP_MARGIN = "pref_has_extra_top_margin";
    public static final String GUESTURE_SCROLL_UP = "com.lenovo.launcherhdmarket.gesture.scroll.up";
    public static final String GUESTURE_SCROLL_DOWN = "com.lenovo.launcherhdmarket.gesture.scroll.down";
    public static final String GUESTURE_DOUBLE_CLICK = "com.lenovo.launcherhdmarket.gesture.double.click";
    public static final String GUESTURE_DOCK_SCROLL_UP = "com.lenovo.launcherhdmarket.gesture.dock.scroll.up";
    public static final String GUESTURE_DOCK_SCROLL_DOWN = "com.lenovo.launcherhdmarket.gesture.dock.scroll.down";
    public static final String PREF_SCROLL_UP_GESTURE = "pref_scroll_up_guesture";
    public static final String PREF_SCROLL_DOWN_GESTURE = "pref_scroll_down_guesture";
    public static final String PREF_DOUBLE_CLICK_GESTURE = "pref_double_click_guesture";

    public static final String ACTION_WORKSPACE_LOOP = "com.lenovo.launcherhdmarket.action.workspace_loop";
    public static final String ACTION_CHILDREN_MODE_SETTING = "com.lenovo.launcher.action.CHILDREN_MODE_SETTING";
    public static final String ACTION_CHILDREN_MODE_START = "com.lenovo.launcher.action.CHILDREN_MODE_START";
    public static final String ACTION_CHILDREN_MODE_GUIDE = "com.lenovo.launcher.action.CHILDREN_MODE_GUIDE";
    public static final String ACTION_DO_AUTO_REORDER = "com.lenovo.launcherhdmarket.intent.ACTION_DO_AUTO_REORDER";
    public static final String ACTION_DO_ICON_SIZE = "com.lenovo.launcherhdmarket.intent.ACTION_DO_ICON_SIZE";
    public static final String ACTION_DO_FONT_SIZE = "com.lenovo.launcherhdmarket.intent.ACTION_DO_FONT_SIZE";
    public static final String PREF_FONT_SIZE = "pref_font_size";
    public static final String ACTION_DESKTOPSETTING_LAUNCH = "com.lenovo.launcherhdmarket.action.DESKTOP_SETTING";
    public static final String ACTION_DESKTOPSETTING_LAUNCH2 = "com.lenovo.launcherhdmarket.action.DESKTOP_SETTING2";
    public static final String ACTION_LETHEME_LAUNCH = "com.lenovo.launcher.action.THEME_SETTING_MARKET";
    public static final String ACTION_LETHEME_WALLPAPER_LAUNCH = "com.lenovo.launcher.action.WALLPAPER_SETTING_MARKET";
    public static final String ACTION_LESEARCH_LAUNCH = "com.lenovo.launcher.action.SEARCH_SHORTCUT";
    public static final String ACTION_SCROLL_UP_GESTURE_CHANGED = "com.lenovo.launcherhdmarket.action.SCROLL_UP_GESTURE_CHANGED";
    public static final String ACTION_SCROLL_DOWN_GESTURE_CHANGED = "com.lenovo.launcherhdmarket.action.SCROLL_DOWN_GESTURE_CHANGED";
    public static final String ACTION_DOUBLE_CLICK_GESTURE_CHANGED = "com.lenovo.launcherhdmarket.action.DOUBLE_CLICK_GESTURE_CHANGED";
    public static final String ACTION_WALLPAPER_SLIDE_CHANGED = "com.lenovo.launcherhdmarket.action.wallpaper_slide_changed";
    public static final String ACTION_TITLE_COLOR_CHANGED = "com.lenovo.launcher.action_title_color";

    public static final String PREF_SINGLE_lAYER = "pref_key_single_layer";
    public static final String PREF_HIGH_CONFIG = "pref_key_high_configuration";

    public static final String PREF_EDIT_MODE = "pref_edit_mode";

    public static final String PREF_VERSION_LAUNCH_OLD_NAME = "old_version";
    public static final String PREF_FIRST_LOAD_LBK = "pref_first_load_lbk";

    public static final String PREF_T_NINE_OR_MORE = "pref_t_nine_or_more";

    public static final String PREF_AUTO_REORDER = "pref_auto_reorder";
    public static final String PREF_THEME_USE_CUSTOMAPP = "user_custom_app_or_recent";
    public static final String PREF_CUSTOM_APP = "pref_custom_app";

    public static final String ALLOW_LAUNCHER_APP_DELETE = "allow_launcher_delete_app";

    public static final String PREF_CUSTOM_APP_LOCATION = "pref_custom_app_location";
    public static final String PREF_CUSTOM_APP_STATE = "pref_custom_app_state";
    public static final String PREF_CUSTOM_APP_BOOT = "pref_custom_app_boot";
    public static final String PREF_CUSTOM_APP_SHAKE = "pref_custom_app_shake";
    public static final String PREF_CUSTOM_APP_NAME = "pref_custom_app_show_name";

    public static final String PREF_FOLDER_HIDDEN_MODE = "pref_hidden_folder_mode";
    public static final String PREF_DEFAULT_DESKTOP = "pref_defaultdesktop";

    public static final String PREF_THEME_DEFAULT = "pref_theme_default";
    public static final String PREF_SENIOR_SCREEN = "pref_senior_screen";

    /**
     * startThemeApply, finishThemeApply and isThemeApplying read and write this flag only while
     * holding mThemeObject's lock.
     */
    static boolean mThemeApplying = false;
    public static final Object mThemeObject = new Object();

    public static final String APPBG_TRANSLUCENT_ENABLE_CONFIG = "config_appbg_translucent_enable";
    public static final String PREF_APPLIST_BGSEMITARNSPARENT = "pref_applist_bgTransparent";

    public static final String PREF_THEME_USE_CUSTOM_LIST = "pref_custom_app_list";
    public static final String PREF_SEARCH_GUIDE = "pref_show_guide";

    public static final String THEME_ICON_BG_NAME = "theme_appbg";
    public static final String THEME_ICON_FG_NAME = "theme_appfg";
    public static final String THEME_ICON_MASK_NAME = "theme_appmask";
    public static final String THEME_ICON_BG_CONFIG = "config_theme_icon_bg_index";
    public static final int[] SQUARE_BG = {2, 6};
    private static boolean sShowBootDialog = true;
    public static final int DEFAULT_ICON_BG_INDEX = 6;
    /**
     * Three-slot array whose entries start as null; getThemeIconBg returns this same array object,
     * so entries written by one caller are seen by every later caller.
     */
    private static Bitmap[] mThemeBgBitmap = new Bitmap[3];
    public static final String LOG_TAG = "DebugError";
    public static final String PREF_WALLPAPER_SLIDE = "pref_wallpaper_slide";
    public static final String PREF_AUTO_CHANGE_TEXTCOLOR = "pref_auto_change_textcolor";

    public static final String SLIDEEFFECT_NORMAL = "NONE";
    public static final String SLIDEEFFECT_ROTATE = "ROTATE";
    public static final String SLIDEEFFECT_CYLINDER = "CYLINDER";
    public static final String SLIDEEFFECT_CUBE = "CUBE";
    public static final String SLIDEEFFECT_BOUNCE = "BOUNCE";
    public static final String SLIDEEFFECT_BULLDOZE = "BULLDOZE";
    public static final String SLIDEEFFECT_CHARIOT = "CHARIOT";
    public static final String SLIDEEFFECT_WAVE = "WAVE";
    public static final String SLIDEEFFECT_WAVE_2 = "WAVE2";
    public static final String SLIDEEFFECT_SCALE = "SCALE";
    public static final String SLIDEEFFECT_SNAKE = "SNAKE";
    public static final String SLIDEEFFECT_SWEEP = "SWEEP";
    public static final String SLIDEEFFECT_ROLL = "ROLL";
    public static final String SLIDEEFFECT_WORM = "WORM";
    public static final String SLIDEEFFECT_WILD = "WINDMILL";
    public static final String SLIDEEFFECT_SPHERE = "SPHERE";
    public static final String SLIDEEFFECT_RANDOM = "RANDOM";

    public static final String CUSTOM_BIMAP_PATH = "/.IdeaDesktopHD//diy";
    public static final String DIR_DIY_WALLPAPER = "//diy";

    /**
     * Lazily loads the scroll-up gesture choice and caches it. When the project name equals
     * CHANNEL_BU_ROW it takes the pref_scroll_up_guesture_default_overseas string and ignores any
     * stored value; otherwise it reads PREF_SCROLL_UP_GESTURE with the regular default. Only the
     * change handler or clearCachedValues replaces the cache afterwards.
     */
    public static String getScrollUpGuestureArray(Context c) {
        if (sScrollUpGuesture == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            if (LenovoAppFeature.mProject.equals(CHANNEL_BU_ROW)) {
                sScrollUpGuesture = c.getString(R.string.pref_scroll_up_guesture_default_overseas);
            } else {
            sScrollUpGuesture = sharedPreferences.getString(PREF_SCROLL_UP_GESTURE, c
                    .getString(R.string.pref_scroll_up_guesture_default));
            }
        }
        return sScrollUpGuesture;
    }

    /**
     * Preference-change handler: caches the new value first so getScrollUpGuestureArray returns it
     * without a preference read, mirrors it into the ListPreference, shows the matching entry
     * label as summary, then broadcasts ACTION_SCROLL_UP_GESTURE_CHANGED so listeners can
     * re-query. The summary step casts to ListPreference, so callers pass a ListPreference.
     */
    public static void onScrollUpGuestureArrayPreferenceChange(Preference preference, String newVaule, Context c) {
        sScrollUpGuesture = newVaule;
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue(sScrollUpGuesture);
        }
        preference.setSummary(((ListPreference) preference).getEntry());
        c.sendBroadcast(new Intent(SettingsValue.ACTION_SCROLL_UP_GESTURE_CHANGED));
    }

    /**
     * Same lazy-cache pattern as the scroll-up getter, with no project-specific default.
     */
    public static String getScrollDownGuestureArray(Context c) {
        if (sScrollDownGuesture == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            sScrollDownGuesture = sharedPreferences.getString(PREF_SCROLL_DOWN_GESTURE, c
                    .getString(R.string.pref_scroll_down_guesture_default));
        }
        return sScrollDownGuesture;
    }

    /**
     * Mirror of the scroll-up handler for the scroll-down gesture, ending with
     * ACTION_SCROLL_DOWN_GESTURE_CHANGED.
     */
    public static void onScrollDownGuestureArrayPreferenceChange(Preference preference, String newVaule, Context c) {
        sScrollDownGuesture = newVaule;
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue(sScrollDownGuesture);
        }
        preference.setSummary(((ListPreference) preference).getEntry());
        c.sendBroadcast(new Intent(SettingsValue.ACTION_SCROLL_DOWN_GESTURE_CHANGED));
    }

    /**
     * Lazy-cached double-click gesture choice, defaulting to the
     * pref_double_click_guesture_default string.
     */
    public static String getDoubleClickGuestureArray(Context c) {
        if (sDoubleClickGuesture == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            sDoubleClickGuesture = sharedPreferences.getString(PREF_DOUBLE_CLICK_GESTURE, c
                    .getString(R.string.pref_double_click_guesture_default));
        }
        return sDoubleClickGuesture;
    }

    /**
     * Caches, sets and summarizes the double-click choice like the other gesture handlers, then
     * broadcasts ACTION_DOUBLE_CLICK_GESTURE_CHANGED.
     */
    public static void onDoubleClickGuesturePreferenceChange(Preference preference, String newVaule, Context c) {
        sDoubleClickGuesture = newVaule;
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue(sDoubleClickGuesture);
        }
        preference.setSummary(((ListPreference) preference).getEntry());
        c.sendBroadcast(new Intent(SettingsValue.ACTION_DOUBLE_CLICK_GESTURE_CHANGED));
    }

    /**
     * Reads the ro.build.product system property through reflection on
     * SystemProperties.get(String) and returns true when the product name contains "wifi"
     * (case-sensitive). Any reflection failure is printed and leaves the result false.
     */
    public static boolean isWifiProduct() {

        boolean result = false;
        String product = "";
        try {

            @SuppressWarnings("rawtypes")
            Class cl = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;

            Method m = cl.getMethod("get", paramTypes);
            Object[] params = new Object[1];
            params[0] = new String("ro.build.product");
            // get is a static method, so the receiver passed to invoke is ignored; a null return
            // is handled by the check below.
            product = (String) (m.invoke(product, params));

            if (product != null && product.contains("wifi")) {
                result = true;
            } else {
                result = false;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isNetworkEnabled(Context c) {
        return true;
    }

    public static void setThemeValue(Context context, String themeKey) {
        sPrefCurrentTheme = themeKey;
    }

    public static Bitmap[] getThemeIconBg() {
        return mThemeBgBitmap;
    }

    // <external storage>/.IdeaDesktopHD/diy
    public static String getDesktopDirInSdcard(boolean isRead) {
        // Returns null when ensureParentsPaths fails, so callers must check for null before
        // appending a file name.
        String folder = Environment.getExternalStorageDirectory() + CUSTOM_BIMAP_PATH;
        boolean ret = ensureParentsPaths(folder, true, isRead);
        if (!ret) {
            folder = null;
        }
        return folder;
    }

    public static String getDesktopDirInData(Context context, boolean isRead) {
        // Gives <dataDir>//files///extra/wallpaper; java.io.File collapses the repeated slashes to
        // <dataDir>/files/extra/wallpaper. Null is returned on the same failures as the
        // external-storage variant.
        String dataDir = context.getApplicationInfo().dataDir;
        StringBuilder sb = new StringBuilder(dataDir);
        sb.append(DIR_DATA_FILES).append(DIR_DATA_FILES_EXTRA_FILES).append("wallpaper");
        String folder = sb.toString();
        boolean ret = ensureParentsPaths(folder, true, isRead);
        if (!ret) {
            folder = null;
        }
        return folder;
    }

    /**
     * Makes sure the directory chain down to pathTo exists, creating missing ancestors from the
     * top down; with withMe the target itself is created too. Each new directory needs more than
     * 1,024,000 free bytes in its parent, checked before mkdir, and a failed check returns false
     * at once, possibly after upper levels were already made. When nothing is missing, a read
     * check succeeds directly and a write check needs the same free space. Any exception is
     * printed and yields false.
     */
    private static boolean ensureParentsPaths(String pathTo, boolean withMe, boolean isReadCheck) {
        boolean result = false;
        if (pathTo != null) {
            try {
                File f = new File(pathTo);
                List<File> dirs = new ArrayList<File>();
                // Only a missing target is queued; an existing one leaves the list empty and takes
                // the else branch below.
                if (withMe && !f.exists()) {
                    dirs.add(f);
                }
                // Walks up until an existing ancestor is found and queues it as well. Example: for
                // /a/b/c with only /a present and withMe true, dirs becomes [c, b, a]; with withMe
                // false it is [b, a], so c itself is not created.
                while (!f.exists()) {
                    f = f.getParentFile();
                    dirs.add(f);
                }
                if (!dirs.isEmpty()) {
                    // Goes from the top ancestor down so each parent exists before its child is
                    // made; the existing ancestor is skipped by the check below unless it is a
                    // plain file.
                    for (int i = dirs.size() - 1; i >= 0; --i) {
                        f = dirs.get(i);
                        // A regular file sitting where a directory is needed is deleted and
                        // replaced with a directory.
                        if (!f.exists() || (f.exists() && f.isFile())) {
                            f.delete();
                            if (!isFreeSpaceEnough(f.getParentFile(), 1024000L)) {
                                return false;
                            }
                            f.mkdir();
                        }
                    }
                    result = true;
                } else {
                    // Nothing had to be created: reading needs no space, writing needs more than
                    // 1,024,000 free bytes on the parent's filesystem.
                    if (isReadCheck) {
                        result = true;
                    } else {
                        result = isFreeSpaceEnough(new File(pathTo).getParentFile(), 1024000L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * True only when free bytes are strictly greater than needSpace; an equal amount counts as not
     * enough.
     */
    private static boolean isFreeSpaceEnough(File representor, long needSpace) {
        boolean result = false;
        long free = getAvalibleSpace(representor);
        if (free > needSpace) {
            result = true;
        }
        return result;
    }

    /**
     * Free space is available blocks times block size, multiplied as long so large volumes do not
     * overflow int. Example: 250,000 blocks of 4,096 bytes give 1,024,000,000 bytes.
     */
    private static long getAvalibleSpace(File representor) {
        StatFs statFs = new StatFs(representor.getPath());
        long blocSize = statFs.getBlockSize();
        long availaBlock = statFs.getAvailableBlocks();
        long availableSpare = availaBlock * blocSize;
        return availableSpare;
    }

    // feature: save custom bg apps to sdcard
    // 1.apps wallpaper sdcard
    public static Uri getAppsWallperTempPath(boolean isRead) {
        // Points at apps_wallpaper.jpg in the external diy folder; only the folder is ensured, the
        // file itself is not created here. Null when the folder is unavailable.
        String folder = getDesktopDirInSdcard(isRead);
        if (folder == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(folder).append(File.separator).append("apps_wallpaper"
                + CUSTOM_BIMAP_TYPE);
        String path = sb.toString();
        File file = new File(path);
        return Uri.fromFile(file);
    }

    /**
     * Same file name, but under the app's private wallpaper folder from getDesktopDirInData.
     */
    public static Uri getAppsWallperPath(Context context, boolean isRead) {
        String folder = getDesktopDirInData(context, isRead);
        if (folder == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(folder).append(File.separator).append("apps_wallpaper"
                + CUSTOM_BIMAP_TYPE);
        String path = sb.toString();
        File file = new File(path);
        return Uri.fromFile(file);
    }

    // feature: change the text color
    public static int getIconTextStyleValue(Context c) {
        // First call reads the stored int, defaulting to the apps_icon_text_color resource color;
        // later calls return the cache, which setIconTextStyleValue overwrites without persisting.
        if (sPrefIconTextStyle == Integer.MIN_VALUE) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            sPrefIconTextStyle = sharedPreferences.getInt(PREF_ICON_TEXT_STYLE, c.getResources().getColor(
                    R.color.apps_icon_text_color));
        }
        return sPrefIconTextStyle;
    }

    public static void setIconTextStyleValue(int s) {
        sPrefIconTextStyle = s;
    }

    // feature: Change the style of the icon
    // 1.get the index of the icon style
    public static final int getIconStyleIndex(Context context) {
        // Loads the icon background index once, defaulting to DEFAULT_ICON_BG_INDEX (6);
        // setIconStyleIndex changes only this cached copy, not the stored preference.
        if (sIconStyle == Integer.MIN_VALUE) {
            sIconStyle = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_ICON_BG_STYLE,
                    DEFAULT_ICON_BG_INDEX);
        }
        return sIconStyle;
    }

    // 2.update the icon bg style index
    public static void setIconStyleIndex(int index) {
        sIconStyle = index;
    }

    public static String getInbuildThemePostfix() {
        return INBUILD_THME_POSTFIX;
    }

    // check the contains themecenter
    public static boolean isContainsThemeCenter(Context context) {
        boolean result = false;
        if (context != null) {
            // Any MAIN activity in the package set on this intent counts as present; a null
            // context or no match gives false.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.setPackage("com.lenovo.themecenter");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
            if (apps != null && apps.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true when the first three characters of the package's versionName parse to a number
     * below 1.0. Example: "0.9.2" gives 0.9 and true, "1.2.0" gives 1.2 and false. A missing
     * package, a null versionName, a name shorter than three characters or one that does not parse
     * all land in the empty catch and give false.
     */
    public static boolean getCurentVersionName(Context context,String package_name){
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info =  packageManager.getPackageInfo(package_name,0);
            float versionnum = Float.valueOf(info.versionName.substring(0,3));
            if(versionnum < 1.0){
                result = true;
            }else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isRotationEnabled(Context context) {
        return context == null ? false : context.getResources().getBoolean(R.bool.allow_rotation);
    }

    public static int getIconSizeValue(Context c) {
        return c.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /**
     * Call once early with a context: it fills LAUNCHER_PACKAGE, the icon texture size in pixels
     * and the high-quality-effects flag, which other code reads directly as static fields and
     * which keep their initial values until this runs.
     */
    public static void initImportantValues(Context context) {
        Resources res = context.getResources();
        LAUNCHER_PACKAGE = context.getPackageName();
        RES_ICON_TEXTURE_SIZE = res.getDimensionPixelSize(R.dimen.app_icon_texture_size);
        ENABLE_HIGH_QUALITY_EFFECTS = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREF_ENABLE_HIGH_QUALITY_EFFECTS, true);
    }

    // feature: if the item shows new icon
    public static final String[] newtagvalues = {
    };

    /**
     * Linear search returning the position of num in newtagvalues, or -1 when it is not there.
     */
    private static int getIndexbyNum(String num) {
        int i;
        for (i = 0; i < newtagvalues.length; i++) {
            if (newtagvalues[i] == num) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each tag code is itself the preference key; a code never written counts as new (default
     * true), and setAllNewTag with false marks it seen.
     */
    public static boolean getNewTagPreference(Context c, String num) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        boolean isNewTag = sharedPreferences.getBoolean(num, true);
        return isNewTag;
    }

    /**
     * Looks for any tag code whose first newtagindex two-digit groups equal those of num and which
     * is still new, returning true on the first one. Example: at level 1, num "0203" compares
     * "02", so a still-new "0205" makes it true. Every code needs at least newtagindex * 2
     * characters for the substring calls.
     */
    private static boolean hasChildNew(Context context, int newtagindex, String num) {
        boolean hasChildNew = false;
        for (int index1 = 0; index1 < newtagvalues.length; index1++) {
            String numA = newtagvalues[index1];
            if (num.substring(0, newtagindex * 2).equals(numA.substring(0, newtagindex * 2))) {
                hasChildNew = getNewTagPreference(context, numA);
                if (hasChildNew) {
                    return true;
                }
            }
        }
        return hasChildNew;
    }

    /**
     * Stores one flag with the code as key and commits synchronously; passing false is how a tag
     * is marked as seen.
     */
    public static void setAllNewTag(Context c, String num, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putBoolean(num, value);
        e.commit();
    }

    /**
     * Shared by both addorRemoveAllNewTag variants: index is the loop counter and excute holds one
     * once-only click flag per tag code, reset on each call, so a later call replaces the flags
     * set up by an earlier one.
     */
    private static int index = 0;
    private static ArrayList<Boolean> excute = new ArrayList<Boolean>();

    /**
     * Walks every tag code and, for the preference screen at depth newtagindex, switches rows
     * between the normal and the "new" layout. A code is read as two-digit groups; group number
     * newtagindex (1-based) is the row position on this screen, and 00 means the code has no row
     * here. orderInParent holds the groups of the parent path and limits marking to codes under
     * that parent.
     */
    public static void addorRemoveAllNewTag(final PreferenceActivity context, final int newtagindex,
                                            final String orderInParent) {
        index = 0;
        excute = new ArrayList<Boolean>();
        for (index = 0; index < newtagvalues.length; index++) {
            excute.add(index, true);
            final String num = newtagvalues[index];
            // Example: num "0304" at level 2 gives substring(2, 4) = "04", so row position 4 on
            // this screen.
            int i = Integer.valueOf(num.substring((newtagindex - 1) * 2, newtagindex * 2));
            if (i != 0) {
                // getPreference takes a 0-based index, hence i - 1.
                Preference temp = context.getPreferenceScreen().getPreference(i - 1);
                if (temp != null) {
                    boolean isShow = false;
                    // A null parent path ends the whole method, leaving later rows untouched;
                    // below the top level the parent path must be exactly (newtagindex - 1) * 2
                    // characters long, or this code is skipped.
                    if (orderInParent == null) {
                        return;
                    } else if (newtagindex != 1 && orderInParent.length() != (newtagindex - 1) * 2) {
                        continue;
                    }
                    // At level 1 both prefixes are empty strings, so every code matches; at level
                    // 2, "0304" matches the parent path "03".
                    if (num.substring(0, (newtagindex - 1) * 2).equals(
                            orderInParent.substring(0, (newtagindex - 1) * 2))) {
                        isShow = true;
                    }
                    Boolean hasChildNew = hasChildNew(context, newtagindex, num);
                    // The row gets the new layout when it belongs to the parent path and either
                    // its own code or some code sharing its prefix is still unseen.
                    if (isShow && (hasChildNew || getNewTagPreference(context, num))) {
                        // Removing and re-adding with the saved order makes the screen rebuild the
                        // row with the changed layout while keeping its position.
                        int order = temp.getOrder();
                        context.getPreferenceScreen().removePreference(temp);
                        temp.setLayoutResource(R.layout.custom_preference_new);
                        temp.setOrder(order);
                        context.getPreferenceScreen().addPreference(temp);
                        // Replaces any click listener on the row; returning false lets the default
                        // click handling go on.
                        temp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                int indextemp = getIndexbyNum(num);
                                if (indextemp != -1) {
                                    // Clears the tag only once per code and only when the row is a
                                    // leaf for this code: below level 3 the next group must be 00
                                    // or the code must end here, while level 3 always qualifies.
                                    // Example at level 1: "0100" qualifies, "0102" does not
                                    // because a deeper row still carries the tag.
                                    if (excute.get(indextemp)
                                            && (newtagindex < 3
                                            && (newtagindex * 2 + 2 <= num.length()
                                            && Integer.valueOf(num.substring((newtagindex) * 2,
                                            (newtagindex + 1) * 2)) == 0
                                            || num.length() == newtagindex * 2) || newtagindex == 3)) {
                                        // The flag is cleared before the nested call below, so
                                        // when that call re-enters this same listener the check
                                        // fails and it returns at once.
                                        excute.set(indextemp, false);
                                        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
                                        // Marks the code as seen in preferences, then puts the row
                                        // back on the normal layout with the same remove and
                                        // re-add steps.
                                        setAllNewTag(context, num, false);
                                        int order = preference.getOrder();
                                        context.getPreferenceScreen().removePreference(preference);
                                        preference.setLayoutResource(R.layout.custom_preference);
                                        preference.setOrder(order);
                                        context.getPreferenceScreen().addPreference(preference);
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // Rows not marked new are set back to the normal layout, which also undoes
                        // a new layout left from an earlier call.
                        int order = temp.getOrder();
                        context.getPreferenceScreen().removePreference(temp);
                        temp.setLayoutResource(R.layout.custom_preference);
                        temp.setOrder(order);
                        context.getPreferenceScreen().addPreference(temp);
                    }
                }
            }

        }
    }

    /**
     * Fragment version of the method above with identical steps; the preference screen comes from
     * the fragment, while cx supplies the preferences that hold the tag flags.
     */
    public static void addorRemoveAllNewTag(
            final PreferenceFragment context, final int newtagindex, final String orderInParent, final Context cx) {
        index = 0;
        excute = new ArrayList<Boolean>();
        for (index = 0; index < newtagvalues.length; index++) {
            excute.add(index, true);
            final String num = newtagvalues[index];
            int i = Integer.valueOf(num.substring((newtagindex - 1) * 2, newtagindex * 2));
            if (i != 0) {
                Preference temp = context.getPreferenceScreen().getPreference(i - 1);
                if (temp != null) {
                    boolean isShow = false;
                    if (orderInParent == null) {
                        return;
                    } else if (newtagindex != 1 && orderInParent.length() != (newtagindex - 1) * 2) {
                        continue;
                    }
                    if (num.substring(0, (newtagindex - 1) * 2).equals(
                            orderInParent.substring(0, (newtagindex - 1) * 2))) {
                        isShow = true;
                    }
                    Boolean hasChildNew = hasChildNew(cx, newtagindex, num);
                    if (isShow && (hasChildNew || getNewTagPreference(cx, num))) {
                        int order = temp.getOrder();
                        context.getPreferenceScreen().removePreference(temp);
                        temp.setLayoutResource(R.layout.custom_preference_new);
                        temp.setOrder(order);
                        context.getPreferenceScreen().addPreference(temp);
                        temp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                int indextemp = getIndexbyNum(num);
                                if (indextemp != -1) {
                                    // Same once-only leaf check as in the activity version.
                                    if (excute.get(indextemp)
                                            && (newtagindex < 3
                                            && (newtagindex * 2 + 2 <= num.length()
                                            && Integer.valueOf(num.substring((newtagindex) * 2,
                                            (newtagindex + 1) * 2)) == 0
                                            || num.length() == newtagindex * 2) || newtagindex == 3)) {
                                        excute.set(indextemp, false);
                                        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
                                        setAllNewTag(cx, num, false);
                                        int order = preference.getOrder();
                                        context.getPreferenceScreen().removePreference(preference);
                                        preference.setLayoutResource(R.layout.custom_preference);
                                        preference.setOrder(order);
                                        context.getPreferenceScreen().addPreference(preference);
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        int order = temp.getOrder();
                        context.getPreferenceScreen().removePreference(temp);
                        temp.setLayoutResource(R.layout.custom_preference);
                        temp.setOrder(order);
                        context.getPreferenceScreen().addPreference(temp);
                    }
                }
            }

        }
    }

    /**
     * Returns this package's versionName, or "1.0" when the context is null, the name is null or
     * the package lookup fails.
     */
    public static String getPackageVersion(Context context) {
        String appVersion = "1.0";
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info.versionName != null) {
                    appVersion = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    /**
     * True as soon as one tag code is still unseen; false when all are seen or the list is empty.
     */
    public static boolean getAllNewTagPreference(Context c) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        boolean result = true;
        for (int index = 0; index < newtagvalues.length; index++) {
            String num = newtagvalues[index];
            if (sharedPreferences.getBoolean(num, true)) {
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Loads and normalizes the text size once: the stored value (or the default resource) is
     * mapped from the words BIG, NORMAL or SMALL, in any case, to entries 0, 1 or 2 of
     * pref_icon_text_size_values; a value equal to one of those three entries is kept; anything
     * else becomes entry 1. The array needs at least three entries.
     */
    public static String getIconTextSizeValue(Context c) {
        if (sPrefIconTextSize == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            sPrefIconTextSize = sharedPreferences.getString(PREF_ICON_TEXT_SIZE, c
                    .getString(R.string.prefDefault_icon_text_size));
            String[] keys = c.getResources().getStringArray(R.array.pref_icon_text_size_values);
            if (sPrefIconTextSize.equalsIgnoreCase("BIG")) {
                sPrefIconTextSize = keys[0];// prefBig
            } else if (sPrefIconTextSize.equalsIgnoreCase("NORMAL")) {
                sPrefIconTextSize = keys[1];// prefNormal
            } else if (sPrefIconTextSize.equalsIgnoreCase("SMALL")) {
                sPrefIconTextSize = keys[2];// prefSmall
            } else if (sPrefIconTextSize.equals(keys[0]) || sPrefIconTextSize.equals(keys[1])
                    || sPrefIconTextSize.equals(keys[2])) {
            } else {
                sPrefIconTextSize = keys[1];// prefNormal
            }
        }
        return sPrefIconTextSize;
    }

    public static void setWorkspaceSlide(String workspaceSlide) {
        sPrefWorkspaceSlide = workspaceSlide;
    }

    /**
     * Drops the values read once from the preferences (slide effect, gestures, wallpaper slide,
     * auto reorder), so that the next reads take the stored ones, e.g. after a restore.
     */
    public static void clearCachedValues() {
        // Icon text size, text color, icon style and the custom-app fields are not cleared here
        // and keep their cached values.
        sPrefWorkspaceSlide = null;
        sDoubleClickGuesture = null;
        sScrollUpGuesture = null;
        sScrollDownGuesture = null;
        sIsWallpaperSync = false;
        sAutoReorderSync = false;
    }

    /**
     * Returns a slide-effect value that is always in pref_slide_effect_values: the cached value is
     * loaded once but checked on every call.
     */
    public static String getWorkspaceSlideValue(Context c) {
        if (sPrefWorkspaceSlide == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            sPrefWorkspaceSlide = sharedPreferences.getString(PREF_WORKSPACE_SLIDE, c
                    .getString(R.string.prefDefault_workspaceSlide));
        }
        // On API level 18 the CYLINDER effect is swapped for the default, and the cache keeps the
        // swap.
        if ((Build.VERSION.SDK_INT == 18) && "CYLINDER".equals(sPrefWorkspaceSlide)) {
            sPrefWorkspaceSlide = c.getString(R.string.prefDefault_workspaceSlide);
        }
        String[] values = c.getResources().getStringArray(R.array.pref_slide_effect_values);
        boolean found = false;
        for (String value : values) {
            if (value.equals(sPrefWorkspaceSlide)) {
                found = true;
                break;
            }
        }
        // A stored name missing from the values array falls back to the default string, and the
        // cache keeps the replacement.
        if (!found) {
            sPrefWorkspaceSlide = c.getString(R.string.prefDefault_workspaceSlide);
        }
        return sPrefWorkspaceSlide;
    }

    /**
     * Sets the in-memory value and marks it loaded, so isWallpaperSlideEnabled will not reread
     * preferences; it does not write the preference itself, then broadcasts
     * ACTION_WALLPAPER_SLIDE_CHANGED.
     */
    public static void enableWallpaperSlide(boolean bEnable, Context c) {
        mEnableWallpaperSlide = bEnable;
        sIsWallpaperSync = true;
        c.sendBroadcast(new Intent(ACTION_WALLPAPER_SLIDE_CHANGED));
    }

    /**
     * Reads pref_wallpaper_slide (default true) only on the first call or after clearCachedValues
     * reset the sync flag.
     */
    public static boolean isWallpaperSlideEnabled(Context c) {
        if (!sIsWallpaperSync) {
            sIsWallpaperSync = true;
            mEnableWallpaperSlide = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
                    "pref_wallpaper_slide", true);
        }
        return mEnableWallpaperSlide;
    }

    /**
     * Reads the preference on every call (default false); the static field just keeps the last
     * result.
     */
    public static boolean isWorkspaceLoop(Context c) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        sWorkspaceSlideLoop = sharedPreferences.getBoolean(PREF_WORKSPACE_LOOP, false);
        return sWorkspaceSlideLoop;
    }

    /**
     * Writes into the separate old_version preferences file, setting the first-load flag and the
     * EXCLUDED_SETTING_KEY key to true in one commit.
     */
    public static void setFirstLoadLbk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                SettingsValue.PREF_VERSION_LAUNCH_OLD_NAME, Context.MODE_APPEND);
        sp.edit().putBoolean(PREF_FIRST_LOAD_LBK, true).putBoolean(
                EXCLUDED_SETTING_KEY, true).commit();
    }

    /**
     * Read on every call, default true. The T-nine, font size, icon size, search guide and
     * hidden-folder values live in the file named by LauncherAppState.getSharedPreferencesKey(),
     * not in the default preferences used elsewhere here, so readers and writers must use that
     * same file.
     */
    public static boolean issTNineViewDefault(Context c) {
        SharedPreferences sp = c.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        sTNineViewDefault = sp.getBoolean(SettingsValue.PREF_T_NINE_OR_MORE, true);
        return sTNineViewDefault;
    }

    public static void setsTNineViewDefault(Context context, boolean sTNineViewDefault) {
        SharedPreferences sp = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        sp.edit().putBoolean(SettingsValue.PREF_T_NINE_OR_MORE, sTNineViewDefault).commit();
    }

    public static void setsFontSizeDefault(Context context, String fontSize) {
        SharedPreferences sp = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        sp.edit().putString(SettingsValue.PREF_FONT_SIZE, fontSize).commit();
    }

    public static void setsIconSizeDefault(Context context, String IconSize) {
        SharedPreferences sp = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        sp.edit().putString(SettingsValue.PREF_ICON_SIZE, IconSize).commit();
    }

    public static int getCurrentMachineType(Context c) {
        // Returns -1 for a null context, else the config_machine_type integer resource.
        return c == null ? -1 : c.getResources().getInteger(R.integer.config_machine_type);
    }

    /**
     * Only a true value is sticky: while the field is false each call rereads PREF_SINGLE_lAYER
     * (default true), so a stored false costs a read on every call.
     */
    public static boolean getSingleLayerValue(Context c) {
        if (!mSingleLayerValue) {
            mSingleLayerValue = true;
            mSingleLayerValue = PreferenceManager.getDefaultSharedPreferences(
                    c).getBoolean(SettingsValue.PREF_SINGLE_lAYER, true);
        }
        return mSingleLayerValue;
    }

    /**
     * For a system or updated-system install the result is settled once it turns true: a stored
     * PREF_HIGH_CONFIG wins, else a device whose model contains one fixed string counts as
     * high-end, else false, and a false outcome is worked out again next call. For other installs
     * the stored value is read on every call.
     */
    public static boolean getDeviceConfiguration(Context c) {
        //Set the configuration by whether it is the system app.
        if (checkSystem(c)) {
            if (!mHighConfigValue) {
                SharedPreferences sharedpreference = PreferenceManager.getDefaultSharedPreferences(c);
                final boolean isK6 = Build.MODEL.contains("K910");
                if (sharedpreference.contains(SettingsValue.PREF_HIGH_CONFIG)) {
                    mHighConfigValue = sharedpreference.getBoolean(SettingsValue.PREF_HIGH_CONFIG, false);
                } else if(isK6){
                    //K6 is the specific product that define the high-end product by model name.
                    mHighConfigValue = true;
                } else {
                    mHighConfigValue = false;
                }
            }
        } else {
            mHighConfigValue = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_HIGH_CONFIG, false);
        }
        return mHighConfigValue;
    }

    public static void setHighConfigurationEnabled(Context c,boolean enable) {
        SharedPreferences sharedpreference = PreferenceManager.getDefaultSharedPreferences(c);
        sharedpreference.edit().putBoolean(PREF_HIGH_CONFIG, enable).commit();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isAutoInstallOneKeyLock(Context c) {
        SharedPreferences sharedpreference = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedpreference.getBoolean("auto_install_onekeylock", true);
    }

    public static void setAutoInstallOneKeyLock(Context c, boolean b) {
        SharedPreferences sharedpreference = PreferenceManager.getDefaultSharedPreferences(c);
        sharedpreference.edit().putBoolean("auto_install_onekeylock", b).commit();
    }

    /**
     * Reads cmcc_td_enable from its own preferences file, giving false when the key is absent.
     */
    public static boolean getVerisonCMCCTDConfiguration(Context context){
        boolean originvalue = false;
        SharedPreferences prefversion = context.getSharedPreferences("LeLauncher_VersionWW", Context.MODE_APPEND);
       if (prefversion != null) {
           originvalue = prefversion.getBoolean("cmcc_td_enable", originvalue);
    	 }
       return originvalue;
    }

    /**
     * Changes only the in-memory flag and marks it loaded, so isAutoReorderEnabled keeps this
     * value instead of reading the stored one.
     */
    public static void enableAutoReorder(boolean bEnable) {
        mEnableAutoReorder = bEnable;
        sAutoReorderSync = true;
    }

    /**
     * Loads pref_auto_reorder (default false) once; clearCachedValues makes the next call read it
     * again.
     */
    public static boolean isAutoReorderEnabled(Context c) {
        if (!sAutoReorderSync) {
            sAutoReorderSync = true;
            mEnableAutoReorder = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
                    "pref_auto_reorder", false);
        }
        return mEnableAutoReorder;
    }

    private static boolean mEditMode = true;

    /**
     * Reads pref_edit_mode on every call with default false; the field's initial true is
     * overwritten by the first read.
     */
    public static boolean isEditModeLocked(Context c) {
        mEditMode = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("pref_edit_mode", false);
        return mEditMode;
    }

    /**
     * One-shot flag: returns the current value and clears it, so only the first call after start
     * or after setShowBootDialogFlag(true) sees true.
     */
    public static boolean getShowBootDialogFlag() {
        boolean oldShowFlag = sShowBootDialog;
        sShowBootDialog = false;
        return oldShowFlag;
    }

    public static void setShowBootDialogFlag(boolean flag) {
        sShowBootDialog = flag;
    }

    private static boolean hasExtraTopMargin = false;
    private static int mExtraTopMargin = Integer.MIN_VALUE;
    private static int mStatusBarHeight = Integer.MIN_VALUE;

    /**
     * Computed once: the status bar height, or 0 when PREF_HAS_EXTRA_TOP_MARGIN is stored as 0
     * (default 1 keeps the margin). hasExtraTopMargin is set only here, so it stays false until
     * this runs.
     */
    public static int initExtraTopMargin(Context context) {
        if (mExtraTopMargin == Integer.MIN_VALUE) {
            int statusBarHeight = getStatusBarHeight(context.getResources());
            int hasExtraMargin = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    SettingsValue.PREF_HAS_EXTRA_TOP_MARGIN, 1);
            if (hasExtraMargin == 0) {
                statusBarHeight = 0;
            }
            mExtraTopMargin = statusBarHeight;
            hasExtraTopMargin = (mExtraTopMargin != 0) ? true : false;
        }
        return mExtraTopMargin;
    }

    public static boolean hasExtraTopMargin() {
        return hasExtraTopMargin;
    }

    /**
     * Cached after the first call; resources passed on later calls are ignored.
     */
    public static int getStatusBarHeight(Resources resource) {
        if (mStatusBarHeight == Integer.MIN_VALUE) {
            int resourceId = resource.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = resource.getDimensionPixelSize(resourceId);
            } else {
                // Fallback when the platform dimen is missing: 25 dp converted with the screen
                // density, e.g. 25 * 2.0 = 50 px; the cast truncates, so 25 * 1.5 = 37.5 becomes
                // 37.
                mStatusBarHeight = (int) (25f * resource.getDisplayMetrics().density);
            }
        }
        return mStatusBarHeight;
    }

    /**M: UsingZipTheme @*/
    public static boolean isUsingZipTheme(Context c) {
        // The theme type is kept in the pref_not_backup file under ThemeType, default "apk"; any
        // value ending in "zip" counts as a zip theme.
        String themeType = c.getSharedPreferences(SettingsValue.PREF_NOT_BACKUP_FILE,
                Context.MODE_PRIVATE).getString(PREF_THEME_TYPE, "apk");
        return themeType.endsWith("zip");
    }

    public static String getCurrentThemeTypeString(Context c) {
        String themeType = c
                .getSharedPreferences(SettingsValue.PREF_NOT_BACKUP_FILE, Context.MODE_PRIVATE).getString(
                        PREF_THEME_TYPE, "apk");
        return themeType;
    }

    /**
     * False for a null context; otherwise asks the package manager whether the named system
     * feature is present.
     */
    public static boolean isFrameworkZipThemeSupport(Context context) {
        boolean support = false;
        if (context != null) {
            support = context.getPackageManager().hasSystemFeature(LENOVO_FRAMEWORK_ZIP_THEME_SUPPORT);
        }
        return support;
    }

    /**
     * True for a system app or an updated system app, judged on this app's own package.
     */
    public static boolean checkSystem(Context context) {
        return isSystemApp(context, context.getPackageName());
    }

    /**
     * Looks up LAUNCHER_PKG_NAME rather than the context's package; when that package is not
     * installed the exception is printed and the result is false.
     */
    public static boolean checkInstalledOrSystemUpdateByUser(Context context) {
        boolean result = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(LAUNCHER_PKG_NAME, 0);
            result = isInstalledOrSystemUpdateApp(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isSystemApp (PackageInfo pInfo) {
        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }

        return false;
    }

    public static boolean isSystemUpdateApp (PackageInfo pInfo) {
        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }

        return false;
    }

    /**
     * True for a user-installed package or a system app updated by the user; false only for a
     * system app that has not been updated.
     */
    public static boolean isInstalledOrSystemUpdateApp (PackageInfo pInfo) {
        return !isSystemApp(pInfo) || isSystemUpdateApp(pInfo);
    }

    /**
     * Reads the is_tablet flag through the LauncherAppState singleton, so the app state must exist
     * before this is called.
     */
    public static boolean isPad() {
        return LauncherAppState.getInstance().getContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isSystemApp(Context context, String packageName) {
        boolean result = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (isSystemApp(pInfo) || isSystemUpdateApp(pInfo)) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Checks whether the product is the row (rest of world) version. */
    public static boolean isSystemPropertiesRegionRow() {
        // A null property value falls back to "prc"; only the exact value "row" gives true.
        String region = SystemProperties.get("ro.lenovo.region");
        String ret_region = "prc";
        if (region != null) {
            ret_region = region;
        }
        return ret_region.equals("row");
    }

    public static boolean isAllowDownloadUse3G(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_ALLOW_DOWNLOAD_USE_3G, false);
    }

    public static void setAllowDownloadUse3G(Context c, boolean enable) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_ALLOW_DOWNLOAD_USE_3G, enable);
        editor.commit();
        // commit writes synchronously, so the stored value is already updated when
        // LauncherRecommend.updateAllowDownloadUse3G runs.
        LauncherRecommend.updateAllowDownloadUse3G(c, enable);
    }

    /**
     * Returns ConnectivityManager.TYPE_WIFI when Wi-Fi is connected, else TYPE_MOBILE when mobile
     * data is connected, else -1 (also for a null context); Wi-Fi wins when both are up.
     */
    public static int getNetworkConnectType(Context c) {
        int i = -1;
        if (c != null) {
            ConnectivityManager mConnMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo infoW = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo infoM = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infoW != null && infoW.isConnected()) {
                i = ConnectivityManager.TYPE_WIFI;
            } else if (infoM != null && infoM.isConnected()) {
                i = ConnectivityManager.TYPE_MOBILE;
            }
        }
        return i;
    }

    public static boolean isTabletWifi(){
        // A null property value falls back to "3gcall"; only the exact value "wifi" gives true.
        String type = SystemProperties.get("ro.lenovo.tablet");
        String ret_type = "3gcall";
        if (type != null) {
            ret_type = type;
        }
        return ret_type.equals("wifi");
    }
    /** M: [FEATURE.ADD] custom Applist@{ */
    private static boolean isCustomAppOpen = false;

    private static boolean isCustomAppBoot = false;

    private static boolean isCustomAppShowName = false;

    private static boolean isCustomAppShake = false;

    private static boolean isCustomAppUse = false;

    private static String locationName = "";

    private static String custom_or_recent = "";

    private static boolean isSearchGuideOpen = false;

    /**
     * These setters change only the cached fields, not the stored preferences.
     */
    public static void setisCustomAppOpen(boolean st) {
        isCustomAppOpen = st;
    }

    public static void setisCustomAppBoot(boolean st) {
        isCustomAppBoot = st;
    }

    public static void setisCustomAppShowName(boolean st) {
        isCustomAppShowName = st;
    }

    public static void setisCustomAppShake(boolean st) {
        isCustomAppShake = st;
    }

    public static void setisCustomAppUse(boolean st) {
        isCustomAppUse = st;
    }

    /**
     * Sticky-true cache shared by the custom-app getters: while the field is false each call
     * rereads its preference (default false); once true it is returned without reading until a
     * setter stores false.
     */
    public static boolean isCustomAppOpen(Context c) {
        if (!isCustomAppOpen) {
            isCustomAppOpen = true;
            isCustomAppOpen = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_CUSTOM_APP_STATE,
                    false);
        }
        return isCustomAppOpen;
    }

    public static boolean isCustomAppBoot(Context c) {
        if (!isCustomAppBoot) {
            isCustomAppBoot = true;
            isCustomAppBoot = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_CUSTOM_APP_BOOT,
                    false);
        }
        return isCustomAppBoot;
    }

    /**
     * Caches the new location, mirrors it into the ListPreference and shows its entry as summary;
     * unlike the gesture handlers it sends no broadcast, and the summary step needs a
     * ListPreference.
     */
    public static void setLocation(Preference preference, String newVaule, Context c) {
        locationName = newVaule;
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue(locationName);
        }
        preference.setSummary(((ListPreference) preference).getEntry());
    }

    /**
     * An empty string means not loaded; the stored location or its default resource is then read
     * and cached.
     */
    public static String getLocation(Context c) {
        if (locationName.isEmpty()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            locationName = sharedPreferences.getString(PREF_CUSTOM_APP_LOCATION, c
                    .getString(R.string.custom_app_location_default));
        }
        return locationName;
    }

    public static void setCustomOrRecent(Preference preference, String newVaule, Context c) {
        custom_or_recent = newVaule;
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue(custom_or_recent);
        }
        preference.setSummary(((ListPreference) preference).getEntry());
    }

    /**
     * Same empty-string cache as getLocation, with its own key and default resource.
     */
    public static String getCustomOrRecent(Context c) {
        if (custom_or_recent.isEmpty()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            custom_or_recent = sharedPreferences.getString(PREF_CUSTOM_OR_RECENT,
                    c.getString(R.string.custom_or_recent_default));
        }
        return custom_or_recent;
    }

    public static boolean isCustomAppShowName(Context c) {
        if (!isCustomAppShowName) {
            isCustomAppShowName = true;
            isCustomAppShowName = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_CUSTOM_APP_NAME,
                    false);
        }
        return isCustomAppShowName;
    }

    public static boolean isCustomAppShake(Context c) {
        if (!isCustomAppShake) {
            isCustomAppShake = true;
            isCustomAppShake = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_CUSTOM_APP_SHAKE,
                    false);

        }
        return isCustomAppShake;
    }

    /**
     * Reads the user_custom_app_or_recent key (PREF_THEME_USE_CUSTOMAPP) with the same sticky-true
     * cache.
     */
    public static boolean isRecentAppUse(Context c) {
        if (!isCustomAppUse) {
            isCustomAppUse = true;
            isCustomAppUse = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_THEME_USE_CUSTOMAPP,
                    false);
        }
        return isCustomAppUse;
    }

    public static void setSearchGuideOpen(Context c, boolean st) {
        SharedPreferences sp = c.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(SettingsValue.PREF_SEARCH_GUIDE, st).commit();
    }

    /**
     * Read from the shared launcher preferences file on every call, default false.
     */
    public static boolean isSearchGuideOpen(Context c) {
        SharedPreferences sp = c.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        isSearchGuideOpen = sp.getBoolean(SettingsValue.PREF_SEARCH_GUIDE, false);
        return isSearchGuideOpen;
    }

    /** M: [FEATURE.ADD] hidden apps in apps folder @{ */
    public static void setFolderHiddenMode(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(SettingsValue.PREF_FOLDER_HIDDEN_MODE, value).commit();
    }

    public static boolean isFolderHiddenMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        return sp.getBoolean(SettingsValue.PREF_FOLDER_HIDDEN_MODE, false);
    }

    /**
     * True only when the HOME default resolves to this package; no default or another launcher
     * gives false.
     */
    public static Boolean isDefaultDesktop(Context c) {
        String mDefaultDesk = getDefaultActivity(c);
        return (mDefaultDesk == null) ? false : mDefaultDesk.equals(c.getPackageName());
    }

    private static String getDefaultActivity(Context c) {
        String s;
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default home set, resolveActivity returns the platform chooser, whose package is
        // "android"; that case is reported as null.
        boolean defaultSet = !("android".equals(info.activityInfo.packageName));
        s = (defaultSet ? info.activityInfo.packageName : null);
        return s;
    }

    /**
     * Drops every preferred-activity choice held by this package, including being the default
     * home.
     */
    public static void clearDefault(Context c) {
        PackageManager pm = c.getPackageManager();
        pm.clearPackagePreferredActivities(c.getPackageName());
    }

    /**
     * Order matters: clear this app's default first, enable FakeHome so the HOME intent has
     * another candidate, send the HOME intent, then disable FakeHome again; DONT_KILL_APP keeps
     * this process running through both component changes.
     */
    public static void startChooseDialog(Context c) {
        clearDefault(c);
        PackageManager p = c.getPackageManager();
        ComponentName componentName = new ComponentName(c.getApplicationContext(), FakeHome.class);
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        c.startActivity(intent);
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Uses the cached isCustomAppOpen field directly without reading preferences, so it reflects
     * the last setter or getter call; a null fragment does nothing.
     */
    public static void setSwitchSummary(PreferenceFragment fragment, CharSequence preferenceKey) {
        if (fragment != null) {
            Context context = fragment.getActivity();
            Preference customPre = (Preference) fragment.findPreference(preferenceKey);
            if (!isCustomAppOpen) {
                customPre.setSummary(context.getString(R.string.workspace_loop_settings_off));
            } else {
                customPre.setSummary(context.getString(R.string.workspace_loop_on));
            }
        }
    }

    /**
     * Unlike the fragment version, the summary comes from the stored PREF_CUSTOM_APP_STATE value
     * via getCustomState.
     */
    public static void setSwitchSummary(PreferenceActivity preferenceActivity) {
        Preference customPre = (Preference) preferenceActivity.findPreference(PREF_CUSTOM_APP);
        customPre.setSummary(getCustomState(preferenceActivity));
    }

    public static String getCustomState(Context context) {
        Boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_CUSTOM_APP_STATE,
                false);
        if (!enabled) {
            return context.getString(R.string.workspace_loop_settings_off);
        } else {
            return context.getString(R.string.workspace_loop_on);
        }
    }

    /**
     * The three theme-apply methods all lock mThemeObject, so a flag set on one thread is seen by
     * isThemeApplying on another.
     */
    public static void startThemeApply() {
        synchronized (mThemeObject) {
            mThemeApplying = true;
        }
    }

    public static void finishThemeApply() {
        synchronized (mThemeObject) {
            mThemeApplying = false;
        }
    }

    public static boolean isThemeApplying() {
        synchronized (mThemeObject) {
            return mThemeApplying;
        }
    }

    /**M: Feature.ADD] [Weather Widget] @ { */

    public static void setWeatherApplying(Context c, boolean apply) {
        // Writes the preference only when the value actually changes.
        if (mIsWeatherApplying != apply) {
            mIsWeatherApplying = apply;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.putBoolean(PREF_WEATHER_THEMEAPPLYING, apply);
            editor.commit();
        }
        // Whenever the new state is not applying, the stored weather theme path is removed, even
        // if the flag was already false.
        if (!mIsWeatherApplying) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.remove(PREF_WEATHER_THEMEPATH);
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Logs the flag at verbose level on each call.
     */
    public static boolean isWeatherApplying() {
        Log.v("Launcher.Theme", "isWeatherApplying======" + mIsWeatherApplying);
        return mIsWeatherApplying;
    }

    /**M: [Feature.ADD] [High Performance settings] @ {*/
    public static boolean isHighPerformanceEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsValue.PREF_HIGH_PERFORMANCE,
                false);
    }

    public static void setHighPerformanceEnabled(Context context, boolean highPerformanceEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(SettingsValue.PREF_HIGH_PERFORMANCE, highPerformanceEnabled).commit();
    }

    /**M: [Feature.ADD] [Auto Folder Classify] @ {*/
    public static boolean isAppAutoClassEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsValue.PREF_FOLDER_CLASS,
                false);
    }

    public static void setAppAutoClassEnabled(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsValue.PREF_FOLDER_CLASS,
                value).commit();
    }

    /**M: [Feature.ADD] [Add auto change textcolor] @ {*/
    public static void setAutoChangeTextColor(Context context, boolean value) {
        // Updates the cached field and commits the preference together.
        isAutoChangeTextColor = value;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                PREF_AUTO_CHANGE_TEXTCOLOR, value).commit();
    }

    private static boolean isAutoChangeTextColor = false;

    /**
     * Rereads on every call with default true, while the field itself starts false; the field only
     * holds the last value read or set.
     */
    public static boolean getAutoChangeTextColor(Context context) {
        isAutoChangeTextColor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                SettingsValue.PREF_AUTO_CHANGE_TEXTCOLOR, true);
        return isAutoChangeTextColor;
    }
}
