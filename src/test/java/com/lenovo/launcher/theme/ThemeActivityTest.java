package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.theme.data.DataSaver;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The theme centre: the store's themes on the first page, the themes on the device on the
 * second, each with its badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.resetSingletons();
        ThemeTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A downloaded theme as unpacked on the device, at the given version. */
    static String installTheme(String resId, String name, String version) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), ".lelauncher/theme_phone/" + resId);
        File meta = new File(folder, "content/launcher/meta.json");
        meta.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(meta);
        out.write(("{\"resource_name\":\"" + name + "\",\"resource_id\":\"" + resId
                + "\",\"resource_version\":\"" + version + "\"}").getBytes("UTF-8"));
        out.close();
        return folder.getAbsolutePath() + "/";
    }

    /** The name and the badge drawable (0 for none) of a grid cell. */
    private String cell(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        ImageView badge = (ImageView) cell.findViewById(R.id.theme_applied);
        int badgeRes = badge.getVisibility() == View.VISIBLE
                ? Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId() : 0;
        return ((TextView) cell.findViewById(R.id.theme_name)).getText() + ":"
                + (badgeRes == R.drawable.theme_update ? "update"
                        : badgeRes == R.drawable.theme_applied ? "applied"
                                : badgeRes == R.drawable.theme_downloaded ? "downloaded" : "-");
    }

    /**
     * containsAll, so order and any extra cells do not matter. Cells are rebuilt on every poll,
     * because badges change after the lists first show.
     */
    private void waitForCells(final GridView grid, final String... expected) throws Exception {
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> cells = new ArrayList<String>();
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    cells.add(cell(grid, i));
                }
                return cells.containsAll(Arrays.asList(expected));
            }
        });
    }

    @Test
    public void listsStoreAndLocalThemesWithTheirState() throws Exception {
        // On the device: Harbor at the store's version 2, applied; Tundra at version 1, while
        // the store has version 3.
        installTheme("122", "Tundra", "1");
        String harbor = installTheme("119", "Harbor", "2");
        // The current theme is stored as the folder path under this key. That makes Harbor the
        // applied one.
        new DataSaver(mApp).put("CurrentThemeIndentity", harbor);

        Intent intent = new Intent("com.lenovo.launcher.action.THEME_SETTING_MARKET");
        // The action the launcher sends has to resolve to ThemeActivity.
        ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ThemeActivity.class.getName(), target.activityInfo.name);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();

        // the store's newest twenty, newest first; a store theme shows the state of its copy on
        // the device (the need of an update is found after the lists are shown)
        GridView store = ThemeTestSupport.waitForGrid(mApp, ThemeTestSupport.page(activity, 0),
                R.id.theme_net_grid, 20);
        assertEquals("Jade:-", cell(store, 0));
        waitForCells(store, "Tundra:update", "Harbor:applied", "Mist:-");

        // Three cells: the built-in default theme first, then the two installed above.
        GridView local = ThemeTestSupport.waitForGrid(mApp, ThemeTestSupport.page(activity, 1),
                R.id.theme_net_grid, 3);
        assertEquals(mApp.getString(R.string.theme_default_name) + ":-", cell(local, 0));
        waitForCells(local, "Tundra:update", "Harbor:applied");
    }

    @Test
    public void aStoreCellShowsItsName() throws Exception {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView store = ThemeTestSupport.waitForGrid(mApp, ThemeTestSupport.page(activity, 0),
                R.id.theme_net_grid, 20);
        // Lays out the grid so that child views exist for getChildAt.
        ShadowLooper.idleMainLooper();

        // the cell is sized to its preview's height: the name shows within it, whole
        TextView name = (TextView) store.getChildAt(0).findViewById(R.id.theme_name);
        assertEquals("Jade", name.getText().toString());
        Rect shown = new Rect();
        assertTrue(name.getGlobalVisibleRect(shown));
        // The name is shown at its full height and not scrolled sideways.
        assertEquals(name.getHeight(), shown.height());
        assertEquals(0, name.getScrollX());
    }
}
