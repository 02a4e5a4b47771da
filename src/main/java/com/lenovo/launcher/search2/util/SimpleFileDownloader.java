/*
 * Downloads one file at a time to a folder on external storage and reports the saved path or a
 * failure on the main thread. down cancels any running download, detaches its callback and starts
 * a new task. doInBackground builds the target path and reuses a file already there; otherwise it
 * streams the response to disk and checks the size. onPostExecute passes the result on, and
 * ifPictureDownloaded computes the same path without downloading.
 */
package com.lenovo.launcher.search2.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleFileDownloader extends AsyncTask<String, Void, String> {

	private static final String DOWNLOAD_PATH = "/find/beauty/";
	private static final int TIME_OUT = 3000;
	/**
	 * Holds the most recent task, shared by all callers; only this task keeps a callback.
	 */
	private static SimpleFileDownloader mDownloader;
	private OnFileDownloaded mOnFileDownloaded;

	private SimpleFileDownloader() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Returns the saved path or null; null is also returned if the task was cancelled before it
	 * started work.
	 */
	@Override
	protected final String doInBackground(String... params) {
		String downloadPath = null;

		if (isCancelled()) {
			return downloadPath;
		}

		InputStream is = null;
		HttpURLConnection con = null;
		String path = Environment.getExternalStorageDirectory().getPath();
		StringBuilder sbPath = new StringBuilder(path);
		sbPath.append(DOWNLOAD_PATH).append(genSavedName(params[0]));
		downloadPath = sbPath.toString();
		File wallpaperFile = new File(downloadPath);
		// Treats a file already at the path as complete and returns it without making a request.
		if (wallpaperFile.exists()) {
			return downloadPath;
		}
		try {
			if (!wallpaperFile.getParentFile().exists()) {
				wallpaperFile.getParentFile().mkdirs();
			}
			URL url = new URL(params[0]);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(TIME_OUT);
			con.setReadTimeout(TIME_OUT);
			// Asks for an unencoded body so the content length can be compared with the bytes
			// written to disk.
			con.setRequestProperty("Accept-Encoding", "identity");
			is = con.getInputStream();

			if (checkExternalWritable()) {
				LogUtil.d(getClass(), "Download wallpaper file to "
						+ downloadPath);
				FileUtils.copyToFile(is, wallpaperFile);
			} else {
				return downloadPath;
			}

			// If the length is unknown, getContentLength gives -1 and the size check is
			// skipped.
			long fileLength = con.getContentLength();
			long downloadedLength = wallpaperFile.length();
			// When the known length differs from the file size, the partial file is deleted and
			// the result is null.
			if (fileLength < 0 || fileLength == downloadedLength) {
				return downloadPath;
			} else {
				LogUtil.e(getClass(), "Download file size mismatched: file length "
						+ con.getContentLength() + " downloaded " + wallpaperFile.length());
				wallpaperFile.delete();
				downloadPath = null;
			}
		} catch (IOException e) {
			LogUtil.e(getClass(), "IO Exception, can not download file!");
			downloadPath = null;
		} catch (IllegalStateException e) {
			LogUtil.e(getClass(), "IllegalStateException" + e.getMessage()
					+ " can not download file");
			downloadPath = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}

		}

		return downloadPath;
	}

	private boolean checkExternalWritable() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Uses the text after the last slash, so a URL ending in /a/b.jpg saves as b.jpg, and two URLs
	 * with the same last part share one file.
	 */
	private static String genSavedName(String url) {
		String[] res = url.split("/");
		return res[res.length - 1];
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null && mOnFileDownloaded != null) {
			mOnFileDownloaded.onSucceed(result);
		} else if (mOnFileDownloaded != null) {
			mOnFileDownloaded.onFailed();
		}
	}

	public static void down(String url, OnFileDownloaded downloaded) {
		// cancel(true) requests cancellation and may interrupt the old task's thread; AsyncTask
		// does not call onPostExecute for a cancelled task, and its callback is cleared as well.
		if (mDownloader != null) {
			mDownloader.cancel(true);
			mDownloader.mOnFileDownloaded = null;
		}
		mDownloader = new SimpleFileDownloader();
		mDownloader.mOnFileDownloaded = downloaded;
		// A null url still replaces the old task but starts none, so the new callback is never
		// called.
		if (url != null) {
			mDownloader.execute(url);
		}
	}

	public static interface OnFileDownloaded {
		/**
		 * 
		 * @param filePath
		 *            the picture path after download.
		 */
		public void onSucceed(String filePath);

		public void onFailed();
	}

	public static String ifPictureDownloaded(String url) {
		String path = Environment.getExternalStorageDirectory().getPath();
		StringBuilder sbPath = new StringBuilder(path);
		sbPath.append(DOWNLOAD_PATH).append(genSavedName(url));
		String downloadPath = sbPath.toString();
		File wallpaperFile = new File(downloadPath);
		if (!wallpaperFile.exists()) {
			downloadPath = null;
		}
		return downloadPath;
	}

}
