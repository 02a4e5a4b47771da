/*
 * Bridges the launcher and a separate recommendation and download service by exchanging
 * broadcasts. The constructor registers one receiver for the service's replies and for package add
 * and remove events, and the other methods send start, request, download-control and status-query
 * broadcasts back. Recommended shortcuts live in a game folder whose id, like the enable flags, is
 * kept in static fields mirrored in a private SharedPreferences file, so every instance and static
 * helper sees the same state. Progress and status reports are written onto matching shortcut and
 * widget infos, which then refresh themselves. Downloaded APKs pass through a queue that waits
 * while the workspace is in edit mode, then install silently with system privileges or through the
 * system installer otherwise. onDestory must be called to unregister the receiver.
 */
package com.lenovo.launcher;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.search2.util.TopicDownload;
import com.lenovo.launcherhdmarket.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance works for one Launcher and uses it for every workspace lookup and every broadcast,
 * while the recommendation state declared below is static and therefore shared by all instances
 * and static helpers in the process.
 */
public class LauncherRecommend {
    // Broadcast
    public static final String ACTION_SET_RECOMMEND_APP_ENABLE = "com.kukool.ACTION_SET_RECOMMEND_APP_ENABLE";
    /**
     * Sent by requestRecommendApp, carrying semicolon-joined package lists of the recommend items
     * already on the workspace so the service can avoid offering them again.
     */
    public static final String ACTION_REQUEST_RECOMMEND_APP = "com.kukool.ACTION_REQUEST_RECOMMEND_APP";
    /**
     * Sent by startRecommendServer one second after it is called; the service answers with
     * ACTION_START_RECOMMEND_APP_RETURN, which triggers a recommendation request and a status
     * query for every recommend item.
     */
    public static final String ACTION_START_RECOMMEND_APP = "com.kukool.ACTION_START_RECOMMEND_APP";
    public static final String ACTION_START_RECOMMEND_APP_RETURN = "com.kukool.ACTION_START_RECOMMEND_APP_RETURN";
    public static final String ACTION_START_RECOMMEND_APP_INIT_FINISH = "com.kukool.ACTION_START_RECOMMEND_APP_INIT_FINISH";
    /**
     * Received from the service; its extras feed ShortcutInfo.makeRecommendShortcut, and it is
     * ignored when the workspace is locked, recommendation is off, or the game folder is full or
     * missing.
     */
    public static final String ACTION_ADD_RECOMMEND_APP = "com.kukool.ACTION_ADD_RECOMMEND_APP";
    public static final String ACTION_RECOMMEND_APP_REMOVED = "com.kukool.ACTION_RECOMMEND_APP_REMOVED";
    public static final String ACTION_REMOVE_RECOMMEND_APP = "com.kukool.ACTION_REMOVE_RECOMMEND_APP";
    /**
     * These download actions are bare strings without a package prefix; the progress extra that
     * comes with the report is clamped to zero when negative before it reaches any item.
     */
    public static final String ACTION_DOWNLOAD_POGRESS_REPORT = "PERCENTAGE";
    public static final String ACTION_START_DOWNLOAD = "KUKOOL_STATUS_GOING";
    public static final String ACTION_PAUSE_DOWNLOAD = "KUKOOL_STATUS_PAUSED";
    public static final String ACTION_DELETE_DOWNLOAD = "KUKOOL_STATUS_DELETE";
    public static final String ACTION_QUERY_DOWNLOAD_STATUS = "KUKOOL_STATUS_QUERY";
    public static final String ACTION_QUERY_DOWNLOAD_STATUS_REPORT = "STATUS_QUERY_RETURN";
    /**
     * Resume reuses the start action's string, so the service receives the same action for a fresh
     * start and for a resume.
     */
    public static final String ACTION_RESUME_DOWNLOAD = ACTION_START_DOWNLOAD;
    public static final String ACTION_PAUSE_DOWNLOAD_RETURN = "STATUS_PAUSED_RETURN";
    /**
     * Carries the APK's absolute path and package name; the receiver queues the install only when
     * isRecommendApk accepts that package.
     */
    public static final String ACTION_SILIENT_INSTALL = "com.kukool.ACTION_SILIENT_INSTALL";
    public static final String ACTION_SILIENT_INSTALL_RESULT = "com.kukool.ACTION_SILIENT_INSTALL_RESULT";
    public static final String ACTION_CHECK_EXISTING_APPS = "com.kukool.ACTION_CHECK_EXISTING_APPS";
    public static final String ACTION_CHECK_EXISTING_APPS_RETURN = "com.kukool.ACTION_CHECK_EXISTING_APPS_RETURN";
    public static final String ACTION_SET_RECOMMEND_APP_CAPACITY = "com.kukool.ACTION_SET_RECOMMEND_APP_CAPACITY";

    // Extra
    public static final String KEY_SET_RECOMMEND_APP_ENABLE = "KEY_SET_RECOMMEND_APP_ENABLE";
    /**
     * Read on ACTION_SET_RECOMMEND_APP_CAPACITY; a missing or negative value falls back to the
     * default of three.
     */
    public static final String KEY_SET_RECOMMEND_APP_CAPACITY = "KEY_SET_RECOMMEND_APP_CAPACITY";
    public static final String KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER";
    public static final String KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER";
    public static final String KEY_OLD_RECOMMEND_APP_PACKAGE_NAME = "old_packagename";
    public static final String KEY_OLD_RECOMMEND_APP_VERSION_CODE = "versioncode";
    public static final String KEY_START_RECOMMEND_APP_ENABLE_3G_UPDATE = "com.kukool.KEY_START_RECOMMEND_APP_ENABLE_3G_UPDATE";
    /**
     * Many extra keys here hold the same strings (packagename, versioncode, gamename,
     * downloadUrl), so one recommend shortcut intent can be passed straight to startDownload,
     * pauseDownload, resumeDownload, removeDownload or requestDownloadStatus and be read with
     * whichever key constant that method uses.
     */
    public static final String KEY_ADD_RECOMMEND_APP_VERSION_CODE = "versioncode";
    public static final String KEY_ADD_RECOMMEND_APP_APP_NAME = "gamename";
    public static final String KEY_ADD_RECOMMEND_APP_ICON = "android.intent.extra.shortcut.ICON";
    public static final String KEY_ADD_RECOMMEND_APP_PACKAGE_NAME = "packagename";
    public static final String KEY_ADD_RECOMMEND_APP_DESCRIPTION = "description";
    public static final String KEY_ADD_RECOMMEND_DOWNLOAD_URL = "downloadUrl";
    public static final String KEY_ADD_RECOMMEND_APP_FORCE = "KEY_ADD_RECOMMEND_APP_FORCE";
    public static final String KEY_RECOMMEND_APP_REMOVED_PACKAGE_NAME = "packagename";
    public static final String KEY_REMOVE_RECOMMEND_APP_PACKAGE_NAME = "packagename";
    public static final String KEY_QUERY_DOWNLOAD_STATUS_PACKAGE_NAME = "packagename";
    public static final String KEY_QUERY_DOWNLOAD_STATUS_VERSION_CODE = "versioncode";
    public static final String KEY_QUERY_DOWNLOAD_STATUS_APP_NAME = "gamename";
    public static final String KEY_QUERY_DOWNLOAD_STATUS_REPORT_PACKAGE_NAME = "packagename";
    public static final String KEY_QUERY_DOWNLOAD_STATUS_REPORT_PROGRESS = "percentage";
    public static final String KEY_QUERY_DOWNLOAD_STATUS_REPORT_STATUS = "downloadingstatus";
    public static final String KEY_PAUSE_DOWNLOAD_VERSION_CODE = "versioncode";
    public static final String KEY_PAUSE_DOWNLOAD_PACKAGE_NAME = "packagename";
    public static final String KEY_PAUSE_DOWNLOAD_APP_NAME = "gamename";
    public static final String KEY_START_DOWNLOAD_PACKAGE_NAME = "packagename";
    public static final String KEY_START_DOWNLOAD_APP_NAME = "gamename";
    public static final String KEY_START_DOWNLOAD_URL = "downloadUrl";
    public static final String KEY_START_DOWNLOAD_VERSION_CODE = "versioncode";
    public static final String KEY_RESUME_DOWNLOAD_PACKAGE_NAME = "packagename";
    public static final String KEY_RESUME_DOWNLOAD_APP_NAME = "gamename";
    public static final String KEY_RESUME_DOWNLOAD_VERSION_CODE = "versioncode";
    public static final String KEY_RESUME_DOWNLOAD_URL = "downloadUrl";
    public static final String KEY_DELETE_DOWNLOAD_PACKAGE_NAME = "packagename";
    public static final String KEY_DELETE_DOWNLOAD_APP_NAME = "gamename";
    public static final String KEY_DELETE_DOWNLOAD_VERSION_CODE = "versioncode";
    public static final String KEY_DOWNLOAD_POGRESS_REPORT_PACKAGE_NAME = "packagename";
    public static final String KEY_DOWNLOAD_POGRESS_REPORT_PROGRESS = "percentage";
    public static final String KEY_DOWNLOAD_POGRESS_REPORT_DOWNLOAD_URL = "downloadUrl";
    public static final String KEY_PAUSE_DOWNLOAD_RETURN_PACKAGE_NAME = "packagename";
    public static final String KEY_RESULT_PACKAGENAME = "packagename";
    public static final String KEY_RESULT_RETURNCODE = "returncode";
    public static final String KEY_ACTION_SILIENT_INSTALL_ABS_PATH = "KEY_ACTION_SILIENT_INSTALL_ABS_PATH";
    /**
     * These two hold the same strings as the request keys above, so the check reply and the
     * recommendation request carry their package lists under identical extra names.
     */
    public static final String KEY_CHECK_EXISTING_APPS_RETURN_IN_FOLDER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER";
    public static final String KEY_CHECK_EXISTING_APPS_RETURN_IN_OTHER_CONTAINER = "KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER";
    public static final String KEY_FOLDER_ELEMENT_AMOUNT = "KEY_FOLDER_ELEMENT_AMOUNT";
    public static final String KEY_FOLDER_ELEMENT_NO_ = "KEY_FOLDER_ELEMENT_NO_";
    public static final String KEY_FOLDER_BACKGROUND = "KEY_FOLDER_BACKGROUND";

