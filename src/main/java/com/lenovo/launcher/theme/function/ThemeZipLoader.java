package com.lenovo.launcher.theme.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the files of a theme zip: unpacks entries to a folder and decodes preview images.
 */
public class ThemeZipLoader {
    private static final String TAG = "ThemeZipLoader";

    public ThemeZipLoader() {
    }

    /**
     * Unpacks every entry whose name starts with entryName (one file, a folder, or "" for all)
     * under destDir, keeping the entry paths. Entries that would land outside destDir are
     * skipped. Returns false if the zip cannot be read or a file cannot be written.
     */
    public boolean unZipFiles(String zipPath, String entryName, String destDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            // The trailing separator stops a sibling such as "/a/t2/x" from passing the prefix
            // test for "/a/t".
            String base = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // An entryName of "" matches every entry.
                if (!entry.getName().startsWith(entryName)) {
                    continue;
                }
                File dest = new File(destDir, entry.getName());
                // Names such as "../x" resolve outside the base and are skipped.
                if (!dest.getCanonicalPath().startsWith(base)) {
                    Log.w(TAG, "skipped entry outside the folder: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    dest.mkdirs();
                    continue;
                }
                // Zips need not list folder entries before their files. The parent always exists
                // here because dest is under destDir.
                dest.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
            // Also true when no entry matched.
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot unzip " + zipPath + ": " + e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes an image entry, subsampled so that it is not smaller than width x height (both 0 or
     * less: full size). Null when the entry is missing or not an image.
     */
    public Drawable loadDrawable(String zipPath, String entryName, int width, int height) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                // This first pass only reads the size. The stream is opened again below because
                // this decode has used it up.
                options.inJustDecodeBounds = true;
                InputStream in = zipFile.getInputStream(entry);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                options.inJustDecodeBounds = false;
                // Taking the smaller ratio keeps both sides at least as large as wanted. For
                // example, a 1080x1920 image at 300x500 gives min(3, 3) = 3, which the decoder
                // rounds down to a power of two, 2, giving 540x960. If the image's size cannot be
                // read, the ratios are 0 or less and the sample size stays 1.
                options.inSampleSize = Math.max(1,
                        Math.min(options.outWidth / width, options.outHeight / height));
            }
            InputStream in = zipFile.getInputStream(entry);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + entryName + " of " + zipPath + ": " + e);
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
