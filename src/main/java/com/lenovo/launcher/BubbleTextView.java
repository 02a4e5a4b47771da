package com.lenovo.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lenovo.launcherhdmarket.R;

/**
 * An application or shortcut icon: the icon sits above its title, which carries a shadow. It is
 * the root of R.layout.application and is also used outside the Launcher (recent apps), so it
 * never assumes a Launcher context.
 */
public class BubbleTextView extends TextView {
    static final float SHADOW_LARGE_RADIUS = 4.0f;
    static final float SHADOW_Y_OFFSET = 2.0f;
    /**
     * ARGB with alpha 0x50, which is 80 of 255 or about 31 % opacity.
     */
    static final int SHADOW_LARGE_COLOUR = 0x50161616;

    /** False while the view is blocked from showing (BaseFolder.blockViewShow). */
    private boolean mVisibleFlag = true;
    /** True while the "selected" check mark is shown (recent-apps chooser). */
    private boolean mShowCheck = false;
    private Bitmap mCheckBitmap;
    private Paint mCheckPaint;
    private Bitmap mNewTip;
    /** True while edit mode shows the delete badge; mDownOnDelFlag while a touch starts on it. */
    private boolean mShowDelFlag;
    private boolean mDownOnDelFlag;
    private Bitmap mDelFlagBitmap;

