/*
 * Restores a profile's app widgets onto the desktop, and on a first load builds the same default
 * dock as LeosE2EWidgetLoader, guarded by the shared ProfileInteractiveHelper.initialLoadDone
 * flag. process first deletes every widget host, then takes the host from the Launcher or creates
 * one with host id 1024. Only widgets from this launcher's own package are bound to an id. Ones
 * with a configure activity are marked needConfig and given a snapshot icon, then placement is
 * checked and all rows are bulk inserted. The dock helpers here differ from the other loader's
 * only in building WidgetEntryItem objects.
 */
package com.lenovo.launcher.backup;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.Debug$R2;
import com.lenovo.launcher.customui.LogHelper;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileInteractiveHelper$ReloaderHelper$WidgetReloader {
  public static final String PACKAGE_NAME_ANDROID_BROWSER = "com.android.browser";
  public static final String PACKAGE_NAME_CAMERA = "com.android.camera";
  public static final String PACKAGE_NAME_CAMERA2 = "com.android.camera2";
  public static final String PACKAGE_NAME_CHROME = "com.android.chrome";
  public static final String PACKAGE_NAME_CONTACTS = "com.android.contacts";
  public static final String PACKAGE_NAME_DIALER = "com.android.dialer";
  public static final String PACKAGE_NAME_GALLERY3D = "com.android.gallery3d";
  public static final String PACKAGE_NAME_GOOGLE_CAMERA = "com.google.android.GoogleCamera";
  public static final String PACKAGE_NAME_GOOGLE_TALK = "com.google.android.talk";
  public static final String PACKAGE_NAME_IDEAFRIEND = "com.lenovo.ideafriend";
  public static final String PACKAGE_NAME_LENOVO_BROWSER = "com.lenovo.browser";
  public static final String PACKAGE_NAME_LENOVO_CAMERA = "com.lenovo.scg";
  public static final String PACKAGE_NAME_LENOVO_CAMERA2 = "com.lenovo.scgqc";
  public static final String PACKAGE_NAME_MMS = "com.android.mms";
  public static final String PACKAGE_NAME_SEC_CAMERA = "com.sec.android.app.camera";

  /**
   * Shared reloader support, used for the exclude list and the bulk insert.
   */
  final ProfileInteractiveHelper$ReloaderHelper helper;
  private Context context;

  public ProfileInteractiveHelper$ReloaderHelper$WidgetReloader(ProfileInteractiveHelper$ReloaderHelper helper,
      Context context)
  {
    this.helper = helper;
    this.context = null;
    this.context = context;
  }

  /**
   * Gives dock entry j cellX j, screen j and row 0 in the dock container, then inserts them
   * together. A failed insert is only logged.
   */
  private void loadDockEntries()
  {
    ArrayList dockEntries = new ArrayList();

    addPhoneDockEntries(this.context, dockEntries);
    addMessagingDockEntries(this.context, dockEntries);
    addBrowserDockEntries(this.context, dockEntries);
    addCameraDockEntries(this.context, dockEntries);

    List values = new ArrayList();

    for (int j = 0; j < dockEntries.size(); ++j) {
      ContentValues entryvalues = new ContentValues();
      WidgetEntryItem imgItem = (WidgetEntryItem)dockEntries.get(j);
      long code = -1L;

      code = LauncherAppState.getLauncherProvider().generateNewItemId();

      entryvalues.put("_id", Long.valueOf(code));
      entryvalues.put("cellX", Integer.valueOf(j));
      entryvalues.put("cellY", Integer.valueOf(0));
      entryvalues.put("spanX", Integer.valueOf(1));
      entryvalues.put("spanY", Integer.valueOf(1));
      entryvalues.put("screen", Integer.valueOf(j));
      entryvalues.put("container", Integer.valueOf(-101));
      entryvalues.put("itemType", Integer.valueOf(0));
      entryvalues.put("intent", imgItem.intent == null ? null : imgItem.intent.toUri(0));
      entryvalues.put("title", imgItem.title);

      entryvalues.put("iconType", Integer.valueOf(0));
      entryvalues.put("hasActiveIcon", Integer.valueOf(0));
      entryvalues.put("subItemType", Integer.valueOf(0));
      values.add(entryvalues);
    }

    if ((values.size() > 0) && (!this.helper.surelyAddItemInDatabase(this.context, (ContentValues[])values.toArray(new ContentValues[0])))) {
      LogHelper.getInstance(this.context).writeLogger("restore, QuickEntryReloader return false");
    }
  }

  /**
   * A null bitmap leaves the icon column unset. A missing or undecodable snapshot file therefore
   * just produces a row without an icon.
   */
  private void putIcon(ContentValues values, Bitmap icon)
  {
    if (icon != null) {
      values.put("icon", bitmapToBytes(icon));
    }
  }

  private void addPhoneDockEntries(Context context, ArrayList dockEntries)
  {
    if (isInstalled(context, "com.lenovo.ideafriend"))
      addToDock(context, dockEntries, "com.lenovo.ideafriend");
    else {
      addToDock(context, dockEntries, "com.android.dialer");
      addToDock(context, dockEntries, "com.android.contacts");
    }
  }

  private boolean isBlocked(String packageNmae, String className) {
    if ((packageNmae == null) || (className == null)) return true;
    ComponentName cp = new ComponentName(packageNmae, className);

    boolean blocked = ProfileInteractiveHelper$ReloaderHelper.excludeList.contains(cp);
    return blocked;
  }

  /**
   * The stream's initial capacity is the raw 4-bytes-per-pixel size, for example 9216 for 48x48,
   * and it grows if needed. The quality argument has no effect on lossless PNG, and an IOException
   * returns null.
   */
  private byte[] bitmapToBytes(Bitmap bitmap)
  {
    int size = bitmap.getWidth() * bitmap.getHeight() * 4;
    ByteArrayOutputStream out = new ByteArrayOutputStream(size);
    try {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
      out.close();
      return out.toByteArray();
    } catch (IOException e) {
      Log.w("Favorite", "Could not write icon");
    }
    return null;
  }

  private void addMessagingDockEntries(Context context, ArrayList dockEntries)
  {
    if (isInstalled(context, "com.lenovo.ideafriend")) {
      return;
    }
    if (isInstalled(context, "com.google.android.talk"))
      addToDock(context, dockEntries, "com.google.android.talk");
    else
      if (isInstalled(context, "com.android.mms"))
        addToDock(context, dockEntries, "com.android.mms");
  }

  private void addBrowserDockEntries(Context context, ArrayList dockEntries)
  {
    if (isInstalled(context, "com.android.chrome"))
      addToDock(context, dockEntries, "com.android.chrome");
    else
      if (isInstalled(context, "com.android.browser"))
        addToDock(context, dockEntries, "com.android.browser");
      else
        if (isInstalled(context, "com.lenovo.browser"))
          addToDock(context, dockEntries, "com.lenovo.browser");
  }

  private void addCameraDockEntries(Context context, ArrayList dockEntries)
  {
    if (isInstalled(context, "com.lenovo.scg"))
      addToDock(context, dockEntries, "com.lenovo.scg");
    else
      if (isInstalled(context, "com.lenovo.scgqc"))
        addToDock(context, dockEntries, "com.lenovo.scgqc");
      else
        if (isInstalled(context, "com.google.android.GoogleCamera"))
          addToDock(context, dockEntries, "com.google.android.GoogleCamera");
        else
          if (isInstalled(context, "com.android.gallery3d"))
            addToDock(context, dockEntries, "com.android.gallery3d");
          else
            if (isInstalled(context, "com.android.camera"))
              addToDock(context, dockEntries, "com.android.camera");
            else
              if (isInstalled(context, "com.android.camera2"))
                addToDock(context, dockEntries, "com.android.camera2");
              else
                if (isInstalled(context, "com.sec.android.app.camera"))
                  addToDock(context, dockEntries, "com.sec.android.app.camera");
  }

  /**
   * Same selection as LeosE2EWidgetLoader.addToDock. It skips "calllog" and "Gallery" activities
   * and stops adding once the list reaches the integer resource limit.
   */
  public void addToDock(Context context, ArrayList dockEntries, String packageName)
  {
    ResolveInfo info = null;
    Intent mainIntent = null;
    String className = null;
    int maxhotseatunits = this.context.getResources().getInteger(2131296321);

    List<ResolveInfo> appList = queryLauncherActivities(context, packageName);

    for (int i = 0; i < appList.size(); i++) {
      info = (ResolveInfo)appList.get(i);
      className = ((ResolveInfo)info).activityInfo.name;

      if ((className != null) && 
        (!className.toLowerCase().contains("calllog")) && 
        (!className.contains("Gallery"))) {
        String label = (String)((ResolveInfo)info).loadLabel(context
          .getPackageManager());
        ComponentName cn = new ComponentName(
          ((ResolveInfo)info).activityInfo.packageName, 
          ((ResolveInfo)info).activityInfo.name);

        mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        mainIntent.addFlags(270532608);
        mainIntent.setComponent(cn);

        if (dockEntries.size() >= maxhotseatunits) continue; dockEntries.add(new WidgetEntryItem(this, cn, mainIntent, label));
      }
    }
  }

  public boolean isInstalled(Context context, String packageName)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

      if (packageInfo != null)
        return true;
    }
    catch (PackageManager.NameNotFoundException e) {
    }
    return false;
  }

  /**
   * Returns false only when an exception escapes the widget loop. The bulk insert's own result
   * does not affect it.
   */
  @TargetApi(16)
  public boolean process(InfoFactory$ProfileInfo info)
  {
    Debug$R2.echo("WidgetReloader.process");
    SharedPreferences setting = this.context.getSharedPreferences("first_loading", 32768);
    boolean result = true;
    List valueList = new ArrayList();
    boolean first_loading = setting.getBoolean("first_loading", false);

    // The default dock is filled only once, on the first load
    if ((first_loading) && (!ProfileInteractiveHelper.initialLoadDone))
    {
      ProfileInteractiveHelper.initialLoadDone = true;
      loadDockEntries();
    }

    // Removes every widget host record, and the widget ids bound under them, for this app before
    // new bindings are made.
    AppWidgetHost.deleteAllHosts();

    List widgets = info.widgets;
    AppWidgetManager mAppWidgetManager = AppWidgetManager
      .getInstance(this.context);
    AttributesManager manager = new AttributesManager(info);
    AppWidgetHost mAppWidgetHost = null;
    try
    {
      // The cast fails when the context is not a Launcher, and then a fresh host with id 1024 is
      // used.
      mAppWidgetHost = ((Launcher)this.context).getAppWidgetHost();
    }
    catch (Exception e)
    {
      mAppWidgetHost = new AppWidgetHost(this.context, 1024);
    }
    try
    {
      Debug$R2.echo("WidgetReloader--Widgets size is : " + widgets.size());
      for (int i = 0; i < widgets.size(); i++) {
        InfoFactory$WidgetInfo mWInfo = (InfoFactory$WidgetInfo)widgets.get(i);
        String packageName = "";
        int hostViewId = 0;

        ContentValues values = new ContentValues();

        // An exception inside this block is printed, and the record still goes on to the layout
        // steps below with whatever values were gathered. In that case hostViewId stays 0 if it
        // was not yet set.
        try {
          packageName = manager.getAttributeByName(mWInfo, "packagename").getAttrValue();
          String className = manager.getAttributeByName(mWInfo, "classname").getAttrValue();
          // Only widgets provided by this launcher itself are restored
          if (!packageName.equals(this.context.getPackageName())) {
            continue;
          }

          // The launcher's built-in widgets use a fixed id
          if (this.context.getPackageName().equals(packageName))
          {
            hostViewId = -2201;
          } else {
            hostViewId = mAppWidgetHost.allocateAppWidgetId();
          }
          Debug$R2.echo("WidgetReloader,package:" + packageName + ", className:" + className);

          ComponentName cName = new ComponentName(packageName, 
            className);

          Intent data = new Intent();
          data.setComponent(cName);
          // These columns are written before the block check; a blocked record's continue throws
          // the whole values object away.
          values.put("intent", data.toUri(0));
          values.put("appWidgetProvider", cName.flattenToShortString());

          if (isBlocked(packageName, className)) {
            continue;
          }
          // From API 16, bindAppWidgetIdIfAllowed returns false without binding when the app is
          // not permitted to bind. That result is not checked.
          if (Build.VERSION.SDK_INT >= 16) {
            mAppWidgetManager.bindAppWidgetIdIfAllowed(
              hostViewId, cName);
          }
          else {
            mAppWidgetManager.bindAppWidgetId(hostViewId,
              cName);
          }

          // getAppWidgetInfo returns null for an unbound id. The configure check then throws, and
          // the per-record catch absorbs it.
          AppWidgetProviderInfo widgetInfo = mAppWidgetManager
            .getAppWidgetInfo(hostViewId);

          Debug$R2.echo("WidgetReloader, widgetId is :" + hostViewId + ",widgetInfo:" + widgetInfo);

          if (widgetInfo.configure != null) {
            Debug$R2.echo("WidgetReloader, Config = 1 ");

            // Widgets that need configuration get the saved snapshot as placeholder icon
            try
            {
              String str = manager.getAttributeByName(mWInfo, 
                "preview").getAttrValue();
              // Builds the path from the profile key, for example key "K" and preview "w.png" give
              // "K//snapshot//widget/w.png". File accepts the doubled separators.
              String snapShotFile = info.getKey() + "//snapshot//widget" + 
                File.separator + str;

              // The existence check only logs; decoding is attempted either way.
              if (new File(snapShotFile).exists()) {
                Debug$R2.echo("WidgetReloader, snap file exist--" + snapShotFile);
              }

              try {
                putIcon(values, 
                  BitmapFactory.decodeFile(snapShotFile));
              } catch (Exception e) {
                Debug.wtf("ProfileDebug", e);
              }
            } catch (Exception e) {
              Debug.wtf("ProfileDebug", e);
            }
            // needConfig is set even when no icon could be loaded.
            values.put("needConfig", Integer.valueOf(1));
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }

        // Each layout attribute must be present and non-empty, or the record is skipped. Span-Y is
        // read from the key "sapnY".
        String cellXStr = manager.getAttributeByName(mWInfo, "cellX").getAttrValue();
        if ((cellXStr == null) || (cellXStr.equals(""))) continue;

        String cellYStr = manager.getAttributeByName(mWInfo, "cellY").getAttrValue();
        if ((cellYStr == null) || (cellYStr.equals(""))) continue;

        String spanXStr = manager.getAttributeByName(mWInfo, "spanX").getAttrValue();
        if ((spanXStr == null) || (spanXStr.equals(""))) continue;

        String spanYStr = manager.getAttributeByName(mWInfo, 
          "sapnY").getAttrValue();
        if ((spanYStr == null) || (spanYStr.equals(""))) continue;

        String screenStr = manager.getAttributeByName(mWInfo, "screen").getAttrValue();
        if ((screenStr != null) && (!screenStr.equals(""))) {
          // A non-numeric value throws out of the whole loop into the outer catch. No row from
          // this call is then inserted, and process returns false.
          int cellX = Integer.parseInt(cellXStr);
          int cellY = Integer.parseInt(cellYStr);
          int spanX = Integer.parseInt(spanXStr);
          int spanY = Integer.parseInt(spanYStr);
          int screen = Integer.parseInt(screenStr);

          // On phones the launcher's own widget is moved one cell left and widened by one
          if ((first_loading) && (!SettingsValue.isPad()) && 
            (this.context.getPackageName().equals(packageName))) {
            // For example, cellX 1 with spanX 3 becomes cellX 0 with spanX 4. This is the opposite
            // shift to LeosE2EWidgetLoader's tablet case.
            cellX--;
            spanX++;
          }

          // Checks the far edge: cellX 0 with spanX 4 is checked as column 4.
          if (!LauncherAppState.getInstance().getModel()
              .judgeGridIsValid(cellX + spanX, cellY + spanY)) {
            Debug$R2.echo("WidgetReloader.process return false");
          } else {
            values.put("_id", Long.valueOf(LauncherAppState.getLauncherProvider().generateNewItemId()));
            // Stores the id that was bound above, so the launcher can look up the provider for
            // this row.
            values.put("appWidgetId", Integer.valueOf(hostViewId));
            values.put("cellX", Integer.valueOf(cellX));
            values.put("cellY", Integer.valueOf(cellY));
            values.put("spanX", Integer.valueOf(spanX));
            values.put("spanY", Integer.valueOf(spanY));
            values.put("screen", Integer.valueOf(screen));
            values.put("container", Integer.valueOf(-100));
            values.put("itemType", Integer.valueOf(4));
            String str = manager.getAttributeByName(mWInfo, "label").getAttrValue();
            // A missing label is stored as an empty title instead of null.
            if (str == null) {
              str = "";
            }
            values.put("title", str);
            valueList.add(values);
          }
        }
      }
      if (valueList.size() > 0) {
        ContentValues[] valuesList = new ContentValues[valueList
          .size()];
        valuesList = 
          (ContentValues[])valueList.toArray(valuesList);

        // The insert result is ignored, so a failed insert still yields true.
        this.helper.surelyAddItemInDatabase(this.context, valuesList);
      }
    }
    catch (Exception e)
    {
      Debug$R2.echo("WidgetReloader.process----result exception.");
      result = false;
    }

    return result;
  }

  /**
   * Restricts the MAIN/LAUNCHER query to one package and turns a null result into an empty list.
   */
  public List queryLauncherActivities(Context context, String packageName)
  {
    Intent mainIntent = new Intent("android.intent.action.MAIN");
    mainIntent.setPackage(packageName);
    mainIntent.addCategory("android.intent.category.LAUNCHER");
    List rList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

    if (rList == null) {
      rList = new ArrayList();
    }

    return rList;
  }
}
