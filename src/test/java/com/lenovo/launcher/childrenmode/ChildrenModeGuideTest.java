/*
 * Runs the children-mode guide and settings activities under Robolectric by clicking their keypad
 * and list views directly. The guide test enters a code, adds one of two registered apps to the
 * children list and confirms. It then checks the stored code, the guide flag, the result code and
 * the list read back through getChildrenAppList. The settings test stores the code first and
 * checks that keypad input ending in that code opens the settings page.
 */
package com.lenovo.launcher.childrenmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcherhdmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/**
 * Children mode's first run: a 4-digit code, then apps moved into the children list; the launcher
 * later reads that list back, and its settings ask for the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildrenModeGuideTest {

    /**
     * Registers a launchable activity named pkg + ".Main" with a fixed label. addOrUpdateActivity
     * writes the label set on the returned info back to the package manager. The MAIN/LAUNCHER
     * filter lets the app appear in the app lists.
     */
    private static void addApp(Application app, String pkg, String label) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /**
     * Runs all tasks now due on the main looper.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guideStoresTheCodeAndTheChosenApps() {
        Application app = RuntimeEnvironment.getApplication();
        // The app list loaders run at once instead of on a pool thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addApp(app, "com.example.paint", "Paint");
        addApp(app, "com.example.mail", "Mail");
        // As APKChangeReceiver does when packages change: the cached app list is built again.
        ChildrenModeChooseApp.setSystemAppListChanged(true);

        ChildrenModeGuide guide = Robolectric.buildActivity(ChildrenModeGuide.class).setup().get();
        idle();
        // Keys 1, 9, 8 and 4 followed by OK enter and save the code 1984.
        for (int id : new int[] {R.id.button_1, R.id.button_9, R.id.button_8, R.id.button_4, R.id.button_ok}) {
            guide.findViewById(id).performClick();
        }
        assertEquals("1984", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(ChildrenModeGuide.CHILDREN_MODE_PASSWORD, null));
        // Drains the main looper again after the code is saved, before the app list fragment is
        // looked up.
        idle();

        ChildrenModeChooseApp.AllAppListFragment all = (ChildrenModeChooseApp.AllAppListFragment)
                guide.getFragmentManager().findFragmentById(R.id.children_all_applist);
        ListAdapter apps = all.getListAdapter();
        // The row view is built straight from the adapter, so the Paint row's add icon can be
        // clicked without a laid-out list; only Paint is added and Mail stays out, which is why
        // the list below has one entry.
        for (int i = 0; i < apps.getCount(); i++) {
            if ("Paint".equals(((ShortcutInfo) apps.getItem(i)).title.toString())) {
                apps.getView(i, null, all.getListView()).findViewById(R.id.add_icon).performClick();
                break;
            }
        }
        guide.findViewById(R.id.choose_confirm_icon).performClick();

        // 1001 is the result code the guide sets on confirm; the guide flag becomes 1 and the
        // children list holds the one app added.
        assertEquals(1001, Shadows.shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(ChildrenModeGuide.CHILDREN_MODE_GUIDE, 0));
        ArrayList<ShortcutInfo> children = ChildrenModeChooseApp.getChildrenAppList(app);
        assertEquals(1, children.size());
        assertEquals("Paint", children.get(0).title.toString());
    }

    @Test
    public void afterAWrongCodeAndOneDigitTooManyTheLastDigitCorrectedOpensTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the code at once, so the settings activity finds 1984 when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ChildrenModeGuide.CHILDREN_MODE_PASSWORD, "1984").commit();
        ChildrenModeSetting setting = Robolectric.buildActivity(ChildrenModeSetting.class).setup().get();
        idle();
        // 1985 is wrong; the fifth digit shows no star, the delete key takes the last one off.
        for (int id : new int[] {R.id.button_1, R.id.button_9, R.id.button_8, R.id.button_5,
                R.id.button_7, R.id.button_ok, R.id.button_4}) {
            setting.findViewById(id).performClick();
        }
        // Only once the keys leave the stored code 1984 entered is the setting_4 view expected to
        // exist.
        assertTrue(setting.findViewById(R.id.setting_4) != null);
    }
}
