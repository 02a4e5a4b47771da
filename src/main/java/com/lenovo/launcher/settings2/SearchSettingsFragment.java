/*
 * Lets the user choose between the two search views listed in pref_t_nine_or_more, with row 0
 * standing for T9. The choice is held in isTNineViewDefault, which is loaded from SettingsValue in
 * onCreate and read by the adapter to mark the chosen row. On click it is updated together with
 * the persisted setting and an UmengHelper event. GestureSettingsFragment writes the same setting
 * through setsTNineViewDefault.
 */
package com.lenovo.launcher.settings2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.umeng.fb.UmengHelper;

public class SearchSettingsFragment extends Fragment{
    public static String TAG = "SearchSettingsFragment";
    ListView preferenceList;
    ArrayAdapter<CharSequence> adapter;
    private CharSequence[] mEntries;
    protected boolean isTNineViewDefault = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mEntries = getActivity().getResources().getStringArray(R.array.pref_t_nine_or_more);
        // Read once per onCreate, so changes made elsewhere while this fragment is alive are not
        // shown until it is recreated.
        isTNineViewDefault = SettingsValue.issTNineViewDefault(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagedviewsilder, null, false);

        adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.select_dialog_item, R.id.select_item_text, mEntries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Row 0 is marked when the flag is true and row 1 when it is false; any further
                // rows fall into neither branch.
                if (0 == position) {
                    ((ImageView) v.findViewById(R.id.select_item_mark))
                            .setSelected(isTNineViewDefault);

                } else if (1 == position) {
                    ((ImageView) v.findViewById(R.id.select_item_mark))
                            .setSelected(isTNineViewDefault ? false : true);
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
                // Index 0 logs T9 and any other index logs QuanPin, matching the flag set below.
                UmengHelper.onSwitchCommit(getActivity(), "NewSearch_Default_Selected", 0 == index ? "T9" : "QuanPin");

                SettingsValue.setsTNineViewDefault(getActivity(), (0 == index));
                // The field is updated along with the persisted value, so the redraw shows the new
                // mark without reading SettingsValue again.
                isTNineViewDefault = 0 == index;

                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

}
