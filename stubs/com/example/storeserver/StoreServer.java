package com.example.storeserver;

import static com.example.StubHttp.errorJson;
import static com.example.StubHttp.hostOf;
import static com.example.StubHttp.parseQuery;
import static com.example.StubHttp.quote;
import static com.example.StubHttp.readBody;
import static com.example.StubHttp.readRows;
import static com.example.StubHttp.send;

import com.example.topicserver.TopicServer;
import com.example.weatherserver.WeatherServer;
import com.example.StubHttp.BadRequest;
import com.example.StubHttp.NotFound;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app store the launcher downloads apps from (the placeholder apps and widgets
 * of the desktop and the Find screen's app cards through com.lenovo.launcher.DownloadSpan, the
 * recommended apps through search2.util.TopicDownload), which is not reachable from here. It
 * answers from the data file apps.tsv beside it: the packages it offers, with title and size. A
 * package file is built from its row: an archive naming the package and its title, filled to the
 * size the row gives.
 *
 * Requests, by host (replies are JSON in UTF-8 unless said otherwise):
 * search.market.example, search.example: POST /desktop/advanced/search (form: packgename)
 * {"dataList":[{"packagename","appname","downloadurl"}]}, empty for a package it does not offer.
 * store-api.example: POST /ams/api/register (the client's description as a JSON body, with its
 * deviceId) {"clientid"}, the same id for the same device.
 * apps.market.example: GET /apk/PACKAGE.apk, the package file (with byte ranges).
 * An unknown package file is 404, a bad request 400.
 *
 * Port 80 is shared with the weather stand-in and the stand-ins that extend it: startIfAbsent
 * adds these requests to the listener there; clients reach it through stubs/hosts. Searches of
 * other hosts under /desktop/ are handed on to the stand-in serving that path.
 * Run: java com.example.storeserver.StoreServer [dataDir].
 */
public class StoreServer {

    public static final String DEFAULT_DATA_DIR = "stubs/com/example/storeserver";
    private static final String LISTENER_KEY = "com.example.storeserver.listener";
    /** Port-80 listeners published by the other stand-ins, when they run. */
    private static final String[] OTHER_LISTENER_KEYS = { "com.example.themeserver.listener",
            "com.example.categoryserver.listener", "com.example.topicserver.listener" };

    private static final String SEARCH_PATH = "/desktop/advanced/search";
    private static final String APPS_URL = "http://apps.market.example/apk/";
    private static final long ZIP_ENTRY_TIME = 1420070400000L;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern DEVICE_ID = Pattern.compile("\"deviceId\"\\s*:\\s*\"([^\"]+)\"");

    static class App {
        String pkg;
        String title;
        int size;
    }

    private final Map<String, App> mApps = new LinkedHashMap<String, App>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    public StoreServer(File dataDir) throws IOException {
        for (String[] row : readRows(new File(dataDir, "apps.tsv"), 3)) {
            App app = new App();
            app.pkg = row[0];
            app.title = row[1];
            app.size = Integer.parseInt(row[2]);
            mApps.put(app.pkg, app);
        }
    }

    public static void main(String[] args) throws IOException {
        startIfAbsent(new File(args.length > 0 ? args[0] : DEFAULT_DATA_DIR));
        System.out.println("store and weather stand-in server on port " + WeatherServer.DEFAULT_PORT);
    }

    public static void startIfAbsent() throws IOException {
        startIfAbsent(new File(DEFAULT_DATA_DIR));
    }

    /**
     * Makes sure that the listener on port 80 serves these requests: one another stand-in
     * published, else the weather stand-in's (started unless it runs).
     */
    public static synchronized void startIfAbsent(File dataDir) throws IOException {
        if (System.getProperties().get(LISTENER_KEY) != null) {
            return;
        }
        HttpServer listener = WeatherServer.sharedListener(OTHER_LISTENER_KEYS);
        StoreServer server = new StoreServer(dataDir);
        listener.createContext(SEARCH_PATH, server.new Handler(listener));
        listener.createContext("/ams/", server.new Handler(listener));
        listener.createContext("/apk/", server.new Handler(listener));
        System.getProperties().put(LISTENER_KEY, listener);
    }

