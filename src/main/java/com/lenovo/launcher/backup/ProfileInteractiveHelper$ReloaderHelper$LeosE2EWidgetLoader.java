/*
 * Restores a profile's LeosE2E widgets onto the desktop, and on a first load also builds a default
 * dock. The first call that sees the "first_loading" preference set, with the shared
 * ProfileInteractiveHelper.initialLoadDone flag still clear, fills the dock. It picks installed
 * apps for phone, messaging, browser and camera, in that order, and inserts them as dock
 * shortcuts. Each widget record then becomes a desktop row, unless its component is excluded, its
 * package is not installed, a coordinate is missing or the grid rejects the placement. All kept
 * rows go in one bulk insert.
 */
package com.lenovo.launcher.backup;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.customui.Debug$R2;
import com.lenovo.launcher.customui.LogHelper;
import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;
import java.util.List;

public class ProfileInteractiveHelper$ReloaderHelper$LeosE2EWidgetLoader {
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
   * Shared reloader support, used here for its exclude list and for database inserts.
   */
  final ProfileInteractiveHelper$ReloaderHelper helper;
  private Context context = null;

  public ProfileInteractiveHelper$ReloaderHelper$LeosE2EWidgetLoader(ProfileInteractiveHelper$ReloaderHelper helper,
      Context ctx)
  {
    this.helper = helper;
    this.context = ctx;
  }

  /**
   * The order of the category calls decides placement: entry j gets cellX j and screen j, in row
   * 0. The first phone app lands at (0, screen 0), and later categories follow. The number of
   * entries is capped inside addToDock, and a failed insert is only logged.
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
      QuickEntryItem imgItem = (QuickEntryItem)dockEntries.get(j);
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
      // A null intent is stored as null; otherwise it is serialized with toUri(0).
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
   * When the first package is installed, only it is added. Otherwise dialer and contacts are both
   * tried without an install check; a missing package simply yields no launcher activities and
   * adds nothing.
   */
  private void addPhoneDockEntries(Context context, ArrayList dockEntries)
  {
    if (isInstalled(context, "com.lenovo.ideafriend"))
      addToDock(context, dockEntries, "com.lenovo.ideafriend");
    else {
      addToDock(context, dockEntries, "com.android.dialer");
      addToDock(context, dockEntries, "com.android.contacts");
    }
  }

  /**
   * A null package or class counts as blocked, so widget records lacking either are dropped.
   * Otherwise the result is membership in the shared excludeList, which compares package and class
   * through ComponentName equality.
   */
  private boolean isBlocked(String packageNmae, String className) {
    Debug$R2.echo("Check block , : " + packageNmae + " , " + className);
    if ((packageNmae == null) || (className == null)) return true;
    ComponentName cp = new ComponentName(packageNmae, className);

    boolean blocked = ProfileInteractiveHelper$ReloaderHelper.excludeList.contains(cp);
    return blocked;
  }

  /**
   * Adds nothing when the package that addPhoneDockEntries checks first is installed. Otherwise it
   * adds the first installed of the two candidates.
   */
  private void addMessagingDockEntries(Context context, ArrayList dockEntries) {
    if (isInstalled(context, "com.lenovo.ideafriend")) {
      return;
    }
    if (isInstalled(context, "com.google.android.talk"))
      addToDock(context, dockEntries, "com.google.android.talk");
    else
      if (isInstalled(context, "com.android.mms"))
        addToDock(context, dockEntries, "com.android.mms");
  }

  /**
   * Only the first installed of the three browsers, in the order below, is tried.
   */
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

  /**
   * Picks the first installed of seven candidates in fixed priority. Only that one package is
   * tried, even if it has no launcher activity left after addToDock's filters.
   */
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
   * Adds one entry for each launcher activity of the package, so a package with several such
   * activities can fill several slots. Class names containing "calllog" (case-insensitive) or
   * "Gallery" (case-sensitive) are skipped. Entries stop once the list reaches the integer
   * resource limit, which means later categories can be cut off once the dock is full.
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

