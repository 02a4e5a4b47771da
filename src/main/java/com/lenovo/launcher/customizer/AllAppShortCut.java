/*
 * Serves two roles and finishes immediately in both, so no screen is shown. When launched to
 * create a shortcut, it returns a shortcut intent with the all-apps label and icon. Any other
 * launch broadcasts an action.
 */
package com.lenovo.launcher.customizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lenovo.launcher.Utilities;
import com.lenovo.launcherhdmarket.R;

public class AllAppShortCut extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) 
		{
			final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			// The shortcut targets this same activity with ACTION_MAIN, so tapping it later takes
			// the broadcast branch.
			shortcutIntent.setClassName(this, getClass().getName());

			final Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.all_app));
			
			Bitmap icon = Utilities.getCustomFolderIcon(R.drawable.allapp_icon);
			
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			
			setResult(RESULT_OK, intent);
			finish();
		}else
		{
			Intent intent = new Intent("com.lenovo.action.ACTION_START_ALL_APP");
			sendBroadcast(intent);
			finish();
		}
	}
}
