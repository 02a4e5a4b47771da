package com.lenovo.launcher;

import android.animation.AnimatorSet;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: one CellLayout page per workspace screen, in screen order. Screens are known
 * by their id (the workspaceScreens row); the page index of a screen is its place in that order.
 * In edit view mode (and while the screen manager is open) a trailing "+" page follows the real
 * screens. The workspace is also where items are dragged to and from, the hotseat included.
 */
public class Workspace extends SmoothPagedView implements DropTarget, DragSource, DragScroller {
    /** Id of the trailing "+" page, which is no screen yet. */
    public static final long EXTRA_EMPTY_SCREEN_ID = -201;
    /** Most pages the workspace holds, the "+" page included. */
    public static final int MAX_SCREEN_COUNT = 18;
    private static final String PREF_DEFAULT_PAGE = "workspace_default_page";

    private Launcher mLauncher;
    private DragController mDragController;

    private final HashMap<Long, CellLayout> mWorkspaceScreens = new HashMap<Long, CellLayout>();
    private final ArrayList<Long> mScreenOrder = new ArrayList<Long>();

    private int mDefaultPage;
    private boolean mInEditViewMode = false;
    private boolean mWidgetDown = false;
    private long mLastTapTime;
    private OnLongClickListener mLongClickListener;

    // Drag state: the item dragged out of the workspace or hotseat, and where it would land.
    private CellLayout.CellInfo mDragInfo;
    private CellLayout mDragTargetLayout;
    private CellLayout mDragOverlappingLayout;
    private Bitmap mDragOutline;
    private int[] mTargetCell = new int[2];
    private boolean mInScrollArea = false;

    private final WallpaperManager mWallpaperManager;
    private final WallpaperOffset mWallpaperOffset = new WallpaperOffset();

    /** The wallpaper's horizontal position, 0 (left edge) to 1 (right edge). */
    public static class WallpaperOffset {
        private float mCurrX = 0.5f;

        public float getCurrX() {
            return mCurrX;
        }
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        mWallpaperManager = WallpaperManager.getInstance(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        mDefaultPage = sp.getInt(PREF_DEFAULT_PAGE, 0);
        // Starts on the saved home page (0 when none is saved).
        mCurrentPage = mDefaultPage;
        setDataIsReady();
    }

    /**
     * Called by the Launcher once its views exist: the controller drags start from, and the
     * launcher's @id/page_indicator becomes this workspace's indicator.
     */
    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        mDragController = dragController;
        View indicator = launcher.findViewById(R.id.page_indicator);
        if (indicator instanceof StretchPageIndicator) {
            setPageIndicator((StretchPageIndicator) indicator);
        }
    }

