/*
 * Checks that clicking a recommended app that is not installed queues its download. The test loads
 * the apps list (type 1) from the server, builds a RecommendItemView for the first app of the "读书"
 * topic and clicks its icon. It then polls TopicDownload until the package has a status and
 * expects the platform's pending state.
 */
package com.lenovo.launcher.search2.topics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lenovo.launcher.search2.SearchTestSupport;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.TopicDownload;
import com.lenovo.launcherhdmarket.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A recommended app of the launcher: a click on one that is not installed asks the app search
 * for its package and queues its download.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendItemViewTest {

    @Before
    public void setUp() throws Exception {
        SearchTestSupport.resetSingletons();
        SearchTestSupport.startServer();
    }

    @Test
    public void clickQueuesTheDownloadOfTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Type 1 is the apps list, recognised by its "读书" topic.
        List<TopicBean> topics = SearchTestSupport.serverTopics(app, 1, "读书");
        // The first item of that topic is an app bean with a package name.
        final AppItemBean reader = (AppItemBean) SearchTestSupport.find(topics, "读书").getItems().get(0);
        RecommendItemView view = new RecommendItemView(app, reader);
        view.findViewById(R.id.icon).performClick();

        final TopicDownload downloads = TopicDownload.getInstance(app);
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getDownloadStatus answers -1 until an entry exists for the package, so the loop
                // waits for the download to be queued.
                return downloads.getDownloadStatus(reader.pkg) != -1;
            }
        });
        // A download just queued is expected in DownloadManager's pending state, not yet running.
        assertEquals(android.app.DownloadManager.STATUS_PENDING, downloads.getDownloadStatus(reader.pkg));
    }
}
