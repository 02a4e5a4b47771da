package com.lenovo.launcher.theme.downloads;

import android.net.Uri;

/**
 * The download table of the launcher's own download manager (DownloadProvider): its URI,
 * columns and raw status codes. Raw codes follow the platform's download provider (1xx
 * pending or running, 200 success, 4xx failure) plus two steps of a theme after its download:
 * 197 while it is unzipped and 301 once it is unzipped.
 */
public final class Downloads {

    /**
     * Both CONTENT_URI and the provider's UriMatcher are built from this, so they always agree.
     */
    public static final String AUTHORITY = "com.lenovo.launcherhdmarket.themedownloads";

    private Downloads() {
    }

    public static final class Impl {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

        public static final String TABLE = "downloads";

        public static final String _ID = "_id";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_MIME_TYPE = "mimetype";
        public static final String COLUMN_LOCAL_FILENAME = "local_filename";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TOTAL_BYTES = "total_size";
        public static final String COLUMN_CURRENT_BYTES = "bytes_so_far";
        public static final String COLUMN_LAST_MODIFICATION = "lastmod";

        /**
         * DownloadService takes only PENDING rows and marks them RUNNING. Setting PAUSED_BY_APP
         * stops a running download at its next progress write.
         */
        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_UNZIPPING = 197;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_UNZIP_DONE = 301;
        /**
         * Failures written by DownloadService: 492 the file could not be written; 494 the server
         * answered neither 200 nor 206; 495 the connection or body failed, or the length did not
         * match.
         */
        public static final int STATUS_FILE_ERROR = 492;
        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        /** Sent when a download has ended with success; the row id is in EXTRA_DOWNLOAD_ID. */
        public static final String ACTION_DOWNLOAD_COMPLETE = "launcher.intent.action.DOWNLOAD_COMPLETE";
        /**
         * The value is the row id as a long.
         */
        public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

        private Impl() {
        }
    }
}
