/*
 * A four-digit PIN entry screen for children mode. Each digit button appends one character to
 * mPassword and lights the next of four indicator images, with mPasswordFlag tracking how many are
 * filled. Reset clears both, and OK passes a complete four-character entry to the listener or
 * shows a toast otherwise. The back button passes null to the listener instead. init must run
 * before the view is created, because initButton reads mNeedBack and every handler relies on
 * mListener.
 */
package com.lenovo.launcher.childrenmode;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

public class ChildrenPasswordResetFragment extends Fragment{
	/**
	 * Caps how many digits setPassword accepts; savePassword checks the literal 4 separately, so
	 * the two must stay equal.
	 */
	public static final int PASSWORD_MAX_NUMBER = 4;
	private ImageView mPassword_1 = null;
	private ImageView mPassword_2 = null;
	private ImageView mPassword_3 = null;
	private ImageView mPassword_4 = null;
	private Button mBackButton = null;
	
	/**
	 * Read only once, in initButton, so changing it after onCreateView has no effect on the shown
	 * layout.
	 */
	private boolean mNeedBack = false;
	
	private String mPassword = null;
	private Toast toast = null;
	
	/**
	 * Number of digits entered so far, from 0 to 4; its current value picks which indicator image
	 * to light next.
	 */
	private int mPasswordFlag = 0;
	CallbackListener mListener;
	
	public static ChildrenPasswordResetFragment newInstance()
	{
		ChildrenPasswordResetFragment fragment = new ChildrenPasswordResetFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Zeroes the digit count but leaves mPassword and the indicator images as they are.
	 */
	public void init(boolean needBack, CallbackListener listener) 
	{
		mPasswordFlag = 0;
		mNeedBack = needBack;
		mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.children_mode_password, null, false);
		
		initButton(view);
		
		return view;
	}
	
	/**
	 * Keeps one Toast and replaces its text, so repeated errors update a single message instead of
	 * stacking several.
	 */
	private void showMSG(int strId)
 	{
 		if(toast == null)
 		{
 			toast = Toast.makeText(getActivity(), getString(strId), Toast.LENGTH_SHORT);
 		}else
 		{
 			toast.setText(getString(strId));
 		}
 		toast.show();
 	}
	
	/**
	 * Example: after taps "1" and "2" the count is 2 and mPassword is "12"; tapping "3" lights the
	 * third image and gives count 3 and "123". Once the count reaches 4, further taps change
	 * nothing.
	 */
	private void setPassword(String num)
	{
		if(mPasswordFlag < PASSWORD_MAX_NUMBER)
		{
			switch(mPasswordFlag)
			{
			case 0:
				{
					mPassword_1.setImageResource(R.drawable.four_1_star);
					mPasswordFlag++;
				}
				break;
			case 1:
				{
					mPassword_2.setImageResource(R.drawable.four_2_star);
					mPasswordFlag++;
				}
				break;
			case 2:
				{
					mPassword_3.setImageResource(R.drawable.four_3_star);
					mPasswordFlag++;
				}
				break;
			case 3:
				{
					mPassword_4.setImageResource(R.drawable.four_4_star);
					mPasswordFlag++;
				}
				break;
			default:
				break;
			}
			// mPassword starts as null, so the first digit creates the string rather than
			// appending to it.
			if(mPassword == null)
			{
				mPassword = ""+num;
			}else
			{
				mPassword = mPassword.concat(num);
			}
		}
	}
	
	/**
	 * Returns the screen to its empty state by restoring the unlit images and clearing the stored
	 * digits.
	 */
	private void resetPassword()
	{
		mPassword = null;
		mPasswordFlag = 0;
		mPassword_1.setImageResource(R.drawable.four_1);
		mPassword_2.setImageResource(R.drawable.four_2);
		mPassword_3.setImageResource(R.drawable.four_3);
		mPassword_4.setImageResource(R.drawable.four_4);
	}
	
	private void savePassword()
	{
		// mPassword is null when no digit was entered; the length test also rejects entries of one
		// to three digits.
		if(mPassword == null || mPassword.length()!=4){
			showMSG(R.string.wrong_num_pw);
			return;
		}else
		{
			mListener.onCallback(mPassword);
		}
	}
	
	private void initButton(View parent)
	{
		mPassword_1 = (ImageView)parent.findViewById(R.id.password_1);
		mPassword_2 = (ImageView)parent.findViewById(R.id.password_2);
		mPassword_3 = (ImageView)parent.findViewById(R.id.password_3);
		mPassword_4 = (ImageView)parent.findViewById(R.id.password_4);
		mBackButton = (Button)parent.findViewById(R.id.pw_back);
		// Only this branch changes visibility and title; when false, the back button keeps
		// whatever visibility the layout gives it.
		if(mNeedBack)
		{
			mBackButton.setVisibility(View.VISIBLE);
			TextView mTextView = (TextView)parent.findViewById(R.id.pw_title);
			mTextView.setText(R.string.children_modify_password);
		}
		
		Button mButton = null;
		mButton = (Button)parent.findViewById(R.id.pw_back);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// savePassword never sends null, so null here lets the listener tell this button
				// apart from a submitted entry.
				mListener.onCallback(null);
				
			}
		});
		
		ImageButton button_ok;
		button_ok = (ImageButton)parent.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePassword();
				
			}
		});
		
		ImageButton button_reset;
		button_reset = (ImageButton)parent.findViewById(R.id.button_reset);
		button_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
				
			}
		});
		
		// The ten digit buttons differ only in the character they pass to setPassword.
		ImageButton button_0;
		button_0 = (ImageButton)parent.findViewById(R.id.button_0);
		button_0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("0");
				
			}
		});
		
		ImageButton button_1;
		button_1 = (ImageButton)parent.findViewById(R.id.button_1);
		button_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("1");
				
			}
		});
		
		ImageButton button_2;
		button_2 = (ImageButton)parent.findViewById(R.id.button_2);
		button_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("2");
				
			}
		});
		
		ImageButton button_3;
		button_3 = (ImageButton)parent.findViewById(R.id.button_3);
		button_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("3");
				
			}
		});
		
		ImageButton button_4;
		button_4 = (ImageButton)parent.findViewById(R.id.button_4);
		button_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("4");
				
			}
		});
		
		ImageButton button_5;
		button_5 = (ImageButton)parent.findViewById(R.id.button_5);
		button_5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("5");
				
			}
		});
		
		ImageButton button_6;
		button_6 = (ImageButton)parent.findViewById(R.id.button_6);
		button_6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("6");
			}
		});
		
		ImageButton button_7;
		button_7 = (ImageButton)parent.findViewById(R.id.button_7);
		button_7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("7");
			}
		});
		
		ImageButton button_8;
		button_8 = (ImageButton)parent.findViewById(R.id.button_8);
		button_8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("8");
				
			}
		});
		
		ImageButton button_9;
		button_9 = (ImageButton)parent.findViewById(R.id.button_9);
		button_9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPassword("9");
				
			}
		});

	}
}
