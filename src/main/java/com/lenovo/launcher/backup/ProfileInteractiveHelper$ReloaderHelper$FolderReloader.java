/*
 * Restores the folders saved in a profile into the launcher's favorites table. For each folder
 * record, it reads attributes through an AttributesManager. It picks a title, preferring one
 * localized to the device's country code, and checks the cell against the model's grid. It then
 * inserts one folder row under a freshly generated id and hands the localized titles to
 * FolderTitle. Finally it builds a row for each app in the folder with EntryBuilder, using the new
 * folder id as the parent, and bulk inserts those rows. A failure inside one folder is printed and
 * the loop moves on to the next folder.
 */
package com.lenovo.launcher.backup;

import android.content.ContentValues;
import android.content.Context;

import com.lenovo.launcher.FolderTitle;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.customui.Debug$R2;

import java.util.ArrayList;
import java.util.List;

public class ProfileInteractiveHelper$ReloaderHelper$FolderReloader {
  /**
   * Supplies surelyAddItemInDatabase for every insert here and is also handed to each
   * EntryBuilder.
   */
  final ProfileInteractiveHelper$ReloaderHelper helper;
  private Context context;

  public ProfileInteractiveHelper$ReloaderHelper$FolderReloader(ProfileInteractiveHelper$ReloaderHelper helper,
      Context context)
  {
    this.helper = helper;
    this.context = null;
    this.context = context;
  }

