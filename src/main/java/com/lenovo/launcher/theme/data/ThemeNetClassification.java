/*
 * A net theme entry that stands for a category: clicking it opens the classification screen
 * instead of a single theme, passing the bannerId info and the display name as extras.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ThemeNetClassification extends ThemeNet{
    public ThemeNetClassification(String identity) {
        super(identity);
    }

    @Override
    public void onContentClick(Context context, Manager.ContentType contentType) {
        Intent intent = new Intent(
                "com.lenovo.launcher.action.NET_THEME_CLASSIFICATION");
        Bundle extras = new Bundle();
        extras.putString("bannerId", getInfo("bannerId"));
        extras.putString("name", mName);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
