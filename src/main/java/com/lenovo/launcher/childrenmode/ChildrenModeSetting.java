/*
 * Password-protected settings screen for children mode. On start it loads the stored password and
 * shows the check keypad. A matching entry opens a settings screen with four buttons: edit the
 * chosen apps, reset the password, close, or close with result code 1002. A wrong entry shows an
 * error toast and keeps the keypad. Each screen is built by calling setContentView and, where
 * needed, placing fragments into containers of the new layout, so switching screens discards the
 * previous views.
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
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

public class ChildrenModeSetting extends Activity {
    public static final String CHILDREN_MODE_GUIDE = "ChildrenModeSetting";

    /**
     * Cached copy of the stored password; a reset updates it so later checks compare against the
     * new value without rereading preferences.
     */
    String mPassword = null;
    /**
     * One toast is reused, so a new message replaces the text of the one already showing instead
     * of queueing behind it.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setTheme(com.lenovo.launcherhdmarket.R.style.Theme_LeLauncher_DeviceDefaultLight);
        super.onCreate(savedInstanceState);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        mPassword = settings.getString(ChildrenModeGuide.CHILDREN_MODE_PASSWORD, null);
        showCheckPasswordView();
    }
    
    private void showMSG(int strId) {
        if (toast == null) {
            toast = Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(getString(strId));
        }
        toast.show();
    }

    /**
     * Rebuilds the settings layout and wires its four buttons each time it is shown, including
     * after returning from the chooser or the reset screen.
     */
    private void showSettingView() {
        setContentView(com.lenovo.launcherhdmarket.R.layout.children_mode_setting);
        View mSettingButton_1 = findViewById(com.lenovo.launcherhdmarket.R.id.setting_1);
        mSettingButton_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseAppView();
            }
        });

        View mSettingButton_2 = findViewById(com.lenovo.launcherhdmarket.R.id.setting_2);
        mSettingButton_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetPasswordView();
            }
        });

        View mSettingButton_3 = findViewById(com.lenovo.launcherhdmarket.R.id.setting_3);
        mSettingButton_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller the default result,
                // RESULT_CANCELED.
                finish();
            }
        });

        View mSettingButton_4 = findViewById(com.lenovo.launcherhdmarket.R.id.setting_4);
        mSettingButton_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1002 lets the caller tell this exit apart from the plain close
                // above.
                ChildrenModeSetting.this.setResult(1002);
                ChildrenModeSetting.this.finish();
            }
        });
    }

    private void showCheckPasswordView() {
        setContentView(com.lenovo.launcherhdmarket.R.layout.children_mode_password_view);

        CallbackListener checkPasswordListener = new CallbackListener() {

            @Override
            public void onCallback(String pw) {
                // If no password was stored, mPassword is null and no entry can match, so the
                // settings stay locked.
                if (mPassword != null && mPassword.equals(pw)) {
                    showSettingView();
                } else {
                    showMSG(com.lenovo.launcherhdmarket.R.string.error_pw);
                }
            }
        };

        ChildrenPasswordCheckFragment mPasswordFragment = ChildrenPasswordCheckFragment.newInstance();
        // needBack false keeps the keypad's back button at its layout default and leaves the title
        // unchanged.
        mPasswordFragment.init(false, checkPasswordListener);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_guide_password, mPasswordFragment);
        ft.commit();
    }

    private void showResetPasswordView() {
        setContentView(com.lenovo.launcherhdmarket.R.layout.children_mode_password_view);

        CallbackListener listener = new CallbackListener() {

            @Override
            public void onCallback(String pw) {
                // A null pw leaves the stored password and the cache untouched; in both cases the
                // settings screen comes back.
                if (pw != null) {
                    SharedPreferences password = PreferenceManager.getDefaultSharedPreferences(ChildrenModeSetting.this);
                    SharedPreferences.Editor editor = password.edit();
                    editor.putString(ChildrenModeGuide.CHILDREN_MODE_PASSWORD, pw);
                    editor.commit();
                    mPassword = pw;
                    showMSG(R.string.reset_pw_success);
                }
                showSettingView();
            }
        };

        ChildrenPasswordResetFragment mPasswordFragment = ChildrenPasswordResetFragment.newInstance();
        mPasswordFragment.init(true, listener);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_guide_password, mPasswordFragment);
        ft.commit();
    }

    private void showChooseAppView() {
        setContentView(com.lenovo.launcherhdmarket.R.layout.children_mode_choose_app_view);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_applist, new ChildrenModeChooseApp.ChildrenAppListFragment());
        ft.replace(com.lenovo.launcherhdmarket.R.id.children_all_applist, new ChildrenModeChooseApp.AllAppListFragment());
        ft.commit();

        Button mConfirmButton = (Button) findViewById(com.lenovo.launcherhdmarket.R.id.choose_confirm_icon);
        // INVISIBLE keeps the button's space in the layout, unlike GONE in the guide.
        mConfirmButton.setVisibility(View.INVISIBLE);

        Button mBackButton = (Button) findViewById(com.lenovo.launcherhdmarket.R.id.choose_back);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back rebuilds the settings screen, discarding the chooser views.
                showSettingView();
            }
        });
    }
}
