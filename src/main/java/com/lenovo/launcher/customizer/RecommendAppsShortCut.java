package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lenovo.launcher.Utilities;
import com.lenovo.launcherhdmarket.R;

/**
 * The "recommended apps" shortcut of the widget list. Asked for a shortcut it returns one that
 * starts itself; started from that shortcut it broadcasts ACTION_START_RECOMMEND_APPS, for the
 * Launcher to show its RecommendAppsView, and closes without UI.
 */
public class RecommendAppsShortCut extends Activity {
	public static final String ACTION_START_RECOMMEND_APPS =
			"com.lenovo.action.ACTION_START_RECOMMEND_APPS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			// The shortcut points back at this activity, so launching it takes the broadcast
			// branch.
			shortcutIntent.setClassName(this, getClass().getName());

			final Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.recommend_apps));
			Bitmap icon = Utilities.getCustomFolderIcon(R.drawable.recommend_apps);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			setResult(RESULT_OK, intent);
		} else {
			sendBroadcast(new Intent(ACTION_START_RECOMMEND_APPS));
		}
		// Both branches finish at once; the activity has no layout to show.
		finish();
	}
}
