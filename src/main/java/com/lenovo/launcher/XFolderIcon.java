/*
 * Builds a folder icon as a vertical stack of two children: an image view holding a generated
 * preview bitmap, and a one-line title below it. Their sizes, padding and text style come from the
 * device profile. onItemsChanged repaints the preview from a sorted copy of the folder contents,
 * drawing a translucent rounded plate with up to four app icons on it in a 2x2 grid.
 * onTitleChanged refreshes the label, and getPreviewBackground hands the image view to
 * BaseFolderIcon.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The folder icon of R.layout.folder_icon: a rounded plate showing the first four apps of the
 * folder in a 2x2 grid, with the folder name below it like an app title.
 */
public class XFolderIcon extends BaseFolderIcon {
    /**
     * Side of the preview grid; PREVIEW_MAX_ITEMS is its square, so only the first four sorted
     * items are drawn.
     */
    private static final int PREVIEW_COUNT_X = 2;
    private static final int PREVIEW_MAX_ITEMS = PREVIEW_COUNT_X * PREVIEW_COUNT_X;
    private static final int PLATE_COLOR = 0x66FFFFFF;

    private final ImageView mPreviewBackground;
    private final TextView mFolderName;
    private final int mIconSize;
    /**
     * One paint serves both the plate and the icons; bitmap filtering smooths icons scaled down
     * into the smaller cells.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public XFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mIconSize = grid.folderIconSizePx;
        setPadding(0, grid.iconPaddingTop, 0, 0);

        mPreviewBackground = new ImageView(context);
        // The preview is square, mIconSize on each side, the same size as the bitmap
        // onItemsChanged builds.
        addView(mPreviewBackground, new LayoutParams(mIconSize, mIconSize));

        mFolderName = new TextView(context);
        mFolderName.setSingleLine(true);
        mFolderName.setEllipsize(android.text.TextUtils.TruncateAt.END);
        mFolderName.setGravity(Gravity.CENTER_HORIZONTAL);
        mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        mFolderName.setTextColor(app.getLauncherContext().getTextColor());
        mFolderName.setShadowLayer(BubbleTextView.SHADOW_LARGE_RADIUS, 0.0f,
                BubbleTextView.SHADOW_Y_OFFSET, BubbleTextView.SHADOW_LARGE_COLOUR);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The gap between the plate and the title comes from the grid's drawable padding.
        lp.topMargin = grid.iconDrawablePadding;
        addView(mFolderName, lp);
    }

    @Override
    public View getPreviewBackground() {
        return mPreviewBackground;
    }

    public void onTitleChanged(CharSequence title) {
        // The label and the content description are both set from getDisplayTitle().
        mFolderName.setText(getDisplayTitle());
        setContentDescription(getDisplayTitle());
    }

    /** Redraws the plate with the first apps of the folder in reading order. */
    public void onItemsChanged() {
        // Sorting a copy leaves mInfo.contents in its own order. Rows come first, then columns, so
        // an item at cellX 1, cellY 0 precedes one at cellX 0, cellY 1.
        ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>(mInfo.contents);
        Collections.sort(items, new Comparator<ShortcutInfo>() {
            public int compare(ShortcutInfo a, ShortcutInfo b) {
                return a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
            }
        });
        // createBitmap rejects a zero size, so the side is at least one pixel.
        int size = Math.max(1, mIconSize);
        Bitmap preview = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        mPaint.setColor(PLATE_COLOR);
        float radius = size / 6f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, mPaint);
        // The plate colour left the paint translucent; full alpha makes the icons draw opaque.
        mPaint.setAlpha(255);

        // Each app takes a cell of the 2x2 grid, inset by a tenth of the plate on every side.
        int padding = size / 10;
        // Worked example with size 96: padding is 9 and cell is (96 - 27) / 2 = 34. Item 1 starts
        // at left 52, item 2 at top 52, and the integer division leaves a right and bottom margin
        // of 10.
        int cell = (size - padding * (PREVIEW_COUNT_X + 1)) / PREVIEW_COUNT_X;
        IconCache iconCache = LauncherAppState.getInstance().getIconCache();
        Rect dst = new Rect();
        for (int i = 0; i < items.size() && i < PREVIEW_MAX_ITEMS; i++) {
            Bitmap icon = items.get(i).getIcon(iconCache);
            // A missing icon leaves its cell empty, and the later items keep their own cells.
            if (icon == null) {
                continue;
            }
            int left = padding + (i % PREVIEW_COUNT_X) * (cell + padding);
            int top = padding + (i / PREVIEW_COUNT_X) * (cell + padding);
            dst.set(left, top, left + cell, top + cell);
            canvas.drawBitmap(icon, null, dst, mPaint);
        }
        // Detaches the bitmap from the canvas before it is handed to the image view.
        canvas.setBitmap(null);
        mPreviewBackground.setImageBitmap(preview);
    }
}
