/*
 * A switch preference with the same selectable menu_press highlight as the other Le preferences,
 * plus a click rule tied to the platform level. setSelect updates the flag, repaints the last
 * bound view and calls notifyChanged. onClick hands row clicks to SwitchPreference only on newer
 * releases, so on older ones a row click leaves the stored value unchanged.
 */
package com.lenovo.launcher.settings2.preference;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcherhdmarket.R;

public class LeSwitchPreference extends SwitchPreference {
    private boolean mSelected = false;
    private View mView = null;
    private Context mContext = null;
    public LeSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
 
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            mView = view;
        }
        // A bind with the flag off does not reset the color, so clearing the highlight relies on
        // setSelect(false).
        if (mSelected) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.menu_press));
        } 
    }

    public boolean isSelect() {
        return mSelected;
    }

    public void setSelect(boolean status) {
        mSelected = status;
        if (mView != null) {
            if (mSelected) {
                mView.setBackgroundColor(mContext.getResources().getColor(R.color.menu_press));
            } else {
                mView.setBackgroundColor(Color.WHITE);
            }
        }
        notifyChanged();
    }
    
    @Override
    protected void onClick() {
        // clicking the row only toggles the switch on API 21 and above
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            super.onClick();
        }
    }
}
