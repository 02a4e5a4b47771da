/*
 * Each case writes a ShortcutInfo with LauncherModel.addItemToDatabase and reads the row back by
 * the id that the call sets, using row(). There are three cases: a plain shortcut with a custom
 * icon, a recommended item whose icon is loaded back from its own row by updateIcon, and a
 * shortcut whose icon is the icon cache's fallback. NATIVE graphics mode gives bitmaps real
 * pixels, so the stored icon can be decoded and compared by color.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A shortcut written through the model is stored by the provider with the values of
 * ItemInfo/ShortcutInfo.onAddToDatabase, and a recommended item reads its icon back from its row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutInfoDatabaseTest {

    private static Cursor row(Application app, long id) {
        // Queries the single-item URI of id; the row must exist, and the caller closes the cursor.
        Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
                null, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void shortcutRowHoldsItsPlaceTypeIntentAndIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherAppState state = LauncherTestUtil.freshAppState(app);
        // Robolectric creates the provider on first use, Android before the application.
        app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null).close();

        ShortcutInfo info = new ShortcutInfo();
        // A leading space and a trailing no-break space; the stored title is "Notes", so both are
        // trimmed on write.
        info.title = " Notes\u00a0";
        info.intent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.notes", "com.example.notes.Notes"));
        info.customIcon = true;
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        info.setIcon(icon);
        // The arguments become container -101, screen 3, cellX 2 and cellY 0, as the assertions
        // below check.
        LauncherModel.addItemToDatabase(app, info, -101, 3, 2, 0, false);

        Cursor c = row(app, info.id);
        assertEquals("Notes", c.getString(c.getColumnIndexOrThrow("title")));
        assertEquals(info.intent.getComponent(),
                Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0).getComponent());
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("itemType")));
        assertEquals(-101, c.getLong(c.getColumnIndexOrThrow("container")));
        assertEquals(3, c.getLong(c.getColumnIndexOrThrow("screen")));
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("cellX")));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("cellY")));
        // No span was set on info, and the row holds 1 x 1.
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("spanX")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("spanY")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("iconType")));
        byte[] blob = c.getBlob(c.getColumnIndexOrThrow("icon"));
        c.close();
        Bitmap stored = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        // The center pixel (4, 4) of the 8 x 8 red bitmap must still be red after the round trip.
        assertEquals(Color.RED, stored.getPixel(4, 4));

        // A recommended app (itemType 8, not a game) takes its icon from its own row.
        ShortcutInfo recommend = new ShortcutInfo();
        recommend.itemType = 8;
        recommend.subItemType = 1;
        recommend.intent = info.intent;
        recommend.customIcon = true;
        recommend.setIcon(icon);
        LauncherModel.addItemToDatabase(app, recommend, -100, 0, 0, 0, false);
        ShortcutInfo loaded = new ShortcutInfo();
        // Only the id and the types are set, with no intent and no icon, so the icon that
        // updateIcon gives can only come from the stored row.
        loaded.id = recommend.id;
        loaded.itemType = 8;
        loaded.subItemType = 1;
        loaded.updateIcon(state.getIconCache());
        // The 8 px icon comes back at Utilities.sIconTextureWidth wide, so it is scaled, and its
        // color is checked at the center.
        assertEquals(Utilities.sIconTextureWidth, loaded.getIcon().getWidth());
        assertEquals(Color.RED, loaded.getIcon().getPixel(loaded.getIcon().getWidth() / 2,
                loaded.getIcon().getHeight() / 2));

        // An app icon that is the cache's fallback is not stored as the item's own.
        ShortcutInfo missing = new ShortcutInfo();
        // This component is never added to the package manager, so the cache can only give its
        // fallback icon.
        missing.intent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.gone", "com.example.gone.Main"));
        missing.updateIcon(state.getIconCache());
        assertTrue(missing.usingFallbackIcon);
        LauncherModel.addItemToDatabase(app, missing, -100, 0, 1, 0, false);
        c = row(app, missing.id);
        // The row keeps its intent, but its icon column stays null.
        assertTrue(c.isNull(c.getColumnIndexOrThrow("icon")));
        assertFalse(c.isNull(c.getColumnIndexOrThrow("intent")));
        c.close();
    }
}
