/*
 * Checks FolderHistory, which keeps one row per folder item in the FolderHistory table keyed by
 * container. Saving a folder writes one row per item, and a new FolderHistory sorts items by their
 * saved cellX. Deleting an item and inserting one again with a new cellX change the rows and the
 * stored index. Each read uses a new FolderHistory instance, so the results come from the provider
 * and not from state held by the writer.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FolderHistoryTest {

    /**
     * Builds a shortcut whose package and launch component are derived from the name, placed on
     * screen 0, row 0, at the given column.
     */
    private static ShortcutInfo app(String name, int cellX) {
        ShortcutInfo info = new ShortcutInfo();
        info.title = name;
        info.packageName = "com.example." + name;
        info.intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(info.packageName, info.packageName + ".Main"));
        info.screenId = 0;
        info.cellX = cellX;
        info.cellY = 0;
        return info;
    }

    /**
     * Counts the history rows whose container equals the given id, passing the id as a selection
     * argument.
     */
    private static int rows(Application app, long container) {
        Cursor c = app.getContentResolver().query(LauncherSettings.FolderHistory.CONTENT_URI, null,
                LauncherSettings.FolderHistory.CONTAINER + "=?", new String[] { String.valueOf(container) }, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void savedOrderSortsTheFolderAndEachIconKeepsOneRow() {
        Application context = RuntimeEnvironment.getApplication();
        ShortcutInfo a = app("a", 2);
        ShortcutInfo b = app("b", 0);
        ShortcutInfo c = app("c", 1);
        FolderInfo folder = new FolderInfo();
        folder.id = 10;
        folder.contents.addAll(Arrays.asList(a, b, c));
        // Items carry the folder id as their container so their rows are saved under folder 10.
        for (ShortcutInfo info : folder.contents) {
            info.container = folder.id;
        }

        new FolderHistory(context).updateFolder(folder);
        assertEquals(3, rows(context, 10));

        FolderHistory history = new FolderHistory(context);
        ArrayList<ShortcutInfo> shown = new ArrayList<ShortcutInfo>(Arrays.asList(a, b, c));
        // The saved columns are b=0, c=1, a=2, so sorting a, b, c by the comparator gives b, c, a.
        Collections.sort(shown, history.getFolderComparator());
        assertEquals(Arrays.asList(b, c, a), shown);

        // Deleting b leaves rows for a and c; inserting c again with cellX 5 keeps the count at 2,
        // so the row is updated instead of duplicated, and getIndex reads back 5.
        history.delete(10, b);
        c.cellX = 5;
        history.insert(10, c);
        assertEquals(2, rows(context, 10));
        assertEquals(5, new FolderHistory(context).getIndex(c));
    }
}