    // Pages are added by the Launcher as it binds screens, not rebuilt from an adapter.
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
        // Pages added later get the listener in insertNewWorkspaceScreen.
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnLongClickListener(l);
        }
    }

    // ---- screens ----

    /** Appends a page for a bound screen (Launcher.bindScreens). */
    public CellLayout insertNewWorkspaceScreen(long screenId) {
        // While a "+" page exists this appends after it; addEmptyScreenBeforeAddPage is the way to
        // keep the "+" page last.
        return insertNewWorkspaceScreen(screenId, getPageCount());
    }

    public CellLayout insertNewWorkspaceScreen(long screenId, int insertIndex) {
        CellLayout newScreen = new CellLayout(getContext());
        newScreen.setOnLongClickListener(mLongClickListener);
        mWorkspaceScreens.put(screenId, newScreen);
        // Rule: mScreenOrder and the child views stay in step, so mScreenOrder.get(i) is always
        // the id of page i. Every insert and remove must touch both at the same index.
        mScreenOrder.add(insertIndex, screenId);
        addView(newScreen, insertIndex);
        return newScreen;
    }

    /** Removes every page (before the Launcher binds again). */
    public void removeAllWorkspaceScreens() {
        // The page shown (the home page at start) stays current for the pages bound next.
        int current = mCurrentPage;
        removeAllViews();
        mWorkspaceScreens.clear();
        mScreenOrder.clear();
        mCurrentPage = current;
    }

    /** Screen ids in page order, the "+" page included while it exists. */
    public ArrayList<Long> getScreenOrder() {
        return mScreenOrder;
    }

    private long generateNewScreenId() {
        // The "+" page's id is negative and never wins. An empty workspace gets id 0; ids 0, 1 and
        // 5 give 6. When the highest screen is removed, its id is handed out again.
        long max = -1;
        for (long id : mScreenOrder) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    private void saveScreenOrder() {
        ArrayList<Long> order = new ArrayList<Long>(mScreenOrder);
        // The constant is a long, so this boxes to Long and calls remove(Object), dropping the "+"
        // id by value. An int argument would call remove(int) and drop by index instead. The "+"
        // page is never saved as a screen.
        order.remove(EXTRA_EMPTY_SCREEN_ID);
        LauncherAppState.getInstance().getModel().updateWorkspaceScreenOrder(getContext(), order);
    }

    /** Appends a new empty screen; false when the workspace is full. */
    public boolean addEmptyScreen() {
        // The "+" page counts toward the limit, so while it exists at most MAX_SCREEN_COUNT - 1
        // real screens fit.
        if (getPageCount() >= MAX_SCREEN_COUNT) {
            return false;
        }
        insertNewWorkspaceScreen(generateNewScreenId());
        saveScreenOrder();
        return true;
    }

    /** Inserts a new empty screen just before the "+" page. */
    public void addEmptyScreenBeforeAddPage() {
        int index = getPageCount();
        if (mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
            index = mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID);
        }
        insertNewWorkspaceScreen(generateNewScreenId(), index);
        saveScreenOrder();
    }

    /** Appends the "+" page, if there is none yet and the workspace has room for it. */
    public void addEmptyAddScreen() {
        if (mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)
                || getPageCount() >= MAX_SCREEN_COUNT) {
            return;
        }
        CellLayout addScreen = insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
        addScreen.setAddLayout(true);
    }

    public void removeEmptyAddScreen() {
        CellLayout addScreen = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        // A "+" page that has received an item is kept.
        if (addScreen != null && addScreen.getItemChildCount() == 0) {
            mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
            mScreenOrder.remove(EXTRA_EMPTY_SCREEN_ID);
            removeView(addScreen);
        }
    }

    /**
     * The "+" page got an item: it becomes a real screen with a new id (the ItemInfos on it
     * follow), and in edit mode a new "+" page is added after it.
     */
    private long commitExtraEmptyScreen() {
        // Precondition: the "+" page must exist, or page is null and the calls below throw. Its id
        // is still in mScreenOrder here, but being negative it can't affect the new id.
        CellLayout page = mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        long newId = generateNewScreenId();
        mWorkspaceScreens.put(newId, page);
        // Replaced in place, so the page keeps its position and mScreenOrder stays in step with
        // the views.
        mScreenOrder.set(mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID), newId);
        page.setAddLayout(false);
        ShortcutAndWidgetContainer items = page.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                ((ItemInfo) tag).screenId = newId;
            }
        }
        saveScreenOrder();
        // A new "+" page is added only in edit mode and while there is room; the count now
        // includes the page just committed.
        if (mInEditViewMode && getPageCount() < MAX_SCREEN_COUNT) {
            addEmptyAddScreen();
        }
        return newId;
    }

    /** Removes the (empty) page at index. */
    public void removeEmptyScreenAt(int index) {
        CellLayout page = (CellLayout) getPageAt(index);
        if (page == null) {
            return;
        }
        long id = getIdForScreen(page);
        mWorkspaceScreens.remove(id);
        // A long argument, so this is remove(Object). A page not in the map gave -1, and removing
        // -1 changes nothing.
        mScreenOrder.remove(id);
        removeView(page);
        saveScreenOrder();
    }

    /** Takes the page order given by the screen manager (which has reordered the pages). */
    public void updateScreenOrder(ArrayList<Long> order) {
        mScreenOrder.clear();
        mScreenOrder.addAll(order);
        // The "+" page stays last when the given order leaves it out.
        if (mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)
                && !mScreenOrder.contains(EXTRA_EMPTY_SCREEN_ID)) {
            mScreenOrder.add(EXTRA_EMPTY_SCREEN_ID);
        }
    }

    public int getDefaultPageIndex() {
        return mDefaultPage;
    }

    /** Sets the home page, kept across restarts. */
    public void setDefaultPage(int page) {
        mDefaultPage = page;
        // The page index is stored, not the screen id, so after a reorder the home page is
        // whatever screen is at that index. commit() writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt(PREF_DEFAULT_PAGE, page).commit();
    }

    /** Goes to the home page (the HOME key), sliding there when animate. */
    public void moveToDefaultScreen(boolean animate) {
        if (animate) {
            snapToPage(mDefaultPage);
        } else {
            setCurrentPage(mDefaultPage);
        }
    }

    public CellLayout getScreenWithId(long screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    /** The id of a page's screen, -1 if it is no page of this workspace. */
    public long getIdForScreen(CellLayout layout) {
        for (Long id : mWorkspaceScreens.keySet()) {
            if (mWorkspaceScreens.get(id) == layout) {
                return id;
            }
        }
        return -1;
    }

    /** The page showing a screen, -1 when there is none. */
    public int getPageIndexForScreenId(long screenId) {
        return indexOfChild(mWorkspaceScreens.get(screenId));
    }

    public long getScreenIdForPageIndex(int index) {
        if (0 <= index && index < mScreenOrder.size()) {
            return mScreenOrder.get(index);
        }
        return -1;
    }

    public long getCurrentScreenId() {
        return getScreenIdForPageIndex(mCurrentPage);
    }

    public CellLayout getCurrentDropLayout() {
        // The page being scrolled to, so a drop during a scroll lands on the destination.
        return (CellLayout) getPageAt(getNextPage());
    }

    private HotseatLayout getHotseatLayout() {
        // Without a launcher or hotseat, callers see no hotseat layout.
        if (mLauncher == null || mLauncher.getHotseat() == null) {
            return null;
        }
        return (HotseatLayout) mLauncher.getHotseat().getLayout();
    }

    /** Every CellLayout items can sit in: the pages, then the hotseat's. */
    private ArrayList<CellLayout> getAllCellLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getPageCount(); i++) {
            layouts.add((CellLayout) getPageAt(i));
        }
        HotseatLayout hotseat = getHotseatLayout();
        if (hotseat != null) {
            layouts.add(hotseat);
        }
        return layouts;
    }

    /** The page (or hotseat layout) holding an item view, else null. */
    public CellLayout getParentCellLayoutForView(View v) {
        for (CellLayout layout : getAllCellLayouts()) {
            if (layout.getShortcutsAndWidgets().indexOfChild(v) > -1) {
                return layout;
            }
        }
        return null;
    }

    /** Relayouts every page and its items. */
    public void requestChildrenLayout() {
        for (int i = 0; i < getPageCount(); i++) {
            CellLayout page = (CellLayout) getPageAt(i);
            page.requestLayout();
            page.getShortcutsAndWidgets().requestLayout();
        }
        requestLayout();
    }

    public void setEnableEffect(boolean enable) {
        mEnableEffect = enable;
        invalidate();
    }

    // ---- items ----

    private static int getCellLayoutChildId(long container, long screenId, int localCellX,
            int localCellY, int spanX, int spanY) {
        // Packs the low 8 bits of container, screen, cellX and cellY into one int; the spans are
        // not used. Screen 3 at cell (1, 2) gives 0x030102 below the container byte. Screens 3 and
        // 259 give the same bits, and a container byte of 0x80 or more makes the int negative.
        return (int) (((container & 0xFF) << 24) | (screenId & 0xFF) << 16
                | (localCellX & 0xFF) << 8 | (localCellY & 0xFF));
    }

    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX,
            int spanY) {
        addInScreen(child, container, screenId, x, y, spanX, spanY, false);
    }

    /**
     * Puts an item view at a cell of a screen, or of the hotseat when container is
     * CONTAINER_HOTSEAT. insert puts it first in drawing order.
     */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX,
            int spanY, boolean insert) {
        // Only a desktop item placed on an existing "+" page commits it. The new id is taken
        // before the layout lookup below, so the lookup uses that id.
        boolean newPage = container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                && screenId == EXTRA_EMPTY_SCREEN_ID && mWorkspaceScreens.containsKey(screenId);
        if (newPage) {
            screenId = commitExtraEmptyScreen();
        }
        final CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = getHotseatLayout();
        } else {
            layout = getScreenWithId(screenId);
        }
        if (layout == null) {
            return;
        }
        CellLayout.LayoutParams lp;
        if (child.getLayoutParams() instanceof CellLayout.LayoutParams) {
            lp = (CellLayout.LayoutParams) child.getLayoutParams();
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        } else {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        }
        // Only negative spans in both directions free the item from the grid.
        if (spanX < 0 && spanY < 0) {
            lp.isLockedToGrid = false;
        }
        int childId = getCellLayoutChildId(container, screenId, x, y, spanX, spanY);
        // A BaseFolder marks no cells and keeps its own long-click listener and haptics.
        boolean markCellsAsOccupied = !(child instanceof BaseFolder);
        layout.addViewToCellLayout(child, insert ? 0 : -1, childId, lp, markCellsAsOccupied);
        // Only items already in the database (id other than NO_ID) are moved; new items get saved
        // by the caller.
        if (newPage && child.getTag() instanceof ItemInfo
                && ((ItemInfo) child.getTag()).id != ItemInfo.NO_ID) {
            // The item was saved under the "+" page's id; the page has its new id now.
            LauncherModel.moveItemInDatabase(getContext(), (ItemInfo) child.getTag(), container,
                    screenId, x, y);
        }
        if (!(child instanceof BaseFolder)) {
            child.setHapticFeedbackEnabled(false);
            child.setOnLongClickListener(mLongClickListener);
        }
        if (child instanceof DropTarget && mDragController != null) {
            mDragController.addDropTarget((DropTarget) child);
        }
        // An item added during edit mode gets the edit look at once, without animation.
        if (mInEditViewMode) {
            showEditModeOnItem(child, null, true);
        }
    }

    /** Puts an item coming from the dock on the workspace and saves its place. */
    public void addDockViewItemToWorkspace(View child, long container, long screenId, int x, int y,
            int spanX, int spanY) {
        // Committed first, so addInScreen gets the real id and the save below uses it.
        if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                && screenId == EXTRA_EMPTY_SCREEN_ID && mWorkspaceScreens.containsKey(screenId)) {
            screenId = commitExtraEmptyScreen();
        }
        addInScreen(child, container, screenId, x, y, spanX, spanY);
        ItemInfo info = (ItemInfo) child.getTag();
        if (info != null) {
            LauncherModel.addOrMoveItemInDatabase(getContext(), info, container, screenId, x, y);
        }
    }

    /** Saves the cells of the items of a layout that were flagged requiresDbUpdate. */
    public void updateItemLocationsInDatabase(CellLayout cl) {
        boolean hotseat = cl instanceof HotseatLayout;
        long container = hotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        long screenId = getIdForScreen(cl);
        ShortcutAndWidgetContainer items = cl.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (tag instanceof ItemInfo && ((ItemInfo) tag).requiresDbUpdate) {
                ItemInfo info = (ItemInfo) tag;
                // The flag is cleared before saving, so each change is written only once.
                info.requiresDbUpdate = false;
                // A hotseat item's screen is its place in the hotseat.
                LauncherModel.addOrMoveItemInDatabase(getContext(), info, container,
                        hotseat ? info.cellX : screenId, info.cellX, info.cellY);
            }
        }
    }

    /** Every shortcut on the pages and in the hotseat, folder contents included. */
    public ArrayList<ShortcutInfo> loadAllShortcutInfo() {
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
        for (CellLayout layout : getAllCellLayouts()) {
            ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                Object tag = items.getChildAt(i).getTag();
                if (tag instanceof ShortcutInfo) {
                    shortcuts.add((ShortcutInfo) tag);
                } else if (tag instanceof FolderInfo) {
                    // Folder contents are listed; the folder itself is not.
                    shortcuts.addAll(((FolderInfo) tag).contents);
                }
            }
        }
        return shortcuts;
    }

    /** Pixel size an item of the given span takes on a page. */
    public int[] estimateItemSize(int spanX, int spanY, ItemInfo itemInfo, boolean springLoaded) {
        int[] size = new int[2];
        CellLayout page = getPageCount() > 0 ? getCurrentDropLayout() : null;
        if (page != null && page.getCellWidth() > 0) {
            // A measured page counts the gaps between cells: span 2, cell 100 and gap 10 give 210.
            // The fallback uses no gaps, so it gives 200.
            size[0] = spanX * page.getCellWidth() + (spanX - 1) * page.getWidthGap();
            size[1] = spanY * page.getCellHeight() + (spanY - 1) * page.getHeightGap();
        } else {
            DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
            size[0] = spanX * grid.cellWidthPx;
            size[1] = spanY * grid.cellHeightPx;
        }
        return size;
    }

    /**
     * Passes a change to every item view: with SettingsValue.ACTION_TITLE_COLOR_CHANGED the
     * labels take color; every view is redrawn.
     */
    public void invalidateAllViews(String action, int color) {
        for (CellLayout layout : getAllCellLayouts()) {
            ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                View child = items.getChildAt(i);
                // Only TextView and ActiveIconView take the color; every view is redrawn.
                if (SettingsValue.ACTION_TITLE_COLOR_CHANGED.equals(action)) {
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(color);
                    } else if (child instanceof ActiveIconView) {
                        ((ActiveIconView) child).setTextColor(color);
                    }
                }
                child.invalidate();
            }
            layout.setNeedUpdateDrawCache(true);
        }
    }

    public void hotseatLayoutInvalidate() {
        HotseatLayout hotseat = getHotseatLayout();
        if (hotseat != null) {
            invalidateItems(hotseat);
        }
    }

    public void workspaceInvalidate() {
        for (int i = 0; i < getPageCount(); i++) {
            invalidateItems((CellLayout) getPageAt(i));
        }
        invalidate();
    }

    private void invalidateItems(CellLayout layout) {
        ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).invalidate();
        }
        layout.invalidate();
    }

    /** The open folder panel (it sits in the DragLayer), or null. */
    public BaseFolder getOpenFolder() {
        DragLayer dragLayer = mLauncher.getDragLayer();
        int count = dragLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof BaseFolder) {
                BaseFolder folder = (BaseFolder) child;
                // Only a folder marked opened counts.
                if (folder.getInfo().opened) {
                    return folder;
                }
            }
        }
        return null;
    }

    // ---- edit view mode ----

    public boolean isInEditViewMode() {
        return mInEditViewMode;
    }

    /** Edit mode: a "+" page is added and the items show their delete badges. */
    public void enterEditViewMode() {
        // Calling it twice has no effect; exitEditViewMode likewise.
        if (mInEditViewMode) {
            return;
        }
        mInEditViewMode = true;
        addEmptyAddScreen();
        showEditModeOnItems(true);
    }

    public void exitEditViewMode() {
        if (!mInEditViewMode) {
            return;
        }
        mInEditViewMode = false;
        // When the current or target page is the "+" page, step back to the last real page before
        // it is removed.
        if (getNextPage() == getPageIndexForScreenId(EXTRA_EMPTY_SCREEN_ID)) {
            setCurrentPage(getNextPage() - 1);
        }
        removeEmptyAddScreen();
        showEditModeOnItems(false);
    }

    private void showEditModeOnItems(boolean edit) {
        // One set, so all items change look together.
        AnimatorSet anim = new AnimatorSet();
        for (CellLayout layout : getAllCellLayouts()) {
            ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
            for (int i = 0; i < items.getChildCount(); i++) {
                showEditModeOnItem(items.getChildAt(i), anim, edit);
            }
        }
        anim.start();
    }

    /** Shows or hides the edit-mode look of an item: its board and delete badge. */
    private void showEditModeOnItem(View child, AnimatorSet anim, boolean edit) {
        if (child instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) child).enableEditViewMode(anim, edit, true);
        } else if (child instanceof DummyAppWidgetView) {
            ((DummyAppWidgetView) child).enableEditViewMode(anim, edit, true);
        } else if (child instanceof ActiveIconView) {
            ((ActiveIconView) child).showDelFlagOrNot(anim, edit, true);
        } else if (child instanceof BubbleTextView) {
            ((BubbleTextView) child).showDelFlagOrNot(edit && mLauncher.allowLauncherAppDelete);
        }
    }

    /** The touch going on started on a widget, so lifting it is no tap on empty space. */
    public void setWidgetDown() {
        mWidgetDown = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new gesture clears the widget flag set during the last one.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mWidgetDown = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mInEditViewMode
                && !mWidgetDown && getPageAt(mCurrentPage) != null
                && getPageAt(mCurrentPage).getTag() instanceof CellLayout.CellInfo
                && ((CellLayout.CellInfo) getPageAt(mCurrentPage).getTag()).cell == null) {
            // A tap on an empty cell (the page keeps the cell touched as its tag); a second one
            // soon after the first runs the double-click gesture.
            if (ev.getDownTime() - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                getContext().sendBroadcast(new Intent(SettingsValue.GUESTURE_DOUBLE_CLICK));
                mLastTapTime = 0;
            } else {
                mLastTapTime = ev.getEventTime();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean isLoopEnabled() {
        return SettingsValue.isWorkspaceLoop(getContext());
    }

    /** A tap on empty space leaves edit mode. */
    @Override
    protected void onUnhandledTap(MotionEvent ev) {
        // The flag is cleared after every unhandled tap, widget or not.
        if (mInEditViewMode && !mWidgetDown) {
            exitEditViewMode();
        }
        mWidgetDown = false;
    }

    // ---- wallpaper ----

    public WallpaperOffset getWallpaperOffset() {
        return mWallpaperOffset;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateWallpaperOffset();
    }

    /** With wallpaper sliding on, the wallpaper follows the scroll from page 0 to the last. */
    private void updateWallpaperOffset() {
        // Slide on with 5 pages, maxScroll 4000 and scrollX 1000 gives x 0.25 and a step of 1/4.
        // Otherwise x stays at the centre, 0.5.
        int maxScroll = getScrollForPage(getPageCount() - 1);
        float x = 0.5f;
        if (SettingsValue.isWallpaperSlideEnabled(getContext()) && maxScroll > 0) {
            // Clamped so a scroll past either end keeps the wallpaper at its edge.
            x = Math.max(0f, Math.min(1f, getScrollX() / (float) maxScroll));
        }
        mWallpaperOffset.mCurrX = x;
        IBinder token = getWindowToken();
        // Offsets are sent only once the view is attached to a window.
        if (token != null) {
            // With one page the step would be 1/0.
            if (getPageCount() > 1) {
                mWallpaperManager.setWallpaperOffsetSteps(1.0f / (getPageCount() - 1), 1.0f);
            }
            mWallpaperManager.setWallpaperOffsets(token, x, 0.5f);
        }
    }

    // ---- drag and drop ----

    public CellLayout.CellInfo getDraggingInfo() {
        return mDragInfo;
    }

    /**
     * Starts dragging the item of cellInfo (from a page or the hotseat): the item is hidden and
     * its cells freed until the drop.
     */
    public void startDrag(CellLayout.CellInfo cellInfo) {
        View child = cellInfo.cell;
        if (child == null) {
            return;
        }
        CellLayout layout = getParentCellLayoutForView(child);
        if (layout == null) {
            return;
        }
        // Kept until onDropCompleted; isInternalDrag and onDrop rely on it. Requires setup() to
        // have run so mDragController is set.
        mDragInfo = cellInfo;
        ItemInfo info = (ItemInfo) child.getTag();
        if (info != null) {
            cellInfo.container = info.container;
            cellInfo.screenId = info.screenId;
        }
        Bitmap b = createViewBitmap(child);
        // The drag picture doubles as the outline shown at the target cell.
        mDragOutline = b;
        child.setVisibility(INVISIBLE);
        child.clearFocus();
        child.setPressed(false);
        layout.prepareChildForDrag(child);
        // The picture includes the view's padding, which the controller would add again.
        mDragController.startDrag(child, b, this, child.getTag(), DragController.DRAG_ACTION_MOVE,
                new Point(-child.getPaddingLeft(), -child.getPaddingTop()), 1.0f);
    }

    private Bitmap createViewBitmap(View v) {
        // Bitmap.createBitmap throws on a zero size, so a view not yet laid out gets a 1x1
        // picture.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        // Releases the canvas's hold on the bitmap.
        c.setBitmap(null);
        return b;
    }

    /** A drag from elsewhere (the widget list) begins; outline shows where it would land. */
    public void onDragStartedWithItem(ItemInfo info, Bitmap outline, boolean clipAlpha) {
        // The caller recycles outline as soon as the drag has started.
        mDragOutline = outline.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Sends the dragged item's view back to its place (a refused drop). */
    public void animateToOldPlace(DragObject d) {
        if (mDragInfo != null && mDragInfo.cell != null && d.dragView != null) {
            d.deferDragViewCleanupPostAnimation = true;
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, mDragInfo.cell);
        }
    }

    /** Centre of the dragged image in DragLayer coordinates (d.x, d.y are relative to us). */
    private float[] getDragViewVisualCenter(DragObject d) {
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
        float[] res = new float[2];
        // Integer halves round down. loc 20, d.x 300, xOffset 40 and a region 81 wide give 20 +
        // 300 - 40 + 40 = 320.
        res[0] = loc[0] + d.x - d.xOffset + d.dragView.getDragRegion().width() / 2;
        res[1] = loc[1] + d.y - d.yOffset + d.dragView.getDragRegion().height() / 2;
        return res;
    }

    /** True when the point (DragLayer coordinates) lies on layout; the point becomes local. */
    private boolean mapPointToLayout(CellLayout layout, float[] xy) {
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(layout, loc);
        xy[0] -= loc[0];
        xy[1] -= loc[1];
        // A point exactly on the right or bottom edge counts as outside.
        return xy[0] >= 0 && xy[1] >= 0 && xy[0] < layout.getWidth() && xy[1] < layout.getHeight();
    }

    /** The hotseat layout when the drag is over it, else the current page; xy becomes local. */
    private CellLayout findDropLayout(DragObject d, float[] xy) {
        float[] center = getDragViewVisualCenter(d);
        HotseatLayout hotseat = getHotseatLayout();
        if (hotseat != null && hotseat.isShown()) {
            xy[0] = center[0];
            xy[1] = center[1];
            if (mapPointToLayout(hotseat, xy)) {
                return hotseat;
            }
        }
        CellLayout page = getCurrentDropLayout();
        if (page != null) {
            // xy is reset because the hotseat test has already shifted it. The page is returned
            // even when the point falls outside it.
            xy[0] = center[0];
            xy[1] = center[1];
            mapPointToLayout(page, xy);
        }
        return page;
    }

    private boolean isInternalDrag(DragObject d) {
        // Identity of the tag marks a drag that began in this workspace.
        return mDragInfo != null && mDragInfo.cell != null && mDragInfo.cell.getTag() == d.dragInfo;
    }

    private void setCurrentDropLayout(CellLayout layout) {
        // The old target must drop its temporary layout before the new one takes the drag.
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
            mDragTargetLayout.onDragExit();
        }
        mDragTargetLayout = layout;
        if (mDragTargetLayout != null) {
            mDragTargetLayout.onDragEnter();
            if (mDragTargetLayout instanceof HotseatLayout) {
                // Room for one more icon opens up while the drag is over the hotseat.
                ((HotseatLayout) mDragTargetLayout).addEmptyCell();
            }
        }
    }

    private void setCurrentDragOverlappingLayout(CellLayout layout) {
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }
        mDragOverlappingLayout = layout;
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(true);
        }
        invalidate();
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject d) {
        // Cleared so the first onDragOver takes the layout under the drag as a new target.
        mDragTargetLayout = null;
    }

    @Override
    public void onDragOver(DragObject d) {
        // While a page scroll is pending, the target and outline are left alone.
        if (mInScrollArea) {
            return;
        }
        ItemInfo item = (ItemInfo) d.dragInfo;
        float[] xy = new float[2];
        CellLayout layout = findDropLayout(d, xy);
        if (layout != mDragTargetLayout) {
            setCurrentDropLayout(layout);
            // The hotseat is never marked as overlapped.
            setCurrentDragOverlappingLayout(layout instanceof HotseatLayout ? null : layout);
        }
        if (layout == null) {
            return;
        }
        mTargetCell = layout.findNearestArea((int) xy[0], (int) xy[1], Math.max(1, item.spanX),
                Math.max(1, item.spanY), mTargetCell);
        if (!(layout instanceof HotseatLayout)) {
            // No outline is drawn on the hotseat.
            layout.visualizeDropLocation(mDragOutline, mTargetCell[0], mTargetCell[1]);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        setCurrentDropLayout(null);
        setCurrentDragOverlappingLayout(null);
    }

    /**
     * Icons, shortcuts and folders may go to the hotseat while it has room (or come from it);
     * anything goes to a page that has a free area of its span.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        float[] xy = new float[2];
        CellLayout layout = findDropLayout(d, xy);
        if (layout == null) {
            return false;
        }
        // Checked before the hotseat rules, so an icon can be dropped onto another one in a full
        // hotseat to make a folder.
        if (findFolderTarget(d, layout) != null) {
            return true;
        }
        if (layout instanceof HotseatLayout) {
            if (!(item instanceof ShortcutInfo || item instanceof FolderInfo)) {
                return false;
            }
            // A move within the hotseat is already counted in getItemChildCount, so a full hotseat
            // still accepts it.
            boolean fromHotseat = isInternalDrag(d) && getParentCellLayoutForView(mDragInfo.cell) == layout;
            if (!fromHotseat && layout.getItemChildCount() >= layout.getCountX()) {
                mLauncher.showOutOfSpaceMessage(true);
                return false;
            }
            return true;
        }
        int[] cell = layout.findNearestArea((int) xy[0], (int) xy[1], Math.max(1, item.spanX),
                Math.max(1, item.spanY), null);
        // A negative cell means no free area of that span on the page.
        if (cell[0] < 0) {
            mLauncher.showOutOfSpaceMessage(false);
            return false;
        }
        return true;
    }

    @Override
    public void onDrop(DragObject d) {
        ItemInfo info = (ItemInfo) d.dragInfo;
        float[] xy = new float[2];
        CellLayout target = findDropLayout(d, xy);
        if (target == null) {
            return;
        }
        boolean toHotseat = target instanceof HotseatLayout;
        // Hotseat items are always 1x1. Spans of 0 or less elsewhere count as 1.
        int spanX = toHotseat ? 1 : Math.max(1, info.spanX);
        int spanY = toHotseat ? 1 : Math.max(1, info.spanY);
        long container = toHotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        // -1 for now; it is replaced by the hotseat index below.
        long screenId = toHotseat ? -1 : getIdForScreen(target);
        int[] cell = target.findNearestArea((int) xy[0], (int) xy[1], spanX, spanY, null);
        View onIcon = findFolderTarget(d, target);

        View view;
        // Detach the moved view from its old layout before addInScreen adds it again.
        if (isInternalDrag(d)) {
            view = mDragInfo.cell;
            CellLayout source = getParentCellLayoutForView(view);
            if (source instanceof HotseatLayout) {
                // Takes the icon out of the hotseat and closes its gap.
                ((HotseatLayout) source).dragViewOut(view);
            } else if (source != null) {
                source.removeView(view);
            }
        } else if (info instanceof PendingAddItemInfo) {
            // The launcher creates pending items (widget-list drags) itself; nothing is added
            // here. They are refused on the hotseat or when no cell is free.
            if (toHotseat || cell[0] < 0) {
                return;
            }
            int[] span = new int[] { spanX, spanY };
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                mLauncher.animateShortcut(((PendingAddItemInfo) info).componentName, container,
                        screenId, cell, null, null, null);
            } else {
                mLauncher.animateAddWidget((PendingAddItemInfo) info, container, screenId, cell,
                        span, null, null, null);
            }
            return;
        } else if (onIcon != null) {
            view = null;
        } else if (info instanceof ShortcutInfo) {
            ShortcutInfo shortcut = (ShortcutInfo) info;
            if (shortcut.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mLauncher)) {
                view = mLauncher.createActiveIconShortcut(R.layout.application_active_icon, target,
                        shortcut);
            } else {
                view = mLauncher.createShortcut(R.layout.application, target, shortcut);
            }
        } else {
            return;
        }

        // info is a ShortcutInfo here: findFolderTarget only returns a view when both tags are
        // apps or shortcuts.
        if (onIcon != null) {
            // The icon dropped on and the dropped one become a folder in the first one's place.
            ItemInfo under = (ItemInfo) onIcon.getTag();
            // Removed before addFolder so its cell is free for the folder icon.
            target.removeView(onIcon);
            BaseFolderIcon folder = mLauncher.addFolder(target, under.container, under.screenId,
                    under.cellX, under.cellY);
            folder.addItem((ShortcutInfo) under);
            folder.addItem((ShortcutInfo) info);
            if (toHotseat) {
                updateItemLocationsInDatabase(target);
            }
            // No animation for a folder drop, so the drag view is cleaned up right away.
            d.deferDragViewCleanupPostAnimation = false;
            return;
        }
        if (toHotseat) {
            HotseatLayout hotseat = (HotseatLayout) target;
            // Clamped to 0..item count, so a far cell appends. With 3 icons and nearest cell 5,
            // the icon goes to index 3.
            int index = Math.max(0, Math.min(cell[0], hotseat.getItemChildCount()));
            hotseat.makeAnEmptyCell(index);
            cell[0] = index;
            cell[1] = 0;
            // Hotseat convention: an item's screen is its index in the hotseat.
            screenId = index;
            updateItemLocationsInDatabase(hotseat);
        } else if (cell[0] < 0) {
            return;
        } else if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            screenId = commitExtraEmptyScreen();
        }
        addInScreen(view, container, screenId, cell[0], cell[1], spanX, spanY);
        info.cellX = cell[0];
        info.cellY = cell[1];
        LauncherModel.addOrMoveItemInDatabase(getContext(), info, container, screenId, cell[0],
                cell[1]);
        target.onDropChild(view);
        // Animate only when the drag view has been drawn and the item view is hidden (an internal
        // drag hid it in startDrag). Otherwise show the item at once and let the drag view go.
        if (d.dragView != null && d.dragView.hasDrawn() && view.getVisibility() != VISIBLE) {
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, view);
        } else {
            d.deferDragViewCleanupPostAnimation = false;
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * The app or shortcut icon of layout whose middle the dragged app or shortcut is over (a drop
     * there makes a folder of the two), else null.
     */
    private View findFolderTarget(DragObject d, CellLayout layout) {
        if (!isFolderItem(d.dragInfo)) {
            return null;
        }
        float[] center = getDragViewVisualCenter(d);
        int[] loc = new int[2];
        ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            // Skips the hidden dragged view and the dragged item itself.
            if (child.getVisibility() != VISIBLE || child.getTag() == d.dragInfo
                    || !isFolderItem(child.getTag())) {
                continue;
            }
            mLauncher.getDragLayer().getLocationInDragLayer(child, loc);
            float dx = center[0] - loc[0] - child.getWidth() / 2f;
            float dy = center[1] - loc[1] - child.getHeight() / 2f;
            // Hits only the middle half of the icon. A 100 px wide icon takes a centre within 25
            // px of its own centre horizontally.
            if (Math.abs(dx) < child.getWidth() / 4f && Math.abs(dy) < child.getHeight() / 4f) {
                return child;
            }
        }
        return null;
    }

    /** Apps and shortcuts may go into folders (as BaseFolderIcon.acceptDrop takes them). */
    private static boolean isFolderItem(Object tag) {
        // Anything but a ShortcutInfo gives -1, so folders and widgets never form folders.
        int type = tag instanceof ShortcutInfo ? ((ShortcutInfo) tag).itemType : -1;
        return type == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || type == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    /**
     * The drag that started here ended: an item taken somewhere else (a folder, the dock) leaves
     * its page; a refused one gets its cells back. Either way it is shown again.
     */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete,
            boolean success) {
        HotseatLayout hotseat = getHotseatLayout();
        if (mDragInfo != null && mDragInfo.cell != null) {
            View cell = mDragInfo.cell;
            CellLayout parent = getParentCellLayoutForView(cell);
            // A drop on this workspace is handled by onDrop. Here only a drop taken by another
            // target removes the view from its page.
            if (success && target != this && parent != null) {
                if (parent instanceof HotseatLayout) {
                    ((HotseatLayout) parent).dragViewOut(cell);
                } else {
                    parent.removeView(cell);
                }
                // A removed view must not stay registered as a drop target.
                if (cell instanceof DropTarget) {
                    mDragController.removeDropTarget((DropTarget) cell);
                }
            } else if (!success && parent != null) {
                // A refused drop gives back the cells freed when the drag started.
                parent.markCellsAsOccupiedForView(cell);
                if (parent instanceof HotseatLayout) {
                    ((HotseatLayout) parent).itemToOriginalPosition(cell);
                }
            }
            cell.setVisibility(VISIBLE);
        }
        if (hotseat != null) {
            // Reset at the end of every drag from here.
            hotseat.resetDragSourceTag();
        }
        if (mDragTargetLayout != null) {
            mDragTargetLayout.onDragExit();
            mDragTargetLayout = null;
        }
        // After this isInternalDrag is false until the next startDrag.
        mDragOutline = null;
        mDragInfo = null;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /** direction 0 is the page on the left, anything else the page on the right. */
    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        // No page scroll while a folder is open.
        if (getOpenFolder() != null) {
            return false;
        }
        mInScrollArea = true;
        // Counted from the page being scrolled to, so repeated enters move on from the
        // destination. No page past either end is offered.
        final int page = getNextPage() + (direction == 0 ? -1 : 1);
        setCurrentDropLayout(null);
        if (0 <= page && page < getPageCount()) {
            setCurrentDragOverlappingLayout((CellLayout) getPageAt(page));
            return true;
        }
        return false;
    }

    @Override
    public boolean onExitScrollArea() {
        // Reports true only on the first exit after an enter.
        if (mInScrollArea) {
            mInScrollArea = false;
            setCurrentDragOverlappingLayout(null);
            return true;
        }
        return false;
    }
}
