/*
 * Builds the launcher's first layout from an apps_config.xml profile. The XML comes from the app's
 * files directory or, if that fails, from the bundled asset, and AppsConfigHandler turns it into
 * container, dock and hot-spot descriptions. loadAppsConfig is the public entry point: it copies
 * the installed apps, reserves item ids from LauncherProvider, rebuilds the dock from whichever
 * contacts, messaging, browser and camera packages are installed, places those items and
 * bulk-inserts every collected row. Placement methods share a mutable int[] cursor {screen, cellX,
 * cellY} per container, which each placed item moves forward. They also share mAllApps, the
 * duplicate set and mDatabaseList, the pending-row map that saveContentValues fills and
 * insertIntoDatabase drains. Hot-spot and remaining-apps markers are queued during a NORMAL pass
 * so that later HOT and OTHER passes can fill them.
 */
package com.lenovo.launcher.appsconfig;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.FolderInfo;
import com.lenovo.launcher.IconCache;
import com.lenovo.launcher.ItemInfo;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherAppWidgetInfo;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.LauncherProvider;
import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.backup.ConstantAdapter;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.weather.GadgetUtilities;
import com.lenovo.weather.LenovoWidgetViewInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * One instance holds all state for a load, and loadAppsConfig clears that state before use. The
 * SAX handler is the exception: it is created once in the constructor and reused by every parse.
 */
public class AppsConfigReader implements AppsConfigConstant {

    /**
     * Package names used by the dock builders below. Each group is tried in a fixed order of
     * preference, and only installed packages add entries.
     */
    public static final String PACKAGE_NAME_ANDROID_BROWSER = "com.android.browser";
    public static final String PACKAGE_NAME_CHROME = "com.android.chrome";
    public static final String PACKAGE_NAME_LENOVO_BROWSER = "com.lenovo.browser";
    public static final String PACKAGE_NAME_LENOVO_CAMERA = "com.lenovo.scg";
    public static final String PACKAGE_NAME_LENOVO_CAMERA2 = "com.lenovo.scgqc";
    public static final String PACKAGE_NAME_GOOGLE_CAMERA = "com.google.android.GoogleCamera";
    public static final String PACKAGE_NAME_GALLERY3D = "com.android.gallery3d";
    public static final String PACKAGE_NAME_CAMERA = "com.android.camera";
    public static final String PACKAGE_NAME_CAMERA2 = "com.android.camera2";
    public static final String PACKAGE_NAME_SEC_CAMERA = "com.sec.android.app.camera";
    public static final String PACKAGE_NAME_MMS = "com.android.mms";
    public static final String PACKAGE_NAME_GOOGLE_TALK = "com.google.android.talk";
    public static final String PACKAGE_NAME_CONTACTS = "com.android.contacts";
    public static final String PACKAGE_NAME_IDEAFRIEND = "com.lenovo.ideafriend";
    public static final String PACKAGE_NAME_DIALER = "com.android.dialer";
    
    /**
     * SAX content handler that receives the parsed XML and later supplies the work list, the dock
     * container and the hot-spot data.
     */
    private AppsConfigHandler mHandler;

    /**
     * Workspace grid width in cells, used for desktop placement and for the range checks of
     * deferred positions.
     */
    private int mCountX;

    private int mCountY;

    /**
     * Upper limit on dock entries. addToDock refuses additions beyond it, and the dock pass also
     * uses it as the hotseat grid width.
     */
    private int mMaxHotseatNum;

    /**
     * Next id to hand out. saveContentValues assigns it and then increments it, so rows get
     * consecutive ids starting from the provider's generated id.
     */
    private long mMaxItemId;

    /**
     * Installed apps not yet placed. Placing an app removes it, so the leftover-app passes see
     * only apps that are still unplaced.
     */
    private ArrayList<AppInfo> mAllApps;

    /**
     * Keys of apps and shortcuts already placed in this load, checked and updated by
     * isShortcutDuplicate.
     */
    private LauncherModel.ShortcutHashSet mShortHashSet;

    /**
     * Hot-spot (333) markers queued during the NORMAL pass.
     */
    private ArrayList<PendingInfo> mHotDataList;

    /**
     * Remaining-apps (999) markers queued during the NORMAL pass.
     */
    private ArrayList<PendingInfo> mOtherDataList;

    /**
     * Source of items for hot-spot positions, read one at a time by loadHotspotData.
     */
    private AppsConfigHandler.HotInfo mHotInfo;

    /**
     * Pending database rows keyed by item id. Removing an entry here drops that item from the
     * final insert.
     */
    private HashMap<Long, DatabaseInfo> mDatabaseList;

    /**
     * Only allocates empty collections; nothing is read until loadAppsConfig runs.
     */
    public AppsConfigReader(int countX, int countY, int maxHotseatNum) {
        this.mCountX = countX;
        this.mCountY = countY;
        this.mMaxHotseatNum = maxHotseatNum;
        this.mHandler = new AppsConfigHandler(countX, countY);
        this.mAllApps = new ArrayList<AppInfo>();
        this.mHotDataList = new ArrayList<PendingInfo>();
        this.mOtherDataList = new ArrayList<PendingInfo>();
        this.mShortHashSet = new LauncherModel.ShortcutHashSet();
        this.mDatabaseList = new HashMap<Long, DatabaseInfo>();
    }

    /**
     * A file in the app's own files directory overrides the bundled asset. The asset is parsed
     * only when that file is missing or fails to parse.
     */
    private boolean parse(Context context) {
        boolean ret = parseFile(context);
        if (!ret) {
            ret = parseAsset(context);
        }
        return ret;
    }

