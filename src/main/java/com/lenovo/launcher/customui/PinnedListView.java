/*
 * Draws a floating header over the top of a list whose adapter implements PinnedAdapter. onMeasure
 * reads the header margins from dimension resources and measures the header. onLayout places the
 * header at those margins and calls configureHeaderView for the first visible position.
 * configureHeaderView asks the adapter for a state and then hides the header, shows it at full
 * opacity, or slides it upward with fading alpha as the first row scrolls away. dispatchDraw
 * paints the header after the rows so it sits on top. setAdapter must run before any layout once a
 * header is set, because mAdapter is used without a null check.
 */
package com.lenovo.launcher.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.launcher.Utilities;
import com.lenovo.launcherhdmarket.R;

public class PinnedListView extends ListView {

    private View mHeaderView;
    
    /**
     * Full opacity, passed to the adapter when the header is not being pushed.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * Set by configureHeaderView and read by dispatchDraw to decide whether to paint the header.
     */
    private boolean mHeaderViewVisible;

    private int mHeaderViewWidth;

    private int mHeaderViewHeight;
    
    private int marginTop;
    private int marginLeft;
    
    private PinnedAdapter mAdapter;

    private VisibleItemListener mVisibleItemListener;

    /**
     * Set only by getValue, from the first row's icon line height.
     */
    private int appItemTextViewHeight;

    public PinnedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedListView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(marginLeft, marginTop, 
                    marginLeft + mHeaderViewWidth, marginTop + mHeaderViewHeight);
            // Runs after super.onLayout so that getChildAt(0) and getFirstVisiblePosition reflect
            // the new layout.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        marginLeft = (int) getResources().getDimension(R.dimen.all_app_layout_marginleft);
        marginTop = (int) getResources().getDimension(R.dimen.all_app_head_margintop);
        if (mHeaderView != null) {
            // Specs of 0 mean UNSPECIFIED with size 0, so the header measures at whatever size it
            // wants.
            measureChild(mHeaderView, 0, 0);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    /**
     * Set the pinned header view.
     * @param view the header view.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // Turns off the list's edge fading.
            setFadingEdgeLength(0);
        }
        // Triggers onMeasure and onLayout, which measure and position the new header.
        requestLayout();
    }

    /**
     * Keeps the adapter as <code>mAdapter</code>; it must be a PinnedAdapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // A ClassCastException is thrown here if the adapter does not implement PinnedAdapter.
        mAdapter = (PinnedAdapter) adapter;
    }
    
    public void setVisibleItemListener(VisibleItemListener visibleItemListener) {
        this.mVisibleItemListener = visibleItemListener;
    }

    private void getValue() {
        View view = getChildAt(0);
        if (view != null){
            LinearLayout iconsList = (LinearLayout) view.findViewById(R.id.app_grid);
            if (iconsList != null) {
                LinearLayout iconsLine = (LinearLayout) iconsList.getChildAt(0);
                if (iconsLine != null) {
                    int appItemViewHeight = iconsLine.getHeight();
                    // Text height is the line height minus the icon texture height minus twice
                    // marginTop, for example 120 - 72 - 2*10 = 28.
                    appItemTextViewHeight  = appItemViewHeight - Utilities.sIconTextureHeight-marginTop*2;
                }
            }
        }
        
    }

    /**
     * Forwards to the listener if one is set and does nothing otherwise.
     */
    public void getVisibleItemMessage(int firstVisibleItem, int visibleItemCount) {
        if (mVisibleItemListener != null) {
            mVisibleItemListener.getCurrentVisibleItem(firstVisibleItem, visibleItemCount);
        }
    }

    /**
     * Determine the current state of the <code>mHeaderView</code> 3 kinds state:
     * <code>PINNED_HEADER_GONE</code> invisible <code>PINNED_HEADER_VISIBLE</code>
     * normal <code>PINNED_HEADER_PUSHED_UP</code> hiding. In addition, configure
     * <code>mAdapter</code> and lay out <code>mHeaderView</code>.
     * 
     * @param position
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null) {
            return;
        }

        int state = mAdapter.getPinnedState(position);
        int y = marginTop;
        switch (state) {
        case PinnedAdapter.PINNED_HEADER_GONE: {
            mHeaderViewVisible = false;
            break;
        }

        case PinnedAdapter.PINNED_HEADER_VISIBLE: {
            mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
            // Moves the header back to its resting margins unless its top is already 0.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(marginLeft, y, marginLeft + mHeaderViewWidth, y + mHeaderViewHeight);
            }
            mHeaderViewVisible = true;
            hideFirstHeader();
            break;
        }

        case PinnedAdapter.PINNED_HEADER_PUSHED_UP: {
            View firstView = getChildAt(0);
            int bottom = firstView.getBottom();
            int itemHeight = mHeaderView.getHeight();
            int top = bottom - itemHeight - marginTop;
            int alpha;
            // The header begins to move only once the first row's bottom, less twice marginTop, is
            // no taller than the header. For example, with marginTop 10 and header height 40,
            // bottom 70 gives 50 > 40, so the header stays at y=10 with alpha 255. Bottom 30 gives
            // top = 30-40-10 = -20 and alpha = (40-20)*255/40 = 127.
            if (bottom - marginTop * 2 <= itemHeight) {
                alpha = ((itemHeight + top) * MAX_ALPHA) / itemHeight;
                mHeaderView.layout(marginLeft, top, 
                        marginLeft + mHeaderViewWidth, top + mHeaderViewHeight);
            } else {
                alpha = MAX_ALPHA;
                mHeaderView.layout(marginLeft, y, marginLeft + mHeaderViewWidth, y + mHeaderViewHeight);
            }

            mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
            hideFirstHeader();
            getValue();
            mHeaderViewVisible = true;
            break;
        }
        }
    }
    
    /**
     * Hides the in-row header of the first visible row, because the pinned copy covers it. It
     * makes the second row's header visible again, so a row that earlier sat first shows its
     * header once it moves down.
     */
    public void hideFirstHeader(){
        
        View firstHeadItem = getChildAt(0);
        if(firstHeadItem != null){
                    final View parent = firstHeadItem.findViewById(R.id.header_parent);
                    parent.setVisibility(View.INVISIBLE);
        }
        View secondHeadItem = getChildAt(1);
        if(secondHeadItem != null){
            final View parent = secondHeadItem.findViewById(R.id.header_parent) ;
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * draw <code>mHeaderView</code> if necessary.
     * @param canvas the Canvas.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // The header is drawn by the list itself rather than added as a child, so it must be
            // painted here after the rows.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * Adapter interface required by this list view.
     */
    public interface PinnedAdapter {

        /**
         * Returns one of the three PINNED_HEADER_* constants for the given list position.
         */
        public int getPinnedState(int position);

        /**
         * Binds the header's content for the position and applies alpha, which ranges from 0 to
         * MAX_ALPHA.
         */
        public void configurePinnedHeader(View header, int position, int alpha);

        /**
         * 3 kinds state of header view.
         */
        public final static int PINNED_HEADER_GONE = 0;
        public final static int PINNED_HEADER_VISIBLE = 1;
        public final static int PINNED_HEADER_PUSHED_UP = 2;
    }

    public interface VisibleItemListener {

        /**
         * Receives the first visible position and the visible row count passed to
         * getVisibleItemMessage.
         */
        public void getCurrentVisibleItem(int firstVisibleItem, int visibleItemCount);
    }
    
}
