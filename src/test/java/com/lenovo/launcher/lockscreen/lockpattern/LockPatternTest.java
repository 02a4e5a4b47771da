/*
 * Drives ChoosePatternActivity and ConfirmPatternActivity by feeding PatternView synthetic
 * strokes, then checks the header text, the OK button and the pattern stored through LockPattern.
 * One test saves the L-shaped pattern and then clears it by confirming it. The other covers a
 * too-short drawing, a mismatched second drawing and cancel. draw is public because LockscreenTest
 * unlocks its pattern page with it.
 */
package com.lenovo.launcher.lockscreen.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lenovo.launcher.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Setting an unlock pattern (drawn twice, then OK) and clearing it after confirming it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {
    /**
     * Cells are {column, row}: down column 0 over three rows, then one step right; saved as
     * "(0,0),(0,1),(0,2),(1,2)".
     */
    private static final int[][] L_SHAPE = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};

    /** Draws one stroke through the centres of the given grid cells. */
    public static void draw(PatternView view, int[][] cells) {
        // A cell is a third of the view's shorter side, and each touch lands on a cell centre; in
        // a 300 by 300 view cell (2,1) is touched at (250, 150). A zero-sized view would put every
        // touch at (0, 0), so the view must be laid out first.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i][0] + 0.5f) * cell;
            float y = (cells[i][1] + 0.5f) * cell;
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The stroke ends with an up event at (0, 0) after the last cell.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header)).getText().toString();
    }

    @Test
    public void patternDrawnTwiceIsSavedAndConfirmingClearsIt() {
        Activity choose = Robolectric.buildActivity(ChoosePatternActivity.class).setup().get();
        PatternView view = (PatternView) choose.findViewById(R.id.pattern_view);
        // Checked first because draw depends on the view having a size after setup.
        assertTrue(view.getWidth() > 0);

        draw(view, L_SHAPE);
        assertEquals(choose.getString(R.string.lockpattern_need_to_confirm), header(choose));
        // After one drawing the activity asks for confirmation and OK stays off; a matching second
        // drawing turns it on.
        assertFalse(choose.findViewById(R.id.ok_button).isEnabled());
        draw(view, L_SHAPE);
        assertTrue(choose.findViewById(R.id.ok_button).isEnabled());
        choose.findViewById(R.id.ok_button).performClick();

        assertEquals("(0,0),(0,1),(0,2),(1,2)", LockPattern.getPattern(choose));
        assertTrue(choose.isFinishing());

        // Setting clear_pattern to true makes ConfirmPatternActivity drop the saved pattern once
        // the right one is drawn.
        Intent clear = new Intent(RuntimeEnvironment.getApplication(), ConfirmPatternActivity.class)
                .putExtra("clear_pattern", true);
        Activity confirm = Robolectric.buildActivity(ConfirmPatternActivity.class, clear).setup().get();
        PatternView confirmView = (PatternView) confirm.findViewById(R.id.pattern_view);
        draw(confirmView, new int[][] {{0, 0}, {1, 1}, {2, 2}, {2, 1}});
        assertEquals(confirm.getString(R.string.lockpattern_need_to_unlock_wrong), header(confirm));
        assertFalse(confirm.isFinishing());

        draw(confirmView, L_SHAPE);
        // Confirming the right pattern removes it, returns RESULT_OK and finishes.
        assertNull(LockPattern.getPattern(confirm));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void shortOrDifferentSecondDrawingIsRejected() {
        Activity choose = Robolectric.buildActivity(ChoosePatternActivity.class).setup().get();
        PatternView view = (PatternView) choose.findViewById(R.id.pattern_view);

        // Fewer than the 4 dots required
        draw(view, new int[][] {{0, 0}, {1, 0}, {2, 0}});
        // The three-cell stroke gets the too-short header, formatted with the minimum of 4.
        assertEquals(choose.getString(R.string.lockpattern_recording_incorrect_too_short, 4), header(choose));

        draw(view, L_SHAPE);
        // Same dots, other order
        draw(view, new int[][] {{1, 2}, {0, 2}, {0, 1}, {0, 0}});
        assertEquals(choose.getString(R.string.lockpattern_need_to_unlock_wrong), header(choose));
        assertFalse(choose.findViewById(R.id.ok_button).isEnabled());

        // Cancel now means retry: the first drawing is dropped
        choose.findViewById(R.id.cancel_button).performClick();
        // Cancel brings back the intro header and leaves nothing saved.
        assertEquals(choose.getString(R.string.lockpattern_recording_intro_header), header(choose));
        assertNull(LockPattern.getPattern(choose));
    }
}
