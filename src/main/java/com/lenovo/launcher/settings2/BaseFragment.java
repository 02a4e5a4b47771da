package com.lenovo.launcher.settings2;

import android.app.Fragment;

/**
 * Base of the plain (non-preference) panes of the pad settings screen.
 */
public class BaseFragment extends Fragment {
}
