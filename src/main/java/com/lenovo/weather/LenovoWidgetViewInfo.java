/*
 * Holds a pending launcher item for a widget, with its package, class and preview image. When the
 * item is saved, onAddToDatabase puts previewImage under iconResource, the class name under title
 * and the package name under uri, and leaves out any name that is null.
 */
package com.lenovo.weather;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;

import com.lenovo.launcher.LauncherAppWidgetHostView;
import com.lenovo.launcher.PendingAddItemInfo;

public class LenovoWidgetViewInfo extends PendingAddItemInfo {

    public String packageName;
    public String className;
    public int previewImage;
    // leos gadget
    public LauncherAppWidgetHostView hostview;
    public Drawable iconDrawable;

    public LenovoWidgetViewInfo() {
        itemType = 7;
    }

    /**
     * hostview is not copied, so the copy starts with a null hostview.
     */
    public LenovoWidgetViewInfo(LenovoWidgetViewInfo info) {
        super(info);
        className = info.className;
        packageName = info.packageName;
        previewImage = info.previewImage;
        iconDrawable = info.iconDrawable;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("iconResource", previewImage);
        if (className != null) {
            values.put("title", className);
        }
        if (packageName != null) {
            values.put("uri", packageName);
        }
    }

    String getPackageName() {
        return packageName;
    }
}
