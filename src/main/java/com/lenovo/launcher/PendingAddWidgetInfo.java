package com.lenovo.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcelable;

/**
 * A system app widget picked from the widget list, before it is bound and placed. The widget
 * list passes no configuration data (mimeType and data are null).
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {
    int previewImage;
    int icon;

    public PendingAddWidgetInfo(AppWidgetProviderInfo i, String dataMimeType, Parcelable data) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        componentName = i.provider;
        // Both are resource ids in the provider's package; previewImage is 0 when the provider
        // declares no preview.
        previewImage = i.previewImage;
        icon = i.icon;
    }
}
