/*
 * A plain preference with the same selectable highlight: setSelect stores the flag, recolors the
 * last view seen in onBindView to menu_press or white, and requests a rebind through
 * notifyChanged.
 */
package com.lenovo.launcher.settings2.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcherhdmarket.R;

public class LePreference extends Preference {
    private boolean mSelected = false;
    private View mView = null;
    private Context mContext = null;
    public LePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
 
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            mView = view;
        }
        // Reapplied on every bind, since a rebind may supply a view that was never colored.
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
