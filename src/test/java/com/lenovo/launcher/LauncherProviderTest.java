/*
 * Exercises the favourites content provider through both the platform content resolver and the
 * provider object itself. One test checks how new item ids follow the highest stored id, and that
 * a bulk insert commits either every row or none. The other checks that writes through the
 * no-notification URI stay silent while a notifying URI informs observers exactly once.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    /**
     * Builds a desktop favourite row with an explicit _ID, so each test chooses its ids and can
     * force a clash by reusing one.
     */
    private static ContentValues item(long id, String title) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites._ID, id);
        values.put(LauncherSettings.Favorites.TITLE, title);
        values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        return values;
    }

    @Test
    public void idsFollowTheHighestRowAndBulkInsertIsAllOrNothing() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.insert(LauncherSettings.Favorites.CONTENT_URI, item(41, "a"));
        // The provider object is fetched directly because its id counter and updateMaxItemId are
        // not reachable through the resolver.
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        // Row 41 is the highest stored id, so the next id handed out is 41 + 1 = 42.
        long id = provider.generateNewItemId();
        assertEquals(42, id);

        assertEquals(2, provider.bulkInsert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                new ContentValues[] { item(id, "b"), item(id + 1, "c") }));
        // Raising the counter to 43, the last id just written, makes the following call return 44.
        provider.updateMaxItemId(id + 1);
        assertEquals(44, provider.generateNewItemId());
        // A row that cannot be written fails the whole batch.
        assertEquals(0, provider.bulkInsert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                new ContentValues[] { item(50, "d"), item(41, "duplicate") }));

        // Three rows remain: 41, 42 and 43. Row 50 of the failed batch is absent, because id 41
        // already existed and the whole batch was dropped.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
        assertEquals(3, c.getCount());
        c.close();
        // Reading goes through the variant built with false, so the query targets only row 42.
        c = cr.query(LauncherSettings.Favorites.getContentUri(42, false), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("b", c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE)));
        c.close();
    }

    @Test
    public void onlyNotifyFalseKeepsObserversUninformed() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowContentResolver shadow = Shadows.shadowOf(cr);
        cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, item(1, "quiet"));
        // The shadow resolver records every notifyChange, so an empty list proves the quiet insert
        // told no observer.
        assertTrue(shadow.getNotifiedUris().isEmpty());

        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Favorites.TITLE, "loud");
        // The same row is updated through the URI built with true, which must produce exactly one
        // notification carrying that URI.
        cr.update(LauncherSettings.Favorites.getContentUri(1, true), values, null, null);
        assertEquals(1, shadow.getNotifiedUris().size());
        assertEquals(LauncherSettings.Favorites.getContentUri(1, true), shadow.getNotifiedUris().get(0).uri);
    }
}