    /**
     * Name of the private preferences file that backs every persisted flag and the folder id used
     * in this class.
     */
    private static final String PREF_RECOMMEND = "pref_recommend";
    private static final String PREF_FIRST_OPEN_GAAME_FOLDER = "pref_first_open_gamefolder";
    private static final String PREF_FIRST_SHOW_CLOSE_APP_RECOMMEND_DIALOG = "pref_first_show_close_app_recommend_dialog";
    private static final String PREF_FIRST_ALLOW_DOWNLOAD_USE_3G_BY_DIALOG = "pref_first_allow_download_use_3g_by_dialog";

    public static final String TAG = "recommend";
    /**
     * Default folder id when none has been saved; it is what getFolderInfoById receives until
     * setFolderID stores a real one.
     */
    public static final long ID_INVALID = Long.MIN_VALUE;
    public static final long ID_DISABLE = -1;
    public static final String PACKAGE_NAME = "packagename";
    public static final String VERSION_CODE = "versioncode";
    public static final String DESCRIPTION = "description";
    public static final String APP_NAME = "gamename";
    public static final String DOWNLOAD_URL = "downloadUrl";
    /**
     * Persisted copy of sIsRecommendEnable; written true when the recommendation package is
     * installed and false when it is removed.
     */
    private static final String KEY_RECOMMEND_ENABLE = "key_recommend_enable";
    private static final String KEY_RECOMMEND_FOLDER_ID = "key_recommend_folder_id";
    private static final String KEY_FIRST_CREATE_FOLDER = "key_first_create_folder";
    /**
     * Capacity used until the service sends another value, and again whenever it sends a negative
     * one.
     */
    private static final int RECOMMEND_APP_CAPACITY_DEFAULT = 3;
    /**
     * Separator for the package lists; every name is followed by one, so two items give "a;b;"
     * with a trailing separator.
     */
    private static final char SEMICOLON = ';';
    /**
     * Matched in kidnapFolderTitle after the incoming title is lowercased, so these entries must
     * stay lowercase to ever match.
     */
    private static final String[] FOLDER_TITLE_REFERENCE = new String[] { "game", "游戏",
            "my game", "我的游戏" };
    /**
     * Static, so a capacity set by one broadcast applies to every later requestRecommendApp call
     * in the process.
     */
    private static int sRecommendAppCapacity = RECOMMEND_APP_CAPACITY_DEFAULT;

    /**
     * Asset path that apkInstall copies out into the file named by getDownloadPath.
     */
    private static final String APK_PATH = "plugin/RecommandedgGame.apk";
    public static final String GAMEWORLD_PACKAGE_NAME = "com.lenovo.gameworldphone";

    /**
     * Start of the current quick-removal window in milliseconds; -1 means no window is open. Only
     * checkFastRemove reads or changes it.
     */
    private long mFirstRemoveTime = -1;

    // Recommend enable
    private static boolean sIsRecommendEnable = false;
    // Recommend app enable
    private static boolean sIsRecommendAppEnable = false;
    /**
     * Id of the folder that holds recommend items; loaded in the constructor and changed by
     * setFolderID, which also persists it.
     */
    private static long sRecommendFolderId = ID_INVALID;
    /**
     * Cleared when the recommendation package finishes installing.
     */
    public static boolean sNeedInstall = false;

    /**
     * A pending install: key is the package name, which killInstallTask matches, and path is the
     * APK file handed to silentInstall.
     */
    class InstallTask {
        String key;
        String path;

        public InstallTask(String key, String path) {
            this.key = key;
            this.path = path;
        }
    }

    /**
     * FIFO queue of installs; postInstall appends at the tail and mInstallListTask takes from the
     * head, so installs run in arrival order.
     */
    private LinkedList<InstallTask> mInstallTaskList = new LinkedList<InstallTask>();

    /**
     * Drains the install queue unless the workspace is in edit mode; in that case it re-posts
     * itself every second until edit mode ends, so no install starts while the user is rearranging
     * items. Without a Launcher or workspace it does nothing and the queue keeps its tasks.
     */
    private Runnable mInstallListTask = new Runnable() {
        @Override
        public void run() {
            if (mLauncher != null && mLauncher.getWorkspace() != null) {
                if (mLauncher.getWorkspace().isInEditViewMode()) {
                    mHandler.postDelayed(mInstallListTask, 1000);
                } else {
                    // Empties the whole queue in one pass; a failed install only yields false from
                    // silentInstall and does not stop the loop.
                    while (!mInstallTaskList.isEmpty()) {
                        InstallTask task = mInstallTaskList.removeFirst();
                        silentInstall(task.key, task.path);
                    }
                }
            }
        }
    };

