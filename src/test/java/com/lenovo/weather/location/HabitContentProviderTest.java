package com.lenovo.weather.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HabitContentProviderTest {

    /**
     * Inserts one habit row and returns its item uri, which ends in the new row id.
     */
    private Uri insert(ContentResolver cr, String area, int freq) {
        ContentValues v = new ContentValues();
        v.put(Habit.AREA, area);
        v.put(Habit.FREQ, freq);
        return cr.insert(Habit.LOCATION_CONTENT_URI, v);
    }

    @Test
    public void storesUpdatesAndDeletesHabitsByRow() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = insert(cr, "Beijing", 1);
        Uri second = insert(cr, "Shanghai", 5);
        // Row ids start above zero.
        assertTrue(ContentUris.parseId(first) > 0);

        ContentValues v = new ContentValues();
        v.put(Habit.FREQ, 9);
        // the row id in the path keeps a where clause from reaching other rows
        assertEquals(1, cr.update(first, v, Habit.FREQ + " >= 0 OR 1", null));

        // The checks rely on rows coming back in insert order: the first row has frequency 9 and
        // the second still has 5.
        Cursor c = cr.query(Habit.LOCATION_CONTENT_URI, new String[] {Habit.AREA, Habit.FREQ}, null, null, null);
        c.moveToFirst();
        assertEquals("Beijing", c.getString(0));
        assertEquals(9, c.getInt(1));
        c.moveToNext();
        assertEquals(5, c.getInt(1));
        c.close();

        // Deleting by item uri removes only that row, which leaves one.
        assertEquals(1, cr.delete(second, null, null));
        c = cr.query(Habit.LOCATION_CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnknownPaths() {
        // A path other than the habit table's throws IllegalArgumentException instead of giving an
        // empty cursor.
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + Habit.AUTHORITY + "/weather"), null, null, null, null);
    }
}
