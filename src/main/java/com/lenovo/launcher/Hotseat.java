package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lenovo.launcherhdmarket.R;

/**
 * The dock bar under (or, in landscape, beside) the workspace. Its icons sit in the
 * HotseatLayout at @id/layout, a single row of numHotseatIcons cells.
 */
public class Hotseat extends FrameLayout {
    private static final int ICONS_FADE_DURATION = 200;

    private HotseatLayout mContent;
    private Launcher mLauncher;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called by the Launcher once its views exist. */
    public void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        mContent = (HotseatLayout) findViewById(R.id.layout);
        mContent.setGridSize((int) grid.numHotseatIcons, 1);
    }

    /** The HotseatLayout holding the icons. */
    public CellLayout getLayout() {
        return mContent;
    }

    /** Removes every icon. */
    public void resetLayout() {
        mContent.removeAllViews();
    }

    /** Stores the current icon order in the hotseat history. */
    public void updateHistory() {
        mContent.updateHistory();
    }

    /** Fades the icons out (the bar itself stays). */
    public void animHideIcons() {
        mContent.getShortcutsAndWidgets().animate().alpha(0f).setDuration(ICONS_FADE_DURATION).start();
    }

    public void animShowIcons() {
        mContent.getShortcutsAndWidgets().animate().alpha(1f).setDuration(ICONS_FADE_DURATION).start();
    }
}
