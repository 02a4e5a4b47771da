/*
 * Decides, from the current static wallpaper, whether the launcher's icon labels sit on bright or
 * dark areas, so label color and per-item shadows can follow the background. autoFitTextShadows
 * starts a background DesktopAndHotseatTask, or waits in 50 ms steps while one is running. The
 * task loads the wallpaper, scales it to cover the screen and averages a small grid of pixels
 * under each label position. It records the results as bright or dark flags in desktopBrights and
 * hotseatBrights. Its onPostExecute then picks black or white label text from needChangeTextColor
 * and redraws the workspace and hotseat, while isBright answers per-item queries from the stored
 * flags.
 */
package com.lenovo.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.launcher.customizer.PrintPicTool;
import com.lenovo.launcher.customui.SettingsValue;

public class TextShadowsHelper
{
    private static final String TAG = TextShadowsHelper.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * A mean luma above this value, on the 0 to 255 scale returned by brightness, marks a sampled
     * label area as bright.
     */
    private static final int BRIGHT_VALUE = 170;

    /**
     * Shared by every instance and held by DesktopAndHotseatTask while it computes and by reset
     * while it clears, so a clear cannot interleave with a desktop calculation; the lock is
     * reentrant, so reset called inside calculateBright does not block.
     */
    private static final Object syncObj = new Object();
    private Launcher mLauncher;
    /**
     * Most recently started desktop task; autoFitTextShadows checks its status to decide whether
     * to start a new one or wait.
     */
    private DesktopAndHotseatTask mDesktopAndHotseatTask;
    /**
     * Most recently started hotseat-only task; forceAutoFitHotseatShadows cancels it if it is
     * still running before replacing it.
     */
    private HotseatTask mHotseatTask;

    /**
     * Horizontal sampling step in pixels: label areas are read every 4th pixel across, so a 96 px
     * icon width gives 24 sample columns.
     */
    private int wallpaperOffsetX = 4;

    /**
     * Vertical sampling step: every 8th pixel down the label text height, so a 32 px text size
     * gives 4 sample rows.
     */
    private int wallpaperOffsetY = 8;

    /**
     * Eight pixels sampled along the wallpaper's diagonal by isWallPaperChanged and compared with
     * the next sample; after reset the next call starts from a zeroed array.
     */
    private int[] colors = null;

    /**
     * Flags indexed [page][cellX][cellY], with only page 0 when wallpaper sliding is off; null
     * until computed or after reset, in which case isBright returns false for desktop items.
     */
    private boolean[][][] desktopBrights = null;

    /**
     * Flags indexed [page][hotseat slot], laid out per page like desktopBrights.
     */
    private boolean[][] hotseatBrights = null;

    /**
     * Set when bright label areas outnumber dark ones by more than three to one; labels then turn
     * black and isBright reports false for every item.
     */
    private boolean needChangeTextColor = false;

    /**
     * Force flag from the latest autoFitTextShadows call, read only when a task is created, so a
     * deferred run uses the newest request's value.
     */
    private boolean tempForce = false;

    /**
     * Background job that recomputes desktop and hotseat flags when the auto text color setting is
     * on, or clears them when it is off, then applies the resulting label color on the main
     * thread.
     */
    private class DesktopAndHotseatTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * When true, flags are recalculated even if the sampled wallpaper pixels have not changed.
         */
        private boolean force;

        public DesktopAndHotseatTask(boolean force)
        {
            this.force = force;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (SettingsValue.getAutoChangeTextColor(mLauncher))
            {
                synchronized (syncObj)
                {
                    // Holding syncObj keeps reset from nulling the arrays halfway through a
                    // calculation.
                    calculateBright(this, force);
                }
            }
            else
            {
                reset();
            }

            return null;
        }

