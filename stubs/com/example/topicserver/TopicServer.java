package com.example.topicserver;

import static com.example.StubHttp.errorJson;
import static com.example.StubHttp.hostOf;
import static com.example.StubHttp.quote;
import static com.example.StubHttp.send;
import static com.example.StubHttp.paramsOf;
import static com.example.StubHttp.readRows;

import com.example.weatherserver.WeatherServer;
import com.example.StubHttp.BadRequest;
import com.example.StubHttp.NotFound;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers of the find / topic screens (com.lenovo.launcher.search2), which are
 * not reachable from here. It answers the same requests from the data files beside it:
 * topics.tsv (the topics of the find screen and of the recommended apps), items.tsv (their
 * items) and wallpapers.tsv (the pictures of the wallpaper host). The topic lists are built from
 * the rows of a channel, and their version is a checksum of what they hold, so it changes when
 * the data does. Pictures, icons and screenshots are painted from their names at the size the
 * address asks for. The apps' search and package files are the store stand-in's (storeserver).
 *
 * Requests, by host (replies are JSON in UTF-8 unless said otherwise):
 * api-node.example: GET /launcher/version {"version","market":{"version"}}; /launcher/topic
 * (market) and /launcher/topic2 (preload): the find screen's topics.
 * api-host.example: GET /launcher/version {"app_version","market":{"app_version"}};
 * /launcher/content (market) and /launcher/content2 (preload): the recommended-app topics.
 * wallpaper-host.example: GET /wp/type?type&amp;s&amp;t {"wallpapers":[{"name","fobjs":{"_1440x1280"}}]}.
 * find-images.example: GET /find/NAME_WxH.jpg, /find/banner/KEY_Ww.jpg (JPEG pictures).
 * An unknown item is 404, a bad request 400.
 *
 * Port 80 is shared with the weather stand-in and the stand-ins that extend it: startIfAbsent
 * adds these requests to the listener there; clients reach it through stubs/hosts. Where another
 * stand-in already serves a path these requests need (/wp/), these requests get a longer path of
 * their own and hand the other hosts' requests on to that stand-in.
 * Run: java com.example.topicserver.TopicServer [dataDir].
 */
public class TopicServer {

    public static final String DEFAULT_DATA_DIR = "stubs/com/example/topicserver";
    private static final String LISTENER_KEY = "com.example.topicserver.listener";
    /** Port-80 listeners published by the other stand-ins, when they run. */
    private static final String[] OTHER_LISTENER_KEYS = {
            "com.example.themeserver.listener", "com.example.categoryserver.listener",
            "com.example.storeserver.listener" };

    private static final String IMAGES_URL = "http://find-images.example/find/";
    private static final String BANNER_WIDTH = "1080w";
    private static final String PICTURE_SIZE = "1080x960";
    private static final String BEAUTY_SIZE = "1440x1280";
    private static final int MAX_PICTURE_SIDE = 4096;
    private static final Pattern SIZED = Pattern.compile("/find/(.+)_(\\d{1,4})x(\\d{1,4})\\.jpg");
    private static final Pattern BANNER = Pattern.compile("/find/banner/(.+)_(\\d{3,4})w\\.jpg");

    static class Topic {
        String key;
        String list;
        String channel;
        String type;
        int width;
        int height;
        boolean defend;
        String title;
        String desc;
        final List<Item> items = new ArrayList<Item>();
    }

    static class Item {
        String id;
        String type;
        String time;
        String pkg;
        String size;
        String downloads;
        String link;
        String title;
        String desc;
    }

    static class Picture {
        String id;
        String type;
        String name;
    }

    private final List<Topic> mTopics = new ArrayList<Topic>();
    private final List<Picture> mPictures = new ArrayList<Picture>();
    private final String mTime;

