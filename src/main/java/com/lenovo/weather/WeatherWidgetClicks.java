package com.lenovo.weather;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.laweather.widget.theme_script1.CodeThemeScript1Plug;
import com.lenovo.laweather.widget.theme_script1.DrawItem_Base;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer over a snapshot of a themed weather gadget. It takes the tappable items of
 * the gadget (time, date, weather, city) with their places, and a tap on the layer runs the
 * listener of the item under it, as a tap on the live gadget would.
 */
public class WeatherWidgetClicks extends View {

    private final List<Rect> mAreas = new ArrayList<Rect>();
    private final List<View.OnClickListener> mListeners = new ArrayList<View.OnClickListener>();
    private int mSourceWidth;
    private int mSourceHeight;

    public WeatherWidgetClicks(Context context) {
        super(context);
    }

    public WeatherWidgetClicks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the tappable items of the laid-out theme view.
     */
    public void init(WeatherThemeLongClickView themeView) {
        // Call after themeView is laid out: a width or height of 0 maps every tap to x or y 0.
        mAreas.clear();
        mListeners.clear();
        mSourceWidth = themeView.getWidth();
        mSourceHeight = themeView.getHeight();
        ViewGroup screen = themeView.getScreenView();
        if (screen == null) {
            return;
        }
        // Only direct children of the screen view are looked at; items with no click listener are
        // left out.
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            Object item = child.getTag(CodeThemeScript1Plug.DATA_TAG_KEY);
            if (item instanceof DrawItem_Base
                    && ((DrawItem_Base) item).getOnClickListener() != null) {
                Rect area = new Rect(0, 0, child.getWidth(), child.getHeight());
                View v = child;
                // Sums each parent's offset up to themeView, so areas are in the theme view's
                // coordinates.
                while (v != themeView && v.getParent() instanceof View) {
                    area.offset(v.getLeft(), v.getTop());
                    v = (View) v.getParent();
                }
                mAreas.add(area);
                mListeners.add(((DrawItem_Base) item).getOnClickListener());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claims the gesture only over an item, so other touches go to the views beneath.
            return findListener(event) != null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Looked up again on release; lifting off every item runs nothing.
            View.OnClickListener listener = findListener(event);
            if (listener != null) {
                // The listener gets this layer as its view, not the item's own view.
                listener.onClick(this);
                return true;
            }
        }
        return false;
    }

    /**
     * The listener of the item under the event, the layer being the snapshot scaled to its own
     * size.
     */
    private View.OnClickListener findListener(MotionEvent event) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // E.g. a 400 x 200 snapshot shown at 200 x 100: a touch at (50, 30) maps to (100, 60).
        int x = (int) (event.getX() * mSourceWidth / getWidth());
        int y = (int) (event.getY() * mSourceHeight / getHeight());
        // Where areas overlap, the first in child order wins.
        for (int i = 0; i < mAreas.size(); i++) {
            if (mAreas.get(i).contains(x, y)) {
                return mListeners.get(i);
            }
        }
        return null;
    }
}
