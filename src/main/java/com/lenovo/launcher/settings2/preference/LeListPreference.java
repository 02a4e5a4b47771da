/*
 * A list preference that can be flagged as selected, which paints its row in the menu_press color.
 * onBindView remembers the latest bound row so that setSelect can recolor it at once, white when
 * cleared. setSelect then calls notifyChanged so the list rebinds.
 */
package com.lenovo.launcher.settings2.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcherhdmarket.R;

public class LeListPreference extends ListPreference {
    private boolean mSelected = false;
    private View mView = null;
    private Context mContext = null;
    public LeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
 
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            mView = view;
        }
        // An unselected bind leaves the background as the layout set it; only setSelect paints
        // white.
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
}
