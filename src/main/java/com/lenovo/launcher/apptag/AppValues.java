/*
 * Collects one launcher item's column values through setters and turns them into a ContentValues
 * row keyed by column name, so a caller can fill an instance field by field and then insert or
 * update a table row with it.
 */
package com.lenovo.launcher.apptag;

import android.content.ContentValues;

public class AppValues {
    private long id; // _id
    private int cellX;
    private int cellY;
    private int screen;
    private long container;
    private int itemType;
    private String intent;
    private String title;
    private int iconType;
    private String iconResource;
    private String iconPackage;
    private int hasActiveIcon;
    private int subItemType;

    public void setId(long id) {
        this.id = id;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setIconResource(String iconResource) {
        this.iconResource = iconResource;
    }

    public void setIconPackage(String iconPackage) {
        this.iconPackage = iconPackage;
    }

    public void setHasActiveIcon(int hasActiveIcon) {
        this.hasActiveIcon = hasActiveIcon;
    }

    public void setSubItemType(int subItemType) {
        this.subItemType = subItemType;
    }

    /**
     * Builds a new ContentValues on each call. Fields that were never set go in as Java defaults:
     * 0 for the numeric columns and null for the String columns.
     */
    public ContentValues toValues() {
        ContentValues v = new ContentValues();

        v.put("_id", id);
        v.put("cellX", cellX);
        v.put("cellY", cellY);
        // Every item is stored as occupying exactly one cell, whatever position the setters were
        // given.
        v.put("spanX", 1);
        v.put("spanY", 1);
        v.put("screen", screen);
        v.put("container", container);
        v.put("itemType", itemType);
        v.put("intent", intent);
        v.put("title", title);
        v.put("iconType", iconType);
        v.put("iconResource", iconResource);
        v.put("iconPackage", iconPackage);
        v.put("hasActiveIcon", hasActiveIcon);
        v.put("subItemType", subItemType);
        return v;
    }

}
