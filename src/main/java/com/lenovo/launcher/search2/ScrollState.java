package com.lenovo.launcher.search2;

/**
 * Where the pull-down search header of SearchCustomHeaderGridView is: scrolled away (NONE),
 * partly out (OUT), fully in (IN), open wide (TOP) or narrowed to the search bar (BOTTOM).
 */
public enum ScrollState {
    /**
     * ordinal() follows this order, so reordering changes any ordinal that is stored or compared.
     */
    STATE_NONE, STATE_OUT, STATE_IN, STATE_TOP, STATE_BOTTOM
}
