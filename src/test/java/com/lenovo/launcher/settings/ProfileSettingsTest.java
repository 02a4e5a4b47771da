package com.lenovo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.launcher.backup.ProfileReceiverTest;
import com.lenovo.launcher.customui.BackupAndRestoreProcessUtil;
import com.lenovo.launcher.customui.LeDialog;
import com.lenovo.launcherhdmarket.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * Local backup from the backup screen: confirmed in the dialog, written by the backup service,
 * then shown as the latest backup.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @After
    public void tearDown() {
        ProfileReceiverTest.deleteProfiles();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localBackupIsWrittenAndShownAsTheLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileSettings settings = Robolectric.buildActivity(ProfileSettings.class).setup().get();
        idle();
        Preference backup = settings.findPreference("pref_local_backup");
        assertEquals(app.getString(R.string.no_profile_num), backup.getSummary());

        Shadows.shadowOf(app).clearStartedServices(); // those of the app's start
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == backup) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        idle();
        ((LeDialog) ShadowDialog.getLatestDialog()).getLePositiveButton().performClick();

        // The service does the work on its own thread and reports back by broadcast
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BackupAndRestoreService.class.getName(), start.getComponent().getClassName());
        BackupAndRestoreService service = Robolectric.buildService(BackupAndRestoreService.class, start)
                .create().startCommand(0, 1).get();
        Field thread = BackupAndRestoreService.class.getDeclaredField("mUpdateThread");
        thread.setAccessible(true);
        Shadows.shadowOf(((HandlerThread) thread.get(service)).getLooper()).idle();
        idle();

        assertTrue(backup.getSummary().toString().startsWith(
                app.getString(R.string.lastest_backup_tips, "").trim()));
    }

    @Test
    public void aBackupProgressSentByAnotherAppShowsNoDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ProfileSettings.class).setup();
        idle();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);

        app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("com.lenovo.launcher.Intent.ACTION_LOCAL_BACKUP")
                        .putExtra("extra_process_util", new BackupAndRestoreProcessUtil()));
        idle();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
