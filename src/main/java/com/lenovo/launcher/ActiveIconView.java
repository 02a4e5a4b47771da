/*
 * Shows one launcher shortcut as a live icon view inside a container, with a title below it, and
 * draws badges on top: a new-item count tip, download progress for recommended items, a delete
 * flag and a recent-item check mark. The apply* methods bind a ShortcutInfo and its icon view for
 * each host, set the title style and often the tag, and then rebuild recommend state through
 * updateRecommendStatus. draw goes through mydraw, which picks a shadowed or plain path on each
 * frame and then layers the overlays from fields set by those methods and by listeners. Touches
 * feed a gesture detector that turns a tap on the delete flag into a removal broadcast and makes
 * performClick skip the next click; a long-press helper is armed on each down. Download progress
 * is animated into a sweep angle, and the paint and icons for it are static and shared by every
 * instance.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.effect.QuadInterpolator;
import com.lenovo.launcherhdmarket.R;

/**
 * Expects inflated children with ids app_name and active_icon_container, looked up in
 * onFinishInflate. Most methods dereference them, so both must exist before any apply* method or
 * setTextColor runs.
 */
public class ActiveIconView extends LinearLayout {
	
	/**
	 * Last touch coordinates in view space. onTouchEvent rewrites them, and isNotContentRect
	 * rewrites them again on every hit test.
	 */
	private int eventX;
	private int eventY;

	/**
	 * The large radius, the y offset and the large colour build the title's shadow layer in
	 * mydraw.
	 */
	static final float PADDING_H = 8.0f;
	static final float PADDING_V = 3.0f;
	static final float SHADOW_LARGE_RADIUS = 4.0f;
	static final float SHADOW_SMALL_RADIUS = 1.75f;
	static final float SHADOW_Y_OFFSET = 2.0f;
	static final int SHADOW_LARGE_COLOUR = 0x50161616;
	static final int SHADOW_SMALL_COLOUR = 0xcc000000;
	
	/**
	 * When true, both draw paths skip the new-item tip even if the tag's mNewAdd asks for one.
	 */
	private boolean mTipHide = false;
	/**
	 * Badge bitmap built by showTipForNewAdded from the tag's count string. That method recycles
	 * and replaces it on each call, and it is placed using mTipPoint.
	 */
	private Bitmap mTipBg = null;
	private Bitmap mSelectIcon = null;
	private Bitmap	mDesBitmap = null;
	/**
	 * Set by applyFromShortcutInfoForT9 unless isCustom is passed, and cleared by
	 * applyFromShortcutInfoForAllApp. While it is true, setPressed keeps alpha at 1.0 instead of
	 * dimming.
	 */
	private boolean isT9 = false;

	/**
	 * Offset of the tip badge, computed by locateTip. It is null until a tip bitmap exists and
	 * locateTip has run.
	 */
	private TipsUtilities.TipPoint mTipPoint;
	private TextView mNameView;
	private ThemedActiveIconContainer mActiveIconContainer;
	private CheckLongPressHelper mLongPressHelper;
	private Drawable mBackground;
	/**
	 * Copied from onLayout's changed flag. mydraw resizes mBackground to the view once and then
	 * clears it.
	 */
	private boolean mBackgroundSizeChanged;
	/**
	 * Selects the draw path in mydraw. mydraw reassigns it on every draw when the tag is a
	 * ShortcutInfo, so a value from setShadowsEnabled lasts only for tags of other types.
	 */
	private boolean mShadowsEnabled = true;
	private boolean mIsTextVisible;
	/**
	 * Blank icon-sized ARGB bitmap made in init. It is passed to createCustomIconBitmap to produce
	 * mThemeBg.
	 */
	private Drawable mThemeDrawable;
	/**
	 * Themed icon-sized bitmap. updateRecommendStatus derives the dark download mask from it, so
	 * the mask appears only after an apply* variant that sets this field.
	 */
	private Bitmap mThemeBg;
	
	/**
	 * True when bit 0 of the tag's flags is clear. Combined with an itemType other than 1, it
	 * stops showDelFlagOrNot from turning the delete flag on.
	 */
	private boolean isSystemApp = false;
	/**
	 * Controls both whether the delete flag is drawn and whether a single tap inside
	 * delFlagTouchRegion starts removal.
	 */
	private boolean needShowDelFlag = false;
	/**
	 * Set by setBG and cleared by removeBG. While set, the recentCheck bitmap is drawn at the
	 * delete-flag position on both draw paths.
	 */
	private boolean isRecentIcon = false;

	private Bitmap delFlagFace = null;
	private Bitmap recentCheck = null;
	private Launcher mLauncher;
	
	/**
	 * Scale matrix driven by the delete-flag animator. It is created on the first animated show;
	 * while it is not the identity, the flag is drawn through it.
	 */
	private Matrix mMatrixForDelFlagAnim = null;
	private Paint paintOfDelIcon;
	
	/**
	 * Tap area for the delete flag, anchored at the view's top-left. On phones it is sized from
	 * the flag bitmap; otherwise onSizeChanged recomputes it from the view width.
	 */
	private RectF delFlagTouchRegion;
	
	private GestureDetector delFlagGestureDetector;
	private DelFlagGestureListener delFlagGestureListener;
	/**
	 * Set when a tap lands on the delete flag so that performClick swallows the click that
	 * follows; performClick then clears it.
	 */
	private boolean delFlagSingleTapped = false;

	/**
	 * Colour restored by setTextVisibility(true). setTextColor keeps it in step with the title.
	 */
	private int mTextColor;
	/**
	 * Cached delete-flag position. drawDelFlag and drawDelFlag2 compute it on demand, and
	 * onSizeChanged resets it to null so it follows a new width.
	 */
	TipsUtilities.TipPoint point = null;

	/**
	 * The context must be the Launcher activity; the cast throws ClassCastException for any other
	 * context.
	 */
	public ActiveIconView(Context context) {
		super(context);
		mLauncher = (Launcher)context;
		init();
	}

