package com.lenovo.launcher.theme.function;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP requests of the theme store and the wallpaper lists; call it off the main thread.
 * A request never yields null: a failed one gives a result whose bytes are null.
 */
public class NetworkHttpRequest {
    private static final String TAG = "NetworkHttpRequest";
    /**
     * Both timeouts apply per step: 10 s to connect, 20 s for each read. A slow but steady reply
     * can take longer in total.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * The reply body of a request, or null bytes when the request failed or the server did not
     * answer 200.
     */
    public static class HttpResult {
        /**
         * A 200 with an empty body gives an empty array, not null.
         */
        public byte[] bytes;
    }

    public NetworkHttpRequest() {
    }

    /**
     * GET with the given extra request headers (may be null).
     */
    public HttpResult executeHttpGet(String url, Map<String, String> headers) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value of the same header.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            result.bytes = readReply(connection);
        } catch (IOException e) {
            Log.w(TAG, "GET " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * POST of the given form (may be null: an empty body is sent).
     */
    public HttpResult executeHttpPost(String url, HttpEntity form) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            // A body is always sent; with a null form it is empty.
            connection.setDoOutput(true);
            if (form != null) {
                // Only the form's content type is copied; its content encoding is not.
                Header contentType = form.getContentType();
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType.getValue());
                }
            }
            // Opening the body stream connects, so every header must already be set.
            OutputStream out = connection.getOutputStream();
            try {
                if (form != null) {
                    form.writeTo(out);
                }
            } finally {
                // The body is closed before the reply is read.
                out.close();
            }
            result.bytes = readReply(connection);
        } catch (IOException e) {
            Log.w(TAG, "POST " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    private byte[] readReply(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Any status but 200 gives null, 204 and 206 included, and the body of such a reply is not
        // read.
        if (code != HttpURLConnection.HTTP_OK) {
            Log.w(TAG, connection.getURL() + " answered " + code);
            return null;
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
