/*
 * Holds one folder's row values for the launcher table, together with a position counter that
 * walks grid cells in reading order across screens. The constructor sizes the counter from the
 * workspace column and row counts in resources. The counter and the row fields are independent.
 * toValues writes only what the setters stored, so a position from getPosHelper reaches the row
 * only if it is passed to setCellX, setCellY and setScreen.
 */
package com.lenovo.launcher.apptag;

import android.content.ContentValues;
import android.content.Context;

import com.lenovo.launcherhdmarket.R;

public class FolderValues {
    private long id; // _id
    private int cellX;
    private int cellY;
    private int screen;
    private int container;
    private String title;
    private NewPosHelper mNewPosHelper;

    public FolderValues(Context ctx) {
    	int maxColumns = ctx.getResources().getInteger(R.integer.workspace_apps_numcolumns);
        int maxRows = ctx.getResources().getInteger(R.integer.workspace_apps_numrows);
        // Starting at cellX -1 makes the first makeNewPos land on cell (0, 0) of screen 0.
        mNewPosHelper = new NewPosHelper(0, -1, 0, maxRows, maxColumns);
    }
    
    /**
     * Returns true only when the counter stands on the last grid cell, meaning the bottom row and
     * last column. For example, with 4 columns and 4 rows that cell is (3, 3). The grid sizes are
     * read from resources again on each call.
     */
    public boolean outOfRange(Context ctx) {
    	int maxColumns = ctx.getResources().getInteger(R.integer.workspace_apps_numcolumns);
        int maxRows = ctx.getResources().getInteger(R.integer.workspace_apps_numrows);
        if (mNewPosHelper.getCurrentCellY() + 1 >= maxRows && mNewPosHelper.getCurrentCellX() + 1 >= maxColumns) {
            return true;
        }
        return  false;
    }

    public NewPosHelper getPosHelper() {
        return mNewPosHelper;
    }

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

    public void setContainer(int container) {
        this.container = container;
    }    

    public void setTitle(String title) {
        this.title = title;
    }
    
    public long getId() {
        return this.id;
    }
    
    public ContentValues toValues() {
        ContentValues v = new ContentValues();

        v.put("_id", id);
        v.put("cellX", cellX);
        v.put("cellY", cellY);
        v.put("spanX", 1);
        v.put("spanY", 1);
        v.put("screen", screen);
        v.put("container", container);
        // The item type is fixed at 2 for every folder row, and no intent or icon columns are
        // written.
        v.put("itemType", 2);
        v.put("title", title);
        return v;
    }

    public static class NewPosHelper {
        private int currentScreen;
        private int currentCellX;
        private int currentCellY;
        private final int maxRows;
        private final int maxColumns;

        public NewPosHelper(int currentScreen, int currentCellX, int currentCellY, int maxRows, int maxColumns) {
            this.currentScreen = currentScreen;
            this.currentCellX = currentCellX;
            this.currentCellY = currentCellY;
            this.maxRows = maxRows;
            this.maxColumns = maxColumns;
        }

        public int getCurrentScreen() {
            return currentScreen;
        }

        public int getCurrentCellX() {
            return currentCellX;
        }

        public int getCurrentCellY() {
            return currentCellY;
        }

        /**
         * Moves one cell right. At the last column it wraps to the start of the next row, and
         * after the last row it moves to cell (0, 0) of the next screen. For example, with 4
         * columns and 4 rows, (3, 0) becomes (0, 1) and (3, 3) becomes (0, 0) on screen + 1.
         */
        public void makeNewPos() {
            if (currentCellX + 1 >= maxColumns) {
                if (currentCellY + 1 >= maxRows) {
                    currentScreen++;
                    currentCellX = 0;
                    currentCellY = 0;
                } else {
                    currentCellX = 0;
                    currentCellY++;
                }
            } else {
                currentCellX++;
            }
        }


    }

}
