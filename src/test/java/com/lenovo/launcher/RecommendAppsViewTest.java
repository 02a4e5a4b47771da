/*
 * Each test starts the search test server, resets the singletons and the app state, starts a
 * Launcher, and then starts the RecommendAppsShortCut activity, which places the panel in the
 * Launcher's views. The panel's rows fill in asynchronously, so each test polls until the list
 * exists and a row holds an expected title. appsOfRow builds a row through the list's adapter and
 * texts walks it depth-first, collecting the non-empty TextView texts in child order.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.customizer.RecommendAppsShortCut;
import com.lenovo.launcher.search2.SearchTestSupport;
import com.lenovo.launcher.theme.ThemeTestSupport;
import com.lenovo.launcherhdmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The recommended-apps shortcut opens the panel of recommended games and apps over the home
 * screen, filled from the server's app topics; back closes it. A tapped app downloads from the
 * store and its install is asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendAppsViewTest {

    @Test
    public void theShortcutOpensTheServersRecommendedAppsAndBackClosesThem() throws Exception {
        final Launcher launcher = startAndOpenThePanel();
        // The null check must come first: appsOfRow casts and dereferences the list, so without
        // the short-circuit the poll would throw before the panel is added.
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.pinnedListView) != null
                        && !appsOfRow(launcher, 1).isEmpty();
            }
        });
        // The panel is reached as the list's parent, and the next assertion checks that this
        // parent is the RecommendAppsView.
        View panel = (View) launcher.findViewById(R.id.pinnedListView).getParent();
        assertTrue(panel instanceof RecommendAppsView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(launcher.getWorkspace().isShown());
        // The failure message is the row's collected titles, so a failed match shows what the row
        // did hold.
        assertTrue(appsOfRow(launcher, 1).toString(), appsOfRow(launcher, 1).contains("便签"));

        // Back goes to the Launcher, not to the shortcut activity; the check only requires that
        // the panel is not VISIBLE, so INVISIBLE or GONE both pass.
        launcher.onBackPressed();
        assertTrue(panel.getVisibility() != View.VISIBLE);
        assertTrue(launcher.getWorkspace().isShown());
    }

    @Test
    public void theGameRowShowsTheServersGamesAndATappedGameDownloadsAndAsksForItsInstall()
            throws Exception {
        final Launcher launcher = startAndOpenThePanel();
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.pinnedListView) != null
                        && appsOfRow(launcher, 0).contains("跑酷");
            }
        });
        ListView list = (ListView) launcher.findViewById(R.id.pinnedListView);
        // Row 0 is built afresh by the adapter; a game's tile is found by its package name used as
        // the view tag, and the click goes to the tile's icon child.
        list.getAdapter().getView(0, null, list).findViewWithTag("com.example.games.runner")
                .findViewById(R.id.icon).performClick();

        // A one-element array lets the anonymous Callable hand the started intent out to the test.
        final Intent[] install = new Intent[1];
        ThemeTestSupport.waitFor(RuntimeEnvironment.getApplication(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so the poll keeps the
                // first one the Launcher starts once the download is done.
                install[0] = Shadows.shadowOf(launcher).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file at the intent's data path must already be complete, at 393216 bytes.
        assertEquals(393216, new File(install[0].getData().getPath()).length());
    }

    /** The Launcher as the app starts it, with the panel opened by its shortcut. */
    private static Launcher startAndOpenThePanel() throws Exception {
        // Server first, then singleton and app-state resets, so the Launcher built next creates
        // its state from scratch.
        SearchTestSupport.startServer();
        SearchTestSupport.resetSingletons();
        LauncherTestUtil.freshAppState(RuntimeEnvironment.getApplication());
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartLauncher.idle();
        // Only the Launcher is returned; the shortcut's own activity object is not kept.
        Robolectric.buildActivity(RecommendAppsShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
        return launcher;
    }

    /** The titles in a row of the panel (0 games, 1 apps). */
    private static ArrayList<String> appsOfRow(Launcher launcher, int row) {
        ListView list = (ListView) launcher.findViewById(R.id.pinnedListView);
        ArrayList<String> texts = new ArrayList<String>();
        // A null convertView makes getView build a new row each call, so the titles come from the
        // adapter's current data.
        texts(list.getAdapter().getView(row, null, list).findViewById(R.id.app_grid), texts);
        return texts;
    }

    private static void texts(View v, ArrayList<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
