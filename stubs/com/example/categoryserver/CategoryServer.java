package com.example.categoryserver;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app category server of the launcher (com.lenovo.launcher.category, base URL
 * http://appservice.example/desktop), which is not reachable from here. It answers the same
 * requests from the data files beside it: categories.tsv (the category names, in the launcher's
 * built-in order), apps.tsv (the category of known apps; any other app falls in the last
 * category) and users.tsv (accounts). What a user or a device reports about its own categories is
 * kept in memory and applied to its later answers.
 *
 * Requests (host appservice.example, form or query parameters, JSON replies in UTF-8):
 * POST /desktop/default/getClassficationInfo (pakagename=p1,p2,..., deviceId): category names
 * ("defaultcnames", "categorynames": names joined by '^') and "dataList" [{categoryname,
 * pakagename: p1,p2}]; POST /desktop/user/login (username, pw): {result, msg, token};
 * POST /desktop/user/reportClientInfo; POST /desktop/customer/setCustomerClassification (token or
 * deviceId, mpnamedata: JSON object package to category, mcategorydata: JSON object old to new
 * category name); GET /desktop/customer/getCustomerClassification (token): like
 * getClassficationInfo, with dataList [{mcategory, pn}]. GET /desktop/default/getTopHotestAppInfoUrl
 * is 404: there is no classifier data file to offer. An unknown token is 401, a bad request 400.
 *
 * Port 80 is shared with the weather stand-in (and the theme stand-in): startIfAbsent adds these
 * requests to the listener there; clients reach it through stubs/hosts.
 * Run: java com.example.categoryserver.CategoryServer [dataDir].
 */
public class CategoryServer {

    public static final String DEFAULT_DATA_DIR = "stubs/com/example/categoryserver";
    public static final String HOST = "appservice.example";
    /** Where the listener serving these requests is published for every class loader of the JVM. */
    private static final String LISTENER_KEY = "com.example.categoryserver.listener";
    /** The port-80 listener as published by the theme stand-in, when that one runs. */
    private static final String THEME_LISTENER_KEY = "com.example.themeserver.listener";

    private final List<String> mCategories = new ArrayList<String>();
    private final Map<String, String> mApps = new HashMap<String, String>();
    private final Map<String, String> mUsers = new HashMap<String, String>();
    /** token to user name */
    private final Map<String, String> mTokens = new HashMap<String, String>();
    /** owner ("user:NAME" or "device:ID") to its own package-to-category choices */
    private final Map<String, Map<String, String>> mCustom = new HashMap<String, Map<String, String>>();
    /** owner to its renamed categories (old name to new name) */
    private final Map<String, Map<String, String>> mRenames = new HashMap<String, Map<String, String>>();
    private int mNextToken = 1;

    public CategoryServer(File dataDir) throws IOException {
        for (String[] row : readRows(new File(dataDir, "categories.tsv"), 1)) {
            mCategories.add(row[0]);
        }
        for (String[] row : readRows(new File(dataDir, "apps.tsv"), 2)) {
            if (!mCategories.contains(row[1])) {
                throw new IOException("unknown category " + row[1] + " of " + row[0]);
            }
            mApps.put(row[0], row[1]);
        }
        for (String[] row : readRows(new File(dataDir, "users.tsv"), 2)) {
            mUsers.put(row[0], row[1]);
        }
    }

    public static void main(String[] args) throws IOException {
        startIfAbsent(new File(args.length > 0 ? args[0] : DEFAULT_DATA_DIR));
        System.out.println("category and weather stand-in server on port " + WeatherServer.DEFAULT_PORT);
    }

    public static void startIfAbsent() throws IOException {
        startIfAbsent(new File(DEFAULT_DATA_DIR));
    }

    /**
     * Makes sure that the listener on port 80 serves these requests: the one the theme (or store)
     * stand-in published, else the weather stand-in's (started unless it runs).
     */
    public static synchronized void startIfAbsent(File dataDir) throws IOException {
        if (System.getProperties().get(LISTENER_KEY) != null) {
            return;
        }
        HttpServer listener = WeatherServer.sharedListener(THEME_LISTENER_KEY, "com.example.storeserver.listener");
        new CategoryServer(dataDir).register(listener);
        System.getProperties().put(LISTENER_KEY, listener);
    }

    public void register(HttpServer listener) {
        listener.createContext("/desktop/", new Handler());
    }

    // ---- requests ----

    static class Unauthorized extends RuntimeException {
        Unauthorized(String message) {
            super(message);
        }
    }

    private synchronized String answer(String host, String path, Map<String, String> params) {
        if (!HOST.equals(host)) {
            throw new NotFound(host + path);
        }
        if (path.equals("/desktop/default/getClassficationInfo")) {
            String owner = params.get("deviceId") != null ? "device:" + params.get("deviceId") : null;
            String packages = params.get("pakagename");
            return classification(owner, packages == null || packages.isEmpty()
                    ? new String[0] : packages.split(","), "categoryname", "pakagename");
        } else if (path.equals("/desktop/user/login")) {
            return login(required(params, "username"), required(params, "pw"));
        } else if (path.equals("/desktop/user/reportClientInfo")) {
            return "{\"result\":true}";
        } else if (path.equals("/desktop/customer/setCustomerClassification")) {
            String owner = owner(params);
            put(mCustom, owner, parseObject(required(params, "mpnamedata")));
            put(mRenames, owner, parseObject(required(params, "mcategorydata")));
            return "{\"result\":true}";
        } else if (path.equals("/desktop/customer/getCustomerClassification")) {
            String owner = owner(params);
            Map<String, String> custom = mCustom.get(owner);
            List<String> packages = new ArrayList<String>(mApps.keySet());
            if (custom != null) {
                for (String pn : custom.keySet()) {
                    if (!packages.contains(pn)) {
                        packages.add(pn);
                    }
                }
            }
            return classification(owner, packages.toArray(new String[0]), "mcategory", "pn");
        }
        throw new NotFound(path);
    }

    private String login(String user, String pw) {
        if (!pw.equals(mUsers.get(user))) {
            return "{\"result\":false,\"msg\":\"wrong user name or password\"}";
        }
        String token = "t" + mNextToken++;
        mTokens.put(token, user);
        return "{\"result\":true,\"msg\":\"ok\",\"token\":" + quote(token) + "}";
    }

    /** "user:NAME" for a known token, else "device:ID"; 401 for an unknown token. */
    private String owner(Map<String, String> params) {
        String token = params.get("token");
        if (token != null) {
            String user = mTokens.get(token);
            if (user == null) {
                throw new Unauthorized("unknown token");
            }
            return "user:" + user;
        }
        return "device:" + required(params, "deviceId");
    }

    private static void put(Map<String, Map<String, String>> store, String owner, Map<String, String> values) {
        Map<String, String> old = store.get(owner);
        if (old == null) {
            old = new HashMap<String, String>();
            store.put(owner, old);
        }
        old.putAll(values);
    }

    /**
     * The category names and the packages of each category, with the owner's own choices and
     * renames applied. The default names stay the built-in ones.
     */
    private String classification(String owner, String[] packages, String categoryKey, String packagesKey) {
        Map<String, String> renames = owner != null ? mRenames.get(owner) : null;
        Map<String, String> custom = owner != null ? mCustom.get(owner) : null;
        Map<String, StringBuilder> byCategory = new LinkedHashMap<String, StringBuilder>();
        for (String name : mCategories) {
            byCategory.put(renamed(renames, name), new StringBuilder());
        }
        for (String pn : packages) {
            pn = pn.trim();
            if (pn.isEmpty()) {
                continue;
            }
            String category = custom != null && custom.containsKey(pn) ? custom.get(pn) : mApps.get(pn);
            if (category == null) {
                category = mCategories.get(mCategories.size() - 1);
            }
            category = renamed(renames, category);
            StringBuilder list = byCategory.get(category);
            if (list == null) {
                list = new StringBuilder();
                byCategory.put(category, list);
            }
            list.append(list.length() > 0 ? "," : "").append(pn);
        }
        StringBuilder json = new StringBuilder("{\"defaultcnames\":");
        json.append(quote(join(mCategories)));
        json.append(",\"categorynames\":").append(quote(join(new ArrayList<String>(byCategory.keySet()))));
        json.append(",\"dataList\":[");
        boolean first = true;
        for (Map.Entry<String, StringBuilder> entry : byCategory.entrySet()) {
            if (entry.getValue().length() == 0) {
                continue;
            }
            json.append(first ? "" : ",").append("{").append(quote(categoryKey)).append(':')
                    .append(quote(entry.getKey())).append(',').append(quote(packagesKey)).append(':')
                    .append(quote(entry.getValue().toString())).append('}');
            first = false;
        }
        return json.append("]}").toString();
    }

    private static String renamed(Map<String, String> renames, String name) {
        return renames != null && renames.containsKey(name) ? renames.get(name) : name;
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? "^" : "").append(name);
        }
        return sb.toString();
    }

    class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String body;
            try {
                String host = hostOf(exchange);
                Map<String, String> params = paramsOf(exchange);
                body = answer(host,
                        exchange.getRequestURI().getPath(), params);
            } catch (BadRequest e) {
                status = 400;
                body = errorJson(e.getMessage());
            } catch (Unauthorized e) {
                status = 401;
                body = errorJson(e.getMessage());
            } catch (NotFound e) {
                status = 404;
                body = errorJson(e.getMessage());
            }
            send(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"), 0);
        }
    }

    // ---- helpers ----

    static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new BadRequest("missing " + name);
        }
        return value;
    }

    /** A flat JSON object of string values, e.g. {"a":"b","c":"d"}. */
    static Map<String, String> parseObject(String json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int[] pos = { skip(json, 0) };
        expect(json, pos, '{');
        if (json.charAt(skip(json, pos[0])) == '}') {
            return map;
        }
        while (true) {
            pos[0] = skip(json, pos[0]);
            String key = string(json, pos);
            pos[0] = skip(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skip(json, pos[0]);
            map.put(key, string(json, pos));
            pos[0] = skip(json, pos[0]);
            if (pos[0] < json.length() && json.charAt(pos[0]) == ',') {
                pos[0]++;
                continue;
            }
            expect(json, pos, '}');
            return map;
        }
    }

    private static int skip(String json, int i) {
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        return i;
    }

    private static void expect(String json, int[] pos, char c) {
        if (pos[0] >= json.length() || json.charAt(pos[0]) != c) {
            throw new BadRequest("bad JSON object: " + json);
        }
        pos[0]++;
    }

    private static String string(String json, int[] pos) {
        expect(json, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (pos[0] < json.length()) {
            char c = json.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos[0] < json.length()) {
                char e = json.charAt(pos[0]++);
                if (e == 'u' && pos[0] + 4 <= json.length()) {
                    sb.append((char) Integer.parseInt(json.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                } else if (e == 'n') {
                    sb.append('\n');
                } else if (e == 't') {
                    sb.append('\t');
                } else {
                    sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
        throw new BadRequest("bad JSON string: " + json);
    }
}