    /**
     * Runs the delayed runnables and is the target of PackageInstallObserver's messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Install results are reported by broadcast; messages are ignored
        }
    };

    private Launcher mLauncher;

    /**
     * A single receiver serves both the service's custom actions and the system package events;
     * each branch handles one action.
     */
    private BroadcastReceiver mRequestAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_POGRESS_REPORT.equals(action)) {
                if (isRecommendEnable()) {
                    String packagename = intent
                            .getStringExtra(KEY_DOWNLOAD_POGRESS_REPORT_PACKAGE_NAME);
                    // Packages with neither a recommend shortcut nor a recommend widget are
                    // skipped, so progress for unrelated downloads is dropped.
                    if (packagename != null
                            && (mLauncher
                                    .containsRecommendItem(packagename) || mLauncher
                                    .containsRecommendWidget(packagename))) {
                        int percentage = intent.getIntExtra(
                                KEY_DOWNLOAD_POGRESS_REPORT_PROGRESS, 0);
                        // Negative progress is shown as 0%, e.g. -1 becomes 0.
                        if (percentage < 0) {
                            percentage = 0;
                        }
                        List<ShortcutInfo> list = mLauncher
                                .getRecommendItem(packagename);
                        List<LauncherAppWidgetInfo> listWidget = mLauncher
                                .getRecommendWidgets(packagename);
                        if ((list != null && !list.isEmpty())
                                || (listWidget != null && !listWidget.isEmpty())) {
                            // Shortcuts and widgets are updated independently, so a package shown
                            // only as a widget still gets its progress.
                            if (list != null) {
                                for (ShortcutInfo recommendInfo : list) {
                                    recommendInfo.downloadProgress = percentage;
                                    recommendInfo.notifyRecommendStatusChange();
                                }
                            }
                            if (listWidget != null) {
                                for (LauncherAppWidgetInfo widget : listWidget) {
                                    widget.downloadProgress = percentage;
                                    widget.notifyRecommendStatusChange();
                                }
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Package broadcasts carry the package name as a package: URI, so the
                // scheme-specific part is the bare name.
                String packageName = intent.getData().getSchemeSpecificPart();
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // Only the recommendation package's own install turns recommendation on; the flag
                // is persisted and mirrored in the static field before the start broadcast is
                // scheduled.
                if ("com.kukool.recommandedgame".equals(packageName)) {
                    // Enable recommend
                    SharedPreferences mPreferences = context
                            .getSharedPreferences(PREF_RECOMMEND,
                                    Context.MODE_PRIVATE);
                    Editor editor = mPreferences.edit();
                    editor.putBoolean(KEY_RECOMMEND_ENABLE, true);
                    editor.apply();
                    sIsRecommendEnable = true;
                    // Cleared because the package this flag waits for is now present.
                    sNeedInstall = false;
                    // Start recommend service
                    startRecommendServer();
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                String packageName = intent.getData().getSchemeSpecificPart();
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // Removal of the same package turns recommendation off but leaves the folder and
                // its items in place.
                if ("com.kukool.recommandedgame".equals(packageName))
                {
                    // Disable recommend
                    SharedPreferences mPreferences = context.getSharedPreferences(PREF_RECOMMEND,
                            Context.MODE_PRIVATE);
                    Editor editor = mPreferences.edit();
                    editor.putBoolean(KEY_RECOMMEND_ENABLE, false);
                    editor.apply();
                    sIsRecommendEnable = false;
                }
               
            } 
            else if (ACTION_ADD_RECOMMEND_APP.equals(action)) {
                // All three guards must pass; isGameFolderNotFull also returns false when no
                // folder with the saved id exists, so nothing is added before a folder is set.
                if (!mLauncher.isWorkspaceLocked() && isRecommendEnable()
                        && isGameFolderNotFull()) {
                    String packagename = intent
                            .getStringExtra(KEY_ADD_RECOMMEND_APP_PACKAGE_NAME);
                    // Empty names and packages already installed are never recommended.
                    if (packagename == null || "".equals(packagename)
                            || LauncherRecommend.isInstall(mLauncher, packagename)) {
                        return;
                    }
                    // An existing recommend item is not duplicated; the service is asked for its
                    // download status instead so the current item refreshes.
                    if (mLauncher.containsRecommendItem(packagename)) {
                        String gamename = intent
                                .getStringExtra(KEY_ADD_RECOMMEND_APP_APP_NAME);
                        int versioncode = intent.getIntExtra(
                                KEY_ADD_RECOMMEND_APP_VERSION_CODE, -1);
                        Intent statusIntent = new Intent(
                                ACTION_QUERY_DOWNLOAD_STATUS);
                        statusIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_PACKAGE_NAME,
                                packagename);
                        statusIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_APP_NAME,
                                gamename);
                        statusIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_VERSION_CODE,
                                versioncode);
                        mLauncher.sendBroadcast(statusIntent);
                    } else if (GAMEWORLD_PACKAGE_NAME.equals(packagename)) {
                        addGameWorldShortcut(intent);
                    } else if (intent.getBooleanExtra(KEY_ADD_RECOMMEND_APP_FORCE,
                            false) || isRecommendAppEnable(context)) {
                        FolderInfo mFolderInfo = mLauncher
                                .getFolderInfoById(sRecommendFolderId);
                        if (mFolderInfo != null) {
                            ShortcutInfo info = ShortcutInfo
                                    .makeRecommendShortcut(intent,
                                            LauncherAppState.getInstance()
                                                    .getIconCache());
                            // The shortcut is added to the folder model and the recommend map
                            // together, so later lookups by package name find it.
                            mFolderInfo.add(info);
                            mLauncher.addInRecommendMap(info);
                        }
                    }
                }
            } else if (ACTION_REMOVE_RECOMMEND_APP.equals(action)) {
                if (isRecommendEnable()) {
                    String packagename = intent
                            .getStringExtra(KEY_REMOVE_RECOMMEND_APP_PACKAGE_NAME);
                    // Removal is keyed on recommend shortcuts; a package that only has widgets
                    // returns here.
                    if (packagename == null
                            || !mLauncher.containsRecommendItem(packagename)) {
                        return;
                    }
                    List<ShortcutInfo> list = mLauncher
                            .getRecommendItem(packagename);
                    // Every shortcut and widget for the package is removed, including copies
                    // outside the game folder.
                    for (ShortcutInfo recommendInfo : list) {
                        mLauncher.removeItemByInfo(recommendInfo);
                    }
                    List<LauncherAppWidgetInfo> listWidget = mLauncher
                            .getRecommendWidgets(packagename);
                    for (LauncherAppWidgetInfo widget : listWidget) {
                        mLauncher.removeItemByInfo(widget);
                    }
                }
            } else if (ACTION_QUERY_DOWNLOAD_STATUS_REPORT.equals(action)) {
                if (isRecommendEnable()) {
                    String packagename = intent
                            .getStringExtra(KEY_QUERY_DOWNLOAD_STATUS_REPORT_PACKAGE_NAME);
                    if (packagename == null
                            || !mLauncher.containsRecommendItem(packagename)) {
                        return;
                    }
                    int percentage = intent.getIntExtra(
                            KEY_QUERY_DOWNLOAD_STATUS_REPORT_PROGRESS, 0);
                    if (percentage < 0) {
                        percentage = 0;
                    }
                    // Status defaults to -1 when missing; only 0 (downloading) and 1 (paused)
                    // change the flags, and any other value updates just the progress.
                    int status = intent.getIntExtra(
                            KEY_QUERY_DOWNLOAD_STATUS_REPORT_STATUS, -1);
                    List<ShortcutInfo> list = mLauncher
                            .getRecommendItem(packagename);
                    for (ShortcutInfo recommendInfo : list) {
                        recommendInfo.downloadProgress = percentage;
                        switch (status) {
                        case 0:
                            recommendInfo.isStartDownload = true;
                            recommendInfo.isDownloadPause = false;
                            break;
                        case 1:
                            recommendInfo.isStartDownload = true;
                            recommendInfo.isDownloadPause = true;
                            break;
                        }
                        recommendInfo.notifyRecommendStatusChange();
                    }

                    // Widgets get the same progress and flags as the shortcuts for this package.
                    List<LauncherAppWidgetInfo> listWidget = mLauncher
                            .getRecommendWidgets(packagename);
                    if (listWidget != null) {
                        for (LauncherAppWidgetInfo appWidgetInfo : listWidget) {
                            appWidgetInfo.downloadProgress = percentage;
                            switch (status) {
                            case 0:
                                appWidgetInfo.isStartDownload = true;
                                appWidgetInfo.isDownloadPause = false;
                                break;
                            case 1:
                                appWidgetInfo.isStartDownload = true;
                                appWidgetInfo.isDownloadPause = true;
                                break;
                            }
                            appWidgetInfo.notifyRecommendStatusChange();
                        }
                    }
                }
            } else if (ACTION_PAUSE_DOWNLOAD_RETURN.equals(action)) {
                // A pause confirmation marks every matching item as started and paused, whatever
                // its progress.
                if (isRecommendEnable()) {
                    String packagename = intent
                            .getStringExtra(KEY_PAUSE_DOWNLOAD_RETURN_PACKAGE_NAME);
                    if (packagename == null
                            || !mLauncher.containsRecommendItem(packagename)) {
                        return;
                    }
                    List<ShortcutInfo> list = mLauncher
                            .getRecommendItem(packagename);
                    for (ShortcutInfo recommendInfo : list) {
                        recommendInfo.isStartDownload = true;
                        recommendInfo.isDownloadPause = true;
                        recommendInfo.notifyRecommendStatusChange();
                    }
                    List<LauncherAppWidgetInfo> listWidget = mLauncher
                            .getRecommendWidgets(packagename);
                    if (listWidget != null) {
                        for (LauncherAppWidgetInfo appWidgetInfo : listWidget) {
                            appWidgetInfo.isStartDownload = true;
                            appWidgetInfo.isDownloadPause = true;
                            appWidgetInfo.notifyRecommendStatusChange();
                        }
                    }
                }
            } else if (ACTION_START_RECOMMEND_APP_RETURN.equals(action)) {
                // The service's reply to ACTION_START_RECOMMEND_APP: ask for new recommendations,
                // then refresh the status of every recommend item.
                requestRecommendApp();
                requestDownloadStatusAll();
            } else if (ACTION_START_RECOMMEND_APP_INIT_FINISH.equals(action)) {
                // Nothing to do
            } else if (ACTION_SILIENT_INSTALL.equals(action)) {
                // The path and package come from the service; only packages with a recommend
                // shortcut, widget or known TopicDownload status are queued.
                String apkpath=intent.getStringExtra(KEY_ACTION_SILIENT_INSTALL_ABS_PATH);
                String pkgName = intent.getStringExtra(PACKAGE_NAME);
                if (isRecommendApk(pkgName, apkpath)) {
                    postInstall(pkgName, apkpath);
                }
            } else if (ACTION_CHECK_EXISTING_APPS.equals(action)) {
                // The reply is sent only when at least one recommend shortcut exists; with none,
                // the sender gets no answer.
                Intent mIntent = new Intent(ACTION_CHECK_EXISTING_APPS_RETURN);
                if (checkExistingRecommendApps(mIntent)) {
                    context.sendBroadcast(mIntent);
                }
            } else if (ACTION_SET_RECOMMEND_APP_CAPACITY.equals(action)) {
                // Zero is accepted and makes requestRecommendApp return at the first in-folder
                // item it counts.
                sRecommendAppCapacity = intent.getIntExtra(KEY_SET_RECOMMEND_APP_CAPACITY,
                        RECOMMEND_APP_CAPACITY_DEFAULT);
                if (sRecommendAppCapacity < 0) {
                    sRecommendAppCapacity = RECOMMEND_APP_CAPACITY_DEFAULT;
                }
            }

        }

    };

    /**
     * Registers the receiver, loads the saved folder id and recommend-app flag, and sends that
     * flag to the service at once so both start from the user's setting.
     */
    public LauncherRecommend(Launcher launcher) {
        this.mLauncher = launcher;
        // Register request app broadcast receiver
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ACTION_START_RECOMMEND_APP_RETURN);
        mFilter.addAction(ACTION_ADD_RECOMMEND_APP);
        mFilter.addAction(ACTION_REMOVE_RECOMMEND_APP);
        mFilter.addAction(ACTION_QUERY_DOWNLOAD_STATUS_REPORT);
        mFilter.addAction(ACTION_DOWNLOAD_POGRESS_REPORT);
        mFilter.addAction(ACTION_PAUSE_DOWNLOAD_RETURN);
        mFilter.addAction(ACTION_SILIENT_INSTALL);
        mFilter.addAction(ACTION_CHECK_EXISTING_APPS);
        mFilter.addAction(ACTION_START_RECOMMEND_APP_INIT_FINISH);
        mFilter.addAction(ACTION_SET_RECOMMEND_APP_CAPACITY);
        this.mLauncher.registerReceiver(mRequestAppReceiver, mFilter);

        // Register package broadcast receiver
        mFilter = new IntentFilter();
        // A second filter is needed because a filter with a data scheme only matches intents that
        // carry data; the service actions have none, so they stay in the first filter.
        mFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mFilter.addDataScheme("package");
        this.mLauncher.registerReceiver(mRequestAppReceiver, mFilter);
        // Confirm game folder
        SharedPreferences mPreferences = this.mLauncher.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        // Stays ID_INVALID until a folder id has been saved.
        sRecommendFolderId = mPreferences.getLong(KEY_RECOMMEND_FOLDER_ID,
                ID_INVALID);
        // Defaults to enabled when the user never changed the setting.
        sIsRecommendAppEnable = mPreferences
                .getBoolean(KEY_SET_RECOMMEND_APP_ENABLE, true);
        Intent lIntent = new Intent(ACTION_SET_RECOMMEND_APP_ENABLE);
        lIntent.putExtra(KEY_SET_RECOMMEND_APP_ENABLE, sIsRecommendAppEnable);
        this.mLauncher.sendBroadcast(lIntent);
    }

    /**
     * Loads the persisted recommend flag into sIsRecommendEnable, adjusts it for the device
     * profile, writes any change back with apply, and returns the resulting static flag.
     */
    public static boolean checkRecommendEnable(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        sIsRecommendEnable = mPreferences.getBoolean(KEY_RECOMMEND_ENABLE,
                true);
        // Consider device type
        LauncherAppState app = LauncherAppState.getInstance();
        // The device profile comes from the global LauncherAppState, so this must run after that
        // state has its dynamic grid.
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        if (!grid.isPhone()) {
            sIsRecommendEnable = false;
            Editor editor = mPreferences.edit();
            editor.putBoolean(KEY_RECOMMEND_ENABLE, false);
            editor.apply();
        }
        if (!sIsRecommendEnable) {
            sIsRecommendEnable = true;
            Editor editor = mPreferences.edit();
            editor.putBoolean(KEY_RECOMMEND_ENABLE, true);
            editor.apply();
        }
        return sIsRecommendEnable;
    }

    /**
     * Returns the cached flag only; it reflects the last checkRecommendEnable call or package
     * event, not a fresh preference read.
     */
    public static boolean isRecommendEnable() {
        return sIsRecommendEnable;
    }

    /**
     * True until setAlreadyAllow3GDownloadByDialog has run once.
     */
    public static boolean isFirstAllow3GDownloadByDialog(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(PREF_FIRST_ALLOW_DOWNLOAD_USE_3G_BY_DIALOG, true);
    }

    public static void setAlreadyAllow3GDownloadByDialog(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_FIRST_ALLOW_DOWNLOAD_USE_3G_BY_DIALOG, false);
        // commit writes synchronously, so the flag is on disk before the caller continues.
        editor.commit();
    }

    /**
     * Fixed at false, so callers never see a first showing of this dialog.
     */
    public static boolean isFirstShowCreateGameFolderDialog(Context context) {
        return false;
    }

    public static void setAlreadyShowCreateGameFolderDialog(Context context) {
    }

    /**
     * One-shot flag: true until setAlreadyShowCloseAppRecommendDialog stores false;
     * removeRecommendByUser checks it before offering the dialog.
     */
    public static boolean isFirstShowCloseAppRecommendDialog(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(PREF_FIRST_SHOW_CLOSE_APP_RECOMMEND_DIALOG, true);
    }

    public static void setAlreadyShowCloseAppRecommendDialog(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_FIRST_SHOW_CLOSE_APP_RECOMMEND_DIALOG, false);
        editor.commit();
    }

    /**
     * One-shot flag: true until setAlreadyFirstOpenGameFolder stores false.
     */
    public static boolean isFirstOpenGameFolder(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(PREF_FIRST_OPEN_GAAME_FOLDER, true);
    }

    public static void setAlreadyFirstOpenGameFolder(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_FIRST_OPEN_GAAME_FOLDER, false);
        editor.commit();
    }

    /**
     * Recommend app enable
     */
    public static boolean isRecommendAppEnable(Context c) {
        // Reads the stored value on each call, defaulting to true, rather than the static field.
        SharedPreferences mPreferences = c.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(KEY_SET_RECOMMEND_APP_ENABLE, true);
    }

    public static void setRecommendAppEnable(Context c, boolean enable) {
        // Updates the static flag, persists it synchronously, then broadcasts it so the service
        // follows the new setting.
        sIsRecommendAppEnable = enable;
        SharedPreferences mPreferences = c.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_SET_RECOMMEND_APP_ENABLE, enable);
        editor.commit();

        Intent intent = new Intent(ACTION_SET_RECOMMEND_APP_ENABLE);
        intent.putExtra(KEY_SET_RECOMMEND_APP_ENABLE, enable);
        c.sendBroadcast(intent);
    }

    /**
     * Allow collect game
     */
    public static boolean isAllowGatherGamesToFolder(Context c) {
        // Fixed at false.
        return false;
    }

    public static void setAllowGatherGamesToFolder(Context c, boolean allow) {
    }

    /**
     * @return the id of game folder
     */
    public static long getFolderID() {
        // Returns ID_INVALID until a folder id is known.
        return sRecommendFolderId;
    }

    /**
     * If title of folder is familiar with game folder, return true else return
     * false.
     */
    public static boolean kidnapFolderTitle(String title) {
        // Example: "My Game" lowercases to "my game" and matches; "Games" does not, since the
        // comparison is exact after lowercasing. Null or empty titles never match.
        if (title == null || "".equals(title)) {
            return false;
        }
        title = title.toLowerCase();
        for (int i = 0; i < FOLDER_TITLE_REFERENCE.length; i++) {
            if (FOLDER_TITLE_REFERENCE[i].equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First create game folder
     */
    public static boolean isFirstCreateFolder(Context context) {
    	// Fixed at false.
    	return false;
    }

    /**
     * Updates the static id at once; apply persists it in the background, so the file can briefly
     * lag the in-memory value.
     */
    public static void setFolderID(Context context, long id) {
        sRecommendFolderId = id;
        SharedPreferences mPreferences = context.getSharedPreferences(
                PREF_RECOMMEND, Context.MODE_PRIVATE);
        Editor editor = mPreferences.edit();
        editor.putLong(KEY_RECOMMEND_FOLDER_ID, id);
        editor.apply();
    }

    /**
     * Start recommend service
     */
    public void startRecommendServer() {
        startRecommendServer(false);
    }

    /**
     * The start broadcast goes out after one second with the current 3G download setting; when
     * needRequest is set a recommendation request follows one second after that, so the service
     * has been started first.
     */
    public void startRecommendServer(boolean needRequest) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(ACTION_START_RECOMMEND_APP);
                boolean allowdownloadusing3g = SettingsValue
                        .isAllowDownloadUse3G(mLauncher);
                intent.putExtra(KEY_START_RECOMMEND_APP_ENABLE_3G_UPDATE,
                        allowdownloadusing3g);
                mLauncher.sendBroadcast(intent);
            }
        }, 1000);
        if (needRequest) {
            // Example: with three recommend items the request is scheduled; with four or more it
            // is skipped.
            if (mLauncher.getRecommendItemCount() < 4) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestRecommendApp();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Copies the four download fields from an item's intent into a fresh start broadcast, so only
     * these extras reach the service; a missing version code becomes -1.
     */
    public void startDownload(Intent intent) {
        String packagename = intent.getStringExtra(KEY_START_DOWNLOAD_PACKAGE_NAME);
        String gamename = intent.getStringExtra(KEY_START_DOWNLOAD_APP_NAME);
        int versioncode = intent.getIntExtra(KEY_START_DOWNLOAD_VERSION_CODE, -1);
        String downloadUrl = intent.getStringExtra(KEY_START_DOWNLOAD_URL);
        Intent startIntent = new Intent(ACTION_START_DOWNLOAD);
        startIntent.putExtra(KEY_START_DOWNLOAD_PACKAGE_NAME, packagename);
        startIntent.putExtra(KEY_START_DOWNLOAD_APP_NAME, gamename);
        startIntent.putExtra(KEY_START_DOWNLOAD_VERSION_CODE, versioncode);
        startIntent.putExtra(KEY_START_DOWNLOAD_URL, downloadUrl);
        mLauncher.sendBroadcast(startIntent);
    }

    /**
     * Sends only package, name and version; the service needs no URL to pause.
     */
    public void pauseDownload(Intent intent) {
        String packagename = intent.getStringExtra(KEY_PAUSE_DOWNLOAD_PACKAGE_NAME);
        String gamename = intent.getStringExtra(KEY_PAUSE_DOWNLOAD_APP_NAME);
        int versioncode = intent.getIntExtra(KEY_PAUSE_DOWNLOAD_VERSION_CODE, -1);
        Intent pauseIntent = new Intent(ACTION_PAUSE_DOWNLOAD);
        pauseIntent.putExtra(KEY_PAUSE_DOWNLOAD_PACKAGE_NAME, packagename);
        pauseIntent.putExtra(KEY_PAUSE_DOWNLOAD_APP_NAME, gamename);
        pauseIntent.putExtra(KEY_PAUSE_DOWNLOAD_VERSION_CODE, versioncode);
        mLauncher.sendBroadcast(pauseIntent);
    }

    /**
     * Sends the resume, which uses the start action, then at once queries status so the item's
     * progress and pause flags refresh from the service's reply.
     */
    public void resumeDownload(Intent intent) {
        String packagename = intent.getStringExtra(KEY_RESUME_DOWNLOAD_PACKAGE_NAME);
        String gamename = intent.getStringExtra(KEY_RESUME_DOWNLOAD_APP_NAME);
        int versioncode = intent.getIntExtra(KEY_RESUME_DOWNLOAD_VERSION_CODE, -1);
        String downloadUrl = intent.getStringExtra(KEY_RESUME_DOWNLOAD_URL);
        Intent resumeIntent = new Intent(ACTION_RESUME_DOWNLOAD);
        resumeIntent.putExtra(KEY_RESUME_DOWNLOAD_PACKAGE_NAME, packagename);
        resumeIntent.putExtra(KEY_RESUME_DOWNLOAD_APP_NAME, gamename);
        resumeIntent.putExtra(KEY_RESUME_DOWNLOAD_VERSION_CODE, versioncode);
        resumeIntent.putExtra(KEY_RESUME_DOWNLOAD_URL, downloadUrl);
        mLauncher.sendBroadcast(resumeIntent);
        Intent queryIntent = new Intent(ACTION_QUERY_DOWNLOAD_STATUS);
        queryIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_PACKAGE_NAME, packagename);
        queryIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_APP_NAME, gamename);
        queryIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_VERSION_CODE, versioncode);
        mLauncher.sendBroadcast(queryIntent);
    }

    /**
     * Asks the service to delete the download for the item described by the intent.
     */
    public void removeDownload(Intent intent) {
        String packagename = intent.getStringExtra(KEY_DELETE_DOWNLOAD_PACKAGE_NAME);
        String gamename = intent.getStringExtra(KEY_DELETE_DOWNLOAD_APP_NAME);
        int versioncode = intent.getIntExtra(KEY_DELETE_DOWNLOAD_VERSION_CODE, -1);
        Intent deleteIntent = new Intent(ACTION_DELETE_DOWNLOAD);
        deleteIntent.putExtra(KEY_DELETE_DOWNLOAD_PACKAGE_NAME, packagename);
        deleteIntent.putExtra(KEY_DELETE_DOWNLOAD_APP_NAME, gamename);
        deleteIntent.putExtra(KEY_DELETE_DOWNLOAD_VERSION_CODE, versioncode);
        mLauncher.sendBroadcast(deleteIntent);
    }

    /**
     * Order matters: a queued install for the package is dropped first so it cannot run after
     * removal, the service is told of the removal, its download is deleted, and only then is the
     * item removed from the launcher.
     */
    public void removeRecommendByUser(ShortcutInfo shortcutinfo) {
        if (shortcutinfo != null && shortcutinfo.isRecommend()) {
            final String packagename = shortcutinfo.intent
                    .getStringExtra(KEY_ADD_RECOMMEND_APP_PACKAGE_NAME);
            killInstallTask(packagename);
            Intent removeIntent = new Intent(ACTION_RECOMMEND_APP_REMOVED);
            removeIntent.putExtra(KEY_RECOMMEND_APP_REMOVED_PACKAGE_NAME,
                    packagename);
            mLauncher.sendBroadcast(removeIntent);
            removeDownload(shortcutinfo.intent);
            mLauncher.removeRecommendItem(packagename);
            // The close-recommendation dialog is offered only when recommend apps are on, the
            // removed item sat in the game folder, the dialog was never shown, and checkFastRemove
            // reports a quick clear-out.
            if (sIsRecommendAppEnable
                    && (shortcutinfo.container == sRecommendFolderId)
                    && isFirstShowCloseAppRecommendDialog(mLauncher)
                    && checkFastRemove()) {
                mLauncher.showCloseRecommendAppDialog();
            }
        }
    }

    /**
     * Detects two removals within 60 seconds that leave no recommend shortcut in the game folder.
     * Trace: a removal at t=0 opens the window and returns false; one at t=30 s with the folder
     * emptied of recommend items returns true and closes the window; at t=30 s with one still left
     * it returns false and keeps the window; one after t=60 s restarts the window and returns
     * false.
     */
    private boolean checkFastRemove() {
        long currenttime = System.currentTimeMillis();
        boolean result = false;
        if (mFirstRemoveTime < 0) {
            mFirstRemoveTime = currenttime;
        } else {
            if (currenttime - mFirstRemoveTime > 60000) {
                mFirstRemoveTime = currenttime;
            } else {
                ArrayList<ShortcutInfo> allrecommandlist = mLauncher
                        .getRecommendItemList();
                if (allrecommandlist.size() > 0) {
                    for (int i = 0; i < allrecommandlist.size(); i++) {
                        ShortcutInfo info = allrecommandlist.get(i);
                        if (info != null
                                && info.isRecommend()
                                && info.container == sRecommendFolderId) {
                            return result;
                        }
                    }
                }

                mFirstRemoveTime = -1;
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads the limit from resources on each call; a folder at or above it counts as full, e.g.
     * with a limit of 12, a folder of 12 items is full. A missing folder also counts as full.
     */
    private boolean isGameFolderNotFull() {
        FolderInfo mFolderInfo = mLauncher.getFolderInfoById(sRecommendFolderId);
        if (mFolderInfo == null) {
            return false;
        }
        int mGameMaxNumItems = mLauncher.getResources().getInteger(
                R.integer.game_folder_max_num_items);
        if (mFolderInfo.contents.size() >= mGameMaxNumItems) {
            return false;
        }
        return true;
    }

    /**
     * Lists the recommend items' package names, split by whether they sit in the game folder, and
     * sends them so the service can avoid duplicates. Nothing is sent when the folder is full or
     * missing or recommend apps are off.
     */
    public void requestRecommendApp() {
        if (!isGameFolderNotFull() || !sIsRecommendAppEnable) {
            return;
        }
        Intent intent = new Intent(ACTION_REQUEST_RECOMMEND_APP);
        ArrayList<ShortcutInfo> allrecommandlist = mLauncher
                .getRecommendItemList();
        if (allrecommandlist.size() > 0) {
            StringBuffer mInFolder = new StringBuffer();
            StringBuffer mOutFolder = new StringBuffer();
            int countInFolder = 0;
            for (int i = 0; i < allrecommandlist.size(); i++) {
                ShortcutInfo info = allrecommandlist.get(i);
                if (info == null || !info.isRecommend() || info.intent == null) {
                    continue;
                }
                final String packagename = info.intent
                        .getStringExtra(KEY_ADD_RECOMMEND_APP_PACKAGE_NAME);
                if (packagename == null || "".equals(packagename)) {
                    continue;
                }
                if (info.container == sRecommendFolderId) {
                    mInFolder.append(packagename).append(SEMICOLON);
                    countInFolder++;
                    // Reaching the capacity aborts the whole request: with capacity 3 and three
                    // recommend items in the folder, no broadcast is sent. Items are counted in
                    // list order, so names after that point are never gathered.
                    if (countInFolder >= getRecommendCapacity()) {
                        return;
                    }
                } else {
                    mOutFolder.append(packagename).append(SEMICOLON);
                }
            }
            // Empty lists are left out of the intent rather than sent as empty strings; with no
            // recommend items at all a bare request is sent.
            if (mInFolder.length() > 0) {
                intent.putExtra(KEY_REQUEST_RECOMMEND_APP_APPS_IN_FOLDER,
                        mInFolder.toString());
            }
            if (mOutFolder.length() > 0) {
                intent.putExtra(KEY_REQUEST_RECOMMEND_APP_APPS_IN_OTHER_CONTAINER,
                        mOutFolder.toString());
            }
        }
        mLauncher.sendBroadcast(intent);
    }

    /**
     * Reads the package and app name with the add keys and the version with the query key; these
     * share strings, so a recommend shortcut intent works directly. A missing or empty package
     * name sends nothing.
     */
    public void requestDownloadStatus(Intent intent) {
        String packagename = intent.getStringExtra(KEY_ADD_RECOMMEND_APP_PACKAGE_NAME);
        if (packagename == null || "".equals(packagename)) {
            return;
        }
        String gamename = intent.getStringExtra(KEY_ADD_RECOMMEND_APP_APP_NAME);
        int versioncode = intent.getIntExtra(KEY_QUERY_DOWNLOAD_STATUS_VERSION_CODE, -1);
        Intent statusIntent = new Intent(ACTION_QUERY_DOWNLOAD_STATUS);
        statusIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_PACKAGE_NAME, packagename);
        statusIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_APP_NAME, gamename);
        statusIntent.putExtra(KEY_QUERY_DOWNLOAD_STATUS_VERSION_CODE, versioncode);
        mLauncher.sendBroadcast(statusIntent);
    }

    /**
     * Queries each recommend shortcut separately; the service answers each with
     * ACTION_QUERY_DOWNLOAD_STATUS_REPORT, handled in the receiver.
     */
    public void requestDownloadStatusAll() {
        ArrayList<ShortcutInfo> allrecommandlist = mLauncher
                .getRecommendItemList();
        if (allrecommandlist.size() > 0) {
            for (int i = 0; i < allrecommandlist.size(); i++) {
                ShortcutInfo info = allrecommandlist.get(i);
                if (info == null || !info.isRecommend()) {
                    continue;
                }
                requestDownloadStatus(info.intent);
            }
        }
    }

    /**
     * Same split as requestRecommendApp but with no capacity cutoff and no fullness check; it
     * fills the given intent in place and returns true whenever the recommend list is non-empty,
     * even if every entry was skipped.
     */
    private boolean checkExistingRecommendApps(Intent intent) {
        if (intent == null) {
            return false;
        }
        ArrayList<ShortcutInfo> allrecommandlist = mLauncher
                .getRecommendItemList();
        if (allrecommandlist.size() > 0) {
            StringBuffer mInFolder = new StringBuffer();
            StringBuffer mOutFolder = new StringBuffer();
            for (int i = 0; i < allrecommandlist.size(); i++) {
                ShortcutInfo info = allrecommandlist.get(i);
                if (info == null || !info.isRecommend()) {
                    continue;
                }
                final String packagename = info.intent
                        .getStringExtra(KEY_ADD_RECOMMEND_APP_PACKAGE_NAME);
                if (packagename == null || "".equals(packagename)) {
                    continue;
                }
                if (info.container == sRecommendFolderId) {
                    mInFolder.append(packagename).append(SEMICOLON);
                } else {
                    mOutFolder.append(packagename).append(SEMICOLON);
                }
            }
            if (mInFolder.length() > 0) {
                intent.putExtra(KEY_CHECK_EXISTING_APPS_RETURN_IN_FOLDER,
                        mInFolder.toString());
            }
            if (mOutFolder.length() > 0) {
                intent.putExtra(KEY_CHECK_EXISTING_APPS_RETURN_IN_OTHER_CONTAINER,
                        mOutFolder.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Has no body; calls to this and the two methods below do nothing.
     */
    public void startGameCenter(BaseFolder folder) {
    }

    public void startGameCenter() {
    }
    
    public void installGameCenter() {
    }

    /**
     * Places the game-world shortcut on the desktop: first on the game folder's screen, or else
     * the page after the default page, then forward through later pages, then backward from the
     * page before the starting one.
     */
    private void addGameWorldShortcut(Intent data) {
        LauncherAppState app = LauncherAppState.getInstance();
        // Build the shortcut
        ShortcutInfo info = ShortcutInfo.makeRecommendShortcut(data,
                app.getIconCache());
        // Folder info
        FolderInfo mFolderInfo = mLauncher.getFolderInfoById(sRecommendFolderId);
        // Check position
        Workspace mWorkspace = mLauncher.getWorkspace();
        if (mWorkspace == null) {
            return;
        }
        // Starting page when no game folder exists; the folder's screen replaces it just below.
        int pageIndex = mWorkspace.getDefaultPageIndex() + 1;
        long screenId = mWorkspace.getScreenIdForPageIndex(pageIndex);
        if (mFolderInfo != null) {
            screenId = mFolderInfo.screenId;
        }

        int[] cell = new int[2];
        cell[0] = -1;
        cell[1] = -1;
        final CellLayout currentLayout = mWorkspace.getScreenWithId(screenId);
        // findCellForSpan writes the free cell into cell; it stays at -1,-1 when the screen is
        // full, which triggers the wider search.
        currentLayout.findCellForSpan(cell, 1, 1);

        boolean result = false;
        if (cell[0] < 0 || cell[1] < 0) {
            for (int i = pageIndex; i < mWorkspace.getPageCount(); i++) {
                screenId = mWorkspace.getScreenIdForPageIndex(i);
                final CellLayout layout = mWorkspace.getScreenWithId(screenId);
                result = layout.findCellForSpan(cell, 1, 1);
                if (result) {
                    break;
                }
            }

            // The backward search starts just before pageIndex, e.g. with default page 0 it checks
            // only page 0 after failing on pages 1 onward.
            if (!result && pageIndex > 0) {
                for (int i = pageIndex - 1; i >= 0; i--) {
                    screenId = mWorkspace.getScreenIdForPageIndex(i);
                    final CellLayout layout = mWorkspace
                            .getScreenWithId(screenId);
                    result = layout.findCellForSpan(cell, 1, 1);
                    if (result) {
                        break;
                    }
                }
            }
        }

        // With no free cell on any page the shortcut is not added and nothing is stored.
        if (cell[0] < 0 || cell[1] < 0) {
            return;
        } else {
            View shortcut = mLauncher.createShortcut(info);
            // The view, the database row and the recommend map are updated together, so the item
            // survives a reload and is found by package name.
            mWorkspace.addInScreen(shortcut,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId,
                    cell[0], cell[1], 1, 1);
            LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId,
                    cell[0], cell[1]);
            mLauncher.addInRecommendMap(info);
            
            // The shortcut starts invisible at zero scale and grows to full size with an overshoot
            // over 450 ms.
            final AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
            shortcut.setAlpha(0f);
            shortcut.setScaleX(0f);
            shortcut.setScaleY(0f);
            final ValueAnimator bounceAnim = LauncherAnimUtils.ofPropertyValuesHolder(shortcut,
                    PropertyValuesHolder.ofFloat("alpha", 1f),
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f));
            bounceAnim.setDuration(450);
            bounceAnim.setInterpolator(new SmoothPagedView.OvershootInterpolator());
            
            final long currentScreenId = mWorkspace.getScreenIdForPageIndex(mWorkspace
                    .getNextPage());
            final int newScreenIndex = mWorkspace.getPageIndexForScreenId(info.screenId);
            final Runnable startBounceAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    anim.playTogether(bounceAnim);
                    anim.start();
                }
            };
            // If the item landed on a page other than the one shown, the workspace waits 500 ms,
            // snaps there, then waits another 500 ms before the bounce so it is visible; otherwise
            // it bounces after 500 ms.
            if (info.screenId != currentScreenId) {
                // Snap to the new item's page before animating it
                mWorkspace.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWorkspace.snapToPage(newScreenIndex);
                        mWorkspace.postDelayed(startBounceAnimRunnable, 500);
                    }
                }, 500);
            } else {
                mWorkspace.postDelayed(startBounceAnimRunnable, 500);
            }
        }
    }

    /**
     * Has no body.
     */
    public static void updateAllowDownloadUse3G(Context c, boolean enable) {
    }

    public static int getRecommendCapacity() {
        return sRecommendAppCapacity;
    }

    /**
     * Silent install
     */
    private void postInstall(String key, String path) {
        // Queues the install and tries to drain the queue at once; in edit mode the runnable
        // re-posts itself instead. Exceptions are caught here so a failing install never reaches
        // the receiver.
        mInstallTaskList.addLast(new InstallTask(key, path));
        try {
            mInstallListTask.run();
        } catch (Exception e) {

        }
    }

    /**
     * Both values must be non-null, and the package must own a recommend shortcut or widget or
     * have a TopicDownload status other than -1.
     */
    private boolean isRecommendApk(String pkgName, String path) {
        return pkgName != null && path != null
                && (mLauncher.containsRecommendItem(pkgName)
                        || mLauncher.containsRecommendWidget(pkgName)
                        || TopicDownload.getInstance(mLauncher).getDownloadStatus(pkgName) != -1);
    }

    /**
     * Removes the first queued task with this key and returns true; returning right after the
     * removal keeps the iterator from being used on a changed list. Installs already handed off
     * are not affected.
     */
    public boolean killInstallTask(String key) {
        if (key == null || "".equals(key)) {
            return false;
        }
        InstallTask task;
        Iterator<InstallTask> install = mInstallTaskList.iterator();

        while (install.hasNext()) {
            task = install.next();
            if(task.key != null){
            if (key.equals(task.key)) {
                mInstallTaskList.remove(task);
                return true;
                }
            }
        }

        return false;
    }

    /**
     * Empty paths fail early, and any exception from the install becomes false.
     */
    private boolean silentInstall(String pkgName, String path) {
        if (path == null || "".equals(path)) {
            return false;
        }
        boolean result = false;
        try {
            result = silentInstallInner(pkgName, path);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns true once the installer activity is launched, not when installation finishes; a
     * missing path or a directory returns false. NEW_TASK is set because the context may not be an
     * Activity.
     */
    public static final boolean installApk(Context context, File name) {
        if (!name.exists() || !name.isFile())
            return false;
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(name),
                "application/vnd.android.package-archive");
        context.startActivity(i);
        return true;
    }

    /**
     * Any PackageManager lookup failure, including an unknown package, counts as not installed.
     */
    public static boolean isInstall(Context context, String packagename) {
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        PackageInfo pkginfo = null;
        try {
            pkginfo = context.getPackageManager().getPackageInfo(packagename,
                    0);
        } catch (Exception e) {
        }
        if (pkginfo != null) {
            return true;
        }
        return false;
    }

    /**
     * The APK is made readable by every user so the installer, running in another process, can
     * open it. With system privileges it installs silently through autoInstallPackageBySh;
     * otherwise it opens the system installer and returns true once that is launched.
     */
    private boolean silentInstallInner(String pakName, String pathOfApk) {
        boolean canSilentInstall = canSilentIntall(mLauncher);
        File apk = new File(pathOfApk);
        if (apk.exists() && apk.isFile()) {
            apk.setReadable(true, false);
            if (canSilentInstall) {
                return autoInstallPackageBySh(pakName, apk);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(pathOfApk)),
                        "application/vnd.android.package-archive");
                mLauncher.startActivity(intent);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Silent install needs both checks: the launcher must be a system app and must hold
     * INSTALL_PACKAGES.
     */
    public static boolean canSilentIntall(Context context) {
        if (!checkSystemPermission(context)) {
            return false;
        }
        if (!checkInstallPermission(context)) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the launcher's own package and tests FLAG_SYSTEM; if the lookup fails the result is
     * false.
     */
    private static boolean checkSystemPermission(Context context) {
        boolean result = false;
        PackageManager packagemanager = context.getPackageManager();
        PackageInfo packageinfo = null;
        String packName = context.getPackageName();
        try {
            packageinfo = packagemanager.getPackageInfo(packName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        ApplicationInfo appInfo = null;
        if (packageinfo != null) {
            appInfo = packageinfo.applicationInfo;
        }
        if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            result = true;
        }
        return result;
    }

    private static boolean checkInstallPermission(Context context) {
        // Granted means the permission is held by this process or by the current IPC caller.
        return context
                .checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports a silent install result: it posts a message to mHandler and broadcasts
     * ACTION_SILIENT_INSTALL_RESULT with the return code. The package name sent is the one given
     * at construction, not the one the callback receives.
     */
    private class PackageInstallObserver extends IPackageInstallObserver.Stub {
        private String pkgName;

        public PackageInstallObserver(String packageName) {
            this.pkgName = packageName;
        }

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            Message msg = mHandler.obtainMessage(returnCode, pkgName);
            mHandler.sendMessage(msg);
            Intent intent = new Intent(ACTION_SILIENT_INSTALL_RESULT);
            intent.putExtra(KEY_RESULT_PACKAGENAME, pkgName);
            intent.putExtra(KEY_RESULT_RETURNCODE, returnCode);
            mLauncher.sendBroadcast(intent);
        }
    }

    /**
     * Returns true as soon as the install is handed to ShellUtil; the outcome arrives later
     * through PackageInstallObserver.
     */
    private boolean autoInstallPackageBySh(String pkgName, File file) {
        if (file == null || (!file.exists() && !file.isFile())) {
            return false;
        }
        ShellUtil.installSilent(file.getPath(),
                new PackageInstallObserver(pkgName));
        return true;
    }

    @SuppressWarnings("unused")
    private String installFailed(String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return "";
        }
        String ret = "";
        List<ShortcutInfo> list = mLauncher.getRecommendItem(pkgName);
        List<LauncherAppWidgetInfo> widgetList = mLauncher
                .getRecommendWidgets(pkgName);
        if ((list == null || list.isEmpty())
                && (widgetList == null || widgetList.isEmpty())) {
            return "";
        }
        if (list != null) {
            for (ShortcutInfo current : list) {
                if (current != null && current.installLock) {
                    current.installLock = false;
                    current.isStartDownload = true;
                    current.isDownloadPause = true;
                    current.notifyRecommendStatusChange();
                    pauseDownload(current.intent);
                    ret += current.title.toString() + " ";
                }
            }
        }
        if (widgetList != null) {
            for (LauncherAppWidgetInfo widget : widgetList) {
                if (widget.installLock) {
                    widget.installLock = false;
                    widget.isStartDownload = true;
                    widget.isDownloadPause = true;
                    widget.notifyRecommendStatusChange();
                    ret += widget.label.toString() + " ";
                }
            }
        }

        return ret;
    }

    /**
     * Acts only when forceInstall is set: if the package looked up is absent and silent install is
     * possible, the bundled APK asset is copied to getDownloadPath. The copy is not installed
     * here.
     */
    public void apkInstall(boolean forceInstall) {
        if (forceInstall) {
            PackageInfo pkginfo = null;
            try {
                pkginfo = mLauncher.getPackageManager().getPackageInfo(
                        "com.lenovo.lelockscreen", 0);
            } catch (Exception e) {

            }
            if (forceInstall || pkginfo == null) {
                if (pkginfo == null && canSilentIntall(mLauncher)) {
                    dumpRawOrAssetsToFile(mLauncher, APK_PATH,
                            getDownloadPath());
                }
            }

        }
    }

    /**
     * A fixed hidden directory under external storage; that directory must already exist, since
     * createNewFile does not create parent directories.
     */
    public String getDownloadPath() {
        String path = Environment.getExternalStorageDirectory()
                + "/.IdeaDesktopHD/RecommandedgGame.apk";
        return path;
    }

    /**
     * Replaces any existing file, then streams the asset into it. Any exception, such as a missing
     * asset or directory, makes it return an empty string instead of the path.
     */
    public static String dumpRawOrAssetsToFile(Context ctx, String resid,
            String path) {
        AssetManager am = ctx.getResources().getAssets();
        try {
            File fileSrt = new File(path);
            if (fileSrt.exists()) {
                fileSrt.delete();
            }
            fileSrt.createNewFile();

            copyFile(am.open(resid), path);
        } catch (final Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1, then flushes. Both streams are closed in
     * finally, which also closes the caller's stream through the buffered wrapper; any open, read,
     * write or close error makes it return false.
     */
    public static boolean copyFile(InputStream in, String des) {
        boolean res = true;
        BufferedInputStream bufferedInput = null;
        FileOutputStream fileOutput = null;
        try {
            byte[] buf = new byte[2048];
            int len = 0;
            bufferedInput = new BufferedInputStream(in);
            fileOutput = new FileOutputStream(des);
            while ((len = bufferedInput.read(buf)) != -1) {
                fileOutput.write(buf, 0, len);
            }
            fileOutput.flush();
        } catch (FileNotFoundException e) {
            res = false;
            e.printStackTrace();
        } catch (IOException e) {
            res = false;
            e.printStackTrace();
        } finally {
            try {
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                res = false;
                e.printStackTrace();
            }
        }
        return res;
    }
	
	/**
	 * One call removes the receiver from both filters registered in the constructor; a second call
	 * throws IllegalArgumentException because the receiver is no longer registered.
	 */
	public void onDestory() {
        mLauncher.unregisterReceiver(mRequestAppReceiver);
    }
	
}
