package com.lenovo.launcher.search2;

import android.content.Context;
import android.os.Looper;

import com.example.storeserver.StoreServer;
import com.example.topicserver.TopicServer;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/**
 * Shared steps of the find / topic tests: the topic stand-in server, process-wide state made anew
 * for each test (as in a new process), and waiting for the background threads.
 */
public final class SearchTestSupport {

    private SearchTestSupport() {
    }

    public static void startServer() throws Exception {
        TopicServer.startIfAbsent();
        StoreServer.startIfAbsent();
    }

    /**
     * Each static below is set to null so that the next getInstance builds it anew for this test's
     * application. A field made static final would make the set fail.
     */
    public static void resetSingletons() throws Exception {
        clear("com.lenovo.launcher.search2.util.PicassoUtil", "mPicasso");
        clear("com.lenovo.launcher.search2.util.PicassoUtil", "mCache");
        clear("com.lenovo.launcher.search2.rich.TopicRichReader", "sTopicReader");
        clear("com.lenovo.launcher.search2.rich.TopicRichWriter", "sTopicWriter");
        clear("com.lenovo.launcher.search2.app.TopicAppReader", "sTopicReader");
        clear("com.lenovo.launcher.search2.app.TopicAppWriter", "sTopicWriter");
        clear("com.lenovo.launcher.search2.wallpaper.WallpaperSetter", "mWallpaperSetter");
        clear("com.lenovo.launcher.search2.SearcherExtractor", "searcherExtractor");
        clear("com.lenovo.launcher.search2.util.TopicDownload", "sInstance");
        clear("com.lenovo.launcher.theme.downloads.DownloadManager", "sInstance");
    }

    private static void clear(String className, String field) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing field still throws NoSuchFieldException, so a renamed field fails every
            // test.
            return; // not in this build
        }
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // The target is null because the field is static.
        f.set(null, null);
    }

    /**
     * The topics of a list (TopicTool's load types: 1 apps, 2 find screen) once the server's
     * answer has come, recognised by one of its topic titles.
     */
    public static List<TopicBean> serverTopics(Context context, final int type, final String title)
            throws Exception {
        // A one-slot array, since the anonymous listener can only write through an effectively
        // final local.
        final Object[] found = new Object[1];
        TopicUtil.initTopicIntegrationManager(context);
        TopicTool.checkServerTopicVersion(context, new TopicTool.OnTopicDataLoadListener() {
            @Override
            public void onSuccess(List<TopicBean> topics) {
                // Lists without the title are ignored. A list that lacks it, such as the bundled
                // copy when the title exists only on the server, does not end the wait.
                if (topics != null && find(topics, title) != null) {
                    found[0] = topics;
                }
            }

            @Override
            public int getLoadDataType() {
                return type;
            }

            @Override
            public boolean needFilterInstalledItem() {
                // Installed apps are filtered out, which TopicToolTest relies on.
                return true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found[0] != null;
            }
        });
        // The cast holds because only the List<TopicBean> given to onSuccess is stored.
        @SuppressWarnings("unchecked")
        List<TopicBean> topics = (List<TopicBean>) found[0];
        return topics;
    }

    /**
     * Returns the first topic with that title, or null when none matches. The title must not be
     * null.
     */
    public static TopicBean find(List<TopicBean> topics, String title) {
        for (TopicBean topic : topics) {
            if (title.equals(String.valueOf(topic.title))) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Runs the main looper (its clock moving on with the real time, for animations and delayed
     * messages) until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds. It is checked after the condition, so a condition that holds
        // late still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moves the looper clock on 20 ms and runs what fell due. The real sleep below lets
            // background threads post, so the two clocks roughly keep step.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
