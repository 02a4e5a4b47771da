/*
 * Checks that the "find a wallpaper" action string resolves to GotoFindWallpaper through the
 * manifest. Once built, that activity must start FindListActivity with the FindLockscreen flag set
 * and a topic whose type_ext is "pic". The start happens after a topic load, so the test polls the
 * shadow application for it.
 */
package com.lenovo.launcher.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lenovo.launcher.search2.bean.TopicBean;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The lock-screen settings' "find a wallpaper": the action opens the first wallpaper topic.
 */
@RunWith(RobolectricTestRunner.class)
public class GotoFindWallpaperTest {

    @Before
    public void setUp() throws Exception {
        SearchTestSupport.resetSingletons();
        SearchTestSupport.startServer();
    }

    @Test
    public void opensTheFirstWallpaperTopicForTheLockScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.lenovo.launcher.search2.GotoFindWallpaper");
        // Resolving through the package manager checks the manifest's intent filter, not just that
        // the class exists.
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(GotoFindWallpaper.class.getName(), found.activityInfo.name);

        Robolectric.buildActivity(GotoFindWallpaper.class, intent).setup();
        // A one-element array lets the anonymous Callable hand the polled intent back to the test.
        final Intent[] started = new Intent[1];
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll removes the oldest started intent; the loop stops at the first
                // non-null one.
                started[0] = Shadows.shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(FindListActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("FindLockscreen", false));
        TopicBean topic = started[0].getParcelableExtra("extra_item_bean");
        assertEquals("pic", topic.type_ext);
    }
}
