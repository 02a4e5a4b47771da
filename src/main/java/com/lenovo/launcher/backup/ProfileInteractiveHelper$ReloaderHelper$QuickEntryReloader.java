/*
 * Restores a profile's quick entries as launcher rows. Each entry goes through its own
 * EntryBuilder with -1 as the parent value, where FolderReloader passes a folder id, and entries
 * the builder rejects are dropped. All accepted rows are bulk inserted at once. The result is true
 * when the insert succeeds or there was nothing to insert, and false when the insert fails or
 * throws.
 */
package com.lenovo.launcher.backup;

import android.content.ContentValues;
import android.content.Context;

import com.lenovo.launcher.customui.Debug$R2;
import com.lenovo.launcher.customui.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileInteractiveHelper$ReloaderHelper$QuickEntryReloader {
  /**
   * Supplies each EntryBuilder and the bulk insert.
   */
  final ProfileInteractiveHelper$ReloaderHelper helper;
  private Context context;

  public ProfileInteractiveHelper$ReloaderHelper$QuickEntryReloader(ProfileInteractiveHelper$ReloaderHelper helper,
      Context context)
  {
    this.helper = helper;
    this.context = null;
    this.context = context;
  }

  public boolean process(InfoFactory$ProfileInfo info)
  {
    // Starts false so that both the failed insert and the exception path return false without
    // setting it.
    boolean result = false;
    List entries = info.quickentries;
    Debug$R2.echo("----------QuickEntryReloader.process----------entries size:" + entries.size());

    LogHelper.getInstance(this.context).writeLogger("restore, entries size:" + entries.size());

    AttributesManager attrManager = new AttributesManager(info);

    List valueList = new ArrayList();
    for (int i = 0; i < entries.size(); ++i)
    {
      EntryBuilder builder = new EntryBuilder(this.helper, this.context, info);
      InfoFactory$QuickEntryInfo entry = (InfoFactory$QuickEntryInfo)entries
        .get(i);

      // A rejected entry is left out quietly and does not change the result.
      if (builder.prepareValues(attrManager, entry, Long.valueOf(-1L)))
      {
        valueList.add(builder.getValues());
      }
    }

    try
    {
      Debug$R2.echo("QuickEntryReloader--------valueList size:" + valueList.size());
      LogHelper.getInstance(this.context).writeLogger("restore, valueList size:" + valueList.size());
      // An empty valueList skips the insert and falls through to the else branch, so zero entries
      // still give true.
      if ((valueList.size() > 0) && 
        (!this.helper.surelyAddItemInDatabase(this.context, 
          (ContentValues[])valueList.toArray(new ContentValues[0])))) {
        Debug$R2.echo("------QuickEntryReloader return false------");
        LogHelper.getInstance(this.context).writeLogger("restore, QuickEntryReloader return false");
      } else {
        result = true;
      }
    } catch (Exception e) {
      Debug$R2.echo("-----QuickEntryReloader return false 2------");
      LogHelper.getInstance(this.context).writeLogger("restore, QuickEntryReloader return false 2");
    }

    return result;
  }
}
