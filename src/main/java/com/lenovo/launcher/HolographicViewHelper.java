/*
 * Swaps an ImageView's drawable for a state list built from three bitmap copies of its current
 * drawable: an untinted one for the default state, and blue- and green-tinted silhouettes for
 * other states. Both render helpers point the one shared Canvas at a fresh bitmap, draw, then
 * detach it, so the canvas holds no bitmap between calls. The swap happens once per helper: after
 * the first non-null view, later calls return at once.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

public class HolographicViewHelper {
    private final Canvas canvas = new Canvas();
    private int blueColor;
    private int greenColor;
    private boolean initialized;

    public HolographicViewHelper(Context context) {
        Resources res = context.getResources();
        blueColor = res.getColor(android.R.color.holo_blue_light);
        greenColor = res.getColor(android.R.color.holo_green_light);
    }

    private Bitmap drawViewToBitmap(ImageView v, Canvas canvas) {
        Drawable d = v.getDrawable();
        // Needs a drawable with positive intrinsic width and height; the bitmap takes that size,
        // not the view's.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        d.draw(canvas);
        canvas.restore();
        // reset Canvas to its original state
        canvas.setBitmap(null);
        return bitmap;
    }

    private Bitmap drawViewToTintedBitmap(ImageView v, Canvas canvas, int tint) {
        Drawable d = v.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        d.draw(canvas);
        canvas.restore();
        // SRC_IN keeps the drawn pixels' alpha and replaces their colour with the tint, leaving a
        // flat silhouette of the icon.
        canvas.drawColor(tint, PorterDuff.Mode.SRC_IN);
        canvas.setBitmap(null);
        return bitmap;
    }

    void applyHolographicEffect(ImageView iconView) {
        // A null view leaves the flag unset, so a later call with a real view still applies the
        // effect.
        if (!initialized && iconView != null) {
            initialized = true;

            Bitmap c = drawViewToBitmap(iconView, canvas);
            Bitmap bl = drawViewToTintedBitmap(iconView, canvas, blueColor);
            Bitmap gr = drawViewToTintedBitmap(iconView, canvas, greenColor);

            Drawable currentFocus = new FastBitmapDrawable(c);
            Drawable focusB = new FastBitmapDrawable(bl);
            Drawable focusG = new FastBitmapDrawable(gr);

            StateListDrawable statesDrawable = new StateListDrawable();
            // A StateListDrawable uses the first entry whose states match, so pressed wins over
            // focused, and the empty set added last is the fallback for any state.
            statesDrawable.addState(new int[]{android.R.attr.state_pressed}, focusB);
            statesDrawable.addState(new int[]{android.R.attr.state_focused}, focusB);
            statesDrawable.addState(new int[]{2130772026}, focusG);
            statesDrawable.addState(new int[0], currentFocus);

            iconView.setImageDrawable(statesDrawable);
        }
    }
}
