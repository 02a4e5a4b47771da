/*
 * Builds a feedback form in code: a text field that takes all spare height above a full-width send
 * button. A tap on the button trims the text and, if anything is left, sends it as plain text
 * through a chooser of apps that accept ACTION_SEND. The subject is the feedback title followed by
 * the package version, and the field is cleared once the chooser is started.
 */
package com.lenovo.launcher.settings2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

/**
 * Feedback form: the typed text is handed, with the app version in the subject, to an app of the
 * user's choice (mail, messaging) to send.
 */
public class UmengConversationFragment extends BaseFragment implements View.OnClickListener {
    private EditText mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mInput = new EditText(context);
        mInput.setHint(R.string.feedback_hint);
        mInput.setGravity(Gravity.TOP);
        // Height 0 with weight 1 makes the field fill whatever height the button leaves.
        layout.addView(mInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button send = new Button(context);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(this);
        layout.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onClick(View v) {
        String text = mInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (text.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_title) + " "
                + SettingsValue.getPackageVersion(getActivity()));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.settings_feedback_title)));
        // Cleared as soon as the chooser starts, whether or not the user goes on to send the text.
        mInput.setText("");
    }
}
