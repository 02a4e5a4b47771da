/*
 * Collects one stroke across a square grid into an ordered list of cells, each cell at most once.
 * Touches are mapped to cells by cellAt; appendNode selects and animates the node, optionally
 * vibrates, and reports the partial pattern. On up or cancel the whole list goes to
 * onConfirmPattern, whose boolean picks the correct or error state for the nodes and the edge
 * paint. The node grid is rebuilt from the view size and grid length, while mPattern survives
 * rebuilds. clearPatternDelayed wipes the shown pattern after CLEAR_DELAY through the view's own
 * message queue.
 */
package com.lenovo.launcher.lockscreen.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid of nodes the user connects with one stroke. Every node the finger reaches is
 * appended once and reported through onAppendPattern; lifting the finger hands the pattern to
 * onConfirmPattern, whose answer colours it as correct or wrong.
 */
public class PatternView extends View {
    /**
     * A wrong pattern stays on screen this long before clearPatternDelayed removes it.
     */
    private static final long CLEAR_DELAY = 1000;

    /**
     * Only a touch within this part of a cell's size from the node centre picks the node, so a
     * diagonal stroke can pass between two nodes.
     */
    private static final float HIT_RATIO = 0.35f;

    private final PatternStyle mStyle = PatternStyle.DEFAULT;
    private final EdgePaint mEdgePaint;
    /**
     * Cells as (column, row) in the order reached; they index mNodes, so each must stay below
     * mGridLength.
     */
    private final List<Point> mPattern = new ArrayList<Point>();
    /**
     * Indexed [column][row]; empty until buildNodes runs, so drawing or clearing before then
     * touches no node.
     */
    private NodeDrawable[][] mNodes = new NodeDrawable[0][0];
    private int mGridLength = Defaults.GRID_LENGTH;
    /**
     * Side of one square cell in pixels; zero until the view has a size.
     */
    private float mCellSize;
    private boolean mDrawingMode = true;
    private boolean mTactileFeedback;
    /**
     * Set from down until up or cancel; while set, onDraw draws a trailing edge to mTouchX,
     * mTouchY.
     */
    private boolean mFingerDown;
    private float mTouchX;
    private float mTouchY;
    private AppendPatternCallback mCallback;

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPatternNow();
        }
    };

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is set later in buildNodes, once the cell size is known.
        mEdgePaint = new EdgePaint(mStyle.edge);
    }

    public void setAppendPatternCallback(AppendPatternCallback callback) {
        mCallback = callback;
    }

    public void setGridLength(int length) {
        mGridLength = length;
        // Old cells may lie outside a smaller grid, so the pattern is dropped before the nodes are
        // rebuilt.
        mPattern.clear();
        buildNodes();
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    /**
     * With drawing mode off the view ignores touches, so the shown pattern stays as it is.
     */
    public void setDrawingMode(boolean drawing) {
        mDrawingMode = drawing;
    }

    public void clearPatternDelayed() {
        // Removing first restarts the delay, so repeated calls give one clear, CLEAR_DELAY after
        // the last call.
        removeCallbacks(mClearRunnable);
        postDelayed(mClearRunnable, CLEAR_DELAY);
    }

    public void clearPatternNow() {
        // Cancelling a pending delayed clear here means a new stroke, which starts with this call,
        // is not wiped by an older timer.
        removeCallbacks(mClearRunnable);
        mPattern.clear();
        for (NodeDrawable[] column : mNodes) {
            for (NodeDrawable node : column) {
                node.setNodeState(PatternStyle.STATE_UNSELECTED);
            }
        }
        mEdgePaint.setPaintColor(PatternStyle.STATE_UNSELECTED);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square, e.g. default sizes 720×1000 give 720×720.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildNodes();
    }

    private void buildNodes() {
        // Example: 720 px and grid length 3 give 240 px cells with node centres at 120, 360 and
        // 600.
        mCellSize = (float) Math.min(getWidth(), getHeight()) / mGridLength;
        mNodes = new NodeDrawable[mGridLength][mGridLength];
        for (int x = 0; x < mGridLength; x++) {
            for (int y = 0; y < mGridLength; y++) {
                Point center = new Point((int) ((x + 0.5f) * mCellSize), (int) ((y + 0.5f) * mCellSize));
                mNodes[x][y] = new NodeDrawable(mCellSize, center, mStyle.node);
            }
        }
        // The nodes are new, so cells already in the pattern are marked selected again; a correct
        // or error state is not restored.
        for (Point p : mPattern) {
            mNodes[p.x][p.y].setNodeState(PatternStyle.STATE_SELECTED);
        }
        mEdgePaint.setStrokeWidth(mCellSize * mStyle.edge.ratio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Edges go below the nodes; the last one follows the finger while it is down.
        for (int i = 1; i < mPattern.size(); i++) {
            Point from = mNodes[mPattern.get(i - 1).x][mPattern.get(i - 1).y].getCenter();
            Point to = mNodes[mPattern.get(i).x][mPattern.get(i).y].getCenter();
            canvas.drawLine(from.x, from.y, to.x, to.y, mEdgePaint);
        }
        // Only while the finger is down, the last node is joined to the finger position.
        if (mFingerDown && !mPattern.isEmpty()) {
            Point last = mPattern.get(mPattern.size() - 1);
            Point from = mNodes[last.x][last.y].getCenter();
            canvas.drawLine(from.x, from.y, mTouchX, mTouchY, mEdgePaint);
        }
        for (NodeDrawable[] column : mNodes) {
            for (NodeDrawable node : column) {
                node.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawingMode) {
            // Returning false leaves the touch unconsumed, so the shown pattern is not changed.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke always starts a new pattern.
                clearPatternNow();
                mFingerDown = true;
                // fall through: the touched node is picked like on a move
            case MotionEvent.ACTION_MOVE:
                mTouchX = event.getX();
                mTouchY = event.getY();
                Point cell = cellAt(mTouchX, mTouchY);
                if (cell != null && !mPattern.contains(cell)) {
                    appendNode(cell);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so the pattern drawn so far is still confirmed.
            case MotionEvent.ACTION_CANCEL:
                mFingerDown = false;
                // A stroke that reached no node is not confirmed and keeps the unselected colours.
                if (!mPattern.isEmpty() && mCallback != null) {
                    int state = mCallback.onConfirmPattern(mPattern)
                            ? PatternStyle.STATE_CORRECT : PatternStyle.STATE_ERROR;
                    for (Point p : mPattern) {
                        mNodes[p.x][p.y].setNodeState(state);
                    }
                    mEdgePaint.setPaintColor(state);
                }
                invalidate();
                return true;
        }
        return false;
    }

    private Point cellAt(float x, float y) {
        // Negative coordinates would truncate toward zero into cell 0, so they are rejected first.
        if (x < 0 || y < 0) {
            return null;
        }
        int column = (int) (x / mCellSize);
        int row = (int) (y / mCellSize);
        if (column >= mGridLength || row >= mGridLength) {
            return null;
        }
        Point center = mNodes[column][row].getCenter();
        // Example with 240 px cells: the hit radius is 84; touch (250,130) falls in cell (1,0)
        // with centre (360,120), distance about 110, so null; touch (350,125) is about 11 away and
        // picks (1,0).
        if (Math.hypot(x - center.x, y - center.y) > mCellSize * HIT_RATIO) {
            return null;
        }
        return new Point(column, row);
    }

    private void appendNode(Point cell) {
        if (!mPattern.isEmpty()) {
            // The previous node's exit arrow points at the new one.
            Point last = mPattern.get(mPattern.size() - 1);
            // Example: last (0,0) and new (1,0) give atan2(0, -1) = π.
            mNodes[last.x][last.y].setExitAngle((float) Math.atan2(last.y - cell.y, last.x - cell.x));
        }
        mPattern.add(cell);
        NodeDrawable node = mNodes[cell.x][cell.y];
        node.setNodeState(PatternStyle.STATE_SELECTED);
        node.animateSelect(mStyle.node.animCircle, 1.5f, this);
        if (mTactileFeedback) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the feedback play even when the system haptic
            // setting is off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (mCallback != null) {
            // The callback receives mPattern itself, which later moves and a new stroke keep
            // changing.
            mCallback.onAppendPattern(mPattern);
        }
    }
}
