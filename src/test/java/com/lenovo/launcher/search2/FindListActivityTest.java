package com.lenovo.launcher.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.lockscreen.Lockscreen;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.ILike;
import com.lenovo.launcher.search2.topics.TopicAppView;
import com.lenovo.launcher.search2.ui.CardViewSwitcher;
import com.lenovo.launcher.search2.util.LikeUtil;
import com.lenovo.launcherhdmarket.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * A topic's pager of cards: each item type has its card, and the cards' actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindListActivityTest {

    private static final String TOPICS = "com.lenovo.launcher.search2.topics.";

    private Application mApp;
    private List<TopicBean> mTopics;

    @Before
    public void setUp() throws Exception {
        SearchTestSupport.resetSingletons();
        SearchTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mApp = RuntimeEnvironment.getApplication();
        mTopics = SearchTestSupport.serverTopics(mApp, 2, "本周电影");
    }

    private View card(String topic, final int position) throws Exception {
        return card(mTopics, topic, position);
    }

    private View card(List<TopicBean> topics, String topic, final int position) throws Exception {
        Intent intent = FindListActivity.createFindListIntent(mApp, SearchTestSupport.find(topics, topic));
        FindListActivity activity = Robolectric.buildActivity(FindListActivity.class, intent).setup().get();
        final LightAnimViewPager pager = (LightAnimViewPager) activity.findViewById(android.R.id.list);
        pager.setCurrentItem(position, false);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.findViewFromObject(position) != null;
            }
        });
        return ((CardViewSwitcher) pager.findViewFromObject(position)).getChildAt(0);
    }

    /** The activity an intent names. */
    private static Class<? extends Activity> startedClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    @Test
    public void eachItemTypeHasItsCard() throws Exception {
        assertEquals(TOPICS + "TopicPicView", card("每日壁纸", 0).getClass().getName());
        assertEquals(TOPICS + "TopicFilmView", card("本周电影", 0).getClass().getName());
        assertEquals(TOPICS + "TopicMixView", card("轻松一刻", 0).getClass().getName());
    }

    @Test
    public void wallpaperCardSetsItsPictureAsWallpaper() throws Exception {
        View card = card("每日壁纸", 1);
        card.findViewById(R.id.action_use).performClick();

        final WallpaperManager wm = WallpaperManager.getInstance(mApp);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
            }
        });
        // The picture is kept under find/wallpaper for the next time.
        File[] kept = new File(Environment.getExternalStorageDirectory(), "find/wallpaper").listFiles();
        assertEquals(1, kept.length);
    }

    @Test
    public void beautyTopicListsThePicturesOfTheWallpaperHost() throws Exception {
        assertEquals(5, SearchTestSupport.find(mTopics, "美图").getItems().size());
        assertEquals(TOPICS + "TopicBeautyView", card("美图", 0).getClass().getName());
    }

    /**
     * The wallpaper service of a device: without a hint from a launcher it asks for a wallpaper
     * as wide and as high as the display (Robolectric's service answers 0).
     */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperManagerWithHints extends ShadowWallpaperManager {
        @Implementation
        protected int getDesiredMinimumWidth() {
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        }
    }

    @Test
    @Config(shadows = ShadowWallpaperManagerWithHints.class)
    public void beautyCardPreviewsItsPictureOverThreeScreens() throws Exception {
        // The pictures of the wallpaper host join the server's topics in the cache, which the
        // next load shows.
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File cache = mApp.getFileStreamPath("search_topics.json");
                String content = cache.exists() ? new String(Files.readAllBytes(cache.toPath()), "UTF-8") : "";
                return content.contains("films_1080w") && content.contains("b01_1440x1280");
            }
        });
        List<TopicBean> cached = SearchTestSupport.serverTopics(mApp, 2, "本周电影");
        assertEquals(5, SearchTestSupport.find(cached, "美图").getItems().size());

        View card = card(cached, "美图", 0);
        card.findViewById(R.id.action_preview).performClick();
        Intent preview = Shadows.shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.lenovo.launcher.search2.SearchWallpaperPreviewActivity", preview.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(startedClass(preview), preview).setup();
        Activity activity = controller.get();
        final ImageView wallpaper = (ImageView) activity.findViewById(R.id.wallpaper);
        final ViewPager screens = (ViewPager) activity.findViewById(R.id.screen_content);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wallpaper.getDrawable() != null && screens.getAdapter() != null;
            }
        });
        assertEquals(3, screens.getAdapter().getCount());
        assertEquals(1, screens.getCurrentItem());
        // made again, as for a rotation: its pages come back with their positions
        controller.recreate();
    }

    @Test
    public void filmCardOpensItsMovieLink() throws Exception {
        View card = card("本周电影", 0);
        final View link = card.findViewById(R.id.search_film_link);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.getVisibility() == View.VISIBLE;
            }
        });
        link.performClick();

        Intent chooser = Shadows.shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://films.example/watch/f01", view.getDataString());
    }

    @Test
    public void likeOnAFilmCardIsKept() throws Exception {
        View card = card("本周电影", 2);
        final View like = card.findViewById(R.id.find_like);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.getVisibility() == View.VISIBLE;
            }
        });
        like.findViewById(R.id.find_like_view).performClick();

        final String name = ((ILike) card).getLikeName();
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LikeUtil.getIsLikeState(name);
            }
        });
        assertEquals(1, LikeUtil.getLikeCount(name));
        assertTrue(like.findViewById(R.id.find_like_view).isSelected());
    }

    @Test
    public void wallpaperCardPutsItsPictureOnTheLockScreen() throws Exception {
        View card = card("每日壁纸", 0);
        card.findViewById(R.id.action_lockscreen).performClick();
        Intent preview = Shadows.shadowOf(mApp).getNextStartedActivity();
        assertEquals(LockscreenPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(startedClass(preview), preview).setup().get();
        final View enable = activity.findViewById(R.id.enable);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return enable.isEnabled();
            }
        });
        enable.performClick();

        assertTrue(Lockscreen.isEnabledLock(mApp));
    }

    @Test
    public void appCardOpensTheInstalledApp() throws Exception {
        // The find screen is opened from the launcher, whose desktop knows the apps being added.
        mApp.getSharedPreferences(SettingsValue.PREF_FOR_TUTORIALS_ANIM, 0).edit()
                .putBoolean(SettingsValue.KEY_TUTORIALS_ANIM, true).commit();
        Robolectric.buildActivity(Launcher.class).setup();
        ComponentName runner = new ComponentName("com.example.games.runner", "com.example.games.runner.Main");
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(runner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(runner, filter);

        View card = card("热门游戏", 0);
        assertTrue(card instanceof TopicAppView);
        card.findViewById(R.id.action).performClick();

        assertEquals(runner, Shadows.shadowOf(mApp).getNextStartedActivity().getComponent());
    }

    @Test
    public void appCardOfAnAppNotInstalledPutsOnePlaceholderOnTheDesktop() throws Exception {
        mApp.getSharedPreferences(SettingsValue.PREF_FOR_TUTORIALS_ANIM, 0).edit()
                .putBoolean(SettingsValue.KEY_TUTORIALS_ANIM, true).commit();
        Robolectric.buildActivity(Launcher.class).setup();

        View card = card("热门游戏", 0);
        card.findViewById(R.id.action).performClick();

        Cursor rows = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.Favorites.INTENT + " LIKE ?", new String[] {"%com.example.games.runner%"}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }
}
