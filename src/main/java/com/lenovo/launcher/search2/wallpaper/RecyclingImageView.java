package com.lenovo.launcher.search2.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that lets go of its picture when it leaves the window, so a recycled page does
 * not keep a large bitmap alive.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A page attached again later shows nothing until its image is set again.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