	public ActiveIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLauncher = (Launcher)context;
		init();
	}

	public ActiveIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLauncher = (Launcher)context;
		init();
	}

	/**
	 * Binds the two child views, then applies the grid's text size and the launcher context's text
	 * colour. setTextColor relies on mNameView having been found first.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		mNameView = (TextView) findViewById(R.id.app_name);
		mActiveIconContainer = (ThemedActiveIconContainer)findViewById(R.id.active_icon_container);
		
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        
        setTextColor(app.getLauncherContext().getTextColor());
	}
	
	/**
	 * Reapplies the device profile's icon text size. Before inflation it does nothing.
	 */
	public void updateTextSize(){
		 LauncherAppState app = LauncherAppState.getInstance();
	     DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
	     if(mNameView != null){
			 mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
	     }
	}
	
	/**
	 * Resizes the container's first child, the view an apply* method placed there, to the current
	 * icon texture size. The apply* methods give that child FrameLayout params, which the cast
	 * relies on.
	 */
	public void updateIconSize(){
		View v = mActiveIconContainer.getChildAt(0);
		if(v != null){
			 FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			  lp.width = Utilities.sIconTextureWidth;
			  lp.height = Utilities.sIconTextureHeight;
			  v.setLayoutParams(lp);
		}
	}
	
	/**
	 * Runs from every constructor before inflation completes, so it cannot touch child views.
	 * mBackground captures whatever background the super constructor applied from attrs.
	 */
	private void init() {
		mLongPressHelper = new CheckLongPressHelper(this);
		mBackground = getBackground();
		
		// Utilities.sIconTextureWidth and sIconTextureHeight must already be positive here, or
		// createBitmap throws.
		Bitmap b = Bitmap.createBitmap(Utilities.sIconTextureWidth, Utilities.sIconTextureHeight, Bitmap.Config.ARGB_8888);
		mThemeDrawable = new BitmapDrawable(b);
		
		prepareEditModeStub();
	}
	
	/**
	 * Workspace binding. Inserts activeView at index 0 without removing earlier children, sets the
	 * title and themed colour, tags the view and builds mThemeBg. A non-zero mNewAdd shows a count
	 * tip.
	 */
	public void applyFromShortcutInfo(ShortcutInfo info, View activeView) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth, Utilities.sIconTextureHeight);
		mActiveIconContainer.addView(activeView, 0, lp);
		mNameView.setText(info.title);
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        
        int colors = LauncherAppState.getInstance().getLauncherContext().getTextColor();
        setTextColor(colors);
        setTag(info);
        mThemeBg = app.getLauncherContext().createCustomIconBitmap(mThemeDrawable, getContext());
        
        if (info.mNewAdd != 0) {
	    	showTipForNewAdded(info.mNewString);
	    }
        
        // The tag was just set to info, so the instanceof check passes here, and the result
        // reflects bit 0 of info.flags.
        isSystemApp = getTag() instanceof ShortcutInfo && (((ShortcutInfo)getTag()).flags & 1) == 0;
       
        // The old dark mask is dropped first, so the following updateRecommendStatus regenerates
        // it from the new mThemeBg rather than reusing one built for a previous theme.
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
	}
	
	/**
	 * All-apps binding. Clears the container before inserting, strips the title shadow and uses a
	 * fixed colour resource. It neither calls setTag nor builds mThemeBg, so updateRecommendStatus
	 * works on whatever tag the view already holds.
	 */
	public void applyFromShortcutInfoForAllApp(ShortcutInfo info, View activeView) {
		isT9 = false;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth, Utilities.sIconTextureHeight);
		mActiveIconContainer.removeAllViews();
		mActiveIconContainer.addView(activeView, 0, lp);
		mNameView.setText(info.title);
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        mNameView.getPaint().clearShadowLayer();
        
        setTextColor(getContext().getResources().getColor(R.color.allapp_head_text_color));
        
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
	}
	
	/**
	 * T9 binding. isT9 is set so pressing does not dim the icon. When isCustom is true it is reset
	 * again, the text turns gray and shadows are switched off.
	 */
	public void applyFromShortcutInfoForT9(ShortcutInfo info, View activeView,boolean isCustom) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth, Utilities.sIconTextureHeight);
		mActiveIconContainer.addView(activeView, 0, lp);
		mNameView.setText(info.title);
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        
        setTextColor(getContext().getResources().getColor(R.color.apps_icon_text_color_t9));
        setTag(info);
        
        isT9 = true;
        
        if(isCustom) {
        	isT9 = false;
        	setTextColor(Color.GRAY);
        	setShadowsEnabled(false);
        }
        
        isSystemApp = getTag() instanceof ShortcutInfo && (((ShortcutInfo)getTag()).flags & 1) == 0;
        
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
	}
	
	/**
	 * Hidden-apps binding. Uses its own text colour resource and switches shadows off; mThemeBg is
	 * not rebuilt.
	 */
	public void applyFromShortcutInfoForHiddenApps(ShortcutInfo info, View activeView) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth, Utilities.sIconTextureHeight);
		mActiveIconContainer.addView(activeView, 0, lp);
		mNameView.setText(info.title);
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        setTextColor(getContext().getResources().getColor(R.color.apps_icon_text_color_hiddenapps));
        setTag(info);
        setShadowsEnabled(false);
        
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
	}
	
	/**
	 * Swaps the icon rather than appending: removeViewAt(0) runs first, so the container must
	 * already hold a child. The recommend listener's replaceReal uses this to install the real
	 * app's view.
	 */
	public void applyFromShortcutInfoThoroughly(ShortcutInfo info, View activeView,boolean isInHotSeat) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utilities.sIconTextureWidth, Utilities.sIconTextureHeight);
		mActiveIconContainer.removeViewAt(0);
		mActiveIconContainer.addView(activeView, 0, lp);
		
		mNameView.setText(info.title);
		LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mNameView.setPadding(0, grid.iconDrawablePadding, 0, 0);
        
        int colors = LauncherAppState.getInstance().getLauncherContext().getTextColor();
        setTextColor(colors);
        setTag(info);
        mThemeBg = app.getLauncherContext().createCustomIconBitmap(mThemeDrawable, getContext());
        
        if (info.mNewAdd != 0) {
	    	showTipForNewAdded(info.mNewString);
	    }
        
        isSystemApp = getTag() instanceof ShortcutInfo && (((ShortcutInfo)getTag()).flags & 1) == 0;
       
        clearRecommendStatusForTheme();
        updateRecommendStatus(false);
	}

	/**
	 * Maps a ratio from 0 to 1 to an alpha rounded down to a multiple of 5; for example 0.73 gives
	 * 186 and then 185. Below 0.4 the title turns transparent instead. Otherwise the colour
	 * becomes white with that alpha, which setTextColor also stores in mTextColor.
	 */
	public void setTextAlpha(float ratio){
        int alpha = (int) (ratio * 255);
        alpha = (alpha / 5) * 5;
        if(ratio < 0.4f){
        	setTextVisibility(false);
        }else{
        	setTextVisibility(true);
        	setTextColor(Color.argb(alpha, 255, 255, 255));
        }
	}
	public void setTextColor(int color) {
		mTextColor = color;
		mNameView.setTextColor(color);
	}
	
	public void setTextInvisible(){
		mNameView.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the title by colouring it transparent rather than changing its visibility, so layout
	 * does not shift. mydraw detects that transparent colour to skip the shadow layer.
	 */
	public void setTextVisibility(boolean visible) {
		Resources res = getResources();
		if (visible) {
			mNameView.setTextColor(mTextColor);
		} else {
			mNameView.setTextColor(res.getColor(android.R.color.transparent));
		}
		mIsTextVisible = visible;
	}
	
	public void setTipHide(boolean hide){
		mTipHide = hide;
	}
	/**
	 * Same effect as setTextInvisible, but it tolerates a null title view.
	 */
	public void dismissTitle() {
		if (mNameView != null) {
			mNameView.setVisibility(View.GONE);
		}
	}

	public boolean isTextVisible() {
		return mIsTextVisible;
	}

	void setStayPressed(boolean stayPressed) {
		setPressed(stayPressed);
	}

	/**
	 * Reattaches the background callback. For a recommended shortcut it also creates the listener
	 * if needed and registers it, so status changes trigger an animated updateRecommendStatus.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mBackground != null) mBackground.setCallback(this);
		
		if (getTag() instanceof ShortcutInfo) {
        	ShortcutInfo info = (ShortcutInfo)getTag();
        	isRecommend = info.isRecommend();
        	if (isRecommend) {
        		initRecommendListener();
        		info.addRecommendListener(mRecommendListener);
        	}
        } 
	}
	
	/**
	 * Drops the background callback set in onAttachedToWindow so the drawable no longer
	 * invalidates this view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mBackground != null) mBackground.setCallback(null);
	}
	
	/**
	 * Lets mBackground schedule and invalidate on this view even though it is drawn by hand in
	 * mydraw.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mBackground || super.verifyDrawable(who);
	}

	/**
	 * Every event goes to the delete-flag gesture detector first, and its result is ignored. The
	 * long-press helper is armed on down and cancelled on up or cancel. A down outside the content
	 * rect, which can only happen off phones, returns true without calling super, so the default
	 * down handling is skipped.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		eventX = (int) event.getX();
        eventY = (int) event.getY();
		
		if(delFlagGestureDetector != null){
    		delFlagGestureDetector.onTouchEvent(event);
		}
		
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressHelper.postCheckForLongPress(mLauncher.getWorkspace());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLongPressHelper.cancelLongPress();
                break;
        }
        
        return (event.getAction() == MotionEvent.ACTION_DOWN && isNotContentRect(this,event)) ? true : super
                .onTouchEvent(event);
	}

	public void clearPressedOrFocusedBackground() {
		setPressed(false);
	}

	/**
	 * Pushes pressed and focused state to mBackground by hand, because mydraw draws it directly
	 * instead of relying on the view's own background.
	 */
	@Override
	protected void drawableStateChanged() {
		Drawable d = mBackground;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();

		mLongPressHelper.cancelLongPress();
	}

	/**
	 * Also clears the title's current shadow layer at once. mydraw sets it again on its shadowed
	 * path.
	 */
	public void setShadowsEnabled(boolean enabled) {
		mShadowsEnabled = enabled;
		mNameView.getPaint().clearShadowLayer();
		invalidate();
	}

	/**
	 * Records whether the bounds changed for mydraw. After children are placed it recomputes the
	 * tip offset, which depends on the container's right edge and top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBackgroundSizeChanged = changed;
		super.onLayout(changed, l, t, r, b);
		locateTip();
	}

	/**
	 * Off phones the tap area grows with the width: width 200, iconSizePx 96 and delFlagFaceSize
	 * 24 give right = 52 + 36 = 88 and a height of 36. The cached flag point is cleared so the
	 * next draw places it again.
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    	LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		if(!grid.isPhone()){
	    	float right = (getWidth() - grid.iconSizePx) / 2.0f + grid.delFlagFaceSize * 1.5f;
	    	delFlagTouchRegion = new RectF(0, 0, right, grid.delFlagFaceSize * 1.5f);
		}
		point = null;
    }
    
	/**
	 * Replaces the whole draw pass with mydraw, which calls super.draw itself.
	 */
	@Override
	public void draw(Canvas canvas) {
		mydraw(canvas);
	}

	/**
	 * For a ShortcutInfo tag, shadows are on only when the text-shadows helper reports the item as
	 * bright and the title is not black. The plain path runs the default draw and then
	 * drawStatusOverlays. The shadowed path draws the background by hand, gives the title a shadow
	 * unless it is transparent, and draws the overlays inline.
	 */
	private void mydraw(Canvas canvas) {
    	if(getTag() != null && getTag() instanceof ShortcutInfo){
    		if(!mLauncher.getTextShadowsHelper().isBright(((ShortcutInfo)getTag()))){
    			mShadowsEnabled = false;
    		}else{
    			if(mNameView.getCurrentTextColor() != Color.BLACK){
    				mShadowsEnabled = true;
    			}else{
    				mShadowsEnabled = false;
    			}
    		}
    	}
    	
        if (!mShadowsEnabled) {
            super.draw(canvas);
            drawStatusOverlays(canvas);
            if (isRecentIcon) {
    			drawDelFlag2(canvas);
    		}
        } else {
    		final Drawable background = mBackground;
            if (background != null) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();

                if (mBackgroundSizeChanged) {
                    background.setBounds(0, 0,  getRight() - getLeft(), getBottom() - getTop());
                    mBackgroundSizeChanged = false;
                }

                // The OR is zero only when both scroll values are zero. Otherwise the canvas is
                // shifted by the scroll so the background stays fixed to the view, then shifted
                // back.
                if ((scrollX | scrollY) == 0) {
                    background.draw(canvas);
                } else {
                    canvas.translate(scrollX, scrollY);
                    background.draw(canvas);
                    canvas.translate(-scrollX, -scrollY);
                }
            }

            // we set the shadow layer specially for the mNameView 
            if(mNameView.getCurrentTextColor() == getResources().getColor(android.R.color.transparent)){
            	mNameView.getPaint().clearShadowLayer();
            	super.draw(canvas);
            }else{
            	mNameView.getPaint().setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
            	super.draw(canvas);
            	canvas.save(Canvas.CLIP_SAVE_FLAG);
            	int paddingTop = 0;
            	try {
            		paddingTop = (mNameView != null && mNameView.getVisibility() == View.VISIBLE) ? mNameView.getExtendedPaddingTop() : 0;
            	} catch (Exception e) {}
            	canvas.clipRect(getScrollX(), getScrollY() + paddingTop,
            			getScrollX() + getWidth(), getScrollY() + getHeight(), Region.Op.INTERSECT);
            	canvas.restore();
            	
            	// An mNewAdd of 1, 2 or 3 requests the tip, and mTipHide overrides the request.
            	ShortcutInfo infoLocal = (ShortcutInfo) getTag();
            	if(infoLocal != null){
	 		           	drawRecommendResources(canvas);
	 		            boolean drawTip = false;
	 		            if (infoLocal.mNewAdd == 1
	 		            		|| infoLocal.mNewAdd == 2) {
	 		            	drawTip = true;
	 		            } else if (infoLocal.mNewAdd == 3) {
	 		            	drawTip = true;
	 		            }
	 		            
	 		            if (mTipHide) {
		            		drawTip = false;
		            	}
	 		            
	 		            // The badge is right-aligned. x = scrollX + width − mTipPoint.x − badge
	 		            // width, so width 120, mTipPoint.x 10 and a badge 30 wide give 80. y is
	 		            // mTipPoint.y below the container's top, raised by a third of the badge
	 		            // height.
	 		            if (drawTip && mTipBg != null && !mTipBg.isRecycled()) {
	 		            	canvas.drawBitmap(mTipBg, getScrollX() + getWidth() - mTipPoint.x - mTipBg.getWidth(),
	 		                        getScrollY() + mTipPoint.y + mActiveIconContainer.getTop() - (mTipBg.getHeight() / 3),
	 		                        null);
	 		            }
		            
		            if(needShowDelFlag){
			            drawDelFlag(canvas);
		            }
	            }
            }
            // The recent check mark is drawn last on both paths, above every other overlay.
            if (isRecentIcon) {
                drawDelFlag2(canvas);
            }
        }
	}

	/**
	 * Overlays for the plain path, in the same order as the shadowed path: recommend download
	 * state, then the count tip, then the delete flag. It also requires mTipPoint to be set before
	 * drawing the tip.
	 */
	private void drawStatusOverlays(Canvas canvas) {
		if (!(getTag() instanceof ShortcutInfo)) {
			return;
		}
		ShortcutInfo infoLocal = (ShortcutInfo) getTag();
		drawRecommendResources(canvas);
		boolean drawTip = (infoLocal.mNewAdd == 1 || infoLocal.mNewAdd == 2
				|| infoLocal.mNewAdd == 3) && !mTipHide;
		if (drawTip && mTipBg != null && !mTipBg.isRecycled() && mTipPoint != null) {
			canvas.drawBitmap(mTipBg, getScrollX() + getWidth() - mTipPoint.x - mTipBg.getWidth(),
					getScrollY() + mTipPoint.y + mActiveIconContainer.getTop() - (mTipBg.getHeight() / 3),
					null);
		}
		if (needShowDelFlag) {
			drawDelFlag(canvas);
		}
	}

	/**
	 * The tip offset depends on the gap between this view's right edge and the container's right
	 * edge, and on the container's top, so it only becomes meaningful after layout.
	 */
	private void locateTip() {
		if (mTipBg != null) {
			mTipPoint = TipsUtilities.getTipDrawablePaddingParent(
					getRight() - mActiveIconContainer.getRight(),
					mActiveIconContainer.getTop(), getContext());
		}
	}
	
	/**
	 * Recycles any previous badge before replacing it. A null string leaves no badge, which
	 * switches the tip off on both draw paths.
	 */
	public void showTipForNewAdded(String str) {
		if (mTipBg != null) {
			mTipBg.recycle();
			mTipBg = null;
		}
		
		mTipPoint = null;
		
		if (str != null) {
			mTipBg = TipsUtilities.getTipDrawable(str, getContext());
			locateTip();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Loads and scales the delete-flag and check bitmaps, sizes the flag tap region, and creates
	 * the gesture detector and the flag paint. It runs from init while getWidth() is still 0, so
	 * off phones the region computed here is replaced in onSizeChanged.
	 */
	private void prepareEditModeStub() {
		
		if(delFlagFace == null || delFlagFace.isRecycled()){
	        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.clear_icon);
	        delFlagFace = bd.getBitmap();
	        Resources r = getResources();
	        // The flag is a square whose side comes from the show_string_height dimension; the
	        // check mark adds float_selecticon_more to that side.
	        float density = r.getDimensionPixelOffset(R.dimen.show_string_height);
	        delFlagFace = Bitmap.createScaledBitmap(delFlagFace, (int)density, (int)density, true);
		}
		
        if(recentCheck == null || recentCheck.isRecycled()){
 	        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.custom_check);
 	        recentCheck = bd.getBitmap();
 	        Resources r = getResources();
 	        float density = (float)r.getDimensionPixelOffset(R.dimen.show_string_height)
 					+ getResources().getDimension(R.dimen.float_selecticon_more);
 	        recentCheck = Bitmap.createScaledBitmap(recentCheck, (int)density, (int)density, true);
        }

        LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		if(grid.isPhone()){
			// On phones the tap area is 1.5 times the scaled flag bitmap, so a 24 px flag gives a
			// 36 by 36 region at the top-left.
			delFlagTouchRegion = new RectF(0, 0, delFlagFace.getWidth() * 1.5f, delFlagFace.getHeight() * 1.5f);
		}else{
        	float right = (getWidth()  - grid.iconSizePx) / 2.0f + grid.delFlagFaceSize * 1.5f;
        	delFlagTouchRegion = new RectF(0, 0, right, grid.delFlagFaceSize * 1.5f);
		}

        
        delFlagGestureListener = new DelFlagGestureListener();
		delFlagGestureDetector = new GestureDetector(getContext(), delFlagGestureListener);
		
		if (paintOfDelIcon == null) {
			 paintOfDelIcon = new Paint();
			 paintOfDelIcon.setAntiAlias(true);
			 paintOfDelIcon.setFilterBitmap(true);
			 // Alpha 200 is also the final value of the flag animation, which multiplies it by the
			 // animated fraction.
			 paintOfDelIcon.setAlpha(200);
		}

	}
	/**
	 * Gesture handling for the delete flag and for taps on blank space around the icon, fed every
	 * event by onTouchEvent.
	 */
	private class DelFlagGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Acts only while the dock view is hidden. A tap inside the flag region while the flag is
		 * showing starts removal and marks the tap so performClick skips the launch. Otherwise a
		 * tap outside the content rect with no folder open leaves workspace edit mode.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			boolean ret = false;
			if(!mLauncher.isDockViewShowing()){
				if (needShowDelFlag && delFlagTouchRegion.contains((int)e.getX(), (int)e.getY())) {
					ret = true;
					delFlagSingleTapped = true;
					handleUninstallAction();
				} else {
					BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
					if(isNotContentRect(ActiveIconView.this, e) && folder == null){
						Workspace mWorkspace = mLauncher.getWorkspace();
						if(mWorkspace.isInEditViewMode() && !mLauncher.isDockViewShowing()){
							mWorkspace.exitEditViewMode();
						}
						ret = true;
					} 
				}
			}
			return ret;
        }
		
		/**
		 * A double tap outside the content rect with no folder open sends a broadcast. On phones
		 * isNotContentRect always returns false, so nothing is sent there.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			boolean ret = false;
			BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
			if(isNotContentRect(ActiveIconView.this, e)&& folder ==null){
				ActiveIconView.this.getContext().sendBroadcast(new Intent("com.lenovo.launcherhdmarket.gesture.double.click"));
				ret = true;
			}
			return ret;
        }
    }
	
	/**
	 * Sends a broadcast carrying the item's id, title, intent and icon plus a boolean marker, so a
	 * receiver can show the remove dialog. It throws IllegalArgumentException when the tag is not
	 * an ItemInfo.
	 */
	private void handleUninstallAction() {
		if(!(this.getTag() instanceof ItemInfo)){
			throw new IllegalArgumentException("Only Item Info Can Be Accepted !");
		}
		
		LauncherAppState appState = LauncherAppState.getInstance();
		Intent intent = new Intent("com.lenovo.launcherhdmarket.INTERNAL_ACTION_SHOW_REMOVE_DIALOG");
		ShortcutInfo item = (ShortcutInfo)this.getTag();
		intent.putExtra("internal-action-stub-id",item.id);
		intent.putExtra("internal-action-stub-title",item.title);
		intent.putExtra("internal-action-stub-intent",item.intent);
		intent.putExtra("internal-action-stub-icon",item.getIcon(appState.getIconCache()));
		intent.putExtra("com.lenovo.launcherhdmarket.REMOVE_ACTIVE_ICON_APP",true);
		
		getContext().sendBroadcast(intent);
	}

	public boolean isShowingDelFlag(){
		return needShowDelFlag;
	}
	
	/**
	 * Acts only when the requested state differs from the current one. A system app whose itemType
	 * is not 1 keeps the flag off. Otherwise, on SDK 15 it only redraws; elsewhere, when animated,
	 * it plays the 300 ms flag animator inside animHost or starts it alone. A non-animated change
	 * on other SDKs does not invalidate here.
	 */
	public void showDelFlagOrNot(AnimatorSet animHost, boolean show,boolean animated) {
		if(needShowDelFlag != show){
			needShowDelFlag = show;
			ShortcutInfo info  =(ShortcutInfo) getTag();
			if(isSystemApp && info.itemType != 1){
				needShowDelFlag = false;
			}else{
				if(Utilities.checkSDKEqual15()){
					invalidate();
				}else{
					if(animated){
						if(mMatrixForDelFlagAnim == null){
							mMatrixForDelFlagAnim = new Matrix();
						}
						if(animHost != null){
							animHost.play(getDelFlagAnimator());
						}else{
							getDelFlagAnimator().start();
						}
					}
				}
			}
		}
	}

	/**
	 * Each update resets the matrix to a scale by the animated fraction around the flag bitmap's
	 * centre and sets the paint alpha to 200 times that fraction; 0.5 gives half size and alpha
	 * 100. At fraction 1 the matrix is the identity again, which ends drawDelFlag's redraw loop.
	 */
	private ValueAnimator getDelFlagAnimator() {
		paintOfDelIcon.setAlpha(200);
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				invalidate();
			}

			public void onAnimationRepeat(Animator animation) {
			}

			public void onAnimationEnd(Animator animation) {
			}

			public void onAnimationCancel(Animator animation) {

			}
		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = animation.getAnimatedFraction();
				mMatrixForDelFlagAnim.reset();
				mMatrixForDelFlagAnim.setScale(value, value,
						delFlagFace.getWidth() / 2f,
						delFlagFace.getHeight() / 2f);
				paintOfDelIcon.setAlpha((int)(200 * value));
			}
		});
		return anim;
	}

	/**
	 * Drawn only while the dock view is hidden and the launcher allows deletion. The position is
	 * computed once per size from the icon's left edge inside this view and the top padding.
	 */
	private void drawDelFlag(Canvas canvas) {
		boolean allow = mLauncher.allowLauncherAppDelete;
		if(!mLauncher.isDockViewShowing() && allow){
			canvas.save();
			
			if(point == null){
				LauncherAppState app = LauncherAppState.getInstance();
				DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
				int parentLeft = (getWidth() - grid.iconSizePx) / 2;
				point = TipsUtilities.getDelDrawablePaddingParent(parentLeft, getPaddingTop(), getContext());
			}
				
			float ty = getScrollY() + point.y;
			float tx = getScrollX() + point.x;
			
			// While animating, the canvas moves to the flag origin and applies the scale matrix.
			// The bitmap is drawn 3 px lower there, and another frame is requested.
			if(mMatrixForDelFlagAnim != null && !mMatrixForDelFlagAnim.isIdentity()){
				canvas.translate(tx, ty);
				canvas.concat(mMatrixForDelFlagAnim);
				canvas.drawBitmap(delFlagFace, 0f,3f, paintOfDelIcon);
				
				postInvalidate();
			}else{
				canvas.drawBitmap(delFlagFace, tx, ty, paintOfDelIcon);
			}
			canvas.restore();
		}
	}

	/**
	 * Returns false without launching when the preceding tap hit the delete flag, and clears that
	 * mark so later clicks behave normally.
	 */
	@Override
    public boolean performClick() {
        boolean handled = false; 
		if (delFlagSingleTapped) {
			delFlagSingleTapped = false;
		} else {
			handled = super.performClick();
		}
		return handled;
    }
	
	public void clean() {
	}

	/**
	 * Updates the count badge. Type 1 compares componentName with the flattened component of the
	 * tag's intent, type 2 applies to call icons and type 3 to SMS icons; any other type does
	 * nothing. The tag must be a ShortcutInfo with a non-null intent.
	 */
	public void showNewNum(String componentName, int num, int type) {
		ShortcutInfo shortcutInfo = (ShortcutInfo)getTag();
		ComponentName name = shortcutInfo.intent.getComponent();
		switch (type) {
		case 1:
			if (name != null && componentName.equals(name.flattenToString())) {
				shortcutInfo.updateInfo(num);
				showTipForNewAdded(shortcutInfo.mNewString);
				invalidate();
			}
			break;
		case 2:
			if (Utilities.isCallIcon(shortcutInfo.intent)) {
				shortcutInfo.updateMissedInfo(num);
				showTipForNewAdded(shortcutInfo.mNewString);
				invalidate();
			}
			break;
		case 3:
			if (Utilities.isSmsIcon(shortcutInfo.intent)) {
				shortcutInfo.updateMissedInfo(num);
				showTipForNewAdded(shortcutInfo.mNewString);
				invalidate();
			}
		default:
			break;
		}

	}

    /**
     * Dims the view to 60% alpha while pressed, except in T9 mode, and restores full alpha
     * otherwise.
     */
    @Override
    public void setPressed(boolean pressed) {
    	if(pressed && !isT9) {
    		setAlpha(0.6f);
    	} else {
    		setAlpha(1.0f);
    	}
    	super.setPressed(pressed);
    }
    
     /**
      * Always false on phones. Otherwise it builds a centred hit box as wide as the icon plus one
      * flag width on each side, running from iconPaddingTop down to twice that plus cellHeightPx.
      * Width 200, icon 96 and flag 24 give left = (200 − 96 − 48) / 2 = 28 and right 172. True
      * means the touch fell outside the box.
      */
     private boolean isNotContentRect(View v,MotionEvent event) {
    	boolean bool = false;
    	eventX = (int) event.getX();
        eventY = (int) event.getY();
        LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        if(!grid.isPhone()){
	        Rect hitRect = new Rect();
	        Rect tempRect = new Rect();
	        v.getHitRect(tempRect);
	        
	        int left =0;
	        int tempwidth = (tempRect.width() - grid.iconSizePx - grid.delFlagFaceSize* 2) / 2;
	        if(tempwidth > 0){
	        	left = tempwidth;
	        }
	        int top =  grid.iconPaddingTop;
	        hitRect.left = left;
	        hitRect.right = tempRect.width() - left;
	        hitRect.top = top;
	        hitRect.bottom = top * 2 + grid.cellHeightPx;
			if(hitRect.contains(eventX, eventY)){
				bool = false;
			}else{
				bool = true;
			}
        }
		return bool;
     }
     /**
      * Animated variant, called by the recommend listener when status changes.
      */
     public void updateRecommendStatus() {
    	 updateRecommendStatus(true);
     }
     
     private ShortcutInfo.RecommendListener mRecommendListener;
    
     private boolean isRecommend;
     private boolean isDownloadPause = false;
     
	 /**
	  * Creates the listener only once. Status changes rerun the animated update, and isActive
	  * reports whether the view still has a parent. replaceReal installs a view for the real app
	  * through applyFromShortcutInfoThoroughly; when the item's container is 0 or more, it then
	  * notifies the folder with that id, if one is found.
	  */
	 private void initRecommendListener() {
		if (mRecommendListener == null) {
	        mRecommendListener = new ShortcutInfo.RecommendListener() {
				@Override
				public void onRecommendStatusChanged() {
					updateRecommendStatus();
				}
				@Override
				public boolean isActive() {
					return ActiveIconView.this.getParent() != null;
				}
				@Override
				public void replaceReal(ShortcutInfo realInfo, IconCache iconCache) {
					View view = ActiveIconUtil.getActiveIconView(mLauncher,
														realInfo.packageName,
														realInfo,
														iconCache);
					applyFromShortcutInfoThoroughly (realInfo, view, realInfo.container == -101);
					
					if (realInfo.container >= 0) {
	                	FolderInfo folderInfo = mLauncher.getFolderInfoById(realInfo.container);
	                	if (folderInfo != null) {
		                	folderInfo.notifyRecommendStatusChange();
	                	}
	                }
				}
	        };
		}
	 }
	
	 
	 /**
	  * Rebuilds overlay state from the tag. A downloading recommended item turns its progress into
	  * a sweep angle (25% gives 90 degrees) and lazily prepares the mask, resume icon and shared
	  * paint. A recommended item that is not downloading loads the tip icon, sets the angle to -1
	  * and frees the mask. A non-recommended item drops its listener. Any owning folder is
	  * notified and the view redrawn.
	  */
	 public void updateRecommendStatus(boolean animate) {
		isRecommend = false;
		if (getTag() instanceof ShortcutInfo) {
			ShortcutInfo info  =(ShortcutInfo) getTag();
			isRecommend = info.isRecommend();
			if (isRecommend) {
				// Registers only when this view holds no listener yet, so a listener already
				// created in onAttachedToWindow is not registered again from here.
				if (mRecommendListener == null) {
					initRecommendListener();
					info.addRecommendListener(mRecommendListener);
				}
				if (info.isStartDownload) {
					if(animate){
	    				updateAnimToDownProgress(info.downloadProgress);
	    			} else {
	    				downloadProgress = info.downloadProgress;
	    				downloadProgressDegree = (int) (downloadProgress / 100f * 360);
	    			}
					// The mask is built from mThemeBg. Without that bitmap no mask exists, and
					// drawRecommendResources draws nothing for the download state.
					if (darkMask == null || darkMask.isRecycled()) {
						if (mThemeBg != null && !mThemeBg.isRecycled()) {
							darkMask = Utilities.getDarkFogBitmap(mThemeBg);
							tempRect = new RectF();
						}
					}
					
					isDownloadPause = info.isDownloadPause;
					if (isDownloadPause && !info.installLock && downloadResumeIcon == null) {
						downloadResumeIcon = getResources().getDrawable(R.drawable.ic_download_resume);
						mDownloadResumeSize = getResources().getDimensionPixelSize(R.dimen.download_resume_size);
					}
					
					// These dimensions and the paint are static and shared by all instances. A
					// value of -1 marks them unloaded, so the first view that needs them loads
					// them for the rest.
					if (mProgressRadius < 0) {
						mProgressRadius = getResources().getDimensionPixelSize(R.dimen.progress_radius);
						mProgressWidth = getResources().getDimensionPixelSize(R.dimen.progress_width);
						mProgressTextSize = getResources().getDimensionPixelSize(R.dimen.progress_text_size);
					}
	        		
					if (sProgressPaint == null) {
						sProgressPaint = new Paint();
						sProgressPaint.setStyle(Paint.Style.STROKE);
						sProgressPaint.setAntiAlias(true);
						sProgressPaint.setFilterBitmap(true);
		                
		                sProgressPaint.setTextSize(mProgressTextSize);
		                sProgressPaint.setTextAlign(Paint.Align.CENTER);
		                Paint.FontMetrics fm = new Paint.FontMetrics();
		                sProgressPaint.getFontMetrics(fm);
		                // (bottom + top) / 2 is the offset from the baseline to the glyphs'
		                // vertical middle, and subtracting it centres the percentage on centerY.
		                // Top −20 and bottom 6 give −7, so the baseline sits 7 px below the
		                // centre.
		                mProgressTextOffsetY = (int)((fm.bottom + fm.top) / 2);
					}
				} else {
					if (downloadTipIcon == null) {
						downloadTipIcon = getResources().getDrawable(R.drawable.ic_download_tip);
						mDownloadTipSize = getResources().getDimensionPixelSize(R.dimen.download_tip_size);
						mDownloadTipMargin = getResources().getDimensionPixelSize(R.dimen.download_tip_margin);
					}
					
					downloadProgressDegree = -1;
					if (darkMask != null && !darkMask.isRecycled()) {
						darkMask.recycle();
					}
					darkMask = null;
					tempRect = null;
				}
				
				// While installLock is set the title shows an in-progress string, and it returns
				// to info.title once the lock clears. The equals check avoids resetting a title
				// that has not changed.
				if (info.installLock) {
					// While the install lock is held and the flag is showing, it is hidden.
					if (isShowingDelFlag()) {
						showDelFlagOrNot(null, false, false);
					}
					mNameView.setText(R.string.recommend_install_inprogress);
				} else {
					if (!(mNameView.getText().equals(info.title))) {
						mNameView.setText(info.title);
					}
				}
				
			} else {
				// Dropping the reference lets a later recommend state create and register a fresh
				// listener.
				info.removeRecommendListener(mRecommendListener);
				mRecommendListener = null;
				if (!(mNameView.getText().equals(info.title))) {
					mNameView.setText(info.title);
				}
			}
			
			if (info.container >= 0) {
	        	FolderInfo folderInfo = mLauncher.getFolderInfoById(info.container);
	        	if (folderInfo != null) {
		        	folderInfo.notifyRecommendStatusChange();
	        	}
	        }
			
			invalidate();
		} 
	}
	
	/**
	 * Frees the dark mask so the next updateRecommendStatus rebuilds it from the current mThemeBg.
	 */
	public void clearRecommendStatusForTheme() {
		if (darkMask != null && !darkMask.isRecycled()) {
			darkMask.recycle();
		}
		darkMask = null;
	}
	
	/**
	 * Static, so loaded by whichever instance needs them first and reused by every other.
	 */
	private static int mDownloadTipSize;
	private static int mDownloadTipMargin;
	private static Drawable downloadTipIcon;
	
	/**
	 * Sweep angle of the progress ring, 0 to 360. -1 means not downloading and selects the
	 * tip-icon branch when drawing.
	 */
	private int downloadProgressDegree = -1;
	/**
	 * Progress percent shown as text and used as the animation start value; -1 until progress is
	 * first set.
	 */
	private int downloadProgress = -1;
	private Bitmap darkMask = null;
	private static int mProgressTextOffsetY;
	private static Paint sProgressPaint = null;
	private static int mProgressRadius = -1;
	private static int mProgressWidth = -1;
	private static int mProgressTextSize = -1;
	private RectF tempRect;
	
	private static Drawable downloadResumeIcon;
	private static int mDownloadResumeSize;
	
	/**
	 * When not downloading, draws the tip icon at the container's bottom-right, measured from the
	 * view centre, except for subItemType 1 or -1. When downloading, draws the dark mask centred
	 * horizontally below the top padding, then a faint full ring, then either a dimmer arc with
	 * the resume icon when paused or a green arc with the percentage.
	 */
	private void drawRecommendResources(Canvas canvas) {
		if (isRecommend) {
			int mScrollX = getScrollX();
			int mScrollY = getScrollY();
			int mPaddingTop = getPaddingTop();
			if (downloadProgressDegree < 0) {
				ShortcutInfo infoLocal = (ShortcutInfo) getTag();
				if (infoLocal.subItemType != 1
						&& infoLocal.subItemType != -1) {
					int centerX = mScrollX + getWidth() / 2;
					int centerY = mScrollY + mPaddingTop
							+ mActiveIconContainer.getHeight() / 2;
					// With width 120, a 96 by 96 container, padding 0 and tip size 24: centerX is
					// 60 and centerY is 48, so l = 60 + 48 − 24 = 84 and t = 48 + 48 − 24 = 72.
					int l = centerX + mActiveIconContainer.getWidth() / 2 - mDownloadTipSize;
					int t = centerY + mActiveIconContainer.getHeight() / 2 - mDownloadTipSize;

					downloadTipIcon.setBounds(l, t, l + mDownloadTipSize, t + mDownloadTipSize);
					downloadTipIcon.draw(canvas);
				}
			} else {
				if (darkMask != null && !darkMask.isRecycled()) {
					int centerX = mScrollX + getWidth() / 2;
					int centerY = mScrollY + mPaddingTop + (darkMask.getHeight() - 2) / 2;
					int l = centerX - darkMask.getWidth() / 2;
					int t = centerY - darkMask.getHeight() / 2;
					sProgressPaint.setAlpha(255);

					canvas.drawBitmap(darkMask, l, t, sProgressPaint);

					// draw bg
					l = centerX - mProgressRadius / 2;
					t = centerY - mProgressRadius / 2;
					tempRect.set(l, t, l + mProgressRadius, t + mProgressRadius);
					sProgressPaint.setStrokeWidth(mProgressWidth);
					sProgressPaint.setColor(0x33ffffff);
					canvas.drawArc(tempRect, 0, 360, false, sProgressPaint);

					// draw progress
					if (isDownloadPause && !((ShortcutInfo) getTag()).installLock) {
						sProgressPaint.setColor(0x99ffffff);
						// Arcs start at −90, the top of the ring, and sweep clockwise by
						// downloadProgressDegree.
						canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);
						
						//draw resume icon
						l = centerX - mDownloadResumeSize / 2;
						t = centerY - mDownloadResumeSize / 2;
						downloadResumeIcon.setBounds(l, t, l + mDownloadResumeSize, t + mDownloadResumeSize);
						downloadResumeIcon.draw(canvas);
					} else {
						sProgressPaint.setColor(0xff00ff00);
						canvas.drawArc(tempRect, -90, downloadProgressDegree, false, sProgressPaint);

						// draw text
						sProgressPaint.setColor(0xffffffff);
						// The stroke width is reset to 0 for the text; the next frame sets the
						// ring width again before drawing arcs.
						sProgressPaint.setStrokeWidth(0);

						canvas.drawText(downloadProgress + "%", centerX, centerY - mProgressTextOffsetY, sProgressPaint);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size, drawn through a colour matrix with
	 * saturation 0. The source bitmap is not modified.
	 */
	public static Bitmap getGrayscale(Bitmap bitmap) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.setBitmap(null);
        return bmpGrayscale;
	}
	
	private ValueAnimator progressAnim;
	/**
	 * Animates downloadProgress from its current value to progress at 15 ms per percent, so 20 to
	 * 60 takes 600 ms; the first call starts from −1, so 40 takes 615 ms. A running animation is
	 * cancelled first, and negative progress is ignored.
	 */
	private void updateAnimToDownProgress(int progress) {
		if (progress > -1) {
			if (progressAnim != null && progressAnim.isStarted()) {
				progressAnim.cancel();
			}
			progressAnim = ValueAnimator.ofInt(downloadProgress, progress);
			progressAnim.setDuration(Math.abs(downloadProgress - progress) * 15);
			progressAnim.setInterpolator(new QuadInterpolator((byte) 2));
			progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					downloadProgress = value;
					downloadProgressDegree = (int) (downloadProgress / 100f * 360);
					invalidate();
				}
			});
			progressAnim.start();
		}
	}
	
	/**
	 * Empties the container and then sets mActiveIconContainer to null. The apply* methods,
	 * updateIconSize and the tip and recommend drawing all read that field afterwards.
	 */
	@Override
	public void removeAllViews() {
		mActiveIconContainer.removeAllViews();
		mActiveIconContainer = null;
		super.removeAllViews();
	}
	
	/**
	 * Turns on the recent check mark; removeBG turns it off. Both redraw at once.
	 */
	public void setBG(){
		isRecentIcon = true;
		invalidate();
	}
	
	public void removeBG(){
		isRecentIcon = false;
		invalidate();
	}

	/**
	 * Builds mDesBitmap: an app_icon_size square with a rectangle filled in colour 0x222222 and
	 * the check bitmap centred on top.
	 */
	private void setSelectIconBound() {
		mSelectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.custom_check);
		int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		float iconx = size / 2 - mSelectIcon.getWidth() / 2;
		float icony =  size / 2 - mSelectIcon.getHeight() / 2;
			
		mDesBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas();
		canvas2.setBitmap(mDesBitmap);
		
		
		Paint paint = new Paint();
		paint.setColor(0x222222);
		paint.setStyle(Paint.Style.FILL);
		
		canvas2.drawRect(0, 0, size, size, paint);
		canvas2.drawBitmap(mSelectIcon, iconx, icony, null);
	}
	

	/**
	 * Draws mDesBitmap at the top, at the left edge a centred container would have. It needs
	 * setSelectIconBound to have built the bitmap first.
	 */
	private void drawRecentBg(Canvas canvas) {
		canvas.save();
		float tx = getScrollX() ;
		float ty = getScrollY();
		float x = tx + getWidth() / 2f - mActiveIconContainer.getWidth()/2f;
		float y = ty;
		canvas.drawBitmap(mDesBitmap, x, y, null);
		canvas.restore();
	}
	
	public TextView getNameView(){
		return mNameView;
	}

	/**
	 * Same placement and animation handling as drawDelFlag, but draws the recent check bitmap and
	 * skips the dock and delete-permission checks.
	 */
	private void drawDelFlag2(Canvas canvas) {
			canvas.save();
			
			if(point == null){
				LauncherAppState app = LauncherAppState.getInstance();
				DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
				int parentLeft = (getWidth() - grid.iconSizePx) / 2;
				point = TipsUtilities.getDelDrawablePaddingParent(parentLeft, getPaddingTop(), getContext());
			}
				
			float ty = getScrollY() + point.y;
			float tx = getScrollX() + point.x;
			
			if(mMatrixForDelFlagAnim != null && !mMatrixForDelFlagAnim.isIdentity()){
				canvas.translate(tx, ty);
				canvas.concat(mMatrixForDelFlagAnim);
				canvas.drawBitmap(recentCheck, 0f,3f, paintOfDelIcon);
				
				postInvalidate();
			}else{
				canvas.drawBitmap(recentCheck, tx, ty, paintOfDelIcon);
			}
			canvas.restore();
		}
}
