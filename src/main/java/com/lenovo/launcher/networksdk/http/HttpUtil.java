/*
 * Sends JSON HTTP requests through one shared loopj AsyncHttpClient, and opens plain
 * URLConnections for callers that read the response themselves. Each request method first passes
 * its handler through keep so the handler stays reachable until its results arrive. It then picks
 * the client overload with or without parameters. postClientId changes the user agent on the
 * shared client, and that user agent stays for later calls.
 */
package com.lenovo.launcher.networksdk.http;

import android.content.Context;

import com.lenovo.launcher.DownloadSpan;
import com.lenovo.launcher.networksdk.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;

public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();

    public static final int REQUEST_TIMEOUT = 60000;
    public static final int READ_TIMEOUT = 30000;

    public static final String RequestUrl = "url";
    public static final String Get = "get";
    public static final String Post = "post";
    private static AsyncHttpClient sClient = new AsyncHttpClient();

    static {
        // Applies READ_TIMEOUT (30 s) to the shared client once, before any request can use it;
        // REQUEST_TIMEOUT is used only by getConnByUrl.
        sClient.setTimeout(READ_TIMEOUT);
    }

    /**
     * loopj hands a request's results to its handler through a weak reference, so a handler that
     * nothing else holds may be collected before they arrive; the latest handlers are kept here.
     */
    private static final LinkedList<JsonHttpResponseHandler> sRecentHandlers =
            new LinkedList<JsonHttpResponseHandler>();
    private static final int KEPT_HANDLERS = 32;

    private HttpUtil() {

    }

    /** Keeps res until its request's results have arrived (see sRecentHandlers); returns it. */
    public static JsonHttpResponseHandler keep(JsonHttpResponseHandler res) {
        synchronized (sRecentHandlers) {
            sRecentHandlers.add(res);
            // With more than 32 kept, the oldest handler is dropped, so the 33rd add evicts the
            // first one; a request still pending after 32 newer ones may lose its handler.
            if (sRecentHandlers.size() > KEPT_HANDLERS) {
                sRecentHandlers.removeFirst();
            }
        }
        return res;
    }

    public static RequestHandle post(String uString, RequestParams params, JsonHttpResponseHandler res) {
        keep(res);
        RequestHandle rehandler = null;
        // A null params selects the overload that sends no parameters.
        if (params == null) {
            rehandler = sClient.post(uString, res);
        } else {
            rehandler = sClient.post(uString, params, res);
        }
        return rehandler;
    }

    public static RequestHandle postClientId(Context context, String uString,
            String jsonString, JsonHttpResponseHandler res) {
        keep(res);

        RequestHandle rehandler = null;
        // The user agent persists on the shared client and also goes out with later post and get
        // calls; the content type goes with this request only.
        sClient.setUserAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
        try {

            // If UnsupportedEncodingException is thrown, no request is sent and the method returns
            // null, so callers must check the handle.
            StringEntity entity = new StringEntity(jsonString, "UTF-8");
            rehandler = sClient.post(context, uString, entity, "application/octet-stream;charset=utf-8", res);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rehandler;
    }

    public static RequestHandle get(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        keep(res);
        RequestHandle rehandler = null;
        if (params == null) {
            rehandler = sClient.get(urlString, res);
        } else {
            rehandler = sClient.get(urlString, params, res);
        }
        return rehandler;
    }

    public static RequestHandle getForSearch(Context context, String urlString,
            RequestParams params, JsonHttpResponseHandler res) {
        keep(res);
        RequestHandle rehandler = null;
        // A fresh client per call keeps the cookie header added below off the shared sClient, but
        // it also skips the user agent set by postClientId.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(READ_TIMEOUT);
        if (params == null) {
            rehandler = client.get(urlString, res);
        } else {
            // The clientid cookie goes out only when params is non-null; a null params sends the
            // search with no cookie.
            client.addHeader("Cookie", "clientid=" + DownloadSpan.getInstance(context).getClientId());
            rehandler = client.get(urlString, params, res);
        }
        return rehandler;
    }

    public static HttpClient getHttpClient() {
        return sClient.getHttpClient();
    }

    public static URLConnection getConnByUrl(String url, HashMap<String, String> headerMap) {

        URLConnection conn = null;

        try {
            URL tempurl = new URL(url);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url=" + url);

            conn = tempurl.openConnection();
            // Each entry becomes a request property, and then the caller's map is emptied, so a
            // caller reusing the map must refill it before the next call.
            if (headerMap != null && headerMap.size() > 0) {
                Iterator<Map.Entry<String, String>> it = headerMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
                headerMap.clear();
            }
            conn.setConnectTimeout(REQUEST_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Connects with a 60 s connect timeout and a 30 s read timeout. Any failure, such as a
            // malformed URL or an IO error, is logged and turns the result into null.
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, LogUtil.getLineInfo(), e);
            conn = null;
        }
        return conn;
    }

}
