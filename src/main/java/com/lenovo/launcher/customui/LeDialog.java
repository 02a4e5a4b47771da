package com.lenovo.launcher.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

/**
 * The launcher's dialog frame: a title, an optional message, a content view and up to two
 * buttons. Rows stay hidden until they are given something to show.
 */
public class LeDialog extends Dialog {

	private TextView mTitleView;
	protected TextView mMessageView;
	private FrameLayout mContentFrame;
	private Button mPositiveButton;
	private Button mNegativeButton;

	public LeDialog(Context context, int theme) {
		super(context, theme);
		// The title row is in the layout, so the window's own title is turned off, before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.le_dialog);
		mTitleView = (TextView) findViewById(R.id.le_dialog_title);
		mMessageView = (TextView) findViewById(R.id.le_dialog_message);
		mContentFrame = (FrameLayout) findViewById(R.id.le_dialog_content);
		mPositiveButton = (Button) findViewById(R.id.le_dialog_positive);
		mNegativeButton = (Button) findViewById(R.id.le_dialog_negative);
	}

	/**
	 * 0 means no title and leaves the current one.
	 */
	public void setLeTitle(int titleId) {
		// A title once shown is never hidden again by this method.
		if (titleId != 0) {
			mTitleView.setText(titleId);
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	public void setLeContentView(View view) {
		// One content view at a time: a new one replaces the one before.
		mContentFrame.removeAllViews();
		mContentFrame.addView(view);
	}

	public void setLePositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setupButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setLeNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setupButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	public Button getLePositiveButton() {
		return mPositiveButton;
	}

	public Button getLeNegativeButton() {
		return mNegativeButton;
	}

	/**
	 * Setting a button also shows it; with a null listener the button does nothing when clicked.
	 */
	private void setupButton(Button btn, CharSequence text, DialogInterface.OnClickListener listener, int which) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		setButtonListener(btn, listener, which);
	}

	/**
	 * A click runs the listener and leaves the dialog open; subclasses decide about dismissing.
	 */
	protected void setButtonListener(Button btn, final DialogInterface.OnClickListener listener, final int which) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, as with AlertDialog listeners.
					listener.onClick(LeDialog.this, which);
				}
			}
		});
	}
}
