/*
 * Draws one page of a PagedView during a horizontal swipe, bent by the transition picked by a
 * preference name. setSlideValue turns that name into an effect id. drawPage then refreshes the
 * page count and viewport size from the target and passes the canvas to the draw method for that
 * id. Each of those builds a transform from the swipe offset and the page size in the shared
 * mMatrix, using mCamera for 3D turns, then concatenates it and draws the page view.
 * itemSnakeSlide is a separate per-cell path that moves every cell of a page along a row-by-row
 * zigzag using four direction helpers.
 */
package com.lenovo.launcher;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.lenovo.launcher.effect.PageDrawAdapter;

public class NormalDrawAdapter implements PageDrawAdapter {
    private static final String TAG = "NormalDrawAdapter";

    /**
     * Paged container that supplies the page views, page count, viewport size and current page;
     * the constructor dereferences it at once, so it must not be null.
     */
    protected PagedView mTarget;
    /**
     * Effect ids held in mEffectType. setSlideValue can set every id except SLIDEEFFECT_ROLL and
     * SLIDEEFFECT_SWEEP, and the name WINDMILL is the one that selects SLIDEEFFECT_WILD.
     */
    public static final byte SLIDEEFFECT_NORMAL = 0;
    public static final byte SLIDEEFFECT_SCALE = 1;
    public static final byte SLIDEEFFECT_ROTATE = 2;
    public static final byte SLIDEEFFECT_BOUNCE = 3;
    public static final byte SLIDEEFFECT_BULLDOZE = 4;
    public static final byte SLIDEEFFECT_ROLL = 5;
    public static final byte SLIDEEFFECT_WILD = 6;
    public static final byte SLIDEEFFECT_SWEEP = 7;
    public static final byte SLIDEEFFECT_WORM = 8;
    public static final byte SLIDEEFFECT_CUBE = 9;
    public static final byte SLIDEEFFECT_WAVE = 10;
    public static final byte SLIDEEFFECT_WAVE_2 = 11;
    public static final byte SLIDEEFFECT_CHARIOT = 12;
    public static final byte SLIDEEFFECT_SNAKE = 13;

    /**
     * With these values fadeSlope * |x| + fadeIntercept is 1 at |x| = 0.8 and 0 at |x| = 1, so the
     * line joins the flat part of getFadeAlpha8 without a jump.
     */
    private static final float fadeSlope = -5.0000005f;
    private static final float fadeIntercept = 5.0000005f;
    private static final float fadeOutX_8 = 0.8f;
    private static final float minStepAlpha = 0.003921569f;
    /**
     * Page bounds whose left and top itemSnakeSlide subtracts before drawing each cell; it must be
     * set before that method runs, or the dereference fails.
     */
    protected RectF localRect;
    /**
     * Extra shift for snake cells, applied only when both mOffsetX and mOffsetY are zero or more;
     * if either is negative, neither is used.
     */
    protected int mOffsetX;
    protected int mOffsetY;

    /**
     * Reads the page count and viewport size at once, so getPageWidth and getPageHeight hold real
     * values before the first drawPage.
     */
    public NormalDrawAdapter(PagedView target) {
        mTarget = target;
        updateValues();
    }

    public float getPageWidth() {
        return mPageWidth;
    }

    /**
     * drawPage calls updateValues first, so a width or height set here lasts only until the next
     * drawPage replaces it with the target's viewport size.
     */
    public void setPageWidth(float mPageWidth) {
        this.mPageWidth = mPageWidth;
    }

    public float getPageHeight() {
        return mPageHeight;
    }

