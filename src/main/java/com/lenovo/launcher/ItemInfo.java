package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of every item the launcher places: position in a container (desktop -100, hotseat -101,
 * hidden folder -102 or a folder id), cell span, and the state of a not-yet-installed (dummy)
 * item's download.
 */
public class ItemInfo {

    public static final int NO_ID = -1;

    /**
     * The id in the favorites table.
     */
    public long id = NO_ID;

    /**
     * One of the LauncherSettings.Favorites item types (0 app, 1 shortcut, 2 folder, 4 widget,
     * 8 recommended shortcut, 999 other widgets...).
     */
    public int itemType;

    /**
     * 0 game, 1 normal app, 2 dummy widget to download, 3 shortcut, 4 dummy widget to pick,
     * -1 bound widget.
     */
    public int subItemType = 1;

    public long container = NO_ID;

    public long screenId = -1;

    public int cellX = -1;
    public int cellY = -1;

    public int spanX = 1;
    public int spanY = 1;

    public int minSpanX = 1;
    public int minSpanY = 1;

    /**
     * Slot of the item in a dock view.
     */
    public int dockCellX = -1;

    /**
     * Set when the item moved and its row still has to be written.
     */
    public boolean requiresDbUpdate = false;

    public CharSequence title;

    /**
     * Drop position of a pending drop, for logging only.
     */
    public int[] dropPos = null;

    public boolean isStartDownload = false;
    public boolean isDownloadPause = false;
    public boolean isRealDownload = false;
    public boolean installLock = false;
    public int downloadProgress = 0;

    public ItemInfo() {
    }

    ItemInfo(ItemInfo info) {
        copyInfo(info);
    }

    /**
     * Copies the position, type and download state; the title is left to the subclasses.
     */
    void copyInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        subItemType = info.subItemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        dockCellX = info.dockCellX;
        isStartDownload = info.isStartDownload;
        isDownloadPause = info.isDownloadPause;
        isRealDownload = info.isRealDownload;
        installLock = info.installLock;
        downloadProgress = info.downloadProgress;
    }

    protected Intent getIntent() {
        return null;
    }

    /**
     * Writes the fields of this base class into the values of a favorites row.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        values.put(LauncherSettings.Favorites.SUB_ITEM_TYPE, subItemType);
    }

    public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
    }

    /**
     * PNG bytes of the bitmap, or null when it cannot be written.
     */
    static byte[] flattenBitmap(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("Favorite", "Could not write icon");
            return null;
        }
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            byte[] data = flattenBitmap(bitmap);
            values.put(LauncherSettings.BaseLauncherColumns.ICON, data);
        }
    }

    /**
     * Tells the views showing a recommended (dummy) item that its state changed.
     */
    void notifyRecommendStatusChange() {
    }

    /**
     * Drops the references to views once the item is removed from the desktop.
     */
    void unbind() {
    }

    @Override
    public String toString() {
        return "Item(id=" + this.id + " type=" + this.itemType + " container=" + this.container
            + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX
            + " spanY=" + spanY + " dropPos=" + dropPos + ")";
    }
}
