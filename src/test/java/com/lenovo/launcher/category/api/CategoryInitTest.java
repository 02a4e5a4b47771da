/*
 * Drives the category start-up code against a local category server under Robolectric, with two
 * launchable apps registered and the static caches in CategoryUtil emptied before each test. Each
 * test calls one entry point: CategoryInit.initCategorys, the Launcher activity or
 * CategoryUtil.loginclinet. That work finishes off the test thread, so await polls a condition
 * while draining the main looper. Results are read back through CategoryUtil's maps,
 * CategoryPreference and the rows of DBCategoryDao. The DAO is closed after every test.
 */
package com.lenovo.launcher.category.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.categoryserver.CategoryServer;
import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.db.model.CategoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The launcher's app categories come from the category server (its stand-in) at start-up, are
 * kept in the category database, and the user's own changes go back to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryInitTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Run before each test so the server is up before any category call reaches it.
        CategoryServer.startIfAbsent();
        mApp = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted because reading the device id needs it; the fixed id gives
        // every run the same device.
        Shadows.shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000017");
        // The category state is process-wide; each test starts as a new process would.
        CategoryUtil.sCollectionNames.clear();
        CategoryUtil.sDefaultCollectionNames.clear();
        CategoryUtil.sCollections.clear();
        CategoryUtil.sMapCategorys.clear();
        CategoryUtil.sAppInfos.clear();
        // Both apps get a MAIN/LAUNCHER activity so they are listed as launchable; the first test
        // expects the game package to be classified and the notes package to be unknown to the
        // server.
        addLauncherApp("com.example.game", "com.example.game.Main");
        addLauncherApp("com.example.notes", "com.example.notes.Notes");
    }

    @After
    public void tearDown() {
        // The DAO comes from getInstance, so its database is closed here rather than left open
        // into the next test.
        DBCategoryDao.getInstance(mApp).close();
    }

    private void addLauncherApp(String packageName, String className) {
        ComponentName cn = new ComponentName(packageName, className);
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /**
     * Polls done up to 500 times, idling the main looper before each check so posted callbacks run
     * and sleeping 20 ms between checks, about 10 seconds in all; the AssertionError then carries
     * both preference states to show where start-up stopped.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: state=" + CategoryPreference.getCategorysState()
                + " client=" + CategoryPreference.getClientinfostate());
    }

    /**
     * Walks the category-to-apps map from getMapCategorys(true) and returns the first category
     * whose list holds an AppInfo with this package name, or null if none does; the map is
     * raw-typed, so keys and entries are cast.
     */
    private static String categoryOf(String packageName) {
        HashMap map = CategoryUtil.getMapCategorys(true);
        for (Object name : map.keySet()) {
            for (Object app : (List) map.get(name)) {
                if (packageName.equals(((AppInfo) app).packageName)) {
                    return (String) name;
                }
            }
        }
        return null;
    }

    /**
     * queryAll can give null, which becomes an empty list so callers can loop without a null
     * check.
     */
    private List<CategoryModel> storedRows() {
        List<CategoryModel> rows = DBCategoryDao.getInstance(mApp).queryAll();
        return rows != null ? rows : new ArrayList<CategoryModel>();
    }

    @Test
    public void firstStartClassifiesTheInstalledAppsAndAChangedCategoryIsReported() throws Exception {
        // The wait ends once the category state is at least 1 and the client info state is 1.
        CategoryInit.initCategorys(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // 1 once the names arrived, 2 once they were used
                return CategoryPreference.getCategorysState() >= 1 && CategoryPreference.getClientinfostate() == 1;
            }
        });
        assertEquals("游戏", categoryOf("com.example.game"));
        // An app the server does not know falls in the last category.
        assertEquals("更多应用", categoryOf("com.example.notes"));
        // After the first start getcollectionNames holds 11 names.
        assertEquals(11, CategoryUtil.getcollectionNames().size());
        boolean stored = false;
        // Every row written by the first start must already have syn 1, and one of them must file
        // the game package under its category.
        for (CategoryModel row : storedRows()) {
            stored |= row.getPn().equals("com.example.game") && row.getBlongclass().equals("游戏");
            assertEquals(1, row.getSyn());
        }
        assertTrue(stored);

        // The user files the notes app under reading; in a later run the change is reported.
        DBCategoryDao.getInstance(mApp).insert(new CategoryModel("com.example.notes", "", 0,
                String.valueOf(System.currentTimeMillis()), "休闲阅读"));
        // Emptying the in-memory names makes the next run build them again, as the setUp comment
        // describes for a new process.
        CategoryUtil.sCollectionNames.clear();
        CategoryInit.initCategorys(false);
        // This wait ends only when no stored row still has syn 0, which is how the user's inserted
        // row counts as reported.
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (CategoryModel row : storedRows()) {
                    if (row.getSyn() == 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Asked again, the server answers this device with its own choice.
        CategoryUtil.sCollectionNames.clear();
        // Setting the state back to 0 makes this run ask the server again; the wait ends when the
        // state is back at 1 or more.
        CategoryPreference.setCategorysState(0);
        CategoryInit.initCategorys(false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CategoryPreference.getCategorysState() >= 1;
            }
        });
        // The notes app now comes back in the category from the user's inserted row, not in the
        // last category.
        assertEquals("休闲阅读", categoryOf("com.example.notes"));
    }

    @Test
    public void offlineStartOfTheDesktopLoadsTheStoredCategories() throws Exception {
        // A null active network makes the device look offline, so the categories must come from
        // the stored state, the name string and the stored row.
        Shadows.shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CategoryPreference.setCategorysState(2);
        // The names are kept as one string split at '^'; the assertion below expects them back in
        // this order.
        CategoryPreference.setCategoryNamePicString("游戏^更多应用");
        DBCategoryDao.getInstance(mApp).insert(new CategoryModel("com.example.game", "", 1, "0", "游戏"));
        // Building and starting the Launcher activity is what loads the stored categories here,
        // with no initCategorys call.
        Robolectric.buildActivity(Launcher.class).setup();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CategoryUtil.sCollectionNames.size() > 0;
            }
        });
        assertEquals(Arrays.asList("游戏", "更多应用"), CategoryUtil.getcollectionNames());
        // getCollectionsCategorysMap maps a package name to its category, here read from the row
        // inserted above.
        assertEquals("游戏", CategoryUtil.getCollectionsCategorysMap().get("com.example.game"));
    }

    @Test
    public void savedAccountLogsInAtStartAndGetsTheUsersCategories() throws Exception {
        // With a saved user name and password, a first start also logs in; this test waits for
        // state 3.
        CategoryPreference.setUsername("alice");
        CategoryPreference.setPw("wonderland");
        CategoryInit.initCategorys(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CategoryPreference.getCategorysState() == 3;
            }
        });
        // A successful login stores a non-empty token, and the game app is still classified.
        assertTrue(CategoryPreference.getToken().length() > 0);
        assertEquals("游戏", categoryOf("com.example.game"));

        // A wrong password gets no token.
        CategoryPreference.setToken("");
        CategoryPreference.setPw("nope");
        // result holds {ok, finished}. ok starts true, so the check below fails unless onResule
        // really reports false. finished lets await wait for onFinish.
        final boolean[] result = { true, false };
        CategoryUtil.loginclinet(false, new com.lenovo.launcher.category.proto.ConstProtoValue$CategoryLogInCallback() {
            public void onResule(boolean ok, String msg) {
                result[0] = ok;
            }

            public void onFinish() {
                result[1] = true;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[1];
            }
        });
        assertEquals(false, result[0]);
        assertEquals("", CategoryPreference.getToken());
    }
}
