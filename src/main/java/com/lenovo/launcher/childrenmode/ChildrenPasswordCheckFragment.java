/*
 * Four-digit keypad fragment that collects a code and hands it to a listener. Each digit press
 * appends to an internal buffer and switches the next of four indicator images to its starred
 * version. The backspace key removes the last digit and restores that indicator, and reset clears
 * everything. When a digit brings the count to four, the buffer is passed to the listener. The
 * pw_back button passes null instead. init must be called before the view is created, because
 * initButton reads mNeedBack and every handler calls through mListener.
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

public class ChildrenPasswordCheckFragment extends Fragment {
    /**
     * Code length and number of indicator images; ChildrenModeGuide also uses it to validate a
     * stored password.
     */
    public static final int PASSWORD_MAX_NUMBER = 4;
    /**
     * Sentinel that setPassword treats as backspace; button_ok sends the same literal.
     */
    public final String BACK = "backbutton";

    private boolean mNeedBack = false;
    private ImageView mPassword_1 = null;
    private ImageView mPassword_2 = null;
    private ImageView mPassword_3 = null;
    private ImageView mPassword_4 = null;
    private Button mBackButton = null;
    CallbackListener mListener;
    private String mPassword = null;
    private Toast toast = null;
    
    /**
     * Count of digits entered, kept between 0 and 4 and in step with the length of mPassword.
     */
    private int mPasswordFlag = 0;

    /**
     * Attaches an empty arguments bundle; the back-button option and the listener come from init
     * instead.
     */
    public static ChildrenPasswordCheckFragment newInstance() {
        ChildrenPasswordCheckFragment fragment = new ChildrenPasswordCheckFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Resets the digit count and stores the back-button option and the listener used by the click
     * handlers.
     */
    public void init(boolean needBack, CallbackListener listener) {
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

    private void showMSG(int strId) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), getString(strId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(getString(strId));
        }
        toast.show();
    }

    /**
     * Updates the indicator at the current position, then the text buffer, then fires the callback
     * at four digits. Example: pressing 1, 2, 3 and 4 moves the count 0→4 and sends "1234"; a
     * backspace then drops it to "123", and one more digit sends a new four-digit code.
     */
    private void setPassword(String num) {
        if (mPasswordFlag > PASSWORD_MAX_NUMBER) {
            return;
        }
        boolean isBackFlag = BACK.equals(num);

        // Each case handles the indicator for the current count: a digit stars the next image and
        // increments, a backspace restores the previous image and decrements.
        switch (mPasswordFlag) {
        case 0:
            if (!isBackFlag) {
                mPassword_1.setImageResource(R.drawable.four_1_star);
                mPasswordFlag++;
            }
            break;
        case 1:
            if (isBackFlag) {
                mPassword_1.setImageResource(R.drawable.four_1);
                mPasswordFlag--;
            } else {
                mPassword_2.setImageResource(R.drawable.four_2_star);
                mPasswordFlag++;
            }
            break;
        case 2:
            if (isBackFlag) {
                mPassword_2.setImageResource(R.drawable.four_2);
                mPasswordFlag--;
            } else {
                mPassword_3.setImageResource(R.drawable.four_3_star);
                mPasswordFlag++;
            }
            break;
        case 3:
            if (isBackFlag) {
                mPassword_3.setImageResource(R.drawable.four_3);
                mPasswordFlag--;
            } else {
                mPassword_4.setImageResource(R.drawable.four_4_star);
                mPasswordFlag++;
            }
            break;
        // With four digits entered, a further digit returns before the buffer changes, so the code
        // cannot grow past four; a backspace falls through to default.
        case 4:
            if (isBackFlag) {
                mPassword_4.setImageResource(R.drawable.four_4);
                mPasswordFlag--;
            } else {
                return;
            }
        default:
            break;
        }

        // A backspace at count 0 leaves the buffer null because no case changed it.
        if (isBackFlag) {
            if (mPassword != null) {
                // Removing the only character sets the buffer back to null rather than an empty
                // string, matching the state before any input.
                if (mPassword.length() == 1) {
                    mPassword = null;
                } else {
                    mPassword = mPassword.substring(0, mPassword.length() - 1);
                }
            }
        } else {
            if (mPassword == null) {
                mPassword = "" + num;
            } else {
                mPassword = mPassword.concat(num);
            }
        }

        // The count only reaches four through a digit press at count 3, so a backspace never
        // triggers the callback.
        if (mPasswordFlag == PASSWORD_MAX_NUMBER) {
            savePassword();
        }
    }

    /**
     * Clears the buffer and count and restores all four plain indicator images; the listener is
     * not called.
     */
    private void resetPassword() {
        mPassword = null;
        mPasswordFlag = 0;
        mPassword_1.setImageResource(R.drawable.four_1);
        mPassword_2.setImageResource(R.drawable.four_2);
        mPassword_3.setImageResource(R.drawable.four_3);
        mPassword_4.setImageResource(R.drawable.four_4);
    }

    /**
     * Sends the code only when the buffer holds exactly four characters; otherwise a toast reports
     * the wrong length.
     */
    private void savePassword() {
        if (mPassword != null && mPassword.length() == PASSWORD_MAX_NUMBER) {
            mListener.onCallback(mPassword);
        } else {
            showMSG(R.string.wrong_num_pw);
        }
    }

    private void initButton(View parent) {
        mPassword_1 = (ImageView) parent.findViewById(R.id.password_1);
        mPassword_2 = (ImageView) parent.findViewById(R.id.password_2);
        mPassword_3 = (ImageView) parent.findViewById(R.id.password_3);
        mPassword_4 = (ImageView) parent.findViewById(R.id.password_4);

        mBackButton = (Button) parent.findViewById(R.id.pw_back);
        // With needBack the back button is shown and the title changes; otherwise both keep their
        // layout defaults.
        if (mNeedBack) {
            mBackButton.setVisibility(View.VISIBLE);
            ((TextView)parent.findViewById(R.id.pw_title)).setText(R.string.children_modify_password);
        }

        // This local variable shadows the field but looks up the same view, so the listener goes
        // on the same button.
        Button mBackButton = (Button) parent.findViewById(R.id.pw_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null tells the listener that entry was abandoned rather than completed.
                mListener.onCallback(null);
            }
        });

        // button_ok works as backspace: it gets the back-style background and sends the BACK
        // sentinel.
        ImageButton button_ok = (ImageButton) parent.findViewById(R.id.button_ok);
        button_ok.setBackgroundResource(R.drawable.password_back_selector);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("backbutton");
            }
        });

        ImageButton button_reset = (ImageButton) parent.findViewById(R.id.button_reset);
        button_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        // Each digit button appends its own digit through setPassword.
        ImageButton button_0 = (ImageButton) parent.findViewById(R.id.button_0);
        button_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("0");
            }
        });

        ImageButton button_1 = (ImageButton) parent.findViewById(R.id.button_1);
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("1");
            }
        });

        ImageButton button_2 = (ImageButton) parent.findViewById(R.id.button_2);
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("2");
            }
        });

        ImageButton button_3 = (ImageButton) parent.findViewById(R.id.button_3);
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("3");
            }
        });

        ImageButton button_4 = (ImageButton) parent.findViewById(R.id.button_4);
        button_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("4");
            }
        });

        ImageButton button_5 = (ImageButton) parent.findViewById(R.id.button_5);
        button_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("5");
            }
        });

        ImageButton button_6 = (ImageButton) parent.findViewById(R.id.button_6);
        button_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("6");
            }
        });

        ImageButton button_7 = (ImageButton) parent.findViewById(R.id.button_7);
        button_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("7");
            }
        });

        ImageButton button_8 = (ImageButton) parent.findViewById(R.id.button_8);
        button_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("8");
            }
        });

        ImageButton button_9 = (ImageButton) parent.findViewById(R.id.button_9);
        button_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword("9");
            }
        });
    }
}
