/*
 * Shared support for the profile reloaders: a singleton instance, and the static list of widget
 * providers that both widget loaders check in isBlocked. It also provides surelyAddItemInDatabase,
 * the single path by which every reloader writes its rows into the favorites table, plus small
 * intent and package-query helpers.
 */
package com.lenovo.launcher.backup;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.customui.Debug$R2;
import com.lenovo.launcher.customui.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileInteractiveHelper$ReloaderHelper {
  /**
   * The single shared instance that reloaders receive as their helper.
   */
  public static final ProfileInteractiveHelper$ReloaderHelper INSTANCE = new ProfileInteractiveHelper$ReloaderHelper();

  // Widget providers that are never restored
  public static List excludeList = new ArrayList();
  static {
    excludeList.add(new ComponentName("com.lenovo.launcher", "com.lenovo.launcher.gadgets.Lotus.LotusProviderHelper"));
  }

  /**
   * Builds an explicit MAIN/LAUNCHER intent for one component, using the same flag value the dock
   * builders use.
   */
  private Intent buildComponentIntent(String packageName, String className)
  {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setComponent(new ComponentName(packageName, className));
    intent.setFlags(270532608);
    Debug$R2.echo("ProfileInteractiveHelper.processHotseat---correct intent:" + intent);
    return intent;
  }

  // True when the enabled setting of the component's package is 3 (disabled by the user)
  private synchronized boolean isAppEnabled(Context ctx, Intent intent)
  {
    try
    {
      PackageManager pm = ctx.getPackageManager();
      int state = pm.getApplicationEnabledSetting(intent.getComponent().getPackageName());
      if (state == 3)
        return true;
      return false; } catch (Exception e) {
    }
    return false;
  }

  /**
   * Bit 0x1 of ApplicationInfo.flags is FLAG_SYSTEM, so only preinstalled system packages are
   * returned.
   */
  public static List getAllSysTemApps(Context ctx)
  {
    List sysApps = new ArrayList();

    List packages = ctx.getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < packages.size(); ++i) {
      PackageInfo p = (PackageInfo)packages.get(i);
      if ((p.applicationInfo.flags & 0x1) != 0) {
        sysApps.add(p);
      }
    }

    return sysApps;
  }

  /**
   * Success means bulkInsert reported a nonzero count, so even a partial insert counts as true.
   * The outcome is written both to the debug echo and to the LogHelper log, and the URI used is
   * the one that does not send change notifications.
   */
  public boolean surelyAddItemInDatabase(Context ctx, ContentValues[] contentvalues)
  {
    Debug$R2.echo("surelyAddItemInDatabase-----contentvalues size:" + contentvalues.length);
    if (LauncherAppState.getLauncherProvider().bulkInsert(
      ConstantPasser$Favorites.CONTENT_URI_NO_NOTIFICATION, contentvalues) == 0) {
      Debug$R2.echo("surelyAddItemInDatabase bulkInsert false");
      LogHelper.getInstance(ctx).writeLogger("restore, surelyAddItemInDatabase bulkInsert false");
      return false;
    } else {
      Debug$R2.echo("surelyAddItemInDatabase bulkInsert true");
      LogHelper.getInstance(ctx).writeLogger("restore, surelyAddItemInDatabase bulkInsert true");
      return true;
    }
  }
}