        if (dockEntries.size() < maxhotseatunits) dockEntries.add(new QuickEntryItem(this, cn, mainIntent, label));
      }
    }
  }

  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed, and that case
   * returns false.
   */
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
   * Returns false only when an exception escapes the widget loop. A failed bulk insert still
   * returns true.
   */
  public boolean process(InfoFactory$ProfileInfo info)
  {
    boolean result = true;
    Debug$R2.echo("LeosE2EWidgetLoader.process--");

    Log.i("ProfileReload","----reloadDesktop:");
    SharedPreferences setting = this.context.getSharedPreferences("first_loading", 32768);
    // The preference defaults to false, so the dock is built only after something else has set it.
    boolean first_loading = setting.getBoolean("first_loading", false);

    // The default dock is filled only once, on the first load
    if ((first_loading) && (!ProfileInteractiveHelper.initialLoadDone))
    {
      // The flag is static and shared with WidgetReloader. Whichever of the two loaders runs first
      // with the preference set builds the dock, and the other one skips it.
      ProfileInteractiveHelper.initialLoadDone = true;
      Log.i("ProfileReload","----LoadlbkHotseat:");
      loadDockEntries();
    }

    try
    {
      List widgets = info.leosE2EWidgets;
      // A null widget list throws here, and the outer catch turns that into a false result.
      Log.i("ProfileReload","----leosWidgets:"+widgets.size());

      AttributesManager manager = new AttributesManager(
        info);

      int size = widgets.size();

      List valueList = new ArrayList();

      for (int i = 0; i < size; i++) {
        InfoFactory$LeosE2EWidgetInfo e2ewidget = (InfoFactory$LeosE2EWidgetInfo)widgets.get(i);
        String className = manager.getAttributeByName(
          e2ewidget, "className").getAttrValue();
        String packageName = manager.getAttributeByName(
          e2ewidget, "packageName").getAttrValue();
        if (isBlocked(packageName, className)) {
          Debug$R2.echo("Block widget : " + packageName + className);
        }
        else
        {
          PackageManager pManager = this.context.getPackageManager();
          // A null package was already dropped by isBlocked. This check drops providers whose
          // package is no longer installed.
          if (packageName != null) {
            try {
              pManager.getApplicationInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
              continue;
            }
          }

          // cellX, cellY, spanX and spanY must all be present and non-empty, or the record is
          // skipped. The span-Y value is read from the attribute key "sapnY".
          String cellXStr = manager.getAttributeByName(
            e2ewidget, "cellX").getAttrValue();
          if ((cellXStr == null) || (cellXStr.equals(""))) continue;

          String cellYStr = manager.getAttributeByName(
            e2ewidget, "cellY").getAttrValue();
          if ((cellYStr == null) || (cellYStr.equals(""))) continue;

          String spanXStr = manager.getAttributeByName(
            e2ewidget, "spanX").getAttrValue();
          if ((spanXStr == null) || (spanXStr.equals(""))) continue;

          String spanYStr = manager.getAttributeByName(
            e2ewidget, "sapnY").getAttrValue();
          if ((spanYStr == null) || (spanYStr.equals(""))) continue;

          // On tablets the launcher's own widget is moved one cell right and narrowed by one
          if ((first_loading) && 
            (SettingsValue.isPad()) && 
            (this.context.getPackageName().equals(packageName))) {
            // For example, cellX "0" and spanX "4" become "1" and "3". A non-numeric value here or
            // below throws out of the whole loop, so no widget row from this call is inserted and
            // process returns false.
            cellXStr = String.valueOf(Integer.parseInt(cellXStr) + 1);
            spanXStr = String.valueOf(Integer.parseInt(spanXStr) - 1);
          }

          String screenStr = manager.getAttributeByName(
            e2ewidget, "screen").getAttrValue();
          // A record with no screen is skipped silently.
          if ((screenStr != null) && (!screenStr.equals(""))) {
            int cellX = Integer.parseInt(cellXStr);
            int cellY = Integer.parseInt(cellYStr);
            int spanX = Integer.parseInt(spanXStr);
            int spanY = Integer.parseInt(spanYStr);
            int screen = Integer.parseInt(screenStr);

            // Checks the far edge of the widget: cellX 1 with spanX 3 is checked as column 4.
            if (!LauncherAppState.getInstance().getModel()
                .judgeGridIsValid(cellX+spanX, cellY+spanY)) {
              Debug$R2.echo("LeosE2EWidgetLoader.process return false");
            } else {

              ContentValues values = new ContentValues();
              values.put("cellX", Integer.valueOf(cellX));
              values.put("cellY", Integer.valueOf(cellY));
              values.put("spanX", Integer.valueOf(spanX));
              values.put("spanY", Integer.valueOf(spanY));
              values.put("screen", Integer.valueOf(screen));
              values.put("container", Integer.valueOf(-100));
              values.put("itemType", Integer.valueOf(7));
              // For this item type the row stores the provider's class name as its title and the
              // package name as its uri.
              values.put("title", className);
              values.put("uri", packageName);
              // Ids are generated only for rows that passed every check.
              values.put("_id", Long.valueOf(LauncherAppState.getLauncherProvider().generateNewItemId()));
              valueList.add(values);
            }
          }
        }
      }

      if (valueList.size() > 0) {
        ContentValues[] valuesList = new ContentValues[valueList.size()];
        valuesList = (ContentValues[])valueList.toArray(valuesList);
        // The insert result is ignored, so process still returns true if bulkInsert wrote nothing.
        this.helper.surelyAddItemInDatabase(this.context, valuesList);
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      Debug$R2.echo("Exception ;;; Touch end slot xm3dwidgets. " + e.toString());
      result = false;
    }

    return result;
  }

  /**
   * setPackage limits the MAIN/LAUNCHER query to one package. A null result becomes an empty list,
   * so callers can loop over it without a check.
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
