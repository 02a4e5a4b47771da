/*
 * Converts one quick entry record of a profile into a ContentValues row for the launcher favorites
 * table. prepareValues reads the entry's string attributes through AttributesManager, parses the
 * intent and the grid numbers, and works out the container. It rejects uninstalled apps and
 * desktop cells off the grid, then stores the finished row in mValues, which getValues hands out.
 * Icon bytes are read from files below the profile's key directory.
 */
package com.lenovo.launcher.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.customui.Debug$R2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds one favorites row from a quick entry (app or shortcut) of a profile. The attribute names
 * are the ones BackupManager writes.
 */
public class EntryBuilder {
	private final Context mContext;
	private final InfoFactory$ProfileInfo mProfile;
	/**
	 * Null until the first successful prepareValues; a call that returns false does not clear it,
	 * so a caller that skips the return value can get a row from an earlier entry.
	 */
	private ContentValues mValues = null;

	/**
	 * The profile's key must be the directory the profile was unpacked to, since icon files are
	 * read below it.
	 */
	public EntryBuilder(ProfileInteractiveHelper$ReloaderHelper helper, Context context,
			InfoFactory$ProfileInfo profile) {
		this.mContext = context;
		this.mProfile = profile;
	}

	/**
	 * A container of -1 takes the entry's own "container" attribute (desktop, hotseat or hidden);
	 * any other value is the id of the folder holding the entry. False for apps that are not
	 * installed, desktop cells outside the grid and entries without a usable intent or position.
	 */
	public boolean prepareValues(AttributesManager atm, InfoFactory$QuickEntryInfo entry, Long container) {
		// A non-numeric item type, cell or screen value (NumberFormatException) or an intent
		// string Intent.parseUri cannot parse lands in the catch below and yields false.
		try {
			String intentStr = atm.getAttributeByName(entry, "intent").getAttrValue();
			int itemType = Integer.parseInt(atm.getAttributeByName(entry, "itemType").getAttrValue());
			int cellX = Integer.parseInt(atm.getAttributeByName(entry, "cellX").getAttrValue());
			int cellY = Integer.parseInt(atm.getAttributeByName(entry, "cellY").getAttrValue());
			int screen = Integer.parseInt(atm.getAttributeByName(entry, "screen").getAttrValue());
			Intent intent = Intent.parseUri(intentStr, 0);

			// Unboxing a null container throws NullPointerException, which the catch turns into
			// false.
			long realContainer = container.longValue();
			// The -1 sentinel means no folder was given, so the entry's own container attribute
			// decides, through BackupManager.containerOf.
			if (realContainer == -1L) {
				realContainer = BackupManager.containerOf(atm.getAttributeByName(entry, "container")
						.getAttrValue());
			}

			// Only item type 0 is checked against the package manager: it needs an explicit
			// component whose activity resolves, while other types pass unchecked.
			if (itemType == 0) {
				if (intent.getComponent() == null) {
					return false;
				}
				try {
					mContext.getPackageManager().getActivityInfo(intent.getComponent(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					Debug$R2.echo("EntryBuilder, not installed: " + intent.getComponent());
					return false;
				}
			}
			// Only container -100 is grid-checked, with one-based counts: cell (3, 4) asks
			// judgeGridIsValid about 4 and 5.
			if (realContainer == -100L && !LauncherAppState.getInstance().getModel()
					.judgeGridIsValid(cellX + 1, cellY + 1)) {
				return false;
			}

			ContentValues values = new ContentValues();
			// A fresh id comes from the provider on every call, so preparing the same entry twice
			// gives two rows with different ids.
			values.put("_id", Long.valueOf(LauncherAppState.getLauncherProvider().generateNewItemId()));
			values.put("title", atm.getAttributeByName(entry, "title").getAttrValue());
			// The intent is written back through toUri(0) rather than the stored string, so the
			// row holds the form Intent produces.
			values.put("intent", intent.toUri(0));
			values.put("container", Long.valueOf(realContainer));
			values.put("screen", Integer.valueOf(screen));
			values.put("cellX", Integer.valueOf(cellX));
			values.put("cellY", Integer.valueOf(cellY));
			// Every entry takes a single cell, whatever the profile held.
			values.put("spanX", Integer.valueOf(1));
			values.put("spanY", Integer.valueOf(1));
			values.put("itemType", Integer.valueOf(itemType));
			// These three columns are left out of the row when their attribute is empty.
			putInt(values, atm, entry, "iconType");
			putInt(values, atm, entry, "hasActiveIcon");
			putInt(values, atm, entry, "subItemType");
			values.put("iconPackage", atm.getAttributeByName(entry, "iconPackage").getAttrValue());
			values.put("iconResource", atm.getAttributeByName(entry, "iconResource").getAttrValue());
			// The icon attribute is a file name under key + "//snapshot//widget"; a missing or
			// unreadable file only drops the icon column and does not fail the entry.
			String icon = atm.getAttributeByName(entry, "icon").getAttrValue();
			if (icon != null && icon.length() > 0) {
				byte[] data = readFile(mProfile.getKey() + "//snapshot//widget" + File.separator + icon);
				if (data != null) {
					values.put("icon", data);
				}
			}
			// Set only after every step succeeded.
			mValues = values;
			return true;
		} catch (Exception e) {
			Debug$R2.echo("EntryBuilder.prepareValues failed: " + e);
			return false;
		}
	}

	public ContentValues getValues() {
		return mValues;
	}

	/**
	 * A null or empty value leaves the column unset; a non-numeric one throws
	 * NumberFormatException, which fails the whole prepareValues call.
	 */
	private static void putInt(ContentValues values, AttributesManager atm, InfoFactory.Info entry,
			String name) {
		String str = atm.getAttributeByName(entry, name).getAttrValue();
		if (str != null && str.length() > 0) {
			values.put(name, Integer.valueOf(str));
		}
	}

	/**
	 * Reads the whole file into memory; returns null for a path that is not a regular file or on
	 * any read error.
	 */
	private static byte[] readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
