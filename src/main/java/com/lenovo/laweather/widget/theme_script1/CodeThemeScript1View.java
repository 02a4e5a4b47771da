/*
 * A FrameLayout that passes every touch event to a CodeThemeScript1Plug and consumes it. The plug
 * is supplied through setCodeThemeScript1Plug after construction. All three constructors chain
 * into the three-argument one, so its debug log prints before the logs of the outer constructors.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CodeThemeScript1View extends FrameLayout {
    
    private static final String LOG_CLASS_NAME = "CodeThemeScript1View";
    
    private CodeThemeScript1Plug mCodeThemeScript1Plug;
    
    public CodeThemeScript1View (Context context) {
        this (context, null);
        
        if (XmlString.DEBUG_I) {
            Log.d (LOG_CLASS_NAME, CodeThemeScript1View.class.getSimpleName () + ' ' + "Context " + context);
        }
    }
    
    public CodeThemeScript1View (Context context, AttributeSet attrs) {
        this (context, attrs, 0);
        
        if (XmlString.DEBUG_I) {
            Log.d (LOG_CLASS_NAME, CodeThemeScript1View.class.getSimpleName () + ' ' + "Context " + context + "AttributeSet " + attrs);
        }
    }
    
    public CodeThemeScript1View (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        
        if (XmlString.DEBUG_I) {
            Log.d (LOG_CLASS_NAME, CodeThemeScript1View.class.getSimpleName () + '+' + " Context " + context + "AttributeSet " + attrs + "int " + defStyle);
        }
    }
    
    void setCodeThemeScript1Plug (CodeThemeScript1Plug codeThemeScript1Plug) {
        if (XmlString.DEBUG_I) {
            Log.d (LOG_CLASS_NAME, "setCodeThemeScript1Plug" + '+' + " CodeThemeScript1Plug " + codeThemeScript1Plug);
        }
        // This must run before the first touch reaches the view, because onTouchEvent calls the
        // plug without a null check.
        mCodeThemeScript1Plug = codeThemeScript1Plug;
    }
    
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        if (XmlString.DEBUG_I) {
            Log.d (LOG_CLASS_NAME, "onTouchEvent" + ' ' + "MotionEvent " + event);
        }
        
        // The event goes only to the plug. super.onTouchEvent is never called, so the framework's
        // own click and long-press handling for this view does not run.
        mCodeThemeScript1Plug.onTouchEvent (event);
        
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // (MOVE, UP, CANCEL) coming to this view.
        return true;
    }
    
}