    /** The JSON reply to a request, or null for a package file. */
    private String answer(String host, String path, Map<String, String> params, String body) {
        if (("search.market.example".equals(host) || "search.example".equals(host)) && path.equals(SEARCH_PATH)) {
            String pkg = params.get("packgename");
            if (pkg == null || pkg.isEmpty()) {
                throw new BadRequest("missing packgename");
            }
            App app = mApps.get(pkg);
            if (app == null) {
                return "{\"dataList\":[]}";
            }
            return "{\"dataList\":[{\"packagename\":" + quote(pkg) + ",\"appname\":" + quote(app.title)
                    + ",\"downloadurl\":" + quote(APPS_URL + pkg + ".apk") + "}]}";
        } else if ("store-api.example".equals(host) && path.equals("/ams/api/register")) {
            Matcher device = DEVICE_ID.matcher(body);
            if (!device.find()) {
                throw new BadRequest("missing deviceId");
            }
            return "{\"clientid\":" + quote(String.format(Locale.US, "c%010d", crc(device.group(1)))) + "}";
        } else if ("apps.market.example".equals(host) && path.startsWith("/apk/") && path.endsWith(".apk")) {
            return null;
        }
        throw new NotFound(host + path);
    }

    /** The package file of an app: package.properties, then filler up to the app's size. */
    private synchronized byte[] packageFile(String pkg) throws IOException {
        byte[] file = mFiles.get(pkg);
        App app = mApps.get(pkg);
        if (file == null && app != null) {
            // the archive without filler tells how long the filler must be
            file = packageFile(app, new byte[0]);
            byte[] filler = new byte[Math.max(0, app.size - file.length)];
            // random bytes from the package name, so the same file each time
            new Random(crc(pkg)).nextBytes(filler);
            file = packageFile(app, filler);
            mFiles.put(pkg, file);
        }
        if (file == null) {
            throw new NotFound("unknown package " + pkg);
        }
        return file;
    }

    private static byte[] packageFile(App app, byte[] filler) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("package.properties");
        entry.setTime(ZIP_ENTRY_TIME);
        zip.putNextEntry(entry);
        zip.write(("package=" + app.pkg + "\ntitle=" + app.title + "\n").getBytes("UTF-8"));
        zip.closeEntry();
        CRC32 crc = new CRC32();
        crc.update(filler);
        entry = new ZipEntry("assets/filler.bin");
        entry.setTime(ZIP_ENTRY_TIME);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(filler.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(filler);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static long crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return crc.getValue();
    }

    class Handler implements HttpHandler {
        private final HttpServer mListener;

        Handler(HttpServer listener) {
            mListener = listener;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = hostOf(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.equals(SEARCH_PATH) && !"search.market.example".equals(host) && !"search.example".equals(host)) {
                HttpHandler other = TopicServer.handlerOf(mListener, "/desktop/");
                if (other != null) {
                    other.handle(exchange);
                    return;
                }
            }
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] reply;
            int offset = 0;
            try {
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                String body = "";
                if ("POST".equals(exchange.getRequestMethod())) {
                    body = readBody(exchange.getRequestBody());
                    if (path.equals(SEARCH_PATH)) {
                        params.putAll(parseQuery(body));
                    }
                } else if (!"GET".equals(exchange.getRequestMethod())) {
                    throw new BadRequest("only GET and POST");
                }
                String json = answer(host, path, params, body);
                if (json != null) {
                    reply = json.getBytes("UTF-8");
                } else {
                    type = "application/vnd.android.package-archive";
                    reply = packageFile(path.substring("/apk/".length(), path.length() - ".apk".length()));
                    exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    Matcher m = range == null ? null : RANGE.matcher(range.trim());
                    if (m != null && m.matches() && Long.parseLong(m.group(1)) < reply.length
                            && (m.group(2).isEmpty() || Long.parseLong(m.group(2)) >= Long.parseLong(m.group(1)))) {
                        offset = Integer.parseInt(m.group(1));
                        int end = m.group(2).isEmpty() ? reply.length - 1
                                : (int) Math.min(Long.parseLong(m.group(2)), reply.length - 1);
                        exchange.getResponseHeaders().set("Content-Range",
                                "bytes " + offset + "-" + end + "/" + reply.length);
                        reply = Arrays.copyOf(reply, end + 1);
                        status = 206;
                    }
                }
            } catch (BadRequest e) {
                status = 400;
                type = "application/json; charset=utf-8";
                reply = errorJson(e.getMessage()).getBytes("UTF-8");
            } catch (NotFound e) {
                status = 404;
                type = "application/json; charset=utf-8";
                reply = errorJson(e.getMessage()).getBytes("UTF-8");
            }
            send(exchange, status, type, reply, offset);
        }
    }
}