    public void setPageHeight(float mPageHeight) {
        this.mPageHeight = mPageHeight;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Draws each cell of the page on its own, moved along a snake path: it slides to the end of
     * its row, drops one row, runs that row the other way, and so on. totalTrashSpace is the
     * length of that path for the whole grid. The offset picks how far along a cell is: |offsetX|
     * for the current page and 1 - |offsetX| for the neighbour. Cells are visited from the last
     * index to the first. With offsetX exactly 0 no branch below applies, and a cell keeps its own
     * view matrix.
     */
    public void itemSnakeSlide(Canvas canvas, int page, float offsetX, boolean currPage) {
        // Global indexes of this page's cells: with a 4x4 grid, page 2 covers 32 to 47.
        // getCurrentItemByIndex turns them back into page, column and row.
        int startIndex = mCellCountX * page * mCellCountY;
        int endIndex = startIndex + mCellCountX * mCellCountY;

        int mCellWidth = this.mCellWidth;
        int mCellHeight = this.mCellHeight;
        int mHeightGap = this.mHeightGap;
        int currentPage = mTarget.getCurrentPage();

        int countX = mCellCountX;
        int countY = mCellCountY;
        int itemW = mCellWidth + 0;
        // One lap of the path is a row run of (countX - 1) cell widths plus a drop of one cell
        // height and gap. Example: 4 columns of 100 px, cells 120 px tall, gap 10 give trashWidth
        // 300, trashHeight 130 and a lap of 430; with 4 rows, totalTrashSpace is 1720.
        int trashWidth = itemW * (countX - 1);
        int trashHeight = mCellHeight + mHeightGap;
        int totalSpace = trashWidth + trashHeight;
        int totalTrashSpace = totalSpace * countY;
        int vCurrSpace = (int) (mPageHeight - 0);
        // Vertical room not taken by cells, spread over the countY - 1 gaps. With one row there
        // are no gaps and vTrashGap stays 0, which also avoids dividing by zero. Example: a 600 px
        // page with 4 rows of 120 leaves 120 px, which is 40 per gap.
        int vTrashSpace = vCurrSpace - countY * mCellHeight;
        int vTrashGap = 0, vDirtyGap = 0;
        if (countY > 1) {
            vTrashGap = vTrashSpace / (countY - 1);
        }

        // Continuing the example with a gap of 10: 40 > 10, so the surplus of 30 per gap over 3
        // gaps gives vDirtyGap 90.
        if (vTrashGap > mHeightGap) {/* The dirty space is big enought */

            vDirtyGap = (int) ((vTrashGap - mHeightGap) * (countY - 1));
        } else {/* The dirty space is not enought and just using default */

            // Here vTrashGap is at most mHeightGap. The min keeps a negative gap, where the rows
            // overflow the page, and turns any non-negative gap into 0.
            vDirtyGap = Math.min(vTrashGap, 0);
        }
        // Starting vertical shift for the neighbour-page helpers only; with the example values it
        // is 120 + 90 = 210.
        int trashDirtyGap = (int) (0 + mCellHeight + vDirtyGap);

        int diameter = 0;
        // Since diameter is 0, this is the size of one gap (40 in the example). The helpers add or
        // subtract it as an extra vertical correction; its sign and trigger row depend on the
        // direction.
        int yDirtyOffset = diameter + Math.abs(vTrashGap);

        float alphaNow = getFadeAlpha8(offsetX);

        for (int i = (endIndex - 1); i >= startIndex; i--) {
            canvas.save();
            // A null result, meaning no view in that slot, is skipped.
            View item = getCurrentItemByIndex(i);

            if (item != null) {
                Matrix m = new Matrix();
                m.preConcat(item.getMatrix());

                // Position inside the page grid: with 4 columns, relative index 6 is column 2, row
                // 1.
                int relativeIndex = i - startIndex;
                int x = relativeIndex % mCellCountX;
                int y = relativeIndex / mCellCountX;

                // Four cases by swipe sign and page. For negative offsetX the current page runs
                // the downward snake and the neighbour the upward one. For positive offsetX it is
                // the reverse. Example: offsetX -0.25 on the current page, with totalTrashSpace
                // 1720, gives a journey of 430, exactly one lap.
                if (offsetX < 0 && page == currentPage) {
                    float currentJourney = totalTrashSpace * Math.abs(offsetX);
                    rightDirectLeftCurrent(m, x, y, currentJourney, trashWidth, trashHeight, yDirtyOffset, itemW);

                    m.preTranslate((float) 0 * mPageWidth, 0);
                }else if (offsetX > 0 && page != currentPage) {
                    // For the neighbour page the journey shrinks to 0 as offsetX reaches 1.
                    float currentJourney = totalTrashSpace * Math.abs(1 - offsetX);
                    rightDirectLeftNotCurrent(m, x, y, currentJourney, trashWidth, trashHeight, yDirtyOffset, itemW,
                            trashDirtyGap);

                    // The helper's setTranslate replaced m, so this preTranslate is applied to the
                    // cell first: the incoming page's cells are placed one page height above their
                    // slots.
                    m.preTranslate((float) 0 * mPageWidth, -mPageHeight);
                }else if (offsetX > 0 && page == currentPage) {
                    float currentJourney = totalTrashSpace * Math.abs(offsetX);
                    leftDirectRightCurrent(m, x, y, currentJourney, trashWidth, trashHeight, yDirtyOffset, itemW);

                    m.preTranslate((float) 0 * mPageWidth, 0);
                }else if (offsetX < 0 && page != currentPage) {
                    float currentJourney = totalTrashSpace * Math.abs(1 + offsetX);
                    leftDirectRightNotCurrent(m, x, y, currentJourney, trashWidth, trashHeight, yDirtyOffset, itemW,
                            trashDirtyGap);

                    // Same as the other neighbour case, but one page height below.
                    m.preTranslate((float) 0 * mPageWidth, mPageHeight);
                }

                int xOffset = 0, yOffset = 0;
                float alpha = item.getAlpha();

                alpha = Math.abs(alpha - alphaNow);

                canvas.save();
                // Undoes localRect's origin, then applies the optional offset, then the cell's
                // path matrix.
                canvas.translate(-localRect.left, -localRect.top);

                if (mOffsetX >= 0 && mOffsetY >= 0) {
                    canvas.translate(mOffsetX, mOffsetY);
                }
                canvas.concat(m);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
                // Clips to one cell at slot (x, y). The view's left and top are moved by the
                // slot's distance from the view's own cell (lp.cellX, lp.cellY). If the same view
                // is returned for several slots, each pass shows only the part under that slot.
                int offsetLeft = item.getLeft() + (x - lp.cellX) * mCellWidth + xOffset;
                int offsetTop = item.getTop() + (y - lp.cellY) * mCellHeight + yOffset;
                Rect rect = new Rect(offsetLeft, offsetTop, offsetLeft + mCellWidth, offsetTop + mCellHeight);
                canvas.clipRect(rect, Region.Op.INTERSECT);

                mTarget.drawChildWrap(canvas, item, 100);
                canvas.restore();
            }
        }
    }

    /**
     * Returns 1 for |input| up to 0.8, then falls on a straight line: 0.9 gives 0.5 and 1.0 gives
     * about 0. Inputs past 1 give negative values; for example, 1.2 gives -1.
     */
    private float getFadeAlpha8(float input) {
        float result = 1.0f;
        if (Math.abs(input) > fadeOutX_8) {
            result = fadeSlope * Math.abs(input) + fadeIntercept;
        }
        return result;
    }

    /**
     * Splits a global cell index into page, column and row, in row-major order: with a 4x4 grid,
     * index 21 is page 1, leftover 5, column 1, row 1. The page view must be a CellLayout or the
     * cast throws, and both counts must be non-zero or the integer division throws
     * ArithmeticException.
     */
    protected View getCurrentItemByIndex(int index) {
        int currentPage = index / (mCellCountX * mCellCountY);
        int leftOver = index - (currentPage * mCellCountX * mCellCountY);
        int x = leftOver % mCellCountX;
        int y = leftOver / mCellCountX;

        return ((CellLayout) mTarget.getPageAt(currentPage)).getChildAt(x, y);
    }

    /**
     * Translation for a cell of the page coming in from below (itemSnakeSlide adds one page
     * height) when offsetX is negative. The snake climbs: y counts down and may go negative, and
     * the first move uses up yspace. After that, the rest splits into whole laps and a remainder
     * that is either part of a climb or a run along the next row up. Parity is tested on y +
     * mCellCountY, so rows past the top keep alternating.
     */
    private void leftDirectRightNotCurrent(Matrix m, int x, int y, float currentJourney, int trashWidth,
            int trashHeight, int yDirtyOffset, int itemW, int trashDirtyGap) {
        int tempXTranslateOffset = 0, tempYTranslateOffset = 0;
        int leftxedge = x * itemW;
        int rightxedge = (mCellCountX - 1 - x) * itemW;
        int yspace = 0;

        // Odd and even rows run in opposite directions.
        if (y > 0 && y % 2 != 0) {
            yspace = leftxedge;
        }else {
            yspace = rightxedge;
        }

        if (currentJourney > yspace) {
            currentJourney = (int) (currentJourney - yspace);

            int yindexOffset = (int) (currentJourney / (trashWidth + trashHeight));
            // Each whole lap lifts the cell one trashHeight; trashDirtyGap sets the start of the
            // climb. Example: 2 laps, trashHeight 130 and trashDirtyGap 210 give (-2 + 1) * 130 -
            // 210 = -340.
            tempYTranslateOffset += ((-yindexOffset + 1) * trashHeight - trashDirtyGap);

            y -= yindexOffset;
            int restTemp = (int) (currentJourney % (trashWidth + trashHeight));
            // The remainder passed the climb, so the cell is on the next row up and has run
            // restTemp along it, from the edge chosen by that row's parity.
            if (restTemp > trashHeight) {
                restTemp -= trashHeight;
                y -= 1;

                if (y + mCellCountY > 0 && (y + mCellCountY) % 2 != 0) {
                    tempXTranslateOffset += (rightxedge - restTemp);
                }else {
                    tempXTranslateOffset += (restTemp - leftxedge);
                }
                tempYTranslateOffset += -trashHeight;

                if (y > -1) {
                    tempYTranslateOffset += yDirtyOffset;
                }
            }else if (y == 0) {// In the final translate position;
                if (mCellCountY % 2 == 0) {
                    tempXTranslateOffset += (trashHeight - restTemp) + (rightxedge);// Finetuning the
                                                                                    // offset for
                                                                                    // the y 0
                }else {
                    tempXTranslateOffset += (restTemp - trashHeight - leftxedge);// Finetuning
                                                                                 // the offset
                                                                                 // for the y 0
                }
                tempYTranslateOffset += -trashHeight;
            }else {
                if (y > 0) {
                    tempYTranslateOffset += yDirtyOffset;// Finetuning the offset for the y not 0
                }
                tempYTranslateOffset += -restTemp;

                if ((y + mCellCountY) % 2 != 0) {
                    tempXTranslateOffset += -leftxedge;
                }else {
                    tempXTranslateOffset += rightxedge;
                }
            }
        }else {
            // The journey is still within the first run, so the cell only slides sideways: left on
            // odd rows, right on even ones.
            if (y % 2 != 0) {
                tempXTranslateOffset += -currentJourney;
            }else {
                tempXTranslateOffset += currentJourney;
            }

            if (y == 0) {
                tempYTranslateOffset += yDirtyOffset;
            }
        }
        m.setTranslate(tempXTranslateOffset, tempYTranslateOffset);
    }

    /**
     * Translation for a current-page cell when offsetX is positive. It is the same climbing snake
     * as leftDirectRightNotCurrent, but without the page shift or trashDirtyGap start, so at
     * journey 0 the cell stays put. Parity is tested on y itself; Java's % keeps the sign of y, so
     * a negative odd row still gives a non-zero remainder.
     */
    private void leftDirectRightCurrent(Matrix m, int x, int y, float currentJourney, int trashWidth,
            int trashHeight, int yDirtyOffset, int itemW) {
        int tempXTranslateOffset = 0, tempYTranslateOffset = 0;
        int leftxedge = x * itemW;
        int rightxedge = (mCellCountX - 1 - x) * itemW;
        int yspace = 0;

        // Odd and even rows run in opposite directions.
        if (y > 0 && y % 2 != 0) {
            yspace = leftxedge;
        }else {
            yspace = rightxedge;
        }

        if (currentJourney > yspace) {
            currentJourney = (int) (currentJourney - yspace);

            int yindexOffset = (int) (currentJourney / (trashWidth + trashHeight));
            // Each full lap moves the cell up one trashHeight and one row.
            tempYTranslateOffset += -yindexOffset * trashHeight;

            y -= yindexOffset;
            int restTemp = (int) (currentJourney % (trashWidth + trashHeight));
            if (restTemp > trashHeight) {
                restTemp -= trashHeight;
                y -= 1;

                if (y > 0 && y % 2 != 0) {
                    tempXTranslateOffset += rightxedge - restTemp;
                }else {
                    tempXTranslateOffset += restTemp - leftxedge;
                }
                tempYTranslateOffset += -trashHeight;

                // Once the run carries a cell above row 0, it also moves up by the extra gap
                // yDirtyOffset.
                if (y <= -1) {
                    tempYTranslateOffset += -yDirtyOffset;
                }
            }else if (y == 0) {
                // On row 0 the remainder is added as sideways travel past rightxedge instead of
                // climbing.
                tempXTranslateOffset += (restTemp + rightxedge);
            }else {
                if (y <= 0) {
                    tempYTranslateOffset += -yDirtyOffset;// Finetuning the offset for the y not 0
                }
                tempYTranslateOffset += -restTemp;

                if (y % 2 != 0) {
                    tempXTranslateOffset += -leftxedge;
                }else {
                    tempXTranslateOffset += rightxedge;
                }
            }
        }else {
            if (y % 2 != 0) {
                tempXTranslateOffset += -currentJourney;
            }else {
                tempXTranslateOffset += currentJourney;
            }
        }
        m.setTranslate(tempXTranslateOffset, tempYTranslateOffset);
    }

    /**
     * Translation for a cell of the page coming in from above (itemSnakeSlide subtracts one page
     * height) when offsetX is positive. The snake descends: y grows past the last row, even rows
     * first move left by leftxedge, and odd rows move right by rightxedge. Later parity is read
     * from mCellCountY - y, so it alternates by distance from the bottom row.
     */
    private void rightDirectLeftNotCurrent(Matrix m, int x, int y, float currentJourney, int trashWidth,
            int trashHeight, int yDirtyOffset, int itemW, int trashDirtyGap) {
        int tempXTranslateOffset = 0, tempYTranslateOffset = 0;
        int leftxedge = x * itemW;
        int rightxedge = (mCellCountX - 1 - x) * itemW;
        int yspace = 0;

        // Odd and even rows run in opposite directions.
        if (y % 2 == 0) {
            yspace = leftxedge;
        }else {
            yspace = rightxedge;
        }

        if (currentJourney > yspace) {
            currentJourney = (int) (currentJourney - yspace);

            int yindexOffset = (int) (currentJourney / (trashWidth + trashHeight));
            // Each full lap moves the cell down one trashHeight, starting one trashHeight back
            // plus trashDirtyGap. Example: 1 lap with trashDirtyGap 210 gives 0 * 130 + 210 = 210.
            tempYTranslateOffset += ((yindexOffset - 1) * trashHeight + trashDirtyGap);

            y += yindexOffset;

            // Rows above the last one are lifted by one gap.
            if (y < mCellCountY - 1) {
                tempYTranslateOffset += -yDirtyOffset;
            }

            int restTemp = (int) (currentJourney % (trashWidth + trashHeight));
            if (restTemp > trashHeight) {
                restTemp -= trashHeight;
                y += 1;

                if ((mCellCountY - y) % 2 == 0) {
                    tempXTranslateOffset += (rightxedge - restTemp);
                }else {
                    tempXTranslateOffset += (restTemp - leftxedge);
                }
                tempYTranslateOffset += trashHeight;
            }else if (y == mCellCountY - 1) {// In the final translate position;
                tempXTranslateOffset += (trashHeight - restTemp + rightxedge);
                tempYTranslateOffset += trashHeight;
            }else {
                tempYTranslateOffset += restTemp;

                if ((mCellCountY - y) % 2 == 0) {
                    tempXTranslateOffset += -leftxedge;
                }else {
                    tempXTranslateOffset += rightxedge;
                }
            }
        }else {
            // First run only: even rows slide left, odd rows right, and a cell starting on the
            // last row is lifted by one gap.
            if (y % 2 == 0) {
                tempXTranslateOffset += -currentJourney;
            }else {
                tempXTranslateOffset += currentJourney;
            }

            if (y == mCellCountY - 1) {
                tempYTranslateOffset += -yDirtyOffset;
            }
        }
        m.setTranslate(tempXTranslateOffset, tempYTranslateOffset);
    }

    /**
     * Translation for a current-page cell when offsetX is negative: the descending snake with no
     * start offset. Example with 4 columns of 100 px, trashHeight 130, cell (1, 0) and journey
     * 500: yspace is leftxedge 100, leaving 400, which is not a full lap of 430. Since 400 > 130,
     * 270 remains after the drop, y becomes 1 (odd), x is 270 - 100 = 170 and y is 130. The cell
     * goes left 100 to the edge, down one row, then 270 to the right.
     */
    private void rightDirectLeftCurrent(Matrix m, int x, int y, float currentJourney, int trashWidth,
            int trashHeight, int yDirtyOffset, int itemW) {
        int tempXTranslateOffset = 0, tempYTranslateOffset = 0;
        int leftxedge = x * itemW;
        int rightxedge = (mCellCountX - 1 - x) * itemW;
        int yspace = 0;

        // Odd and even rows run in opposite directions.
        if (y % 2 == 0) {
            yspace = leftxedge;
        }else {
            yspace = rightxedge;
        }

        if (currentJourney > yspace) {
            currentJourney = (int) (currentJourney - yspace);

            int yindexOffset = (int) (currentJourney / (trashWidth + trashHeight));
            tempYTranslateOffset += yindexOffset * trashHeight;

            y += yindexOffset;

            // Past the last row the cell also moves one extra gap downward.
            if (y >= mCellCountY) {
                tempYTranslateOffset += yDirtyOffset;
            }

            int restTemp = (int) (currentJourney % (trashWidth + trashHeight));
            if (restTemp > trashHeight) {
                restTemp -= trashHeight;
                y += 1;

                if (y % 2 == 0) {
                    tempXTranslateOffset += (rightxedge - restTemp);
                }else {
                    tempXTranslateOffset += (restTemp - leftxedge);
                }
                tempYTranslateOffset += trashHeight;

                if (y == mCellCountY) {
                    tempYTranslateOffset += yDirtyOffset;
                }
            }else if (y == mCellCountY - 1) {
                if (mCellCountY % 2 == 0) {
                    tempXTranslateOffset += (restTemp + rightxedge);
                }else {
                    tempXTranslateOffset += (-restTemp - leftxedge);
                }
            }else {
                // Mid-drop on any other row: the cell is held at the left edge on even rows and
                // the right edge on odd rows.
                tempYTranslateOffset += restTemp;

                if (y % 2 == 0) {
                    tempXTranslateOffset += -leftxedge;
                }else {
                    tempXTranslateOffset += rightxedge;
                }
            }
        }else {
            if (y % 2 == 0) {
                tempXTranslateOffset += -currentJourney;
            }else {
                tempXTranslateOffset += currentJourney;
            }
        }
        m.setTranslate(tempXTranslateOffset, tempYTranslateOffset);
    }

    /**
     * Set to the target's page count by every updateValues call. The -1 initializer runs before
     * the constructor body, so it is replaced before any caller sees it.
     */
    protected int mPageCount = -1;

    /**
     * drawPage refreshes the geometry, and each effect that uses mMatrix rebuilds it, so no frame
     * state is kept for this or reset to clear.
     */
    @Override
    public void forceDrawNextFrame() {
        // do nothing.
    }

    @Override
    public void reset() {
        // do nothing.
    }

    /**
     * Called by the constructor and at the start of every drawPage, so the effects follow viewport
     * resizes and page count changes.
     */
    private void updateValues() {
        mPageCount = mTarget.getPageCount();
        mPageWidth = mTarget.getViewportWidth();
        mPageHeight = mTarget.getViewportHeight();
    }

    /**
     * Last name given to setSlideValue; the initial NONE matches no case and means the plain
     * slide.
     */
    private String mPrefSlide = "NONE";
    private byte mEffectType = SLIDEEFFECT_NORMAL;

    /**
     * Exact, case-sensitive match. A null or unknown name falls back to SLIDEEFFECT_NORMAL; the
     * constant-first equals returns false for null instead of throwing.
     */
    public void setSlideValue(String prefSlide) {
        mPrefSlide = prefSlide;
        if ("CHARIOT".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_CHARIOT;
        }else if ("WAVE2".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WAVE_2;
        }else if ("WINDMILL".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WILD;
        }else if ("BULLDOZE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_BULLDOZE;
        }else if ("WAVE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WAVE;
        }else if ("ROTATE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_ROTATE;
        }else if ("BOUNCE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_BOUNCE;
        }else if ("SCALE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_SCALE;
        }else if ("CUBE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_CUBE;
        }else if ("SNAKE".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_SNAKE;
        }else if ("WORM".equals(mPrefSlide)) {
            mEffectType = SLIDEEFFECT_WORM;
        }else {
            mEffectType = SLIDEEFFECT_NORMAL;
        }
    }

    /**
     * Several ids share one drawing: BULLDOZE, WAVE_2 and CHARIOT draw as bulldoze, and BOUNCE,
     * WORM, SNAKE and SCALE draw as worm. page is an index into the target's children.
     */
    @Override
    public void drawPage(Canvas canvas, int page, float offsetX, float offsetY) {
        updateValues();

        switch (mEffectType) {
            case SLIDEEFFECT_CUBE:
                itemCubeSlide(canvas, page, offsetX);
                break;
            case SLIDEEFFECT_BULLDOZE:
            case SLIDEEFFECT_WAVE_2:
            case SLIDEEFFECT_CHARIOT:
                itemBullDozeSlide(canvas, page, offsetX);
                break;
            case SLIDEEFFECT_ROTATE:
                itemZRotateSlide(canvas, page, offsetX);
                break;
            case SLIDEEFFECT_WILD:
                itemWildSlide(canvas, page, offsetX);
                break;
            case SLIDEEFFECT_WAVE:
                itemWaveSlide(canvas, page, offsetX);
                break;
            case SLIDEEFFECT_BOUNCE:
            case SLIDEEFFECT_WORM:
            case SLIDEEFFECT_SNAKE:
            case SLIDEEFFECT_SCALE:
                itemWormSlide(canvas, page, offsetX);
                break;
            default:
                itemNormalSlide(canvas, page, offsetX);
                break;
        }
    }

    /**
     * Draws the page at its layout position with no transform; save and restore keep the
     * translation from carrying over to the next page.
     */
    public void itemNormalSlide(Canvas canvas, int page, float offset) {
        View v = mTarget.getChildAt(page);
        canvas.save();
        canvas.translate(v.getLeft(), v.getTop());
        v.draw(canvas);
        canvas.restore();
    }

    /**
     * Turns the page about a vertical axis like a cube face, with a viewer 580 px away. distance_d
     * is the part of the page still on screen, beta is the angle to it, and alpha scales that sine
     * by the same fraction. Example: page 720, offset 0.5 give d 360, beta about 58.2 degrees,
     * alpha about 25.1 and rotationY about -33. At offset 1 the float division by zero gives
     * infinity, beta 90 and rotationY -90. At offset 0, rotationY stays 0.
     */
    public void itemCubeSlide(Canvas canvas, int page, float offset) {
        float centerY = mPageHeight / 3;
        final int cameraDistance = 580;
        float rotationY = 0;
        Camera camera = mCamera;
        if (offset > 0) {
            float distance_d = (1 - offset) * mPageWidth;
            float betaAngle = (float) Math.atan(cameraDistance / distance_d);
            float alphaAngle = (float) Math.asin(Math.sin(betaAngle) * (1 - offset));
            rotationY = (float) ((alphaAngle - betaAngle) * 180 / Math.PI);
        }else if (offset < 0) {
            float distance_d = (1 + offset) * mPageWidth;
            float betaAngle = (float) Math.atan(cameraDistance / distance_d);
            float alphaAngle = (float) Math.asin(Math.sin(betaAngle) * (1 + offset));
            rotationY = (float) ((betaAngle - alphaAngle) * 180 / Math.PI);
        }
        final View v = mTarget.getChildAt(page);
        // save and restore keep the rotation out of mCamera, which every frame shares.
        camera.save();
        camera.rotateY(rotationY);/** rotation angle from this slide adapter**/
        camera.getMatrix(mMatrix);
        camera.restore();
        // Negative turns hinge on the page's right edge. Others hinge on its left edge, moved left
        // by the target's left plus right padding. The vertical pivot is a third of the page
        // height.
        if (rotationY < 0) {
            mMatrix.preTranslate(-mPageWidth, -centerY);
            mMatrix.postTranslate(v.getLeft() + mPageWidth, v.getTop() + centerY);
        }else {
            int detal = mTarget.getPaddingLeft() + mTarget.getPaddingRight();
            mMatrix.preTranslate(detal, -centerY);
            mMatrix.postTranslate(v.getLeft() - detal, v.getTop() + centerY);
        }
        canvas.save();
        canvas.concat(mMatrix);
        v.draw(canvas);
        canvas.restore();

    }

    /**
     * Swings the page by -30 degrees per unit of offset about a point 20 px below its bottom,
     * moved sideways by half the offset in page widths, then drops it by offset * width / 3.8.
     * Example: width 720, offset 0.5 give -15 degrees about left + 180 and a drop of about 94.7.
     * preTranslate moves the view to its left and top first, so the pivot is in the target's
     * coordinates.
     */
    public void itemWildSlide(Canvas canvas, int page, float offset) {
        final View v = mTarget.getChildAt(page);
        float px = v.getLeft() + mPageWidth * (offset / 2.0f);
        float py = v.getBottom() + 20;
        float degrees = -offset * 30.0f;
        float screenWidth = mPageWidth;
        float dx = 0f;
        float dy = screenWidth * (offset) / 3.8f;
        mMatrix.setRotate(degrees, px, py);
        mMatrix.postTranslate(dx, dy);
        mMatrix.preTranslate(v.getLeft(), v.getTop());
        canvas.save();
        canvas.concat(mMatrix);
        v.draw(canvas);
        canvas.restore();

    }

    /**
     * Turns the page in 3D about its own vertical centre line. Horizontally, the pre and post
     * shifts cancel up to rounding: -width + round(-w * offset) before, and width + w * offset
     * after. So only the rotation changes the page's position.
     */
    public void itemZRotateSlide(Canvas canvas, int page, float offset) {
        Camera camera = mCamera;
        float width = mPageWidth / 2 - mPageWidth * offset;
        float height = mPageHeight / 2;
        float degree = 30 * offset;// max 30°
        float clickTranslate = mPageWidth * offset;
        float viewTranslate = Math.round(-mPageWidth * offset);
        final View v = mTarget.getChildAt(page);
        camera.save();
        camera.rotateY(degree);
        camera.getMatrix(mMatrix);
        camera.restore();
        mMatrix.preTranslate(-width + viewTranslate, -height);
        mMatrix.postTranslate(v.getLeft() + width + clickTranslate, v.getTop() + height);
        canvas.save();
        canvas.concat(mMatrix);
        v.draw(canvas);
        canvas.restore();

    }

    /**
     * Squeezes the page to 1 - |offset| of its width and shifts it by offset page widths. Positive
     * offsets scale toward the left edge, others toward the right edge. Example: width 720, offset
     * 0.25 give scale 0.75 and a shift of 180. At |offset| 1 the page has no width.
     */
    public void itemBullDozeSlide(Canvas canvas, int page, float offset) {
        float mScreenWidth = mPageWidth;
        float xScale = 1 - Math.abs(offset);
        float yScale = 1.0f;
        int translate = Math.round(mScreenWidth * offset);
        final View v = mTarget.getChildAt(page);
        if (offset > 0) {
            mMatrix.setScale(xScale, yScale, 0, 0);
        }else {
            mMatrix.setScale(xScale, yScale, mPageWidth, 0);
        }
        mMatrix.postTranslate(v.getLeft() + translate, v.getTop());
        canvas.save();
        canvas.concat(mMatrix);
        v.draw(canvas);
        canvas.restore();

    }

    /**
     * Shrinks the page evenly around a moving pivot. Example: width 720, offset 0.5 give scale
     * 0.75 about (0, height / 2), a pre-shift of -360 and a post-shift of left + 432. The page
     * then spans left + 162 to left + 702. At offset 0 the transform is a plain move to left and
     * top.
     */
    public void itemWaveSlide(Canvas canvas, int page, float offset) {
        float xscale = 1 - Math.abs(offset) / 2.0f;// 最小取到0。5
        float yscale = xscale;
        float pivotX = (0.5f - offset) * mPageWidth;
        float pivotY = mPageHeight / 2;
        float viewTranslate = offset * mPageWidth * 1.2f;
        final View v = mTarget.getChildAt(page);
        int translate = Math.round(-mPageWidth * offset);
        mMatrix.setScale(xscale, yscale, pivotX, pivotY);
        mMatrix.preTranslate(translate, 0);
        mMatrix.postTranslate(v.getLeft() + viewTranslate, v.getTop());
        canvas.save();
        canvas.concat(mMatrix);
        v.draw(canvas);
        canvas.restore();
    }

    /**
     * Stretches the page sideways by 1 + |offset|. Example: width 720, offset 0.5 give scale 1.5
     * about -360 after a -360 pre-shift, so the page spans left - 360 to left + 720. For offset
     * -0.5, the pivot 1080 and pre-shift +360 keep the left edge at left and stretch the right
     * edge to left + 1080.
     */
    public void itemWormSlide(Canvas canvas, int page, float offset) {
        float scaleX = 1 + Math.abs(offset);
        float scaleY = 1.0f;
        float pivotX_left = scaleX * mPageWidth;
        float pivotX_right = -offset * mPageWidth;
        int translate = Math.round(-mPageWidth * offset);
        final View v = mTarget.getChildAt(page);
        if (offset > 0) {
            mMatrix.setScale(scaleX, scaleY, pivotX_right, 0);
        }else {
            mMatrix.setScale(scaleX, scaleY, pivotX_left, 0);
        }
        mMatrix.preTranslate(translate, 0);
        mMatrix.postTranslate(v.getLeft(), v.getTop());
        canvas.save();
        canvas.concat(mMatrix);
        v.draw(canvas);
        canvas.restore();

    }

    /* Utils */
    final Camera mCamera = new Camera();
    /**
     * Scratch objects shared by all effects. Each method that uses mMatrix first overwrites it
     * with a set call or camera.getMatrix, so nothing carries over from the previous call.
     */
    final Matrix mMatrix = new Matrix();

    /**
     * Declared after the constructor, but their initializers run before its body, so they do not
     * undo the values updateValues sets there.
     */
    protected float mPageWidth = 0.0f;
    protected float mPageHeight = 0.0f;
    /**
     * Grid geometry for itemSnakeSlide and getCurrentItemByIndex. It defaults to 0; with a 0
     * column or row count, itemSnakeSlide draws nothing because its index range is empty.
     */
    protected int mCellCountX = 0;
    protected int mCellCountY = 0;
    protected int mCellWidth = 0;
    protected int mCellHeight = 0;
    protected int mHeightGap = 0;
}
