/*
 * Activity with no members of its own; it only inherits Activity behavior.
 */
package com.lenovo.launcher;

import android.app.Activity;

public class FakeHome extends Activity {
}
