/*
 * Resolves this app's own ACTION_CREATE_SHORTCUT handler, runs it under Robolectric and reads the
 * result it sets before finishing.
 */
package com.lenovo.launcher.category.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The "intelligent classification" entry of the shortcut picker returns a shortcut that opens the
 * launcher's classification view.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentCategoryShortCutTest {

    @Test
    public void pickerGetsAShortcutToTheClassificationView() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so the assertion checks that its manifest
        // routes the shortcut picker to IntelligentCategoryShortCut.
        Intent pick = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(pick, 0);
        assertEquals(IntelligentCategoryShortCut.class.getName(), entry.activityInfo.name);

        // setup runs the activity through its start-up, during which it sets RESULT_OK and
        // finishes with no user input.
        Activity activity = Robolectric.buildActivity(IntelligentCategoryShortCut.class, pick).setup().get();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        Intent result = shadow.getResultIntent();
        // The shortcut's own intent carries the classification action and targets the Launcher
        // class; its label is the category_string_hide string.
        Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.lenovo.launcher.classification", open.getAction());
        assertEquals("com.lenovo.launcher.Launcher", open.getComponent().getClassName());
        assertEquals(app.getString(com.lenovo.launcher.R.string.category_string_hide),
                result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
