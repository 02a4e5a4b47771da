package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lenovo.launcherhdmarket.R;

/**
 * Badges drawn on icons: the "new"/missed-count tip at the icon's top-right corner and the
 * delete flag at its top-left corner.
 */
public class TipsUtilities {
    private static final float TIP_TEXT_SIZE_DP = 11f;
    private static final float TIP_PADDING_DP = 4f;
    /** How far the tip pokes out past the icon's right edge. */
    private static final float TIP_OVERLAP_DP = 6f;
    private static final int TIP_COLOR = 0xffe53935;

    public static class TipPoint {
        public int x;
        public int y;
    }

    /**
     * Offsets of the tip: x from the parent's right edge, given rightGap (parent right minus icon
     * right); y is added to the icon top, from which the tip is raised by a third of its height,
     * and keeps the tip inside the parent.
     */
    public static TipPoint getTipDrawablePaddingParent(int rightGap, int top, Context context) {
        TipPoint p = new TipPoint();
        // At density 2 the overlap is 12 px: rightGap 20 gives x 8, and any gap under 12 gives 0.
        p.x = Math.max(0, rightGap - dp(context, TIP_OVERLAP_DP));
        // At density 2 the tip is (11+8)*2 = 38 px high, a third is 12; with top 5, y is 7, so the
        // raised tip's top lands at the parent top.
        p.y = Math.max(0, getTipHeight(context) / 3 - top);
        return p;
    }

    /** A rounded red badge with str in white, at least as wide as it is high. */
    public static Bitmap getTipDrawable(String str, Context context) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(dp(context, TIP_TEXT_SIZE_DP));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        int height = getTipHeight(context);
        // Never narrower than tall, so one digit gives a circle and "99+" stretches into a pill.
        int width = Math.max(height,
                (int) Math.ceil(textPaint.measureText(str)) + 2 * dp(context, TIP_PADDING_DP));
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(TIP_COLOR);
        // A radius of half the height makes both ends fully round.
        c.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, bgPaint);
        // Ascent is negative, so this offset puts the text's vertical centre on the bitmap's
        // middle.
        c.drawText(str, width / 2f, height / 2f - (fm.ascent + fm.descent) / 2, textPaint);
        c.setBitmap(null);
        return b;
    }

    /**
     * Position of the delete flag (show_string_height square) centred on the icon's top-left
     * corner (left, top), kept inside the parent.
     */
    public static TipPoint getDelDrawablePaddingParent(int left, int top, Context context) {
        int size = context.getResources().getDimensionPixelOffset(R.dimen.show_string_height);
        TipPoint p = new TipPoint();
        // With size 20 and left 4, x clamps to 0, so the flag shifts right instead of leaving the
        // parent.
        p.x = Math.max(0, left - size / 2);
        p.y = Math.max(0, top - size / 2);
        return p;
    }

    private static int getTipHeight(Context context) {
        return dp(context, TIP_TEXT_SIZE_DP + 2 * TIP_PADDING_DP);
    }

    private static int dp(Context context, float value) {
        // Rounds to the nearest pixel: 11 dp at density 1.5 is 16.5, giving 17.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
