/*
 * Dialog on LeDialog's layout that shows text in the inherited message view, which is made visible
 * when text is set, and wires buttons so each click dismisses the dialog before reporting.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class LeAlertDialog extends LeDialog {

	
	public LeAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setLeMessage(CharSequence message) {
		mMessageView.setVisibility(View.VISIBLE);
		mMessageView.setText(message);
	}

	public void setLeMessage(int messageID) {
		mMessageView.setVisibility(View.VISIBLE);
		mMessageView.setText(messageID);
	}

	@Override
	protected void setButtonListener(Button btn, final DialogInterface.OnClickListener listener, final int which) {
	    btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onClick(LeAlertDialog.this, which);
                }
            }
        });
	}
	
}
