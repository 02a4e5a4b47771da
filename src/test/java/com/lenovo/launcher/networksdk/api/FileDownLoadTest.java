/*
 * Runs FileDownLoad.downloadfile against two HTTP servers and collects the callback events in a
 * list. One is the theme server; the other is an in-process HttpServer that streams a chunked
 * body. The download helper records success, failure and finish events plus the last progress
 * pair. It idles the main looper until finish arrives or about 10 seconds pass. The checks cover
 * callback order, file size and first bytes, and the download provider's records for the URL.
 */
package com.lenovo.launcher.networksdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.example.themeserver.ThemeServer;
import com.lenovo.launcher.networksdk.download.DownloadContentProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A file download through the network SDK: progress is kept in the download provider while it
 * runs, the caller hears progress and success, and the finished file is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownLoadTest {

    @Test
    public void downloadReportsProgressAndLeavesTheWholeFile() throws Exception {
        // Starts the theme server that answers the download URL below.
        ThemeServer.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://resource-api.example/ThemeStore2/download/101.zip";
        File target = new File(app.getFilesDir(), "theme101.zip");
        // sizes receives the last onUpdata pair: the completed length and the other length.
        long[] sizes = new long[2];

        List<String> events = download(app, url, target, sizes);

        // Only success followed by finish passes; a failure event would show up in this string.
        assertEquals("[success " + target.getPath() + ", finish]", events.toString());
        // At the end both reported lengths equal the file size, so the last progress call covers
        // the whole file.
        assertEquals(target.length(), sizes[0]);
        assertEquals(target.length(), sizes[1]);
        FileInputStream in = new FileInputStream(target);
        // A ZIP file starts with the bytes 'P' 'K', so the first two bytes show the saved file is
        // the archive.
        assertEquals('P', in.read());
        assertEquals('K', in.read());
        in.close();
        // A finished download with its own save path leaves no progress record behind.
        Cursor c = app.getContentResolver().query(DownloadContentProvider.CONTENT_URI, null, "path=?",
                new String[] { url }, null);
        // The provider's path column is queried with the URL; a count of 0 means no record for it
        // is left once the download has finished.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void downloadOfUnknownLengthCompletes() throws Exception {
        // The server sends the body chunked, without a Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Passing 0 as the length makes HttpServer use chunked encoding; 30000 zero bytes
                // then follow.
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[30000]);
                out.close();
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Port 0 above let the system choose a free port, read back here to build the URL.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.bin";
            File target = new File(app.getFilesDir(), "chunked.bin");
            List<String> events = download(app, url, target, new long[2]);
            assertEquals("[success " + target.getPath() + ", finish]", events.toString());
            // With no length given, the download must still read to the end of the stream and keep
            // all 30000 bytes.
            assertEquals(30000, target.length());
        } finally {
            server.stop(0);
        }
    }

    /** Downloads url to target, waiting for the end; sizes gets the last progress reported. */
    private static List<String> download(Application app, String url, File target, final long[] sizes)
            throws Exception {
        final List<String> events = new ArrayList<String>();
        // assertTrue requires downloadfile to accept the request at once; the results arrive later
        // through the callback.
        assertTrue(FileDownLoad.getInstance().downloadfile(app, url, target.getPath(),
                new FileDownLoad.FileDownLoadCallback() {
                    public void onUpdata(long lencomplete, long lenother) {
                        sizes[0] = lencomplete;
                        sizes[1] = lenother;
                    }

                    public void onSucess(String filename) {
                        events.add("success " + filename);
                    }

                    public void onFailue(String eMsg) {
                        events.add("failure " + eMsg);
                    }

                    public void onFinish() {
                        events.add("finish");
                    }
                }));
        // Waits up to 500 rounds of idle plus a 20 ms sleep, about 10 seconds, and returns the
        // events even without finish, so the caller's assertion shows what did happen.
        for (int i = 0; i < 500 && !events.contains("finish"); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return events;
    }
}
