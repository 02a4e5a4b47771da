package com.lenovo.launcher.search2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.example.StubHttp;
import com.example.topicserver.TopicServer;
import com.example.weatherserver.WeatherServer;
import com.lenovo.launcher.search2.SearchTestSupport;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FilmItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Loading the topic lists: from the server, or from the bundled copy without a network, and the
 * filters the items go through.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicToolTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        SearchTestSupport.resetSingletons();
        SearchTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void recommendedAppsComeFromTheServerWithoutInstalledOnes() throws Exception {
        ComponentName notes = new ComponentName("com.example.tools.notes", "com.example.tools.notes.Main");
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(notes, filter);

        List<TopicBean> topics = SearchTestSupport.serverTopics(mApp, 1, "读书");
        // Ten tools, one of them installed: the other nine, which the app limit still allows.
        List<FindItemBeanWrapper> tools = SearchTestSupport.find(topics, "装机必备").getItems();
        assertEquals(9, tools.size());
        for (FindItemBeanWrapper item : tools) {
            assertFalse("com.example.tools.notes".equals(((AppItemBean) item).pkg));
        }
    }

    @Test
    public void picturesDatedInTheFutureAreLeftOut() throws Exception {
        List<TopicBean> topics = SearchTestSupport.serverTopics(mApp, 2, "本周电影");
        List<FindItemBeanWrapper> pictures = SearchTestSupport.find(topics, "每日壁纸").getItems();
        assertEquals(9, pictures.size());
        for (FindItemBeanWrapper item : pictures) {
            assertFalse("新年".equals(String.valueOf(((com.lenovo.launcher.search2.bean.BaseItemBean) item).title)));
        }
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        for (android.net.Network network : cm.getAllNetworks()) {
            Shadows.shadowOf(cm).removeNetwork(network);
        }
    }

    @Test
    public void withoutNetworkTheBeautyTopicShowsThePicturesCachedOnline() throws Exception {
        assertEquals(5, SearchTestSupport.find(SearchTestSupport.serverTopics(mApp, 2, "本周电影"),
                "美图").getItems().size());
        final File cache = mApp.getFileStreamPath("search_topics.json");
        SearchTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String json = cache.exists() ? new String(Files.readAllBytes(cache.toPath()), "UTF-8") : "";
                return json.contains("本周电影") && json.trim().endsWith("}");
            }
        });

        // Offline the wallpaper host cannot be reached either.
        goOffline();
        HttpServer listener = WeatherServer.sharedListener("com.example.topicserver.listener");
        HttpHandler pictures = TopicServer.handlerOf(listener, "/wp/type");
        listener.removeContext("/wp/type");
        try {
            SearchTestSupport.resetSingletons();
            List<TopicBean> topics = SearchTestSupport.serverTopics(mApp, 2, "本周电影");
            assertEquals(5, SearchTestSupport.find(topics, "美图").getItems().size());
        } finally {
            listener.createContext("/wp/type", pictures);
        }
    }

    @Test
    public void aTopicListWithoutTheBeautyTopicIsShown() throws Exception {
        HttpServer listener = WeatherServer.sharedListener("com.example.topicserver.listener");
        HttpContext topicList = listener.createContext("/launcher/topic", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String json = "{\"version\":7,\"time\":\"2015.01.05\",\"topics\":[{\"title\":\"轻松一刻\","
                        + "\"type_ext\":\"joke\",\"width\":1080,\"height\":360,\"defend\":true,\"items\":[]}]}";
                StubHttp.send(exchange, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"), 0);
            }
        });
        try {
            List<TopicBean> topics = SearchTestSupport.serverTopics(mApp, 2, "轻松一刻");
            assertEquals(1, topics.size());
        } finally {
            listener.removeContext(topicList);
        }
    }

    @Test
    public void withoutNetworkTheBundledTopicsAreShown() throws Exception {
        goOffline();
        List<TopicBean> topics = SearchTestSupport.serverTopics(mApp, 2, "每日壁纸");
        assertEquals(2, topics.size());
        assertNull(SearchTestSupport.find(topics, "本周电影"));
        assertEquals(5, SearchTestSupport.find(topics, "每日壁纸").getItems().size());
    }

    @Test
    public void aTopicParceledToItsScreenKeepsItemsOfAnotherType() throws Exception {
        TopicUtil.initTopicIntegrationManager(mApp);
        TopicBean topic = new TopicBean(1, "2026.12.18", new JSONObject("{\"title\":\"films\",\"type_ext\":\"pic\","
                + "\"width\":3,\"height\":2,\"items\":[{\"title\":\"p\",\"url\":\"http://p\"},"
                + "{\"title\":\"f\",\"type_ext\":\"film\",\"link\":\"http://f\"}]}"));
        Parcel parcel = Parcel.obtain();
        topic.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        TopicBean read = TopicBean.CREATOR.createFromParcel(parcel);
        assertEquals(topic.getItems().get(0).getClass(), read.getItems().get(0).getClass());
        assertEquals("http://f", ((FilmItemBean) read.getItems().get(1)).link);
        assertEquals(2, read.height);
    }
}
