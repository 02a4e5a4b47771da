package com.lenovo.launcher;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder on the desktop or hotseat (also the hidden-apps folder); its views follow the
 * contents through FolderListener.
 */
public class FolderInfo extends ItemInfo {

    /**
     * Whether this folder has been opened
     */
    public boolean opened;

    /**
     * The apps and shortcuts
     */
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    /**
     * Listeners are called in the order they were added. Each change notifies all of them, and
     * add, remove and removeAll then call itemsChanged. Unbind clears the list.
     */
    ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    /**
     * Add an app or shortcut
     */
    public void add(ShortcutInfo item) {
        // contents is updated before any listener runs, so listeners see the new state.
        contents.add(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAdd(item);
        }
        itemsChanged();
    }

    /**
     * Remove an app or shortcut. Does not change the DB.
     */
    public void remove(ShortcutInfo item) {
        // ArrayList.remove drops only the first equal entry. Listeners get onRemove even when the
        // item was not in contents.
        contents.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item);
        }
        itemsChanged();
    }

    /**
     * Empties the folder. Does not change the DB.
     */
    public void removeAll() {
        contents.clear();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemoveAll();
        }
        itemsChanged();
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Stored as a String, and a null title is written as null.
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, title != null ? title.toString() : null);
    }

    public void setTitle(CharSequence title) {
        // Only listeners hear of this; itemsChanged is not called and nothing is written to the DB
        // here.
        this.title = title;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTitleChanged(title);
        }
    }

    void addListener(FolderListener listener) {
        listeners.add(listener);
    }

    void removeListener(FolderListener listener) {
        listeners.remove(listener);
    }

    void itemsChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemsChanged();
        }
    }

    /**
     * A recommended item inside changed state: the folder views redraw their contents.
     */
    @Override
    void notifyRecommendStatusChange() {
        itemsChanged();
    }

    @Override
    void unbind() {
        super.unbind();
        // After unbind, later changes reach no listener until addListener is called again.
        listeners.clear();
    }

    @Override
    public String toString() {
        return "FolderInfo(id=" + this.id + " type=" + this.itemType
                + " container=" + this.container + " screen=" + screenId
                + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX
                + " spanY=" + spanY + " dropPos=" + dropPos + ")";
    }

    interface FolderListener {
        public void onAdd(ShortcutInfo item);
        public void onRemove(ShortcutInfo item);
        public void onRemoveAll();
        public void onTitleChanged(CharSequence title);
        public void onItemsChanged();
    }
}
