package com.lenovo.launcher.search2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the search pages; remembers whether the screen is in landscape so the pages can pick
 * their column counts.
 */
public class SearchBaseFragment extends Fragment {

    boolean isLandScape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read at creation, because onConfigurationChanged reports only the changes that come
        // after it.
        isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is reached only when the activity handles rotation itself. Otherwise the fragment
        // is created again and onCreate reads the new orientation.
        isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
