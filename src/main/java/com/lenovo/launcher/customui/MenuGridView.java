/*
 * Consumes any touch event with more than one pointer, both at interception and in its own
 * handling, so multi-touch never reaches child cells or grid scrolling. Single-pointer touches
 * behave as in GridView. Drag events are always reported as handled.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.GridView;

public class MenuGridView extends GridView{

    public MenuGridView(Context ct, AttributeSet ats){
        super(ct,ats);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getPointerCount() > 1){
            return true;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getPointerCount() > 1){
            return true;
        }else{
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // accept every drag event
        return true;
    }
    
    

}
