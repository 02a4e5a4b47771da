package com.lenovo.weather;

import com.example.weatherserver.WeatherServer;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import com.lenovo.launcher.widgets.weatherclock.WeatherClock;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the weather tests: fresh process-wide providers for each test's data folder,
 * the weather stand-in server (reached as weather.example through stubs/hosts), and waiting for
 * the background threads the weather code starts.
 */
public class WeatherTestSupport {

    /**
     * The SDK providers and the cities helper are process-wide singletons holding the context
     * of the first caller; each test gets new ones on its own files.
     */
    public static void resetSingletons() throws Exception {
        // Class and field names are looked up by string. If one is renamed, this fails with
        // ClassNotFoundException or NoSuchFieldException instead of leaving a stale instance.
        clear("com.lenovo.weather.provider.WeatherProvider", "sInstance");
        clear("com.lenovo.weather.location.HabitContentProvider", "sInstance");
        clear("com.lenovo.launcher.widgets.weatherclock.WeatherDbHelper", "sInstance");
    }

    /**
     * Nulls a private static field by reflection. The class's next getter call then builds a new
     * instance on the current context.
     */
    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void startServer() throws Exception {
        WeatherServer.startIfAbsent();
    }

    /**
     * Runs the main looper and checks the condition until it holds, for at most 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 10,000 ms. A condition already true returns after one looper
        // pass, with no sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The background threads run on their own. The 20 ms pause gives them time between
            // looper passes.
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the weather clock's worker has run everything queued so far, so no task of
     * this test reaches into the next one.
     */
    public static void drainExecutor() throws Exception {
        // Relies on the worker running tasks in queue order: once this marker has counted down,
        // everything queued before it has run.
        final CountDownLatch done = new CountDownLatch(1);
        WeatherClock.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("weather clock worker still busy");
        }
    }

    /**
     * The set-up of a weather test as a rule: fresh singletons, the stand-in server, and the
     * default time zone of the stand-in's cities (Asia/Shanghai) until the weather clock's worker
     * is drained after the test.
     */
    public static class CityRule extends ExternalResource {
        private TimeZone mZone;

        @Override
        protected void before() throws Throwable {
            resetSingletons();
            startServer();
            // Keeps the caller's zone so after() can put it back.
            mZone = TimeZone.getDefault();
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        }

        @Override
        protected void after() {
            try {
                // Drained before the zone is restored, so queued tasks still see Asia/Shanghai.
                drainExecutor();
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                // Restored even when the drain times out.
                TimeZone.setDefault(mZone);
            }
        }
    }

    /**
     * Host fix: on Android, startService answers null for a service that no installed package
     * holds (the weather code then starts its own ticker); Robolectric answers the component.
     */
    @Implements(Instrumentation.class)
    public static class ShadowAbsentServices extends ShadowInstrumentation {
        @Override
        protected ComponentName startService(Intent service) {
            // Robolectric still records the start, so tests can find it in the started services.
            // Only the return value becomes null when no package resolves the intent.
            ComponentName started = super.startService(service);
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveService(service, 0) == null ? null : started;
        }
    }
}
