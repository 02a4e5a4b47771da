/*
 * Saves and restores the launcher desktop through a zip archive built in a cache work directory.
 * backup writes screens, settings and favorites as XML elements into profile.xml, adds widget
 * snapshots and the wallpaper, zips the directory into the .lbk and deletes it. restore unpacks
 * into a separate directory, parses profile.xml into an InfoFactory$ProfileInfo, clears the
 * favorites and screens tables, then hands the profile to the screen DB and to the reloaders that
 * enableState allows. The unpacked directory stays until cleanPreviews removes it.
 */
package com.lenovo.launcher.backup;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.customui.Debug$R2;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.deamon.Deamon;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Backs the desktop up into a profile file (.lbk) and restores it from one.
 *
 * A profile is a zip archive: "profile.xml" holds one element per record (screen, setting,
 * quickentry, folder with config/title/app children, widget, leoswidget), its attributes being the
 * record's attributes; snapshots lie under "snapshot/widget/", the wallpaper is "wallpaper.png".
 */
public class BackupManager {

	/**
	 * restore only logs this value; no branch in the shown code depends on it.
	 */
	public enum State {
		/** Everything on the desktop is replaced by the profile. */
		RESTORE_FACTORY
	}

	public static final byte RESULT_OK = 0;
	public static final byte RESULT_NO_SDCARD = 1;
	public static final byte RESULT_FILE_NOT_FOUND = 2;
	public static final byte RESULT_FAIL = 3;
	public static final byte RESULT_LBK_UNPACK_ERROR = 9;
	public static final byte RESULT_LBK_CONTENT_ERROR = 10;

	/**
	 * Archive entry names are the paths relative to the work directory, so these names serve both
	 * inside the zip and inside the work directories.
	 */
	private static final String PROFILE_XML = "profile.xml";
	private static final String SNAPSHOT_DIR = "snapshot/widget";
	private static final String WALLPAPER = "wallpaper.png";

	private static BackupManager sInstance = null;

	private final Context mContext;

	private BackupManager(Context context) {
		this.mContext = context;
	}

