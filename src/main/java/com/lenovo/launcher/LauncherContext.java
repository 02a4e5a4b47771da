package com.lenovo.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.launcher.customizer.PrintPicTool;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.widgets.weatherclock.WeatherClock;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LauncherContext extends BroadcastReceiver {

	public static final String LOGTAG = "Launcher.Theme";
    public static final String EXTRA_THEME_VALUE = "theme_value";
    public final static String KEY_THEME_APPLYING = "theme_apply";
	private static final String KEY_SET_THEME = "lenovo_launcher_theme";
	private static final String THEME_PACKAGE_NAME_PREF = "com.lenovo.launcher";
	private static final String DEFAULT_ANDROID_THEME = "DEFAULT THEME";
	private static final String EXTRA_DEFAULT_THEME = "default_theme";
	private static final String ACTION_LETHEME_APPLING = "action.letheme.appling";
	private static final String ACTION_LETHEME_APPLY = "action.letheme.apply";
	private static final String DEFAULT_WALLPAPER_NAME = "default_wallpaper";
	private static final String INBUILD_THEME_POSTFIX = "_lib";

	private static final int MSG_SEND_THEME_APPLING = 1103;
	private static final int MSG_SEND_ZIP_THEME_APPLING = 1203;

	public static final String PREF_AUTO_TEXT_STYLE = "pref_auto_text_style";
	private static final String PREF_ICON_TEXT_STYLE = "pref_icon_text_style";
	public static final String PREF_THEME = "pref_theme";
    private static final int OP_NONE = 0;
    private static final int OP_ADD = 1;
    private static final int OP_UPDATE = 2;
    private static final int OP_REMOVE = 3;
    public final static String PREF_THEME_TYPE = "ThemeType";
    public static final String ACTION_SHOW_THEME_DLG = "action.show_theme_dlg";
	
    public static final String ACTION_LAUNCHER_THEME = "action_lelauncher_themechange";
	public static final String ACTION_LAUNCHER_THEME_NAME = "theme_packagename";
	public static final String ACTION_LAUNCHER_THEME_PATH = "ThemePath";
	public static final String ACTION_LAUNCHER_THEME_TYPE = "ThemeType";
	public static final String ACTION_LAUNCHER_THEME_IDENTITY = "ThemeIdentity";
	public static final String ACTION_LAUNCHER_THEME_ZIP = "action_lelauncher_themechange_zip";
	private final static int KITKAT_VERSIONCODE = 19;

    public static boolean sCanShowActiveIcon = false;
	private String mProcessName;
	public static final String LENOVO_WEATHER_PKGNAME = "com.lenovo.lewea";
	public static final String EXTEND_PACKAGE_NAME = "com.lenovo.launcher.launcherextend";

	private Context mFriendContext = null;
	private LauncherApplication mLa = null;
	private Resources mRes = null;
	private boolean inBuildTheme = true;
	private boolean mSearchExtend = false;
	private String mCurrentTheme;
	private int mCurrentColor = Integer.MIN_VALUE;
	private float density = Float.MIN_VALUE;
	private int mIconDpi = 0;
	private static final String[] sss = { "com_qihoo360_mobilesafe__shortcut_app_icon", "com_qihoo_appstore__icon",
			"com_qihoo360_mobilesafe__app_icon", "com_autonavi_xmgd_navigator__icon",
			"com_lenovo_ideafriend__ic_launcher_shortcut_directdial",
			"com_lenovo_ideafriend__ic_launcher_shortcut_directmessage", "com_lenovo_magicplus__main_icon",
			"com_lenovo_supernote__ic_launcher", "sina_mobile_tianqitong__app_ic_launcher",
			"com_autonavi_xmgd_navigator_toc__icon" };

	private static final int sIconBgRes[] = { R.drawable.theme_appbg, R.drawable.theme_appfg, R.drawable.theme_appmask };
    private static final String sThemeIconBg[] = { "theme_appbg","theme_appfg","theme_appmask" };

	private Bitmap[] sBgBitmap = null;
	private Bitmap[] sThemeBgBitmap = new Bitmap[3];


	private final Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {

            if (msg.what == MSG_SEND_THEME_APPLING) {
                ContentResolver cr = mLa.getContentResolver();
                String pkgName = msg.obj.toString();
                Settings.System.putString(cr, KEY_SET_THEME, pkgName);
                Intent themechanged = new Intent(ACTION_LETHEME_APPLING);
                themechanged.putExtra(EXTRA_THEME_VALUE, pkgName);
                boolean default_theme = pkgName.equals(DEFAULT_ANDROID_THEME);
                themechanged.putExtra(EXTRA_DEFAULT_THEME, default_theme);
                if (mThemeIdentity != null) {
                	themechanged.putExtra(ACTION_LAUNCHER_THEME_IDENTITY, mThemeIdentity);
                }

                mLa.sendBroadcast(themechanged);

				Intent themecenter = new Intent("action.launchertheme.appling");
				themecenter.putExtra("theme_change_result", true);
				themecenter.putExtra(EXTRA_THEME_VALUE, pkgName);
				boolean default_theme1 = LauncherContext.THEME_PACKAGE_NAME_PREF.equals(pkgName);
				themecenter.putExtra(EXTRA_DEFAULT_THEME, default_theme1);
				mLa.sendBroadcast(themecenter);

                Intent oldIntent = new Intent(ACTION_LETHEME_APPLY);
                oldIntent.putExtra(EXTRA_THEME_VALUE, pkgName);
                oldIntent.putExtra(EXTRA_DEFAULT_THEME, pkgName.equals(DEFAULT_ANDROID_THEME));
                mLa.sendBroadcast(oldIntent);

                if(pkgName.equals(DEFAULT_ANDROID_THEME)){
                	Settings.System.putString(cr, "lenovo_desktop_theme", mLa.getPackageName());
                }else{
                	Settings.System.putString(cr, "lenovo_desktop_theme", pkgName);
                }

            }else if(msg.what ==MSG_SEND_ZIP_THEME_APPLING){
            	boolean zip_theme_result = false;
            	if (msg.arg1 > 0) {
                    zip_theme_result = true;
                }
            	Intent themechanged = new Intent("action_themecenter_themechange_lelauncher_done");
            	themechanged.putExtra("extra_zip_theme_apply", zip_theme_result);
                if (mThemeIdentity != null) {
                	themechanged.putExtra(ACTION_LAUNCHER_THEME_IDENTITY, mThemeIdentity);
                }
                mLa.sendBroadcast(themechanged);
            }
        }
    };

	private String mThemeIdentity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mLa.getApplicationInfo().processName.equals(mProcessName)) {
			String action = intent.getAction();
			if (ACTION_LAUNCHER_THEME_ZIP.equals(action)){
				String themeType = intent.getStringExtra(ACTION_LAUNCHER_THEME_TYPE);
				String themePath = intent.getStringExtra(ACTION_LAUNCHER_THEME_PATH);
				mThemeIdentity = intent.getStringExtra(ACTION_LAUNCHER_THEME_IDENTITY);
				handleZipTheme(themeType, themePath, true);
			}else if (ACTION_LAUNCHER_THEME.equals(action)) {
				String packageName = intent.getStringExtra(ACTION_LAUNCHER_THEME_NAME);
				mThemeIdentity = intent.getStringExtra(ACTION_LAUNCHER_THEME_IDENTITY);
				if(mLa.getPackageName().equals(packageName)){
					packageName = LauncherContext.DEFAULT_ANDROID_THEME;
				}
				handleTheme(packageName, false, null);
			}else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
					|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri data = intent.getData();
				String packgename = data.getSchemeSpecificPart();
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				boolean themeExist = (packgename != null && packgename.length() != 0
						&& packgename.contains(THEME_PACKAGE_NAME_PREF));
				int op = OP_NONE;
				if (!themeExist)
					return;
				if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
					op = OP_UPDATE;
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					if (!replacing)
						op = OP_REMOVE;
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					if (!replacing) {
						op = OP_ADD;
					} else {
						op = OP_UPDATE;
					}
				}
		        if (op != OP_NONE) {
		        	themeUpdated(op, packgename);
		        }
			}
		}
    }

	private void handleZipTheme(String themeType, String themePath,boolean needCopy) {
		new ApplyZipThemeTask().execute(themeType, themePath, needCopy + "");
	}
	
	private boolean copyThemePkgToLocal(String themePath) {
		File dir = mLa.getApplicationContext().getFilesDir().getAbsoluteFile();
		File fd = new File(dir.getAbsolutePath() + "/themefolder");
		if(!fd.exists()){
			fd.mkdir();
		}
		
		File f = new File(fd.getAbsolutePath() + "/res.zip");
		if (f.exists()) {
			f.delete();
		}
		return copyFile(themePath, f.getAbsolutePath());
	}
	
	private boolean copyFile(String oldPath, String newPath) {
		boolean result = true;
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private void themeUpdated(int op, String packgename) {
		if (SettingsValue.isFrameworkZipThemeSupport(mLa)) {
			return;
		}
		final String currentThemeValue = getCurrentTheme();
		String result = null;
		boolean usePkgName = false;
		if (currentThemeValue.equals(DEFAULT_ANDROID_THEME)) {
			if (op == OP_ADD && packgename.equals(DEFAULT_ANDROID_THEME)) {
				result = packgename;
				usePkgName = true;
			}
		} else if (currentThemeValue.equals(packgename)) {
			if (op == OP_REMOVE) {
				if (packgename.equals(DEFAULT_ANDROID_THEME)) {
					result = packgename;
				} else {
					result = DEFAULT_ANDROID_THEME;
				}
			} else {
				result = packgename;
				usePkgName = true;
			}
		}
		if (result != null) {
			handleTheme(result, usePkgName, null);
		}
	}

	public void initAtTheBeginning(Context c) {
		boolean isZipTheme = !SettingsValue.getCurrentThemeTypeString(c).endsWith("apk");
		checkCanShowActiveIcon();
		if (isZipTheme) {
			setThemeIconBg(false);
			int color = getColorFromZipPkg(R.color.apps_icon_text_color, R.color.apps_icon_text_color);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mLa).edit();
			editor.putInt(PREF_ICON_TEXT_STYLE, color);
			editor.commit();
			mCurrentColor = color;
		} else if (!SettingsValue.isFrameworkZipThemeSupport(c)) {
			boolean resetWallpaper = false;
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
			String defaultTheme = DEFAULT_ANDROID_THEME;
			String currentTheme = sharedPreferences.getString(PREF_THEME, defaultTheme);
			if (DEFAULT_ANDROID_THEME.equals(currentTheme)) {
				currentTheme = defaultTheme;
				resetWallpaper = !defaultTheme.equals(DEFAULT_ANDROID_THEME);
			}
			if (currentTheme != null) {
				try {
					c.getPackageManager().getApplicationInfo(currentTheme, 0);
				} catch (NameNotFoundException e) {
					currentTheme = defaultTheme;
				}
			}
			Context context = null;
			boolean isDefaultTheme = DEFAULT_ANDROID_THEME.equals(currentTheme);
			if (currentTheme != null && !isDefaultTheme) {
				try {
					context = c.createPackageContext(currentTheme, Context.CONTEXT_IGNORE_SECURITY);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			setFriendContext(isDefaultTheme ? null : context);
			if (mFriendContext != null && resetWallpaper) {
				InputStream is = getWallpaperInfo(false, currentTheme);
				applyWallpaper(is);
			}
			ColorStateList iconTextColorStateList = getIconTextColor(isDefaultTheme);
			saveAllInfos(currentTheme, iconTextColorStateList);
			mHandler.removeMessages(MSG_SEND_THEME_APPLING);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_THEME_APPLING, currentTheme));
			reloadThemeIfPowerOff();
		}
	}

	// re-applies a theme whose apply was marked as started but never cleared
	private void reloadThemeIfPowerOff() {
		SharedPreferences pref = mLa.getSharedPreferences("pref_not_backup", 0);
		String packageName = pref.getString(PREF_THEME, null);
		if (packageName != null && !packageName.isEmpty()) {
			handleTheme(packageName, false, KEY_THEME_APPLYING);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREF_THEME, null);
			editor.commit();
		}
	}

	public void handleTheme(String packageName, boolean notConfirm, String option) {
		Context friendContext = null;
		if (packageName == null) {
			Toast.makeText(mLa, R.string.theme_pkg_not_exist, Toast.LENGTH_SHORT).show();
		} else {
			boolean isDefaultTheme = packageName.equals(DEFAULT_ANDROID_THEME);
			if (isDefaultTheme) {
				applyTheme(packageName, friendContext, option);
			} else {
				try {
					friendContext = mLa.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if (friendContext == null) {
					Toast.makeText(mLa, R.string.theme_pkg_not_exist, Toast.LENGTH_SHORT).show();
				} else {
					if (notConfirm) {
						ServiceInfo si = null;
						try {
							si = mLa.getPackageManager().getServiceInfo(
									new ComponentName(packageName, "com.lenovo.launcher.theme.template.DownloadService"), 0);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
						if (si != null) {
							return;
						}
					}
					applyTheme(packageName, friendContext, option);
				}
			}
		}
	}

	private void applyTheme(String packageName, Context friendContext, String option) {
		new ApplyThemeTask().execute(packageName, friendContext, option);
	}
	
	public LauncherContext(Context c) {
		mLa = (LauncherApplication) c.getApplicationContext();

		mRes = mLa.getResources();
		
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
        		c.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppList = activityManager.getRunningAppProcesses();
        if(runningAppList != null){
	        Iterator<RunningAppProcessInfo> iter=runningAppList.iterator();
	        while(iter.hasNext()){
	            RunningAppProcessInfo appProcess = iter.next();
	            if(appProcess.pid == pid){
	            	mProcessName = appProcess.processName;
	            }
	        }
        }
        
        IntentFilter filter = new IntentFilter(ACTION_LAUNCHER_THEME_ZIP);
		filter.addAction(ACTION_LAUNCHER_THEME);
		// Only senders holding the app's signature permission (its own processes) may change the theme.
        mLa.registerReceiver(this, filter,
                com.lenovo.launcherhdmarket.Manifest.permission.RECEIVE_LAUNCH_BROADCASTS, null);
        
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter1.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter1.addDataScheme("package");
        mLa.registerReceiver(this, filter1);
	}

	public void onTerminate() {
        mLa.unregisterReceiver(this);
    }
	
	public Context getFriendContext() {
		return mFriendContext;
	}

	public String getCurrentTheme() {
		if (mCurrentTheme == null) {
			mCurrentTheme = PreferenceManager.getDefaultSharedPreferences(mLa).getString(
                    PREF_THEME, DEFAULT_ANDROID_THEME);
		}

		return mCurrentTheme;
	}

	public int getTextColorFromDB() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mLa);
		return sp.getInt(PREF_AUTO_TEXT_STYLE, mRes
				.getColor(R.color.apps_icon_text_color));
	}

	public int getTextColorFromTheme() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mLa);
		return sp.getInt(PREF_ICON_TEXT_STYLE, mRes
				.getColor(R.color.apps_icon_text_color));
	}

	public int getTextColor() {
		if (mCurrentColor == Integer.MIN_VALUE) {
			mCurrentColor = SettingsValue.getAutoChangeTextColor(mLa) ? getTextColorFromDB()
					: getTextColorFromTheme();
		}
		return mCurrentColor;
	}

	public void setTextColor(int color, boolean save) {
		mCurrentColor = color;
		if (save) {
			PreferenceManager.getDefaultSharedPreferences(mLa).edit().putInt(PREF_AUTO_TEXT_STYLE, color).commit();
		}
	}

	private void setFriendContext(Context context) {
		mFriendContext = context;
		setThemeIconBg(mFriendContext);
		checkCanShowActiveIcon();
	}

	public Bitmap getIconBitmap(IconCache iconCache, ResolveInfo info) {
		if ("com.lenovo.gameworldphone".equals(info.activityInfo.packageName)) {
		}
		Bitmap ret = null;
		if (mFriendContext != null) {
			if (isInbulidTheme(mFriendContext, inBuildTheme)) {
				ret = retrieveIconByIdInbuild(mFriendContext, info.activityInfo.getIconResource(),
						info.activityInfo.packageName, "drawable", mLa);
			} else {
				ret = retrieveCustomIconFromFile(info.activityInfo.getIconResource(), info.activityInfo.packageName,
						mFriendContext, mLa);
			}
		} else {
			if (mSearchExtend) {
				ret = retrieveCustomIconFromExtend(info.activityInfo.getIconResource(), info.activityInfo.packageName,
						mLa);
			} else {
				ret = retrieveCustomIconFromFile(info.activityInfo.getIconResource(), info.activityInfo.packageName, mLa, mLa);
			}
		}
		if (ret == null) {
			Drawable drawable = iconCache.getFullResIcon(info);
			Debug.Martin.echo("getAppIcon  is null " + new Throwable().getStackTrace());
			if (drawable == iconCache.getDefaultAppIcon()) {
				ret = Utilities.composeIcon(drawable, null, null, null, mLa);
			} else {
				ret = createCustomIconBitmap(drawable, mLa);
			}
		}
		return ret;
	}

	public Bitmap getIconBitmapFromZipFile(IconCache iconCache, ResolveInfo info) {
		Bitmap ret = null;
		ret = retrieveCustomIconFromZipFile(info.activityInfo.getIconResource(), info.activityInfo.packageName, mLa);
		if (ret == null) {
			ret = createCustomIconBitmap(iconCache.getFullResIcon(info), mLa);
		}
		return ret;
	}
	
	public Bitmap getIconBitmapFromZipFile(IconCache iconCache, Resources res, int id, String packageName) {
		Bitmap ret = null;
		ret = retrieveCustomIconFromZipFile(id, packageName, mLa);
		if (ret == null) {
			ret = createCustomIconBitmap(iconCache.getFullResIcon(res, id), mLa);
		}
		return ret;
	}

	private void test() {
		for (int index = 0; index < sss.length; index++) {
			String s = sss[index];
			try {
				Resources resources = mLa.getPackageManager().getResourcesForApplication(EXTEND_PACKAGE_NAME);
				resources.getIdentifier(s, "drawable", EXTEND_PACKAGE_NAME);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private Bitmap retrieveCustomIconFromZipFile(int iconId, String pkg, LauncherApplication mLapp) {
		Bitmap ret = null;
		if (mLapp == null) {
			return null;
		}
		if (pkg == null || iconId == 0) {
			return ret;
		}
		Resources res = getResourcesForApplication(mLapp, pkg);
		if (res != null) {
			try {
				String s = res.getResourceName(iconId);
				if (s != null) {
					if (isDefalutApp(s)) {
						String resName = s.substring(s.indexOf(File.separator) + 1);
						return findIconBitmapByIdNameFromZip(resName, mLapp, mLapp, pkg);
					}
					String resName[] = new String[2];
					parseResourceNameForZipTheme(s, resName, pkg, mLapp, mLapp);
					ret = null;
					if (resName != null) {
						ret = findIconBitmapByIdNameFromZip(resName[0], mLapp, mLapp, pkg);
						if (ret == null && resName[1] != null && !resName[1].equals(resName[0])) {
							ret = findIconBitmapByIdNameFromZip(resName[1], mLapp, mLapp, pkg);
						}
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
		}
		return ret;
	}

	public Bitmap getIconBitmap(IconCache cache, Resources res, int id, String packageName) {
		Bitmap icon = null;
		if (mFriendContext != null) {
			if (isInbulidTheme(mFriendContext, inBuildTheme)) {
				icon = retrieveIconByIdInbuild(mFriendContext, id, packageName, "drawable", mLa);
			} else {
				icon = retrieveCustomIconFromFile(id, packageName, mFriendContext, mLa);
			}
		} else {
			if (mSearchExtend) {
				icon = retrieveCustomIconFromExtend(id, packageName, mLa);
			} else {
				icon = retrieveCustomIconFromFile(id, packageName, mLa, mLa);
			}
		}
		if (icon == null) {
			icon = createCustomIconBitmap(cache.getFullResIcon(res, id), mLa);
		}

		return icon;
	}

	public Drawable getFullResIcon(IconCache cache, String pkg, int id) {
		PackageManager pm = mLa.getPackageManager();
		Resources res = null;
        try {
            res = pm.getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable drawable;
        if (res != null && id != 0) {
            Bitmap b = getIconBitmap(cache,res, id, pkg);
            drawable = new BitmapDrawable(res, b);
        } else {
            drawable = cache.getFullResDefaultActivityIcon();
        }

        return drawable;
	}

	private boolean isInbulidTheme(Context friendContext, boolean isNeed) {
		return isNeed && friendContext != null && mLa.getPackageName().equals(friendContext.getPackageName());
	}
	
	private Bitmap retrieveCustomIconFromFile(int iconId, String pkg, Context friendContext, Context myContext) {
		Bitmap ret = null;
		if (friendContext == null) {
			return null;
		}
		if (pkg == null || iconId == 0) {
			return ret;
		}
		Resources res = getResourcesForApplication(friendContext, pkg);
		if (res != null) {
			ret = findCustomIconById(res, iconId, friendContext, myContext, pkg);
		}
		return ret;
	}

	private Bitmap findCustomIconById(Resources res, int iconId, Context friendContext, Context myContext, String pkg) {
		String s;
		if (iconId == 0) {
			return null;
		}
		try {
			s = res.getResourceName(iconId);
			if (s != null) {
				if (isDefalutApp(s)) {
					String resName = s.substring(s.indexOf(File.separator) + 1);
					return findIconBitmapByIdName(resName, friendContext, myContext, pkg);
				}
				String resName[] = new String[2];
				parseResourceName(s, resName, pkg, friendContext, myContext);
				return retrieveIcon(resName, friendContext, myContext, pkg);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		return null;
	}

	private boolean isDefalutApp(String s) {
		if (s.contains("com_android_contacts__ic_launcher_phone")
				|| s.contains("com_android_contacts__ic_launcher_contacts")
				|| s.contains("com_android_mms__ic_launcher_smsmms")
				|| s.contains("com_android_browser__ic_launcher_browser")
				|| s.contains("com_android_camera__ic_launcher_camera")) {
			return true;
		}
		return false;
	}

	private int getAnotherResId(String s, Context context) {
		int resID = 0;
		if (s.contains("com_android_contacts__ic_launcher_phone")) {
			resID = context.getResources().getIdentifier("com_lenovo_ideafriend__ic_launcher_phone", "drawable",
					context.getPackageName());
		} else if (s.contains("com_android_contacts__ic_launcher_contacts")) {
			resID = context.getResources().getIdentifier("com_lenovo_ideafriend__ic_launcher_contacts", "drawable",
					context.getPackageName());
		} else if (s.contains("com_android_mms__ic_launcher_smsmms")) {
			resID = context.getResources().getIdentifier("com_lenovo_mms__ic_launcher_smsmms", "drawable",
					context.getPackageName());
			if (resID == 0) {
				resID = context.getResources().getIdentifier("com_lenovo_ideafriend__ic_launcher_smsmms", "drawable",
						context.getPackageName());
			}
		} else if (s.contains("com_android_browser__ic_launcher_browser")) {
			resID = context.getResources().getIdentifier("com_android_browser__ic_launcher_browser_evdo", "drawable",
					context.getPackageName());
		} else if (s.contains("com_android_camera__ic_launcher_camera")) {
		}
		return resID;
	}

	private Bitmap retrieveIconByIdInbuild(Context friendContext, int iconId, String pkg, String type, Context myContext) {
		Bitmap ret = null;
		if (friendContext == null || iconId == 0 || pkg == null) {
			return ret;
		}
		Resources res = getResourcesForApplication(friendContext, pkg);
		if (res != null) {
			String s = res.getResourceName(iconId);
			String[] resName = new String[2];
			parseResourceName(s, resName, pkg, friendContext, myContext);
			s = resName[0];
			resName[0] = s + INBUILD_THEME_POSTFIX;
			s = resName[1];
			resName[1] = s + INBUILD_THEME_POSTFIX;
			ret = retrieveIcon(resName, myContext, myContext, pkg);
		}
		return ret;
	}

	private Bitmap retrieveIcon(String[] resName, Context friendContext, Context mycontext, String pkgName) {
		Bitmap ret = null;

		if (resName != null) {
			ret = findIconBitmapByIdName(resName[0], friendContext, mycontext, pkgName);
			if (ret == null && resName[1] != null && !resName[1].equals(resName[0])) {
				ret = findIconBitmapByIdName(resName[1], friendContext, mycontext, pkgName);
			}
		}

		return ret;
	}

	private Bitmap findIconBitmapByIdName(String res, Context friendContext, Context myContext, String pkg) {
		if (friendContext == null) {
			return null;
		}
		Bitmap ret = null;
		String resName = res;
		int resID = friendContext.getResources().getIdentifier(resName, "drawable", friendContext.getPackageName());
		if (isDefalutApp(resName) && resID == 0) {
			resID = getAnotherResId(resName, friendContext);
		}
		if (resID == 0) {
			return ret;
		} else {
			initDensityAndDpi(friendContext);
			Drawable drawable = null;
			try {
				drawable = friendContext.getResources().getDrawableForDensity(resID, mIconDpi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (drawable != null) {
				boolean noMaskFrame = false;
				if (myContext == null
						|| friendContext.getPackageName().equals(myContext.getPackageName())
						|| "com.lenovo.launcher.launcherextend".equals(friendContext.getPackageName())) {
					noMaskFrame = true;
				}
				ret = noMaskFrame || (sThemeBgBitmap != null && sThemeBgBitmap[0] != null) ? Utilities.createIconBitmap(
						drawable, friendContext) : createCustomIconBitmap(drawable, myContext);
			}
		}
		return ret;
	}

	private Bitmap findIconBitmapByIdNameFromZip(String res, Context friendContext, Context myContext, String pkg) {
		if (friendContext == null) {
			return null;
		}
		Bitmap ret = null;
		String resName = res;
		initDensityAndDpi(friendContext);
		Drawable drawable = loadDrawable(resName);
		if (drawable != null) {
			ret = sThemeBgBitmap != null && sThemeBgBitmap[0] != null ? Utilities.createIconBitmap(
					drawable, friendContext) : createCustomIconBitmap(drawable, myContext);
		}
		return ret;
	}
	
	public Drawable loadDrawableNodpi(String drawableName) {
		Drawable retDrawable = null;
		String str = "/themefolder/res/drawable-nodpi/"+ drawableName + ".png";
		String absPath = mLa.getApplicationContext().getFilesDir()	+ str;
		InputStream is = null;
		try {
			File file = new File(absPath);
			if (file.exists()) {
				is = new FileInputStream(new File(absPath));
			}
			if (is != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
				retDrawable = new BitmapDrawable(mRes, bmp);
			}
		} catch (Exception e) {
			Debug.R5.echo("Load Drawable nodpi" + drawableName + " ...Failed!");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return retDrawable;
	}

	public Drawable loadDrawable(String iconName) {
		Drawable retDrawable = null;
		String str = "/themefolder/res/drawable-xxhdpi/"+ iconName + ".png";
		String absPath = mLa.getApplicationContext().getFilesDir()	+ str;
		InputStream is = null;
		try {
			File file = new File(absPath);
			if (file.exists()) {
				is = new FileInputStream(new File(absPath));
			}
			if (is != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
				retDrawable = new BitmapDrawable(bmp);
			}
		} catch (Exception e) {
			Debug.R5.echo("Load Drawable " + iconName + " ...Failed!");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return retDrawable;
	}

	private void initDensityAndDpi(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (density <= Float.MIN_VALUE) {
			density = context.getResources().getDisplayMetrics().density;
		}
		if (density <= 1.0f) {
			if (LauncherAppState.getInstance().getLauncherContext() != null) {
				mIconDpi = DisplayMetrics.DENSITY_HIGH;
			} else {
				mIconDpi = DisplayMetrics.DENSITY_MEDIUM;
			}
		} else if (density > 1.0 && density < 2.0) {
			mIconDpi = DisplayMetrics.DENSITY_HIGH;
		} else {
			mIconDpi = activityManager.getLauncherLargeIconDensity();
		}
	}

	private void parseResourceName(String s, String ret[], String packageInfo, Context friendContext, Context myContext) {
		if (s != null) {
			int indexColon = s.indexOf(":");
			int indexSeperator = s.indexOf(File.separator);
			if (indexColon != -1 && indexSeperator != -1) {
				String packageResource = s.substring(0, indexColon);
				String packageName = myContext == null ? "" : myContext.getPackageName();
				String packageTheme = friendContext.getPackageName();
				String resourceIcon = s.substring(indexSeperator + 1);
				ret[0] = buildupResourceName(packageResource, packageName, packageTheme, resourceIcon);
				boolean anotherPkgName = packageResource.equals(packageInfo);
				if (!anotherPkgName) {
					ret[1] = buildupResourceName(packageInfo, packageName, packageTheme, resourceIcon);
				}
			}
		}
	}
	
	private void parseResourceNameForZipTheme(String s, String ret[], String packageInfo, Context friendContext, Context myContext) {
		if (s != null) {
			int indexColon = s.indexOf(":");
			int indexSeperator = s.indexOf(File.separator);
			if (indexColon != -1 && indexSeperator != -1) {
				String packageResource = s.substring(0, indexColon);
				String resourceIcon = s.substring(indexSeperator + 1);
				ret[0] = buildupResourceNameForZipTheme(packageResource, resourceIcon);
				boolean anotherPkgName = packageResource.equals(packageInfo);
				if (!anotherPkgName) {
					ret[1] = buildupResourceNameForZipTheme(packageInfo, resourceIcon);
				}
			}
		}
	}

	private String buildupResourceName(String pkg, String myPkg, String friendPkg, String s) {
		boolean pkgEquals = pkg.equals(myPkg) && myPkg.equals(friendPkg);
		return pkgEquals ? s.toLowerCase(Locale.getDefault()) : new StringBuilder(rebuildPackageName(pkg)).append("__")
				.append(s).toString().toLowerCase(Locale.getDefault());
	}
	
	private String buildupResourceNameForZipTheme(String pkg, String s) {
		return new StringBuilder(rebuildPackageName(pkg)).append("__")
				.append(s).toString().toLowerCase(Locale.getDefault());
	}

	private String rebuildPackageName(String s) {
		return s.replace(".", "_");
	}

	private Resources getResourcesForApplication(Context context, String packageName) {
		Resources res = null;
		try {
			res = context.getPackageManager().getResourcesForApplication(packageName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	private Bitmap retrieveCustomIconFromExtend(int iconId, String pkgName, Context launcher) {
		Bitmap b = null;
		if (launcher == null || mLa == null) {
			return null;
		}
		try {
			Context extendContext = launcher.createPackageContext(EXTEND_PACKAGE_NAME,
					Context.CONTEXT_IGNORE_SECURITY);
			if (extendContext != null) {
				String s = null;
				Resources res = getResourcesForApplication(launcher, pkgName);
				if (res != null) {
					s = res.getResourceName(iconId);
				}
				if (s != null) {
					String resName[] = new String[2];
					parseResourceName(s, resName, mLa.getPackageName(), mLa, mLa);
					String strFile = "/drawable/" + resName[0] + ".png";
					String filepath = getThemeBestFitFile(mRes, false, strFile);
					if (filepath != null) {
						b = retrieveCustomIconFromFile(iconId, pkgName, extendContext, mLa);
					} else {
						b = retrieveCustomIconFromFile(iconId, pkgName, mLa, mLa);
					}
				}
			} else {
				b = retrieveCustomIconFromFile(iconId, pkgName, launcher, launcher);
			}
		} catch (NameNotFoundException e) {
			b = retrieveCustomIconFromFile(iconId, pkgName, mLa, mLa);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.w(LOGTAG, "NoSuchMethodException .");
			b = retrieveCustomIconFromFile(iconId, pkgName, mLa, mLa);
		}
		return b;
	}

	public static String getThemeBestFitFile(Resources resource, boolean isLayout, String strFile)
			throws NoSuchMethodException {
		String strIconFile = null;
		Object result = null;
		try {
			Class<?> classType = Class.forName("android.content.res.Resources");
			Method addMethod = null;
			if (classType != null) {
				addMethod = classType.getMethod("getThemeBestFitFile", new Class[] { boolean.class, String.class });
			}
			if (addMethod != null) {
				result = addMethod.invoke(resource, Boolean.valueOf(isLayout), strFile);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result != null ? result.toString() : strIconFile;
	}

	private void initIconStyleBg() {
		if (sBgBitmap == null) {
			sBgBitmap = new Bitmap[sIconBgRes.length];
			int width = Utilities.getIconWidth(mLa);
			for (int i = 0; i < sIconBgRes.length; i++) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) mRes.getDrawable(sIconBgRes[i]);
				sBgBitmap[i] = resizeDrawable(bitmapDrawable, width);
			}
		} else {
			return;
		}
	}

	private void setThemeIconBg(Context friendContext) {
		if (friendContext == null) {
			sThemeBgBitmap[0] = null;
			sThemeBgBitmap[1] = null;
			sThemeBgBitmap[2] = null;
			initIconStyleBg();
		}
		String[] iconBgNames = sThemeIconBg.clone();
		if (friendContext != null && friendContext.getPackageName().equals(mLa.getPackageName())){
            iconBgNames[0] += LauncherContext.INBUILD_THEME_POSTFIX;
            iconBgNames[1] += LauncherContext.INBUILD_THEME_POSTFIX;
            iconBgNames[2] += LauncherContext.INBUILD_THEME_POSTFIX;
        }
		Drawable drawable = findDrawableByResourceName(iconBgNames[0], friendContext);
		int width = Utilities.getIconWidth(mLa);
		if (drawable == null) {
			sThemeBgBitmap[0] = null;
			sThemeBgBitmap[1] = null;
			sThemeBgBitmap[2] = null;
		} else {
			sThemeBgBitmap[0] = resizeDrawable(drawable, width);
			drawable = findDrawableByResourceName(iconBgNames[1], friendContext);
			sThemeBgBitmap[1] = resizeDrawable(drawable, width);
			drawable = findDrawableByResourceName(iconBgNames[2], friendContext);
			sThemeBgBitmap[2] = resizeDrawable(drawable, width);
		}
	}
	
	private void setThemeIconBg(boolean isDefaultZipTheme) {
		sThemeBgBitmap[0] = null;
		sThemeBgBitmap[1] = null;
		sThemeBgBitmap[2] = null;
		initIconStyleBg();
		Drawable drawable = loadDrawable(sThemeIconBg[0]);

		int width = Utilities.getIconWidth(mLa);
		if (drawable == null) {
			sThemeBgBitmap[0] = null;
			sThemeBgBitmap[1] = null;
			sThemeBgBitmap[2] = null;
		} else {
			sThemeBgBitmap[0] = resizeDrawable(drawable, width);
			drawable = loadDrawable(sThemeIconBg[1]);
			sThemeBgBitmap[1] = resizeDrawable(drawable, width);
			drawable = loadDrawable(sThemeIconBg[2]);
			sThemeBgBitmap[2] = resizeDrawable(drawable, width);
		}
	}

	private Bitmap resizeDrawable(Drawable drawable, int width) {
		if (drawable != null) {
			Utilities.resizeIconDrawable(drawable);
		}
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int drawableWidth = Integer.MIN_VALUE;
			if (bitmap != null) {
				drawableWidth = bitmap.getWidth();
			}
			if (drawableWidth == width) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return drawable == null || mLa.getResources() == null ? null : Utilities.createIconBitmap(drawable, mLa);
	}

	private Drawable findDrawableByResourceName(String name, Context context) {
		Drawable drawable = null;
		if (context == null) {
			return drawable;
		}
		try {
			int resID = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resID != 0) {
				initDensityAndDpi(context);
				drawable = context.getResources().getDrawableForDensity(resID, mIconDpi);
			}
		} catch (Resources.NotFoundException ne) {
			ne.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}

		return drawable;
	}

	public Bitmap createCustomIconBitmap(Drawable icon, Context context) {
		Bitmap bitmap = null;
		if (icon == null || context.getResources() == null) {
			Log.w(LOGTAG, "createCustomIconBitmap error : " + icon);
			return bitmap;
		}
		if (mFriendContext == null && (sThemeBgBitmap == null || sThemeBgBitmap[0] == null)) {
			Log.i("MartinThemeBg", "------------in sBgBitmap");
			initIconStyleBg();
			bitmap = Utilities.composeIcon(icon, sBgBitmap[0], sBgBitmap[1], sBgBitmap[2], context);
		} else {
			Log.i("MartinThemeBg", "------------in sThemeBgBitmap");
			bitmap = Utilities.composeIcon(icon, sThemeBgBitmap[0], sThemeBgBitmap[1], sThemeBgBitmap[2], context);
		}
		return bitmap;
	}

	public Bitmap getIconBitmap(String resName, int defId) {
		Bitmap ret = null;
		Context c = mLa;

		if (mFriendContext != null) {
			ret = findIconBitmapByIdName(resName, mFriendContext, c, c.getPackageName());
		}
		if (ret == null) {
			ret = createCustomIconBitmap(c.getResources().getDrawable(defId), c);
		}

		return ret;
	}

	public void drawThemedActiveIcon(Canvas canvas) {
		Utilities.drawThemedActiveIcon(canvas, sThemeBgBitmap[0], sThemeBgBitmap[1], sThemeBgBitmap[2]);
	}

	public boolean haveThemeBg() {
		return sThemeBgBitmap[0] != null || sThemeBgBitmap[1] != null ||
	            sThemeBgBitmap[2] != null;
	}

	public enum DimenType {
		DIMENSION, DIMENSION_OFFSET, DIMENSION_SIZE
	}
	private class ApplyZipThemeTask extends AsyncTask<Object, Void, Void> {
		private String mFlag = null;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			
			String themeType = arg0[0] == null ? null :arg0[0].toString();
			String themePath = arg0[1] == null ? null :arg0[1].toString();
			boolean needCopy = arg0[2] == null ? true : Boolean.parseBoolean(arg0[2].toString());
			boolean result = true;
			if (themePath == null) {
				sendZipThemeApplyFailed();
				return null;
			}
			if(needCopy){
				result = copyThemePkgToLocal(themePath);
			}
			if(!result){
				sendZipThemeApplyFailed();
			}else{
				try {
					unZipFileResDotZip();
				} catch (ZipThemeApplyException e) {
					e.printStackTrace();
					sendZipThemeApplyFailed();
					return null;
				}
				markThemeType(themeType);
				checkCanShowActiveIcon();
				setThemeIconBg(false);
				applyZipWallpaper();
				applyWidgetView();
				int color = getColorFromZipPkg(R.color.apps_icon_text_color, R.color.apps_icon_text_color);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mLa).edit();
				editor.putInt(PREF_ICON_TEXT_STYLE, color);
				editor.commit();
				mCurrentColor = color;
				
				if (arg0.length > 2) {
					mFlag = arg0[2] == null ? null : arg0[2].toString();
				}
				boolean rst = LauncherAppState.getInstance().getModel()
						.changeThemeIcon(mLa, mFlag, true);
				if(!rst){
					sendZipThemeApplyFailed();
				}else{
					sendZipThemeApplySuccess();
				}
			}

			return null;
		}
	}

	private class ApplyThemeTask extends AsyncTask<Object, Void, Void> {
		private String mFlag = null;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			String packageName = arg0[0] == null ? null :arg0[0].toString();
			Context friendContext = arg0[1] == null ? null :(Context) arg0[1];
			if (packageName == null || !(DEFAULT_ANDROID_THEME.equals(packageName) || friendContext != null)){
				return null;
			}
			// mark start
			markStart(packageName);
			boolean isDefaultTheme = DEFAULT_ANDROID_THEME.equals(packageName);
			setFriendContext(isDefaultTheme ? null : friendContext);

			InputStream is = getWallpaperInfo(isDefaultTheme, packageName);
			ColorStateList iconTextColorStateList = getIconTextColor(isDefaultTheme);
			saveAllInfos(packageName, iconTextColorStateList);
			mHandler.removeMessages(MSG_SEND_THEME_APPLING);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_THEME_APPLING, packageName));
			
			applyWallpaper(is);
			applyWidgetView();

			if (arg0.length > 2) {
				mFlag = arg0[2] == null ? null : arg0[2].toString();
			}
			LauncherAppState.getInstance().getModel()
					.changeThemeIcon(mLa, mFlag, false);
			SharedPreferences.Editor editorDone = mLa.getSharedPreferences("pref_not_backup", 0).edit();
			editorDone.remove(PREF_THEME);
			editorDone.commit();
			
			if (isDefaultTheme) {
				File fd = new File(mLa.getApplicationContext().getFilesDir().getAbsolutePath() + "/themefolder");
				deleteFile(fd);
			}
			
			return null;
		}
	}

	private void sendZipThemeApplySuccess(){
		mHandler.removeMessages(MSG_SEND_ZIP_THEME_APPLING);
        Message msg = mHandler.obtainMessage(MSG_SEND_ZIP_THEME_APPLING);
        msg.arg1 = 1;
		mHandler.sendMessage(msg);
	}
	
	private void sendZipThemeApplyFailed(){
		mHandler.removeMessages(MSG_SEND_ZIP_THEME_APPLING);
        Message msg = mHandler.obtainMessage(MSG_SEND_ZIP_THEME_APPLING);
        msg.arg1 = -1;
		mHandler.sendMessage(msg);
	}
	
	private void applyWidgetView() {
		WeatherClock.updateAppWidget(mLa);
	}

	@SuppressLint("ServiceCast")
	private void applyWallpaper(InputStream is) {
		WallpaperManager wm = (WallpaperManager) mLa.getSystemService(Context.WALLPAPER_SERVICE);
		try {
			if(is != null) {
				wm.setStream(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void unZipFileResDotZip() throws ZipThemeApplyException{
		File dir = mLa.getApplicationContext().getFilesDir().getAbsoluteFile();
		String outPath = dir.getAbsolutePath() + "/themefolder";
		
		File fd = new File(outPath);
		if(!fd.exists()){
			throw new ZipThemeApplyException("Error when unZip res.zip, caused by file copy error");
		}
		
		try {
			unzip(outPath +"/res.zip",outPath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ZipThemeApplyException("Error when unZip res.zip, caused by file unzip error");
		}
	}
	
	private void deleteFile(File dir) {
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files == null) {
					dir.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
			dir.delete();
		}
	}
	
	public void unzip(String zipFileName, String outputDirectory)
			throws Exception {

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFileName);
		} catch (Exception e) {
			Debug.R5.echo("new zip file error, try redo it");
			zipFile = new ZipFile(zipFileName);
		}
		
		File resDir = new File(outputDirectory + "/res");
		if (resDir.exists()) {
			deleteFile(resDir);
		}
		String outputPath = new File(outputDirectory).getCanonicalPath() + File.separator;
		Enumeration<?> e = zipFile.entries();
		ZipEntry zipEntry = null;
		while (e.hasMoreElements()) {
			zipEntry = (ZipEntry) e.nextElement();
			String entryName = new String(zipEntry.getName().getBytes("ISO8859_1"));
			File target = new File(outputDirectory + "/" + entryName);
			// skip entries that would be written outside the output directory
			if (!target.getCanonicalPath().startsWith(outputPath)) {
				continue;
			}
			if (zipEntry.isDirectory()) {
				target.mkdir();
			} else {
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(zipEntry);
				OutputStream out = new FileOutputStream(target);

				byte[] buffer = new byte[8192]; 

				while (true) {
					int readLength = in.read(buffer, 0, 8192);
					if (readLength == -1)
						break;
					out.write(buffer, 0, readLength);
				}

				in.close();
				out.flush();
				out.close();
			}
		}
		zipFile.close();
	}
	
	@SuppressLint("ServiceCast")
	public void applyZipWallpaper() {
		InputStream is = null;
		String str = "/themefolder/res/drawable-xxhdpi/wallpaper_grass.png";
		String absPath = mLa.getApplicationContext().getFilesDir() + str;
		File file = new File(absPath);
		if (!file.exists()) {
			str = "/themefolder/res/drawable-xxhdpi/wallpaper_grass.jpg";
			absPath = mLa.getApplicationContext().getFilesDir() + str;
			file = new File(absPath);
			if (!file.exists()) {
				return;
			}
		}

		try {
			is = new FileInputStream(file);
			WallpaperManager wm = (WallpaperManager) mLa.getSystemService(Context.WALLPAPER_SERVICE);
			try {
				if (is != null) {
					wm.setStream(is);

					is.close();
					is = null;
				}
			} catch (IOException e) {
				Debug.R5.echo("Set Wallpaper failed Caused by IOException -1");
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Debug.R5.echo("Set Wallpaper failed Caused by FileNotFoundException-2");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ColorStateList getIconTextColor(boolean isDefaultTheme) {
		ColorStateList iconTextColorStateList = null;
		if (isDefaultTheme) {
			iconTextColorStateList = mRes.getColorStateList(R.color.apps_icon_text_color);
		} else {
			iconTextColorStateList = getColor(R.color.apps_icon_text_color, R.color.apps_icon_text_color);
			if (iconTextColorStateList == null) {
				iconTextColorStateList = mRes.getColorStateList(R.color.def__apps_icon_text_color);
			}
		}
		return iconTextColorStateList;
	}


	private void saveAllInfos(String themeName, ColorStateList color) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mLa).edit();
		mCurrentTheme = themeName;
		editor.putString(PREF_THEME, mCurrentTheme);
		if (color != null) {
			mCurrentColor = color.getDefaultColor();
			editor.putInt(PREF_ICON_TEXT_STYLE, mCurrentColor);
		}
		try {
			editor.apply();
		} catch (AbstractMethodError e) {
            //Workaround for compatibility against old sdk platform
			editor.commit();
		}
	}

	private InputStream getWallpaperInfo(boolean isDefaultTheme, String packageName) {
		InputStream is = null;
		try {
			if (isDefaultTheme) {
				is = mRes.openRawResource(R.drawable.wallpaper_grass);
			} else {
				int wallpaperId = getIdByResName(DEFAULT_WALLPAPER_NAME, "drawable", packageName);
				if (wallpaperId == 0) {
					is = mFriendContext.getAssets().open(DEFAULT_WALLPAPER_NAME + ".png");
				} else {
					is = mFriendContext.getResources().openRawResource(wallpaperId);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException ne) {
			ne.printStackTrace();
		}
		return is;
	}

	private void markStart(String packageName) {
		SharedPreferences.Editor editorStart = mLa.getSharedPreferences("pref_not_backup", 0).edit();
		editorStart.putString(PREF_THEME, packageName);
		editorStart.commit();
		markThemeType("apk");
	}
	
	private void markThemeType(String type) {
		SharedPreferences.Editor editorStart = mLa.getSharedPreferences("pref_not_backup", 0).edit();
		editorStart.putString(PREF_THEME_TYPE, type);
		editorStart.commit();
	}

	private ColorStateList getColor(int colorId, int defColorId) {
		ColorStateList ret = null;
		
		if (mFriendContext != null) {
			ret = findColorById(mRes, colorId, mFriendContext);
			if (ret == null) {
				ret = mRes.getColorStateList(defColorId);
			}
		} else {
			ret = mRes.getColorStateList(colorId);
		}
		
		return ret;
	}

	private ColorStateList findColorById(Resources res, int resId, Context context) {
		ColorStateList list = null;
		if (resId == 0) {
			return list;
		}
		try {
			String s = getResNameByResId(resId);
			if (s != null) {
				list = findColorByResourceName(s, res.getResourceTypeName(resId));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return list;
	}

	private int getIdByResName(String resName, String type, String packageName) {
		int id = 0;
		if (mFriendContext != null) {
			String resourceName = isInbulidTheme(mFriendContext, inBuildTheme) ? resName + INBUILD_THEME_POSTFIX : resName;
			id = mFriendContext.getResources().getIdentifier(resourceName, type, packageName);
		}
		return id;
	}
	
	private String getResNameByResId(int resId){
		String s = null;
		try {
			s = mRes.getResourceName(resId);
			if (s != null) {
				int index = s.indexOf(File.separator);
				if (index != -1) {
					s = s.substring(index + 1);
				}
			}
		} catch (Resources.NotFoundException ne) {
			ne.printStackTrace();
		}
		return s;
	}

	public int getIntegerByResName(String resName, String defName) {
		int integer = Integer.MIN_VALUE;
		String pkgName =  mFriendContext.getPackageName();
			int id = getIdByResName(resName, "integer", pkgName);
			if (id != 0) {
				integer = mFriendContext.getResources().getInteger(id);
		} else {
			if (defName != null) {
				id = mRes.getIdentifier(defName, "integer", mLa.getPackageName());
				if (id != 0) {
					return mRes.getInteger(id);
				}
			}
		}
		return integer;
	}

	public boolean getBooleanByResName(String resName) {
		boolean boolValue = false;
		if (mFriendContext == null) {
			boolValue = mLa.getResources().getBoolean(
					R.bool.support_active_icon_app);
		} else {
			String pkgName = mFriendContext.getPackageName();
			int id = mFriendContext.getResources().getIdentifier(resName,
					"bool", pkgName);
			if (id != 0) {
				boolValue = mFriendContext.getResources().getBoolean(id);
			}
		}
		return boolValue;
	}
	
	private void checkCanShowActiveIcon(){
		if(SettingsValue.isUsingZipTheme(mLa)){
			sCanShowActiveIcon = getActiveIconSupportedFromZipPkg(R.bool.support_active_icon_app);
		}else{
			sCanShowActiveIcon = getBooleanByResName("support_active_icon_app");
		}
	}
	
	public static boolean isCurrentThemeIsDefaultTheme(Context c){
		return sCanShowActiveIcon;
	}

	public int getInteger(int intId, int defIntId) {
		int ret = 0;
		if (mFriendContext != null) {
			String resName = getResNameByResId(intId);
			String pkgName = mFriendContext.getPackageName();
			int id = getIdByResName(resName, "integer", pkgName);
			if (id != 0) {
				ret = mFriendContext.getResources().getInteger(id);
			}
			if (id == 0) {
				ret = mRes.getInteger(defIntId);
			}
		} else {
			ret = mRes.getInteger(intId);
		}
		return ret;
	}

	private ColorStateList findColorByResourceName(String name, String type) {
		ColorStateList list = null;

		String pkgName = mFriendContext.getPackageName();
		int id = getIdByResName(name, type, pkgName);

		if (id != 0) {
			try {
				list = mFriendContext.getResources().getColorStateList(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		return list;
	}
	
	public int getDimensionPixel(int dimenId, int defDimenId){
		int ret;
		if(mFriendContext != null){
			String resName = getResNameByResId(dimenId);
			float temp = findDimensionPixelOffsetByResourceName(resName,DimenType.DIMENSION_OFFSET);
			if(Float.compare(temp, Float.MIN_VALUE)!=0){
				ret = (int)temp;
			}else{
				ret = mRes.getDimensionPixelOffset(defDimenId);
			}
		}else{
			ret = mRes.getDimensionPixelOffset(dimenId);
		}
		return ret;
	}
	
	private float findDimensionPixelOffsetByResourceName(String name, DimenType dimenType) {
		float ret = Float.MIN_VALUE;

		String pkgName = mFriendContext.getPackageName();
		int resID = getIdByResName(name, "dimen", pkgName);

		if (resID != 0) {
			try {
				switch (dimenType) {
				case DIMENSION:
					ret = mFriendContext.getResources().getDimension(resID);
					break;
				case DIMENSION_OFFSET:
					ret = mFriendContext.getResources().getDimensionPixelOffset(resID);
					break;
				case DIMENSION_SIZE:
					ret = mFriendContext.getResources().getDimensionPixelSize(resID);
					break;
				default:
					break;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				ret = Float.MIN_VALUE;
			}
		}
		return ret;
	}

	public Drawable getDrawable(int drawableId){
		return getDrawable(drawableId,true);
	}
	
	public Drawable getDrawable(int drawableId,boolean useDef){
		Drawable ret = null;
		boolean isUsingZipTheme = SettingsValue.isUsingZipTheme(mLa);
		String resName = getResNameByResId(drawableId);
		if(isUsingZipTheme){
			ret = loadDrawable(resName);
		}else{
			if(mFriendContext != null){
				ret = findDrawableByResourceName(resName, mFriendContext);
				if(ret == null && useDef){
					ret = mRes.getDrawable(drawableId);
				}
			}
		}
		if(ret == null){
			ret = mRes.getDrawable(drawableId);
		}
		return ret;
	}

	public Bitmap getThemeBg() {
		if(sBgBitmap != null ){
			return sBgBitmap[0];
		}else{
			return sThemeBgBitmap[0];
		}
	}
	
	public int getDimensionPixelFromZipPkg(int dimenId, int defDimenId){
		initDensityAndDpi(mLa);
		String key = getResNameByResId(dimenId);
		String value = "-xxhdpi";
		if(mIconDpi == 480){
			value = "-xxhdpi";
		}else if(mIconDpi == 320){
			value = "-xhdpi";
		}else if(mIconDpi <= 240 && mIconDpi > 160){
			value = "-hdpi";
		}else if(mIconDpi == 160){
			value = "-mdpi";
		}
		String destFile = mLa.getApplicationContext().getFilesDir().getAbsoluteFile() + "/themefolder" + 
				"/res" + "/values"+value+"/dimens.xml";
		String rst = XmlPareserUtil.gatInstance().parser(destFile,"dimen", key);
		if (rst != null) {
			rst = rst.toLowerCase();
		}
		int i = (rst == null || rst.length() == 0) ? 
				mRes.getDimensionPixelOffset(defDimenId) : 
					(rst.toLowerCase().contains("dip")  ? 
							(int)(density * (Float.valueOf(rst.substring(0, rst.indexOf("dip")))))
							: (rst.toLowerCase().contains("px") ? (int) Float.valueOf(
									rst.substring(0, rst.indexOf("px"))).floatValue() : 
										(rst.toLowerCase().contains("dp") ? (int)
												(density * Float.valueOf(rst.substring(0, rst.indexOf("dp"))))
												: 
							mRes.getDimensionPixelOffset(defDimenId))));
		return i;
	}
	
	public int getColorFromZipPkg(int dimenId, int defDimenId){
		String key = getResNameByResId(dimenId);
		String destFile = mLa.getApplicationContext().getFilesDir().getAbsoluteFile() + "/themefolder" + 
				"/res" + "/values"+"/colors.xml";
		String rst = XmlPareserUtil.gatInstance().parser(destFile,"color", key);
		int i;
		try {
			i = (rst == null || rst.length() == 0) ? mRes.getColor(defDimenId) : Color.parseColor(rst.toLowerCase());
		} catch (IllegalArgumentException e) {
			i = mRes.getColor(defDimenId);
		}

		return i;
	}
	
	public int getIndicatorAnimFromZipPkg(int dimenId, int defDimenId){
		String key = getResNameByResId(dimenId);
		String destFile = mLa.getApplicationContext().getFilesDir().getAbsoluteFile() + "/themefolder" + 
				"/res" + "/values"+"/integers.xml";
		String rst = XmlPareserUtil.gatInstance().parser(destFile,"integer", key);
		int i = (rst == null || rst.length() == 0) ? mLa.getResources()
				.getInteger(defDimenId) : Integer.valueOf(rst.toLowerCase()).intValue();

		return i;
	}
	
	public boolean getActiveIconSupportedFromZipPkg(int dimenId){
		String key = getResNameByResId(dimenId);
		String destFile = mLa.getApplicationContext().getFilesDir().getAbsoluteFile() + "/themefolder" + 
				"/res" + "/values"+"/bools.xml";
		String rst = XmlPareserUtil.gatInstance().parser(destFile,"bool", key);
		boolean i = (rst == null || rst.length() == 0) ? mLa.getResources().getBoolean(dimenId) : Boolean.valueOf(rst.toLowerCase()).booleanValue();

		return i;
	}

	public void updateIconBg() {
		int width = Utilities.getIconWidth(mLa);
		Log.v("Launcher.Theme", "initIconStyleBg width ===" + width);
		Drawable bitmapDrawable;
		if (sBgBitmap == null) {
			sBgBitmap = new Bitmap[sIconBgRes.length];
		}
		for (int i = 0; i < sIconBgRes.length; i++) {
			bitmapDrawable = mRes.getDrawable(sIconBgRes[i]);
			Log.v("Launcher.Theme", "initIconStyleBg bitmapDrawable ===" + bitmapDrawable.getIntrinsicWidth());
			sBgBitmap[i] = resizeDrawable(bitmapDrawable, width);
		}
		if (sThemeBgBitmap != null && sThemeBgBitmap[0] != null) {
			for (int i = 0; i < sThemeBgBitmap.length; i++) {
				bitmapDrawable = new BitmapDrawable(sThemeBgBitmap[i]);
				sThemeBgBitmap[i] = resizeDrawable(bitmapDrawable, width);
				if (i == 2) {
					PrintPicTool.getInstance(mLa).extract(sThemeBgBitmap[2]);
				}
			}
		} else {
			return;
		}
	}
	class ZipThemeApplyException extends Exception {
		private static final long serialVersionUID = -7563231805380743298L;
		public ZipThemeApplyException(String msg){
			super(msg);
		}
	}
}