    private boolean parseAsset(Context context) {
        boolean ret = false;
        try {
            // parse(InputStream) closes this stream itself.
            InputStream input = context.getAssets().open("profile/apps_config.xml");
            ret = parse(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean parseFile(Context context) {
        String path = ConstantAdapter.getMyPackageDir(context) + "//files/" + "//other/" + "apps_config.xml";
        File file = new File(path);
        // A missing file returns false, so the caller falls back to the asset.
        if (!file.exists()) {
            return false;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return parse(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false for a null stream and for any I/O, parser-setup or SAX error, including a
     * failed close. The parsed results are left in mHandler rather than returned.
     */
    private boolean parse(InputStream inputStream) {
        boolean ret = true;
        if (inputStream != null) {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // AppsConfigHandler matches on localName, which only a namespace-aware parser fills.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(mHandler);
                xr.parse(new InputSource(inputStream));
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                ret = false;
            } catch (SAXException e) {
                e.printStackTrace();
                ret = false;
            } finally {
                // The stream is closed here on every path, whether parsing succeeded or failed.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private ArrayList<AppsConfigHandler.ContainerInfo> getWorkList() {
        return mHandler.getWorkList();
    }

    private AppsConfigHandler.ContainerInfo getDockInfo() {
        return mHandler.getDockInfo();
    }

    /**
     * These accessors only pass through the handler's parsed results, so they mean something only
     * after a successful parse.
     */
    private AppsConfigHandler.HotInfo getHotInfo() {
        return mHandler.getHotInfo();
    }

    /**
     * Returns false when neither source parses, or when the profile has no dock and an empty work
     * list. Otherwise it rebuilds and places the dock, writes all collected rows and returns true.
     * The apps in allApps are copied into mAllApps, so placement never changes the caller's list;
     * null means no apps are available to place.
     */
    public boolean loadAppsConfig(Context context, ArrayList<AppInfo> allApps) {
        boolean ret = true;
        boolean parseRet = parse(context);
        if (!parseRet) {
            ret = false;
        } else {
            // clear previous data
            mShortHashSet.clear();
            mHotDataList.clear();
            mOtherDataList.clear();
            mAllApps.clear();
            // Keep useful apps
            if (allApps != null) {
                mAllApps.addAll(allApps);
            }
            mDatabaseList.clear();

            // Ids are reserved before any item is placed, because saveContentValues stamps
            // mMaxItemId on every row.
            mMaxItemId = LauncherAppState.getLauncherProvider().generateNewItemId();
            mHotInfo = getHotInfo();
            AppsConfigHandler.ContainerInfo dockInfo = getDockInfo();
            // With neither a dock nor any workspace containers there is nothing to lay out, so
            // nothing is written.
            if (dockInfo == null && getWorkList().isEmpty()) {
                ret = false;
            } else {
                handleDockInfo(context, dockInfo);
                // The dock is laid out as a one-row grid whose width is mMaxHotseatNum, so at most
                // that many dock items fit.
                loadContainerInfo(context, dockInfo, mMaxHotseatNum, 1, HandleType.NORMAL);
                // Runs last, so every row collected by the placement step is written in one bulk
                // insert.
                insertIntoDatabase(context);
            }
        }
        return ret;
    }

    /**
     * Throws away whatever dock items the XML listed and rebuilds the list from installed packages
     * in this order: contacts, messaging, browser, camera. Because addToDock stops at
     * mMaxHotseatNum, earlier groups win when space runs out.
     */
    private void handleDockInfo(Context context, AppsConfigHandler.ContainerInfo dockInfo) {
        if (dockInfo == null) {
            return;
        }
        dockInfo.dataList.clear();
        addContactsData(context, dockInfo.dataList);
        addMessageData(context, dockInfo.dataList);
        addBroswerData(context, dockInfo.dataList);
        addCameraData(context, dockInfo.dataList);
    }

    /**
     * With the IDEAFRIEND package installed, it alone stands for contacts. Otherwise the dialer
     * and contacts packages each add all their launcher activities, so this group can add several
     * entries.
     */
    private void addContactsData(Context context, ArrayList<AppsConfigHandler.BaseData> dataList) {
        if (isInstalled(context, PACKAGE_NAME_IDEAFRIEND)) {
            addToDock(context, dataList, PACKAGE_NAME_IDEAFRIEND);
        } else {
            addToDock(context, dataList, PACKAGE_NAME_DIALER);
            addToDock(context, dataList, PACKAGE_NAME_CONTACTS);
        }
    }

    /**
     * Skipped entirely when the IDEAFRIEND package is installed. Otherwise GOOGLE_TALK is
     * preferred over MMS, and at most one of them is added.
     */
    private void addMessageData(Context context, ArrayList<AppsConfigHandler.BaseData> dataList) {
        if (!isInstalled(context, PACKAGE_NAME_IDEAFRIEND)) {
            if (isInstalled(context, PACKAGE_NAME_GOOGLE_TALK)) {
                addToDock(context, dataList, PACKAGE_NAME_GOOGLE_TALK);
            } else if (isInstalled(context, PACKAGE_NAME_MMS)) {
                addToDock(context, dataList, PACKAGE_NAME_MMS);
            }
        }
    }

    /**
     * The first installed package among CHROME, ANDROID_BROWSER and LENOVO_BROWSER wins.
     */
    private void addBroswerData(Context context, ArrayList<AppsConfigHandler.BaseData> dataList) {
        if (isInstalled(context, PACKAGE_NAME_CHROME)) {
            addToDock(context, dataList, PACKAGE_NAME_CHROME);
        } else if (isInstalled(context, PACKAGE_NAME_ANDROID_BROWSER)) {
            addToDock(context, dataList, PACKAGE_NAME_ANDROID_BROWSER);
        } else if (isInstalled(context, PACKAGE_NAME_LENOVO_BROWSER)) {
            addToDock(context, dataList, PACKAGE_NAME_LENOVO_BROWSER);
        }
    }

    /**
     * Walks the camera constants in order of preference and adds only the first installed package.
     */
    private void addCameraData(Context context, ArrayList<AppsConfigHandler.BaseData> dataList) {
        if (isInstalled(context, PACKAGE_NAME_LENOVO_CAMERA)) {
            addToDock(context, dataList, PACKAGE_NAME_LENOVO_CAMERA);
        } else if(isInstalled(context, PACKAGE_NAME_LENOVO_CAMERA2)) {
            addToDock(context, dataList, PACKAGE_NAME_LENOVO_CAMERA2);
        } else if (isInstalled(context, PACKAGE_NAME_GOOGLE_CAMERA)) {
            addToDock(context, dataList, PACKAGE_NAME_GOOGLE_CAMERA);
        } else if (isInstalled(context, PACKAGE_NAME_GALLERY3D)) {
            addToDock(context, dataList, PACKAGE_NAME_GALLERY3D);
        } else if (isInstalled(context, PACKAGE_NAME_CAMERA)) {
            addToDock(context, dataList, PACKAGE_NAME_CAMERA);
        } else if (isInstalled(context, PACKAGE_NAME_CAMERA2)) {
            addToDock(context, dataList, PACKAGE_NAME_CAMERA2);
        } else if (isInstalled(context, PACKAGE_NAME_SEC_CAMERA)) {
            addToDock(context, dataList, PACKAGE_NAME_SEC_CAMERA);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * the signal that it is not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    
    /**
     * Never returns null, so callers can iterate directly; an uninstalled package gives an empty
     * list.
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.setPackage(packageName);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(queryIntent, 0);
        if(activities == null) {
            activities = new ArrayList<ResolveInfo>();
        }
        return activities;
    }
   
    /**
     * Adds one entry per launcher activity, skipping class names that contain "calllog" in any
     * case or "Gallery" in exactly that case. Entries use the flattened "package/class" form,
     * which ComponentName.unflattenFromString reads back later. For example, a package whose
     * launcher activities are a dialer and a CallLogActivity adds only the dialer.
     */
    public void addToDock(Context context, ArrayList<AppsConfigHandler.BaseData> dataList, String packageName) {
        List<ResolveInfo> activities = queryLauncherActivities(context, packageName);
        for(ResolveInfo activity : activities) {
            String activityName = activity.activityInfo.name;
            if(activityName != null && !activityName.toLowerCase().contains("calllog") &&
                    !activityName.contains("Gallery")) {
                addToDock(dataList, packageName + "/" + activityName);
            }
        }
    }
    

    /**
     * Once the list already holds mMaxHotseatNum entries, it adds nothing and returns false. For
     * example, with a limit of 4 and four entries present, a fifth is refused.
     */
    public boolean addToDock(ArrayList<AppsConfigHandler.BaseData> dataList, String componentName) {
        boolean ret = true;
        if (dataList.size() < mMaxHotseatNum) {
            dataList.add(mHandler.newAppInfo(componentName));
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Places only the app widgets from every workspace container, using the full workspace grid.
     * Other item types are left for later passes.
     */
    private void loadWorkspaceInfoFirst(Context context) {
        ArrayList<AppsConfigHandler.ContainerInfo> workList = getWorkList();
        if (workList != null) {
            int size = workList.size();
            for (int i = 0; i < size; i++) {
                AppsConfigHandler.ContainerInfo containerInfo = workList.get(i);
                loadContainerInfoWidget(context, containerInfo, mCountX, mCountY, HandleType.NORMAL);
            }
        }
    }

    /**
     * Replays markers queued during the NORMAL pass on the desktop grid. An entry is skipped when
     * its stored cursor no longer leaves room for the marker's span.
     */
    private void loadWorkspaceInfoThen(Context context, HandleType handleType) {
        ArrayList<PendingInfo> list = null;
        if (handleType == HandleType.HOT) {
            list = mHotDataList;
        } else {
            list = mOtherDataList;
        }
        // -100 is the desktop container
        for (PendingInfo info : list) {
            if (checkDataPosition(info.posStart, info.posEnd, mCountX, mCountY, info.data.spanX,
                    info.data.spanY, -100L)) {
                loadBaseData(context, info.data, info.posStart, info.posEnd, mCountX, mCountY,
                        -100L, handleType);
            }
        }
    }

    /**
     * Fills the folder that the model stored as the "more" folder with leftover apps. A stored id
     * of -1 is skipped. When no apps are left over, the folder's pending row is dropped so that no
     * empty folder is written.
     */
    private void loadFolderMoreData(Context context) {
        long folderID = LauncherAppState.getInstance().getModel().readFolderMoreId(context);
        if (folderID != -1L) {
            if (mAllApps.isEmpty()) {
                mDatabaseList.remove(folderID);
            } else {
                loadSpecialFolderData(context, folderID, SpecialFolderType.MORE);
            }
        }
    }

    /**
     * Uses the same cursor setup and range check as loadContainerInfo, but loads only item type 4.
     * Items of other types still go through the range check, but the cursor does not move for
     * them.
     */
    private void loadContainerInfoWidget(Context context, AppsConfigHandler.ContainerInfo containerInfo, int countX,
    		int countY, HandleType handleType) {
		if (containerInfo != null) {
			int[] pos = null;
			int[] posEnd = null;
			// -101 is the hotseat container
			if (containerInfo.container == -101) {
				// For the hotseat the cursor starts at index 0, and posEnd gives an end index of
				// countX, because checkDataPosition computes the index as cellY*countX+cellX.
				pos = new int[] {0, 0, 0};
				posEnd = new int[] {countX, countX, 0 };
			} else {
				pos = new int[] {containerInfo.screen, containerInfo.cellX, containerInfo.cellY};
				posEnd = new int[] {containerInfo.endScreen, containerInfo.endCellX, containerInfo.endCellY};
			}
			ArrayList<AppsConfigHandler.BaseData> dataList = containerInfo.dataList;
			for (AppsConfigHandler.BaseData baseData : dataList) {
				// The first item that does not fit ends the loop, so later items in this container
				// are dropped even if they are smaller.
				if (checkDataPosition(pos, posEnd, countX, countY, baseData.spanX, baseData.spanY, containerInfo.container)) {
					// Only app widgets are handled here
					if(baseData.itemType == 4) {						
						loadBaseData(context, baseData, pos, posEnd, countX, countY, containerInfo.container, handleType);
					}
				} else {
					break;
				}
			}
		}
	}
    
    /**
     * Walks a container's items in order and places each at the shared cursor pos, which each
     * successful placement moves forward in place. With the dock values from loadAppsConfig and a
     * limit of 5, posEnd is {5,5,0}. After five items are placed the start index is 5, and 5+1 > 5
     * stops the loop.
     */
    private void loadContainerInfo(Context context, AppsConfigHandler.ContainerInfo containerInfo, int countX,
			int countY, HandleType handleType) {
		if (containerInfo != null) {
			int[] pos = null;
			int[] posEnd = null;
			// -101 is the hotseat container
			if (containerInfo.container == -101) {
				pos = new int[] {0, 0, 0};
				posEnd = new int[] {countX, countX, 0 };
			} else {
				pos = new int[] {containerInfo.screen, containerInfo.cellX, containerInfo.cellY};
				posEnd = new int[] {containerInfo.endScreen, containerInfo.endCellX, containerInfo.endCellY};
			}
			ArrayList<AppsConfigHandler.BaseData> dataList = containerInfo.dataList;
			for (AppsConfigHandler.BaseData baseData : dataList) {
				if (checkDataPosition(pos, posEnd, countX, countY, baseData.spanX, baseData.spanY, containerInfo.container)) {
					loadBaseData(context, baseData, pos, posEnd, countX, countY, containerInfo.container, handleType);
				} else {
					// Stops at the first item that does not fit; no item after it is placed.
					break;
				}
			}
		}
	}

	/**
	 * Adds leftover apps to a folder created earlier in this load, which must still be in
	 * mDatabaseList as a FolderInfo; otherwise nothing happens. Apps are appended, skipping
	 * duplicates, until the folder holds folder_max_num_items. Each child row uses the folder id
	 * as its container.
	 */
	private void loadSpecialFolderData(Context context, long folderID,
			SpecialFolderType folderType) {
		DatabaseInfo dbInfo = mDatabaseList.get(folderID);
		if (dbInfo != null && dbInfo.info != null && dbInfo.info instanceof FolderInfo) {
			FolderInfo folderInfo = (FolderInfo)dbInfo.info;
			// The folder's existing child count is added to each new child's position index, so
			// new children go after the existing ones.
			int offset = folderInfo.contents.size();
			int size = mAllApps.size();
			int[] position = new int[3];
			int countX = context.getResources().getInteger(R.integer.folder_max_count_x);
			int countY = context.getResources().getInteger(R.integer.folder_max_count_y);
			int maxNum = context.getResources().getInteger(R.integer.folder_max_num_items);
			List<AppInfo> remove = new ArrayList<AppInfo>();
			for (int i = 0; i < size && folderInfo.contents.size() < maxNum; i++) {
				AppInfo appInfo = mAllApps.get(i);
				ShortcutInfo shortInfo = appInfo.makeShortcut();
				if (checkSpecialItem(folderType, shortInfo)
						&& !isShortcutDuplicate(context, shortInfo)) {
					shortInfo.spanX = 1;
					shortInfo.spanY = 1;
					AppsConfigUtil.getPositionArray(position, i + offset, countX, countY);
					saveContentValues(shortInfo, folderID, position[0], position[1], position[2]);
					folderInfo.contents.add(shortInfo);
					remove.add(appInfo);
				}
			}
			// Removal waits until after the loop so mAllApps is not changed while it is being
			// indexed. Duplicates are not removed and stay available.
			mAllApps.removeAll(remove);
		}
	}

    /**
     * Accepts every shortcut for both folder types, so a special folder takes any leftover app.
     */
    private boolean checkSpecialItem(SpecialFolderType folderType, ShortcutInfo shortInfo) {
        return true;
    }

    /**
     * Dispatches on the parsed item type: 0 app, 1 shortcut, 2 folder, 4 app widget, 7
     * LeosWidgetInfo, 333 hot-spot marker and 999 remaining-apps marker. Other types are ignored
     * and the cursor does not move. The casts depend on the handler having created the matching
     * subclass for each type.
     */
    private void loadBaseData(Context context, AppsConfigHandler.BaseData baseData, int[] posStart, int[] posEnd,
            int countX, int countY, long container, HandleType handleType) {
        switch (baseData.itemType) {
            case 0:
                AppsConfigHandler.AppInfo appData = (AppsConfigHandler.AppInfo) baseData;
                loadAppData(context, appData, posStart, posEnd, countX, countY, container);
                break;
            case 1:
                AppsConfigHandler.AppInfo shortcutData = (AppsConfigHandler.AppInfo) baseData;
                loadShortcutData(context, shortcutData, posStart, posEnd, countX, countY,
                        container);
                break;
            case 2:
                AppsConfigHandler.FolderInfo folderData = (AppsConfigHandler.FolderInfo) baseData;
                loadFolderData(context, folderData, posStart, posEnd, countX, countY, container);
                break;
            case 4:
                AppsConfigHandler.WidgetInfo widgetData = (AppsConfigHandler.WidgetInfo) baseData;
                loadAppWidgetData(context, widgetData, posStart, posEnd, countX, countY, container);
                break;
			case 7:
				AppsConfigHandler.LeosWidgetInfo leosWidgetData = (AppsConfigHandler.LeosWidgetInfo) baseData;
				loadLeosWidgetData(context, leosWidgetData, posStart);
				break;
            case 333:
                // Hotspot position: deferred on the first pass, filled on the HOT pass
                if (handleType == HandleType.NORMAL) {
                    // PendingInfo keeps references to the container's cursor arrays, not copies.
                    // By the HOT pass its start is therefore wherever later items of the same
                    // container left the cursor, and the marker itself takes no cell.
                    mHotDataList.add(new PendingInfo(posStart, posEnd, baseData));
                } else if (handleType == HandleType.HOT) {
                    loadHotspotData(context, posStart, posEnd);
                }
                break;
            case 999:
                // Remaining apps position: deferred on the first pass, filled on the OTHER pass
                if (handleType == HandleType.NORMAL) {
                    mOtherDataList.add(new PendingInfo(posStart, posEnd, baseData));
                } else if (handleType == HandleType.OTHER) {
                    loadOtherData(context, posStart, posEnd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places leftover apps as 1x1 desktop icons from posStart until the range check fails or the
     * apps run out. Every app visited is taken out of mAllApps, duplicates included, but only
     * non-duplicates are written and move the cursor forward.
     */
    private void loadOtherData(Context context, int[] posStart, int[] posEnd) {
        long container = -100L;
        int size = mAllApps.size();
        List<AppInfo> remove = new ArrayList<AppInfo>();
        for (int i = 0; i < size; i++) {
            if (checkDataPosition(posStart, posEnd, mCountX, mCountY, 1, 1, container)) {
                AppInfo appInfo = mAllApps.get(i);
                remove.add(appInfo);
                ShortcutInfo shortInfo = appInfo.makeShortcut();
                if(!isShortcutDuplicate(context, shortInfo)) {
                    shortInfo.spanX = 1;
                    shortInfo.spanY = 1;
                    saveContentValues(shortInfo, container, posStart[0], posStart[1], posStart[2]);
                    getNextPos(posStart, mCountX, mCountY, container);
                }
            } else {
                break;
            }
        }
        mAllApps.removeAll(remove);
    }

    /**
     * Takes items from mHotInfo one by one and places them in the NORMAL pass until readBaseData
     * returns null or a 1x1 item no longer fits, then calls rollback. Because the pass is NORMAL,
     * a nested 333 or 999 marker is queued instead of filled.
     */
    private void loadHotspotData(Context context, int[] posStart, int[] posEnd) {
        long container = -100L;
        if (mHotInfo != null) {
            AppsConfigHandler.BaseData baseData = mHotInfo.readBaseData();
            while (baseData != null
                    && checkDataPosition(posStart, posEnd, mCountX, mCountY, 1, 1, container)) {
                loadBaseData(context, baseData, posStart, posEnd, mCountX, mCountY, container,
                        HandleType.NORMAL);
                baseData = mHotInfo.readBaseData();
            }
            mHotInfo.rollback();
        }
    }

    /**
     * Uses the first alternative in the item's list that resolves to an installed, non-duplicate
     * app. If none does, nothing is written and the cursor stays put, so the next item takes this
     * cell.
     */
    private void loadAppData(Context context, AppsConfigHandler.AppInfo appData, int[] posStart, int[] posEnd,
            int countX, int countY, long container) {
        ShortcutInfo shortInfo = null;
        ArrayList<AppsConfigHandler.AppItemInfo> itemList = appData.itemList;
        // Get one available app in app info
        for (AppsConfigHandler.AppItemInfo info : itemList) {
            shortInfo = loadAppItem(context, info);
            if (shortInfo != null) {
                break;
            }
        }
        // If we got an ShortcutInfo
        if (shortInfo != null) {
            saveContentValues(shortInfo, container, posStart[0], posStart[1], posStart[2]);
            getNextPos(posStart, countX, countY, container);
        }
    }

    /**
     * Gets a component from the component name or, failing that, from the intent URI. Returns null
     * when neither gives a component, when no installed app matches, or when the app is already
     * placed.
     */
    private ShortcutInfo loadAppItem(Context context, AppsConfigHandler.AppItemInfo itemInfo) {
        ShortcutInfo shortInfo = null;
        ComponentName cn = null;

        // First we find component name from app item.
        if (itemInfo.componentName != null) {
            cn = ComponentName.unflattenFromString(itemInfo.componentName);
        } else if (itemInfo.intent != null) {
            // If component name is not working, retry with intent.
            try {
                Intent intent = Intent.parseUri(itemInfo.intent, 0);
                cn = intent.getComponent();
            } catch (URISyntaxException e) {
                Debug.printException("---------loadAppItem------failed---------", e);
            }
        }

        if (cn == null) {
            return shortInfo;
        }

        AppInfo appInfo = getAppInfo(cn);

        if (appInfo == null) {
            return shortInfo;
        }

        // Remove from all apps
        mAllApps.remove(appInfo);

        // Make shortcut
        shortInfo = appInfo.makeShortcut();

        if (isShortcutDuplicate(context, shortInfo)) {
            shortInfo = null;
        } else {
            shortInfo.spanX = 1;
            shortInfo.spanY = 1;
        }

        return shortInfo;
    }

    /**
     * Resolves the intent URI with the package manager and builds a shortcut from the first match.
     * Returns null for a missing or unparsable URI, for no match, or for a duplicate, and loads
     * the icon only after the duplicate check passes.
     */
    private ShortcutInfo loadShortcutItem(Context context, AppsConfigHandler.AppItemInfo itemInfo) {
        ShortcutInfo shortInfo = null;
        Intent intent = null;

        if (itemInfo.intent == null) {
            return shortInfo;
        } else {
            // Query if intent packageName and className is ok
            List<ResolveInfo> infos = null;
            try {
                intent = Intent.parseUri(itemInfo.intent, 0);
                infos = context.getPackageManager().queryIntentActivities(intent, 576);
            } catch (URISyntaxException e) {
                Debug.printException("---------loadShortcut------failed---------", e);
            }
            if (infos != null && !infos.isEmpty()) {
                // Get first package name
                ResolveInfo resolveInfo = infos.get(0);

                // Create shortcut
                shortInfo = createShortcut(itemInfo, intent, resolveInfo);

                // Get title for shortcut
                getShortcutTitle(context, shortInfo, resolveInfo);

                if (isShortcutDuplicate(context, shortInfo)) {
                    shortInfo = null;
                } else {
                    // We need icon if no duplicate
                    getShortcutIcon(shortInfo, resolveInfo);
                }
            }
        }

        return shortInfo;
    }

    /**
     * A folder entry resolves only to an installed app found in mAllApps; any other target gives
     * null.
     */
    private ShortcutInfo loadFolderItem(Context context, AppsConfigHandler.AppItemInfo itemInfo) {
        // We want folder only for applications
        return loadAppItem(context, itemInfo);
    }

    /**
     * Copies the configured title and sets a 1x1 span.
     */
    private ShortcutInfo createShortcut(AppsConfigHandler.AppItemInfo itemInfo, Intent intent,
            ResolveInfo resolveInfo) {
        ShortcutInfo shortInfo = new ShortcutInfo();
        shortInfo.intent = intent;
        shortInfo.title = itemInfo.title;
        shortInfo.spanX = 1;
        shortInfo.spanY = 1;

        // Only MAIN intents with the LAUNCHER category get these flags, and they are added to the
        // same Intent object stored on the shortcut.
        if (intent.getAction() != null && intent.getCategories() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)
                && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        // Set special icon resource setting
        if (itemInfo.iconPackage != null && !"".equals(itemInfo.iconPackage.trim())
                && itemInfo.iconResource != null && !"".equals(itemInfo.iconResource.trim())) {
            shortInfo.iconResource = new Intent.ShortcutIconResource();
            shortInfo.iconResource.packageName = itemInfo.iconPackage;
            shortInfo.iconResource.resourceName = itemInfo.iconResource;
        }

        return shortInfo;
    }

    /**
     * A null or blank configured title is replaced by the resolved activity's label.
     */
    private void getShortcutTitle(Context context, ShortcutInfo shortInfo, ResolveInfo resolveInfo) {
        CharSequence title = shortInfo.title;
        if (title == null || "".equals(title.toString().trim())) {
            shortInfo.title = resolveInfo.loadLabel(context.getPackageManager());
        }
    }

    /**
     * Asks the shared IconCache for the resolved activity's icon. A null result is replaced by the
     * model's fallback icon, and the shortcut is marked as using it.
     */
    private void getShortcutIcon(ShortcutInfo shortInfo, ResolveInfo resolveInfo) {
        // Get icon from resolve activity
        LauncherAppState app = LauncherAppState.getInstance();
        IconCache iconCache = app.getIconCache();
        ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        Bitmap icon = iconCache.getIcon(cn, resolveInfo, null);
        if (icon == null) {
            // Use fall back icon if we can't find one
            icon = app.getModel().getFallbackIcon();
            shortInfo.usingFallbackIcon = true;
        }
        shortInfo.setIcon(icon);
    }

    /**
     * Shortcut counterpart of loadAppData: the first alternative that resolves wins, and an
     * unresolved item leaves the cursor in place.
     */
    private void loadShortcutData(Context context, AppsConfigHandler.AppInfo appData, int[] posStart, int[] posEnd,
            int countX, int countY, long container) {
        ShortcutInfo shortInfo = null;
        ArrayList<AppsConfigHandler.AppItemInfo> itemList = appData.itemList;
        // Get one available app in app info
        for (AppsConfigHandler.AppItemInfo info : itemList) {
            shortInfo = loadShortcutItem(context, info);
            if (shortInfo != null) {
                break;
            }
        }
        // If we got an ShortcutInfo
        if (shortInfo != null) {
            saveContentValues(shortInfo, container, posStart[0], posStart[1], posStart[2]);
            getNextPos(posStart, countX, countY, container);
        }
    }

    /**
     * Saves the folder row first, so folderInfo.id exists before children are saved with it as
     * their container. An "auto" folder with no contents has its row dropped and does not move the
     * cursor, so the next item takes the cell. Every other folder type loads its listed apps and
     * is kept even if none of them resolve.
     */
    private void loadFolderData(Context context, AppsConfigHandler.FolderInfo folderData, int[] posStart,
            int[] posEnd, int countX, int countY, long container) {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.title = folderData.title;
        folderInfo.container = container;
        folderInfo.spanX = 1;
        folderInfo.spanY = 1;
        saveContentValues(folderInfo, container, posStart[0], posStart[1], posStart[2]);
		if ("auto".equals(folderData.folderType)) {
			if (folderInfo.contents.isEmpty()) {
				mDatabaseList.remove(folderInfo.id);
				return;
			}
		} else {
			loadFolderNormalData(context, folderInfo, folderData);
			// The id of a "more" folder is stored in the model for loadFolderMoreData. The id of a
			// "game" folder goes to LauncherRecommend, but only when recommendations are enabled.
			if ("more".equals(folderData.folderType)) {
				LauncherAppState.getInstance().getModel()
						.saveFolderMoreId(context, folderInfo.id);
			} else if ("game".equals(folderData.folderType)
					&& LauncherRecommend.isRecommendEnable()) {
				LauncherRecommend.setFolderID(context, folderInfo.id);
			}
		}
		getNextPos(posStart, countX, countY, container);
	}

	/**
	 * Lays children out in the folder grid given by the folder_max_count resources. index counts
	 * only children actually added, so unresolved entries leave no gaps.
	 */
	private void loadFolderNormalData(Context context, FolderInfo folderInfo,
			AppsConfigHandler.FolderInfo folderData) {
		ShortcutInfo shortInfo;
		int index = 0;
		int[] position = new int[3];
		int countX = context.getResources().getInteger(
				R.integer.folder_max_count_x);
		int countY = context.getResources().getInteger(
				R.integer.folder_max_count_y);
		ArrayList<AppsConfigHandler.AppItemInfo> itemListFolder = folderData.itemList;
		for (AppsConfigHandler.AppItemInfo info : itemListFolder) {
			shortInfo = loadFolderItem(context, info);
			if (shortInfo != null) {
				AppsConfigUtil.getPositionArray(position, index, countX, countY);
				saveContentValues(shortInfo, folderInfo.id, position[0],
						position[1], position[2]);
				folderInfo.contents.add(shortInfo);
				index++;
			}
		}
	}

    /**
     * Binds the widget, writes a row at the cursor and then moves the cursor past the widget's
     * area. A bind failure is only logged; the row is still written with that widget id.
     */
    @TargetApi(16)
    private void loadAppWidgetData(Context context, AppsConfigHandler.WidgetInfo baseData, int[] posStart,
            int[] posEnd, int countX, int countY, long container) {
        AppWidgetManager widgets = null;
        AppWidgetHost widgetHost = null;
        widgets = AppWidgetManager.getInstance(context);
        // Try to use customized host first
        try {
            // The context is expected to be a Launcher. Any failure, including the cast, falls
            // back to a new AppWidgetHost with host id 1024.
            widgetHost = ((Launcher) context).getAppWidgetHost();
        } catch (Exception e) {
            widgetHost = new AppWidgetHost(context, 1024);
        }
        if (widgetHost != null) {
            ComponentName componentName = ComponentName.unflattenFromString(baseData.provider);
            int widgetId = 0;
            if (context.getPackageName().equals(componentName.getPackageName())) {
                // Widgets provided by this launcher use a fixed id
                widgetId = -2201;
            } else {
                widgetId = widgetHost.allocateAppWidgetId();
            }
            try {
                // From API 16 binding uses bindAppWidgetIdIfAllowed; older versions call
                // bindAppWidgetId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    widgets.bindAppWidgetIdIfAllowed(widgetId, componentName);
                } else {
                    widgets.bindAppWidgetId(widgetId, componentName);
                }
            } catch (IllegalArgumentException e) {
                Debug.printException("---------notAppWidgetProvider---------", e);
            } catch (Exception e) {
                Log.i("AppsConfigReader", "Appconfig   bind widget error:" + e);
            }

            widgets.getAppWidgetInfo(widgetId);

            LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo(widgetId, componentName);

            // On non-pad devices the widget moves one cell left and becomes one cell wider: cellX
            // 2 with spanX 3 becomes cellX 1 with spanX 4. This writes into both the shared cursor
            // and baseData.
            if (!SettingsValue.isPad()) {
                posStart[1] -= 1;
                baseData.spanX += 1;
            }
            widgetInfo.screenId = posStart[0];
            widgetInfo.cellX = posStart[1];
            widgetInfo.cellY = posStart[2];
            widgetInfo.spanX = baseData.spanX;
            widgetInfo.spanY = baseData.spanY;
            // The minimum span is fixed at 2x2 whatever the widget's own size.
            int[] minSpan = { 2, 2 };
            widgetInfo.minSpanX = minSpan[0];
            widgetInfo.minSpanY = minSpan[1];
            widgetInfo.container = container;
            saveContentValues(widgetInfo, container, posStart[0], posStart[1], posStart[2]);
            // Moves the cursor using the workspace grid fields and the widened span, not the
            // countX and countY parameters.
            getNextPos(posStart, mCountX, mCountY, container, baseData.spanX, baseData.spanY);
        }
    }

    /**
     * Shorthand for a 1x1 item.
     */
    private void getNextPos(int[] posStart, int countX, int countY, long container) {
        getNextPos(posStart, countX, countY, container, 1, 1);
    }

    /**
     * Moves the cursor past an item of the given span. For the hotseat it works on the linear
     * index cellY*countX+cellX, adds only spanX, and writes the remainder into both screen and
     * cellX. With countX 5, {2,2,0} becomes {3,3,0} and {4,4,0} becomes {0,0,1}. Elsewhere it adds
     * spanX*spanY to the AppsConfigUtil index and converts the result back.
     */
    private void getNextPos(int[] posStart, int countX, int countY, long container, int spanX,
            int spanY) {
        // -101 is the hotseat container
        if (container == -101L) {
            int pos = posStart[2] * countX + posStart[1] + spanX;
            posStart[1] = posStart[0] = pos % countX;
            posStart[2] = pos / countX;
        } else {
            int pos = AppsConfigUtil.getPositionIndex(posStart[0], posStart[1], posStart[2], countX, countY);
            pos = pos + spanX * spanY;
            AppsConfigUtil.getPositionArray(posStart, pos, countX, countY);
        }
    }

    /**
     * An exact component match wins. Otherwise, if exactly one installed app has the same package
     * name (compared without case), that app is used; with none or several, the result is null.
     */
    private AppInfo getAppInfo(ComponentName cn) {
        AppInfo res = null;
        if (cn != null) {
            ArrayList<AppInfo> tempList = new ArrayList<AppInfo>();
            for (AppInfo appInfo : mAllApps) {
                if (cn.equals(appInfo.componentName)) {
                    res = appInfo;
                    break;
                } else if (cn.getPackageName().equalsIgnoreCase(
                        appInfo.componentName.getPackageName())) {
                    tempList.add(appInfo);
                }
            }
            if (res == null && tempList.size() == 1) {
                res = tempList.get(0);
            }
        }
        return res;
    }

    /**
     * Returns whether an item of spanX*spanY cells starting at posStart ends at or before the end
     * index, which is exclusive. For the hotseat with countX 5 and an end of 5, start 4 passes
     * because 4+1 <= 5, and start 5 fails. Elsewhere both indices come from
     * AppsConfigUtil.getPositionIndex.
     */
    private boolean checkDataPosition(int[] posStart, int[] posEnd, int countX, int countY,
            int spanX, int spanY, long container) {
        boolean position = true;
        // Integer.MAX_VALUE means the end position is not restricted
        if (posEnd[0] != Integer.MAX_VALUE
                && posEnd[1] != Integer.MAX_VALUE
                && posEnd[2] != Integer.MAX_VALUE) {
            int start = 0;
            int end = 0;
            if (container == -101L) {
                start = posStart[2] * countX + posStart[1];
                end = posEnd[2] * countX + posEnd[1];
            } else {
                start = AppsConfigUtil.getPositionIndex(posStart[0], posStart[1], posStart[2], countX, countY);
                end = AppsConfigUtil.getPositionIndex(posEnd[0], posEnd[1], posEnd[2], countX, countY);
            }

            if (start + spanX * spanY > end) {
                position = false;
            }
        }
        return position;
    }

    /**
     * Kind of special folder filled with leftover apps; checkSpecialItem treats both kinds alike.
     */
    enum SpecialFolderType {
        MORE,
        GAME,
    }

    /**
     * Pass that loadBaseData runs in. NORMAL places items and queues 333 and 999 markers, HOT
     * fills queued hot-spot positions, and OTHER fills queued remaining-apps positions.
     */
    enum HandleType {
        NORMAL,
        HOT,
        OTHER,
    }

    /**
     * One pending row: the item and the ContentValues to insert, stored in mDatabaseList under the
     * same id.
     */
    class DatabaseInfo {
        long id;
        ItemInfo info;
        ContentValues values;

        DatabaseInfo(long id, ItemInfo info, ContentValues values) {
            this.id = id;
            this.info = info;
            this.values = values;
        }
    }

    /**
     * A queued marker: its cursor arrays and the marker data, replayed later by
     * loadWorkspaceInfoThen.
     */
    class PendingInfo {
        int[] posStart;
        int[] posEnd;
        AppsConfigHandler.BaseData data;

        PendingInfo(int[] posStart, int[] posEnd, AppsConfigHandler.BaseData data) {
            this.posStart = posStart;
            this.posEnd = posEnd;
            this.data = data;
        }
    }

    /**
     * Tracks only the three listed item types; any other type is never a duplicate. Adding the key
     * also reserves it, so a non-duplicate result means the item now counts as placed. When an app
     * meets an existing shortcut with the same key, the shortcut's key and pending row are dropped
     * and the app is kept. Any other collision reports a duplicate.
     */
    private boolean isShortcutDuplicate(Context context, ShortcutInfo newInfo) {
        boolean isDuplicate = false;
        LauncherModel.ShortcutKey key = new LauncherModel.ShortcutKey(newInfo);
        // Item types 0 and 8 are applications, 1 is a shortcut
        if ((newInfo.itemType == 0)
                || (newInfo.itemType == 1)
                || (newInfo.itemType == 8)) {
            if (!mShortHashSet.add(key)) {
                LauncherModel.ShortcutKey oldKey = mShortHashSet.getExistShortKey(key);
                // An application replaces an existing shortcut to the same target
                if ((oldKey.info.itemType == 1)
                        && (newInfo.itemType == 0 || newInfo.itemType == 8)) {
                    mShortHashSet.remove(oldKey);
                    mShortHashSet.add(key);
                    // The dropped shortcut's cell is left empty; nothing moves into it.
                    mDatabaseList.remove(oldKey.info.id);
                } else {
                    isDuplicate = true;
                }
            }
        }
        return isDuplicate;
    }

    /**
     * Fills the game folder whose id LauncherRecommend holds with leftover apps, when that id is
     * not -1 and apps remain.
     */
    private void loadGameData(Context context) {
        long folderID = LauncherRecommend.getFolderID();
        if (folderID != -1 && !mAllApps.isEmpty()) {
            loadSpecialFolderData(context, folderID, SpecialFolderType.GAME);
        }
    }

    /**
     * Sets the item's position, builds its ContentValues, then stamps the next id onto both and
     * records the row. onAddToDatabase runs before the id is set, so the id is put into the values
     * separately afterwards. For example, starting at 100, three calls give ids 100, 101 and 102
     * and leave mMaxItemId at 103.
     */
    private void saveContentValues(ItemInfo info, long container, long screenId, int cellX,
            int cellY) {
        info.container = container;
        info.cellX = cellX;
        info.cellY = cellY;
        info.screenId = screenId;
        ContentValues values = new ContentValues();
        info.onAddToDatabase(values);
        info.id = mMaxItemId;
        values.put(LauncherSettings.Favorites._ID, info.id);
        info.updateValuesWithCoordinates(values, info.cellX, info.cellY);
        mDatabaseList.put(info.id, new DatabaseInfo(info.id, info, values));
        mMaxItemId++;
    }

	/**
	 * Passes each pending item to LauncherModel.saveDatabaseData, then writes all rows in one
	 * bulkInsert to the no-notification URI. Because mDatabaseList is a HashMap, rows are not
	 * inserted in id order. Afterwards the provider's max id is set to the last id handed out (102
	 * when mMaxItemId is 103), and addScreenDataByItems is called.
	 */
	private void insertIntoDatabase(Context context) {		
		if (context == null || mDatabaseList.isEmpty()) {
			return;
		}

		LauncherAppState appState = LauncherAppState.getInstance();
		LauncherModel model = appState.getModel();
		LauncherProvider provider = LauncherAppState.getLauncherProvider();
		int size = mDatabaseList.size();
		Collection<DatabaseInfo> databaseCollection = mDatabaseList.values();
		ContentValues[] contentValuesList = new ContentValues[size];
		int index = 0;
		for (DatabaseInfo detail : databaseCollection) {
			contentValuesList[index] = detail.values;
			LauncherModel.saveDatabaseData(detail.info);
			index++;
		}
		provider.bulkInsert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
		        contentValuesList);
		provider.updateMaxItemId(mMaxItemId - 1);
		model.addScreenDataByItems(context);
	}

	/**
	 * Places a gadget widget in the desktop container whatever container it came from. Returns
	 * false and leaves the cursor alone if the component is not a gadget. Stored spans are clamped
	 * to the grid (spanX 6 on a 4-wide grid becomes 4) and also serve as the minimum span, but the
	 * cursor moves by the unclamped spans.
	 */
	private boolean loadLeosWidgetData(Context context, AppsConfigHandler.LeosWidgetInfo widgetData, int[] posStart) {
		ComponentName cn = ComponentName.unflattenFromString(widgetData.provider);
		if (!GadgetUtilities.isGadget(cn)) {
			return false;
		}
		LenovoWidgetViewInfo info = new LenovoWidgetViewInfo();
		info.className = cn.getClassName();
		info.packageName = cn.getPackageName();
		info.container = -100L;
		info.screenId = posStart[0];
		info.cellX = posStart[1];
		info.cellY = posStart[2];
		info.spanX = Math.min(widgetData.spanX, mCountX);
		info.spanY = Math.min(widgetData.spanY, mCountY);
		info.minSpanX = info.spanX;
		info.minSpanY = info.spanY;
		saveContentValues(info, -100L, posStart[0],
				posStart[1], posStart[2]);
		getNextPos(posStart, mCountX, mCountY, -100L, widgetData.spanX, widgetData.spanY);
		return true;
	}

}
