/*
 * Runs WidgetTimeTickService and sends TIME_TICK broadcasts, counting how many LenovoWidgetService
 * starts follow: one tick while the service runs adds a start, and a tick after destroy adds none.
 */
package com.lenovo.laweather.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old weather widget's minute tick: while the service runs, each system TIME_TICK makes the
 * widget start its update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetTimeTickServiceTest {

    /**
     * Counts the recorded start intents that name LenovoWidgetService; the record keeps every
     * start since the test began, so the count can only grow.
     */
    private int widgetUpdates(Application app) {
        int count = 0;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (LenovoWidgetService.class.getName().equals(started.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void systemTickUpdatesTheWidgetWhileRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<WidgetTimeTickService> service =
                Robolectric.buildService(WidgetTimeTickService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The looper is idled twice before counting, so that the broadcast and any work it posts
        // have both run.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(1, widgetUpdates(app));

        // After destroy, a new tick must add no start, so the count stays at 1.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(1, widgetUpdates(app));
    }
}
