/*
 * Starts a real Launcher over provider rows seeded in setUp: screen 0, a folder "Tools" holding
 * Notes at cell 0 and Clock at cell 1, and Mail on the desktop at cell 1 beside the folder. Tests
 * drive the folder through its icon, panel, name field, dismiss dialog and drop handling, then
 * check both the views and the Favorites rows. fillPages rewrites the rows and restarts the model
 * to test the page limit at 17 and 18 full pages. The database helpers query through the content
 * resolver directly, so their checks reflect stored rows and not in-memory items.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A folder on the desktop of the started Launcher: its icon opens the panel, an app in it starts,
 * the panel closes on Back; renaming and dismissing write the database.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * Row id of the folder and the container value of every item stored inside it.
     */
    private static final long FOLDER_ID = 10;

    private Application mApp;
    private ContentResolver mResolver;
    private ComponentName mNotes;
    private ComponentName mClock;
    private ComponentName mMail;
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // Fresh app state comes before the apps and rows are registered, so the Launcher built at
        // the end of setUp loads this seeded data.
        LauncherTestUtil.freshAppState(mApp);
        mNotes = LauncherTestUtil.addLauncherApp(mApp, "com.example.notes", "com.example.notes.Notes");
        mClock = LauncherTestUtil.addLauncherApp(mApp, "com.example.clock", "com.example.clock.Clock");
        mMail = LauncherTestUtil.addLauncherApp(mApp, "com.example.mail", "com.example.mail.Inbox");
        // insertItem puts every row on screen 0, the screen row registered here.
        ContentValues screen = new ContentValues();
        screen.put(LauncherSettings.WorkspaceScreens._ID, 0L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        mResolver.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        insertItem(FOLDER_ID, LauncherSettings.Favorites.ITEM_TYPE_FOLDER, null, "Tools",
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 0);
        // The clock is stored first but sits second in the folder's reading order.
        insertItem(12, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, mClock, "Clock",
                FOLDER_ID, 1);
        insertItem(11, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, mNotes, "Notes",
                FOLDER_ID, 0);
        // Mail sits at cell (1, 0) on the desktop; the drop test later finds its view there with
        // getChildAt(1, 0).
        insertItem(13, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, mMail, "Mail",
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 1);

        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Lets the loader finish binding, so the workspace holds the folder icon before any test
        // looks for it.
        LauncherTestUtil.idle();
    }

    @Test
    public void theIconOpensThePanelAnAppInItStartsAndBackClosesIt() {
        BaseFolderIcon icon = folderIcon();
        assertNotNull(icon);
        icon.performClick();
        settle();

        BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
        assertNotNull(folder);
        // An open folder panel is attached to the DragLayer, not to the workspace page.
        assertSame(mLauncher.getDragLayer(), folder.getParent());
        assertEquals(2, folder.getItemCount());
        // The panel shows Notes then Clock, following cellX and not the order the rows were
        // inserted.
        assertEquals(mNotes, ((ShortcutInfo) folder.getItemAt(0).getTag()).intent.getComponent());
        assertEquals(mClock, ((ShortcutInfo) folder.getItemAt(1).getTag()).intent.getComponent());

        folder.getItemAt(1).performClick();
        Intent started = Shadows.shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(mClock, started.getComponent());

        // Back is sent as a full DOWN and UP pair to the panel itself.
        folder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        folder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertNull(mLauncher.getWorkspace().getOpenFolder());
        assertNull(folder.getParent());
        assertFalse(folder.getInfo().opened);
    }

    @Test
    public void anUpdatedAppInTheOpenFolderShowsItsNewTitle() {
        folderIcon().performClick();
        settle();

        ActivityInfo clock = mApp.getPackageManager().resolveActivity(
                new Intent().setComponent(mClock), 0).activityInfo;
        // Changing the clock's label in the shadow package manager and then broadcasting
        // PACKAGE_CHANGED for its package makes the launcher reload it; idling runs that update.
        clock.nonLocalizedLabel = "Alarms";
        Shadows.shadowOf(mApp.getPackageManager()).addOrUpdateActivity(clock);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED,
                android.net.Uri.parse("package:com.example.clock")));
        LauncherTestUtil.idle();

        BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
        assertEquals("Alarms", ((TextView) folder.getItemAt(1)).getText().toString());
        // The new title is also written to the clock's row, id 12.
        assertEquals("Alarms", titleInDatabase(12));
    }

    @Test
    public void renamingStoresTheNameAndTheDefaultNameIsStoredEmpty() {
        BaseFolderIcon icon = folderIcon();
        icon.performClick();
        settle();
        BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
        TextView name = (TextView) folder.findViewById(R.id.folder_name);
        assertEquals("Tools", name.getText().toString());

        name.requestFocus();
        name.setText("Games");
        // IME_ACTION_DONE commits the edit: the title is stored, the icon is relabelled and
        // editing ends.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Games", titleInDatabase(FOLDER_ID));
        assertTrue(viewTexts(icon).contains("Games"));
        assertFalse(folder.isEditingName());

        name.requestFocus();
        // Entering exactly the default folder name stores an empty title instead of that string.
        name.setText(mLauncher.getString(R.string.folder_name));
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", titleInDatabase(FOLDER_ID));
        // An unnamed folder shows the default name under its icon.
        assertTrue(viewTexts(icon).contains(mLauncher.getString(R.string.folder_name)));
    }

    @Test
    public void dismissingInEditModeMovesTheAppsToTheDesktopAndRemovesTheFolder() {
        // In edit mode a tap on the folder icon shows a delete dialog instead of opening the
        // panel.
        mLauncher.getWorkspace().enterEditViewMode();
        BaseFolderIcon icon = folderIcon();
        icon.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(icon.isDeleteFolderDialogShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(folderIcon());
        // After the dismiss, the folder row is gone, Notes (11) and Clock (12) are desktop items,
        // and no row names the folder as container.
        assertEquals(0, countRows(LauncherSettings.Favorites._ID + "=" + FOLDER_ID));
        assertEquals(2, countRows(LauncherSettings.Favorites._ID + " IN (11, 12) AND "
                + LauncherSettings.Favorites.CONTAINER + "="
                + LauncherSettings.Favorites.CONTAINER_DESKTOP));
        assertEquals(0, countRows(LauncherSettings.Favorites.CONTAINER + "=" + FOLDER_ID));
    }

    @Test
    public void anAppDroppedOnTheIconJoinsTheFolderAndAnAppAlreadyInsideIsRefused() {
        BaseFolderIcon icon = folderIcon();
        ShortcutInfo mail = (ShortcutInfo) mLauncher.getWorkspace().getScreenWithId(0)
                .getChildAt(1, 0).getTag();
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = mail;
        // Mail is not yet inside the folder, so the icon accepts it.
        assertTrue(icon.acceptDrop(d));
        icon.onDrop(d);

        FolderInfo info = (FolderInfo) icon.getTag();
        assertEquals(3, info.contents.size());
        assertEquals(FOLDER_ID, mail.container);
        // Mail is appended after the two existing items at cellX 2, with the folder as its
        // container.
        assertEquals(1, countRows(LauncherSettings.Favorites._ID + "=13 AND "
                + LauncherSettings.Favorites.CONTAINER + "=" + FOLDER_ID + " AND "
                + LauncherSettings.Favorites.CELLX + "=2"));
        icon.performClick();
        settle();
        assertEquals(mMail, ((ShortcutInfo) mLauncher.getWorkspace().getOpenFolder().getItemAt(2)
                .getTag()).intent.getComponent());

        // An item already in the folder's contents is refused.
        d.dragInfo = info.contents.get(0);
        assertFalse(icon.acceptDrop(d));
    }

    @Test
    public void aDismissOntoTheAddPageFillsOneNewPageAndLosesNothing() {
        // 17 full pages: the folder's items leave through the "+" page, the 18th and last.
        fillPages(17);
        mLauncher.getWorkspace().enterEditViewMode();
        dismiss();

        Workspace workspace = mLauncher.getWorkspace();
        // The "+" page became a real screen, so the workspace now has its full page count and page
        // 17 has a valid screen id.
        assertEquals(Workspace.MAX_SCREEN_COUNT, workspace.getPageCount());
        long newScreen = workspace.getScreenIdForPageIndex(17);
        assertTrue(newScreen >= 0);
        // Clock (12) and Mail (13) now point at the new screen, whose layout shows both as item
        // views.
        assertEquals(2, countRows(LauncherSettings.Favorites._ID + " IN (12, 13) AND "
                + LauncherSettings.Favorites.SCREEN + "=" + newScreen));
        assertEquals(2, workspace.getScreenWithId(newScreen).getItemChildCount());
    }

    @Test
    public void eighteenFullPagesTakeNoNewAppNorAddPageAndADismissKeepsTheFolder() {
        // With 18 pages filled, the workspace has no room for a new screen.
        fillPages(18);
        Workspace workspace = mLauncher.getWorkspace();
        assertEquals(18, workspace.getPageCount());

        // A newly added package finds no free page, so no Favorites row is written for it and the
        // page count stays the same.
        LauncherTestUtil.addLauncherApp(mApp, "com.example.game", "com.example.game.Main");
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                android.net.Uri.parse("package:com.example.game")));
        LauncherTestUtil.idle();
        assertEquals(18, workspace.getPageCount());
        assertEquals(0, countRows(LauncherSettings.Favorites.INTENT + " LIKE '%com.example.game%'"));

        // Entering edit mode adds no "+" page at this count.
        workspace.enterEditViewMode();
        assertEquals(18, workspace.getPageCount());
        dismiss();
        // The dismiss fails with a toast, and the folder and its three items stay as they were.
        assertEquals(mLauncher.getString(R.string.dismiss_folder_failed),
                ShadowToast.getTextOfLatestToast());
        assertNotNull(folderIcon());
        assertEquals(3, countRows(LauncherSettings.Favorites.CONTAINER + "=" + FOLDER_ID));
    }

    /**
     * The mail joins the folder and pages 0 to count - 1 are filled (page 0 around the folder);
     * the Launcher binds them again.
     */
    private void fillPages(int count) {
        ContentValues mail = new ContentValues();
        mail.put(LauncherSettings.Favorites.CONTAINER, FOLDER_ID);
        mail.put(LauncherSettings.Favorites.CELLX, 2);
        // Moves Mail into the folder at cellX 2, so the folder holds three apps.
        mResolver.update(LauncherSettings.Favorites.getContentUri(13, false), mail, null, null);
        // With the folder at (0, 0), block 100 covers cells (1..3, 0) and block 101 covers (0..3,
        // 1..3), so cells (0, 0) through (3, 3) of page 0 are all taken.
        insertBlock(100, 0, 1, 0, 3, 1);
        insertBlock(101, 0, 0, 1, 4, 3);
        for (int screen = 1; screen < count; screen++) {
            ContentValues row = new ContentValues();
            row.put(LauncherSettings.WorkspaceScreens._ID, (long) screen);
            row.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, screen);
            mResolver.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, row);
            // Each further page gets one 4x4 block at (0, 0); ids 101 + screen start at 102 and do
            // not clash with 100 and 101.
            insertBlock(101 + screen, screen, 0, 0, 4, 4);
        }
        // Restarting reloads everything from the rewritten rows; idling lets the new bind finish
        // before the test continues.
        LauncherAppState.getInstance().getModel().restartLauncher();
        LauncherTestUtil.idle();
    }

    /** An app item on the desktop covering spanX x spanY cells. */
    private void insertBlock(long id, long screen, int x, int y, int spanX, int spanY) {
        // insertItem fixes screen 0, row 0 and a 1x1 span, so the update below overrides those
        // values for the block.
        insertItem(id, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION, mNotes, "Notes",
                LauncherSettings.Favorites.CONTAINER_DESKTOP, x);
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.SCREEN, screen);
        values.put(LauncherSettings.Favorites.CELLY, y);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        mResolver.update(LauncherSettings.Favorites.getContentUri(id, false), values, null, null);
    }

    /** Confirms the dismiss dialog of the folder icon (edit mode). */
    private void dismiss() {
        // Expects edit mode, in which the tap opens the dismiss dialog whose positive button is
        // pressed.
        folderIcon().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        settle();
    }

    /**
     * Searches only screen 0 and returns the first folder icon found, or null, which the dismiss
     * test uses to confirm removal.
     */
    private BaseFolderIcon folderIcon() {
        ShortcutAndWidgetContainer items =
                mLauncher.getWorkspace().getScreenWithId(0).getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof BaseFolderIcon) {
                return (BaseFolderIcon) items.getChildAt(i);
            }
        }
        return null;
    }

    private static void settle() {
        // Advances the main looper by two seconds, so delayed callbacks such as open and close
        // animations have finished.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Collects the texts of every TextView in the tree depth first; a TextView's own content is
     * taken and the search stops there.
     */
    private static java.util.List<String> viewTexts(View root) {
        java.util.ArrayList<String> texts = new java.util.ArrayList<String>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(viewTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private void insertItem(long id, int itemType, ComponentName cn, String title,
            long container, int cellX) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites._ID, id);
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.TITLE, title);
        // The folder row has no component, so it is stored without an intent.
        if (cn != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(cn);
            values.put(LauncherSettings.Favorites.INTENT, intent.toUri(0));
        }
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, 0);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, 0);
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        mResolver.insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    private String titleInDatabase(long id) {
        Cursor c = mResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] { LauncherSettings.Favorites.TITLE },
                LauncherSettings.Favorites._ID + "=" + id, null, null);
        try {
            // Fails the test when no row has the given id, instead of returning null.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    private int countRows(String where) {
        Cursor c = mResolver.query(LauncherSettings.Favorites.CONTENT_URI, null, where, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
