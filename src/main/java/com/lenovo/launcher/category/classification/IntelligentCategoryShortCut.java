/*
 * Activity with no visible UI that returns a category shortcut as its result and finishes at once.
 */
package com.lenovo.launcher.category.classification;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;

import com.lenovo.launcher.R;

public class IntelligentCategoryShortCut extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This inner intent is what the shortcut fires: a custom action aimed at this package's
        // Launcher class, with the label given both as a resource id and as a resource name.
        Intent intent = new Intent("com.lenovo.launcher.classification");
        intent.putExtra("lenovo.intent.extra.shortcut.LABEL_RESOURCE",
        		R.string.category_string_hide);
        
        intent.setClassName(getPackageName(), "com.lenovo.launcher.Launcher");
        intent.putExtra("lenovo.intent.extra.LABEL_RESNAME",
        		getResources().getResourceName(
        				R.string.category_string_hide));
        
        // The outer intent carries the standard shortcut extras: the target intent, the display
        // name and the icon resource.
        Intent localIntent2 = new Intent();
        localIntent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        localIntent2.putExtra(Intent.EXTRA_SHORTCUT_NAME,
        		getString(R.string.category_string_hide));
        localIntent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_shortcut_category));
        setResult(RESULT_OK, localIntent2);
        finish();
    }
}
