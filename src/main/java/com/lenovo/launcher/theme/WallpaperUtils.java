/*
 * Static helpers that pass bitmaps to the wallpaper system for the home screen and lock screen,
 * scale them, save them to disk and read the status bar height. The lock screen setters wrap the
 * system WallpaperManager in a WallpaperManagerEx. They broadcast
 * ACTION_LOCKSCREEN_WALLPAPER_CHANGED only after a set succeeds. The desktop setter uses
 * WallpaperManager directly. Static fields hold the last cropped bitmaps so that one screen can
 * hand them to another, and storeWallpaper writes a bitmap on its own thread, tracked per
 * directory, then posts EventWallpaperSaved on the EventBus.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lenovo.launcher.theme.event.EventWallpaperSaved;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class WallpaperUtils {
	private static final String TAG = "WallpaperUtils";
	private WallpaperUtils() {
	}

	/**
	 * JPEG quality (0-100) used when compressing for the system wallpaper; disk saves in
	 * StoreThread use 100 instead.
	 */
	private static final int DEFAULT_COMPRESS_QUALITY = 90;

	/**
	 * Compresses the bitmap to JPEG in memory and sets it through setLockScreenStream, then
	 * broadcasts the change. Any exception on that path falls back to setLockScreenBitmap with the
	 * uncompressed bitmap. The fallback sends no broadcast, and if it also fails the error is only
	 * logged.
	 */
	public static void selectLockScreenWallpaper(Activity activity,
			Bitmap bitmap) {
		try {
			WallpaperManagerEx wm = new WallpaperManagerEx();
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(activity);
			wm.setRealObject(wallpaperManager);
			ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(2048);
			// When compression returns false, nothing is set and nothing is broadcast, and the
			// fallback does not run because no exception was thrown.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY,
					tmpOut)) {
				// write the compressed data to the output stream and send it
				// out
				byte[] outByteArray = tmpOut.toByteArray();
				wm.setLockScreenStream(new ByteArrayInputStream(outByteArray));
				Intent intent = new Intent("ACTION_LOCKSCREEN_WALLPAPER_CHANGED");
				activity.sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, "Using setLockScreenStream error");
			try {
				WallpaperManagerEx wm = new WallpaperManagerEx();
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(activity);
				wm.setRealObject(wallpaperManager);
				wm.setLockScreenBitmap(bitmap);
				
			} catch (Exception e1) {
				Log.e(TAG, "Using setLockScreenBitmap error");
				Log.e(TAG, "Can not set lock screen wallpaper");
			}
		}
	}
	
	/**
	 * Sends raw pixel bytes rather than an encoded image: the buffer holds exactly getByteCount
	 * bytes, and the stream carries no width, height or format. A 1080x1920 bitmap at 4 bytes per
	 * pixel gives 8,294,400 bytes. A failure is logged and no broadcast is sent.
	 */
	public static void setLockScreenStreamByteFile(Activity activity, Bitmap bitmap){
		try {
			WallpaperManagerEx wm = new WallpaperManagerEx();
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(activity);
			wm.setRealObject(wallpaperManager);

			byte[] byteArray = new byte[bitmap.getByteCount()];
			ByteBuffer byteBuf = ByteBuffer.wrap(byteArray);
			bitmap.copyPixelsToBuffer(byteBuf);
		
			wm.setLockScreenStreamByteFile(new ByteArrayInputStream(byteBuf.array()));
			Intent intent = new Intent("ACTION_LOCKSCREEN_WALLPAPER_CHANGED");
			activity.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "Using setLockScreenStreamByteFile error");
		}
		
	}
	
	/**
	 * Uses the same raw pixel path as setLockScreenStreamByteFile but hands the bytes to the
	 * horizontal lock screen setter.
	 */
	public static void setHorizontalLockScreenWallpaper(Activity activity, Bitmap bitmap){
		try {
			WallpaperManagerEx mWallpaperManagerEx = new WallpaperManagerEx();
			WallpaperManager wallpaperManager = WallpaperManager  
					.getInstance(activity);
			mWallpaperManagerEx.setRealObject(wallpaperManager);
			
			byte[] byteArray = new byte[bitmap.getByteCount()];
			ByteBuffer byteBuf = ByteBuffer.wrap(byteArray);
			bitmap.copyPixelsToBuffer(byteBuf);
			mWallpaperManagerEx.setHorizontalLockScreenStreamByteFile(new ByteArrayInputStream(byteBuf.array()));
			
			Intent intent = new Intent("ACTION_LOCKSCREEN_WALLPAPER_CHANGED");
			activity.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "Using setHorizontalLockScreenStreamByteFile error");
		}
		
	}

	/**
	 * 将图片缩放到指定宽高
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap zoomBitmapAll(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the aspect ratio is not kept: 1000x500 to
		// 500x500 gives 0.5 by 1.0. The float cast matters because integer division would give 0
		// for any downscale.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}


	/**
	 * Replaces the home screen wallpaper with a JPEG of the bitmap; if compression fails, the
	 * wallpaper is left untouched.
	 */
	public static void setDesktopWallpaper(Activity activity, Bitmap bitmap) {

		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(activity);
		ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(2048);

		if (bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY,
				tmpOut)) {
			// write the compressed data to the output stream and send it
			// out
			if (wallpaperManager != null) {
				try {
					byte[] outByteArray = tmpOut.toByteArray();
					// clear() runs before setStream, so if setStream then throws, the wallpaper
					// has already been reset to the system default.
					wallpaperManager.clear();
					wallpaperManager.setStream(new ByteArrayInputStream(
							outByteArray));
				} catch (IOException e) {
					Log.w(TAG, "cannot write stream to wallpaper", e);
				}
			}
		}
	}

	/**
	 * The last cropped bitmaps, held statically so one activity can set them and another can read
	 * them. The setters replace a reference without recycling the old bitmap.
	 */
	private static Bitmap mDesktopCroppedBitmap = null;
	private static Bitmap mLockScreencroppedBitmap = null;
	private static Bitmap mCropBitmap = null;

	public static Bitmap getDesktopCroppedBitmap() {
		return mDesktopCroppedBitmap;
	}
	
	public static void setDesktopCroppedBitmap(Bitmap desktopCroppedBitmap) {
		WallpaperUtils.mDesktopCroppedBitmap = desktopCroppedBitmap;
	}

	public static Bitmap getLockScreencroppedBitmap() {
		return mLockScreencroppedBitmap;
	}
	
	public static Bitmap getCropBitmap() {
		return mCropBitmap;
	}

	public static void setLockScreencroppedBitmap(
			Bitmap lockScreencroppedBitmap) {
		WallpaperUtils.mLockScreencroppedBitmap = lockScreencroppedBitmap;
	}
	
	public static void setCroppedBitmap(Bitmap croppedBitmap) {
		WallpaperUtils.mCropBitmap = croppedBitmap;
	}
	
	/**
	 * True only when the device model string contains this substring; every other device gets
	 * false.
	 */
	public static boolean isFHD(){
		if(Build.MODEL.contains("B8080")){
			return true;
		}
		return false;
	}

	/**
	 * Saves in progress, keyed by target directory. Each StoreThread removes its own entry when it
	 * finishes.
	 */
	private static final Hashtable<String, StoreThread> mStoreThreads = new Hashtable<String, StoreThread>();

	/**
	 * Writes one bitmap as JPEG quality 100 to path + name and then recycles it, so no caller may
	 * use the bitmap after handing it over.
	 */
	private static class StoreThread extends Thread {

		private final Bitmap mBitmap;
		private final String mPath;
		private final String mName;

		public StoreThread(Bitmap bitmap, String path, String name) {
			mBitmap = bitmap;
			mPath = path;
			mName = name;
		}

		@Override
		public void run() {
			File f = new File(mPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			// Path and name are joined as plain strings, so the path must end with a separator, as
			// the directories in Constants do.
			File file = new File(mPath + mName);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file.getAbsolutePath());
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// This runs in finally, so even after a failed write the bitmap is recycled, the
				// directory is freed for the next save and EventWallpaperSaved is posted with the
				// intended path. Listeners cannot tell success from failure through this event.
				mBitmap.recycle();
				mStoreThreads.remove(mPath);
				EventBus.getDefault().post(
						new EventWallpaperSaved(mPath + mName));
			}
		}
	}

	/**
	 * Returns false without saving when any argument is null or a save to the same directory is
	 * still running, even if the file name differs.
	 */
	public static boolean storeWallpaper(Bitmap bitmap, String path, String name) {
		if (bitmap != null && path != null && name != null
				&& !mStoreThreads.containsKey(path)) {
			StoreThread thread = new StoreThread(bitmap, path, name);
			mStoreThreads.put(path, thread);
			thread.start();

			return true;
		}

		return false;
	}

	/**
	 * Reads the status bar height resource id from the framework's internal dimen class through
	 * reflection and converts it to pixels. Any failure falls back to a fixed 38.
	 */
	public static int getBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
			return statusBarHeight;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 38;
	}  
    
    /**
     * Writes the bitmap as a PNG to one fixed file under the external storage debugs directory,
     * overwriting it on each call; write errors are dropped.
     */
    public static void writeBitmapToFileSystem(Bitmap bitmap) {
    	String debugsPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/debugs/";
    	File debugsDir = new File(debugsPath);
    	if(!debugsDir.exists()){
    		debugsDir.mkdirs();
    	}
    	
    	String fileName = debugsDir.getAbsolutePath()+"/bitmap-5.png";
    	File oldFile = new File(fileName);
    	if(oldFile.exists()){
    		oldFile.delete();
    	}
    	
    	File destFile = new File(fileName);
    	FileOutputStream fout = null;  
    	try {
			fout = new FileOutputStream(destFile.getAbsolutePath());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
		} catch (Exception e) {
			// write failures are ignored
		}finally{
			if(fout != null){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
