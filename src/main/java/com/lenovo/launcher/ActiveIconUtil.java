package com.lenovo.launcher;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.launcher.activeicon.ActiveIconApps;
import com.lenovo.launcher.activeicon.CalendarIcon;

/**
 * Builds the live icon view shown inside an ActiveIconView.
 */
public class ActiveIconUtil {

    /**
     * A live calendar (weekday and day of month) for the calendar apps of
     * ActiveIconApps.CALENDAR_APP; any other app gets its plain icon.
     */
    public static View getActiveIconView(Context context, String packageName, ShortcutInfo info,
            IconCache iconCache) {
        // Packages are matched exactly, and the first calendar package that matches wins; the icon
        // cache is not used for it.
        for (String pkg : ActiveIconApps.CALENDAR_APP) {
            if (pkg.equals(packageName)) {
                return new CalendarIcon(context);
            }
        }
        // Every other app gets a plain ImageView that shows its cached icon at the time of the
        // call.
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(new FastBitmapDrawable(info.getIcon(iconCache)));
        return icon;
    }
}
