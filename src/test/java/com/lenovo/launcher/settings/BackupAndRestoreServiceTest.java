/*
 * Drives BackupAndRestoreService under Robolectric with hand-built start intents and checks the
 * finished broadcasts it sends for local backup and restore. Each test first counts the broadcasts
 * already sent. It then starts the service with a message type, a process type and a time packed
 * into a BackupAndRestoreProcessUtil, and polls until a matching broadcast appears after that
 * count. The favorites table of the launcher provider is the shared state: one test fills it,
 * backs it up, empties it and restores it, while the other feeds a broken profile, a missing
 * profile and removed storage. Profiles left on storage are deleted after each test, so files from
 * one run never reach the next.
 */
package com.lenovo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.backup.ProfileReceiverTest;
import com.lenovo.launcher.customui.BackupAndRestoreProcessUtil;
import com.lenovo.launcher.customui.BackupAndRestoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Local backup and restore as the settings start them: the service writes the profile of the
 * desktop, and restores it, reporting the result by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreServiceTest {

    /**
     * Application of the Robolectric run, fetched again before each test; its shadow records every
     * broadcast the service sends, which await reads.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Storage is marked mounted so the backup can be written; the failure test later switches
        // it to removed on its own.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The backup folders live on external storage, which outlives a single test, so the .lbk
        // files are removed here.
        ProfileReceiverTest.deleteProfiles();
    }

    /**
     * Builds the service with the two extras it reads and runs one start command after create(),
     * as the system would. Callers wait with await instead of checking at once, because the result
     * arrives by broadcast.
     */
    private void start(int msgType, int processType, String time) {
        BackupAndRestoreProcessUtil util = new BackupAndRestoreProcessUtil();
        util.setProcessType(processType);
        util.setTime(time);
        Robolectric.buildService(BackupAndRestoreService.class, new Intent()
                .putExtra("extra_cloud_msg_type", msgType).putExtra("extra_process_util", util))
                .create().startCommand(0, 1);
    }

    /** The last broadcast of the action sent since the given count of broadcasts. */
    private Intent await(String action, int since) throws InterruptedException {
        // Polls up to 500 rounds with a 20 ms sleep each, so roughly ten seconds in all. Each
        // round first runs queued main-looper work so that posted broadcasts actually get sent.
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
            // Scans newest first and stops at since, so a broadcast of the same action from an
            // earlier start is never taken. For example, with since 3 and five sent, only indices
            // 4 and 3 are checked.
            for (int j = sent.size() - 1; j >= since; j--) {
                if (action.equals(sent.get(j).getAction())) {
                    return sent.get(j);
                }
            }
            Thread.sleep(20);
        }
        // Reached only when the action never shows up within the polling window.
        throw new AssertionError("no broadcast " + action);
    }

    /**
     * A finished intent without the bundle counts as fail type 0, which none of the assertions
     * here expect.
     */
    private static int failType(Intent finished) {
        Bundle bundle = finished.getBundleExtra("extra_process_bundle");
        return bundle == null ? 0 : bundle.getInt("fail_type");
    }

    /**
     * The service sends the util back as a parcelable; it carries the result type and, after a
     * backup, the time that names the written file.
     */
    private static BackupAndRestoreProcessUtil util(Intent finished) {
        return finished.getParcelableExtra("extra_process_util");
    }

    private int favorites() {
        // Counts the rows of the favorites table and closes the cursor before returning the count.
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void localBackupIsRestoredAlsoFromTheOlderBackupFolder() throws Exception {
        // The activity is registered with a MAIN filter so that the intent stored in the row names
        // an app the package manager knows.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Notes");
        ShadowPackageManager pm = Shadows.shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(notes);
        pm.addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_MAIN));
        // A single row is enough: the final favorites() count of 1 shows that it came back and
        // that nothing else was added.
        ContentValues v = new ContentValues();
        v.put("_id", 1);
        v.put("title", "Notes");
        v.put("intent", Intent.makeMainActivity(notes).toUri(0));
        v.put("container", -100);
        v.put("screen", 0);
        v.put("cellX", 2);
        v.put("cellY", 1);
        v.put("itemType", 0);
        mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);

        // Any broadcast sent before this start is ignored by await.
        int sent = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        start(1, 0, "0");
        Intent backedUp = await(BackupAndRestoreUtil.ACTION_LOCAL_BACKUP_FINISHED, sent);
        // A successful backup is expected to report result type 1, and the time in the returned
        // util names the file.
        assertEquals(1, util(backedUp).getResultType());
        String time = util(backedUp).getTime();
        // The backup is expected in the HD folder under the name <time>.lbk.
        File lbk = new File(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, time + ".lbk");
        assertTrue(lbk.isFile());

        // A profile of the older (non-HD) build lies in the other folder.
        File older = new File(BackupAndRestoreUtil.LOCAL_BACKUP_DIR, time + ".lbk");
        // mkdirs runs first because renameTo fails when the target folder does not exist.
        older.getParentFile().mkdirs();
        assertTrue(lbk.renameTo(older));
        // Emptying the table means the later count of 1 can come only from the restore.
        mApp.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);

        sent = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        // The restore is started with the time from the backup, so the service must find
        // <time>.lbk, which now sits only in the older folder.
        start(3, 1, time);
        Intent restored = await(BackupAndRestoreUtil.ACTION_LOCAL_RESTORE_FINISHED, sent);
        assertEquals(1, util(restored).getResultType());
        assertEquals(1, favorites());
    }

    @Test
    public void failuresAreReportedWithTheirType() throws Exception {
        // A file under the name the restore looks for, whose contents are not a profile.
        File broken = new File(BackupAndRestoreUtil.LOCAL_BACKUP_DIR_HD, "5.lbk");
        broken.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a profile".getBytes("UTF-8"));
        out.close();

        int sent = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        start(3, 1, "5");
        Intent restored = await(BackupAndRestoreUtil.ACTION_LOCAL_RESTORE_FINISHED, sent);
        assertEquals(2, util(restored).getResultType());
        // For this unreadable file the test expects result type 2 with fail type 9.
        assertEquals(9, failType(restored));

        sent = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        // No 6.lbk exists anywhere, and fail type 2 is expected for it.
        start(3, 1, "6");
        assertEquals(2, failType(await(BackupAndRestoreUtil.ACTION_LOCAL_RESTORE_FINISHED, sent)));

        // With storage removed, a backup is expected to report fail type 1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        sent = Shadows.shadowOf(mApp).getBroadcastIntents().size();
        start(1, 0, "0");
        assertEquals(1, failType(await(BackupAndRestoreUtil.ACTION_LOCAL_BACKUP_FINISHED, sent)));
    }
}
