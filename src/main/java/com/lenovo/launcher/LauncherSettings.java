package com.lenovo.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Settings related utilities.
 */
public class LauncherSettings {

    /**
     * Columns shared by the favorites, applications, cache and folder history tables. Constants
     * here are interface fields, so they are public even without the modifier.
     */
    public interface BaseLauncherColumns extends ChangeLogColumns {
        /**
         * Descriptive name of the item.
         * <P>Type: TEXT</P>
         */
        public static final String TITLE = "title";

        /**
         * The Intent URL of the item.
         * <P>Type: TEXT</P>
         */
        public static final String INTENT = "intent";

        /**
         * The type of the item.
         * <P>Type: INTEGER</P>
         */
        public static final String ITEM_TYPE = "itemType";

        /**
         * The type of the icon .
         * <P>Type: INTEGER</P>
         */
        public static final String ICON_TYPE = "iconType";

        /**
         * The icon package name, if icon type is ICON_TYPE_RESOURCE.
         * <P>Type: TEXT</P>
         */
        public static final String ICON_PACKAGE = "iconPackage";

        /**
         * The icon resource id, if icon type is ICON_TYPE_RESOURCE.
         * <P>Type: TEXT</P>
         */
        public static final String ICON_RESOURCE = "iconResource";

        /**
         * The custom icon bitmap, if icon type is ICON_TYPE_BITMAP.
         * <P>Type: BLOB</P>
         */
        public static final String ICON = "icon";

     // The icon type.
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;
        
        // The item type
        static final int ITEM_TYPE_APPLICATION = 0;
        /**
         * Item type values are stored in the itemType column, so existing numbers must not change.
         * Favorites adds further values.
         */
        static final int ITEM_TYPE_SHORTCUT = 1;
    }
    
    /**
     * Through BaseColumns every implementing table also gets _ID and _COUNT.
     */
    interface ChangeLogColumns extends BaseColumns {
        /**
         * The modify time of this item.
         * <P>Type: INT</P>
         */
        public static final String MODIFIED = "modified";
    }
    /**
     * Favorites.
     */
    public static final class Favorites implements BaseLauncherColumns{
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.lenovo.launcherhdmarket.settings/favorites?notify=true");
        
        /**
         * Uses a different authority from CONTENT_URI.
         */
        public static final Uri OLD_CONTENT_URI = Uri.parse(
                "content://com.lenovo.launcher2.settings/favorites?notify=true");
        
        /**
         * Same table as CONTENT_URI, but with notify=false in the query.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse(
                "content://com.lenovo.launcherhdmarket.settings/favorites?notify=false");

        
        // The special containers that are shared between many users of the launcher
        public static final int CONTAINER_DESKTOP = -100;
        /**
         * Special container values are negative and stored in the CONTAINER column, so they must
         * stay fixed.
         */
        public static final int CONTAINER_HOTSEAT = -101;
        public static final int CONTAINER_HIDDEN = -102;

        /**
         * The content:// style URL for a given row, identified by its id.
         *
         * @param id The row id.
         * @param notify True to send a notification is the content changes.
         *
         * @return The unique content URL for the specified row.
         */
        public static Uri getContentUri(long id, boolean notify) {
            // The id and flag are appended as text, e.g. getContentUri(42, false) gives
            // .../favorites/42?notify=false.
            return Uri.parse("content://com.lenovo.launcherhdmarket.settings/favorites/" + id + "?notify=" + notify);
        }

        /**
         * The container holding the favorite
         * <P>Type: INTEGER</P>
         */
        public static final String CONTAINER = "container";

        /**
         * The launcher screen holding the favorite (if container is CONTAINER_DESKTOP)
         * <P>Type: INTEGER</P>
         */
        public static final String SCREEN = "screen";

        /**
         * The X coordinate of the cell holding the favorite
         * (if container is CONTAINER_HOTSEAT or CONTAINER_DESKTOP
         * <P>Type: INTEGER</P>
         */
        public static final String CELLX = "cellX";

        /**
         * The Y coordinate of the cell holding the favorite
         * (if container is CONTAINER_DESKTOP)
         * <P>Type: INTEGER</P>
         */
        public static final String CELLY = "cellY";

        /**
         * The X span of the cell holding the favorite
         * (if container is CONTAINER_DESKTOP)
         * <P>Type: INTEGER</P>
         */
        public static final String SPANX = "spanX";

        /**
         * The Y span of the cell holding the favorite
         * (if container is CONTAINER_DESKTOP)
         * <P>Type: INTEGER</P>
         */
        public static final String SPANY = "spanY";

        public static final String URI = "uri";

        /**
         * AppWidget ID assigned to the item
         * <P>Type: INTEGER</P>
         */
        public static final String APPWIDGET_ID = "appWidgetId";

        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";

        @Deprecated
        public static final String IS_SHORTCUT = "isShortcut";

        public static final String DISPLAY_MODE = "displayMode";
        public static final String HAS_ACTIVE_ICON = "hasActiveIcon";

        public static final String LAST_USE_TIME = "lastUseTime";

        /**
         * The item's sub item type:
         * <P>Type: INTEGER</P>
         *
         * <P>
         * One of {@link #SUB_ITEM_TYPE_GAME},
         * {@link #SUB_ITEM_TYPE_NORMAL_APP}, {@link #SUB_ITEM_TYPE_APP_WIDGET},
         * {@link #SUB_ITEM_TYPE_SHORTCUT} or {@link #SUB_ITEM_TYPE_APP_WIDGET_INSTALL}.
         */
        public static final String SUB_ITEM_TYPE = "subItemType";
        
