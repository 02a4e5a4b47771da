/*
 * Lists the workspace slide effects as radio-button rows and saves the one the user picks.
 * onCreateView inflates the layout and finds the list. onActivityCreated then loads the value and
 * label arrays, and only after that attaches the adapter, because every adapter call indexes those
 * arrays. Each bind reads the stored value from the default SharedPreferences key
 * pref_workspace_slide_effect to decide which row is checked. A check writes that row's value to
 * both SettingsValue and that key, then all rows are rebound.
 */
package com.lenovo.launcher.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

public class SlideFragment extends BaseFragment{
    ListView mSlideList;
    SlideAdpter mAdapter;
    String[] mSlideNameArray;
    String[] mSlideValueArray;
    Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pad_slide, null, false);

        mSlideList = (ListView) view.findViewById(R.id.slide_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSlideValueArray = getActivity().getResources().getStringArray(
                R.array.pref_slide_effect_values);
        
        mSlideNameArray = getActivity().getResources().getStringArray(
                R.array.pref_slide_effect_choices);
        mAdapter = new SlideAdpter();
        mSlideList.setAdapter(mAdapter);
    }

    /**
     * Returns the index of the stored effect in mSlideValueArray, or the array length when nothing
     * matches; for example, with four values and no match the loop ends at 4. It reads through
     * SettingsValue rather than through the private preference reader below.
     */
    public int getPosition() {
        int position = 0;
        String slide_value = SettingsValue.getWorkspaceSlideValue(getActivity());
        for(position=0; position < mSlideValueArray.length; position++){
            if(mSlideValueArray[position].equals(slide_value)){
                break;
            }
        }
        
        return position;
    }
    /**
     * Falls back to the prefDefault_workspaceSlide string when the key has never been written.
     */
    private String getWorkspaceSlideValue(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String values = sharedPreferences.getString(
                "pref_workspace_slide_effect",
                context.getString(R.string.prefDefault_workspaceSlide));
        return values;
    }
    
    class ViewHolder {
        RadioButton checkbox;
        TextView text;
    }
    class SlideAdpter extends BaseAdapter{

        @Override
        public int getCount() {
            // One less than the number of values, so the last entry of mSlideValueArray never
            // appears as a row; with five values, rows 0 to 3 are shown.
            return mSlideValueArray.length-1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pad_slide_item, parent, false);
                RadioButton icon = (RadioButton)convertView.findViewById(R.id.checkbox);
                TextView text = (TextView)convertView.findViewById(R.id.text);
                holder = new ViewHolder();
                holder.checkbox = icon;
                holder.text = text;
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.text.setText(mSlideNameArray[position]);
            String slide_value = getWorkspaceSlideValue(getActivity());
            // Detaching the old listener first keeps the setChecked calls below from firing a
            // listener left on a recycled view, which would save that other row's value.
            holder.checkbox.setOnCheckedChangeListener(null);
            if(mSlideValueArray[position].equals(slide_value)){
                holder.checkbox.setChecked(true);
            }else{
                holder.checkbox.setChecked(false);
            }
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // isChecked is not consulted: a user can only check a radio button, and the
                    // previously checked row is unchecked later, during the rebind, while its
                    // listener is detached.
                    SettingsValue.setWorkspaceSlide(mSlideValueArray[position]);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // commit writes synchronously, so the rebind posted below already reads the
                    // new value.
                    sharedPreferences.edit().putString("pref_workspace_slide_effect", mSlideValueArray[position]).commit();
                    // The refresh is posted so it runs after this change callback returns,
                    // redrawing every row so that only the newly saved one stays checked.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            return convertView;
        }
        
    }

}
