package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.database.Cursor;

import com.lenovo.launcher.deamon.Deamon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void firstStartOnlyClearsTheFlagAndTheNextStartLoadsTheHomeInTheBackground() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // The first start ran through onCreate: the first-launch flag is cleared, nothing loaded.
        assertFalse(Deamon.isFirstLaunch(app));
        assertNull(LauncherAppState.getInstance().getDynamicGrid());

        ComponentName notes = LauncherTestUtil.addLauncherApp(app, "com.example.notes", "com.example.notes.Notes");
        // The next process start: new app state, onCreate again.
        LauncherAppState state = LauncherTestUtil.freshAppState(app);
        app.onCreate();
        LauncherTestUtil.idle();

        assertNotNull(state.getDynamicGrid().getDeviceProfile());
        assertNotNull(state.getModel().getAllAppsList().findApp(notes));
        Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.Favorites.INTENT + " LIKE ?", new String[] { "%com.example.notes%" }, null);
        assertEquals(1, c.getCount());
        c.close();
        assertTrue(LoadData.getInstance(app).getItems(true).size() >= 1);
    }
}
