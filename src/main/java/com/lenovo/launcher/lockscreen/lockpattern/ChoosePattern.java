package com.lenovo.launcher.lockscreen.lockpattern;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.lockscreen.Lockscreen;
import com.lenovo.launcher.lockscreen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two-step pattern setup: the first drawing is recorded, a second identical drawing confirms it,
 * and OK saves it.
 */
public class ChoosePattern extends Fragment implements AppendPatternCallback,
            View.OnClickListener {

    /**
     * Bundle key for the current grid length.
     */
    public static final String BUNDLE_GRID_LENGTH = "grid_length";
    
    /**
     * Bundle key for the minimum dots required in the pattern.
     */
    public static final String BUNDLE_PATTERN_MIN = "pattern_min";

    /**
     * Bundle key for the maximum dots allowed in the pattern.
     */
    public static final String BUNDLE_PATTERN_MAX = "pattern_max";
   
    /**
     * Bundle key for the current pattern highlight mode.
     */
    public static final String BUNDLE_HIGHLIGHT = "highlight";
    
    protected PatternView mPatternView;

    protected boolean mTactileFeedback;
    protected int mGridLength;
    protected int mPatternMin;
    protected int mPatternMax;
    
    protected Button mCancelButton;
    protected Button mOkButton;
    
    /**
     * Becomes true once the second drawing matches the first; it enables OK and makes cancel leave
     * the screen.
     */
    protected AtomicBoolean mConfirmed;
    protected List<Point> mFirstPattern;
    protected List<Point> mConfirmedPattern;
    
    public ChoosePattern() {
        mConfirmed = new AtomicBoolean(false);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.lockpassword_choose_your_pattern_header);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.choose_pattern, container, false);
        return fragView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        mPatternView = (PatternView) view.findViewById(R.id.pattern_view);
        mPatternView.setAppendPatternCallback(this);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        mOkButton = (Button) view.findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(this);
        
        if (state != null) {
            // Restored values can be replaced in onResume by the clamped preference values.
            setGridLength(state.getInt(BUNDLE_GRID_LENGTH));
            setPatternMin(state.getInt(BUNDLE_PATTERN_MIN));
            setPatternMax(state.getInt(BUNDLE_PATTERN_MAX));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        updateFromPrefs();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt(BUNDLE_GRID_LENGTH, mGridLength);
        state.putInt(BUNDLE_PATTERN_MAX, mPatternMax);
        state.putInt(BUNDLE_PATTERN_MIN, mPatternMin);
    }

    /**
     * Procurement of all pattern preferences and application of them to the
     * view. Invalid values are clamped to the nearest valid value.
     */
    private void updateFromPrefs() {
        SharedPreferences pref = LockPattern.getLockPatternPrefs(getActivity());

        // Fallbacks when a key is not stored are grid 3, at least 4 dots and at most 5.
        int gridLength = pref.getInt("grid_length",
                Defaults.GRID_LENGTH);
        int patternMin = pref.getInt("pattern_min",
                Defaults.PATTERN_MIN);
        int patternMax = pref.getInt("pattern_max",
                Defaults.PATTERN_MAX);
        boolean tactileFeedback = pref.getBoolean("tactile_feedback",
                Defaults.TACTILE_FEEDBACK);
        
        // Check the values before applying.
        // TODO: notify user if they are invalid
        
        // Grid length must be >=1
        if (gridLength < 1) gridLength = 1;
        
        // Edge limit values to >=1
        if (patternMin < 1) patternMin = 1;
        if (patternMax < 1) patternMax = 1;
        
        // So patternMax can't be >gridLength^2
        int totalNodes = (int) Math.pow(gridLength, 2);
        // Example: with grid length 2 there are 4 nodes, so a min of 6 becomes 4.
        if (patternMin > totalNodes) patternMin = totalNodes;
        if (patternMax > totalNodes) patternMax = totalNodes;
        
        // And patternMax can't be < patternMin
        if (patternMin > patternMax) {
            // We're going to tweak patternMin because of validation issues
            patternMin = patternMax;
        }
        
        // Apply the grid length
        if (gridLength != mGridLength) setGridLength(gridLength);
        
        // Apply the pattern dot recording limits
        if (patternMax != mPatternMax) setPatternMax(patternMax);
        if (patternMin != mPatternMin) setPatternMin(patternMin);
        
        // XOR is true only when the stored flag and the new flag differ, so the view is updated
        // only on a change.
        if (mTactileFeedback ^ tactileFeedback) setTactileFeedback(tactileFeedback);
    }
    
    private void setGridLength(int length) {
        mGridLength = length;
        mPatternView.setGridLength(length);
    }
    
    private void setPatternMin(int nodes) {
        mPatternMin = nodes;
    }
    
    private void setPatternMax(int nodes) {
        mPatternMax = nodes;
    }
    
    private void setTactileFeedback(boolean enabled) {
        mTactileFeedback = enabled;
        mPatternView.setTactileFeedbackEnabled(enabled);
    }

    @Override
    public void onAppendPattern(List<Point> drawingPattern) {
        ((TextView) getView().findViewById(R.id.header)).setText(R.string.lockpattern_recording_inprogress);
        // Both buttons are disabled while drawing and enabled again once the pattern is confirmed
        // or rejected.
        setButtonsState(true);
    }

    @Override
    public boolean onConfirmPattern(List<Point> drawingPattern) {
        boolean result = true; // valid
        if (mFirstPattern == null) {
            // the first pattern was not yet created
            // so this next one is a creation candidate
            if (drawingPattern.size() < mPatternMin) {
                ((TextView) getView().findViewById(R.id.header)).setText(
                            getString(R.string.lockpattern_recording_incorrect_too_short, mPatternMin));
                result = false; // invalid
                mPatternView.clearPatternDelayed();
            } else {
                // A copy is stored so later changes to the view's list do not alter the recorded
                // pattern.
                mFirstPattern = new ArrayList<Point>(drawingPattern);
                ((TextView) getView().findViewById(R.id.header)).setText(R.string.lockpattern_need_to_confirm);
                ((Button) getView().findViewById(R.id.cancel_button)).setText(R.string.lockpattern_retry_button_text);
            }
        } else {
            // List equality needs the same points in the same order, so a pattern drawn in reverse
            // does not match.
            if (mFirstPattern.equals(drawingPattern)) {
                mConfirmed.set(true);
                mConfirmedPattern = mFirstPattern;
                // the first pattern is already created, so this second one confirms it
                ((TextView) getView().findViewById(R.id.header)).setText(R.string.lockpattern_pattern_confirmed_header);
                ((Button) getView().findViewById(R.id.cancel_button)).setText(android.R.string.cancel);
                // Drawing is turned off so the confirmed pattern stays on screen until OK or
                // cancel is pressed.
                mPatternView.setDrawingMode(false);
            } else {
                ((TextView) getView().findViewById(R.id.header)).setText(R.string.lockpattern_need_to_unlock_wrong);
                result = false; // invalid
                mPatternView.clearPatternDelayed();
            }
        }
        setButtonsState(false);
        return result;
    }
    
    private void setButtonsState(boolean drawing) {
        if (drawing) {
            getView().findViewById(R.id.cancel_button).setEnabled(false);
            getView().findViewById(R.id.ok_button).setEnabled(false);
        } else {
            getView().findViewById(R.id.cancel_button).setEnabled(true);
            // OK is only enabled after a confirmation; before that it stays in its earlier state.
            if (mConfirmed.get()) {
                getView().findViewById(R.id.ok_button).setEnabled(true);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mConfirmed.get()) {
                // the pattern is confirmed; cancel leaves without saving
                getActivity().finish();
            } else if (mFirstPattern != null) {
                // the first pattern was recorded but not yet confirmed,
                // so the button acts as "retry": clear whatever pattern was
                // recorded and entirely restart the process.
                mFirstPattern = null;
                mConfirmed.set(false);
                ((TextView) getView().findViewById(R.id.header)).setText(R.string.lockpattern_recording_intro_header);
                ((Button) getView().findViewById(R.id.cancel_button)).setText(android.R.string.cancel);
                mPatternView.clearPatternNow();
            } else {
                // nothing recorded yet, there's nothing left to do.
                getActivity().finish();
            }
        } else {
            // saves the pattern and exits the ChoosePattern
            String pattern = LockPattern.toPattern(mConfirmedPattern);
            LockPattern.savePattern(getActivity(), pattern);
            Toast.makeText(getActivity(), R.string.lockpattern_saved_text, Toast.LENGTH_SHORT).show();
            // Reports a page commit for the pattern setup screen with the value 0.
            Lockscreen.onPageCommit(getActivity().getApplicationContext(), "LockscreenSetPattern", 0);
            getActivity().finish();
        }
    }
}
