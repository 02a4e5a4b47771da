/*
 * Checks app-name search over installed apps. The test registers one launchable app labelled
 * "Maps", runs the model loader and waits until LoadData holds the app with its mPingYing filled.
 * It then calls SearcherExtractor twice, once with letters and once with keypad digits. The
 * extractor answers through mHandler on the main looper; each answer is copied into mAnswers, and
 * answer() polls for the oldest one and removes it.
 */
package com.lenovo.launcher.search2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LoadData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app-name search of all apps, run on the extractor's own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SearcherExtractorTest {

    /**
     * Answers in arrival order; answer() removes from the front.
     */
    private final List<Message> mAnswers = new ArrayList<Message>();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, because the looper recycles the original
            // once handleMessage returns and its fields would then be cleared.
            mAnswers.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        SearchTestSupport.resetSingletons();
        // LoadData caches its instance in the static mLoadData field; clearing it makes
        // getInstance build a fresh one for this test's app list.
        Field data = LoadData.class.getDeclaredField("mLoadData");
        data.setAccessible(true);
        data.set(null, null);
    }

    @Test
    public void findsInstalledAppsByLettersAndByKeypad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(maps);
        // The label is set and the activity re-added, so the loaded app's name is "Maps".
        info.nonLocalizedLabel = "Maps";
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(maps, filter);
        // Starts the model's loader, which fills LoadData off the main thread.
        LauncherAppState.getInstance().getModel().startLoaderFromBackground2();
        final LoadData data = LoadData.getInstance(app);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<?> apps = data.getItems(true);
                // Having a list is not enough: the wait continues until the first app has a
                // non-empty mPingYing.
                return apps != null && !apps.isEmpty() && !((AppInfo) apps.get(0)).mPingYing.isEmpty();
            }
        });

        // "ma" is a letter prefix of "Maps"; TYPE_FOR_MORE selects the letter search and its reply
        // code.
        SearcherExtractor.getInstance(app).extract("ma", mHandler, SearcherExtractor.TYPE_FOR_MORE);
        Message more = answer();
        assertEquals(SearcherExtractor.MSG_RETURN_APPLIST_FOR_MORE, more.what);
        assertEquals(maps, ((AppInfo) ((List<?>) more.obj).get(0)).componentName);

        // The same app is searched again by a string of keypad digits. The reply also carries
        // arg1, which the test expects to be 2.
        SearcherExtractor.getInstance(app).extract("6277", mHandler, SearcherExtractor.TYPE_FOR_T_NINE);
        Message t9 = answer();
        assertEquals(SearcherExtractor.MSG_RETURN_APPLIST_FOR_T_NINE, t9.what);
        assertEquals(2, t9.arg1);
        assertEquals(maps, ((AppInfo) ((List<?>) t9.obj).get(0)).componentName);
    }

    private Message answer() throws Exception {
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mAnswers.isEmpty();
            }
        });
        // Removes the oldest answer, so two calls in a row return the two replies in the order
        // they were sent.
        return mAnswers.remove(0);
    }
}
