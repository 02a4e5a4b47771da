/*
 * Declares an Activity subclass that adds no members or behavior.
 */
package com.lenovo.launcher;

import android.app.Activity;

public class WidgetAdder extends Activity {
}
