/*
 * Shows a four-digit keypad dialog that guards the hidden-apps screen. The code stored under
 * HIDDENAPPSPW in the default shared preferences decides the starting State. Digit and backspace
 * keys all feed setPassword, which keeps the entered digits and the four highlighted dots in step.
 * On the fourth digit it acts according to mState: it saves a first code, checks an unlock, checks
 * the old code before a change, or saves the new code. Success opens HiddenAppsMainFragment and
 * clears isQuit, so onDestroy restores the launcher only when the dialog closes without unlocking.
 */
package com.lenovo.launcher;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

public class HiddenAppsPassWordFragment extends DialogFragment implements
		OnClickListener {
	
	/**
	 * The four dot images; dot n is highlighted exactly while at least n digits have been entered.
	 */
	private ImageView mPassword_1 = null;
	private ImageView mPassword_2 = null;
	private ImageView mPassword_3 = null;
	private ImageView mPassword_4 = null;
	
	private TextView pwTitle = null;

	private LinearLayout frame = null;
	private LinearLayout frame_input = null;
	private RelativeLayout frame_button = null;

	public static final String HIDDENAPPSPW = "hiddenAppsPW";
	public static final int PASSWORD_MAX_NUMBER = 4;
	/**
	 * Sentinel passed to setPassword by the backspace key; it is not a digit, so it cannot be
	 * mistaken for input.
	 */
	public final String BACK = "backbutton";

	/**
	 * Number of digits entered so far, kept between 0 and PASSWORD_MAX_NUMBER and equal to the
	 * length of mPassword.
	 */
	private int mPasswordFlag = 0;
	/**
	 * Digits entered so far; null rather than empty when nothing has been entered.
	 */
	private String mPassword = null;
	/**
	 * The stored code when it is exactly four characters long, otherwise null.
	 */
	private String mCorrectPassWord = null;

	private Toast toast = null;

	/**
	 * Stays true until goToMainView runs, so onDestroy can tell a plain close from a successful
	 * unlock.
	 */
	private boolean isQuit = true;

	private Launcher mLauncher;

	/**
	 * NORMAL unlocks, FIRST_SHOW sets the first code, OLD_PASSWORD checks the current code before
	 * a change, and NEW_PASSWORD saves the replacement.
	 */
	private enum State {
		NORMAL, FIRST_SHOW, OLD_PASSWORD, NEW_PASSWORD
	}

	State mState = State.NORMAL;

	public HiddenAppsPassWordFragment() {
		// Empty constructor required for dialog fragment.
	}

	public static HiddenAppsPassWordFragment newInstance() {
		HiddenAppsPassWordFragment ret = new HiddenAppsPassWordFragment();
		return ret;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a Launcher, or this cast throws ClassCastException.
		mLauncher = (Launcher) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog window is set up here, before the inflated view is returned and attached.
		Window wd = getDialog().getWindow();
		wd.requestFeature(Window.FEATURE_NO_TITLE);
		wd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置透明

		String passWord = PreferenceManager.getDefaultSharedPreferences(
				mLauncher).getString(HIDDENAPPSPW, null);

		// A stored value of any other length counts as no code at all, so the user is asked to set
		// one.
		if (passWord != null && passWord.length() == PASSWORD_MAX_NUMBER) {
			mCorrectPassWord = passWord;

			mState = State.NORMAL;
		} else {
			mCorrectPassWord = null;
			
			mState = State.FIRST_SHOW;
		}

		View rootView;

		rootView = inflater.inflate(R.layout.hidden_apps_password, null);
		// mState is decided first because init picks the title text from it.
		init(rootView);

		// Covers a dialog first created in landscape; later rotations go through
		// onConfigurationChanged.
		if (frame != null
				&& getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			frame.setOrientation(LinearLayout.HORIZONTAL);

			changeToLandscape();
		}
		return rootView;
	}

	private void init(View parentView) {
		// get button
		mPassword_1 = (ImageView) parentView.findViewById(R.id.password_1);

		mPassword_2 = (ImageView) parentView.findViewById(R.id.password_2);

		mPassword_3 = (ImageView) parentView.findViewById(R.id.password_3);

		mPassword_4 = (ImageView) parentView.findViewById(R.id.password_4);

		frame = (LinearLayout) parentView.findViewById(R.id.frame);

		frame_input = (LinearLayout) parentView.findViewById(R.id.frame_input);

		frame_button = (RelativeLayout) parentView
				.findViewById(R.id.frame_button);
		
		pwTitle = (TextView)parentView.findViewById(R.id.pw_title);
		// In FIRST_SHOW the title keeps the text given in the layout.
		if(mState == State.NORMAL){
			pwTitle.setText(R.string.input_hidden_apps_pw);
		}

		LinearLayout mResetButton = (LinearLayout) parentView.findViewById(R.id.button_reset);

		mResetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A change must start from an unlocked-style prompt; in OLD_PASSWORD or
				// NEW_PASSWORD a second press does nothing.
				if(mState == State.NORMAL){					
					mState = State.OLD_PASSWORD;
					pwTitle.setText(R.string.input_old_pw);
					resetPassword();
				}else if(mState == State.FIRST_SHOW){
					showMSG(R.string.input_initial_pw);
				}

			}
		});

		// 退格按键
		LinearLayout mBackButton = (LinearLayout) parentView.findViewById(R.id.button_back);

		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword(BACK);
			}

		});

		Button button_0 = (Button) parentView.findViewById(R.id.button_0);

		button_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("0");
			}
		});

		Button button_1 = (Button) parentView.findViewById(R.id.button_1);

		button_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("1");
			}
		});

		Button button_2 = (Button) parentView.findViewById(R.id.button_2);

		button_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("2");
			}
		});

		Button button_3 = (Button) parentView.findViewById(R.id.button_3);

		button_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("3");
			}
		});

		Button button_4 = (Button) parentView.findViewById(R.id.button_4);

		button_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("4");
			}
		});

		Button button_5 = (Button) parentView.findViewById(R.id.button_5);

		button_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("5");
			}
		});

		Button button_6 = (Button) parentView.findViewById(R.id.button_6);

		button_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("6");
			}
		});

		Button button_7 = (Button) parentView.findViewById(R.id.button_7);

		button_7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("7");
			}
		});

		Button button_8 = (Button) parentView.findViewById(R.id.button_8);

		button_8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("8");
			}
		});

		Button button_9 = (Button) parentView.findViewById(R.id.button_9);

		button_9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword("9");
			}
		});

	}

	/**
	 * Handles one key press. It moves the dot highlight and mPasswordFlag, then appends to or
	 * trims mPassword. Typing 1, 2, 3, 4 takes the flag from 0 to 4 and mPassword from "1" to
	 * "1234". Backspace after "12" leaves a flag of 1 and "1". Once the flag reaches four, the
	 * outer check ignores further keys until resetPassword or dismissal.
	 */
	private void setPassword(String num) {
		boolean isBackFlag = false;

		if (mPasswordFlag < PASSWORD_MAX_NUMBER) {
			if (BACK.equals(num)) {
				isBackFlag = true;
			}

			switch (mPasswordFlag) {
			case 0:
				// Backspace with nothing entered changes nothing, and mPassword stays null below.
				if(!isBackFlag){					
					mPassword_1.setImageResource(R.drawable.hidden_apps_pw_1_hight);
					mPasswordFlag++;
				}
				break;
			case 1:
				if(isBackFlag){					
					mPassword_1.setImageResource(R.drawable.hidden_apps_pw_1);
					mPasswordFlag--;
				}else{					
					mPassword_2.setImageResource(R.drawable.hidden_apps_pw_2_hight);
					mPasswordFlag++;
				}
				break;
			case 2:
				if(isBackFlag){					
					mPassword_2.setImageResource(R.drawable.hidden_apps_pw_2);
					mPasswordFlag--;
				}else{					
					mPassword_3.setImageResource(R.drawable.hidden_apps_pw_3_hight);
					mPasswordFlag++;
				}
				break;
			case 3:
				if(isBackFlag){					
					mPassword_3.setImageResource(R.drawable.hidden_apps_pw_3);
					mPasswordFlag--;
				}else{					
					mPassword_4.setImageResource(R.drawable.hidden_apps_pw_4_hight);
					mPasswordFlag++;
				}
				break;
			case 4:
				
				if(isBackFlag){					
					mPassword_4.setImageResource(R.drawable.hidden_apps_pw_4);
					mPasswordFlag--;
				}
				
				break;

			default:
				break;

			}

			if (isBackFlag) {
				if (mPassword != null) {
					// Removing the last digit sets null, which keeps the rule that an empty entry
					// is null, never "".
					if (mPassword.length() == 1) {
						mPassword = null;
					} else {
						mPassword = mPassword.substring(0,
								mPassword.length() - 1);
					}
				}
			} else {
				if (mPassword == null) {
					mPassword = "" + num;
				} else {
					mPassword = mPassword.concat(num);
				}
			}

			// Reached only by the fourth digit, because a backspace always lowers the flag.
			if (mPasswordFlag == PASSWORD_MAX_NUMBER) {
				if (mState == State.FIRST_SHOW) {

					if (mPassword != null
							&& mPassword.length() == PASSWORD_MAX_NUMBER) {
						SharedPreferences perference = PreferenceManager
								.getDefaultSharedPreferences(mLauncher);

						// commit writes synchronously before the main view opens.
						perference.edit().putString(HIDDENAPPSPW, mPassword)
								.commit();
						goToMainView();

					} else {
						showMSG(R.string.error_pw);
						resetPassword();
					}

				}else if(mState == State.NORMAL){
					
					if (mPassword != null
							&& mPassword.equals(mCorrectPassWord)) {
						
						goToMainView();
						
					} else {
						showMSG(R.string.error_pw);
						resetPassword();
					}
					
					
				}else if(mState == State.OLD_PASSWORD){
					
					if(mPassword != null 
							&& mPassword.equals(mCorrectPassWord)){
						// A correct old code moves on to entering the new one; the dots are
						// cleared for it.
						mState = State.NEW_PASSWORD;
						pwTitle.setText(R.string.input_new_pw);
						resetPassword();
					}else{
						
						showMSG(R.string.error_pw);
						resetPassword();
					}
					
				}else if(mState == State.NEW_PASSWORD){
					
					if (mPassword != null
							&& mPassword.length() == PASSWORD_MAX_NUMBER) {
						SharedPreferences perference = PreferenceManager
								.getDefaultSharedPreferences(mLauncher);

						perference.edit().putString(HIDDENAPPSPW, mPassword)
								.commit();
						goToMainView();

					} else {
						showMSG(R.string.error_pw);
						resetPassword();
					}
					
				}

			}
		}

	}

	/**
	 * Reuses one Toast, so repeated errors replace its text rather than queueing new toasts.
	 */
	private void showMSG(int strId) {
		if (toast == null) {
			toast = Toast.makeText(mLauncher, getString(strId),
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(getString(strId));
		}
		toast.show();
	}

	private void goToMainView() {
		// Cleared before dismiss so that onDestroy, run by that dismissal, leaves the launcher
		// layout alone.
		isQuit = false;
				
		HiddenAppsMainFragment appsFragment = HiddenAppsMainFragment.newInstance();
		
		appsFragment.show(getFragmentManager(), "HiddenAppsMainFragment");
		
		dismiss();
	}

	/**
	 * Clears the entry and unhighlights all four dots; used after a wrong code and when moving
	 * between states.
	 */
	private void resetPassword() {
		mPassword = null;
		mPasswordFlag = 0;

		mPassword_1.setImageResource(R.drawable.hidden_apps_pw_1);

		mPassword_2.setImageResource(R.drawable.hidden_apps_pw_2);

		mPassword_3.setImageResource(R.drawable.hidden_apps_pw_3);

		mPassword_4.setImageResource(R.drawable.hidden_apps_pw_4);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Landscape puts the digits beside the keypad: the input is centred vertically, and the keys
	 * get a fixed width and a left margin from dimension resources.
	 */
	private void changeToLandscape() {
		if (frame_input != null && frame_button != null) {
			LinearLayout.LayoutParams intput_lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			intput_lp.gravity = Gravity.CENTER_VERTICAL;
			frame_input.setLayoutParams(intput_lp);

			LinearLayout.LayoutParams button_lp = new LinearLayout.LayoutParams(
					getActivity().getResources().getDimensionPixelSize(
							R.dimen.hidden_apps_keys_width),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			button_lp.gravity = Gravity.CENTER_VERTICAL;
			button_lp.leftMargin = getActivity().getResources()
					.getDimensionPixelSize(R.dimen.hidden_apps_left_margin);
			frame_button.setLayoutParams(button_lp);
		}
	}

	/**
	 * Portrait stacks the keypad under the input: both are centred horizontally, with a top margin
	 * on the keys.
	 */
	private void changeToPortrait() {
		if (frame_input != null && frame_button != null) {
			LinearLayout.LayoutParams intput_lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			intput_lp.gravity = Gravity.CENTER_HORIZONTAL;
			frame_input.setLayoutParams(intput_lp);

			LinearLayout.LayoutParams button_lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			button_lp.gravity = Gravity.CENTER_HORIZONTAL;
			button_lp.topMargin = getActivity().getResources()
					.getDimensionPixelSize(R.dimen.hidden_apps_top_margin);
			frame_button.setLayoutParams(button_lp);
		}
	}

	/**
	 * Rebuilds the layout for the new orientation while the same view stays in place, so the
	 * entered digits survive the rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (frame != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				changeToLandscape();
				frame.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				changeToPortrait();
				frame.setOrientation(LinearLayout.VERTICAL);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a close without unlocking removes the blur and shows the launcher layout again;
		// after an unlock, the main fragment takes over.
		if (isQuit) {
			mLauncher.getDragLayer().clearBlur();
			mLauncher.showLayout();
		}
	}

}
