/*
 * Base class for a launcher folder panel: it shows a folder's shortcuts, lets the user rename the
 * folder, and can dismiss the folder by moving every shortcut back onto the workspace. Every
 * instance the constructor creates is added to a static list, and static helpers search that list
 * by folder id, title or FolderInfo. Subclasses supply the layout, drag handling and open/close
 * animations through the abstract methods. Dismissing runs in a fixed order: save page occupancy,
 * find a cell for each child, then either empty the folder and fly snapshots from the folder icon
 * to their new cells, or restore occupancy and show a toast.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcherhdmarket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also the drop target for shortcuts dragged into the folder and the drag source for shortcuts
 * dragged out; the scroll and fling-to-delete callbacks here are no-op defaults.
 */
public abstract class BaseFolder extends LinearLayout implements DragSource,
		View.OnClickListener, View.OnLongClickListener,
		DropTarget, DragScroller, FolderInfo.FolderListener ,TextView.OnEditorActionListener
               , View.OnFocusChangeListener{
	/**
	 * State codes for subclasses; getState in this class always reports STATE_SMALL.
	 */
	public static final int STATE_NONE = -1;
	// opening the user folder
	public static final int STATE_ANIMATING_OPEN = 1;

	// closing the user folder
	public static final int STATE_ANIMATING_CLOSE = 2;

	// folder is fully open
	public static final int STATE_OPEN = 3;

	public static final int STATE_SMALL = 0;

	/**
	 * Shared by all folders: true from the start to the end of a dismiss animator set, read
	 * through isInDismissAnimation.
	 */
	private static boolean dissmissAnimating = false;

	/**
	 * Bundles the per-item dismiss animators with the set that sequences them, so the launcher can
	 * keep hold of the running dismiss animation.
	 */
	public static class DismissAnimatorHelper {
		public List<ValueAnimator> animatorlist = new ArrayList<ValueAnimator>();
		public AnimatorSet animatorSet;
	}

	public interface OnFolderStateLinstener {
		void onFolderOpen();

		void onFolderClose();
	}

	/**
	 * Snapshots of active icons taken while their views still exist;
	 * createSnapViewForDismissFolder later matches them to the new workspace views by tag.
	 */
	private List<ImageView> mActiveIconSnapList = new ArrayList<ImageView>();
	/**
	 * Set once a placement search has claimed the last page or created a page, so later children
	 * of the same dismissal may reuse that page even though it is no longer empty.
	 */
	private boolean isNewScreenCreated = false;
	final LayoutInflater mInflater;
	final IconCache mIconCache;
	protected Launcher mLauncher;
	protected FolderInfo mInfo;
	FolderEditText mFolderName;
       

	protected boolean mDestroyed;
	protected DragController mDragController;
	String sDefaultFolderName;
	String sHintText;
	boolean mItemsInvalidated = false;
	BaseFolderIcon mFolderIcon;
	OnFolderStateLinstener mStateLinstener;
	/**
	 * Static registry of live folders; the constructor adds to it, removeRecord and
	 * removeDuplicateInfoFromCache remove from it, and clearCache empties it.
	 */
	private static List<BaseFolder> mFolderList = new ArrayList<BaseFolder>();

	
        	InputMethodManager mInputMethodManager;
	boolean mIsEditingName = false;
	static final String TAG = "Launcher.Folder";
	static final boolean DEBUG = true;

	int mMaxCountX;
	int mMaxCountY;

	/**
	 * Capacity equals the workspace grid size, e.g. 4 columns by 5 rows gives 20, and isFull
	 * compares the item count against it.
	 */
	int mMaxNumItems;
	public static final float SCALE_VALUE_IN_EDIT_MODEL = 0.9f;

	/**
	 * Each child's flight from the folder icon to its cell lasts this many milliseconds.
	 */
	private static final int FOLDER_DISMISS_ANIMATE_DURATION = 300;

	/**
	 * Needs a Launcher as context, because of the cast below; the folder registers itself in the
	 * static list before anything else is set up.
	 */
	public BaseFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mFolderList.add(this);
		
		   mInputMethodManager= (InputMethodManager)getContext()
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
		

		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		setAlwaysDrawnWithCacheEnabled(false);
		mInflater = LayoutInflater.from(context);
		mIconCache = app.getIconCache();
		mMaxCountX = grid.numColumns;
		mMaxCountY = grid.numRows;
		mMaxNumItems = mMaxCountX * mMaxCountY;
		mLauncher = (Launcher) context;

		Resources res = getResources();
		// Both strings are loaded from resources, so the name used for "default title" checks and
		// the hint follow the device locale.
		if (sDefaultFolderName == null) {
			sDefaultFolderName = res.getString(R.string.folder_name);
		}
		if (sHintText == null) {
			sHintText = res.getString(R.string.folder_hint_text);
		}
		// Lets the folder take focus from the name field, which doneEditingFolderName relies on
		// when it calls requestFocus.
		setFocusableInTouchMode(true);
	
	}

	public void setStateLinstener(OnFolderStateLinstener folderlinstener) {
		this.mStateLinstener = folderlinstener;
	}
	public OnFolderStateLinstener getStateListener(){
		return this.mStateLinstener;
	}

	abstract boolean isDestroyed();

	public void dumpFolderList() {
		for (BaseFolder item : mFolderList) {
		}
	}

	/**
	 * Stops at the first registered folder whose info is marked open; with DEBUG on, that folder's
	 * view tree is dumped to the log first.
	 */
	public static boolean hasFolderOpened() {
		for (BaseFolder item : mFolderList) {
			if (item.mInfo.opened) {
				if (DEBUG) {
					Utilities.dumpViewHierarchy(TAG, item);
				}
				return true;
			}

		}

		return false;

	}

	/**
	 * Drops every other registered folder bound to the same folder id, so id lookups resolve to
	 * this instance; matches are collected first because removing while iterating the list would
	 * throw.
	 */
	protected void removeDuplicateInfoFromCache() {
		List<BaseFolder> removeItems = new ArrayList<BaseFolder>();
		for (BaseFolder item : mFolderList) {
			if (item != this) {
				if (item.mInfo.id == this.mInfo.id) {
					removeItems.add(item);
				}
			}
		}
		for (BaseFolder item : removeItems) {
			mFolderList.remove(item);
		}
		removeItems.clear();

	}

	/**
	 * Returns null for items placed straight on the desktop, in the hotseat or with container -1,
	 * since none of these sits in a folder; otherwise it returns the registered folder whose id
	 * equals the item's container.
	 */
	public static BaseFolder getFolderByInfo(ShortcutInfo newInfo) {
		if (newInfo == null) {
			return null;
		}

		boolean isFromDeskTop = newInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP;
		boolean isFormHotSeat = newInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
		boolean isSingleCalu = newInfo.container == -1l;
		if (isFromDeskTop || isFormHotSeat || isSingleCalu) {
			return null;
		}
		for (BaseFolder item : mFolderList) {
			if (item.mInfo.id == newInfo.container) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Compares FolderInfo references, not ids, so only the exact bound object matches; returns
	 * null when none does.
	 */
	public static BaseFolderIcon getFolderIconIfExist(FolderInfo folderInfo) {
		BaseFolderIcon folderIcon = null;
		for (BaseFolder item : mFolderList) {
			FolderInfo info = item.getInfo();
			if (info == folderInfo) {
				folderIcon = item.getFolderIcon();
				break;
			}
		}
		return folderIcon;

	}

	public static BaseFolder getFolderByTitle(String text) {
		if (text != null) {
			for (BaseFolder item : mFolderList) {
				if (item.getInfo().title.equals(text)) {
					return item;
				}
			}

		}
		return null;
	}

	public static void clearCache() {
		mFolderList.clear();
	}

	/**
	 * Deletes the folder row and its history from the database and unregisters the folder; the
	 * panel and icon views are left alone.
	 */
	protected void removeRecord() {
		LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
		mFolderList.remove(this);

		LauncherModel.deleteFolderHistory(mLauncher, mInfo.id);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only shortcut views are passed on to the launcher; clicks on views with any other tag
		// are ignored.
		if (tag instanceof ShortcutInfo) {
			mLauncher.onClick(v);
		}
	}
        @Override
        public void onFocusChange(View v , boolean hasFocus){
        
                // Gaining focus in the name field is what enters editing mode; losing focus does
                // not end it here.
                if (v == mFolderName && hasFocus) {
                  startEditingFolderName();
                	
        		}
        }
        public boolean isEditingName(){
          return mIsEditingName;
        }

        /**
         * Clears the hint so the empty field does not show it while typing.
         */
        public void startEditingFolderName() {
        	mFolderName.setHint("");
        	mIsEditingName = true;
        }

        /**
         * Hides the keyboard, then commits the name with an accessibility announcement.
         */
        public void dismissEditingName() {
        	mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        	doneEditingFolderName(true);
        }

        /**
         * Send an accessibility event to announce the context change.
         */
        public void sendCustomAccessibilityEvent(int type, String text) {
        	AccessibilityManager accessibilityManager = (AccessibilityManager)getContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Nothing is built or sent when accessibility is off; the event is filled from this
            // view's state plus the given text.
            if (accessibilityManager.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain(type);
                onInitializeAccessibilityEvent(event);
                event.getText().add(text);
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
        /**
         * Puts the stored title into the field only when it is non-empty, but writes the item to
         * the database in either case.
         */
        public void changeFolderNameDirectly(){
                 if (mInfo.title != null && !mInfo.title.toString().isEmpty()) {
                 	mFolderName.setText(mInfo.title);
                         }
                   	LauncherModel.updateItemInDatabase(mLauncher, mInfo);
        }
        public void doneEditingFolderName(boolean commit) {
			mFolderName.setHint(sHintText);
			String title = mFolderName.getText().toString();
			// A blank title or the default folder name is stored as an empty title; for example "
			// " and the localized default both become "".
			if (title.trim().equals("") || title.trim().equals(sDefaultFolderName)) {
				mInfo.setTitle("");
			} else {
				mInfo.setTitle(title);
			}
	        LauncherModel.updateItemInDatabase(mLauncher, mInfo);
	        if (commit) {
	           sendCustomAccessibilityEvent(
	                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
	                        String.format(getContext().getString(R.string.folder_renamed), title));
	             }
                        // Moving focus to the panel takes it off the name field, and the caret
                        // goes back to the start before the editing flag is cleared.
                        requestFocus();
	        Selection.setSelection(mFolderName.getText(), 0, 0);
	        mIsEditingName = false;
        }


        /**
         * Only the IME Done action is handled, by committing the name; any other action returns
         * false so the editor handles it.
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	boolean result = false;
        	if (actionId == EditorInfo.IME_ACTION_DONE) {
        		dismissEditingName();
        		result = true;
        	}
        	return result;
        }

	public abstract void onDrop(final DragObject d);

	public abstract void onDragEnter(DragObject d);

	public abstract void onDragOver(DragObject d);
	
	public abstract void onDragExit(DragObject d);

	public abstract void notifyDrop();

	public abstract void onAdd(ShortcutInfo item);

	public abstract void onRemove(ShortcutInfo item);

	@Override
	public void onTitleChanged(CharSequence title) {

	}

	public abstract void onItemsChanged();

	public abstract void onRemoveAll();

	public abstract void animateOpen(Runnable onCompleteRunnable);

	public abstract void animateClosed(final Runnable onCompleteRunnable);

	public abstract void completeDragExit();

	public abstract void deferCompleteDropAfterUninstallActivity();

	public abstract void onUninstallActivityReturned(boolean success);

	public abstract int[] getFolderBgXY();

	abstract float getPivotXForIconAnimation();

	abstract float getPivotYForIconAnimation();

	/**
	 * When the folder gets focus, we don't want to announce the list of items.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	   public void scaleContent(float newScale){
	   
	   }
           public View getEditTextRegion(){
             return mFolderName;
           }
	   /**
	    * Acts only when the folder holds no shortcuts; the removal is posted so it runs on a later
	    * pass of the UI thread rather than inside the current call.
	    */
	   public void deleteMyshelf() {
		final int childcount = mInfo.contents.size();
		if (childcount <= 0) {
			Runnable deleteRunable = new Runnable() {

				@Override
				public void run() {
					final CellLayout cellLayout = mLauncher.getCellLayout(
							mInfo.container, mInfo.screenId);

					// move children to the folder's position in db
					for (int i = 0; i < childcount; i++) {
						ShortcutInfo item = mInfo.contents.get(0);
						mInfo.remove(item);

						LauncherModel.addOrMoveItemInDatabase(mLauncher, item,
								mInfo.container, mInfo.screenId, mInfo.cellX,
								mInfo.cellY);
					}
					// remove folder from hotseat or workspace
					if (cellLayout instanceof HotseatLayout) {
						HotseatLayout hotseatLayout = (HotseatLayout) cellLayout;
						hotseatLayout.setFolderReplaced(false);
					}
					cellLayout.removeView(mFolderIcon);
					cellLayout.requestLayout();
					if (mFolderIcon instanceof DropTarget) {
						mDragController
								.removeDropTarget((DropTarget) mFolderIcon);
					}

					// clear this folder from static cache
					mLauncher.removeFolder(mInfo);
				}
			};
			post(deleteRunable);

		}

	}

	/**
	 * Positions are copied from the contents first because removeAll empties that list before the
	 * children are re-created on the workspace.
	 */
	public void dismissFolder() {
		List<ShortcutPositionInfo> workspaceShorcutList = new ArrayList<ShortcutPositionInfo>();
		for (ShortcutInfo item : mInfo.contents) {
			ShortcutPositionInfo i = new ShortcutPositionInfo(item);
			workspaceShorcutList.add(i);
		}

		// Occupancy is saved, and the folder icon's own cells freed, before probing, so children
		// can land where the icon sits and a failed search can be rolled back.
		saveCellLayoutStatus();

		boolean canAddShortcutsToWorkspace = checkHasEnoughSpace(workspaceShorcutList);

		// Snapshots and the icon position are taken before the folder is emptied and its views are
		// removed, since both need the views that are about to go.
		if (canAddShortcutsToWorkspace) {
			saveActiveIconSnap();
			final int[] folderIconLocation = getFolderIconLocation();

			mInfo.removeAll();
			clearView();
			removeAllViews();
			dismissMyshelf();
			animChildToWorkspace(workspaceShorcutList, folderIconLocation);
		} else {
			// If any child could not be placed, the folder stays intact and every page's occupancy
			// returns to its saved state.
			Toast.makeText(getContext(),
					getContext().getString(R.string.dismiss_folder_failed),
					Toast.LENGTH_LONG).show();
			restoreCellLayoutStatus();
		}

		workspaceShorcutList.clear();

	}

	protected void clearView() {

	}

	/**
	 * Active icons are captured as image snapshots now, each tagged with its item, because their
	 * live views are removed from the folder before the animation starts.
	 */
	private void saveActiveIconSnap() {
		mActiveIconSnapList.clear();
		List<View> viewList = getItemsInReadingOrder();
		for (View item : viewList) {
			if (item instanceof ActiveIconView) {
				ImageView imageView = (ImageView) mLauncher.createSnapshot(item);
				mActiveIconSnapList.add(imageView);
				imageView.setTag(item.getTag());
			}
		}

	}

	/**
	 * Start point of every flying snapshot, in drag-layer coordinates of the icon's preview
	 * background.
	 */
	private int[] getFolderIconLocation() {
		int[] location = new int[2];
		mLauncher.getDragLayer().getLocationInDragLayer(
				mFolderIcon.getPreviewBackground(), location);
		return location;
	}

	/**
	 * Saves the occupancy of every workspace page before the search for free cells begins.
	 */
	private void saveCellLayoutStatus() {
		final Workspace workspace = mLauncher.getWorkspace();
		int pageCount = workspace.getChildCount();
		for (int i = 0; i < pageCount; i++) {
			CellLayout cellLayout = (CellLayout) workspace.getPageAt(i);
			cellLayout.saveOccupiedArray();
		}
		markFolderIconAsUnoccupied();
	}

	/**
	 * Undoes a failed search: every page gets its saved occupancy back and the folder icon's cells
	 * are marked taken again.
	 */
	private void restoreCellLayoutStatus() {
		final Workspace workspace = mLauncher.getWorkspace();
		int pageCount = workspace.getChildCount();
		for (int i = 0; i < pageCount; i++) {
			CellLayout cellLayout = (CellLayout) workspace.getPageAt(i);
			cellLayout.restoreOccupiedArray();
		}
		markFolderIconAsOccupied();
	}

	private void markFolderIconAsUnoccupied() {
		final CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container,
				mInfo.screenId);
		cellLayout.markCellsAsUnoccupiedForView(mFolderIcon);
	}

	private void markFolderIconAsOccupied() {
		final CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container,
				mInfo.screenId);
		cellLayout.markCellsAsOccupiedForView(mFolderIcon);
	}

	/*
	 * Return whether the workspace has enough space for the children
	 */
	private boolean checkHasEnoughSpace(List<ShortcutPositionInfo> itemList) {
		boolean success = true;
		final Workspace workspace = mLauncher.getWorkspace();
		this.isNewScreenCreated = false;
		boolean findFailed = false;
		for (ShortcutPositionInfo item : itemList) {
			if (findFailed) {
				success = findAnyCellForAdd(item);
				if (!success) {
					if (!isAddToCreatedScreen(item)) {
						return false;
					}

				}

				continue;
			}

			final CellLayout cellLayout = workspace.getCurrentDropLayout();
			success = tryAddToSecifyCell(cellLayout, item);
			if (!success) {
				findFailed = true;
				success = findAnyCellForAdd(item);
				if (!success) {
					if (!isAddToCreatedScreen(item)) {
						return false;
					}

				}
			}
		}

		return true;

	}

	/**
	 * Each child is re-created hidden on the workspace, and a snapshot flies from the folder icon
	 * to it; animators are staggered 80 ms apart, so the third child (i = 2) starts after 160 ms.
	 */
	private void animChildToWorkspace(List<ShortcutPositionInfo> itemList,
			final int[] folderIconLocation) {
		AnimatorSet animatorSet = new AnimatorSet();

		DismissAnimatorHelper animatorHelper = new DismissAnimatorHelper();

		// Every snapshot is inserted at this same index, so each new one pushes the earlier ones
		// above it in drawing order.
		int count = mLauncher.getDragLayer().getChildCount();
		// The first item placed on the "+" page makes it a real screen; the others follow it there.
		long extraScreenId = Workspace.EXTRA_EMPTY_SCREEN_ID;

		for (int i = 0; i < itemList.size(); i++) {
			ShortcutPositionInfo item = itemList.get(i);
			boolean toExtraScreen = item.screenId == Workspace.EXTRA_EMPTY_SCREEN_ID;
			if (toExtraScreen) {
				item.screenId = extraScreenId;
			}
			// Copies the chosen screen and cell into the shortcut before its view is created.
			item.match();
			final View realView = createView(item.shortcutInfo);
			// Keeps whatever screen id the first extra-screen item holds after being added, so
			// later extra-screen items follow it.
			if (toExtraScreen) {
				extraScreenId = item.shortcutInfo.screenId;
			}
			View animView = createSnapViewForDismissFolder(realView,
					folderIconLocation);
			mLauncher.getDragLayer().addView(animView, count);

			final int[] targetNiconLocationInWorkspace = mLauncher
					.getPositionInWorkspace(realView);
			final ValueAnimator valueAnimator = animateToTarget(folderIconLocation,
					targetNiconLocationInWorkspace, realView, animView);

			animatorHelper.animatorlist.add(valueAnimator);

			int offset = 0;
			if (i != 0) {
				offset = 80 * i;
			}

			animatorSet.play(valueAnimator).after(offset);
		}
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// When every flight has ended, a hotseat folder icon, which dismissMyshelf only
				// hid, is removed.
				dissmissAnimating = false;
				removeFolderIconIfInHotseat();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				dissmissAnimating = true;
			}

		});
		animatorSet.start();
		animatorHelper.animatorSet = animatorSet;
		mLauncher.setDismissFolderAnimatorSet(animatorHelper);

	}

	/**
	 * Only a hotseat layout loses the icon here; on a workspace page dismissMyshelf has already
	 * removed it.
	 */
	private void removeFolderIconIfInHotseat() {
		CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container,
				mInfo.screenId);
		if (cellLayout instanceof HotseatLayout) {
			HotseatLayout hotseatLayout = (HotseatLayout) cellLayout;
			hotseatLayout.setFolderReplaced(false);
			cellLayout.removeView(mFolderIcon);
			cellLayout.requestLayout();
		}
	}

	/**
	 * After removeAll the contents are empty, so this removes the folder icon and its drop target,
	 * unregisters the folder from the launcher and deletes its record; in the hotseat the icon is
	 * only hidden until the animation ends.
	 */
	private void dismissMyshelf() {
		final int childcount = mInfo.contents.size();
		if (childcount <= 0) {
			final CellLayout cellLayout = mLauncher.getCellLayout(
					mInfo.container, mInfo.screenId);
			if (!(cellLayout instanceof HotseatLayout)) {
				cellLayout.removeView(mFolderIcon);
				cellLayout.requestLayout();
			} else {
				mFolderIcon.setVisibility(View.INVISIBLE);
			}
			if (mFolderIcon instanceof DropTarget) {
				mDragController.removeDropTarget((DropTarget) mFolderIcon);
			}

			// clear this folder from static cache
			mLauncher.removeFolder(mInfo);

			// remove from database
			removeRecord();
		}

	}

	/**
	 * Searches pages to the right of the current one from nearest to farthest, then pages to the
	 * left from nearest; with 5 pages and current index 2 the order is 3, 4, 1, 0.
	 */
	private boolean findAnyCellForAdd(ShortcutPositionInfo item) {

		final Workspace workspace = mLauncher.getWorkspace();
		int current = workspace.getPageIndexForScreenId(workspace
				.getCurrentScreenId());
		int childCount = workspace.getChildCount();
		boolean result = false;
		for (int i = current + 1; i < childCount; i++) {
			final CellLayout cellLayout = (CellLayout) workspace.getPageAt(i);
			result = tryAddToSecifyCell(cellLayout, item);
			if (result) {
				break;
			}
		}
		if (!result) {
			for (int i = current - 1; i >= 0; i--) {
				final CellLayout cellLayout = (CellLayout) workspace.getPageAt(i);
				result = tryAddToSecifyCell(cellLayout, item);
				if (result) {
					return true;
				}
			}
		}

		return result;

	}

	public static boolean isInDismissAnimation() {
		return dissmissAnimating;
	}

	/**
	 * True if any registered folder's icon currently shows its delete dialog.
	 */
	public static boolean isDismissFolderDialogShowing() {
		boolean isDismissDialogShowing = false;
		for (BaseFolder item : mFolderList) {
			if (item.getFolderIcon().isDeleteFolderDialogShowing()) {
				isDismissDialogShowing = true;
				break;
			}
		}

		return isDismissDialogShowing;
	}

	/**
	 * Closes the delete dialog on every registered folder icon that shows one.
	 */
	public static void dismissFolderDialogIfNecessary() {
		for (BaseFolder item : mFolderList) {
			BaseFolderIcon folderIcon = item.getFolderIcon();
			if (folderIcon.isDeleteFolderDialogShowing()) {
				folderIcon.dismissDeleteDialog();
			}
		}
	}

	/**
	 * Moves sourceView in a straight line from the start to the target point; with start (100,
	 * 200), target (300, 500) and an animated value of 0.5 it sits at (200, 350). At the end the
	 * real view appears and the snapshot is removed.
	 */
	public ValueAnimator animateToTarget(final int[] mFromPosition,
			final int[] mToPostion, final View targetView, final View sourceView) {
		final int startX = mFromPosition[0];
		final int startY = mFromPosition[1];
		final int deltaX = mToPostion[0] - mFromPosition[0];
		final int deltaY = mToPostion[1] - mFromPosition[1];
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(FOLDER_DISMISS_ANIMATE_DURATION);
		anim.setInterpolator(new DecelerateInterpolator(1.5f));
		anim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				targetView.setVisibility(View.VISIBLE);
				mLauncher.getDragLayer().removeView(sourceView);
				mLauncher.getDragLayer().invalidate();
				mLauncher.getWorkspace().invalidate();
			}
		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				final float toPlay = ((Float) valueAnimator.getAnimatedValue())
						.floatValue();
				sourceView.setX(startX + deltaX * toPlay);
				sourceView.setY(startY + deltaY * toPlay);

			}

		});
		return anim;
	}

	/**
	 * Active icons reuse the snapshot saved before their views were removed, matched by tag
	 * reference; any other view is snapshotted now.
	 */
	private View createSnapViewForDismissFolder(View itemView,
			int[] bgLocationInDragLayer) {
		View snapView = null;
		if (itemView instanceof ActiveIconView) {
			for (ImageView item : mActiveIconSnapList) {
				if (item.getTag() == itemView.getTag()) {
					snapView = item;
					break;
				}

			}
		} else {
			snapView=mLauncher.createSnapshot(itemView);
		}
		ImageView imageView = (ImageView) snapView;
		if(imageView!=null){
			
			// A pivot at the top-left corner keeps the scaled snapshot anchored at the folder
			// icon's position.
			snapView.setPivotX(0F);
			snapView.setPivotY(0F);
			snapView.setScaleX( mLauncher.getItemScale());
			snapView.setScaleY(mLauncher.getItemScale());
			DragLayer.LayoutParams lp = new DragLayer.LayoutParams(
					
					imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable()
							.getIntrinsicHeight());
                        lp.x=bgLocationInDragLayer[0];
                        lp.y=bgLocationInDragLayer[1];
                        // With a custom position the drag layer places the view at lp.x and lp.y;
                        // setLeft and setTop place it there before the next layout pass.
                        lp.customPosition=true;
			
			snapView.setLeft(lp.x);
			snapView.setTop(lp.y);
			snapView.setLayoutParams(lp);
			
		}
		
		return (View) snapView;

	}

    /**
     * Working copy of a child's placement, so searches can change the target screen and cell
     * without touching the shortcut until match is called.
     */
    class ShortcutPositionInfo {
			int cellX;
			int cellY;
			int spanX;
			int spanY;
			long screenId;
			ShortcutInfo shortcutInfo;

			public ShortcutPositionInfo(ShortcutInfo info) {
				if (info != null) {
					// A span of zero or less counts as one cell, e.g. spanX 0 becomes 1.
					this.spanX = Math.max(1, info.spanX);
					this.spanY = Math.max(1, info.spanY);
					screenId = info.screenId;
					cellX = info.cellX;
					cellY = info.cellY;
					this.shortcutInfo = info;
				}

			}

			/**
			 * Copies the chosen screen and cell into the shortcut; the span is not copied back.
			 */
			public void match() {
				if (shortcutInfo != null) {
					shortcutInfo.screenId = this.screenId;
					shortcutInfo.cellX = cellX;
					shortcutInfo.cellY = cellY;
				}
			}
		}

    /**
     * The view is added to the desktop at the shortcut's screen and cell but stays invisible until
     * its snapshot's flight ends.
     */
    private View createView(ShortcutInfo item) {
		View view =null;
		Workspace w =null;
			w = mLauncher.getWorkspace();
		CellLayout parent =w.getCurrentDropLayout();
		int spanX = item.spanX;
		int spanY = item.spanY;
		if (item.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mLauncher)) {
			view = mLauncher.createActiveIconShortcut(
					R.layout.application_active_icon, parent, item);
		} else {
			view = mLauncher.createShortcut(R.layout.application, parent, item);
		}
		view.setVisibility(View.INVISIBLE);
		w.addDockViewItemToWorkspace(view,
				LauncherSettings.Favorites.CONTAINER_DESKTOP, item.screenId,item.cellX, item.cellY,
				spanX, spanY);
		return view;
	}

	/**
	 * findCellForSpanExtra writes the free cell into targetCell, which stays at (-1, -1) when none
	 * fits; on success the page's screen id and the cell are stored in info.
	 */
	private boolean tryAddToSecifyCell(CellLayout cellLayout,
			ShortcutPositionInfo info) {
		if (cellLayout == null) {
			return false;
		}
		boolean result = false;
		final Workspace workspace = mLauncher.getWorkspace();
		int spanX = info.spanX;
		int spanY = info.spanY;
		int[] targetCell = new int[] { -1, -1 };
		cellLayout.findCellForSpanExtra(targetCell, spanX, spanY);
		if (targetCell != null && targetCell[0] >= 0 && targetCell[1] >= 0) {
			info.screenId = workspace.getIdForScreen(cellLayout);
			info.cellX = targetCell[0];
			info.cellY = targetCell[1];
			result = true;
		}
		return result;
	}

	/**
	 * Prefers the last page when it is empty or was claimed earlier in this dismissal; otherwise
	 * it adds an empty page and puts the item at (0, 0), marking those cells so the next child is
	 * placed elsewhere.
	 */
	private boolean isAddToCreatedScreen(ShortcutPositionInfo info) {
		final Workspace workspace = mLauncher.getWorkspace();
		int spanX = info.spanX;
		int spanY = info.spanY;
		boolean result = false;
		int screenCount = workspace.getChildCount();
		CellLayout cellLayout = (CellLayout) workspace
				.getPageAt(screenCount - 1);
		if (cellLayout == null) {
			return false;
		}
		int[] targetCell = new int[] { -1, -1 };
		if (cellLayout.getItemChildCount() == 0 || isNewScreenCreated) {
			cellLayout.findCellForSpanExtra(targetCell, spanX, spanY);
			if (targetCell != null && targetCell[0] >= 0 && targetCell[1] >= 0) {
				info.cellX = targetCell[0];
				info.cellY = targetCell[1];
				info.screenId = workspace
						.getScreenIdForPageIndex(screenCount - 1);
				if (cellLayout.isAddLayout()) {
					isNewScreenCreated = true;
				}
				return true;
			}
		}

		// no new screen once the workspace holds 18 pages, unless the last one is the add page
		if (workspace.getChildCount() == 18 && !cellLayout.isAddLayout()) {
			return false;
		}

		boolean addResult = workspace.addEmptyScreen();
		if (addResult) {
			isNewScreenCreated = true;
			info.cellX = 0;
			info.cellY = 0;
			int lastScreenIndex = workspace.getChildCount() - 1;
			info.screenId = workspace.getScreenIdForPageIndex(lastScreenIndex);
			CellLayout newScreen = (CellLayout) workspace
					.getPageAt(lastScreenIndex);
			newScreen.markCellsOccupied(0, 0, spanX, spanY);
			result = true;
		}

		return result;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Consume all touch events
		return true;
	}

	/**
	 * Only applications and shortcuts are accepted, and only while the folder is below capacity.
	 */
	public boolean acceptDrop(DragObject d) {
		final ItemInfo item = (ItemInfo) d.dragInfo;
		final int itemType = item.itemType;
		return ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION ||
				itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) &&
				!isFull());
	}

	public boolean supportsFlingToDelete() {
		return true;

	}

	public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {

	}

	public void onFlingToDeleteCompleted() {

	}

	/**
	 * Writes each item view's info to the database as a child of this folder, on screen 0 at the
	 * item's own cell.
	 */
	public void addItemLocationsInDatabase() {
		ArrayList<View> list = getItemsInReadingOrder();
		for (int i = 0; i < list.size(); i++) {
			View v = list.get(i);
			ItemInfo info = (ItemInfo) v.getTag();
			LauncherModel.addItemToDatabase(mLauncher, info, mInfo.id, 0,
					info.cellX, info.cellY, false);
		}
	}

	public boolean isDropEnabled() {
		return true;
	}

	public abstract void onDropCompleted(View target, DragObject d,
			boolean isFlingToDelete, boolean success);

	/**
	 * Only BubbleTextView instances are affected; any other view is left as it is.
	 */
	public static void blockViewShow(View view) {

		if (view instanceof BubbleTextView) {
			BubbleTextView btv = (BubbleTextView) view;
			btv.setVisibleFlag(false);
		}
	}

	public static void unblockViewShow(View view) {
		if (view instanceof BubbleTextView) {
			BubbleTextView btv = (BubbleTextView) view;
			btv.setVisibleFlag(true);
		}
	}

	/**
	 * With 20 slots the folder is full at 20 items; a higher count also counts as full.
	 */
	public boolean isFull() {
		return getItemCount() >= mMaxNumItems;
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	public void setLauncherObject(Launcher launcher) {
		mLauncher = launcher;
	}

	void setFolderIcon(BaseFolderIcon icon) {
		mFolderIcon = icon;
	}

	public BaseFolderIcon getFolderIcon() {
		return mFolderIcon;
	}

	public FolderInfo getInfo() {
		return mInfo;
	}

	/**
	 * Marks the items as needing a rebuild for the newly bound info.
	 */
	void bind(FolderInfo info) {
		mInfo = info;
		mItemsInvalidated = true;
	}

	/**
	 * Creates a new UserFolder, inflated from R.layout.user_folder.
	 */
	static BaseFolder fromXml(Context context) {
		return (BaseFolder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	/**
	 * With an identity matrix the hit rect is the view's bounds; otherwise the view's own rect is
	 * mapped through its matrix and shifted by its position, e.g. a 100 by 80 view scaled 0.5
	 * about its centre at left 10, top 30 gives (35, 50, 85, 90).
	 */
	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		// account for the view's transformation matrix when it is not identity
		Matrix p = this.getMatrix();
		if (p.isIdentity()) {
			outRect.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
		} else {
			RectF f = new RectF();
			f.set(0F, 0F, (float) this.getWidth(), (float) this.getHeight());
			this.getMatrix().mapRect(f);

			outRect.set((int) f.left + this.getLeft(), (int) f.top
					+ this.getTop(), (int) f.right + this.getLeft(),
					(int) f.bottom + this.getTop());
		}
	}

	public Launcher getLauncher() {
		return mLauncher;
	}

	public boolean isInScrollArea() {
		return false;
	}

	@Override
	public void scrollLeft() {

	}

	@Override
	public void scrollRight() {

	}

	public boolean onEnterScrollArea(int x, int y, int direction) {
		return false;
	}

	public boolean onExitScrollArea() {
		return false;
	}

	public abstract void changeAppView(View v, ShortcutInfo oldInfo);

	public void cancelExitFolder() {

	}

	public boolean canOpenOrCloseFolder() {
		return true;
	}

	public int getState() {
		return STATE_SMALL;
	}

	public boolean isReordering() {
		return false;
	}

	/**
	 * Builds a view for an item shown inside the folder: an active icon when the app has one and
	 * the default theme is in use, otherwise a plain icon with its title. Either way this folder
	 * handles clicks and long presses and the item is the tag.
	 */
	public View createShortcut(ShortcutInfo item) {
		View view;
		if (item.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mLauncher)) {
			View icon = ActiveIconUtil.getActiveIconView(mLauncher, item.packageName, item, mIconCache);
			ActiveIconView active = (ActiveIconView) mInflater.inflate(
					R.layout.application_active_icon, this, false);
			active.applyFromShortcutInfo(item, icon);
			active.setOnClickListener(this);
			active.setOnLongClickListener(this);
			active.setTag(item);
			view = active;
		} else {
			BubbleTextView textView = (BubbleTextView) mInflater.inflate(
					R.layout.application, this, false);
			textView.applyFromShortcutInfo(item, mIconCache);
			textView.setTextString(item.title);
			textView.setTag(item);
			textView.setOnClickListener(this);
			textView.setOnLongClickListener(this);
			view = textView;
		}
		return view;
	}

	public boolean insertItem(ShortcutInfo item, int screen, int cellX,
			int cellY) {
		return false;
	}

	public abstract View getViewForInfo(final ShortcutInfo item);

	public abstract void hideItem(ShortcutInfo item);

	public abstract void showItem(ShortcutInfo item);

	public abstract ArrayList<View> getItemsInReadingOrder();

	public abstract View getItemAt(int index);

	public abstract int getItemCount();
	
	public boolean checkFolderContent(){
           return true;
	}
	 /**
	  * Deletes only the folder's database row, and only when it has no contents; its views are not
	  * touched.
	  */
	 public void deleteFolderFormDockView() {
			int childcount = mInfo.contents.size();
			if (childcount <= 0) {
				LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
			}
		}

}
