/*
 * Provides the base adapter's two view lookups from resource IDs fixed at construction: each row's
 * toggle button and its expandable part are found by ID within that row view.
 */
package com.lenovo.launcher.search2.adapter.deprecated;

import android.view.View;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

    private int toggleButtonId;
    private int expandableViewId;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        super(wrapped);
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public View getExpandToggleButton(View parent) {
        // findViewById returns null when the row has no view with this ID.
        return parent.findViewById(toggleButtonId);
    }

    @Override
    public View getExpandableView(View parent) {
        return parent.findViewById(expandableViewId);
    }
}