    private ShortcutInfo.RecommendListener mRecommendListener;
    private ShortcutInfo mRecommendInfo;
    private Paint mProgressPaint;
    private RectF mProgressRect;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Text size and colour come from the LauncherAppState singleton, which must exist before any
     * of these views is built.
     */
    private void init() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        setTextColor(app.getLauncherContext().getTextColor());
        setShadowsEnabled(true);
    }

    private void setIcon(Bitmap b) {
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(b), null, null);
        setCompoundDrawablePadding(grid.iconDrawablePadding);
    }

    /** Binds a workspace, folder or hotseat item: icon, title, tag and download state. */
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        setIcon(info.getIcon(iconCache));
        setText(info.title);
        setTag(info);
        // This also detaches the listener from the item bound before, so a reused view stops
        // following the old item.
        updateRecommendStatus(info);
    }

    /** Binds an all-apps row entry: dark text without shadow; the row keeps the tag. */
    public void applyFromShortcutInfoForAllApp(Context context, ShortcutInfo info,
            IconCache iconCache) {
        // No setTag here, so the delete badge and the "new" tip, which read the tag, do not apply
        // to these entries.
        setIcon(info.getIcon(iconCache));
        setText(info.title);
        setTextColor(context.getResources().getColor(R.color.allapp_head_text_color));
        setShadowsEnabled(false);
    }

    /** Binds a search or recent-apps entry; a custom entry gets grey text without shadow. */
    public void applyFromShortcutInfoForT9(ShortcutInfo info, IconCache iconCache,
            boolean isCustom) {
        setIcon(info.getIcon(iconCache));
        setText(info.title);
        setTextColor(getResources().getColor(R.color.apps_icon_text_color_t9));
        setTag(info);
        // A custom entry overrides the colour set just above.
        if (isCustom) {
            setTextColor(Color.GRAY);
            setShadowsEnabled(false);
        }
    }

    /** Binds an entry of the hidden-apps screens, without shadow. */
    public void applyFromShortcutInfoForHiddenApps(ShortcutInfo info, IconCache iconCache) {
        setIcon(info.getIcon(iconCache));
        setText(info.title);
        setTextColor(getResources().getColor(R.color.apps_icon_text_color_hiddenapps));
        setTag(info);
        setShadowsEnabled(false);
    }

    /** Replaces icon and title, e.g. when the store icon of a placeholder app has loaded. */
    public void applyFromShortcutInfoForMore(CharSequence title, Bitmap icon, boolean isCustom) {
        setIcon(icon);
        setText(title);
        if (isCustom) {
            setTextColor(Color.GRAY);
            setShadowsEnabled(false);
        }
    }

    public void setTextString(CharSequence text) {
        setText(text);
    }

    /** false keeps the view from drawing (while a copy of it is animated elsewhere). */
    public void setVisibleFlag(boolean visible) {
        // Invalidates only on a real change.
        if (mVisibleFlag != visible) {
            mVisibleFlag = visible;
            invalidate();
        }
    }

    /** Shows the check mark of a selected entry. */
    public void setBG() {
        mShowCheck = true;
        invalidate();
    }

    public void removeBG() {
        mShowCheck = false;
        invalidate();
    }

    /**
     * Edit mode shows the delete badge of an item that can be removed (a shortcut, or an app not
     * part of the system); a tap on the badge asks to remove it.
     */
    public void showDelFlagOrNot(boolean show) {
        // With show false the tag is not read. With show true it must be a ShortcutInfo.
        mShowDelFlag = show && !((ShortcutInfo) getTag()).isSystemApp(getContext());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            TipsUtilities.TipPoint p = getBadgePoint();
            // The hit area is 1.5 times the badge size from the badge's top-left corner, so a 20
            // px badge gives 30 px. There is no lower bound, so any touch left of and above that
            // edge counts.
            float size = getResources().getDimensionPixelOffset(R.dimen.show_string_height) * 1.5f;
            // Decided only on the down event, then read once by performClick.
            mDownOnDelFlag = mShowDelFlag && event.getX() < p.x + size && event.getY() < p.y + size;
        }
        return super.onTouchEvent(event);
    }

    /** A tap on the delete badge asks the Launcher to remove the item instead of starting it. */
    @Override
    public boolean performClick() {
        if (!mDownOnDelFlag) {
            return super.performClick();
        }
        // Reset so that the next click starts the item normally.
        mDownOnDelFlag = false;
        ShortcutInfo item = (ShortcutInfo) getTag();
        // The removal is requested by broadcast, so the view needs no Launcher reference.
        Intent intent = new Intent("com.lenovo.launcherhdmarket.INTERNAL_ACTION_SHOW_REMOVE_DIALOG");
        intent.putExtra("internal-action-stub-id", item.id);
        intent.putExtra("internal-action-stub-title", item.title);
        intent.putExtra("internal-action-stub-intent", item.intent);
        intent.putExtra("internal-action-stub-icon",
                item.getIcon(LauncherAppState.getInstance().getIconCache()));
        getContext().sendBroadcast(intent);
        return true;
    }

    public void setShadowsEnabled(boolean enabled) {
        if (enabled) {
            getPaint().setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET,
                    SHADOW_LARGE_COLOUR);
        } else {
            getPaint().clearShadowLayer();
        }
        invalidate();
    }

    /** Top compound drawable (the icon), or null. */
    private Drawable getIcon() {
        // Index 1 is the top drawable of left, top, right, bottom.
        return getCompoundDrawables()[1];
    }

    @Override
    public void draw(Canvas canvas) {
        // A blocked view draws nothing, badges and progress included.
        if (!mVisibleFlag) {
            return;
        }
        super.draw(canvas);
        // Drawn after super.draw so the tip, check, badge and progress ring lie over the icon,
        // with the progress ring on top.
        if (getTag() instanceof ShortcutInfo && ((ShortcutInfo) getTag()).mNewAdd == 1) {
            drawNewTip(canvas);
        }
        if (mShowCheck) {
            drawCheck(canvas);
        }
        if (mShowDelFlag) {
            drawDelFlag(canvas);
        }
        if (mRecommendInfo != null && mRecommendInfo.isStartDownload) {
            drawProgress(canvas);
        }
    }

    private void drawCheck(Canvas canvas) {
        // The scaled bitmap and paint are made on the first draw and reused after that.
        if (mCheckBitmap == null) {
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.custom_check))
                    .getBitmap();
            // The check mark is larger than the delete badge by float_selecticon_more.
            int size = getResources().getDimensionPixelOffset(R.dimen.show_string_height)
                    + (int) getResources().getDimension(R.dimen.float_selecticon_more);
            mCheckBitmap = Bitmap.createScaledBitmap(b, size, size, true);
            mCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // 200 of 255 is about 78 % opacity.
            mCheckPaint.setAlpha(200);
        }
        TipsUtilities.TipPoint p = getBadgePoint();
        // Adding the scroll offset keeps the mark fixed on the view when the text scrolls.
        canvas.drawBitmap(mCheckBitmap, getScrollX() + p.x, getScrollY() + p.y, mCheckPaint);
    }

    private void drawDelFlag(Canvas canvas) {
        if (mDelFlagBitmap == null) {
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.clear_icon))
                    .getBitmap();
            int size = getResources().getDimensionPixelOffset(R.dimen.show_string_height);
            mDelFlagBitmap = Bitmap.createScaledBitmap(b, size, size, true);
        }
        TipsUtilities.TipPoint p = getBadgePoint();
        canvas.drawBitmap(mDelFlagBitmap, getScrollX() + p.x, getScrollY() + p.y, null);
    }

    /** Where the check mark and the delete badge sit: on the top left corner of the icon. */
    private TipsUtilities.TipPoint getBadgePoint() {
        Drawable icon = getIcon();
        int iconWidth = icon != null ? icon.getIntrinsicWidth() : 0;
        // Left edge of the centred icon. For example, a 120 px wide view with an 80 px icon gives
        // 20.
        return TipsUtilities.getDelDrawablePaddingParent((getWidth() - iconWidth) / 2,
                getPaddingTop(), getContext());
    }

    /** The "new" tip of an app installed since the start, at the icon's top-right corner. */
    private void drawNewTip(Canvas canvas) {
        if (mNewTip == null) {
            mNewTip = TipsUtilities.getTipDrawable("", getContext());
        }
        Drawable icon = getIcon();
        int iconWidth = icon != null ? icon.getIntrinsicWidth() : 0;
        TipsUtilities.TipPoint p = TipsUtilities.getTipDrawablePaddingParent(
                (getWidth() - iconWidth) / 2, getPaddingTop(), getContext());
        // Mirrored from the right edge, so the tip sits at the icon's top-right corner, lifted by
        // a third of its own height.
        canvas.drawBitmap(mNewTip, getScrollX() + getWidth() - p.x - mNewTip.getWidth(),
                getScrollY() + p.y + getPaddingTop() - mNewTip.getHeight() / 3, null);
    }

    /** A ring over the icon that fills with the download percentage, and the percentage. */
    private void drawProgress(Canvas canvas) {
        Drawable icon = getIcon();
        // Without an icon there is no ring.
        if (icon == null) {
            return;
        }
        if (mProgressPaint == null) {
            mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mProgressPaint.setTextAlign(Paint.Align.CENTER);
            mProgressPaint.setTextSize(
                    getResources().getDimensionPixelSize(R.dimen.progress_text_size));
            mProgressRect = new RectF();
        }
        int radius = getResources().getDimensionPixelSize(R.dimen.progress_radius);
        float cx = getScrollX() + getWidth() / 2f;
        float cy = getScrollY() + getPaddingTop() + icon.getIntrinsicHeight() / 2f;
        // The ring's bounds are progress_radius wide. For example, 60 px gives a 60 px square
        // centred on the icon.
        mProgressRect.set(cx - radius / 2f, cy - radius / 2f, cx + radius / 2f, cy + radius / 2f);

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.progress_width));
        mProgressPaint.setColor(0x33ffffff);
        // A full faint ring is the track. The arc drawn next is grey-white while paused and green
        // while running.
        canvas.drawArc(mProgressRect, 0, 360, false, mProgressPaint);
        mProgressPaint.setColor(mRecommendInfo.isDownloadPause ? 0x99ffffff : 0xff00ff00);
        // The sweep starts at 12 o'clock (-90°) and runs clockwise. For example, 25 % gives 90°.
        canvas.drawArc(mProgressRect, -90, mRecommendInfo.downloadProgress * 360 / 100f, false,
                mProgressPaint);

        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(0xffffffff);
        Paint.FontMetrics fm = mProgressPaint.getFontMetrics();
        // Subtracting half of bottom + top from cy centres the text vertically on the icon.
        canvas.drawText(mRecommendInfo.downloadProgress + "%", cx, cy - (fm.bottom + fm.top) / 2,
                mProgressPaint);
    }

    /**
     * A recommended (placeholder) item follows its download: the title reads "installing" while
     * the install runs, and the view turns into the real app once it is installed.
     */
    private void updateRecommendStatus(ShortcutInfo info) {
        // Rebinding to another item detaches the listener from the old one.
        if (mRecommendInfo != null && mRecommendInfo != info) {
            mRecommendInfo.removeRecommendListener(mRecommendListener);
        }
        // A non-recommended item gets no listener, and the progress ring is not drawn for it.
        mRecommendInfo = info.isRecommend() ? info : null;
        if (mRecommendInfo == null) {
            return;
        }
        // One listener per view, reused for every item the view is bound to.
        if (mRecommendListener == null) {
            mRecommendListener = new ShortcutInfo.RecommendListener() {
                public boolean isActive() {
                    return getParent() != null;
                }

                public void onRecommendStatusChanged() {
                    if (mRecommendInfo != null) {
                        updateRecommendStatus(mRecommendInfo);
                    }
                }

                public void replaceReal(ShortcutInfo realInfo, IconCache iconCache) {
                    // Rebinding runs updateRecommendStatus for the real item, which detaches the
                    // listener from the placeholder.
                    applyFromShortcutInfo(realInfo, iconCache);
                }
            };
        }
        info.addRecommendListener(mRecommendListener);
        // While the install runs the title reads "installing". Afterwards the real title is set
        // again, but only if it differs, which avoids a needless relayout.
        if (info.installLock) {
            setText(R.string.recommend_install_inprogress);
        } else if (!getText().equals(info.title)) {
            setText(info.title);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is dropped by the item while the view is detached.
        if (mRecommendInfo != null) {
            mRecommendInfo.addRecommendListener(mRecommendListener);
        }
    }
}