    public TopicServer(File dataDir) throws IOException {
        Map<String, Topic> byKey = new HashMap<String, Topic>();
        for (String[] row : readRows(new File(dataDir, "topics.tsv"), 9)) {
            Topic topic = new Topic();
            topic.key = row[0];
            topic.list = row[1];
            topic.channel = row[2];
            topic.type = row[3];
            topic.width = Integer.parseInt(row[4]);
            topic.height = Integer.parseInt(row[5]);
            topic.defend = "yes".equals(row[6]);
            topic.title = row[7];
            topic.desc = row[8];
            mTopics.add(topic);
            byKey.put(topic.key, topic);
        }
        for (String[] row : readRows(new File(dataDir, "items.tsv"), 11)) {
            Topic topic = byKey.get(row[0]);
            if (topic == null) {
                throw new IOException("unknown topic " + row[0] + " of item " + row[1]);
            }
            Item item = new Item();
            item.id = row[1];
            item.type = field(row[2]);
            item.time = field(row[3]);
            item.pkg = field(row[4]);
            item.size = field(row[5]);
            item.downloads = field(row[6]);
            item.link = field(row[7]);
            item.title = row[9];
            item.desc = field(row[10]);
            topic.items.add(item);
        }
        for (String[] row : readRows(new File(dataDir, "wallpapers.tsv"), 3)) {
            Picture picture = new Picture();
            picture.id = row[0];
            picture.type = row[1];
            picture.name = row[2];
            mPictures.add(picture);
        }
        mTime = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(
                new Date(new File(dataDir, "items.tsv").lastModified()));
    }

    public static void main(String[] args) throws IOException {
        startIfAbsent(new File(args.length > 0 ? args[0] : DEFAULT_DATA_DIR));
        System.out.println("topic and weather stand-in server on port " + WeatherServer.DEFAULT_PORT);
    }

    public static void startIfAbsent() throws IOException {
        startIfAbsent(new File(DEFAULT_DATA_DIR));
    }

    /**
     * Makes sure that the listener on port 80 serves these requests: one another stand-in
     * published, else the weather stand-in's (started unless it runs). Each class loader (test
     * sandbox) has its own stand-in classes, so the listener is published JVM-wide.
     */
    public static synchronized void startIfAbsent(File dataDir) throws IOException {
        if (System.getProperties().get(LISTENER_KEY) != null) {
            return;
        }
        HttpServer listener = WeatherServer.sharedListener(OTHER_LISTENER_KEYS);
        new TopicServer(dataDir).register(listener);
        System.getProperties().put(LISTENER_KEY, listener);
    }

    public void register(HttpServer listener) {
        listener.createContext("/launcher/", new Handler(listener, null));
        listener.createContext("/find/", new Handler(listener, null));
        listener.createContext("/wp/type", new Handler(listener, "/wp/"));
    }

    // ---- requests ----

    /** A reply: its body and type. */
    static class Reply {
        final byte[] body;
        final String type;

        Reply(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }

        static Reply json(String json) throws IOException {
            return new Reply(json.getBytes("UTF-8"), "application/json; charset=utf-8");
        }
    }

    private Reply answer(String host, String path, Map<String, String> params) throws IOException {
        if ("api-node.example".equals(host) || "api-host.example".equals(host)) {
            boolean apps = "api-host.example".equals(host);
            String versionKey = apps ? "app_version" : "version";
            if (path.equals("/launcher/version")) {
                return Reply.json("{\"" + versionKey + "\":" + version(apps ? "apps" : "rich", "preload")
                        + ",\"market\":{\"" + versionKey + "\":" + version(apps ? "apps" : "rich", "market") + "}}");
            }
            String market = apps ? "/launcher/content" : "/launcher/topic";
            if (path.equals(market) || path.equals(market + "2")) {
                String channel = path.endsWith("2") ? "preload" : "market";
                String list = apps ? "apps" : "rich";
                return Reply.json("{\"version\":" + version(list, channel) + ",\"time\":" + quote(mTime)
                        + ",\"topics\":" + topics(list, channel) + "}");
            }
        } else if ("wallpaper-host.example".equals(host) && path.equals("/wp/type")) {
            return Reply.json(pictures(required(params, "type"), number(params, "s", 0), number(params, "t", 15)));
        } else if ("find-images.example".equals(host)) {
            return new Reply(picture(path), "image/jpeg");
        }
        throw new NotFound(host + path);
    }

