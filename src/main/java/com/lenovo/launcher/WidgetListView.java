/*
 * Shows a scrolling list of widgets and shortcuts that the user can tap to place on the current
 * workspace page, or long-press to drag there. setup must run before onPackagesUpdated, because
 * the filtering and the preview loader both depend on mLauncher and canBindWidget.
 * onPackagesUpdated filters and orders the incoming mixed list into mWidgets, then binds a fresh
 * WidgetAdapter that inflates a row for each position and fetches preview images through
 * mWidgetPreviewLoader on a background loader. When used as a drag source, the list draws a drag
 * bitmap on the shared mCanvas and passes it to the DragController. The screen orientation stays
 * locked from the start of a drag until the drop completes. As a drop target it accepts nothing.
 */
package com.lenovo.launcher;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.launcher.customizer.AllAppShortCut;
import com.lenovo.launcher.customizer.RecommendAppsShortCut;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.AsyncImageViewLoader;
import com.lenovo.launcherhdmarket.R;
import com.lenovo.weather.LenovoWidgetViewInfo;
import com.lenovo.weather.LenovoWidgetsProviderInfo;

import java.util.ArrayList;

public class WidgetListView extends HorizontalListView implements 
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DropTarget, DragSource {
    
    private final PackageManager mPackageManager;
    private LayoutInflater mLayoutInflater;
    private WidgetAdapter mWidgetAdapter;
    private Launcher mLauncher;
    private PagedViewCellLayout mWidgetSpacingLayout;
    private DragController mDragController;
    private static final String TAG = "WidgetListView";
    /**
     * Preview size in pixels, read from dimension resources in the constructor and passed to the
     * preview loader in setup.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private String mDimensionsFormatString;
    /**
     * Activity class names of shortcuts that onPackagesUpdated moves to fixed slots near the head
     * of the list instead of appending them.
     */
    private static final String SHORTCUT_FIND = "com.lenovo.launcher.customizer.SearchShortCut";
    private static final String SHORTCUT_RECOMMENDAPPS = "com.lenovo.launcher.customizer.RecommendAppsShortCut";
    private static final String SHORTCUT_FIND_WALLPAPER = "com.lenovo.launcher.customizer.FindWallpaperChangeShortCut";
    /**
     * Set by hasBeginDragging and cleared by cancelDragging.
     */
    private boolean mIsDragging;  
    protected int mTouchSlop;
    protected static final int INVALID_POINTER = -1;
    protected int mActivePointerId = INVALID_POINTER;
    protected float mLastMotionX;
    protected float mLastMotionY;

    public WidgetListView(Context context, AttributeSet attr) {
        super(context, attr);
        mLayoutInflater = LayoutInflater.from(context);
        mPackageManager = context.getPackageManager();
        Resources r=context.getResources();
        mDimensionsFormatString = r.getString(R.string.widget_dims_format);
        mPreviewWidth = r.getDimensionPixelSize(R.dimen.widget_list_widget_preview_width);
        mPreviewHeight = r.getDimensionPixelSize(R.dimen.widget_list_widget_preview_height);
        
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Paging touch slop for this display, scaled to its density.
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        // A single canvas is reused for every drag image. Each use ends with setBitmap(null),
        // which detaches the target bitmap before that bitmap is recycled.
        mCanvas = new Canvas();
    }
    
    /**
     * When false, app widget providers are left out of the list and a WidgetOthers placeholder is
     * put first instead.
     */
    private boolean canBindWidget = false;
    /**
     * Sets up the list with the launcher and drag controller and prepares the preview loader.
     */
    public void setup(Launcher launcher, DragController dragController) {
    	mLauncher = launcher;
        mDragController = dragController;
        // The permission check is overridden on JELLY_BEAN (API 16) and later, so canBindWidget
        // stays false only on older releases that lack BIND_APPWIDGET.
        canBindWidget = checkBindAppPermission();
        
        if (checkSdkVersion()) {
        	canBindWidget = true;
        }
        
        // The loader is created only once, so calling setup again keeps the existing loader and
        // its state.
        if (mWidgetPreviewLoader == null) {
        	mWidgetPreviewLoader = new WidgetPreviewLoader(mLauncher);
        }
        mWidgetSpacingLayout = new PagedViewCellLayout(getContext());
        
        // Measures the spacing layout against this view's last measured size minus its padding,
        // using AT_MOST bounds, so the loader sizes previews from that layout.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
        		getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
        		getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        mWidgetSpacingLayout.measure(widthSpec, heightSpec);
        mWidgetPreviewLoader.setPreviewSize(mPreviewWidth, mPreviewHeight,mWidgetSpacingLayout);
    }

    /**
     * Asks whether BIND_APPWIDGET is granted to the launcher's own package. It reads mLauncher, so
     * it must run after mLauncher is assigned in setup.
     */
    private boolean checkBindAppPermission() {
        int mode = mLauncher.getPackageManager().checkPermission(
                android.Manifest.permission.BIND_APPWIDGET, mLauncher.getPackageName());
        boolean permissionGranted = mode == PackageManager.PERMISSION_GRANTED;
        return permissionGranted;
    }
    
    private boolean checkSdkVersion() {
    	boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        return result;
    }
    
    /**
     * Possible values of mWidgetCleanupState. Within this class, only the initial value is ever
     * assigned.
     */
    final static int WIDGET_NO_CLEANUP_REQUIRED = -1;
    final static int WIDGET_PRELOAD_PENDING = 0;
    final static int WIDGET_BOUND = 1;
    final static int WIDGET_INFLATED = 2;
    int mWidgetCleanupState = WIDGET_NO_CLEANUP_REQUIRED;
    WidgetPreviewLoader mWidgetPreviewLoader;
    
    /**
     * Backs the adapter and is indexed by adapter position in onItemClick, in drag setup and in
     * preview loading. onPackagesUpdated rebuilds it in place.
     */
    private ArrayList<Object> mWidgets = new ArrayList<Object>();
    /**
     * Rebuilds mWidgets from the mixed list of providers, custom widget entries and shortcut
     * ResolveInfos, filters and orders the entries, then binds a new adapter. An
     * AppWidgetProviderInfo is kept only when canBindWidget is true, shouldShowAppOrWidgetProvider
     * allows it, both its min sizes are positive and its smaller span fits the grid.
     */
    public void onPackagesUpdated(ArrayList<Object> widgetsAndShortcuts) {
        // Get the list of widgets and shortcuts that we want to show
    	LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

        mWidgets.clear();
        if (!canBindWidget) {
        	// The placeholder takes index 0. Tapping it calls pickupOtherWidgets, and dragging it
        	// produces a 1x1 item.
        	WidgetOthers otherWidget = new WidgetOthers();
    		mWidgets.add(otherWidget);
        }
        
        for (Object o : widgetsAndShortcuts) {
            if (o instanceof AppWidgetProviderInfo) {
                if (!canBindWidget) {
                	continue;
                }
                
               AppWidgetProviderInfo widget = (AppWidgetProviderInfo) o;
                  if (app.shouldShowAppOrWidgetProvider(widget.provider)) {
                	   /*非平板不显示天气时钟小部件*/
                	  if(widget.provider.getPackageName().equals(mLauncher.getPackageName())
                	      && widget.provider.getClassName().equals("com.lenovo.launcher.widgets.weatherclock.WeatherWidgetProvider")
                	       && !SettingsValue.isPad()){
                		 continue;
                	    }
                    
                    // Ensure that all widgets we show can be added on a workspace of this size
                       ((AppWidgetProviderInfo) o).label = (((AppWidgetProviderInfo) o).label).trim();
                       // Providers with a zero min width or min height are never added.
                       if ( widget.minWidth > 0 && widget.minHeight > 0) {
                    	   int[] spanXY = Launcher.getSpanForWidget(mLauncher, widget);
                    	   int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, widget);
                    	   // Takes the smaller of the default span and the min span on each axis.
                    	   // Example: span {4,2} with min {2,1} gives 2x1, which is kept on a 4x4
                    	   // grid.
                    	   int minSpanX = Math.min(spanXY[0], minSpanXY[0]);
                    	   int minSpanY = Math.min(spanXY[1], minSpanXY[1]);
                    	   if (minSpanX <= grid.numColumns && minSpanY <= grid.numRows) {
                               mWidgets.add(o);
                           }                           
                       }
                    }
                  // Skips the generic append at the end of the loop, so a provider is added only
                  // through the size check above.
                  continue;
            } else if (o instanceof LenovoWidgetsProviderInfo) {
                Log.e("zsp", "onPackagesUpdated  LenovoWidgetsProviderInfo");
                LenovoWidgetsProviderInfo leosWidget = (LenovoWidgetsProviderInfo) o;
                // Entries from other packages get spans clamped to the grid. Example: x=5 on a
                // 4-column grid becomes 4, and x is then forced to 3 whenever
                // SettingsValue.isPad() is true.
                if (!leosWidget.appPackageName.equals("com.lenovo.launcher")) {
                    	leosWidget.x = Math.min(((LenovoWidgetsProviderInfo) o).x, grid.numColumns);
                        leosWidget.y = Math.min(((LenovoWidgetsProviderInfo) o).y, grid.numRows);
                        // 平板上部件宽度固定为3
                    	if(SettingsValue.isPad()){
                    		leosWidget.x = 3;
                    	}
                    	mWidgets.add(o);
                    }
                continue;
            } else if (judgeOneKeyLock() && o instanceof ResolveInfo) {
            	ResolveInfo info = (ResolveInfo) o;
            	Log.e("0306", "name class ========"+info.activityInfo.name);
            	if ("com.lenovo.launcher.customizer.OneKeyLockShortCut".equals(info.activityInfo.name)) {
            		continue;
            	}
            }
            
            if (o instanceof ResolveInfo) {
            	ResolveInfo info = (ResolveInfo) o;
            	// Shortcuts from the launcher package itself, and the two theme and wallpaper
            	// settings shortcuts, are never listed.
            	if (info.activityInfo.packageName.equals("com.lenovo.launcher")
            		|| info.activityInfo.name.equals("com.lenovo.launcher.customizer.MenuThemeSettingsShortCut")
            		|| info.activityInfo.name.equals("com.lenovo.launcher.customizer.MenuWallpaperSettingsShortCut")) {
            		continue;
            	} else if (info.activityInfo.name.equals(SHORTCUT_FIND) 
                        && !LenovoAppFeature.mProject.equals("BU_ROW")) {
                    // Inserted at index 1, after whatever entry is first, or at the end while the
                    // list is empty.
                    mWidgets.add(Math.min(1, mWidgets.size()), o);
                } else if (info.activityInfo.name.equals(SHORTCUT_FIND_WALLPAPER)) {
                    // Inserted at index 2, or at the end while the list is shorter.
                    mWidgets.add(Math.min(2, mWidgets.size()), o);
                } else if (info.activityInfo.name.equals(SHORTCUT_RECOMMENDAPPS) && !LenovoAppFeature.mProject.equals("BU_ROW")) {
                    // Inserted at index 3, or at the end while the list is shorter.
                    mWidgets.add(Math.min(3, mWidgets.size()), o);
                } else {
                	// The search shortcut reaches this branch only when the project check above
                	// failed, so under that project setting it is dropped instead of appended.
                	if (LenovoAppFeature.mProject.equals("BU_ROW")
                			&& SHORTCUT_FIND.equals(info.activityInfo.name)) {
                		continue;
                	}
            	    mWidgets.add(o);
                }
            } else {
            	// Entries of any other type are appended unchanged.
            	mWidgets.add(o);
            }
        }
        // 天气小部件固定在部件列表的首位
        if(SettingsValue.isPad()){
        	// Swaps the launcher's weather clock provider with the first real entry: index 0, or
        	// index 1 when the placeholder holds index 0. It requires the list to reach that
        	// index. Example: with the provider at 5 and binding allowed, entries 0 and 5 trade
        	// places.
        	Object oFirst;
        	if (!canBindWidget) {
        		oFirst = mWidgets.get(1);
        	} else {
        		oFirst = mWidgets.get(0);
        	}
        	
        	Object ob;
        	for(int i=0;i<mWidgets.size();i++){
        		ob = mWidgets.get(i);
	            if (ob instanceof AppWidgetProviderInfo){
	    			AppWidgetProviderInfo widget = (AppWidgetProviderInfo) ob;
	    		    if(widget.provider.getPackageName().equals(mLauncher.getPackageName())
	            	      && widget.provider.getClassName().equals("com.lenovo.launcher.widgets.weatherclock.WeatherWidgetProvider")){
	    		    	if (!canBindWidget) {
	    		    		mWidgets.set(1, ob);
	    		            mWidgets.set(i, oFirst);
	    		            break;
	    		    	}
	    		    	
	    		    	mWidgets.set(0, ob);
	    	            mWidgets.set(i, oFirst);
	    	            break;
	    		    }
	    	     }
        	}
        }
        // A new adapter is bound on every update. The preview refresh is restarted before
        // setAdapter, and its posted notify runs later on the UI thread.
        mWidgetAdapter = new WidgetAdapter();
        stopLoadPreview();
        startLoadPreview();
        setAdapter(mWidgetAdapter);
    }
    
    /**
     * Returns true when PackageManager returns info for that package. A lookup failure such as
     * NameNotFoundException is caught and yields false.
     */
    private boolean judgeOneKeyLock() {
        boolean result = true;

        try {
        	PackageInfo info = mPackageManager.getPackageInfo("com.lenovo.onekeylock", 0);
        	if (info == null) {
            	result = false;
            }
        } catch (Exception ex) {
        	result = false;
        }
        return result;
    }
    
    /**
     * Written by stopLoadPreview and startLoadPreview, and read by the runnable that
     * startLoadPreview posts to the UI thread.
     */
    private boolean mCancleLoadThread = false;
	private void stopLoadPreview() {
		mCancleLoadThread = true;
	}

    /**
     * The worker thread does no loading itself. It only posts a notifyDataSetChanged to the UI
     * thread, which is skipped if mCancleLoadThread is true when the post runs. mWidgetAdapter
     * must already be set by then.
     */
    private void startLoadPreview() {
		mCancleLoadThread = false;
		Thread loadPreview = new Thread(new Runnable() {
			public void run() {
				if (mWidgets != null && mWidgetPreviewLoader != null) {
				    post(new Runnable() {
						public void run() {
							if (!mCancleLoadThread) {
								mWidgetAdapter.notifyDataSetChanged();									
							}
						}
					});
				}
			}
		});
		loadPreview.start();
	}

    /**
     * Requires onPackagesUpdated to have created mWidgetAdapter first.
     */
    public void refresh() {
    	mWidgetAdapter.notifyDataSetChanged();
    }
    
    public void updateWhenWidgetValid() {
    	stopLoadPreview();
    	startLoadPreview();
    }
    
    /**
     * Set to true when a tap starts an add animation. onItemClick ignores taps until
     * setWidgetAnim(false) clears it.
     */
    private boolean isWidgetAnim = false;
    public void setWidgetAnim(boolean anim) {
    	isWidgetAnim = anim;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

    	if (isWidgetAnim || mLauncher.getWorkspace().isPageMoving()) {
    		return;
    	}
    	
        int currentScreen = mLauncher.getCurrentWorkspaceScreen();
        Workspace workspace =  mLauncher.getWorkspace();
        CellLayout layout = (CellLayout) workspace.getPageAt(currentScreen);
        PendingAddItemInfo itemInfo = null;
        boolean showOutOfSpaceMessage = true;
        // The adapter tags placeholder rows with SpecialItemInfo and every other row with a
        // PendingAddItemInfo subtype.
        if (view.getTag() instanceof SpecialItemInfo) {
        	itemInfo = null;
        } else {
        	itemInfo = (PendingAddItemInfo) view.getTag();
        }
        
        int[] targetCell = new int[2];
        // When the current page is not a CellLayout instance, showOutOfSpaceMessage stays true and
        // the tap only shows the message.
        if (layout != null) {
            if (itemInfo != null) {
                if (!layout.findCellForSpan(targetCell, itemInfo.spanX, itemInfo.spanY)) {
                    showOutOfSpaceMessage = true;
                } else {
                	showOutOfSpaceMessage = false;
                }
            } else {
            	if (!layout.findCellForSpan(targetCell, 1, 1)) {
                	showOutOfSpaceMessage = true;
                } else {
                	showOutOfSpaceMessage = false;
                }
            }
        }
        
        if (showOutOfSpaceMessage) {
        	mLauncher.showOutOfSpaceMessage(false);
        	return;
        }
        
        if (view.getTag() instanceof SpecialItemInfo) {
        	mLauncher.pickupOtherWidgets();
        } else {
        	int[] span = new int[2];
            span[0] = itemInfo.spanX;
            span[1] = itemInfo.spanY;
            
            Bitmap preview = null;
            // The recommended-apps and all-apps shortcuts use bundled folder icons instead of the
            // loader's preview.
            if (itemInfo.componentName != null 
            		&& itemInfo.componentName.getClassName() != null
            		&& itemInfo.componentName.getClassName().equals(RecommendAppsShortCut.class.getName())) {
            	preview = Utilities.getCustomFolderIcon(R.drawable.recommend_apps);
            } else if (itemInfo.componentName != null 
            		&& itemInfo.componentName.getClassName() != null
            		&& itemInfo.componentName.getClassName().equals(AllAppShortCut.class.getName())) {
            	preview = Utilities.getCustomFolderIcon(R.drawable.allapp_icon);
            } else {
            	// The adapter position equals the mWidgets index, because the adapter maps each
            	// position directly onto mWidgets.
            	preview = mWidgetPreviewLoader.getPreview(mWidgets.get(position));
            }
            // With no preview, nothing is added and isWidgetAnim stays false.
            if (preview != null) {
	            if (itemInfo instanceof PendingAddWidgetInfo) {
	            	isWidgetAnim = true;
	            	mLauncher.animateAddWidget((PendingAddWidgetInfo)itemInfo, -100L,
	            		workspace.getIdForScreen(layout), targetCell, span, null, view, preview);
	            } else if (itemInfo instanceof LenovoWidgetViewInfo) {
	            	isWidgetAnim = true;
	            	// Passes a new instance built from the row's tag, rather than the tag object
	            	// that the row keeps.
	            	LenovoWidgetViewInfo newinfo = new LenovoWidgetViewInfo((LenovoWidgetViewInfo)itemInfo);
	            	mLauncher.animateAddWidget(newinfo, -100L,
	            		workspace.getIdForScreen(layout), targetCell, span, null, view, preview);
	            } else {
	            	isWidgetAnim = true;
	            	mLauncher.animateShortcut(itemInfo.componentName, -100L, 
	            		workspace.getIdForScreen(layout), targetCell, null, view, preview);
	            }
            }
        }
    }

	/**
	 * Lets items dragged from this list be flung to delete.
	 */
	public boolean supportsFlingToDelete() {
		return true;
	}

	/**
     * Releases the screen orientation lock taken when the drag started.
     */
    private void endDragging(View target, boolean isFlingToDelete, boolean success) {
        mLauncher.unlockScreenOrientation(false);
    }    
    
    @Override
    public void onFlingToDeleteCompleted() {
        // We just dismiss the drag when we fling, so cleanup here
        endDragging(null, true, true);
    }


	/**
     * Creates a drag and drop shadow for the given item, and starts the drag.
     * 
     * @return Whether the drag was started successfully.
     */
    private boolean beginDraggingWidget(View v, int position) {
        // Get the widget preview as the drag representation
        ImageView image = (ImageView) v.findViewById(R.id.widget_preview);
        // Reads the tag back as the same two types the adapter sets on its rows.
        ItemInfo createItemInfo = null;
        if (v.getTag() instanceof SpecialItemInfo) {
        	createItemInfo = (SpecialItemInfo) v.getTag();
        } else {
        	createItemInfo = (PendingAddItemInfo) v.getTag();
        }
        // If the ImageView doesn't have a drawable yet, the widget preview hasn't been loaded and
        // we abort the drag.
        if (image.getDrawable() == null) {
            return false;
        }

        // Compose the drag image
        Bitmap preview;
        Bitmap outline;
        float scale = 1f;
        Point previewPadding = null;
        
        if (createItemInfo instanceof SpecialItemInfo) {
        	// The modulo keeps the index inside mWidgets. For positions already in range it
        	// returns the position unchanged; position 7 with 5 entries gives 2.
        	int i = position % mWidgets.size(); 
			Bitmap scPre =  mWidgetPreviewLoader.getPreview(mWidgets.get(i));
			// Draws the loader's preview onto a new bitmap, so that the recycle at the end of this
			// method frees only this copy.
			preview = Bitmap.createBitmap(scPre.getWidth(), scPre.getHeight(),
					Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(preview);
			mCanvas.drawBitmap(scPre, 0, 0, null);
			mCanvas.setBitmap(null);
			// The placeholder is dragged as a 1x1 item.
			createItemInfo.spanY = 1;
            createItemInfo.spanX = 1;
        } else if (createItemInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo createWidgetInfo = (PendingAddWidgetInfo) createItemInfo;
            createItemInfo = createWidgetInfo;
            int spanX = createItemInfo.spanX;
            int spanY = createItemInfo.spanY;
            // Estimates the item's pixel size on the workspace and renders the drag preview at
            // that size. previewSizeBeforeScale receives the preview width before scaling.
            int[] size = mLauncher.getWorkspace().estimateItemSize(spanX, spanY,
                createWidgetInfo, true);

            int[] previewSizeBeforeScale = new int[1];
            preview = mWidgetPreviewLoader.generateWidgetPreview(createWidgetInfo.componentName,
                createWidgetInfo.previewImage, createWidgetInfo.icon, spanX, spanY, size[0],
                size[1], null, previewSizeBeforeScale);

            // Compare the size of the drag preview to the preview in the AppsCustomize tray
            int previewWidthInAppsCustomize = Math.min(previewSizeBeforeScale[0],
                    mWidgetPreviewLoader.maxWidthForWidgetPreview(spanX));
            // Shrinks the drag view to the width the tray shows. Example: a tray width of 200 and
            // a 400-pixel drag bitmap give a scale of 0.5.
            scale = (float) previewWidthInAppsCustomize / preview.getWidth();
            
        } else if (createItemInfo instanceof LenovoWidgetViewInfo) {
        	int i = position % mWidgets.size(); 
			Bitmap scPre =  mWidgetPreviewLoader.getPreview(mWidgets.get(i));
            LenovoWidgetViewInfo createWidgetInfo = (LenovoWidgetViewInfo)createItemInfo;
            createItemInfo = new LenovoWidgetViewInfo(createWidgetInfo);
			int spanX = (int) (createItemInfo.spanX);
            int spanY = (int) (createItemInfo.spanY);

            // Calculate the size of the drag preview       
            int[] size = mLauncher.getWorkspace().estimateItemSize(spanX, spanY,
                    createWidgetInfo, true);
            int w = size[0];
            int h = size[1];

            // Draws the entry's previewImage drawable stretched over the full estimated item size.
            // The loader preview is used only to compute the scale.
            preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(preview);
            mCanvas.save();
            if (scPre == null) {
            	return false;
            }
            Drawable drawable = getContext().getResources().getDrawable(
            		createWidgetInfo.previewImage);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(mCanvas);

            mCanvas.restore();                
            mCanvas.setBitmap(null);
            // Starts the drag at the tray preview's width. Example: a 150-pixel tray preview over
            // a 300-pixel drag bitmap gives a scale of 0.5.
            scale  = ((float) scPre.getWidth()) / w;
        } else {
			int i = position % mWidgets.size(); 
			Bitmap scPre;
			int scPreW=0;
			int scPreH=0;
			// The recommended-apps and all-apps shortcuts are recognised by the row's visible
			// label text, not by component.
			TextView name = (TextView) v.findViewById(R.id.widget_name);
			if(name != null && name.getText().equals(getResources().getString(R.string.recommend_apps))) {
				scPre = Utilities.getCustomFolderIcon(R.drawable.recommend_apps);
				scPreW = mWidgetPreviewLoader.getPreview(mWidgets.get(i)).getWidth();
				scPreH = mWidgetPreviewLoader.getPreview(mWidgets.get(i)).getHeight();
				// Only the recommended-apps icon is resized to the loader preview's size. The
				// all-apps icon keeps its own size, and the loader dimensions are used only for
				// the offsets below.
				scPre = Bitmap.createScaledBitmap(scPre, scPreW, scPreH, true);
			} else if (name != null && name.getText().equals(getResources().getString(R.string.all_app))) {
				scPre = Utilities.getCustomFolderIcon(R.drawable.allapp_icon);
				scPreW = mWidgetPreviewLoader.getPreview(mWidgets.get(i)).getWidth();
				scPreH = mWidgetPreviewLoader.getPreview(mWidgets.get(i)).getHeight();
			} else {
				scPre =  mWidgetPreviewLoader.getPreview(mWidgets.get(i));
				scPreW = scPre.getWidth();
				scPreH = scPre.getHeight();
			}
			
			float editModeScaleFactor = 0.9f;
			DeviceProfile dp = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
			// The drag bitmap is a square of (iconSizePx + iconTextSizePx) / 0.9. Example: 96 + 24
			// gives 133 pixels.
			int w = (int) ((dp.iconSizePx + dp.iconTextSizePx) / editModeScaleFactor);
            int h = (int) ((dp.iconSizePx + dp.iconTextSizePx) / editModeScaleFactor);
			preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(preview);
			mCanvas.save();
			// The offsets treat the preview as 0.9 of its size and lift it by iconTextSizePx /
			// 0.9, while drawBitmap draws it unscaled. Example: w=133 and scPreW=100 give an x
			// offset of (133 - 90) / 2 = 21.5.
			mCanvas.translate((w - scPreW * editModeScaleFactor) / 2, (h - scPreH * editModeScaleFactor) / 2 - dp.iconTextSizePx / editModeScaleFactor);
			mCanvas.drawBitmap(scPre, 0, 0, null);
			mCanvas.restore();
			mCanvas.setBitmap(null);
			createItemInfo.spanY = 1;
            createItemInfo.spanX = 1;
        }
        
        // Display the drag outline
        boolean hasPreviewImage = true;
        if (createItemInfo instanceof PendingAddWidgetInfo) {
            hasPreviewImage = (((PendingAddWidgetInfo)createItemInfo).previewImage != 0);
        }
        
        // The outline is a second bitmap at the preview's own size, handed to the workspace for
        // its drop outline.
        outline = Bitmap.createScaledBitmap(preview, preview.getWidth(), preview.getHeight(), false);

        // Start the drag
        mLauncher.lockScreenOrientation();
        if (mLauncher.getWorkspace() == null) {
        	Log.e("zsp", "mLauncher.getWorkspace() == null");
        }

            // Order matters: the workspace receives the outline before the drag starts, and the
            // page indicator animates after it starts.
            mLauncher.getWorkspace().onDragStartedWithItem(createItemInfo, outline, hasPreviewImage);
            mDragController.startDrag(image, preview, this,
                    createItemInfo, DragController.DRAG_ACTION_COPY, previewPadding, scale);
            
            mLauncher.getWorkspace().getPageIndicator().startEnterAnimation(true);
        // Both bitmaps are recycled as soon as startDrag returns, so the workspace and the drag
        // controller must have taken what they need from them by then.
        outline.recycle();
        preview.recycle();

        return true;
    }
    
    /**
     * Returns true only on the first call since the last cancelDragging. onItemLongClick ignores
     * the result.
     */
    private boolean hasBeginDragging(View v) {
        boolean wasDragging = mIsDragging;
        mIsDragging = true;
        return !wasDragging;
    }

    protected boolean beginDragging(final View v, int position) {
        return beginDraggingWidget(v, position);
    }
    
    protected void cancelDragging() {
        mIsDragging = false;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press outside touch mode does not start a drag.
        if (!view.isInTouchMode()) {
            return false;
        }
        
        hasBeginDragging(view);
        return beginDragging(view, position);
    }
        
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject,
            boolean isFlingToDelete, boolean success) {
        if (!isFlingToDelete) {
            endDragging(target, false, success);
            if (!success) {
                if (target instanceof Workspace) {
                    int currentScreen = mLauncher.getCurrentWorkspaceScreen();
                    Workspace workspace = (Workspace) target;
                    CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
                    ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
                    if (layout != null) {
                        // After a failed drop onto the workspace, the item's spans are recomputed
                        // and a cell search is run on the current page with no output array.
                        layout.calculateSpans(itemInfo);
                        layout.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
                    }
                }
                // Lets the drag view be cleaned up without waiting for a post-drop animation.
                dragObject.deferDragViewCleanupPostAnimation = false;
            }
            
            mLauncher.getWorkspace().getPageIndicator().processIndicatorAfterDrop(
            		mLauncher.getWorkspace().isInEditViewMode());
        }
    }
    
    @Override
    public void onDrop(DragObject dragObject) {}

    @Override
    public void onDragEnter(DragObject dragObject) {}

    @Override
    public void onDragOver(DragObject dragObject) {}

    @Override
    public void onDragExit(DragObject dragObject) {}

    @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) { }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // This list never accepts drops, so the drop callbacks above are left empty.
        return false;
    }

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == View.VISIBLE;
    }
    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // outRect is left unchanged while the list is hidden.
        if (getVisibility() == View.VISIBLE) {
            mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
        }
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
    
    }
    /**
     * Supplies one row per mWidgets entry, and uses the position itself as the item id.
     */
    class WidgetAdapter extends BaseAdapter {
    	private WidgetAsyncPreviewLoader mPreviewLoader = new WidgetAsyncPreviewLoader();
        public WidgetAdapter() {
            
        }

        @Override
        public int getCount() {
        	return mWidgets.size();
        }

        @Override
        public Object getItem(int position) {
            return mWidgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {     
            PendingAddItemInfo createItemInfo = null;
            String widgetDescription = "";
            // Every call inflates a new row, and convertView is not reused.
            View widget = mLayoutInflater.inflate(R.layout.widget_list_item, null, false);
            ImageView image = (ImageView) widget.findViewById(R.id.widget_preview);
            TextView name = (TextView) widget.findViewById(R.id.widget_name);

            Object rawInfo = mWidgets.get(position);
            
            // The tag is set again later in this method from createItemInfo, when one was made,
            // which replaces any tag set in these branches.
            if (rawInfo instanceof WidgetOthers) {
            	name.setText(R.string.other_widgets);
            	widget.setTag(new SpecialItemInfo());
            	image.setContentDescription(getResources().getString(R.string.other_widgets));
            } else if (rawInfo instanceof AppWidgetProviderInfo) {

                AppWidgetProviderInfo info = (AppWidgetProviderInfo) rawInfo;
                
                // The widget's default span and minimum span, both from the launcher, go on the
                // tag so onItemClick and drag setup can use them.
                createItemInfo = new PendingAddWidgetInfo(info, null, null);
                int[] spanXY = Launcher.getSpanForWidget(mLauncher, info);
                createItemInfo.spanX = spanXY[0];
                createItemInfo.spanY = spanXY[1];
                int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, info);
                createItemInfo.minSpanX = minSpanXY[0];
                createItemInfo.minSpanY = minSpanXY[1];
                
                LauncherAppState app = LauncherAppState.getInstance();
                DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
                
                name.setText(info.label);
                TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
                if (dims != null) {
                    // The shown dimensions are clamped to the grid. Example: a 5x2 span on a
                    // 4-column grid is formatted with 4 and 2.
                    int hSpan = Math.min(spanXY[0], grid.numColumns);
                    int vSpan = Math.min(spanXY[1], grid.numRows);
                    
                    dims.setText(String.format(mDimensionsFormatString,
                            hSpan, vSpan));
                    
                    widgetDescription = info.label +
                            String.format(mDimensionsFormatString, 
                            hSpan, vSpan);
                } else {
                    widgetDescription = info.label;
                }
                image.setContentDescription(widgetDescription);
                widget.setTag(createItemInfo);
            } else if (rawInfo instanceof ResolveInfo) {                
                ResolveInfo info = (ResolveInfo) rawInfo;
                createItemInfo = new PendingAddShortcutInfo(info.activityInfo);                
                createItemInfo.itemType = 1;
                createItemInfo.componentName = new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name);
                
                CharSequence label = info.loadLabel(mPackageManager);
                name.setText(label);
                TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
                
                if (dims != null) {
                    dims.setText(String.format(mDimensionsFormatString, 1, 1));
                    // Shortcuts are always shown as 1x1.
                    widgetDescription = label +
                            String.format(mDimensionsFormatString, 1, 1);
                } else {
                    widgetDescription = label.toString();
                }
                image.setContentDescription(widgetDescription);
        } else if (rawInfo instanceof LenovoWidgetsProviderInfo) {
                LenovoWidgetsProviderInfo info = (LenovoWidgetsProviderInfo) rawInfo;
                name.setText(info.appName);
                // Spans come from the entry's x and y, which onPackagesUpdated has already clamped
                // for other packages.
                createItemInfo = getLenovoWidgetInfo(info);
                TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
                if (dims != null) {
                    int hSpan = info.x;
                    int vSpan = info.y;
                    
                    dims.setText(String.format(mDimensionsFormatString,
                            hSpan, vSpan));
                    
                    widgetDescription = info.appName +
                            String.format(mDimensionsFormatString, 
                            hSpan, vSpan);
                } else {
                    widgetDescription = info.appName;
                }
                image.setContentDescription(widgetDescription);
            }
            
            
            if (createItemInfo != null) {
                widget.setTag(createItemInfo);
            }
            // The recommended-apps and all-apps shortcuts get bundled icons at once. Every other
            // row loads its preview in the background, keyed by the label plus the position, with
            // theme_default_background shown until the load finishes.
            if(name.getText().equals(getResources().getString(R.string.recommend_apps))) {
            	image.setImageBitmap(Utilities.getCustomFolderIcon(R.drawable.recommend_apps));
			} else if (name.getText().equals(getResources().getString(R.string.all_app))) {
				image.setImageBitmap(Utilities.getCustomFolderIcon(R.drawable.allapp_icon));
			} else {
				String key = ((TextView)widget.findViewById(R.id.widget_name)).getText().toString() + position;
				mPreviewLoader.loadDrawable(key, new LoadItem(position), 
					image, R.drawable.theme_default_background, 
					mPreviewWidth, mPreviewWidth);
			}
            return widget;
        }
        
        /**
         * Carries the row position to the background loader.
         */
        class LoadItem {
         	int index = 0;
         	LoadItem(int i) {
         		index = i;
         	}
         }
     	
     	class WidgetAsyncPreviewLoader extends AsyncImageViewLoader<LoadItem> {

     		@Override
     		protected Drawable loadDrawable(LoadItem data, int width, int height) {
     			Drawable loadDrawable = null;
     			try {
     			    loadDrawable = new BitmapDrawable(mLauncher.getResources(), 
         				mWidgetPreviewLoader.getPreview(mWidgets.get(data.index)));
     			} catch (Exception e) {
					e.printStackTrace();
				}
     			return loadDrawable;
     		}
         	
         }
    }
    
	/**
	 * Builds a view info whose span and min span both equal the entry's x and y. Every such item
	 * gets the weather_view drawable as its preview image.
	 */
	private LenovoWidgetViewInfo getLenovoWidgetInfo(LenovoWidgetsProviderInfo item) {
		LenovoWidgetViewInfo lenovoWidget = new LenovoWidgetViewInfo();
		
		lenovoWidget.className = item.widgetView;
		lenovoWidget.packageName = item.appPackageName;
		ComponentName componentName = new ComponentName(lenovoWidget.packageName, lenovoWidget.className);
		lenovoWidget.componentName = componentName;
		lenovoWidget.spanX = lenovoWidget.minSpanX = item.x;
		lenovoWidget.spanY = lenovoWidget.minSpanY = item.y;
		lenovoWidget.previewImage = R.drawable.weather_view;
		lenovoWidget.iconDrawable = item.icon;	
				
		return lenovoWidget;	
	}

	private Canvas mCanvas;
	/**
	 * Refreshes entries whose package appears in cPkgs. An app widget provider is checked only
	 * when loadPreviewImage returns false for it, while every other entry is always checked. The
	 * loaded previews are then cleared and the list refresh is restarted. A null or empty cPkgs
	 * returns at once.
	 */
	public void updateTheme(Context c, ArrayList<AppInfo> cPkgs) {
		if (cPkgs == null || cPkgs.size() < 1) {
			return;
		}
		
		int count = mWidgets.size();
		
		PackageManager pm = c.getPackageManager();
		for (int i = 0; i < count; i ++) {
			Object ob = mWidgets.get(i);
			// The key is the entry's package as reported by the loader, and it is compared with
			// each package name in cPkgs.
			String key = mWidgetPreviewLoader.getObjectPackage(ob);
			if (ob instanceof AppWidgetProviderInfo) {
				if (!mWidgetPreviewLoader.loadPreviewImage(pm, (AppWidgetProviderInfo)ob)) {
			        for (int j = 0; j < cPkgs.size(); j ++) {
			    	    String apkPkg = "";
			    	    try {
			    	    	apkPkg = cPkgs.get(j).componentName.getPackageName();
			    	    } catch (IndexOutOfBoundsException e) {
			    	    	e.printStackTrace();
						}
			    	    if (apkPkg.equals(key)) {
			    	    	mWidgetPreviewLoader.updateWidget(ob);
			    	    	break;
			    	    }
		            }
				}
            } else {
                for (int j = 0; j < cPkgs.size(); j ++) {
					String apkPkg = "";
					try {
						apkPkg = cPkgs.get(j).componentName.getPackageName();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					if (apkPkg.equals(key)) {
						mWidgetPreviewLoader.updateWidget(ob);
						break;
					}
				}
            }
		}
		mWidgetPreviewLoader.clearLoadedPreviews();
		stopLoadPreview();
    	startLoadPreview();
	}
	
	/**
	 * When true, every layout pass moves all children out of view.
	 */
	private boolean mCurrentPageHidden = false;
	public void setCurrentPageHidden(boolean hidden) {
		mCurrentPageHidden = hidden;
	}
	
	public boolean isCurrentPageHidden() {
		return mCurrentPageHidden;
	}

    /**
     * In a horizontal list, each child's y is set to the list height, placing it just below the
     * bottom. Otherwise each child's x is set to the width, placing it just past the right edge.
     */
    private void hiddenCurrentPage() {
    	int count = getChildCount();
    	int height = getHeight();
    	int width = getWidth();
    	View v;
    	if (isHorizontalList) {
    		for (int i = 0; i < count; i ++) {
        		v = getChildAt(i);
        		v.setY(height);
        	}
    	} else {
    		for (int i = 0; i < count; i ++) {
        		v = getChildAt(i);
        		v.setX(width);
        	}
    	}
    }

	@SuppressLint("WrongCall")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The superclass positions the children first; the hidden offsets are applied afterwards,
		// so they are reapplied after every layout.
		super.onLayout(changed, l, t, r, b);
		if (isCurrentPageHidden()) {
			hiddenCurrentPage();
		}
	}
}