        /**
         * Column name: the stored text is needConfig, not the constant's name.
         */
        public static final String CONFIGABLE_WIDGET="needConfig";
        
        /**
         * The item type:
         * <p>
         * {@link #ITEM_TYPE_OTHER_WIDGET}
         * {@link #ITEM_TYPE_RECOMMEND_SHORTCUT}
         */
          public static final int ITEM_TYPE_LIVE_FOLDER = 3;
          /**
           * Types 2 to 8 and 999 to 1002 share the itemType column with ITEM_TYPE_APPLICATION (0)
           * and ITEM_TYPE_SHORTCUT (1).
           */
          public static final int ITEM_TYPE_APPWIDGET = 4;
          public static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
          /**
           * Search and photo frame types are offsets from the clock type, giving 1001 and 1002.
           */
          public static final int ITEM_TYPE_WIDGET_SEARCH = ITEM_TYPE_WIDGET_CLOCK+1;
          public static final int ITEM_TYPE_OTHER_WIDGET = 999;
        /**
         * ITEM_TYPE_LAYOUT below has this same value, 5.
         */
        public static final int ITEM_TYPE_COMMEND_APPWIDGET = 5;
        public static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = ITEM_TYPE_WIDGET_CLOCK+2;
        public static final int ITEM_TYPE_COMMEND_SHORTCUT = 6;
        public static final int ITEM_TYPE_LEOSWIDGET = 7;
        public static final int ITEM_TYPE_RECOMMEND_SHORTCUT = 8;
        
        // Special layout information
        public static final int ITEM_TYPE_LAYOUT = 5;
        
        public static final int ITEM_TYPE_FOLDER = 2;

        /**
         * The item's sub item type.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final int SUB_ITEM_TYPE_GAME = 0;

        /**
         * The item's sub item type.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final int SUB_ITEM_TYPE_NORMAL_APP = 1;

        /**
         * The item's sub item type.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final int SUB_ITEM_TYPE_APP_WIDGET = 2;

        /**
         * The item's sub item type.
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final int SUB_ITEM_TYPE_SHORTCUT = 3;

        /**
         * The widget is installed before
         */
    	public static final int SUB_ITEM_TYPE_APP_WIDGET_INSTALL = 4;
    
        
    }

    /**
     * Apps Table
     */
    public static final class Applications implements BaseLauncherColumns{
        /**
         * The content:// style URL for this table
         */
        
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.lenovo.launcherhdmarket.settings/applications");
        /**
         * The cell index .
         * <P>Type: INTEGER</P>
         */
        public static final String CELL_INDEX = "cellIndex";

        /**
         * The display name .
         * <P>Type: TEXT</P>
         */
        public static final String LABEL = "label";
        
        /**
         * The hidden type.
         * <P>Type: INTEGER</P>
         */
        static final String APP_HIDDEN = "hidden";
        
        /**
         * can drag type.
         * <P>Type: INTEGER</P>
         */
        public static final String APP_CAN_DRAG = "canDrag";
        
        /**
         * The component name of the intent.
         * <P>Type: TEXT</P>
         */
        public static final String CLASS = "class";

    }

    /**
     * Cache rows never request change notifications: both the table URI and per-row URIs carry
     * notify=false.
     */
    public static final class Cache  implements BaseLauncherColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.lenovo.launcherhdmarket.settings/cache?notify=false");

        /**
         * The container holding the shortcut
         * <P>Type: INTEGER</P>
         */
        public static final String CONTAINER = "container";

        /**
         * The screen holding the shortcut (if container is CONTAINER_DESKTOP)
         * <P>Type: INTEGER</P>
         */
        public static final String SCREEN = "screen";

        /**
         * The X coordinate of the cell holding the shortcut in the grid
         * (if container is CONTAINER_DESKTOP or CONTAINER_HOTSEAT)
         * <P>Type: INTEGER</P>
         */
        public static final String CELLX = "cellX";

        /**
         * The Y coordinate of the cell holding the shortcut in the grid (if container is CONTAINER_DESKTOP)
         * <P>Type: INTEGER</P>
         */
        public static final String CELLY = "cellY";


        /**
         * The content:// style URL for a given row, identified by its id.
         *
         * @param id The row id.
         *
         * @return The unique content URL for the specified row.
         */
        public static Uri getContentUri(long id) {
            // For example, getContentUri(7) gives .../cache/7?notify=false.
            return Uri.parse("content://com.lenovo.launcherhdmarket.settings/cache/" + id + "?notify=false");
        }
    }

    
    /**
     * Table columns for WorkspaceScreens.
     */
    
    public static final class WorkspaceScreens implements ChangeLogColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.lenovo.launcherhdmarket.settings/workspaceScreens?notify=true");

        /**
         * The rank of the screen in this launcher.
         * <P>Type: INTEGER</P>
         */
        public static final String SCREEN_RANK = "screenRank";
    }
    
    /**
     * Folder history columns; this table also inherits the BaseLauncherColumns set.
     */
    public static final class FolderHistory implements BaseLauncherColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.lenovo.launcherhdmarket.settings/folderhistory");

        /**
         * The folder's key.
         * <P>Type: TEXT</P>
         */
        public static final String PACKAGE = "package";
        
        /**
         * Hides the inherited TITLE with the same value, so both resolve to the title column.
         */
        public static final String TITLE = "title";
        
        public static final String CONTAINER = "container";
        
        public static final String ICON_INDEX = "iconIndex";
        
        public static final String ICON_KEY = "iconKey";
    }
}
