package com.lenovo.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.launcherhdmarket.R;

/**
 * The icon of a folder on a page, in the hotseat or in an edit-mode dock.
 * <p>
 * Launcher (and the dock layouts) only call {@link #fromXml} and place the returned view where
 * the FolderInfo says (Workspace.addInScreen registers it as a drop target). The icon creates
 * and binds its folder panel itself: a tap opens the panel over the DragLayer; in edit mode a tap
 * asks whether to dismiss the folder (its apps go to the desktop); an app dropped on the icon
 * joins the folder.
 */
public abstract class BaseFolderIcon extends LinearLayout implements FolderInfo.FolderListener,
        DropTarget, View.OnClickListener {

    /**
     * The ring drawn around a folder icon while an item is held over it; the dock views keep the
     * rings they show.
     */
    public static class FolderRingAnimator {
    }

    protected Launcher mLauncher;
    protected FolderInfo mInfo;
    protected BaseFolder mFolder;
    private AlertDialog mDeleteDialog;

    public BaseFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the icon, creates its folder panel (R.layout.user_folder) and binds both to
     * folderInfo. The caller adds the icon to parent.
     */
    static BaseFolderIcon fromXml(int resId, Launcher launcher, ViewGroup parent,
            FolderInfo folderInfo, IconCache iconCache) {
        // The view is inflated against parent for its layout params but not attached; the caller
        // adds it.
        BaseFolderIcon icon = (BaseFolderIcon) LayoutInflater.from(launcher).inflate(resId,
                parent, false);
        icon.mLauncher = launcher;
        icon.mInfo = folderInfo;
        icon.setTag(folderInfo);
        // The icon is its own click listener; see onClick for the edit-mode branch.
        icon.setOnClickListener(icon);

        BaseFolder folder = BaseFolder.fromXml(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        // A reload binds a new panel for the same folder; the old one leaves the cache.
        folder.removeDuplicateInfoFromCache();
        icon.mFolder = folder;

        // From here on the icon is told about adds, removes and renames of the folder.
        folderInfo.addListener(icon);
        // The listener reports only later changes, so the title and preview are set once here.
        icon.onTitleChanged(folderInfo.title);
        icon.onItemsChanged();
        return icon;
    }

    public BaseFolder getFolder() {
        return mFolder;
    }

    /** The part showing the apps inside; dismissed apps fly out from there. */
    public abstract View getPreviewBackground();

    /** The title shown under the preview: the folder's name, or the default name. */
    protected CharSequence getDisplayTitle() {
        // A null, empty or whitespace-only name shows the default folder name.
        if (mInfo.title == null || mInfo.title.toString().trim().length() == 0) {
            return getResources().getString(R.string.folder_name);
        }
        return mInfo.title;
    }

    @Override
    public void onClick(View v) {
        // In edit mode a tap offers to dismiss the folder and does not open it.
        if (mLauncher.getWorkspace().isInEditViewMode()) {
            showDeleteDialog();
        } else {
            openFolder();
        }
    }

    /** Shows the folder panel over the DragLayer, unless a folder is already open. */
    public void openFolder() {
        // A tap is ignored while this folder is open, while a folder animation runs, or while any
        // folder is open. This keeps at most one panel on screen.
        if (mInfo.opened || mLauncher.isFolderAnimating()
                || mLauncher.getWorkspace().getOpenFolder() != null) {
            return;
        }
        // A view can have only one parent; adding the panel while it is still attached elsewhere
        // would throw IllegalStateException.
        if (mFolder.getParent() != null) {
            ((ViewGroup) mFolder.getParent()).removeView(mFolder);
        }
        mLauncher.getDragLayer().addView(mFolder, new DragLayer.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Marked opened before the animation starts, so a second tap during it is ignored.
        mInfo.opened = true;
        mFolder.animateOpen(null);
    }

    private void showDeleteDialog() {
        // Repeated taps do not stack dialogs while one is showing.
        if (isDeleteFolderDialogShowing()) {
            return;
        }
        mDeleteDialog = new AlertDialog.Builder(mLauncher)
                .setTitle(getDisplayTitle())
                .setMessage(R.string.folder_dismiss_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mFolder.dismissFolder();
                    }
                })
                .create();
        mDeleteDialog.show();
    }

    public boolean isDeleteFolderDialogShowing() {
        return mDeleteDialog != null && mDeleteDialog.isShowing();
    }

    public void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    // ---- FolderInfo.FolderListener: the icon follows the folder's contents and name ----

    public void onAdd(ShortcutInfo item) {
        onItemsChanged();
    }

    public void onRemove(ShortcutInfo item) {
        onItemsChanged();
    }

    public void onRemoveAll() {
        onItemsChanged();
    }

    // ---- DropTarget: apps and shortcuts dropped on the icon join the folder ----

    public boolean isDropEnabled() {
        // isShown is also false when an ancestor is hidden, so a folder on a hidden page takes no
        // drops.
        return getVisibility() == VISIBLE && isShown();
    }

    public boolean acceptDrop(DragObject d) {
        if (!(d.dragInfo instanceof ShortcutInfo || d.dragInfo instanceof AppInfo)) {
            return false;
        }
        ItemInfo item = (ItemInfo) d.dragInfo;
        // Only apps and shortcuts are accepted, and only when they are not in this folder yet and
        // the folder has room.
        return (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
                && !mInfo.contents.contains(item) && !mFolder.isFull();
    }

    public void onDrop(DragObject d) {
        // An AppInfo from all apps is copied into a new ShortcutInfo. A dragged ShortcutInfo moves
        // itself into the folder.
        ShortcutInfo item = d.dragInfo instanceof AppInfo
                ? new ShortcutInfo((AppInfo) d.dragInfo) : (ShortcutInfo) d.dragInfo;
        // The drag view is cleaned up right away instead of after a drop animation.
        d.deferDragViewCleanupPostAnimation = false;
        addItem(item);
    }

    /** Puts item in the first free slot of the folder and saves it there. */
    void addItem(ShortcutInfo item) {
        // Guards the divisions below against a column count of 0.
        int countX = Math.max(1, mFolder.mMaxCountX);
        // Items dragged out leave gaps, so the slots are not numbered by the item count.
        boolean[] taken = new boolean[mInfo.contents.size() + 1];
        for (ShortcutInfo info : mInfo.contents) {
            int slot = info.cellY * countX + info.cellX;
            if (slot < taken.length) {
                taken[slot] = true;
            }
        }
        int rank = 0;
        // Finds the lowest free slot. For example, items in slots 0, 1 and 3 give rank 2.
        while (taken[rank]) {
            rank++;
        }
        // Slot to cell, row by row. With 4 columns, rank 5 gives cellX 1 and cellY 1; the screen
        // is always 0.
        LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, 0, rank % countX,
                rank / countX);
        mInfo.add(item);
    }

    public void onDragEnter(DragObject d) {
        if (acceptDrop(d)) {
            // Enlarges the preview while an acceptable item is held over it. onDragExit resets it
            // whatever the item was.
            getPreviewBackground().setScaleX(1.2f);
            getPreviewBackground().setScaleY(1.2f);
        }
    }

    public void onDragOver(DragObject d) {
    }

    public void onDragExit(DragObject d) {
        getPreviewBackground().setScaleX(1f);
        getPreviewBackground().setScaleY(1f);
    }

    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    public void getHitRectRelativeToDragLayer(Rect outRect) {
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
