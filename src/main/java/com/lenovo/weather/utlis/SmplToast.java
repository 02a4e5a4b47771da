/*
 * Shows a short toast whose view is inflated from the custom toast layout, with the given string
 * resource as its content text.
 */
package com.lenovo.weather.utlis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.widgets.R;

/**
 * A short toast drawn with the weather screens' own toast layout.
 */
public class SmplToast {

    private SmplToast() {
    }

    public static void show(Context context, int resId) {
        // Inflated without a parent, because the toast hosts the view itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView content = (TextView) layout.findViewById(R.id.toast_content);
        content.setText(resId);
        // The layout is inflated with the caller's context, but the Toast itself is created on the
        // application context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
