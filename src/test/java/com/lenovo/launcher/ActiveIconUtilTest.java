/*
 * Checks that ActiveIconUtil chooses the view by package name. The calendar package gets a live
 * CalendarIcon, while the desk clock gets an ImageView showing the same bitmap instance set on the
 * ShortcutInfo.
 */
package com.lenovo.launcher;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.launcher.activeicon.CalendarIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveIconUtilTest {

    @Test
    public void calendarAppsGetTheLiveCalendarOthersTheirIcon() {
        // A set-up activity supplies the context the icon views are built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IconCache iconCache = LauncherAppState.getInstance().getIconCache();
        ShortcutInfo info = new ShortcutInfo();
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        info.setIcon(icon);

        View calendar = ActiveIconUtil.getActiveIconView(activity, "com.android.calendar", info,
                iconCache);
        assertTrue(calendar instanceof CalendarIcon);

        View clock = ActiveIconUtil.getActiveIconView(activity, "com.android.deskclock", info,
                iconCache);
        // assertSame rather than equals: the shortcut's bitmap is shown as that same object.
        assertSame(icon, ((FastBitmapDrawable) ((ImageView) clock).getDrawable()).getBitmap());
    }
}