    /** The JSON array of the topics of a list in a channel. */
    private String topics(String list, String channel) {
        StringBuilder json = new StringBuilder("[");
        for (Topic topic : mTopics) {
            if (!topic.list.equals(list) || !(topic.channel.equals("all") || topic.channel.equals(channel))) {
                continue;
            }
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"title\":").append(quote(topic.title));
            json.append(",\"type_ext\":").append(quote(topic.type));
            json.append(",\"desc\":").append(quote(topic.desc));
            json.append(",\"icon\":").append(quote(IMAGES_URL + "banner/" + topic.key + "_" + BANNER_WIDTH + ".jpg"));
            json.append(",\"width\":").append(topic.width);
            json.append(",\"height\":").append(topic.height);
            json.append(",\"defend\":").append(topic.defend);
            json.append(",\"items\":[");
            for (int i = 0; i < topic.items.size(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                item(json, topic, topic.items.get(i));
            }
            json.append("]}");
        }
        return json.append(']').toString();
    }

    private void item(StringBuilder json, Topic topic, Item item) {
        String type = item.type == null ? topic.type : item.type;
        json.append("{\"title\":").append(quote(item.title));
        if (item.type != null) {
            json.append(",\"type_ext\":").append(quote(item.type));
        }
        if (item.desc != null) {
            json.append(",\"desc\":").append(quote(item.desc));
        }
        if (item.time != null) {
            json.append(",\"time\":").append(quote(item.time));
        }
        if (type.equals("app") || type.equals("game") || type.equals("book")) {
            json.append(",\"pkgName\":").append(quote(item.pkg));
            json.append(",\"icon\":").append(quote(IMAGES_URL + "icon/" + item.id + "_96x96.jpg"));
            json.append(",\"size\":").append(item.size == null ? "0" : item.size);
            json.append(",\"download_count\":").append(item.downloads == null ? "0" : item.downloads);
            json.append(",\"desc_ext\":").append(quote("<b>" + item.title + "</b> " + (item.desc == null ? "" : item.desc)));
            json.append(",\"snapshot\":[");
            for (int i = 0; i < 2; i++) {
                json.append(i > 0 ? "," : "").append("{\"").append(i).append("\":")
                        .append(quote(IMAGES_URL + "snap/" + item.id + "-" + i + "_480x800.jpg")).append('}');
            }
            json.append(']');
        } else {
            json.append(",\"url\":").append(quote(IMAGES_URL + "pic/" + item.id + "_" + PICTURE_SIZE + ".jpg"));
            if (item.link != null) {
                json.append(",\"link\":").append(quote(item.link));
            }
        }
        json.append('}');
    }

