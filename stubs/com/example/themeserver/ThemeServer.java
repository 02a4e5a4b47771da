package com.example.themeserver;

import static com.example.StubHttp.errorJson;
import static com.example.StubHttp.hostOf;
import static com.example.StubHttp.quote;
import static com.example.StubHttp.send;
import static com.example.StubHttp.paramsOf;
import static com.example.StubHttp.readRows;

import com.example.weatherserver.WeatherServer;
import com.example.StubHttp.BadRequest;
import com.example.StubHttp.NotFound;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the theme store and the wallpaper server of the theme and wallpaper centre
 * (com.lenovo.launcher.theme), which are not reachable from here. It answers the same requests
 * from the data files beside it: themes.tsv (the store's themes), wallpapers.tsv and
 * categories.tsv. Pictures (previews, wallpapers at the size asked for, category icons) are
 * painted from the colours of the data rows, and a theme's download is a theme file built from
 * its row: meta.json, the preview pictures and res.zip with the theme's text colour.
 *
 * Requests, by host:
 * theme.example: POST /ThemeStore2/APP/ReqSessionId (needs deviceId and packageName) gives
 * {"sessionId"}.
 * resource-api.example: POST /ThemeStore2/APP/QueryResList (sessionId, resTypeId=1, si from 1,
 * count: newest themes first), QueryResDetail2 (sessionId, resId: versionCode and pkgId),
 * QueryResDownload (sessionId, resId, pkgId: downloadUrl); GET /ThemeStore2/download/RESID.zip
 * (with byte ranges).
 * launcher.example: GET /wp/new?s&amp;t (latest published first), /wp/cate/list?s&amp;t
 * ({"code":"0"} past the end), /wp/type?type&amp;s&amp;t.
 * images.example: GET /static/theme2/RESID/{p1,p2,p3,l1,l2,l3}.jpg,
 * /static/wp/ID_WxH.jpg, /static/wp/cate/ID.jpg.
 * Replies are JSON in UTF-8; an unknown session is 401, an unknown item 404, a bad request 400.
 *
 * Port 80 is shared with the weather stand-in (WeatherServer) and the other stand-ins:
 * startIfAbsent adds these requests to the listener there; clients reach it through stubs/hosts.
 * Run: java com.example.themeserver.ThemeServer [dataDir].
 */
public class ThemeServer {

    public static final String DEFAULT_DATA_DIR = "stubs/com/example/themeserver";
    /** Where the listener serving these requests is published for every class loader of the JVM. */
    private static final String LISTENER_KEY = "com.example.themeserver.listener";
    /** Port-80 listeners published by the other stand-ins, when they run. */
    private static final String[] OTHER_LISTENER_KEYS = {
            "com.example.categoryserver.listener", "com.example.topicserver.listener",
            "com.example.storeserver.listener" };

    private static final String STORE_URL = "http://resource-api.example/ThemeStore2/";
    private static final String IMAGES_URL = "http://images.example/static/";
    private static final String[] PREVIEW_SLOTS = { "p1", "p2", "p3", "l1", "l2", "l3" };
    private static final int PREVIEW_SHORT = 480;
    private static final int PREVIEW_LONG = 768;
    private static final int MAX_PICTURE_SIDE = 4096;
    private static final long ZIP_ENTRY_TIME = 1420070400000L;

    static class Theme {
        int resId;
        int pkgId;
        int version;
        String name;
        String textColor;
        int top;
        int bottom;
    }

    static class Wallpaper {
        String id;
        String category;
        String published;
        int top;
        int bottom;
    }

    static class Category {
        String id;
        String name;
        int color;
    }

    private final List<Theme> mThemes;
    private final List<Wallpaper> mWallpapers;
    private final List<Category> mCategories;
    private final Set<String> mSessions = Collections.synchronizedSet(new HashSet<String>());
    private final Map<Integer, byte[]> mThemeFiles = new HashMap<Integer, byte[]>();
    private int mNextSession = 1;

    public ThemeServer(File dataDir) throws IOException {
        mThemes = new ArrayList<Theme>();
        for (String[] row : readRows(new File(dataDir, "themes.tsv"), 7)) {
            Theme theme = new Theme();
            theme.resId = Integer.parseInt(row[0]);
            theme.pkgId = Integer.parseInt(row[1]);
            theme.version = Integer.parseInt(row[2]);
            theme.name = row[3];
            theme.textColor = row[4];
            theme.top = parseColor(row[5]);
            theme.bottom = parseColor(row[6]);
            mThemes.add(theme);
        }
        // newest (highest id) first
        Collections.sort(mThemes, new Comparator<Theme>() {
            @Override
            public int compare(Theme a, Theme b) {
                return b.resId - a.resId;
            }
        });
        mWallpapers = new ArrayList<Wallpaper>();
        for (String[] row : readRows(new File(dataDir, "wallpapers.tsv"), 5)) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.id = row[0];
            wallpaper.category = row[1];
            wallpaper.published = row[2];
            wallpaper.top = parseColor(row[3]);
            wallpaper.bottom = parseColor(row[4]);
            mWallpapers.add(wallpaper);
        }
        Collections.sort(mWallpapers, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper a, Wallpaper b) {
                return b.published.compareTo(a.published);
            }
        });
        mCategories = new ArrayList<Category>();
        for (String[] row : readRows(new File(dataDir, "categories.tsv"), 3)) {
            Category category = new Category();
            category.id = row[0];
            category.name = row[1];
            category.color = parseColor(row[2]);
            mCategories.add(category);
        }
    }

    public static void main(String[] args) throws IOException {
        startIfAbsent(new File(args.length > 0 ? args[0] : DEFAULT_DATA_DIR));
        System.out.println("theme and weather stand-in server on port " + WeatherServer.DEFAULT_PORT);
    }

    public static void startIfAbsent() throws IOException {
        startIfAbsent(new File(DEFAULT_DATA_DIR));
    }

    /**
     * Makes sure that the listener on port 80 serves these requests: one another stand-in
     * published, else the weather stand-in's (started unless it runs). Each class
     * loader (test sandbox) has its own weather stand-in class, so the listener that serves them
     * is published JVM-wide and found again from other class loaders.
     */
    public static synchronized void startIfAbsent(File dataDir) throws IOException {
        if (System.getProperties().get(LISTENER_KEY) != null) {
            return;
        }
        HttpServer listener = WeatherServer.sharedListener(OTHER_LISTENER_KEYS);
        new ThemeServer(dataDir).register(listener);
        System.getProperties().put(LISTENER_KEY, listener);
    }

    /**
     * Serves this server's requests on the given listener (e.g. one of its own:
     * HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)).
     */
    public void register(HttpServer listener) {
        listener.createContext("/ThemeStore2/", new Handler() {
            @Override
            Reply answer(String host, String path, Map<String, String> params) {
                if ("theme.example".equals(host) && path.equals("/ThemeStore2/APP/ReqSessionId")) {
                    return Reply.json(session(params));
                }
                if (!"resource-api.example".equals(host)) {
                    throw new NotFound(host + path);
                }
                if (path.startsWith("/ThemeStore2/download/")) {
                    return themeFile(path.substring("/ThemeStore2/download/".length()));
                }
                checkSession(params);
                if (path.equals("/ThemeStore2/APP/QueryResList")) {
                    return Reply.json(themeList(params));
                } else if (path.equals("/ThemeStore2/APP/QueryResDetail2")) {
                    return Reply.json(themeDetail(findTheme(required(params, "resId"))));
                } else if (path.equals("/ThemeStore2/APP/QueryResDownload")) {
                    return Reply.json(themeDownload(findTheme(required(params, "resId")),
                            required(params, "pkgId")));
                }
                throw new NotFound(path);
            }
        });
        listener.createContext("/wp/", new Handler() {
            @Override
            Reply answer(String host, String path, Map<String, String> params) {
                if (!"launcher.example".equals(host)) {
                    throw new NotFound(host + path);
                }
                int start = number(params, "s", 0);
                int size = number(params, "t", 20);
                if (path.equals("/wp/new")) {
                    return Reply.json(wallpapers(mWallpapers, start, size));
                } else if (path.equals("/wp/cate/list")) {
                    return Reply.json(categories(start, size));
                } else if (path.equals("/wp/type")) {
                    return Reply.json(wallpapers(inCategory(required(params, "type")), start, size));
                }
                throw new NotFound(path);
            }
        });
        listener.createContext("/static/", new Handler() {
            @Override
            Reply answer(String host, String path, Map<String, String> params)
                    throws IOException {
                if (!"images.example".equals(host)) {
                    throw new NotFound(host + path);
                }
                return Reply.jpeg(picture(path));
            }
        });
    }

    // ---- theme store ----

    private String session(Map<String, String> params) {
        required(params, "deviceId");
        required(params, "packageName");
        String id;
        synchronized (this) {
            id = "s" + mNextSession++;
        }
        mSessions.add(id);
        return "{\"sessionId\":" + quote(id) + "}";
    }

    private void checkSession(Map<String, String> params) {
        if (!mSessions.contains(params.get("sessionId"))) {
            throw new Unauthorized("unknown session");
        }
    }

    private String themeList(Map<String, String> params) {
        StringBuilder json = new StringBuilder("{\"resList\":[");
        if ("1".equals(params.get("resTypeId"))) {
            int first = Math.max(1, number(params, "si", 1)) - 1;
            int count = number(params, "count", 20);
            for (int i = first; i < Math.min(mThemes.size(), first + count); i++) {
                Theme theme = mThemes.get(i);
                if (i > first) {
                    json.append(',');
                }
                json.append("{\"name\":").append(quote(theme.name));
                json.append(",\"resId\":").append(theme.resId);
                json.append(",\"pkgId\":").append(theme.pkgId);
                json.append(",\"snapList\":[");
                for (int j = 0; j < PREVIEW_SLOTS.length; j++) {
                    if (j > 0) {
                        json.append(',');
                    }
                    json.append("{\"imgAddr\":").append(quote(theme.resId + "/" + PREVIEW_SLOTS[j] + ".jpg")).append('}');
                }
                json.append("]}");
            }
        }
        return json.append("]}").toString();
    }

    private String themeDetail(Theme theme) {
        return "{\"versionCode\":" + quote(String.valueOf(theme.version)) + ",\"pkgId\":"
                + quote(String.valueOf(theme.pkgId)) + "}";
    }

    private String themeDownload(Theme theme, String pkgId) {
        if (!String.valueOf(theme.pkgId).equals(pkgId)) {
            throw new NotFound("no package " + pkgId + " of theme " + theme.resId);
        }
        return "{\"downloadUrl\":" + quote(STORE_URL + "download/" + theme.resId + ".zip") + "}";
    }

    private Theme findTheme(String resId) {
        for (Theme theme : mThemes) {
            if (String.valueOf(theme.resId).equals(resId)) {
                return theme;
            }
        }
        throw new NotFound("unknown theme " + resId);
    }

    private Reply themeFile(String name) {
        if (!name.endsWith(".zip")) {
            throw new NotFound(name);
        }
        Theme theme = findTheme(name.substring(0, name.length() - 4));
        byte[] file;
        synchronized (mThemeFiles) {
            file = mThemeFiles.get(theme.resId);
            if (file == null) {
                file = buildThemeFile(theme);
                mThemeFiles.put(theme.resId, file);
            }
        }
        return new Reply("application/zip", file);
    }

    /**
     * A theme file as the launcher unpacks it: content/launcher/meta.json, the lock screen and
     * launcher previews, and content/launcher/content/res.zip with the theme's resources.
     */
    private static byte[] buildThemeFile(Theme theme) {
        try {
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            ZipOutputStream resZip = new ZipOutputStream(res);
            put(resZip, "res/values/colors.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<resources>\n    <color name=\"apps_icon_text_color\">" + theme.textColor
                    + "</color>\n</resources>\n").getBytes("UTF-8"));
            resZip.close();

            ByteArrayOutputStream file = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(file);
            put(zip, "content/launcher/meta.json", ("{\"resource_name\":" + quote(theme.name)
                    + ",\"resource_id\":\"" + theme.resId + "\",\"resource_version\":\""
                    + theme.version + "\"}").getBytes("UTF-8"));
            put(zip, "content/lockscreen/preview/xxhdpi/preview1_suit.jpg", themePreview(theme, "p0"));
            for (int i = 0; i < PREVIEW_SLOTS.length; i++) {
                put(zip, "content/launcher/preview/xxhdpi/preview" + (i + 1) + "_suit.jpg",
                        themePreview(theme, PREVIEW_SLOTS[i]));
            }
            put(zip, "content/launcher/content/res.zip", res.toByteArray());
            zip.close();
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // a fixed time keeps the file the same from request to request (byte ranges)
        entry.setTime(ZIP_ENTRY_TIME);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    // ---- wallpapers ----

    private List<Wallpaper> inCategory(String category) {
        List<Wallpaper> found = new ArrayList<Wallpaper>();
        for (Wallpaper wallpaper : mWallpapers) {
            if (wallpaper.category.equals(category)) {
                found.add(wallpaper);
            }
        }
        if (found.isEmpty() && findCategory(category) == null) {
            throw new NotFound("unknown category " + category);
        }
        return found;
    }

    private String wallpapers(List<Wallpaper> list, int start, int size) {
        StringBuilder json = new StringBuilder("{\"wallpapers\":[");
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            Wallpaper wallpaper = list.get(i);
            if (i > start) {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(wallpaper.id));
            json.append(",\"fobjs\":{\"_394x328\":").append(quote(IMAGES_URL + "wp/" + wallpaper.id + "_394x328.jpg"));
            json.append(",\"_2160x1920\":").append(quote(IMAGES_URL + "wp/" + wallpaper.id + "_2160x1920.jpg"));
            json.append("}}");
        }
        return json.append("]}").toString();
    }

    private String categories(int start, int size) {
        if (start >= mCategories.size()) {
            return "{\"code\":\"0\"}";
        }
        StringBuilder json = new StringBuilder("{\"cate\":[");
        for (int i = start; i < Math.min(mCategories.size(), start + size); i++) {
            Category category = mCategories.get(i);
            if (i > start) {
                json.append(',');
            }
            json.append("{\"id\":").append(quote(category.id));
            json.append(",\"nm\":").append(quote(category.name));
            json.append(",\"ic\":").append(quote(IMAGES_URL + "wp/cate/" + category.id + ".jpg")).append('}');
        }
        return json.append("]}").toString();
    }

    private Category findCategory(String id) {
        for (Category category : mCategories) {
            if (category.id.equals(id)) {
                return category;
            }
        }
        return null;
    }

    // ---- pictures ----

    private static final Pattern THEME_PREVIEW = Pattern.compile("/static/theme2/(\\d+)/([pl]\\d)\\.jpg");
    private static final Pattern WALLPAPER = Pattern.compile("/static/wp/(\\w+)_(\\d+)x(\\d+)\\.jpg");
    private static final Pattern CATEGORY_ICON = Pattern.compile("/static/wp/cate/(\\w+)\\.jpg");

    private byte[] picture(String path) throws IOException {
        Matcher m = THEME_PREVIEW.matcher(path);
        if (m.matches()) {
            return themePreview(findTheme(m.group(1)), m.group(2));
        }
        m = CATEGORY_ICON.matcher(path);
        if (m.matches()) {
            Category category = findCategory(m.group(1));
            if (category == null) {
                throw new NotFound("unknown category " + m.group(1));
            }
            return paint(394, 328, category.color, category.color, 0);
        }
        m = WALLPAPER.matcher(path);
        if (m.matches()) {
            for (Wallpaper wallpaper : mWallpapers) {
                if (wallpaper.id.equals(m.group(1))) {
                    int w = Integer.parseInt(m.group(2));
                    int h = Integer.parseInt(m.group(3));
                    if (w < 1 || h < 1 || w > MAX_PICTURE_SIDE || h > MAX_PICTURE_SIDE) {
                        throw new BadRequest("bad size");
                    }
                    return paint(w, h, wallpaper.top, wallpaper.bottom, 0);
                }
            }
            throw new NotFound("unknown wallpaper " + m.group(1));
        }
        throw new NotFound(path);
    }

    /**
     * A preview of the theme: upright (p*) or lying (l*), with as many bands as its slot number.
     */
    private static byte[] themePreview(Theme theme, String slot) {
        boolean portrait = slot.charAt(0) == 'p';
        int bands = slot.charAt(1) - '0';
        return paint(portrait ? PREVIEW_SHORT : PREVIEW_LONG, portrait ? PREVIEW_LONG : PREVIEW_SHORT,
                theme.top, theme.bottom, bands);
    }

    /**
     * A JPEG picture: a gradient from the top colour to the bottom one, with the given number of
     * light bands across it.
     */
    private static byte[] paint(int width, int height, int top, int bottom, int bands) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            float f = height > 1 ? (float) y / (height - 1) : 0;
            int rgb = mix(top, bottom, f);
            if (bands > 0 && (y * (2 * bands + 1) / height) % 2 == 1) {
                rgb = mix(rgb, 0xFFFFFF, 0.3f);
            }
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int mix(int a, int b, float f) {
        int r = Math.round(((a >> 16) & 0xFF) * (1 - f) + ((b >> 16) & 0xFF) * f);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - f) + ((b >> 8) & 0xFF) * f);
        int bl = Math.round((a & 0xFF) * (1 - f) + (b & 0xFF) * f);
        return (r << 16) | (g << 8) | bl;
    }

    // ---- requests ----

    static class Unauthorized extends RuntimeException {
        Unauthorized(String message) {
            super(message);
        }
    }

    static class Reply {
        final String mType;
        final byte[] mBody;

        Reply(String type, byte[] body) {
            mType = type;
            mBody = body;
        }

        static Reply json(String body) {
            try {
                return new Reply("application/json; charset=utf-8", body.getBytes("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply jpeg(byte[] body) {
            return new Reply("image/jpeg", body);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    abstract static class Handler implements HttpHandler {
        abstract Reply answer(String host, String path, Map<String, String> params)
                throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            Reply reply;
            try {
                String host = hostOf(exchange);
                Map<String, String> params = paramsOf(exchange);
                reply = answer(host,
                        exchange.getRequestURI().getPath(), params);
            } catch (BadRequest e) {
                status = 400;
                reply = Reply.json(errorJson(e.getMessage()));
            } catch (Unauthorized e) {
                status = 401;
                reply = Reply.json(errorJson(e.getMessage()));
            } catch (NotFound e) {
                status = 404;
                reply = Reply.json(errorJson(e.getMessage()));
            } catch (NumberFormatException e) {
                status = 400;
                reply = Reply.json(errorJson(e.getMessage()));
            }
            byte[] body = reply.mBody;
            int offset = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (status == 200 && m != null && m.matches()) {
                long from = Long.parseLong(m.group(1));
                if (from < body.length) {
                    offset = (int) from;
                    status = 206;
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + offset + "-" + (body.length - 1) + "/" + body.length);
                }
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(exchange, status, reply.mType, body, offset);
        }
    }

    static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BadRequest("missing " + name);
        }
        return value.trim();
    }

    static int number(Map<String, String> params, String name, int def) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
    }

    static int parseColor(String text) {
        return Integer.parseInt(text.substring(1), 16);
    }
}
