package com.lenovo.launcher.theme.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's own download manager, shaped like the platform's: requests go into the
 * download table of DownloadProvider and DownloadService fetches them. Rows read through
 * query() carry the platform's public status values (STATUS_*), plus STATUS_UNZIP_DONE for a
 * theme that has been unpacked; the table itself keeps the raw codes of Downloads.Impl.
 */
public class DownloadManager {
    /**
     * Each public status is one bit so a Query can ask for several at once with OR.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_UNZIP_DONE = 64;

    private static DownloadManager sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;

    private DownloadManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mResolver = mContext.getContentResolver();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * A download to add with enqueue. The file is written to the destination given.
     */
    public static class Request {
        private final Uri mUri;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private Uri mDestinationUri;

        public Request(Uri uri) {
            mUri = uri;
        }

        public Request setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Request setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        /**
         * A file:// URI of the file to write.
         */
        public Request setDestinationUri(Uri uri) {
            mDestinationUri = uri;
            return this;
        }

        /**
         * This manager never shows a notification, so every visibility means hidden.
         */
        public Request setNotificationVisibility(int visibility) {
            // The argument is ignored.
            return this;
        }

        /**
         * This manager has no downloads screen, so its downloads are never listed in one.
         */
        public Request setVisibleInDownloadsUi(boolean isVisible) {
            return this;
        }
    }

    /**
     * Which rows query() returns: all, or those with the given ids and/or public statuses.
     */
    public static class Query {
        /**
         * -1 means no id filter, so -1 itself cannot be asked for.
         */
        private long mId = -1;
        private int mStatusFlags = 0;

        public Query setFilterById(long id) {
            mId = id;
            return this;
        }

        /**
         * A bit set of STATUS_* values.
         */
        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        String getSelection() {
            List<String> parts = new ArrayList<String>();
            // The id goes in as a selection argument; status codes are written into the SQL as
            // numbers.
            if (mId != -1) {
                parts.add(Downloads.Impl._ID + " = ?");
            }
            if (mStatusFlags != 0) {
                List<String> statuses = new ArrayList<String>();
                if ((mStatusFlags & STATUS_PENDING) != 0) {
                    statuses.add(statusIs(Downloads.Impl.STATUS_PENDING));
                }
                if ((mStatusFlags & STATUS_RUNNING) != 0) {
                    // A theme being unpacked counts as running, as in translateStatus.
                    statuses.add(statusIs(Downloads.Impl.STATUS_RUNNING));
                    statuses.add(statusIs(Downloads.Impl.STATUS_UNZIPPING));
                }
                if ((mStatusFlags & STATUS_PAUSED) != 0) {
                    statuses.add(statusIs(Downloads.Impl.STATUS_PAUSED_BY_APP));
                }
                if ((mStatusFlags & STATUS_SUCCESSFUL) != 0) {
                    statuses.add(statusIs(Downloads.Impl.STATUS_SUCCESS));
                }
                if ((mStatusFlags & STATUS_FAILED) != 0) {
                    // Any raw code from 400 to 599 counts as failed.
                    statuses.add("(" + Downloads.Impl.COLUMN_STATUS + " >= 400 AND "
                            + Downloads.Impl.COLUMN_STATUS + " < 600)");
                }
                if ((mStatusFlags & STATUS_UNZIP_DONE) != 0) {
                    statuses.add(statusIs(Downloads.Impl.STATUS_UNZIP_DONE));
                }
                // E.g. id 5 with STATUS_RUNNING | STATUS_PAUSED (2 | 4 = 6) gives the id test AND
                // three OR-ed status tests, with "5" as the only argument.
                parts.add("(" + join(statuses, " OR ") + ")");
            }
            // A null selection returns every row.
            return parts.isEmpty() ? null : join(parts, " AND ");
        }

        String[] getSelectionArgs() {
            return mId != -1 ? new String[] { String.valueOf(mId) } : null;
        }

        private static String statusIs(int status) {
            return Downloads.Impl.COLUMN_STATUS + " = " + status;
        }

