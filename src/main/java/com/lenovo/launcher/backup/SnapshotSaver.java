/*
 * Writes a map of file path to bitmap as PNG files on a background thread, one file per non-null
 * bitmap. Each saver adds itself to a shared static list when started. waitForAll drains that list
 * by joining the savers one by one, so a caller can block until every saver started before it has
 * finished its files.
 */
package com.lenovo.launcher.backup;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes snapshot bitmaps as PNG files (path to bitmap) on its own thread.
 */
public class SnapshotSaver extends Thread {
	/**
	 * Guarded by its own monitor; savers are added in start and removed only by waitForAll.
	 */
	private static final List<SnapshotSaver> sRunning = new ArrayList<SnapshotSaver>();

	private final Map<String, Bitmap> mSnapshots;

	public SnapshotSaver(ProfileInteractiveHelper$SnapShotHelper helper, String threadName,
			Map<String, Bitmap> snapshots, int itemType) {
		super(threadName);
		this.mSnapshots = snapshots;
	}

	@Override
	public synchronized void start() {
		// Registering before super.start means that once start() returns, a later waitForAll is
		// sure to find and join this saver.
		synchronized (sRunning) {
			sRunning.add(this);
		}
		super.start();
	}

	@Override
	public void run() {
		for (Map.Entry<String, Bitmap> entry : mSnapshots.entrySet()) {
			// Null bitmaps are skipped, so their paths get no file.
			if (entry.getValue() == null) {
				continue;
			}
			// Parent directories are made first, since FileOutputStream cannot create a file in a
			// directory that does not exist; a failed write is printed and the loop moves on to
			// the next bitmap.
			Utilities.newInstance().ensureParentsPaths(entry.getKey(), false);
			OutputStream out = null;
			try {
				out = new FileOutputStream(entry.getKey());
				// PNG is lossless, so the quality value 100 does not change the output.
				entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/** Waits until every saver started so far has written its files. */
	static void waitForAll() {
		while (true) {
			SnapshotSaver saver;
			synchronized (sRunning) {
				if (sRunning.isEmpty()) {
					return;
				}
				// The saver is taken out under the lock but joined outside it, so other threads
				// can start savers meanwhile; an interrupt returns at once and leaves the
				// remaining savers in the list.
				saver = sRunning.remove(0);
			}
			try {
				saver.join();
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