        @Override
        protected void onCancelled()
        {
            Log.w(TAG, "DesktopAndHotseatTask onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // -1 equals Color.WHITE as an int, so with auto color off labels fall back to white;
            // with it on, black is chosen only for a mostly bright wallpaper.
            int color = -1;
            LauncherContext launcherContext = LauncherAppState.getInstance().getLauncherContext();
            if (SettingsValue.getAutoChangeTextColor(mLauncher))
            {
                color = needChangeTextColor ? Color.BLACK : Color.WHITE;
            }

            Log.d(TAG, "TextShadowsHelper onPostExecute needChangeTextColor:" + needChangeTextColor);

            // The color is pushed to the views and stored only when it differs from the current
            // one, avoiding redundant view updates.
            if (launcherContext.getTextColor() != color)
            {
                Log.d(TAG, "TextShadowsHelper onPostExecute setTextColor");

                mLauncher.getWorkspace().invalidateAllViews("com.lenovo.launcher.action_title_color", color);
                launcherContext.setTextColor(color, true);

            }

            // Both areas are redrawn on every run, even when the color is unchanged, because
            // individual bright flags may have changed.
            mLauncher.getWorkspace().hotseatLayoutInvalidate();
            mLauncher.getWorkspace().workspaceInvalidate();
        }
    }

