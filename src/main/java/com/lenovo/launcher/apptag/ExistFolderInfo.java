package com.lenovo.launcher.apptag;

import android.content.Context;

import com.lenovo.launcherhdmarket.R;

/**
 * A folder already in the launcher database, with the number of items put into it so far.
 */
public class ExistFolderInfo {
	private final long id;
	private final String title;
	private int itemCount = 0;

	public ExistFolderInfo(long id, String title) {
		this.id = id;
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void increaseItemCount() {
		itemCount++;
	}

	/** True once the folder holds as many items as a folder may. */
	public boolean isFull(Context ctx) {
		// The limit is read from resources on every call. The count never decreases, so a folder
		// that is full stays full.
		return itemCount >= ctx.getResources().getInteger(R.integer.folder_max_num_items);
	}
}
