package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The theme engine answers the theme center's broadcasts in the app's own (main) process.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherContextThemeTest {

    @Test
    public void zipThemeRequestIsAnsweredFromTheAppProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherTestUtil.freshAppState(app);

        // No theme file given: the apply fails and the theme center is told so.
        app.sendBroadcast(new Intent(LauncherContext.ACTION_LAUNCHER_THEME_ZIP)
                .putExtra(LauncherContext.ACTION_LAUNCHER_THEME_IDENTITY, "t1"));
        Intent reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
                if ("action_themecenter_themechange_lelauncher_done".equals(sent.getAction())) {
                    reply = sent;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(reply);
        assertFalse(reply.getBooleanExtra("extra_zip_theme_apply", true));
        assertEquals("t1", reply.getStringExtra(LauncherContext.ACTION_LAUNCHER_THEME_IDENTITY));
    }
}
