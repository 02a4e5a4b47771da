/*
 * Placeholder content pane that inflates pad_empty and shows a message in its content TextView,
 * which MainActivity fills through the setText overloads. mText and mOpen are looked up only in
 * onCreateView, so any setText call before the view exists throws. setText(boolean, String)
 * ignores its flag, and setText(int) resolves the string resource first.
 */
package com.lenovo.launcher.settings2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

public class NothingsFragment extends BaseFragment {
    TextView mText;
    TextView mOpen;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.pad_empty,null,false);
        mText = (TextView) view.findViewById(R.id.content);
        mOpen = (TextView) view.findViewById(R.id.open);
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);
    }
    public void setText(String text) {
        mText.setText(text);
    }
    public void setText(boolean open,String text) {
        mText.setText(text);
        
    }
    public void setText(int id) {
        mText.setText(getString(id));
        
    }
}
