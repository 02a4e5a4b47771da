package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The dock of the started home screen: its icons are spread evenly over the bar, and close up
 * when one leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HotseatTest {

    /**
     * The last icon is taken before the removal so its shift can be checked afterwards: it sits at
     * cellX 3 and should move to 2.
     */
    @Test
    public void dockIconsAreSpreadEvenlyAndCloseUpWhenOneLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);
        StartLauncher.installApps(app, 8);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClassName(app, Launcher.class.getName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        StartLauncher.idle();

        HotseatLayout hotseat = (HotseatLayout) launcher.getHotseat().getLayout();
        assertEquals(4, hotseat.getItemChildCount());
        assertSpreadEvenly(hotseat);

        // An app leaves the dock (as hiding it does): the icons right of it move left, in the
        // database too, and the three left are spread again.
        ItemInfo last = (ItemInfo) hotseat.getChildAt(3, 0).getTag();
        // Column 1 is the second icon, so the icons in columns 2 and 3 have to close up.
        hotseat.removeViewAt(1, 0);
        hotseat.reorderAllIcons();
        // Half a second of main-looper time lets work posted by the reorder run before the view
        // and the stored row are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, hotseat.getItemChildCount());
        assertEquals(2, last.cellX);
        // The stored row must match the view, not just the in-memory ItemInfo.
        assertEquals(2, savedCellX(app, last.id));
        assertSpreadEvenly(hotseat);
    }

    /** The gaps before, between and after the icons are equal (to integer rounding). */
    private static void assertSpreadEvenly(HotseatLayout hotseat) {
        ShortcutAndWidgetContainer icons = hotseat.getShortcutsAndWidgets();
        int count = icons.getChildCount();
        int cellWidth = hotseat.getCellWidth();
        // The container's children are placed from its own left edge, so the first icon's left is
        // the leading gap. Requiring it to be positive fails icons packed to the left, which would
        // otherwise pass with zero gaps.
        int gap = icons.getChildAt(0, 0).getLeft();
        assertTrue(gap > 0);
        for (int x = 1; x < count; x++) {
            assertEquals(gap, icons.getChildAt(x, 0).getLeft()
                    - (icons.getChildAt(x - 1, 0).getLeft() + cellWidth));
        }
        int after = icons.getWidth() - (icons.getChildAt(count - 1, 0).getLeft() + cellWidth);
        // The trailing gap may differ from the others by up to one pixel per icon. With four
        // icons, a trailing gap within 4 px of the others passes.
        assertTrue(after + " vs " + gap, Math.abs(after - gap) <= count);
    }

    /**
     * The row is expected to exist. moveToFirst is not checked, so a missing row makes getInt
     * throw.
     */
    private static int savedCellX(Application app, long id) {
        Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
                null, null, null, null);
        c.moveToFirst();
        int cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
        c.close();
        return cellX;
    }
}
