/*
 * Shows the workspace slide effects as a single-choice list and stores the one picked. onCreate
 * loads labels and values from resources and, on API level 18, removes the CYLINDER effect from
 * both. onCreateView builds an adapter whose rows mark the value currently saved under
 * pref_workspace_slide_effect in the default SharedPreferences. A click writes the chosen value to
 * that preference, refreshes the rows and passes the value to SettingsValue.setWorkspaceSlide.
 */
package com.lenovo.launcher.settings2;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

public class PagedviewSildeFragment extends Fragment{
    private static final String TAG = "MoreSettings";
    protected boolean useDeviceDefaultTheme = true;
    protected ImageView icon;
    protected TextView title;
    ListView preferenceList;
    ArrayAdapter adapter;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Labels and stored values come from parallel arrays: position i in mEntries names the
        // value at position i in mEntryValues.
        mEntries = getActivity().getResources().getStringArray(R.array.pref_slide_effect_choices);
        mEntryValues = getActivity().getResources().getStringArray(R.array.pref_slide_effect_values);
        // This runs before onCreateView builds the adapter, so on API level 18 the list never
        // shows the removed choice.
        removeCylinder();
        
        super.onCreate(savedInstanceState);
    }
    // On API level 18, remove the Cylinder effect from the list.
    void removeCylinder(){
        if (Build.VERSION.SDK_INT == 18) {
            // Stays -1 when CYLINDER is absent, and in that case both arrays are left unchanged.
            int find = -1;
            for (int i = 0; i < mEntryValues.length; i++) {
                if ("CYLINDER".equals(mEntryValues[i])) {
                    find = i;
                    break;
                }
            }
            if (find >= 0) {
                {
                    // Copies around the found index, so values [A, CYLINDER, B] with find 1 become
                    // [A, B].
                    CharSequence[] entryValuesTemp = new CharSequence[mEntryValues.length - 1];
                    int i = 0;
                    for (; i < find; i++) {
                        entryValuesTemp[i] = mEntryValues[i];
                    }
                    for (i = find + 1; i < mEntryValues.length; i++) {
                        entryValuesTemp[i - 1] = mEntryValues[i];
                    }
                    mEntryValues = entryValuesTemp;
                }
                {
                    // The label at the same index is removed, so labels and values stay aligned
                    // position by position.
                    CharSequence[] entriesTemp = new CharSequence[mEntries.length - 1];
                    int i = 0;
                    for (; i < find; i++) {
                        entriesTemp[i] = mEntries[i];
                    }
                    for (i = find + 1; i < mEntries.length; i++) {
                        entriesTemp[i - 1] = mEntries[i];
                    }
                    mEntries = entriesTemp;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagedviewsilder,null,false);
        
        adapter = new ArrayAdapter<CharSequence>(getActivity(),R.layout.select_dialog_item,R.id.select_item_text,mEntries){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The preference is read on every getView call, so after notifyDataSetChanged the
                // mark moves to the row whose value was just stored. prefDefault_workspaceSlide is
                // used when nothing has been saved.
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                String sPrefWorkspaceSlide = sharedPreferences.getString("pref_workspace_slide_effect",
                        getActivity().getString(R.string.prefDefault_workspaceSlide));
                // Entry values are Strings from getStringArray, so String.equals matches them by
                // content.
                if(sPrefWorkspaceSlide.equals(mEntryValues[position])){
                    ((ImageView)v.findViewById(R.id.select_item_mark)).setSelected(true);
                }else{
                    ((ImageView)v.findViewById(R.id.select_item_mark)).setSelected(false);
                    ((ImageView)v.findViewById(R.id.select_item_detail)).setVisibility(View.INVISIBLE);
                }
                return v;
            }
            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        preferenceList = (ListView) view.findViewById(R.id.preference_list);
        preferenceList.setAdapter(adapter);
        preferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index,
                    long id) {
                SharedPreferences.Editor ed = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).edit();
                ed.putString("pref_workspace_slide_effect",mEntryValues[index].toString());
                // apply writes in the background. An Editor that lacks apply raises
                // AbstractMethodError, and commit then writes synchronously instead.
                try {
                    ed.apply();
                } catch (AbstractMethodError e) {
                    ed.commit();
                }
                // Redraws the rows so the selection mark follows the new value.
                adapter.notifyDataSetChanged();
                SettingsValue.setWorkspaceSlide(mEntryValues[index].toString());
            }
        });
        return view;
    }
    
}
