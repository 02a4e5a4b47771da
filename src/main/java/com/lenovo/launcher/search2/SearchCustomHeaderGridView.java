/*
 * Shows a search page as a grid whose first row is a tall header holding a search box that the
 * user stretches by dragging down or hides by scrolling up. addHeader must run before touches are
 * handled: it inflates the header, sizes it to two fifths of the screen height and sets
 * headerAdded. onScroll reads the search box's on-screen position to track scroll direction and
 * the header state, and fades and narrows the box through updateSearchEdt. onTouchEvent turns a
 * downward drag into a taller header, and on release it snaps the header open or shut from the
 * state that onScroll last recorded.
 */
package com.lenovo.launcher.search2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * <p>
 * class name: SearchCustomHeaderGridView
 * </p>
 * <p>
 * class description: 实现搜索页面，能按上下拉显示搜索框
 * </p>
 */
public class SearchCustomHeaderGridView extends HeaderGridView implements
		AbsListView.OnScrollListener {

	/**
	 * Last downward drag distance in pixels that stretched the header.
	 */
	float lastDragDistance = 0; // 滚动距离的状态

	RelativeLayout headerLayout;// 显示搜索框的页面
	boolean blockTouch = false; // 是否屏蔽点击动作

	private TextView headerText;// 上下拉出的搜索框
	private boolean narrowSearch = false; // 是否为小屏搜索

	private static final int MESSAGE_EXPAND_HEAR_TEXTVIEW_POSITION = 0;
	private final int stateFlag = 1;
	/**
	 * Header View of the ListView.
	 */
	private View headerView;

	private int screenWidth;
	int screenHeight;

	private int searchBarHeight = 0;

	private ImageView headerIcon;
	float headerHeight;
	private Context context;

	/**
	 * Called on every scroll because initMetrics registers this view as its own scroll listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// refresh state acording ListView header state,to control the header
		// show or hide
		if (firstVisibleItem == 0 && getHeaderMarginTop() != 0) {
			int[] location = new int[2];
			headerText.getLocationInWindow(location);
			// A smaller window Y than last time means the box moved up, so scrollingUp is set and
			// kept for the snap choice on ACTION_UP.
			if (location[1] != lastScrollY) {
				if (location[1] - lastScrollY < 0) {
					scrollingUp = true;
				} else {
					scrollingUp = false;
				}
				lastScrollY = location[1];
			}
			// The box's top is still on screen, so it stays visible and updateSearchEdt fades and
			// narrows it by its window Y.
			if (location[1] >= 0) {
				if (onStateCallBackListener != null)
					onStateCallBackListener
							.refreshState(4);
				headerText.setVisibility(View.VISIBLE);
				updateSearchEdt(location[1]);
			} else if (location[1] < 0) {
				if (headerText.getVisibility() != View.INVISIBLE) {
					headerText.setVisibility(View.INVISIBLE);
				}
				if (onStateCallBackListener != null) {
					onStateCallBackListener
							.refreshState(0);
					onStateCallBackListener.shrinkEnd();
				}
				// Once the header has scrolled up by at least its height minus the search bar, no
				// part worth showing is left, so the state becomes STATE_NONE; otherwise it is
				// STATE_OUT and ACTION_UP will shrink it.
				if (getHeaderMarginTop() + searchBarHeight >= headerHeight) {
					if (onStateCallBackListener != null)
						onStateCallBackListener
								.refreshState(0);
					headerText.setVisibility(View.INVISIBLE);
					headerState = ScrollState.STATE_NONE;
				} else {
					headerState = ScrollState.STATE_OUT;
				}
			}
		} else if (getHeaderMarginTop() == 0) {
			if (headerText != null
					&& headerText.getWidth() + searchBarHeight / 2 != screenWidth) {
				updateSearchEdt(searchBarHeight);
				headerText.setVisibility(View.VISIBLE);
			}
			if (onStateCallBackListener != null)
				onStateCallBackListener
						.refreshState(4);
			scrolledAway = false;
			headerState = ScrollState.STATE_IN;
		} else if (firstVisibleItem != 0) {
			if (onStateCallBackListener != null) {
				onStateCallBackListener
						.refreshState(0);
				onStateCallBackListener.shrinkEnd();
			}
			scrolledAway = true;
			headerState = ScrollState.STATE_NONE;
		}

	}

	/**
	 * A vertical clamp while the header is partly scrolled hides the search box entirely.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (clampedY && getHeaderMarginTop() != 0) {
			headerText.setVisibility(View.GONE);
			if (onStateCallBackListener != null)
				onStateCallBackListener
						.refreshState(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Until addHeader has run, headerLayout is null, so every event goes straight to the
	 * superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (!headerAdded) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			touchActive = true;
			if (blockTouch) {
				return super.onTouchEvent(ev);
			}
			int[] localtion = new int[2];
			headerLayout.getLocationInWindow(localtion);
			// A drag can start only while the header's top is on screen.
			if (localtion[1] >= 0) {
				dragState = 1;
				dragStartPoint.set(ev.getX(), ev.getY());
			}
			break;

		case MotionEvent.ACTION_MOVE:
			touchActive = true;
			if (dragState == 1) {

				// Only half the finger travel stretches the header, and only up to 1.5 times its
				// height. Example: headerHeight 800 and y 400 give ratio (200 + 800) / 800 = 1.25,
				// a height of 1000; once y passes 800 the drag stops and expendList animates back.
				float y = ev.getY() - dragStartPoint.y;
				if (y > 0) {
					if (y / 2 + headerHeight <= 1.5 * headerHeight) {
						float ratio = (y / 2 + headerHeight) / headerHeight;
						lastDragDistance = y;
						headerLayout.getLayoutParams().height = (int) (headerHeight * ratio);
						headerLayout.requestLayout();
					} else {
						dragState = 0;
						expendList();
					}
				} else {
					Log.v("devuser", "update header:");
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			touchActive = false;
			dragState = 0;
			break;

		case MotionEvent.ACTION_UP:
			// The handler's reaction to this message is defined outside this class.
			handler.sendEmptyMessage(MESSAGE_EXPAND_HEAR_TEXTVIEW_POSITION);
			touchActive = false;
			if (headerState == ScrollState.STATE_OUT) {
				shrinkListViewHeader();
				touchActive = false;
				dragState = 0;
			} else if (headerState == ScrollState.STATE_BOTTOM) {
				if (scrollingUp) {
					shrinkListViewHeader();
					touchActive = false;
					dragState = 0;
				} else {
					expendListViewHeader();
					touchActive = false;
					dragState = 0;
				}
			} else {
				if (headerState == ScrollState.STATE_NONE
						&& onStateCallBackListener != null) {
					onStateCallBackListener.shrinkEnd();
				}
				touchActive = false;
				dragState = 0;
			}

			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean headerAdded = false;
	private boolean scrolledAway;
	private boolean touchActive;
	private boolean scrollingUp = false; // last scroll action, true->up,
											// false->down

	private int lastScrollY = 0;

	/**
	 * Written by onScroll, onOverScrolled's neighbours and updateSearchEdt, and read only on
	 * ACTION_UP.
	 */
	private ScrollState headerState = ScrollState.STATE_TOP;

	Handler handler = new HeaderHandler(this);

	OnStateChangeListener stateChangeListener;

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.stateChangeListener = listener;
	}

	public OnStateCallBackListener onStateCallBackListener;

	private int dragState = 0;

	private PointF dragStartPoint = new PointF();

	public void setOnStateCallBackListener(OnStateCallBackListener listeenr) {
		this.onStateCallBackListener = listeenr;
	}

	/**
	 * refreshState receives 4 while the search box is showing and 0 while it is hidden.
	 */
	public interface OnStateCallBackListener {

		void refreshState(int height);

		void shrinkEnd();
	}

	public interface OnStateChangeListener {

		public void onExpandEnd();

		public void onShrinkEnd();

	}

	public SearchCustomHeaderGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initMetrics();
	}

	public SearchCustomHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMetrics();
	}

	public SearchCustomHeaderGridView(Context context) {
		super(context);
		this.context = context;
		initMetrics();
	}

	/**
	 * Reads the screen size and registers this view as its own scroll
	 * listener.
	 */
	private void initMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		this.setOnScrollListener(this);

	}

	/**
	 * The bar height is read before addSearchHeader because updateSearchEdt sizes the box from it.
	 * Calling this again replaces the old header instead of stacking a second one.
	 */
	public void addHeader(boolean narrow) {
		searchBarHeight = (int) getResources().getDimension(
				R.dimen.search_bar_height);
		narrowSearch = narrow;
		if (headerAdded) {
			this.removeHeaderView(headerView);
		}
		addSearchHeader();
	}

	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
	}

	private void addSearchHeader() {
		headerView = LayoutInflater.from(context).inflate(
				R.layout.search_listview_header, null);
		headerLayout = (RelativeLayout) headerView
				.findViewById(R.id.top_container);
		headerText = (TextView) headerLayout
				.findViewById(R.id.search_open_main_view_id);

		updateSearchEdt(searchBarHeight);
		headerIcon = (ImageView) headerLayout.findViewById(R.id.search_header);
		headerIcon.setOnClickListener(new HeaderClickListener(this));
		// Integer arithmetic: a 1920-pixel screen gives 768.
		headerHeight = screenHeight * 2 / 5;
		addHeaderView(headerView);
		// The height is set after addHeaderView, once the inflated layout has params from its
		// parent.
		headerLayout.getLayoutParams().height = (int) headerHeight;
		headerLayout.requestLayout();

		headerAdded = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Get the top margin of header of list view
	 */
	public int getHeaderMarginTop() {
		View header = getChildAt(0);
		if (header != null) {
			return -header.getTop();
		} else {
			return 0;
		}
	}

	/**
	 * Animates the stretched header back to its normal height.
	 */
	public void expendList() {
		// With headerHeight equal to 2/5 of screenHeight this is 0.6, so the value runs from 0.6
		// to 1 over 500 ms.
		double from = 1.5 * headerHeight / screenHeight;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(
				Float.parseFloat("" + from), 1);
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new DecelerateInterpolator(2));
		valueAnimator.addUpdateListener(new ExpandUpdateListener(this));
		valueAnimator.addListener(new ExpandAnimListener(this));
		valueAnimator.start();
	}

	/**
	 * Simple animation for the listheader when use up not all the distance
	 */
	public void expendListViewHeader() {
		smoothScrollBy(-getHeaderMarginTop(), 400);
		headerText.setVisibility(View.VISIBLE);

	}

	/**
	 * Scrolls the header up to collapse it.
	 */
	public void shrinkListViewHeader() {
		// Leaves exactly the search bar's height of the header visible. Example: headerHeight 768,
		// offset 200, bar 100 scrolls 468 pixels.
		smoothScrollBy((int) (headerHeight - getHeaderMarginTop() - searchBarHeight),
				500);
		if (onStateCallBackListener != null) {
			onStateCallBackListener.shrinkEnd();
		}
	}

	public void shrinkList() {
		// Runs from 1 down to headerHeight / screenHeight, about 0.4.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, (float)(headerHeight / screenHeight) );
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new DecelerateInterpolator(2));
		valueAnimator.addUpdateListener(new ShrinkUpdateListener(this));
		valueAnimator.addListener(new ShrinkAnimListener(this));
		valueAnimator.start();
	}

	public View getHeaderView() {
		return headerLayout;
	}

	/**
	 * margin is the box's window Y, or searchBarHeight for the full-size box. Above the bar height
	 * the state is STATE_TOP and alpha is 1. Otherwise alpha is margin / searchBarHeight: with a
	 * bar of 100 and margin 40, alpha is 0.4 and the side margins are 20 each. The margin is
	 * capped at the bar height.
	 */
	public void updateSearchEdt(int margin) {
		if (headerText != null) {
			int w = narrowSearch ? (screenWidth / 2) : screenWidth;
			RelativeLayout.LayoutParams edtParam = new RelativeLayout.LayoutParams(w, searchBarHeight);
			headerState = margin > searchBarHeight ? ScrollState.STATE_TOP
					: ScrollState.STATE_BOTTOM;
			headerText.setAlpha(margin > searchBarHeight ? 1.0f
					: ((float) margin / (float) searchBarHeight));
			margin = margin > searchBarHeight ? searchBarHeight : margin;
			edtParam.setMargins(margin / 2, 0, margin / 2, 0);
			edtParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			headerText.setLayoutParams(edtParam);
		}
	}
}
