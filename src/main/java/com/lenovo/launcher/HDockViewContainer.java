/*
 * Measures and places the dock container's children: the first child fills the container, and an
 * optional second child is placed according to the dock's mode. The HDockViewLayout with the
 * hdock_layout id and the parent HDockView are looked up on the first measure or layout pass. They
 * supply the mode flags, padding and on-screen offset used here. In stack and folder modes the
 * container is one display tall. In normal mode its height follows the layout's proper height,
 * stretched to reach the display bottom. The second child is pinned to the bottom in stack mode,
 * centered in folder mode and not laid out in normal mode.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcherhdmarket.R;

public class HDockViewContainer extends XDockViewContainer {
    private static final String TAG = "XDockView";
    private HDockViewLayout mLayout;
    private HDockView mDockView;

    private int mCellWidth = 0;
    private int mCellHeight = 0;

    private LauncherAppState mApp;
    private DeviceProfile mProfile;
    private Context mContext;

    public HDockViewContainer(Context context) {
        this(context, null);
    }

    public HDockViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public HDockViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        mApp = LauncherAppState.getInstance();
        mProfile = mApp.getDynamicGrid().getDeviceProfile();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Looked up here rather than in the constructor because children and parent are attached
        // only after construction; onLayout repeats the same null checks, so whichever pass runs
        // first fills both fields.
        if (mLayout == null) {
            mLayout = (HDockViewLayout) findViewById(R.id.hdock_layout);
        }
        if (mDockView == null) {
            mDockView = (HDockView) getParent();
        }

        // Cells are square: both sides come from cellWidthPx.
        mCellHeight = mProfile.cellWidthPx;
        mCellWidth = mProfile.cellWidthPx;

        final int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth,
                MeasureSpec.AT_MOST);
        final int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight,
                MeasureSpec.AT_MOST);

        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            // Child 0 gets the container's own constraints; every later child is capped at one
            // cell width but may use the full height spec.
            if (index == 0) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                child.measure(cellWidthSpec, heightMeasureSpec);
            }

        }
        if (mDockView.isStackMode() || mDockView.isFolderMode()) {
            setMeasuredDimension(resolveSize(mProfile.dockviewBarHeightPx, widthMeasureSpec),
                    resolveSize(((Launcher) mContext).getDisplayHeight(), heightMeasureSpec));
        } else {
            // Example: a proper height of 500 with the layout's offset y at 100 on a 1000 px
            // display gives 600 < 1000, so the height grows to 900 and the container reaches the
            // display bottom.
            int height = mLayout.getProperHeight();
            if (!mDockView.isNeedAdjust()) {
                int y = mLayout.getRelativeY() - mLayout.getPaddingTop();
                int displayHeight = ((Launcher) mContext).getDisplayHeight();
                if (height + y < displayHeight) {
                    height = displayHeight - y;
                }
            }

            setMeasuredDimension(resolveSize(mProfile.dockviewBarHeightPx, widthMeasureSpec),
                    resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (mLayout == null) {
            mLayout = (HDockViewLayout) findViewById(R.id.hdock_layout);
        }
        if (mDockView == null) {
            mDockView = (HDockView) getParent();
        }

        final View child = getChildAt(0);
        final View child1 = getChildAt(1);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int limit = 0;
        int buttomDis = 0;

        // With no second child, limit and buttomDis stay 0; otherwise buttomDis is the top edge
        // the second child gets in stack mode below.
        if (child1 != null) {
            limit = (int) child.getY();
            buttomDis = b - child1.getMeasuredHeight()
                    - mLayout.getPaddingBottom();
        }

        // Stack mode shortens child 0 so it ends where the second child starts. Normal mode
        // lengthens it to reach the screen height minus the status bar, measured from offset y.
        // Folder mode keeps the measured height.
        if (mDockView.isStackMode()) {
            if (childHeight > buttomDis - limit) {
                childHeight = buttomDis - limit;
            }
        } else if (mDockView.isNormalMode()) {
            int y = mLayout.getRelativeY() - mLayout.getPaddingTop();
            int point = mProfile.heightPx - mProfile.statusBarPx;

            if (childHeight + y < point) {
                childHeight = point - y;
            }
        }

        child.layout(0, 0, childWidth, childHeight);

        if (mDockView.isNormalMode()) {
            // do nothing
        } else if (mDockView.isStackMode()) {
            if (child1 != null) {
                final int childWidth1 = child1.getMeasuredWidth();
                final int childHeight1 = child1.getMeasuredHeight();

                final int childLeft1 = mLayout.getPaddingLeft();
                // Bottom-aligned against b, above the layout's bottom padding, matching the
                // buttomDis used to clamp child 0.
                final int childTop1 = b - childHeight1
                        - mLayout.getPaddingBottom();

                child1.layout(childLeft1, childTop1,
                        childLeft1 + childWidth1, childTop1 + childHeight1);
            }
        } else if (mDockView.isFolderMode()) {
            if (child1 != null) {
                final int childWidth1 = child1.getMeasuredWidth();
                final int childHeight1 = child1.getMeasuredHeight();

                final int childLeft1 = mLayout.getPaddingLeft();
                // Centered vertically in the container's measured height.
                final int childTop1 = (getMeasuredHeight() - childHeight1) / 2;

                child1.layout(childLeft1, childTop1,
                        childLeft1 + childWidth1, childTop1 + childHeight1);
            }

        }
    }

}
