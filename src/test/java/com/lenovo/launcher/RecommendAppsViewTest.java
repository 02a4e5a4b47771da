package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.customizer.RecommendAppsShortCut;
import com.lenovo.launcher.search2.SearchTestSupport;
import com.lenovo.launcherhdmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The recommended-apps shortcut opens the panel of recommended games and apps over the home
 * screen, filled from the server's app topics; back closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendAppsViewTest {

    @Test
    public void theShortcutOpensTheServersRecommendedAppsAndBackClosesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchTestSupport.startServer();
        SearchTestSupport.resetSingletons();
        LauncherTestUtil.freshAppState(app);
        final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartLauncher.idle();

        Robolectric.buildActivity(RecommendAppsShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.pinnedListView) != null
                        && !appsOfRow(launcher, 1).isEmpty();
            }
        });
        View panel = (View) launcher.findViewById(R.id.pinnedListView).getParent();
        assertTrue(panel instanceof RecommendAppsView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(launcher.getWorkspace().isShown());
        assertTrue(appsOfRow(launcher, 1).toString(), appsOfRow(launcher, 1).contains("便签"));

        launcher.onBackPressed();
        assertTrue(panel.getVisibility() != View.VISIBLE);
        assertTrue(launcher.getWorkspace().isShown());
    }

    /** The titles in a row of the panel (0 games, 1 apps). */
    private static ArrayList<String> appsOfRow(Launcher launcher, int row) {
        ListView list = (ListView) launcher.findViewById(R.id.pinnedListView);
        ArrayList<String> texts = new ArrayList<String>();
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
