package com.lenovo.launcher.lockscreen.lockpattern;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.lockscreen.R;

import java.util.List;

/**
 * Asks for the saved pattern and, if the clear_pattern argument is set, removes it after a correct
 * entry.
 */
public class ConfirmPattern extends Fragment implements AppendPatternCallback {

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
    
    private String mPattern;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.lockpassword_confirm_your_pattern_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.confirm_pattern, container, false);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // The arguments must be set by the host; an empty default makes any drawn pattern fail to
        // match.
        mPattern = getArguments().getString("pattern", "");

        mPatternView = (PatternView) view.findViewById(R.id.pattern_view);
        mPatternView.setAppendPatternCallback(this);
        
        if (state != null) {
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
        if (gridLength < 1)
            gridLength = 1;

        // Edge limit values to >=1
        if (patternMin < 1)
            patternMin = 1;
        if (patternMax < 1)
            patternMax = 1;

        // So patternMax can't be >gridLength^2
        int totalNodes = (int) Math.pow(gridLength, 2);
        if (patternMin > totalNodes)
            patternMin = totalNodes;
        if (patternMax > totalNodes)
            patternMax = totalNodes;

        // And patternMax can't be < patternMin
        if (patternMin > patternMax) {
            // We're going to tweak patternMin because of validation issues
            patternMin = patternMax;
        }

        // Apply the grid length
        if (gridLength != mGridLength)
            setGridLength(gridLength);

        // Apply the pattern dot recording limits
        if (patternMax != mPatternMax)
            setPatternMax(patternMax);
        if (patternMin != mPatternMin)
            setPatternMin(patternMin);

        if (mTactileFeedback ^ tactileFeedback)
            setTactileFeedback(tactileFeedback);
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
    }

    @Override
    public boolean onConfirmPattern(List<Point> drawingPattern) {
        boolean result = true; // valid
        // The drawing is compared in its string form, the same form that savePattern stores.
        if (mPattern.equals(LockPattern.toPattern(drawingPattern))) {
            if (getArguments().getBoolean("clear_pattern", false)) {
                // Saving null removes the stored pattern; this happens before the host is told of
                // success.
                LockPattern.savePattern(getActivity(), null);
                Toast.makeText(getActivity(), R.string.lockpattern_cleared_text, Toast.LENGTH_SHORT).show();
            }
            // Only a host that implements the callback is told of success; otherwise the screen
            // stays open.
            if (getActivity() instanceof PatternConfirmedCallback) {
                ((PatternConfirmedCallback) getActivity()).onPatternConfirmed();
            }
        } else {
            ((TextView) getView().findViewById(R.id.header)).setText(R.string.lockpattern_need_to_unlock_wrong);
            result = false; // invalid
            // A wrong pattern is cleared after a delay so the user can see it marked as wrong
            // first.
            mPatternView.clearPatternDelayed();
        }
        return result;
    }

}
