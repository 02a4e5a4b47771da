/*
 * Builds a list of size choices from two string arrays chosen by the subclass and marks the row
 * whose value equals the one stored under the subclass's key. A tap commits the tapped value,
 * calls onSizeChanged, then rebinds the rows so the mark moves. Labels come from the entries array
 * and stored strings from the values array, both read by the same position, so the two arrays must
 * match in order and length.
 */
package com.lenovo.launcher.settings2;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.launcherhdmarket.R;

/**
 * List of sizes stored as a decimal scale string ("1.0" = normal) under one key of the default
 * preferences, where the grid metrics read it. The stored row is marked; a tap saves the new size
 * and lets the subclass apply it.
 */
abstract class SizeSettingsFragment extends Fragment {
    /**
     * Used when the key has no value yet. Matching compares strings, not numbers, so then only a
     * row whose value is exactly "1.0" is marked; "1" would not be.
     */
    private static final String DEFAULT_SIZE = "1.0";

    private ArrayAdapter<CharSequence> mAdapter;
    private CharSequence[] mValues;

    abstract String getKey();

    abstract int getEntriesRes();

    abstract int getValuesRes();

    /**
     * Called after the new size is stored.
     */
    abstract void onSizeChanged(String size);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagedviewsilder, null, false);
        mValues = getResources().getStringArray(getValuesRes());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.select_dialog_item, R.id.select_item_text,
                getResources().getStringArray(getEntriesRes())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The preference is read again on every bind rather than cached, so
                // notifyDataSetChanged after a tap is enough to show the new mark.
                boolean selected = mValues[position].equals(prefs.getString(getKey(), DEFAULT_SIZE));
                ((ImageView) v.findViewById(R.id.select_item_mark)).setSelected(selected);
                return v;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.preference_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                String size = mValues[index].toString();
                // commit writes synchronously, so the new value is already stored when
                // onSizeChanged runs.
                prefs.edit().putString(getKey(), size).commit();
                onSizeChanged(size);
                mAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }
}
