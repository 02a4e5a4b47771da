package com.lenovo.weather.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.weather.utlis.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network access of the weather sources.
 */
public class HttpHelper {

    /**
     * Milliseconds, applied to connecting and to each read separately, so a slow body can take
     * longer than 15 seconds in all.
     */
    private static final int TIMEOUT = 15000;

    private HttpHelper() {
    }

    /**
     * Whether a network is connected, so that a request can be tried at all.
     */
    public static boolean netable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connected does not prove the server is reachable; get can still return null.
        return info != null && info.isConnected();
    }

    /**
     * GETs the url and returns the body as UTF-8 text; null when the request fails or the
     * server does not answer 200.
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // This call sends the request; any code but 200 gives null.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logging.d("HttpHelper get() " + url + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decoded as UTF-8 whatever charset the server declares; the whole body is held in
                // memory.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Timeouts and malformed URLs are IOExceptions too and end here as null.
            Logging.d("HttpHelper get() " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, after the stream is closed.
                conn.disconnect();
            }
        }
    }
}
