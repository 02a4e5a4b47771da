package com.lenovo.launcher.networksdk.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.launcher.networksdk.db.DBDownloadDao;

public class DownloadContentProvider extends ContentProvider {

    /**
     * MIME type that getType returns for the whole-table URI.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lelauncher.download";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lelauncher.download.item";
    private static final String CONTENT = "content://";
    /**
     * Has to match the authority this provider is registered under in the manifest, or CONTENT_URI
     * and the matcher entries below will not reach it.
     */
    private static String Authority = "com.lenovo.launcherhdmarket.downloadinfo.provider";

    private static final String path = "download";
    /**
     * download表的URI，含authority、前缀(content://)、path等信息
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT + Authority + "/"
            + path);
    /**
     * Not added to the matcher, so it serves only as a notification URI; passing it to query,
     * update or delete throws.
     */
    public static final Uri CONTENT_URI_DELETE = Uri.parse(CONTENT + Authority
            + "/" + path + "/delete");
    public static final Uri CONTENT_URI_UPDATE = Uri.parse(CONTENT + Authority
            + "/" + path + "/update");

    private static final int ALL = 1;
    private static final int ITEM = 2;
    /**
     * Static, filled once by the static block below.
     */
    private static UriMatcher matcher;
    private DBDownloadDao dbHelper = null;

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(Authority, path, ALL);
        // "#" matches only a numeric segment, e.g. download/42 is ITEM while download/abc is
        // NO_MATCH.
        matcher.addURI(Authority, path + "/#", ITEM);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = -1;
        switch (matcher.match(uri)) {
            case ALL:
                count = dbHelper.delete(selection, selectionArgs);
                // Observers are notified on CONTENT_URI_DELETE in both branches, even when count
                // is 0.
                getContext().getContentResolver().notifyChange(
                        CONTENT_URI_DELETE, null);
                break;
            case ITEM:
                long id = ContentUris.parseId(uri);

                String where = "_id=" + id;
                if (null != selection && !"".equals(selection)) {
                    where = selection + " and " + where;
                }
                count = dbHelper.delete(where, selectionArgs);
                getContext().getContentResolver().notifyChange(
                        CONTENT_URI_DELETE, null);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());

        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (matcher.match(uri)) {
            case ALL:
                type = CONTENT_TYPE;
                break;
            case ITEM:
                type = CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri url = null;
        // Only the whole-table URI accepts inserts; an item URI or null values return null without
        // touching the database.
        if (matcher.match(uri) == ALL && values != null) {
            long id = dbHelper.insert(values);
            // The DAO returns -1 on failure, so only a real row id yields a URI, e.g. .../download
            // with id 7 gives .../download/7.
            if (id > 0) {
                url = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(url, null);
            }
        }

        return url;
    }

    @Override
    public boolean onCreate() {
        // Runs on the main thread when the provider is created, and the DAO constructor opens the
        // writable database right away.
        dbHelper = DBDownloadDao.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cur;
        switch (matcher.match(uri)) {
            case ALL:
                // May return null when the DAO query fails.
                cur = dbHelper.query(projection, selection, selectionArgs,
                        sortOrder);
                break;
            case ITEM:
                // Same AND combining as in delete.
                long id = ContentUris.parseId(uri);
                String where = " _id=" + id;
                if (!"".equals(selection) && null != selection) {
                    where = selection + " and " + where;
                }
                cur = dbHelper.query(projection, where, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("unknow uri"
                        + uri.toString());
        }
        return cur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int count = -1;
        switch (matcher.match(uri)) {
            case ALL:
                count = dbHelper.update(values, selection, selectionArgs);
                break;
            case ITEM:
                long id = ContentUris.parseId(uri);
                String where = "_id=" + id;
                if (null != selection && !"".equals(selection)) {
                    where = selection + " and " + where;
                }
                count = dbHelper.update(values, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        // Sent after either branch, even when no row changed.
        getContext().getContentResolver().notifyChange(CONTENT_URI_UPDATE,
                null);
        return count;
    }

}
