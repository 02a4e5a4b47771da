/*
 * First-run setup screen for children mode. It reads the stored password from default shared
 * preferences; if that password has exactly four characters, it goes straight to choosing apps,
 * otherwise it first shows a keypad to set one. The password callback saves the code and then
 * opens the app chooser. Confirming the chooser stores the guide flag as 1, returns result code
 * 1001 and closes the activity.
 */
package com.lenovo.launcher.childrenmode;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lenovo.launcherhdmarket.R;

public class ChildrenModeGuide extends Activity {
    /**
     * Preference key for the int flag written when the guide is confirmed.
     */
    public static final String CHILDREN_MODE_GUIDE = "ChildrenModeGuide";
    /**
     * Preference key for the stored password, also read and written by ChildrenModeSetting.
     */
    public static final String CHILDREN_MODE_PASSWORD = "childrenModePassWord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setTheme(com.lenovo.launcherhdmarket.R.style.Theme_LeLauncher_DeviceDefaultLight);
        super.onCreate(savedInstanceState);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String mPassword = settings.getString(CHILDREN_MODE_PASSWORD, null);

        // The stored value must be exactly PASSWORD_MAX_NUMBER (4) characters long; a missing or
        // differently sized value sends the user to set a new one.
        if (mPassword != null && mPassword.length() == ChildrenPasswordCheckFragment.PASSWORD_MAX_NUMBER) {
            showChooseAppView();
        } else {
            showPasswordView();
        }
    }

    private void showPasswordView() {
        setContentView(com.lenovo.launcherhdmarket.R.layout.children_mode_password_view);

        CallbackListener listener = new CallbackListener() {

            @Override
            public void onCallback(String pw) {
                SharedPreferences password = PreferenceManager.getDefaultSharedPreferences(ChildrenModeGuide.this);
                SharedPreferences.Editor editor = password.edit();
                editor.putString(CHILDREN_MODE_PASSWORD, pw);
                // commit writes synchronously, so the password is already saved when the chooser
                // is shown.
                editor.commit();

                showChooseAppView();
            }
        };
        ChildrenPasswordResetFragment mPasswordFragment = ChildrenPasswordResetFragment.newInstance();
        mPasswordFragment.init(false, listener);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_guide_password, mPasswordFragment);
        ft.commit();
    }

    private void showChooseAppView() {
        // setContentView replaces the whole layout, so the chooser fragments go into containers of
        // the new layout.
        setContentView(com.lenovo.launcherhdmarket.R.layout.children_mode_choose_app_view);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_applist, new ChildrenModeChooseApp.ChildrenAppListFragment());
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_all_applist, new ChildrenModeChooseApp.AllAppListFragment());
        ft.commit();

        Button mConfirmButton = (Button) findViewById(com.lenovo.launcherhdmarket.R.id.choose_back);
        // The back button is hidden in the guide; the confirm button is the only control wired
        // here.
        mConfirmButton.setVisibility(View.GONE);
        
        mConfirmButton = (Button) findViewById(com.lenovo.launcherhdmarket.R.id.choose_confirm_icon);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences password = PreferenceManager.getDefaultSharedPreferences(ChildrenModeGuide.this);
                SharedPreferences.Editor editor = password.edit();
                editor.putInt(CHILDREN_MODE_GUIDE, 1);
                editor.commit();
                // Result code 1001 tells the calling activity that the guide was completed.
                ChildrenModeGuide.this.setResult(1001);
                ChildrenModeGuide.this.finish();
            }
        });
    }
}
