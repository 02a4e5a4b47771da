/*
 * Checks SearchActivity's topic grid against the server's list and the path from a grid click to
 * FindListActivity. Both tests poll until the adapter holds the four non-app topics, because the
 * bundled copy is shown first and the server's list replaces it later.
 */
package com.lenovo.launcher.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.ui.CardViewSwitcher;
import com.lenovo.launcherhdmarket.R;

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

/**
 * The find screen: topics from the server as banners, a topic opened as a pager of its items.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        SearchTestSupport.resetSingletons();
        SearchTestSupport.startServer();
    }

    @Test
    public void listsTopicsOfTheServer() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The grid's adapter is replaced when the server's answer arrives, so the polling calls
        // getAdapter() again each time.
        final GridView grid = (GridView) activity.findViewById(R.id.search_base_list_view);

        // The bundled copy has two topics; the server's market list has five, one of them an app
        // topic, which this screen leaves out.
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five market topics minus the one app topic gives 4. The bundled copy has two, so
                // a count of 4 can only come from the server.
                return grid.getAdapter().getCount() == 4;
            }
        });
        // The order matters here: position 2, which the next test clicks, is "本周电影".
        assertEquals(Arrays.asList("每日壁纸", "美图", "本周电影", "轻松一刻"), titles(grid.getAdapter()));
    }

    @Test
    public void opensATopicAsPagerOfItsItems() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.search_base_list_view);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        // Robolectric lays out no grid children by itself; populateItems creates them so
        // getChildAt(2) returns a view.
        Shadows.shadowOf(grid).populateItems();
        // Clicking position 2 opens the film topic, the third title in the order checked above.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindListActivity.class.getName(), started.getComponent().getClassName());
        FindListActivity list = Robolectric.buildActivity(FindListActivity.class, started).setup().get();
        LightAnimViewPager pager = (LightAnimViewPager) list.findViewById(android.R.id.list);
        // The film topic has three items, each one a card.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof CardViewSwitcher);
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns the title into text for comparison, and a null title becomes
            // "null".
            titles.add(String.valueOf(((TopicBean) adapter.getItem(i)).title));
        }
        return titles;
    }
}