        private static String join(List<String> parts, String separator) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
            return sb.toString();
        }
    }

    /**
     * Adds a download and starts the download service; the id of the new row, or -1 when the
     * request has no destination or the row could not be added.
     */
    public long enqueue(Request request) {
        // A request without a destination path adds no row.
        if (request.mDestinationUri == null || request.mDestinationUri.getPath() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_URI, request.mUri.toString());
        values.put(Downloads.Impl.COLUMN_TITLE, toString(request.mTitle));
        values.put(Downloads.Impl.COLUMN_DESCRIPTION, toString(request.mDescription));
        values.put(Downloads.Impl.COLUMN_LOCAL_FILENAME, request.mDestinationUri.getPath());
        // New rows start pending, the raw status that DownloadService picks up.
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        Uri row = mResolver.insert(Downloads.Impl.CONTENT_URI, values);
        if (row == null) {
            return -1;
        }
        // The service is started only after the row exists.
        startService();
        return ContentUris.parseId(row);
    }

    /**
     * Rows with public statuses; see Query.
     */
    public Cursor query(Query query) {
        Cursor cursor = mResolver.query(Downloads.Impl.CONTENT_URI, null, query.getSelection(),
                query.getSelectionArgs(), Downloads.Impl._ID);
        // Only the status column is changed to public values; other columns read as stored.
        return cursor == null ? null : new PublicStatusCursor(cursor);
    }

    /**
     * Cancels a download if it runs and drops its row and its downloaded file. The number of rows
     * removed.
     */
    public int remove(long id) {
        // The path is read before the row is deleted, since it cannot be found afterwards.
        String path = getLocalFilename(id);
        int count = mResolver.delete(rowUri(id), null, null);
        if (path != null) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
        return count;
    }

    /**
     * Records a file that is already on the device as a successful download. No media scan and
     * no notification are made, so those two arguments change nothing.
     */
    public long addCompletedDownload(String title, String description,
            boolean isMediaScannerScannable, String mimeType, String path, long length,
            boolean showNotification) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_TITLE, title);
        values.put(Downloads.Impl.COLUMN_DESCRIPTION, description);
        values.put(Downloads.Impl.COLUMN_MIME_TYPE, mimeType);
        values.put(Downloads.Impl.COLUMN_LOCAL_FILENAME, path);
        values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, length);
        values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, length);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESS);
        Uri row = mResolver.insert(Downloads.Impl.CONTENT_URI, values);
        return row == null ? -1 : ContentUris.parseId(row);
    }

    /**
     * Marks a successful download as being unpacked; false if it is not (or no longer) a
     * successful download, e.g. another unpacking has already taken it.
     */
    public boolean startUnzip(long id) {
        // The condition makes this a check and set in one update: of two callers only one moves
        // the row from success to unpacking.
        return setStatus(id, Downloads.Impl.STATUS_UNZIPPING,
                Downloads.Impl.COLUMN_STATUS + " = " + Downloads.Impl.STATUS_SUCCESS) > 0;
    }

    /**
     * Marks a download as unpacked.
     */
    public void unzipDone(long id) {
        // No condition: the row is marked whatever its status.
        setStatus(id, Downloads.Impl.STATUS_UNZIP_DONE, null);
    }

    /**
     * The file of a successful download, as a file:// URI; null for any other row.
     */
    public Uri getUriForDownloadedFile(long id) {
        Cursor cursor = mResolver.query(rowUri(id), new String[] {
                Downloads.Impl.COLUMN_STATUS, Downloads.Impl.COLUMN_LOCAL_FILENAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // This cursor is not wrapped, so its status is the raw code.
            if (cursor.moveToFirst() && cursor.getInt(0) == Downloads.Impl.STATUS_SUCCESS
                    && !cursor.isNull(1)) {
                return Uri.fromFile(new File(cursor.getString(1)));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Pauses a pending or running download; the number of rows paused.
     */
    public int pausedDownload(long id) {
        // Rows in any other status are left alone and 0 is returned.
        return setStatus(id, Downloads.Impl.STATUS_PAUSED_BY_APP,
                Downloads.Impl.COLUMN_STATUS + " IN (" + Downloads.Impl.STATUS_PENDING + ", "
                        + Downloads.Impl.STATUS_RUNNING + ")");
    }

    /**
     * Resumes a paused download where it stopped; the number of rows resumed.
     */
    public int resumeDownload(long id) {
        // The service is started only when a paused row was resumed.
        int count = setStatus(id, Downloads.Impl.STATUS_PENDING,
                Downloads.Impl.COLUMN_STATUS + " = " + Downloads.Impl.STATUS_PAUSED_BY_APP);
        if (count > 0) {
            startService();
        }
        return count;
    }

    /**
     * Downloads the file again from its start.
     */
    public void restartDownload(long id) {
        // The old file is deleted and the byte counts reset, so the download starts again at byte
        // 0.
        String path = getLocalFilename(id);
        if (path != null) {
            new File(path).delete();
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, -1);
        if (mResolver.update(rowUri(id), values, null, null) > 0) {
            startService();
        }
    }

    private int setStatus(long id, int status, String where) {
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_STATUS, status);
        // A null where updates the row whatever its status.
        return mResolver.update(rowUri(id), values, where, null);
    }

    private String getLocalFilename(long id) {
        Cursor cursor = mResolver.query(rowUri(id),
                new String[] { Downloads.Impl.COLUMN_LOCAL_FILENAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void startService() {
        mContext.startService(new Intent(mContext, DownloadService.class));
    }

    private static Uri rowUri(long id) {
        return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
    }

    private static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /**
     * Public status value of a raw one.
     */
    static int translateStatus(int status) {
        // Any code not listed, including unknown ones, reads as STATUS_FAILED.
        switch (status) {
            case Downloads.Impl.STATUS_PENDING:
                return STATUS_PENDING;
            case Downloads.Impl.STATUS_RUNNING:
            case Downloads.Impl.STATUS_UNZIPPING:
                return STATUS_RUNNING;
            case Downloads.Impl.STATUS_PAUSED_BY_APP:
                return STATUS_PAUSED;
            case Downloads.Impl.STATUS_SUCCESS:
                return STATUS_SUCCESSFUL;
            case Downloads.Impl.STATUS_UNZIP_DONE:
                return STATUS_UNZIP_DONE;
            default:
                return STATUS_FAILED;
        }
    }

    /**
     * Gives the status column as public values.
     */
    private static class PublicStatusCursor extends CursorWrapper {
        private final int mStatusColumn;

        PublicStatusCursor(Cursor cursor) {
            super(cursor);
            // Looked up once; if the query has no status column the index is -1 and no column is
            // translated.
            mStatusColumn = cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS);
        }

        @Override
        public int getInt(int columnIndex) {
            return columnIndex == mStatusColumn ? translateStatus(super.getInt(columnIndex))
                    : super.getInt(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            // The status is read as an int and translated, so getLong gives the same public value
            // as getInt.
            return columnIndex == mStatusColumn ? translateStatus(super.getInt(columnIndex))
                    : super.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            // The public value in decimal, not the raw code.
            return columnIndex == mStatusColumn
                    ? String.valueOf(translateStatus(super.getInt(columnIndex)))
                    : super.getString(columnIndex);
        }
    }
}