  /**
   * Reads an Android system property by reflection on the SystemProperties class. A reflection
   * failure, a null result and an empty value all come back as null, so the caller treats them the
   * same way: no country code.
   */
  private static String readSystemProperty(String key)
  {
    try {
      Object value = Class.forName("android.os.SystemProperties")
        .getMethod("get", String.class).invoke(null, key);
      return ((value == null) || "".equals(value)) ? null : value.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns false only when a folder's app rows fail to insert, which also abandons the folders
   * after it. A failed folder row or any exception inside a folder still lets the loop finish and
   * return true.
   */
  public boolean process(InfoFactory$ProfileInfo info)
  {
    Debug$R2.echo("FolderReloader.process");
    List folders = info.folders;

    AttributesManager mManager = new AttributesManager(
      info);

    for (int i = 0; i < folders.size(); i++) {
      InfoFactory$FolderInfo folderInfo = (InfoFactory$FolderInfo)folders.get(i);
      try
      {
        // The config "title" is the default and is kept whenever no localized entry matches.
        String realtitle = mManager.getAttributeByName(
          folderInfo.config, "title").getAttrValue();

        // Prefer the title localized for this device's country code
        String myCountryCode = readSystemProperty("ro.product.countrycode");
        // The loop does not stop at the first hit, and the comparison ignores case. So when
        // several entries match, the last one wins: with device code "en" and entries [en:A,
        // EN:B], the title becomes "B".
        if ((folderInfo.titleList != null) && (folderInfo.titleList.size() > 0) && 
          (myCountryCode != null)) {
          for (int idx = 0; idx < folderInfo.titleList.size(); idx++) {
            InfoFactory$TitleInfo ti = (InfoFactory$TitleInfo)folderInfo.titleList
              .get(idx);
            if (ti != null) {
              String code = mManager.getAttributeByName(
                ti, "countrycode").getAttrValue();
              if ((code != null) && (code.equalsIgnoreCase(myCountryCode))) {
                realtitle = mManager.getAttributeByName(ti, 
                  "value").getAttrValue();
              }
            }
          }
        }

        // cellX, cellY, screen and container must each be present and non-empty, or the folder is
        // silently skipped with no row written. A non-numeric value makes parseInt throw, and the
        // outer catch then skips just this folder.
        String str = mManager.getAttributeByName(
          folderInfo.config, "cellX").getAttrValue();
        if ((str != null) && (!str.equals(""))) {
          int cellX = Integer.parseInt(str);

          str = mManager.getAttributeByName(
            folderInfo.config, "cellY").getAttrValue();
          if ((str != null) && (!str.equals(""))) {
            int cellY = Integer.parseInt(str);

            // A folder is always 1x1, so the check is passed the far edge, cell plus span. The
            // widget loaders use the same form with their real spans. For example, cell (3, 4) is
            // checked as (4, 5).
            if (!LauncherAppState.getInstance().getModel()
                .judgeGridIsValid(cellX + 1, cellY + 1)) {
              Debug$R2.echo("FolderReloader.process return false");
            } else {
            str = mManager.getAttributeByName(
              folderInfo.config, "screen").getAttrValue();
            if ((str != null) && (!str.equals(""))) {
              int screen = Integer.parseInt(str);

              str = mManager.getAttributeByName(
                folderInfo.config, "container")
                .getAttrValue();
              if ((str != null) && (!str.equals(""))) {
                // "desktop" maps to -100 and "hidden" to -102, both case-insensitively; any other
                // non-empty value maps to -101.
                int container = -1;
                if (str.equalsIgnoreCase("desktop")) {
                  container = -100;
                } else if (str.equalsIgnoreCase("hidden")) {
                  container = -102;
                } else {
                  container = -101;
                }

                long id = -1L;

                ContentValues mValues = new ContentValues();

                // The id is generated before the insert so the same value can serve as the parent
                // for the app rows, the FolderTitle entries and the game-folder id.
                id = LauncherAppState.getLauncherProvider().generateNewItemId();

                mValues.put("_id", Long.valueOf(id));
                mValues.put("cellX", Integer.valueOf(cellX));
                mValues.put("cellY", Integer.valueOf(cellY));
                mValues.put("spanX", Integer.valueOf(1));
                mValues.put("spanY", Integer.valueOf(1));
                mValues.put("screen", Integer.valueOf(screen));
                mValues.put("container", Integer.valueOf(container));
                mValues.put("itemType", Integer.valueOf(2));
                mValues.put("title", realtitle);

                ContentValues[] cvs = { mValues };

                // If the folder row is not inserted, its titles, game-folder flag and apps are all
                // skipped. The loop still continues with the next folder.
                if (!this.helper.surelyAddItemInDatabase(this.context, cvs)) {
                  Debug$R2.echo("FolderReloader.process, add db , return false---id:" + id);
                } else {

                str = mManager.getAttributeByName(
                  folderInfo.config, "gameFolder")
                  .getAttrValue();
                // Only the exact lowercase string "true" marks the folder as the game folder.
                if ((str != null) && (str.equals("true"))) {
                  BackupManager.setGameFolderID(id);
                }

                if ((folderInfo.titleList != null) && 
                  (folderInfo.titleList.size() > 0)) {
                  // Both arrays are sized to the whole title list but filled only with entries
                  // whose code and value are both non-null. Skipped entries leave trailing null
                  // slots, and the arrays are passed to FolderTitle.insert with those nulls in
                  // place.
                  String[] countryCodes = new String[folderInfo.titleList
                    .size()];
                  String[] titleValues = new String[folderInfo.titleList
                    .size()];
                  int numTitles = 0;
                  for (int idx = 0; idx < folderInfo.titleList.size(); idx++) {
                    InfoFactory$TitleInfo ti = (InfoFactory$TitleInfo)folderInfo.titleList
                      .get(idx);
                    if (ti != null) {
                      String code = mManager.getAttributeByName(
                        ti, "countrycode").getAttrValue();
                      String value = mManager.getAttributeByName(
                        ti, "value").getAttrValue();
                      if ((code != null) && (value != null)) {
                        countryCodes[numTitles] = code;
                        titleValues[numTitles] = value;
                        ++numTitles;
                      }
                    }
                  }

                  for (int idx = 0; idx < numTitles; ++idx) {
                    String code = countryCodes[idx];
                    String value = titleValues[idx];
                  }

                  FolderTitle.insert(
                    LauncherAppState.getLauncherProvider(), id,
                    titleValues, countryCodes);
                }

                // Each app is wrapped as a QuickEntryInfo that shares the app's attribute list,
                // name and key. This lets EntryBuilder treat it like a quick entry, with the
                // folder id as its container.
                int count = folderInfo.appList.folderApps.size();

                List valueList = new ArrayList();

                for (int idx = 0; idx < count; idx++)
                {
                  // A fresh builder per app, because getValues returns the values of the single
                  // item the builder last prepared.
                  EntryBuilder builder = new EntryBuilder(this.helper, this.context, info);

                  InfoFactory$AppInfo appInfo = (InfoFactory$AppInfo)folderInfo.appList.folderApps
                    .get(idx);
                  InfoFactory$QuickEntryInfo quickEntryInfo = new InfoFactory$QuickEntryInfo(InfoFactory.INSTANCE);
                  quickEntryInfo.attrList = appInfo.attrList;
                  quickEntryInfo.name = appInfo.name;
                  quickEntryInfo.setKey(appInfo.getKey());

                  // Apps that prepareValues rejects are left out without failing the folder.
                  if (builder.prepareValues(mManager, quickEntryInfo, Long.valueOf(id)))
                  {
                    valueList.add(builder.getValues());
                  }
                }
                try
                {
                  if (valueList.size() > 0)
                  {
                    ContentValues[] valuesList = new ContentValues[valueList.size()];
                    valuesList = (ContentValues[])valueList.toArray(valuesList);

                    // When the app rows fail to insert, the folder row stays in the table but
                    // process stops here with false.
                    if (!this.helper.surelyAddItemInDatabase(this.context, valuesList)) {
                      Debug$R2.echo("FolderReloader return false");
                      return false;
                    }
                  }
                }
                catch (Exception e)
                {
                  // An exception from the app insert is only logged; the folder loop carries on.
                  Debug$R2.echo("FolderReloader return false 2");
                }
                }
              }
            }
            }
          }
        }
      }
      catch (Exception e)
      {
        // Catches parse and attribute failures for this folder alone, so later folders are still
        // restored.
        e.printStackTrace();
      }
    }
    return true;
  }
}