    /** The version of a topic list: a checksum of its content, so it changes with the data. */
    private int version(String list, String channel) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(topics(list, channel).getBytes("UTF-8"));
        return (int) (crc.getValue() & 0x7fffffff);
    }

    private String pictures(String type, int start, int size) {
        List<Picture> found = new ArrayList<Picture>();
        for (Picture picture : mPictures) {
            if (picture.type.equals(type)) {
                found.add(picture);
            }
        }
        StringBuilder json = new StringBuilder("{\"wallpapers\":[");
        for (int i = start; i < Math.min(found.size(), start + size); i++) {
            Picture picture = found.get(i);
            json.append(i > start ? "," : "").append("{\"name\":").append(quote(picture.name));
            json.append(",\"fobjs\":{\"_" + BEAUTY_SIZE + "\":")
                    .append(quote(IMAGES_URL + "wp/" + picture.id + "_" + BEAUTY_SIZE + ".jpg")).append("}}");
        }
        return json.append("]}").toString();
    }

    /**
     * A picture painted from its name: a gradient between two colours taken from a checksum of
     * the name, at the size of the address (a banner at the shape of its topic).
     */
    private byte[] picture(String path) throws IOException {
        String name;
        int width;
        int height;
        Matcher banner = BANNER.matcher(path);
        Matcher sized = SIZED.matcher(path);
        if (banner.matches()) {
            name = banner.group(1);
            Topic topic = null;
            for (Topic t : mTopics) {
                if (t.key.equals(name)) {
                    topic = t;
                }
            }
            if (topic == null) {
                throw new NotFound("unknown topic " + name);
            }
            width = Integer.parseInt(banner.group(2));
            height = width * topic.height / topic.width;
        } else if (sized.matches()) {
            name = sized.group(1);
            width = Integer.parseInt(sized.group(2));
            height = Integer.parseInt(sized.group(3));
        } else {
            throw new NotFound(path);
        }
        if (width < 1 || height < 1 || width > MAX_PICTURE_SIDE || height > MAX_PICTURE_SIDE) {
            throw new BadRequest("size out of range: " + width + "x" + height);
        }
        CRC32 crc = new CRC32();
        crc.update(name.getBytes("UTF-8"));
        int hash = (int) crc.getValue();
        Color top = Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.85f);
        Color bottom = Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.65f, 0.45f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    class Handler implements HttpHandler {
        private final HttpServer mListener;
        /** The path of another stand-in's requests that this one is more precise than, if any. */
        private final String mHandOnPath;

        Handler(HttpServer listener, String handOnPath) {
            mListener = listener;
            mHandOnPath = handOnPath;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = hostOf(exchange);
            if (mHandOnPath != null && !ownHost(host)) {
                HttpHandler other = handlerOf(mListener, mHandOnPath);
                if (other != null) {
                    other.handle(exchange);
                    return;
                }
            }
            int status = 200;
            Reply reply;
            try {
                Map<String, String> params = paramsOf(exchange);
                reply = answer(host, exchange.getRequestURI().getPath(), params);
            } catch (BadRequest e) {
                status = 400;
                reply = Reply.json(errorJson(e.getMessage()));
            } catch (NotFound e) {
                status = 404;
                reply = Reply.json(errorJson(e.getMessage()));
            }
            send(exchange, status, reply.type, reply.body, 0);
        }
    }

    private static boolean ownHost(String host) {
        return "wallpaper-host.example".equals(host);
    }

    /**
     * The handler another stand-in serves a path with on the listener, read from the listener's
     * list of paths (the HTTP server lists them only inside, so they are read through Unsafe).
     */
    public static HttpHandler handlerOf(HttpServer listener, String path) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object server = read(unsafe, listener, "server");
            Object contexts = read(unsafe, server, "contexts");
            Iterable<?> list = (Iterable<?>) read(unsafe, contexts, "list");
            synchronized (contexts) {
                for (Object context : list) {
                    if (path.equals(((HttpContext) context).getPath())) {
                        return ((HttpContext) context).getHandler();
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not this HTTP server implementation: the other stand-in's requests are not served
        }
        return null;
    }

    /** The value of a field (of the object's class or a superclass), read through Unsafe. */
    private static Object read(Object unsafe, Object owner, String name) throws ReflectiveOperationException {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field field = c.getDeclaredField(name);
                long offset = (Long) unsafe.getClass().getMethod("objectFieldOffset", Field.class).invoke(unsafe, field);
                return unsafe.getClass().getMethod("getObject", Object.class, long.class).invoke(unsafe, owner, offset);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    // ---- helpers ----

    private static String field(String value) {
        return "-".equals(value) ? null : value;
    }

    static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new BadRequest("missing " + name);
        }
        return value;
    }

    static int number(Map<String, String> params, String name, int fallback) {
        String value = params.get(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " must be a number");
        }
    }
}
