/*
 * Exercises DownloadManager directly against the theme server: downloads are enqueued, their
 * status is read through query, and ThemeTestSupport.waitFor starts the DownloadService on each
 * pass so the transfers actually run. In these tests a request described as pkg: ends at
 * STATUS_SUCCESSFUL, while one described by a theme name goes on to STATUS_UNZIP_DONE. Files go to
 * downloads-test on external storage.
 */
package com.lenovo.launcher.theme.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.launcher.theme.ThemeTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the launcher's download manager that the theme downloads and the recommended app
 * downloads rest on: resuming, failing, removing, and which finished downloads are unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Every download here but the failing one fetches this archive.
     */
    private static final String THEME_FILE = "http://resource-api.example/ThemeStore2/download/123.zip";

    private Application mApp;
    /**
     * Made after resetSingletons, so each test gets its own instance bound to this test's
     * application.
     */
    private DownloadManager mManager;

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.resetSingletons();
        ThemeTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
        mManager = DownloadManager.getInstance(mApp);
    }

    private File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), "downloads-test/" + name);
    }

    private long enqueue(String url, String description, File destination) {
        // Title and description get the same text; the description is what separates an app
        // download from a theme download in these tests.
        return mManager.enqueue(new DownloadManager.Request(Uri.parse(url)).setTitle(description)
                .setDescription(description).setDestinationUri(Uri.fromFile(destination)));
    }

    private int status(long id) {
        Cursor cursor = mManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // An empty cursor gives -1, so a removed download reads as -1 rather than as a status.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("status")) : -1;
        } finally {
            // Closed in finally, so every poll releases its cursor even when getColumnIndexOrThrow
            // throws.
            cursor.close();
        }
    }

    private void waitForStatus(final long id, final int status) throws Exception {
        ThemeTestSupport.waitFor(mApp, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status(id) == status;
            }
        });
    }

    @Test
    public void aPausedDownloadGoesOnFromWhereItStopped() throws Exception {
        // (app downloads: they are not unpacked once they are there)
        File whole = file("whole.zip");
        // The first download runs to the end so its bytes can be compared with the resumed
        // download.
        waitForStatus(enqueue(THEME_FILE, "pkg:whole", whole), DownloadManager.STATUS_SUCCESSFUL);
        byte[] expected = Files.readAllBytes(whole.toPath());

        // paused before it ran; then 1000 bytes are there, as a stopped download leaves them
        // (zeros here, to tell them from bytes fetched again)
        File part = file("part.zip");
        long id = enqueue(THEME_FILE, "pkg:part", part);
        // pausedDownload returns 1 for the one download paused, before the service has fetched
        // anything.
        assertEquals(1, mManager.pausedDownload(id));
        assertEquals(DownloadManager.STATUS_PAUSED, status(id));
        FileOutputStream out = new FileOutputStream(part);
        out.write(new byte[1000]);
        out.close();
        // bytes_so_far is written straight into the download's provider row, so the resume begins
        // at byte 1000 as if the stopped transfer had saved that much.
        ContentValues progress = new ContentValues();
        progress.put("bytes_so_far", 1000);
        mApp.getContentResolver().update(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id),
                progress, null, null);

        assertEquals(1, mManager.resumeDownload(id));
        waitForStatus(id, DownloadManager.STATUS_SUCCESSFUL);
        // A resume from byte 1000 keeps the 1000 zero bytes and appends the rest of the archive,
        // so the expected content is the whole archive with its first 1000 bytes zeroed; a restart
        // from byte 0 would overwrite the zeros and fail the comparison.
        byte[] resumed = Arrays.copyOf(expected, expected.length);
        Arrays.fill(resumed, 0, 1000, (byte) 0);
        assertArrayEquals(resumed, Files.readAllBytes(part.toPath()));
        // A finished download reports its destination as a file URI.
        assertEquals(Uri.fromFile(part), mManager.getUriForDownloadedFile(id));

        // remove deletes both the row and the file: afterwards the file is gone and status reads
        // -1.
        assertEquals(1, mManager.remove(id));
        assertFalse(part.exists());
        assertEquals(-1, status(id));
    }

    @Test
    public void aFileTheServerDoesNotHaveFails() throws Exception {
        // 999.zip is not on the server, so the download ends as STATUS_FAILED and has no
        // downloaded-file URI.
        long id = enqueue("http://resource-api.example/ThemeStore2/download/999.zip", "none", file("none.zip"));
        waitForStatus(id, DownloadManager.STATUS_FAILED);
        assertNull(mManager.getUriForDownloadedFile(id));
    }

    @Test
    public void onlyThemeDownloadsAreUnpacked() throws Exception {
        // an app download (as the recommended apps make them) that happens to be a theme file
        long app = enqueue(THEME_FILE, "pkg:com.example.app", file("app.apk"));
        // An app download of the theme archive stops at STATUS_SUCCESSFUL and is not unpacked.
        waitForStatus(app, DownloadManager.STATUS_SUCCESSFUL);
        long theme = enqueue(THEME_FILE, "Jade", file("Jade.zip"));
        // The theme download is waited for until STATUS_UNZIP_DONE, after the app download has
        // already finished.
        waitForStatus(theme, DownloadManager.STATUS_UNZIP_DONE);

        assertEquals(DownloadManager.STATUS_SUCCESSFUL, status(app));
        // Filtering by STATUS_UNZIP_DONE must find exactly one row, the theme, showing the app
        // download was not unpacked later either.
        Cursor unpacked = mManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_UNZIP_DONE));
        assertEquals(1, unpacked.getCount());
        unpacked.close();
    }
}
