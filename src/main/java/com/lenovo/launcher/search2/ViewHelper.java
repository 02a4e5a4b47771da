/*
 * Static pass-throughs to a View's pivot, vertical scale and alpha, so animation code reads and
 * sets them through one class; each call goes straight to the view.
 */
package com.lenovo.launcher.search2;

import android.view.View;

/**
 * View property access for the page animations of LightAnimViewPager.
 */
final class ViewHelper {

    /**
     * Holds only static methods and is never instantiated.
     */
    private ViewHelper() {
    }

    static float getPivotX(View view) {
        return view.getPivotX();
    }

    static void setPivotX(View view, float pivotX) {
        view.setPivotX(pivotX);
    }

    static float getPivotY(View view) {
        return view.getPivotY();
    }

    static void setPivotY(View view, float pivotY) {
        view.setPivotY(pivotY);
    }

    static float getScaleY(View view) {
        return view.getScaleY();
    }

    static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
