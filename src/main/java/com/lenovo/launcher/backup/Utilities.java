/*
 * File and bitmap helpers for backup and restore: making directories, stripping a suffix, drawing
 * a drawable into a bitmap, and copying a file or an app asset to a path. The two copy methods
 * open their source, hand it to writeStream, which makes the target's parent directories and
 * copies in 8 KB chunks, and close the source in a finally block. An IOException prints its trace
 * and gives false.
 */
package com.lenovo.launcher.backup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and bitmap helpers of backup and restore.
 */
public class Utilities {

	/**
	 * The class holds no state, so each call just returns a new, interchangeable object.
	 */
	public static Utilities newInstance() {
		return new Utilities();
	}

	/**
	 * Makes the directories of a path: the path itself when isDir, else its parent.
	 */
	public boolean ensureParentsPaths(String path, boolean isDir) {
		File file = new File(path);
		File dir = isDir ? file : file.getParentFile();
		// True for a bare file name with no parent, an existing directory, or a successful mkdirs;
		// "a/b/c.png" with isDir false creates "a/b".
		return dir == null || dir.isDirectory() || dir.mkdirs();
	}

	public boolean ensureDir(String path) {
		return ensureParentsPaths(path, true);
	}

	/** "a.xml" with suffix ".xml" gives "a"; other names are returned as they are. */
	public String deSuffix(String name, String suffix) {
		// A null name comes back as null; "a.xml.bak" with ".xml" is returned unchanged because
		// only the ending is checked.
		if (name != null && name.endsWith(suffix)) {
			return name.substring(0, name.length() - suffix.length());
		}
		return name;
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable yields its own bitmap, so changes to the result also change the
		// drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap valid
		// and gives a 1x1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the bounds of the caller's drawable as a side effect.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public boolean copyFile(String src, String dst) {
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			return writeStream(in, dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	/** Copies an asset to a file. */
	public boolean dumpRawOrAssetsToFile(Context context, String assetPath, String dstPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			return writeStream(in, dstPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	private boolean writeStream(InputStream in, String dst) throws IOException {
		ensureParentsPaths(dst, false);
		// The target is overwritten if it exists; out is closed even when a read fails, and the
		// IOException goes on to the caller's catch.
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		return true;
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Throws Resources.NotFoundException when the id names no drawable.
	 */
	public static Drawable findDrawableById(Resources res, int id, Context context) {
		// getDrawable itself throws NotFoundException for an unknown id; the null check covers a
		// null return as well.
		Drawable drawable = res.getDrawable(id);
		if (drawable == null) {
			throw new Resources.NotFoundException("drawable " + id);
		}
		return drawable;
	}

	public static boolean isSdcardAvalible() {
		// Only a read-write mount counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
