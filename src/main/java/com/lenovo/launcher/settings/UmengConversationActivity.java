package com.lenovo.launcher.settings;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.launcher.settings2.UmengConversationFragment;

/**
 * The feedback screen of the phone settings; it shows the same feedback form as the pad pane.
 */
public class UmengConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the form itself, and adding it again would
        // stack a second copy.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new UmengConversationFragment()).commit();
        }
    }
}
