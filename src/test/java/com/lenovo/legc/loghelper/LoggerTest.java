/*
 * Writes two messages through LogHelper and reads back the one log file under legc/log/<package>
 * on external storage, expecting one line per message in the order written, each ending with the
 * [LauncherBackup] tag and the message.
 */
package com.lenovo.legc.loghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.lenovo.launcher.customui.LogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup log: each message goes to a log file of the app on external storage, appended.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Sets the static field named instance to null by reflection, so the next getInstance builds a
     * new object.
     */
    private static void reset(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void messagesAreAppendedToTheAppsLogFile() throws Exception {
        // Both are process-wide and keep the first storage they saw; start as a new process.
        reset(Logger.class);
        reset(LogHelper.class);
        Application app = RuntimeEnvironment.getApplication();

        LogHelper.getInstance(app).writeLogger("restore, entries size:3");
        LogHelper.getInstance(app).writeLogger("restore, valueList size:2");

        // Exactly one file is expected, so both messages must have gone to the same file.
        File dir = new File(Environment.getExternalStorageDirectory(), "legc/log/" + app.getPackageName());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(files[0]));
        for (String line; (line = reader.readLine()) != null;) {
            lines.add(line);
        }
        reader.close();
        assertEquals(2, lines.size());
        // Only the end of each line is checked, so any prefix before the tag is free; the line
        // itself is the failure message.
        assertTrue(lines.get(0), lines.get(0).endsWith("[LauncherBackup] restore, entries size:3"));
        assertTrue(lines.get(1), lines.get(1).endsWith("[LauncherBackup] restore, valueList size:2"));
    }
}