    /**
     * Recomputes only the hotseat flags, without the wallpaper change check and without taking
     * syncObj.
     */
    private class HotseatTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            onlyCalculateHotSeatBright(this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Only the hotseat is redrawn, since desktop flags were not touched.
            mLauncher.getWorkspace().hotseatLayoutInvalidate();
        }
    }

    public TextShadowsHelper(Launcher launcher)
    {
        this.mLauncher = launcher;
    }

    /**
     * Entry point for a recalculation. If the previous desktop task is still running, any pending
     * retry is replaced by one 50 ms later, so a burst of calls collapses into a single deferred
     * run; otherwise a task starts at once.
     */
    public void autoFitTextShadows(boolean force)
    {
        // Stored before deciding, so a run started later from mHandler uses this call's force
        // value.
        this.tempForce = force;

        if (mDesktopAndHotseatTask != null && mDesktopAndHotseatTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            if (mHandler.hasMessages(0))
            {
                mHandler.removeMessages(0);
            }
            mHandler.sendEmptyMessageDelayed(0, 50);
        }
        else
        {
            doDeskTopAndHotseatTask();
        }
    }

    // Retries every 50 ms until the running task has finished
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mDesktopAndHotseatTask != null && mDesktopAndHotseatTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                mHandler.sendEmptyMessageDelayed(0, 50);
            }
            else
            {
                doDeskTopAndHotseatTask();
            }
        }
    };

    /**
     * A fresh task is created each time because an AsyncTask instance can only be executed once.
     */
    public void doDeskTopAndHotseatTask()
    {
        mDesktopAndHotseatTask = new DesktopAndHotseatTask(tempForce);
        mDesktopAndHotseatTask.execute();
    }

    /**
     * Does nothing when auto text color is off. Otherwise it cancels any hotseat run in flight and
     * drops the hotseat flags, so isBright returns false for hotseat items until the new task
     * fills them in.
     */
    public void forceAutoFitHotseatShadows()
    {
        if (SettingsValue.getAutoChangeTextColor(mLauncher))
        {
            if (mHotseatTask != null && mHotseatTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                mHotseatTask.cancel(true);
            }

            hotseatBrights = null;

            mHotseatTask = new HotseatTask();
            mHotseatTask.execute();
        }
    }

    /**
     * Clears all cached results under syncObj; afterwards isBright returns false for every item
     * and the next isWallPaperChanged compares against a zeroed array.
     */
    public void reset()
    {
        Log.e(TAG, "reset");

        synchronized(syncObj)
        {
            needChangeTextColor = false;
            desktopBrights = null;

            hotseatBrights = null;
            colors = null;
        }
    }

    /**
     * Samples eight pixels on the diagonal at ninths of the width and height, stores them in
     * colors and reports whether any differs from the previous sample. For a 1080x1920 bitmap it
     * reads (120,213), (240,426) and so on up to (960,1704). A null bitmap gives false.
     */
    public boolean isWallPaperChanged(Bitmap bitmap)
    {
        boolean result = false;

        if (bitmap != null)
        {
            if (colors == null)
            {
                colors = new int[8];
            }

            int offsetx = bitmap.getWidth() / (colors.length + 1);
            int offsety = bitmap.getHeight() / (colors.length + 1);

            // The old value at each index is copied just before it is overwritten, so each
            // comparison uses the previous sample.
            int[] temp = new int[colors.length];
            for (int i = 0; i < colors.length; i++)
            {
                temp[i] = colors[i];

                int px = offsetx * (i + 1);
                if (px < 0)
                {
                    px = 0;
                }
                colors[i] = bitmap.getPixel(px, (i + 1) * offsety);

                if (colors[i] != temp[i])
                {
                    result = true;
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Returns whether the wallpaper under this item's label is bright. The result is false when
     * labels are already black or auto color is off, when no flags are cached, for containers
     * other than desktop and hotseat, and when an index falls outside the arrays, because that
     * exception is caught.
     */
    public boolean isBright(ItemInfo info)
    {
        boolean bright = false;

        if (needChangeTextColor || !SettingsValue.getAutoChangeTextColor(mLauncher))
        {
            return bright;
        }

        boolean isWallpaperSlid = SettingsValue.isWallpaperSlideEnabled(mLauncher);

        try
        {
            // -100: desktop container
            if (info.container == -100L)
            {
                if (desktopBrights == null)
                {
                    return bright;
                }
                if (isWallpaperSlid)
                {
                    // With sliding on, flags are stored per page, so the item's screen id is
                    // mapped to its page index; otherwise every page uses the page 0 flags.
                    int index = mLauncher.getWorkspace().getPageIndexForScreenId(info.screenId);
                    bright = desktopBrights[index][info.cellX][info.cellY];
                }
                else
                {
                    int index = 0;
                    bright = desktopBrights[index][info.cellX][info.cellY];
                }
            }
            // -101: hotseat container
            else if (info.container == -101L)
            {
                if (hotseatBrights == null)
                {
                    return bright;
                }
                if (isWallpaperSlid)
                {
                    // Hotseat items belong to no page, so the page currently shown decides which
                    // wallpaper slice applies.
                    int index = mLauncher.getWorkspace().getCurrentPage();
                    bright = hotseatBrights[index][info.cellX];
                }
                else
                {
                    int index = 0;
                    bright = hotseatBrights[index][info.cellX];
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        return bright;
    }

    /**
     * 
     * @Description:获取壁纸的亮暗信息
     * @param asyncTask
     * @param force
     */
    public void calculateBright(AsyncTask asyncTask, boolean force)
    {
        // Nothing is computed while the workspace has no pages.
        if (mLauncher.getWorkspace().getChildCount() == 0)
        {
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mLauncher);
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        // A live wallpaper (non-null WallpaperInfo) has no static image to sample, so all cached
        // state is cleared instead.
        if (wallpaperInfo != null)
        {
            reset();
            return;
        }
        try
        {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            Drawable wallDrawable = wallpaperManager.getDrawable();
            Bitmap bitmap = DragLayer.toBitmap(wallDrawable);
            // After resizing, the height is at least grid.heightPx, so wallpaperOffsetHeight below
            // is never negative.
            bitmap = resizeBitmap(bitmap, grid);

            // isWallPaperChanged is evaluated first, so the stored sample is refreshed even on a
            // forced run.
            if (!isWallPaperChanged(bitmap) && !force)
            {
                return;
            }

            // Extra width beyond the screen is the horizontal scroll range spread across pages,
            // e.g. 2160 - 1080 = 1080; extra height is split evenly above and below the screen, so
            // sampling adds half of it to y.
            int wallpaperOffsetWidth = (int)(bitmap.getWidth() - grid.widthPx);
            int wallpaperOffsetHeight = (int)(bitmap.getHeight() - grid.heightPx);

            if (wallpaperOffsetWidth < 0)
            {
                return;
            }

            calculateDesktopBright(asyncTask, bitmap, grid, wallpaperOffsetWidth, wallpaperOffsetHeight);
            // The landscape hotseat is a vertical column, so its slots are stepped along y instead
            // of x.
            if (DynamicGrid.isLandscape())
            {
                calculateHotSeatBrightForLand(asyncTask, bitmap, grid, wallpaperOffsetWidth, wallpaperOffsetHeight);
            }
            else
            {
                calculateHotSeatBright(asyncTask, bitmap, grid, wallpaperOffsetWidth, wallpaperOffsetHeight);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a pixel read outside the bitmap, ends this run and leaves
            // whatever flags were already assigned.
            Log.w(TAG, " TextShadowsHelper calculateBright error:" + e);
        }
        finally
        {
            // Releases the wallpaper copy that WallpaperManager cached during getDrawable.
            wallpaperManager.forgetLoadedWallpaper();
        }
    }

    /**
     * Uses the same loading and change check as calculateBright. Instead of computing flags, it
     * cuts out the screen-sized part of the wallpaper behind the current page and passes it to
     * PrintPicTool.extract.
     */
    public void cropBitmap(AsyncTask asyncTask, boolean force)
    {
        if (mLauncher.getWorkspace().getChildCount() == 0)
        {
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mLauncher);
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null)
        {
            reset();
            return;
        }
        try
        {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            Drawable wallDrawable = wallpaperManager.getDrawable();
            Bitmap bitmap = DragLayer.toBitmap(wallDrawable);
            bitmap = resizeBitmap(bitmap, grid);

            if (!isWallPaperChanged(bitmap) && !force)
            {
                return;
            }

            int wallpaperOffsetWidth = (int)(bitmap.getWidth() - grid.widthPx);
            int wallpaperOffsetHeigh = (int)(bitmap.getHeight() - grid.heightPx);

            if (wallpaperOffsetWidth < 0)
            {
                return;
            }

            final Workspace mWorkspace = mLauncher.getWorkspace();
            boolean isWallpaperSlid = SettingsValue.isWallpaperSlideEnabled(mLauncher);
            int screenId = mLauncher.getWorkspace().getPageIndexForScreenId(
                    mLauncher.getWorkspace().getCurrentScreenId());
            int screenCount = mLauncher.getWorkspace().getChildCount() - 1;
            int wallpaperStartY = wallpaperOffsetHeigh / 2;
            int wallpaperStartX = 0;
            // With sliding on, page p starts at offsetWidth / pageGaps * p, e.g. 1080 extra pixels
            // over 5 pages (4 gaps) puts page 1 at x = 270; otherwise the workspace's current
            // wallpaper offset fraction picks x.
            if (isWallpaperSlid && screenCount > 0)
            {
                wallpaperStartX = wallpaperOffsetWidth / screenCount * screenId;
            }
            else
            {
                wallpaperStartX = (int)(wallpaperOffsetWidth * mLauncher.getWorkspace().getWallpaperOffset()
                .getCurrX());
            }

            Bitmap subBitmap = Bitmap.createBitmap(grid.widthPx, grid.heightPx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(subBitmap);
            Rect r = new Rect(wallpaperStartX, wallpaperStartY, wallpaperStartX + grid.widthPx, wallpaperStartY
                    + grid.heightPx);
            canvas.drawBitmap(bitmap, r, new Rect(0, 0, grid.widthPx, grid.heightPx), new Paint());
            // Detaches the canvas from the bitmap before the bitmap is handed on.
            canvas.setBitmap(null);
            PrintPicTool.getInstance(mLauncher).extract(subBitmap);
        }
        catch (Exception e)
        {
            Log.w(TAG, " TextShadowsHelper calculateBright error:" + e);
        }
        finally
        {
            wallpaperManager.forgetLoadedWallpaper();
        }
    }

    /**
     * Hotseat-only path used by HotseatTask: it makes no workspace page check, runs no change
     * detection and takes no syncObj lock.
     */
    private void onlyCalculateHotSeatBright(AsyncTask asyncTask)
    {

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mLauncher);
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null)
        {
            reset();
            return;
        }
        try
        {
            LauncherAppState app = LauncherAppState.getInstance();
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            Drawable wallDrawable = wallpaperManager.getDrawable();
            Bitmap bitmap = DragLayer.toBitmap(wallDrawable);
            bitmap = resizeBitmap(bitmap, grid);

            int wallpaperOffsetWidth = (int)(bitmap.getWidth() - grid.widthPx);
            int wallpaperOffsetHeight = (int)(bitmap.getHeight() - grid.heightPx);

            if (wallpaperOffsetWidth < 0)
            {
                return;
            }

            if (DynamicGrid.isLandscape())
            {
                calculateHotSeatBrightForLand(asyncTask, bitmap, grid, wallpaperOffsetWidth, wallpaperOffsetHeight);
            }
            else
            {
                calculateHotSeatBright(asyncTask, bitmap, grid, wallpaperOffsetWidth, wallpaperOffsetHeight);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            wallpaperManager.forgetLoadedWallpaper();
        }
    }

    /**
     * Portrait hotseat: slots split the padded layout width evenly, and for each page and slot the
     * mean luma of the label band below the icon sets the flag. For example, 1080 px wide with no
     * padding and 5 children gives itemWidth 216, and with a 144 px icon the first sample x is the
     * window x plus 36.
     */
    private void calculateHotSeatBright(AsyncTask asyncTask, Bitmap bitmap, DeviceProfile grid,
            int wallpaperOffsetWidth, int wallpaperOffsetHeight) throws Exception
    {
        final Workspace mWorkspace = mLauncher.getWorkspace();

        HotseatLayout mHotsLayout = (HotseatLayout)mLauncher.getHotseat().getLayout();

        int[] layoutPadding = new int[2];
        // The hotseat's window position is used as its screen position when indexing into the
        // wallpaper bitmap.
        mHotsLayout.getLocationInWindow(layoutPadding);

        int mChildCount = mHotsLayout.getShortcutsAndWidgets().getChildCount();

        if (mChildCount == 0)
        {
            return;
        }

        int mWidth = mHotsLayout.getWidth();

        int itemWidth = (mWidth - mHotsLayout.getPaddingLeft() - mHotsLayout.getPaddingRight()) / mChildCount;

        int indexStartX = layoutPadding[0] + ((int)(itemWidth - grid.hotseatIconSizePx)) / 2;

        // The label band starts below the icon and its padding and is shifted down by half the
        // spare wallpaper height, mapping screen y into bitmap y.
        int indexStartY = layoutPadding[1] + grid.hotseatIconSizePx + grid.iconHotseatPaddingTop
                + grid.iconDrawablePadding + Math.abs(wallpaperOffsetHeight / 2);

        int calculateWidth = (int)(grid.hotseatIconSizePx);

        int calculateHeight = (int)(grid.iconTextSizePx);

        // Number of sample columns and rows; if the icon or text size is below the step, one of
        // these is 0, the average becomes NaN and the slot counts as dark.
        int lengthX = calculateWidth / wallpaperOffsetX;
        int lengthY = calculateHeight / wallpaperOffsetY;

        int dataCount = 0;

        boolean isWallpaperSlid = SettingsValue.isWallpaperSlideEnabled(mLauncher);

        if (isWallpaperSlid)
        {
            // One wallpaper slice per page boundary: dataCount counts the gaps between pages, so
            // dataCount + 1 slices are computed; in edit view mode one more workspace child is
            // left out of the count.
            dataCount = mWorkspace.isInEditViewMode() ? (mWorkspace.getChildCount() - 2) : (mWorkspace.getChildCount() - 1);
        }

        int wallpaperStartX = 0;

        hotseatBrights = new boolean[dataCount + 1][mChildCount];
        for (int screen = 0; screen < (dataCount + 1); screen++)
        {
            // The dataCount > 0 check guards the division; with a single page or sliding off, the
            // workspace's live offset is used.
            if (isWallpaperSlid && dataCount > 0)
            {
                wallpaperStartX = (wallpaperOffsetWidth / dataCount * screen);
            }
            else
            {
                wallpaperStartX = (int)(wallpaperOffsetWidth * mLauncher.getWorkspace().getWallpaperOffset()
                .getCurrX());
            }

            for (int index = 0; index < mChildCount; index++)
            {
                int startX = wallpaperStartX + indexStartX + itemWidth * index;
                int startY = indexStartY;

                double catchValue = 0;
                for (int x = 0; x < lengthX; x++)
                {
                    for (int y = 0; y < lengthY; y++)
                    {
                        int px = (startX + wallpaperOffsetX * x);
                        if (px < 0)
                        {
                            px = 0;
                        }
                        int color = bitmap.getPixel(px, startY + wallpaperOffsetY * y);
                        catchValue += brightness(color);

                    }
                }
                // Cancellation is checked after each slot so a replaced run stops early, leaving
                // the remaining flags false.
                if (asyncTask.isCancelled())
                {
                    return;
                }

                catchValue = catchValue / (lengthX * lengthY);
                hotseatBrights[screen][index] = catchValue > BRIGHT_VALUE;
            }
        }

        // Debug dump: '.' marks bright, '#' marks dark, and bars separate pages.
        StringBuilder str = new StringBuilder();
        for (int screen = 0; screen < (dataCount + 1); screen++)
        {
            str.append(" | ");
            for (int index = 0; index < mChildCount; index++)
            {
                str.append(hotseatBrights[screen][index] ? "." : "#");
            }
        }
        Log.d(TAG, "hotseat line [ " + str + " ]");
    }

    /**
     * Landscape counterpart. The column's whole inner width is one item, the slots split the inner
     * height, and each slot moves down by itemHeight instead of across.
     */
    private void calculateHotSeatBrightForLand(AsyncTask asyncTask, Bitmap bitmap, DeviceProfile grid,
            int wallpaperOffsetWidth, int wallpaperOffsetHeight) throws Exception
    {
        final Workspace mWorkspace = mLauncher.getWorkspace();
        HotseatLayout mHotsLayout = (HotseatLayout)mLauncher.getHotseat().getLayout();

        int[] layoutPadding = new int[2];
        mHotsLayout.getLocationInWindow(layoutPadding);

        int mChildCount = mHotsLayout.getShortcutsAndWidgets().getChildCount();

        if (mChildCount == 0)
        {
            return;
        }
        int shortCutWidth = mHotsLayout.getShortcutsAndWidgets().getChildAt(0).getWidth();

        int mWidth = mHotsLayout.getWidth();

        int mHeight = mHotsLayout.getHeight();

        int itemWidth = (mWidth - mHotsLayout.getPaddingLeft() - mHotsLayout.getPaddingRight());

        int itemHeight = (mHeight - mHotsLayout.getPaddingTop() - mHotsLayout.getPaddingBottom()) / mChildCount;

        int indexStartX = layoutPadding[0] + ((int)(itemWidth - grid.hotseatIconSizePx)) / 2;

        int indexStartY = layoutPadding[1] + grid.hotseatIconSizePx + grid.iconHotseatPaddingTop
                + grid.iconDrawablePadding + Math.abs(wallpaperOffsetHeight / 2);

        int calculateWidth = (int)(grid.hotseatIconSizePx);

        int calculateHeight = (int)(grid.iconTextSizePx);

        int lengthX = calculateWidth / wallpaperOffsetX;
        int lengthY = calculateHeight / wallpaperOffsetY;

        int dataCount = 0;

        boolean isWallpaperSlid = SettingsValue.isWallpaperSlideEnabled(mLauncher);

        if (isWallpaperSlid)
        {
            dataCount = mWorkspace.isInEditViewMode() ? (mWorkspace.getChildCount() - 2) : (mWorkspace.getChildCount() - 1);
        }

        int wallpaperStartX = 0;

        hotseatBrights = new boolean[dataCount + 1][mChildCount];
        for (int screen = 0; screen < (dataCount + 1); screen++)
        {
            if (isWallpaperSlid && dataCount > 0)
            {
                wallpaperStartX = (wallpaperOffsetWidth / dataCount * screen);
            }
            else
            {
                wallpaperStartX = (int)(wallpaperOffsetWidth * mLauncher.getWorkspace().getWallpaperOffset()
                .getCurrX());
            }

            for (int index = 0; index < mChildCount; index++)
            {
                int startX = wallpaperStartX + indexStartX;
                int startY = indexStartY + itemHeight * index;

                double catchValue = 0;
                for (int x = 0; x < lengthX; x++)
                {
                    for (int y = 0; y < lengthY; y++)
                    {
                        int px = (startX + wallpaperOffsetX * x);
                        if (px < 0)
                        {
                            px = 0;
                        }
                        int color = bitmap.getPixel(px, startY + wallpaperOffsetY * y);
                        catchValue += brightness(color);
                    }
                }
                if (asyncTask.isCancelled())
                {
                    return;
                }

                catchValue = catchValue / (lengthX * lengthY);
                hotseatBrights[screen][index] = catchValue > BRIGHT_VALUE;
            }
        }

        StringBuilder str = new StringBuilder();
        for (int screen = 0; screen < (dataCount + 1); screen++)
        {
            str.append(" | ");
            for (int index = 0; index < mChildCount; index++)
            {
                str.append(hotseatBrights[screen][index] ? "." : "#");
            }
        }
        Log.d(TAG, "hotseat line [ " + str + " ]");
    }

    /**
     * Fills desktopBrights for every page and cell and sets needChangeTextColor from the overall
     * bright-to-dark ratio. Cells split the screen width, and the height below the status bar,
     * after workspace padding; each cell's label band is sampled the same way as the hotseat.
     */
    private void calculateDesktopBright(AsyncTask asyncTask, Bitmap bitmap, DeviceProfile grid,
            int wallpaperOffsetWidth, int wallpaperOffsetHeight) throws Exception
    {
        final Workspace mWorkspace = mLauncher.getWorkspace();

        int numOfBright = 0;
        int numOfDark = 0;

        // 0: landscape, 1: portrait
        int orientation = grid.isLandscape ? 0 : 1;
        Rect padding = grid.getWorkspacePadding(orientation);

        int countX = (int)grid.numColumns;
        int countY = (int)grid.numRows;

        int mWidth = grid.widthPx;
        int mHeight = grid.heightPx;

        // For example, width 1080 with 40 px padding on each side and 4 columns gives itemWidth
        // 250, and a 144 px icon puts the first sample at padding.left + 53.
        int itemWidth = (mWidth - padding.left - padding.right) / countX;
        int itemHeight = (mHeight - grid.statusBarPx - padding.top - padding.bottom) / countY;

        int indexStartX = padding.left + ((int)(itemWidth - grid.iconSizePx)) / 2;
        int indexStartY = grid.statusBarPx + grid.iconSizePx + grid.iconPaddingTop + grid.iconDrawablePadding
                + Math.abs(wallpaperOffsetHeight / 2);
        Log.d(TAG, "startY:" + indexStartY + "---wallpaperY:" + Math.abs(wallpaperOffsetHeight / 2));
        int calculateWidth = (int)(grid.iconSizePx);

        int calculateHeight = (int)(grid.iconTextSizePx);

        int lengthX = calculateWidth / wallpaperOffsetX;
        int lengthY = calculateHeight / wallpaperOffsetY;

        int dataCount = 0;
        boolean isWallpaperSlid = SettingsValue.isWallpaperSlideEnabled(mLauncher);
        if (isWallpaperSlid)
        {
            dataCount = mWorkspace.isInEditViewMode() ? (mWorkspace.getChildCount() - 2) : (mWorkspace.getChildCount() - 1);
        }

        // Assigned before sampling starts; a cancelled or failed run leaves the cells it did not
        // reach false.
        desktopBrights = new boolean[dataCount + 1][countX][countY];

        int wallpaperStartX = 0;
        for (int screen = 0; screen < (dataCount + 1); screen++)
        {
            if (isWallpaperSlid && dataCount > 0)
            {
                wallpaperStartX = (wallpaperOffsetWidth / dataCount * screen);
            }
            else
            {
                wallpaperStartX = (int)(wallpaperOffsetWidth * mLauncher.getWorkspace().getWallpaperOffset()
                .getCurrX());
            }

            for (int indexX = 0; indexX < countX; indexX++)
            {
                for (int indexY = 0; indexY < countY; indexY++)
                {
                    int startX = wallpaperStartX + indexStartX + itemWidth * indexX;
                    int startY = indexStartY + itemHeight * indexY;

                    double catchValue = 0;

                    for (int x = 0; x < lengthX; x++)
                    {
                        for (int y = 0; y < lengthY; y++)
                        {
                            int px = (startX + wallpaperOffsetX * x);
                            if (px < 0)
                            {
                                px = 0;
                            }

                            int color = bitmap.getPixel(px, startY + wallpaperOffsetY * y);
                            catchValue += brightness(color);
                        }
                    }

                    if (asyncTask.isCancelled())
                    {
                        return;
                    }

                    catchValue = catchValue / (lengthX * lengthY);
                    if (catchValue > BRIGHT_VALUE)
                    {
                        desktopBrights[screen][indexX][indexY] = true;
                        numOfBright++;
                    }
                    else
                    {
                        desktopBrights[screen][indexX][indexY] = false;
                        numOfDark++;
                    }
                }
            }
        }

        // The counts cover every page, e.g. 5 pages of 4x5 cells give 100 flags, and black text
        // needs 76 or more bright cells, because 75 against 25 is not more than three times.
        if (numOfBright > numOfDark * 3)
        {
            needChangeTextColor = true;
            Log.i(TAG, "calculateBright  lightIndex > darkIndex*3 :" + dataCount + "--xCount" + countX + "--" + countY);
        }
        else
        {
            needChangeTextColor = false;

            Log.i(TAG, "calculateBright  lightIndex < darkIndex*3 :" + dataCount + "--xCount" + countX + "--" + countY);
        }

        // Debug dump, one log line per grid row across all pages, using the same symbols as the
        // hotseat dump.
        for (int indexY = 0; indexY < countY; indexY++)
        {
            StringBuilder str = new StringBuilder();
            for (int screen = 0; screen < (dataCount + 1); screen++)
            {
                str.append(" | ");
                for (int indexX = 0; indexX < countX; indexX++)
                {
                    str.append(desktopBrights[screen][indexX][indexY] ? "." : "#");
                }
            }
            Log.d(TAG, "desktop line [ " + str + " ]");
        }
    }

    /**
     * Weighted luma ranging from 0 for black to 255 for white; the alpha channel is ignored.
     */
    private double brightness(int color)
    {
        double r = Color.red(color) * 0.299;
        double g = Color.green(color) * 0.587;
        double b = Color.blue(color) * 0.114;
        return r + g + b;
    }

    /**
     * Makes the bitmap at least screen-sized. A too-short image is scaled to screen height with
     * its width multiplied by the integer ratio grid.heightPx / height, e.g. 1920 / 900 = 2, so a
     * 1600x900 image becomes 3200x1920.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, DeviceProfile grid)
    {
        Bitmap result = bitmap;

        if (bitmap.getHeight() < grid.heightPx)
        {
            result = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * (grid.heightPx / bitmap.getHeight()),
                    grid.heightPx, true);
        }

        // This branch stretches the width to grid.widthPx and scales the height by the same
        // factor. calculateBright and the other callers return early when the
        // width offset is negative.
        if (result.getWidth() < grid.widthPx)
        {
            result = Bitmap.createScaledBitmap(result, grid.widthPx,
                    result.getHeight() * grid.widthPx / result.getWidth(), true);
        }

        return result;
    }

    /**
     * Triggers a forced recalculation that skips the wallpaper change check.
     */
    public void ForTestLog()
    {
        autoFitTextShadows(true);
    }

    /**
     * Hands the full unscaled wallpaper bitmap to PrintPicTool.extract, without the cropping done
     * in cropBitmap.
     */
    public void printWallpaper()
    {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mLauncher);
        DragLayer dragLayer = mLauncher.getDragLayer();
        Drawable wallDrawable = wallpaperManager.getDrawable();
        Bitmap bm = dragLayer.toBitmap(wallDrawable);
        PrintPicTool.getInstance(mLauncher).extract(bm);
    }

}
