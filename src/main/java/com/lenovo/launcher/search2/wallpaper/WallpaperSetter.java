/*
 * Downloads a wallpaper image to external storage and applies it as the system wallpaper. The
 * static set entry point ignores a repeat request for a wallpaper already being applied, cancels
 * any other previous task and starts a new one on a dedicated executor. In the background, the
 * image is cached under a name derived from the MD5 of its URL and reused on later requests.
 * Before being passed to WallpaperManager, it is checked for length and decodability. Back on the
 * main thread, a failure picks an error toast, while success refreshes the wallpaper list and
 * starts the launcher's wallpaper scale.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.SerialExecutors;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WallpaperSetter extends AsyncTask<WallpaperContainer.Wallpaper,
        Integer, Boolean> {
    private static final String TAG = "WallpaperSetter";
    private static final String DOWNLOAD_PATH = "/find/wallpaper/";

    /**
     * Connect and read timeouts in milliseconds: 3000 each.
     */
    private static final int TIME_OUT = 3 * 1000;

    /**
     * Holds the last task created by set, used to spot a repeat request for the same wallpaper and
     * to cancel the previous task.
     */
    private static WallpaperSetter mWallpaperSetter;

    private Context mContext;
    private WallpaperContainer.Wallpaper mWallpaper;
    private boolean mRandomPick;
    private HorizontalListView mWallpaperList;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; set reads it on the main thread.
     */
    private boolean mIsRunning;

    /**
     * Shared by all tasks, so a new message cancels whatever toast any earlier task showed.
     */
    private static Toast mToast;

    public static void set(Context context, WallpaperContainer.Wallpaper wallpaper,
                           boolean random, HorizontalListView wallpaperList) {
        if (context == null || wallpaper == null) {
            LogUtil.e(TAG, "Error: can not set wallpaper");
            return;
        }

        // A request for the same URL while the previous task is still running only repeats the
        // "applying" toast. Any other case, including a finished task for the same URL, cancels
        // the old task and starts a new one.
        if (mWallpaperSetter != null) {
            if (mWallpaperSetter.mWallpaper.url.equals(wallpaper.url)
                    && mWallpaperSetter.isRunning()) {
                LogUtil.d(TAG, "Already setting this wallpaper");
                mWallpaperSetter.showToast(R.string.search_wallpaper_applying);
                return;
            } else {
                mWallpaperSetter.cancel(true);
            }
        }
        mWallpaperSetter = new WallpaperSetter(context, wallpaper, random, wallpaperList);
        mWallpaperSetter.executeOnExecutor(SerialExecutors.sWallpaperSettingExecutor,
                new WallpaperContainer.Wallpaper[]{wallpaper});
    }

    private WallpaperSetter(Context context, WallpaperContainer.Wallpaper wallpaper,
                            boolean random, HorizontalListView wallpaperList) {
        mContext = context;
        mWallpaper = wallpaper;
        mRandomPick = random;
        mWallpaperList = wallpaperList;
    }

    @Override
    protected void onPreExecute() {
        mIsRunning = true;
        // A task cancelled before it starts shows no toast, but mIsRunning is still set.
        if (!isCancelled()) {
            showToast(R.string.search_wallpaper_apply);
        }
    }

    @Override
    protected Boolean doInBackground(WallpaperContainer.Wallpaper... params) {
        if (isCancelled()) {
            return false;
        }

        WallpaperContainer.Wallpaper wallpaper = params[0];

        // Reports an event whose name depends on mRandomPick, passing the title as the value.
        UmengHelper.onSwitchCommit(mContext, mRandomPick ?
                "Find_Wallpaper_Download_Random" : "Find_Wallpaper_Download", String.valueOf(wallpaper.title));

        // The cache path is the external storage root, then /find/wallpaper/, then the decimal MD5
        // of the URL. The same URL therefore always maps to the same file, and a cached copy skips
        // the network.
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + DOWNLOAD_PATH + genMd5FileName(wallpaper.url);
        File wallpaperFile = new File(filePath);
        InputStream inputStream = null;
        boolean needToClean = false;
        try {
            // Only a missing file triggers a download; an existing one goes straight to
            // validation.
            if (!wallpaperFile.exists()) {
                if (!wallpaperFile.getParentFile().exists()) {
                    wallpaperFile.getParentFile().mkdirs();
                }

                URL url = new URL(wallpaper.url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(TIME_OUT);
                con.setReadTimeout(TIME_OUT);
                // Asks for an uncompressed body so the bytes saved to disk can be compared with
                // the reported content length.
                con.setRequestProperty("Accept-Encoding", "identity");
                inputStream = con.getInputStream();

                if (checkExternalWritable()) {
                    LogUtil.d(getClass(), "Download wallpaper file to " + filePath);
                    FileUtils.copyToFile(inputStream, wallpaperFile);
                    // A short download is discarded. A response with no length header reports -1
                    // and is treated the same way.
                    if (con.getContentLength() != wallpaperFile.length()) {
                        LogUtil.e(getClass(), "Download file size error: file length "
                                + con.getContentLength() + " downloaded " + wallpaperFile.length());
                        wallpaperFile.delete();
                        return false;
                    }
                    // Registers the new file with the media scanner as a JPEG image.
                    MediaScannerConnection.scanFile(mContext, new String[]{
                            filePath}, new String[]{"image/jpeg"}, null);
                }
            }

            if (checkExternalReadable() && wallpaperFile.exists()) {
                // An undecodable file is deleted, so the next attempt downloads it again instead
                // of reusing it.
                if (validatePicture(wallpaperFile.getPath())) {
                    LogUtil.d(getClass(), "Set wallpaper from downloaded file");
                    InputStream fileInputStream = new FileInputStream(wallpaperFile);
                    WallpaperManager wm = WallpaperManager.getInstance(mContext);
                    wm.setStream(fileInputStream);
                    fileInputStream.close();
                } else {
                    wallpaperFile.delete();
                    return false;
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.e(getClass(), "URL error: Can not create URL from: " + wallpaper.url);
            // Every catch sets needToClean so that finally removes a partially written file; the
            // return value is fixed before finally runs.
            needToClean = true;
            return false;
        } catch (SocketTimeoutException e) {
            LogUtil.e(getClass(), "Timeout error: Can not connect/read data from: " +
                    wallpaper.url);
            needToClean = true;
            return false;
        } catch (IOException e) {
            LogUtil.e(getClass(), "IO error: Can not get stream from: " + wallpaper.url);
            needToClean = true;
            return false;
        } catch (IllegalStateException e) {
            LogUtil.e(getClass(), "Illegal state error: http error, url " + wallpaper.url);
            needToClean = true;
            return false;
        } finally {
            // Runs on every exit. After success, needToClean stays false and the file is kept as
            // cache.
            if (needToClean && wallpaperFile.exists()) {
                wallpaperFile.delete();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private boolean validatePicture(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes only the header, reading size and MIME type without allocating pixels. A failed
        // decode leaves outWidth and outHeight at -1 and outMimeType null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth < 0 || opts.outHeight < 0 || opts.outMimeType == null) {
            LogUtil.e(getClass(), "Wallpaper width: " + opts.outWidth + " height: " +
                    opts.outHeight + " mimeType: " + opts.outMimeType);
            return false;
        } else {
            return true;
        }
    }

    private String genMd5FileName(String url) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(url.getBytes());
            // Signum 1 reads the 16-byte digest as a positive number. The name is therefore
            // decimal digits with no minus sign, even when the first byte is 0x80 or higher, and
            // leading zero bytes drop out.
            result = new BigInteger(1, md5.digest()).toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(getClass(), "No MD5 algorithm: Can not gen md5 filename");
        }

        return result;
    }

    private boolean checkExternalWritable() {
        // Writable means mounted read-write; checkExternalReadable also accepts a read-only mount.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private boolean checkExternalReadable() {
        return checkExternalWritable() ||
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // On failure, the message depends on connectivity: no active or connecting network gives
        // the network error toast, otherwise the generic apply failure.
        if (!aBoolean) {
            ConnectivityManager cm = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                showToast(R.string.network_error);
            } else {
                showToast(R.string.search_wallpaper_apply_fai);
            }
        } else if (mWallpaperList != null) {
            ((BaseAdapter) mWallpaperList.getAdapter()).notifyDataSetChanged();
            // On success, only when a list was supplied, the list is redrawn and the launcher's
            // wallpaper scale is started.
            LauncherAppState.getInstance().getModel().getLauncherInstance().
                    startWallpaperScale(true);
        }
        mIsRunning = false;
    }

    @Override
    protected void onCancelled() {
        // Cancellation skips onPostExecute, so the flag is cleared here instead, letting set treat
        // this task as finished.
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void showToast(int resId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
