/*
 * Captures a bitmap for one launcher item and hands it to a SnapshotSaver thread as
 * "<folderPath>/<id>.png". itemType picks the source. Type 1 reads the item's favorites row and
 * tries several icon sources in order. Type 2 uses the bitmap passed in. Type 0 finds the item's
 * view on the workspace page or hotseat and draws it, unless itemTypeDirectly is 4 and a bitmap
 * was passed. Type -1 and unknown types save nothing and return true, and types 0 and 1 need the
 * context to be a Launcher.
 */
package com.lenovo.launcher.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lenovo.launcher.CellLayout;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.ShortcutAndWidgetContainer;
import com.lenovo.launcher.Workspace;
import com.lenovo.launcher.customui.Debug$R2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProfileInteractiveHelper$SnapShotHelper {
  Context context = null;

  /**
   * Factory that holds the given context for the snapshot calls below.
   */
  public static ProfileInteractiveHelper$SnapShotHelper newInstance(Context context)
  {
    return new ProfileInteractiveHelper$SnapShotHelper(context);
  }

  private ProfileInteractiveHelper$SnapShotHelper(Context context) {
    this.context = context;
  }

  /**
   * Returning true means the save was scheduled or there was nothing to save; it does not mean the
   * file is written. Some failures return false, such as a missing layout child or a bitmap that
   * cannot be created.
   */
  public boolean saveItemInfoSnapshot(long id, int cellX, int cellY, int spanX, int spanY, int screen, long containerDirectly, String folderPath, int itemType, int itemTypeDirectly, Bitmap quickFetchBitmap)
  {
    if (itemType == -1) {
      Debug$R2.echo("saveItemInfoSnapshot, No need to snap---return!");
      return true;
    }
    try
    {
      Map snapshots = new HashMap();

      String filePath = null;

      Debug$R2.echo("saveItemInfoSnapshot,screen:" + screen + ", cellX:" + cellX + ", cellY:" + cellY + ", spanX:" + spanX + ", spanY:" + spanY + ", containerDirectly:" + containerDirectly);

      Debug$R2.echo("saveItemInfoSnapshot, the type is : " + itemType + ", quickFetchBitmap:" + quickFetchBitmap);

      switch (itemType)
      {
      case 1:
      {
        Intent intent = null;
        Bitmap baseSnapShot = null;
        // Looks up only the columns the icon sources need, for the single row with this id.
        Cursor cursor = this.context.getContentResolver().query(
          ConstantPasser$Favorites.CONTENT_URI_NO_NOTIFICATION, new String[] { "intent", "icon", "iconPackage", "iconResource" }, "_id=?", 
          new String[] { String.valueOf(id) }, null);
        try
        {
          if (cursor.moveToFirst())
          {
            String str = cursor.getString(cursor
              .getColumnIndex("intent"));
            // A null or unparsable intent string throws. The catch below logs it, nothing is put
            // in the map, and the method still returns true.
            intent = Intent.parseUri(str, 0);

            PackageManager pm = this.context.getPackageManager();

            // Icon sources in order: icon resource, activity icon, stored blob, fallback icon
            try {
              int iconPackageIndex = cursor
                .getColumnIndex("iconPackage");
              int iconResourceIndex = cursor
                .getColumnIndex("iconResource");

              String iconPackage = cursor.getString(iconPackageIndex);
              String iconResource = cursor.getString(iconResourceIndex);

              Context resendContext = this.context.createPackageContext(
                iconPackage, 3);

              Resources resources = pm.getResourcesForApplication(iconPackage);
              // getIdentifier resolves a fully qualified resource name and returns 0 when it is
              // not found.
              int resId = resources.getIdentifier(iconResource, null, null);

              Debug$R2.echo("saveItemInfoSnapshot, shortcut---iconPackage:" + iconPackage + ", resId: + resId");
              try
              {
                Drawable baseDrawable1 = Utilities.findDrawableById(
                  resources, resId, resendContext);
                baseSnapShot = Utilities.newInstance().drawableToBitmap(baseDrawable1);
              }
              catch (Exception e) {
                // The activity icon is tried here only when a resource id was found but could not
                // be loaded.
                if (resId != 0) {
                  Drawable baseDrawable2 = pm.getActivityIcon(intent);
                  baseSnapShot = Utilities.newInstance().drawableToBitmap(baseDrawable2);
                }
              }

              Debug$R2.echo("saveItemInfoSnapshot, shortcut---bmp:" + baseSnapShot);
            }
            catch (Exception fault) {
              Debug$R2.echo("Profile Exception 0");
            }

            Debug$R2.echo("saveItemInfoSnapshot, shortcut 2 ---bmp:" + baseSnapShot);

            // The second source applies only to MAIN intents in the LAUNCHER category; other
            // shortcuts go on to the stored blob.
            if (baseSnapShot == null) {
              try {
                String action = intent.getAction();
                Set categories = intent.getCategories();

                if (("android.intent.action.MAIN".equals(action)) && 
                  (categories != null) && 
                  (categories.contains("android.intent.category.LAUNCHER")))
                {
                  Drawable baseDrawable3 = pm.getActivityIcon(intent);
                  baseSnapShot = Utilities.newInstance().drawableToBitmap(baseDrawable3);
                }
              }
              catch (Exception e)
              {
                Debug$R2.echo("Profile Exception 1");
              }
            }

            Debug$R2.echo("saveItemInfoSnapshot, shortcut 3 ---bmp:" + baseSnapShot);

            // A null blob makes decodeByteArray's length access throw. Throwable is caught, so the
            // next source still runs.
            if (baseSnapShot == null) {
              try {
                int iconIndex = cursor.getColumnIndex("icon");
                byte[] data = cursor.getBlob(iconIndex);
                baseSnapShot = BitmapFactory.decodeByteArray(data, 0, 
                  data.length);
              }
              catch (Throwable e)
              {
                Debug$R2.echo("Profile Exception 2");
              }
            }

            Debug$R2.echo("saveItemInfoSnapshot, shortcut 4 ---bmp:" + baseSnapShot);

            if (baseSnapShot == null)
            {
              // The last resort always yields a bitmap, but it needs the context to be a Launcher.
              baseSnapShot = ((Launcher)this.context)
                .getModel().getFallbackIcon();
            }

            filePath = folderPath + File.separator + id + ".png";
            snapshots.put(filePath, baseSnapShot);
          } else {
            // With no matching row, the map stays empty, yet the saver thread is still started.
            filePath = null;
          }
        }
        catch (Exception e)
        {
          Debug$R2.echo("Profile Exception 3");
        } finally {
          cursor.close();
        }
        break;
      }
      case 2:
        Debug$R2.echo("Check folder snapshot saving . ");

        // A folder snapshot is saved only when the caller passed one in.
        if (quickFetchBitmap != null)
        {
          String folderSnapshotPath = folderPath + File.separator + id + ".png";
          Debug$R2.echo("Save folder snapshot to: " + folderSnapshotPath);
          snapshots.put(folderSnapshotPath, quickFetchBitmap);
        }

        break;
      case 0:
      {
        Bitmap midSnapshot = null;
        View item = null;
        try {
          ShortcutAndWidgetContainer slot_container = null;
          CellLayout slot = null;

          // -100 selects the workspace page for the screen id and -101 the hotseat. Any other
          // value leaves slot null, size 0 and found false, which returns true without saving.
          if (containerDirectly == -100L) {
            Workspace workspace = ((Launcher)this.context).getWorkspace();
            int pageIndex = workspace.getPageIndexForScreenId(screen);
            Debug$R2.echo("saveItemInfoSnapshot, screen:" + screen + ", pageIndex:" + pageIndex);
            slot = (CellLayout)workspace.getChildAt(pageIndex);
            Debug$R2.echo("saveItemInfoSnapshot, widget--getChidkAt from workspace");
          }
          else if (containerDirectly == -101L) {
            slot = ((Launcher)this.context)
              .getHotseat().getLayout();
          }
          Debug$R2.echo("saveItemInfoSnapshot, widget---cellLayout:" + slot);
          int size;
          try {
            if (slot != null)
              slot_container = (ShortcutAndWidgetContainer)slot
                .getChildAt(0);
            size = slot_container != null ? slot_container
              .getChildCount() : 0;
          }
          catch (Exception e) {
            Debug$R2.echo("saveItemInfoSnapshot, get CellLayout child exception!");
            return false;
          }
          Debug$R2.echo("saveItemInfoSnapshot, widget---shortcutAndWidgetContainer:" + slot_container);
          boolean found = false;
          // Look for the visible or animating view occupying the item's cells
          for (int i = size - 1; i >= 0; --i)
          {
            item = slot_container.getChildAt(i);
            CellLayout.LayoutParams tag = (CellLayout.LayoutParams)item.getLayoutParams();
            // A view matches only if it is visible (value 0 is View.VISIBLE) or still animating,
            // and its cell and span equal the requested ones exactly. The search runs from the
            // last child backwards.
            if (((item
              .getVisibility() != 0) && 
              (item.getAnimation() == null)) || 
              (cellX != tag.cellX) || 
              (cellY != tag.cellY) || 
              (spanX != tag.cellHSpan) || 
              (spanY != tag.cellVSpan))
              continue;
            found = true;
            break;
          }

          Debug$R2.echo("saveItemInfoSnapshot, widget--Widget snap bitmap found:" + found);
          if (found == false) {
            return true;
          }
          // For itemTypeDirectly 4 the passed bitmap is used. If that bitmap is null, the view is
          // drawn below instead.
          if (itemTypeDirectly == 4)
          {
            midSnapshot = quickFetchBitmap;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
          Debug$R2.echo("saveItemInfoSnapshot, get widget view exception!");
          return false;
        }

        try
        {
          if (midSnapshot == null)
          {
            // Scales a 1x1 bitmap up to the view's size to get a drawable surface. A zero-width
            // view makes createScaledBitmap throw, which returns false.
            midSnapshot = Bitmap.createBitmap(1, 1, 
              Bitmap.Config.ARGB_8888);
            midSnapshot = Bitmap.createScaledBitmap(midSnapshot, 
              item.getWidth(), item
              .getHeight(), true);

            Canvas c = new Canvas(midSnapshot);

            item.draw(c);
          }
          Debug$R2.echo("saveItemInfoSnapshot, widget---bmp:" + midSnapshot);
        } catch (Throwable e) {
          Debug$R2.echo("saveItemInfoSnapshot, create widget snap bitmap, createScaledBitmap Exception");
          return false;
        }
        Debug$R2.echo("saveItemInfoSnapshot, widget 2---bmp:" + midSnapshot);
        filePath = folderPath + File.separator + id + ".png";
        snapshots.put(filePath, midSnapshot);
        break;
      }
      default:
        return true;
      }
      Debug$R2.echo("Save snapshot : id --> " + id + ", to : " + filePath);

      // Writing happens on the separate "SnapSavingThread", so this method returns as soon as the
      // thread starts.
      SnapshotSaver saver = new SnapshotSaver(this, "SnapSavingThread", snapshots, itemType);
      saver.start();

      return true;
    } catch (Exception e) {
      Debug$R2.echo("Profile Exception 6");
    }
    return false;
  }
}