	/**
	 * A null context (no launcher running) means the application context.
	 */
	public static synchronized BackupManager getInstance(Context context) {
		if (context == null) {
			context = LauncherAppState.getInstance().getContext();
		}
		// The instance is replaced whenever a different Context object is passed; contexts are
		// compared by identity, not equality.
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new BackupManager(context);
		}
		return sInstance;
	}

	/** Marks the restored folder as the game folder. */
	public static void setGameFolderID(long id) {
		LauncherRecommend.setFolderID(LauncherAppState.getInstance().getContext(), id);
	}

	/** "desktop", "hotseat", "hidden" to the container id; anything else is the dock. */
	static long containerOf(String name) {
		if ("desktop".equalsIgnoreCase(name)) {
			return -100L;
		} else if ("hidden".equalsIgnoreCase(name)) {
			return -102L;
		}
		return -101L;
	}

	/**
	 * The inverse of containerOf, with every other id named "hotseat"; a -101 item written as
	 * "hotseat" reads back as -101.
	 */
	private static String containerName(long container) {
		if (container == -100L) {
			return "desktop";
		} else if (container == -102L) {
			return "hidden";
		}
		return "hotseat";
	}

	/**
	 * Backup and restore use separate directories, so neither wipes the other's files.
	 */
	private File backupWorkDir() {
		return new File(mContext.getCacheDir(), "profile_backup");
	}

	private File restoreWorkDir() {
		return new File(mContext.getCacheDir(), "profile_restore");
	}

	/**
	 * Writes dir + timeStamp + ".lbk". Returns RESULT_OK, RESULT_NO_SDCARD or RESULT_FAIL.
	 */
	public byte backup(String timeStamp, String dir) {
		Debug$R2.echo("BackupManager.backup---" + dir + timeStamp);
		if (!Utilities.isSdcardAvalible()) {
			return RESULT_NO_SDCARD;
		}
		File work = backupWorkDir();
		// Leftovers of an earlier run are cleared first. ensureDir then recreates the snapshot
		// path and with it the work directory, which FileOutputStream needs before profile.xml can
		// be opened.
		deleteRecursively(work);
		String snapshotPath = work.getPath() + File.separator + SNAPSHOT_DIR;
		Utilities.newInstance().ensureDir(snapshotPath);

		try {
			File xml = new File(work, PROFILE_XML);
			OutputStream out = new FileOutputStream(xml);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", Boolean.TRUE);
				serializer.startTag(null, "profile");
				for (InfoFactory.ScreenInfo screen : BackupableScreenDB.newInstance(mContext).backup()) {
					writeRecord(serializer, "screen", screen);
				}
				List<InfoFactory.SettingInfo> settings = BackupableSetting.newInstance(mContext, null)
						.backup(mContext);
				// The settings backup may return null, and then no setting elements are written.
				if (settings != null) {
					for (InfoFactory.SettingInfo setting : settings) {
						writeRecord(serializer, "setting", setting);
					}
				}
				writeFavorites(serializer, snapshotPath);
				serializer.endTag(null, "profile");
				serializer.endDocument();
			} finally {
				// The stream is closed before zipping, so profile.xml is complete on disk.
				out.close();
			}
			// Runs after the XML is written and before zipping, so snapshot files under
			// snapshotPath are in place when zipDir walks the tree.
			SnapshotSaver.waitForAll();
			saveWallpaper(new File(work, WALLPAPER));

			Utilities.newInstance().ensureDir(dir);
			zipDir(work, new File(dir, timeStamp + ".lbk"));
		} catch (Exception e) {
			Debug$R2.echo("BackupManager.backup failed: " + e);
			return RESULT_FAIL;
		} finally {
			deleteRecursively(work);
		}
		return RESULT_OK;
	}

	/**
	 * Favorites as records: apps and shortcuts as quick entries (or apps of their folder),
	 * folders, widgets and the launcher's own widgets.
	 */
	private void writeFavorites(XmlSerializer serializer, String snapshotPath) throws IOException {
		ContentResolver cr = mContext.getContentResolver();
		// Rows come ordered by _id, not by containment, so a folder's apps can appear before or
		// after the folder row.
		Cursor c = cr.query(ConstantPasser$Favorites.CONTENT_URI_NO_NOTIFICATION, null, null, null, "_id");
		Map<Long, InfoFactory$FolderInfo> folders = new HashMap<Long, InfoFactory$FolderInfo>();
		Map<Long, Long> folderContainers = new HashMap<Long, Long>();
		// Apps inside folders are buffered in two parallel lists, entry and folder id at the same
		// index, and attached once every folder is known.
		ArrayList<InfoFactory$QuickEntryInfo> folderApps = new ArrayList<InfoFactory$QuickEntryInfo>();
		ArrayList<Long> folderAppContainers = new ArrayList<Long>();
		ProfileInteractiveHelper$SnapShotHelper snapShot = ProfileInteractiveHelper$SnapShotHelper
				.newInstance(mContext);
		long gameFolderId = LauncherRecommend.getFolderID();
		try {
			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex("_id"));
				int itemType = c.getInt(c.getColumnIndex("itemType"));
				long container = c.getLong(c.getColumnIndex("container"));
				int screen = c.getInt(c.getColumnIndex("screen"));
				int cellX = c.getInt(c.getColumnIndex("cellX"));
				int cellY = c.getInt(c.getColumnIndex("cellY"));
				int spanX = c.getInt(c.getColumnIndex("spanX"));
				int spanY = c.getInt(c.getColumnIndex("spanY"));
				String title = c.getString(c.getColumnIndex("title"));
				switch (itemType) {
				case 0:
				case 1: {
					InfoFactory$QuickEntryInfo entry = new InfoFactory$QuickEntryInfo(InfoFactory.INSTANCE);
					add(entry, "title", title);
					add(entry, "intent", c.getString(c.getColumnIndex("intent")));
					add(entry, "itemType", String.valueOf(itemType));
					add(entry, "screen", String.valueOf(screen));
					add(entry, "cellX", String.valueOf(cellX));
					add(entry, "cellY", String.valueOf(cellY));
					add(entry, "iconType", c.getString(c.getColumnIndex("iconType")));
					add(entry, "iconPackage", c.getString(c.getColumnIndex("iconPackage")));
					add(entry, "iconResource", c.getString(c.getColumnIndex("iconResource")));
					add(entry, "hasActiveIcon", c.getString(c.getColumnIndex("hasActiveIcon")));
					add(entry, "subItemType", c.getString(c.getColumnIndex("subItemType")));
					// Type 1 rows also get a snapshot image named after the row id, so id 42 is
					// recorded as icon "42.png".
					if (itemType == 1) {
						snapShot.saveItemInfoSnapshot(id, cellX, cellY, spanX, spanY, screen, container,
								snapshotPath, 1, itemType, null);
						add(entry, "icon", id + ".png");
					}
					// A negative container is a top-level place named by containerName; any other
					// value is the _id of the folder row holding the item.
					if (container < 0) {
						add(entry, "container", containerName(container));
						writeRecord(serializer, "quickentry", entry);
					} else {
						folderApps.add(entry);
						folderAppContainers.add(Long.valueOf(container));
					}
					break;
				}
				case 2: {
					InfoFactory$FolderInfo folder = new InfoFactory$FolderInfo(InfoFactory.INSTANCE);
					add(folder.config, "title", title);
					add(folder.config, "cellX", String.valueOf(cellX));
					add(folder.config, "cellY", String.valueOf(cellY));
					add(folder.config, "screen", String.valueOf(screen));
					add(folder.config, "container", containerName(container));
					if (id == gameFolderId) {
						add(folder.config, "gameFolder", "true");
					}
					folders.put(Long.valueOf(id), folder);
					folderContainers.put(Long.valueOf(id), Long.valueOf(container));
					break;
				}
				case 4: {
					// Widgets that are not on the desktop container are skipped.
					if (container != -100L) {
						break;
					}
					// A null provider column becomes the string "null", which has no slash, so
					// unflattenFromString returns null and the row is skipped.
					ComponentName provider = ComponentName.unflattenFromString(
							String.valueOf(c.getString(c.getColumnIndex("appWidgetProvider"))));
					if (provider == null) {
						break;
					}
					snapShot.saveItemInfoSnapshot(id, cellX, cellY, spanX, spanY, screen, container,
							snapshotPath, 0, itemType, null);
					InfoFactory$WidgetInfo widget = new InfoFactory$WidgetInfo(InfoFactory.INSTANCE);
					add(widget, "packagename", provider.getPackageName());
					add(widget, "classname", provider.getClassName());
					add(widget, "label", title);
					add(widget, "preview", id + ".png");
					add(widget, "cellX", String.valueOf(cellX));
					add(widget, "cellY", String.valueOf(cellY));
					add(widget, "spanX", String.valueOf(spanX));
					add(widget, "sapnY", String.valueOf(spanY));
					add(widget, "screen", String.valueOf(screen));
					writeRecord(serializer, "widget", widget);
					break;
				}
				case 7: {
					InfoFactory$LeosE2EWidgetInfo widget = new InfoFactory$LeosE2EWidgetInfo(InfoFactory.INSTANCE);
					add(widget, "className", title);
					// The leos widget's class name comes from the title column and its package
					// from the uri column.
					add(widget, "packageName", c.getString(c.getColumnIndex("uri")));
					add(widget, "cellX", String.valueOf(cellX));
					add(widget, "cellY", String.valueOf(cellY));
					add(widget, "spanX", String.valueOf(spanX));
					add(widget, "sapnY", String.valueOf(spanY));
					add(widget, "screen", String.valueOf(screen));
					writeRecord(serializer, "leoswidget", widget);
					break;
				}
				default:
					break;
				}
			}
		} finally {
			c.close();
		}

		// Each buffered app is attached to its folder, sharing the entry's attribute list. An app
		// whose container id matches no folder row is dropped.
		for (int i = 0; i < folderApps.size(); i++) {
			InfoFactory$FolderInfo folder = folders.get(folderAppContainers.get(i));
			if (folder != null) {
				InfoFactory$QuickEntryInfo entry = folderApps.get(i);
				InfoFactory$AppInfo app = new InfoFactory$AppInfo(InfoFactory.INSTANCE);
				app.attrList = entry.attrList;
				folder.appList.folderApps.add(app);
			}
		}
		// Folders are written after all other records, in HashMap order, each as a folder element
		// holding one config element and then its app elements.
		for (Map.Entry<Long, InfoFactory$FolderInfo> entry : folders.entrySet()) {
			InfoFactory$FolderInfo folder = entry.getValue();
			serializer.startTag(null, "folder");
			writeRecord(serializer, "config", folder.config);
			for (InfoFactory$AppInfo app : folder.appList.folderApps) {
				writeRecord(serializer, "app", app);
			}
			serializer.endTag(null, "folder");
		}
	}

	/**
	 * Null column values produce no attribute at all.
	 */
	private static void add(InfoFactory.Info info, String name, String value) {
		if (value != null) {
			info.attrList.add(InfoFactory.INSTANCE.new Attribute(name, value));
		}
	}

	private static void writeRecord(XmlSerializer serializer, String tag, InfoFactory.Info info)
			throws IOException {
		serializer.startTag(null, tag);
		for (InfoFactory.Attribute attr : info.attrList) {
			// Null-valued attributes, such as the ones AttributesManager returns for missing
			// names, are never serialized.
			if (attr.getAttrValue() != null) {
				serializer.attribute(null, attr.getAttrName(), attr.getAttrValue());
			}
		}
		serializer.endTag(null, tag);
	}

	private void saveWallpaper(File file) {
		try {
			// Having no wallpaper drawable, or any failure here, only leaves wallpaper.png out of
			// the backup; it does not fail the backup.
			Drawable drawable = WallpaperManager.getInstance(mContext).getDrawable();
			if (drawable == null) {
				return;
			}
			Bitmap bitmap = Utilities.newInstance().drawableToBitmap(drawable);
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Debug$R2.echo("BackupManager.saveWallpaper failed: " + e);
		}
	}

	/**
	 * Replaces the desktop (screens, items, widgets) and, as enableState allows, the settings and
	 * the wallpaper by those of the profile. Returns RESULT_OK, RESULT_NO_SDCARD,
	 * RESULT_FILE_NOT_FOUND, RESULT_LBK_UNPACK_ERROR or RESULT_LBK_CONTENT_ERROR.
	 */
	public byte restore(String lbkPath, State state, EnableState enableState) {
		Debug$R2.echo("BackupManager.restore---" + lbkPath + ", state:" + state);
		if (!Utilities.isSdcardAvalible()) {
			return RESULT_NO_SDCARD;
		}
		File lbk = new File(lbkPath);
		if (!lbk.isFile()) {
			return RESULT_FILE_NOT_FOUND;
		}
		File work = restoreWorkDir();
		// Unpacking starts from an empty directory, so files from an earlier profile cannot mix
		// in.
		deleteRecursively(work);
		try {
			unzip(lbk, work);
		} catch (IOException e) {
			Debug$R2.echo("BackupManager.restore, unpack failed: " + e);
			return RESULT_LBK_UNPACK_ERROR;
		}
		InfoFactory$ProfileInfo profile;
		try {
			// An unreadable or malformed profile returns before anything on the desktop is
			// touched.
			profile = parseProfile(new File(work, PROFILE_XML));
		} catch (Exception e) {
			Debug$R2.echo("BackupManager.restore, bad profile: " + e);
			return RESULT_LBK_CONTENT_ERROR;
		}
		// The profile carries the unpacked directory path into the reloaders, so the directory
		// must outlive them; restore itself never deletes it.
		profile.setKey(work.getPath());

		ProcessIndicator indicator = ProcessIndicator.getInstance(mContext);
		ContentResolver cr = mContext.getContentResolver();
		// Both tables are cleared whatever enableState says, so a category whose flag is off ends
		// up empty rather than kept.
		cr.delete(ConstantPasser$Favorites.CONTENT_URI_NO_NOTIFICATION, null, null);
		cr.delete(ConstantPasser.Screens.CONTENT_URI, null, null);
		// Screens are always restored, and before any reloader runs.
		BackupableScreenDB.newInstance(mContext).restore(profile.screens);

		ProfileInteractiveHelper$ReloaderHelper helper = ProfileInteractiveHelper$ReloaderHelper.INSTANCE;
		if (enableState.enableQuickEntries) {
			new ProfileInteractiveHelper$ReloaderHelper$QuickEntryReloader(helper, mContext).process(profile);
		}
		if (enableState.enableFolder) {
			new ProfileInteractiveHelper$ReloaderHelper$FolderReloader(helper, mContext).process(profile);
		}
		if (enableState.enableWidgets) {
			new ProfileInteractiveHelper$ReloaderHelper$WidgetReloader(helper, mContext).process(profile);
			// Both widget kinds share the enableWidgets flag.
			new ProfileInteractiveHelper$ReloaderHelper$LeosE2EWidgetLoader(helper, mContext).process(profile);
		}
		if (enableState.enableSettings) {
			BackupableSetting.newInstance(mContext, null).restore(profile.settings);
			// Cached setting values are dropped, so later reads see the restored ones.
			SettingsValue.clearCachedValues();
		}
		if (enableState.enableWallpaper) {
			restoreWallpaper(new File(work, WALLPAPER));
		}
		// The progress indicator is only cleaned when restore runs with the launcher as its
		// context.
		if (mContext instanceof Launcher) {
			indicator.clean();
		}
		return RESULT_OK;
	}

	/**
	 * Worked trace: folder, config, app, end-folder creates a FolderInfo, fills folder.config with
	 * the config attributes, appends an AppInfo, then adds the folder to profile.folders at the
	 * end tag. Unknown tags, and config, title or app outside a folder, are ignored.
	 */
	private InfoFactory$ProfileInfo parseProfile(File xml) throws IOException, XmlPullParserException {
		InfoFactory$ProfileInfo profile = new InfoFactory$ProfileInfo(InfoFactory.INSTANCE);
		InputStream in = new FileInputStream(xml);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			InfoFactory$FolderInfo folder = null;
			boolean sawProfile = false;
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// The end-of-folder check comes before the start-tag filter, because END_TAG
				// events are skipped below.
				if (type == XmlPullParser.END_TAG && "folder".equals(parser.getName())) {
					profile.folders.add(folder);
					folder = null;
				}
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				InfoFactory.Info info = null;
				if ("profile".equals(tag)) {
					sawProfile = true;
				} else if ("folder".equals(tag)) {
					folder = new InfoFactory$FolderInfo(InfoFactory.INSTANCE);
				} else if (folder != null && "config".equals(tag)) {
					info = folder.config;
				} else if (folder != null && "title".equals(tag)) {
					InfoFactory$TitleInfo title = new InfoFactory$TitleInfo(InfoFactory.INSTANCE);
					folder.titleList.add(title);
					info = title;
				} else if (folder != null && "app".equals(tag)) {
					InfoFactory$AppInfo app = new InfoFactory$AppInfo(InfoFactory.INSTANCE);
					folder.appList.folderApps.add(app);
					info = app;
				} else if ("screen".equals(tag)) {
					InfoFactory.ScreenInfo screen = InfoFactory.INSTANCE.new ScreenInfo();
					profile.screens.add(screen);
					info = screen;
				} else if ("setting".equals(tag)) {
					InfoFactory.SettingInfo setting = InfoFactory.INSTANCE.new SettingInfo();
					profile.settings.add(setting);
					info = setting;
				} else if ("quickentry".equals(tag)) {
					InfoFactory$QuickEntryInfo entry = new InfoFactory$QuickEntryInfo(InfoFactory.INSTANCE);
					profile.quickentries.add(entry);
					info = entry;
				} else if ("widget".equals(tag)) {
					InfoFactory$WidgetInfo widget = new InfoFactory$WidgetInfo(InfoFactory.INSTANCE);
					profile.widgets.add(widget);
					info = widget;
				} else if ("leoswidget".equals(tag)) {
					InfoFactory$LeosE2EWidgetInfo widget = new InfoFactory$LeosE2EWidgetInfo(InfoFactory.INSTANCE);
					profile.leosE2EWidgets.add(widget);
					info = widget;
				}
				if (info != null) {
					// Each record keeps its element name, and every XML attribute becomes an
					// Attribute in document order.
					info.name = tag;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						info.attrList.add(InfoFactory.INSTANCE.new Attribute(parser.getAttributeName(i),
								parser.getAttributeValue(i)));
					}
				}
			}
			// A well-formed file without a profile element is rejected, and restore reports
			// RESULT_LBK_CONTENT_ERROR.
			if (!sawProfile) {
				throw new XmlPullParserException("no profile element");
			}
		} finally {
			in.close();
		}
		return profile;
	}

	private void restoreWallpaper(File file) {
		// A profile without wallpaper.png leaves the current wallpaper in place.
		if (!file.isFile()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				WallpaperManager.getInstance(mContext).setStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Debug$R2.echo("BackupManager.restoreWallpaper failed: " + e);
		}
	}

	/**
	 * Restarts the launcher so it loads the restored desktop; if that fails the process ends and
	 * the daemon starts it again.
	 */
	public void reLaunch() {
		try {
			Debug$R2.echo("BackupManager.reLaunch");
			new BackupUtil().restartLauncher();
		} catch (Exception e) {
			// The flag is set before the process kills itself, since nothing after killProcess
			// runs.
			Deamon.setSuicide(mContext, true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/** Deletes the unpacked profile and the snapshots of the last backup or restore. */
	public void cleanPreviews() {
		// Both directories go, including a restore directory still holding the last unpacked
		// profile.
		deleteRecursively(backupWorkDir());
		deleteRecursively(restoreWorkDir());
	}

	private static void zipDir(File dir, File zipFile) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addToZip(zip, dir, "");
		} finally {
			zip.close();
		}
	}

	/**
	 * Only files get entries; directories are walked but add no entry of their own, so empty
	 * directories are lost. Names use "/" whatever the platform separator, so
	 * work/snapshot/widget/7.png becomes "snapshot/widget/7.png".
	 */
	private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addToZip(zip, child, name.length() == 0 ? child.getName() : name + "/" + child.getName());
				}
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, zip);
		} finally {
			in.close();
		}
		zip.closeEntry();
	}

	/** Throws IOException for a file that is not a zip archive. */
	private static void unzip(File zipFile, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		boolean any = false;
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				any = true;
				// Each entry is resolved to a canonical path and must stay within dir. A name such
				// as "../x" resolves outside it, raises IOException and ends as
				// RESULT_LBK_UNPACK_ERROR.
				File out = new File(dir, entry.getName());
				String base = dir.getCanonicalPath();
				String target = out.getCanonicalPath();
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					throw new IOException("entry outside target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// File entries can come without their directory entries, so parent directories are
				// created on demand.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					copy(zip, os);
				} finally {
					os.close();
				}
			}
		} finally {
			zip.close();
		}
		// ZipInputStream yields no entries for data that is not a zip rather than failing, so an
		// empty result is turned into an IOException.
		if (!any) {
			throw new IOException("not a profile archive");
		}
	}

	/**
	 * With a ZipInputStream as source, reading stops at the end of the current entry, not the
	 * archive.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * listFiles returns null for a plain file or a missing path, so this works on files,
	 * directories and absent paths alike; delete results are not checked.
	 */
	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
