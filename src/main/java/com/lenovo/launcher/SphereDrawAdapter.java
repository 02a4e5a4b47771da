/*
 * Draws a PagedView's current page, and during a scroll its neighbour, as vertical column strips
 * wrapped around a sphere or, in cylinder mode, a cylinder. init caches page geometry and angle
 * steps from the first non-null CellLayout and reuses them until setDirty marks them stale.
 * drawPage reads that cache together with rect2ball, a flat-to-ball blend factor.
 * onPageBeginMoving animates rect2ball toward 1, and drawPage derives it from scroll progress once
 * onTouchUp has set readyOpen. For each column, getMatrix builds a Camera rotation about the page
 * centre, and drawPage draws the whole page clipped to that column's strip, using a per-frame flag
 * array reset by checkDrawn.
 */
package com.lenovo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.effect.PageDrawAdapter;
import com.lenovo.launcher.effect.QuartInterpolator;

public class SphereDrawAdapter implements PageDrawAdapter {

	private static final String TAG = "SphereDrawAdapter";

	private int mCellCount;
	private int mCellCountX;
	private int mCellCountY;
	/**
	 * True wraps columns on a sphere: getMatrix also applies the X rotations and drawPage moves
	 * strips toward targetY. False gives a cylinder with Y rotation only.
	 */
	private boolean isSphereOrCylinder = true;

	/**
	 * Only init assigns this, to false, so at the first or last page no neighbour is drawn; when
	 * true the neighbour wraps to the other end.
	 */
	private boolean isLoop;

	private int mPageCount;

	private final Camera mCamera = new Camera();
	private final Rect mRect = new Rect();
	private final Matrix mMatrix = new Matrix();
	private int mCellWidth;
	private int mCellHeight;

	public static final float PI = 3.1415927f;
	float angle_offset_h = 0.0f;
	float angle_offset_v = 0.0f;
	float radius;
	float pageWidth;
	float pageHeight;
	private Matrix matrix;
	/**
	 * Pivot for getMatrix and for the neighbour scale; init replaces these defaults with the page
	 * centre.
	 */
	private float center_x = 250.0f, center_y = 250.0f;
	int countPrePage;

	private float ANGLE_LAT_PADDING = 22.5f;
	private float ANGLE_LON_PADDING = 22.5f;
	/**
	 * Degrees per longitude column and per latitude row; with a 4x4 grid init gives 360/8 = 45 and
	 * (180 - 90)/3 = 30.
	 */
	float angle_pre_lon, angle_pre_lat;
	private int lon_count;
	private int lat_count;
	private RectF localRect;
	protected int mOffsetX;
	protected int mOffsetY;

	/**
	 * Blend from flat page (0) to full sphere (1); it scales every rotation in getMatrix and how
	 * far each strip moves toward targetX/targetY.
	 */
	protected float rect2ball = 0.0f;
	protected float rect2ballTarget = 1f;
	/**
	 * Top-left position that centres a single cell on the page; at rect2ball 1 each strip is moved
	 * so its column starts here.
	 */
	protected float targetX = 0.0f, targetY = 0.0f;
	private ValueAnimator mToBallAnim = null;

	/**
	 * When the remaining visibility drops below this, drawPage fades the page's shortcuts
	 * container linearly to zero.
	 */
	private static final float PageAlphaCritical1 = 0.3f;

	/**
	 * While true, init recomputes geometry; it is cleared only after a page was found.
	 */
	private boolean dataDirty = true;

	/**
	 * One flag per sphere column for the current frame. The first mCellCountX entries belong to
	 * the current page and the rest to the neighbour, so each column strip is drawn once.
	 */
	private boolean[] mDrawn;

	String TAB = "    ";

	/**
	 * Set by onTouchUp; while true, drawPage derives rect2ball from the scroll instead of the
	 * animator.
	 */
	private boolean readyOpen = false;

	private PagedView mTarget;

	/**
	 * Geometry is computed at once because dataDirty starts true; if the target has no pages yet,
	 * the cache stays dirty for a later init.
	 */
	public SphereDrawAdapter(boolean isSphereOrCylinder, PagedView target) {
		super();
		this.isSphereOrCylinder = isSphereOrCylinder;
		mTarget = target;
		init();
	}

	/**
	 * Marks the cache dirty first, because init returns at once when it is clean.
	 */
	public void resetSphereOrCylinder(boolean isSphereOrCylinder) {
		this.isSphereOrCylinder = isSphereOrCylinder;
		setDirty();
		init();
	}

	public void setDirty() {
		dataDirty = true;
	}

	/**
	 * Returns early when clean, and also when no page exists; the second case leaves dataDirty set
	 * so a later call retries.
	 */
	public final void init() {
		if (!dataDirty)
			return;
		int count = mTarget.getPageCount();
		CellLayout firstPage = null;
		// The first non-null page serves as the template for every page's size and grid.
		for (int i = 0; i < count; i++) {
			View page = mTarget.getPageAt(i);
			if (page != null) {
				firstPage = (CellLayout) page;
				break;
			}
		}
		if (firstPage == null)
			return;
		pageWidth = firstPage.getWidth();
		pageHeight = firstPage.getHeight();
		mCellCountX = firstPage.getCountX();
		mCellCountY = firstPage.getCountY();
		mCellWidth = firstPage.getCellWidth();
		mCellHeight = firstPage.getCellHeight();
		mCellCount = mTarget.getChildCount();
		mPageCount = mTarget.getPageCount();
		// The target's own transform, concatenated in drawPage when it is not identity.
		matrix = mTarget.getMatrix();
		// The target's bounds in its parent, subtracted in drawPage to move drawing into page
		// coordinates.
		localRect = new RectF(mTarget.getLeft(), mTarget.getTop(), mTarget
				.getRight(), mTarget.getBottom());

		isLoop = false;
		countPrePage = mCellCountX * mCellCountY;

		// Radius is 0.618034 of the shorter side; for example, 720x1100 gives about 445.
		radius = (pageWidth < pageHeight) ? pageWidth * 0.618034f : pageHeight
				* 0.618034f;
		// The current page's columns and the neighbour's share the full circle. A 4-column grid
		// gives 8 slots of 45 degrees, with half a slot as padding.
		lon_count = mCellCountX << 1;
		lat_count = mCellCountY;
		angle_pre_lon = 360f / lon_count;
		ANGLE_LON_PADDING = angle_pre_lon / 2;

		// Rows are spread from +45 to -45 degrees of latitude, equally spaced over lat_count - 1
		// gaps.
		ANGLE_LAT_PADDING = 45.0f;
		angle_pre_lat = (180.0f - 2 * ANGLE_LAT_PADDING) / (lat_count - 1);
		center_x = pageWidth * 0.5f;
		center_y = pageHeight * 0.5f;
		int[] location = new int[2];
		firstPage.getLocationOnScreen(location);

		// The horizontal offset is the target's left padding and the vertical one is the first
		// page's screen y. On API level 15, the visible frame top from getStatusBarHeight is also
		// subtracted.
		mOffsetX = mTarget.getPaddingLeft();
		mOffsetY = location[1];
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			mOffsetY -= getStatusBarHeight();
		}
		targetX = pageWidth / 2 - mCellWidth / 2.0f;
		targetY = pageHeight / 2 - mCellHeight / 2.0f;
		dataDirty = false;
	}
	
	/**
	 * Returns the top of the visible display frame of the Launcher content view, or 0 when the
	 * context is not a Launcher.
	 */
	private int getStatusBarHeight(){
		Rect frame = new Rect();
		Context ctx = mTarget.getContext();
		if(ctx instanceof Launcher){
			((Launcher) ctx).getWindow().findViewById(android.R.id.content).getWindowVisibleDisplayFrame(frame);
		}
		return frame.top;
	}
	

	public float getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(float mPageWidth) {
		this.pageWidth = mPageWidth;
	}

	public float getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(float mPageHeight) {
		this.pageHeight = mPageHeight;
	}

	/**
	 * Maps a global cell index to page, column and row; in a 4x4 grid, index 21 is page 1, local
	 * 5, x 1, y 1. Returns the view covering that cell, or null for an empty cell or a missing
	 * page.
	 */
	protected View getCurrentItemByIndex(int index) {
		int pageIndex = index / (mCellCountX * mCellCountY);
		int localIndex = index - pageIndex * (mCellCountX * mCellCountY);
		int x = localIndex % mCellCountX;
		int y = localIndex / mCellCountX;
		CellLayout currentPage = (CellLayout) mTarget.getPageAt(pageIndex);
		View currentItem = null;
		if (currentPage != null) {
			currentItem = currentPage.getChildAt(x, y);
		}
		return currentItem;
	}

	public void setRect2ball(float rect2ball) {
		this.rect2ball = rect2ball;
	}

	public float getRect2ball() {
		return rect2ball;
	}

	/**
	 * Sets alpha 1 on each cell's view on every page; a spanned view is set once per cell it
	 * covers.
	 */
	public void resetAlpha() {
		for (int i = 0; i < mTarget.getPageCount(); i++) {
			int indexFrom = i * countPrePage;
			int indexTo = indexFrom + mCellCountX * mCellCountY;
			for (int indexFrom_ = indexFrom; indexFrom_ < indexTo; indexFrom_++) {
				View vUpdate = getCurrentItemByIndex(indexFrom_);
				if (vUpdate != null)
					vUpdate.setAlpha(1.0f);
			}
		}
	}

	@Override
	public void drawPage(Canvas canvas, int pageIndex, float scrollProgress,
			float progressY) {
		// Only the current page draws, since one call also draws the neighbour; forceDraw lets one
		// other call through and is then cleared.
		if (pageIndex == mTarget.getCurrentPage() || forceDraw) {
			forceDraw = false; // 只画当前页面
		}else{
			return;
		}
		if (readyOpen) {

			// After touch up the blend follows the scroll and reaches the full sphere at 15%;
			// progress 0.06 gives 0.4.
			rect2ball = Math.abs(scrollProgress) / 0.15f;
			if (rect2ball > 1) {
				rect2ball = 1;
			}
		}

		if (pageIndex <= -1 || pageIndex >= mPageCount)
			return;
		// Clears the column flags before any pass, since all four passes share them.
		checkDrawn();

		// sphere draw start
		canvas.save();

		// The outer save just above is matched by the final restore, or by the restore before the
		// early returns further down.
		if (matrix != null && !matrix.isIdentity()) {
			canvas.concat(matrix);
		}
		canvas.save();
		canvas.translate(mTarget.getScrollX(), 0);
		// Scroll offset in pixels: 720 wide at progress 0.25 gives 180. At rect2ball 0, strips are
		// shifted by only this amount.
		float scrollX = (int) Math.round(pageWidth * scrollProgress);
		// A full page of scroll turns the sphere half a circle, and progressY tilts it by up to 90
		// degrees.
		angle_offset_h = -scrollProgress * 180.0f;
		angle_offset_v = 90.0f * progressY;

		// Pass one draws the current page's columns facing away (|angle| from 80 to 280) first, so
		// the front-facing columns painted later cover them.
		int indexFrom = pageIndex * countPrePage;
		int indexTo = indexFrom + mCellCountX * mCellCountY;
		for (int indexFrom_ = indexFrom; indexFrom_ < indexTo; indexFrom_++) {

			int localIndex = indexFrom_ - indexFrom;
			int xIndex = localIndex % mCellCountX;

			// Only the first non-empty cell of a column is drawn, because its strip spans a full
			// page height from that cell.
			if (mDrawn[xIndex]) {
				continue;
			}

			int yIndex = localIndex / mCellCountX;

			View vDraw = getCurrentItemByIndex(indexFrom_);
			if (vDraw == null) {
				continue;
			}

			CellLayout pageLayout = (CellLayout) mTarget.getChildAt(pageIndex);

			// Longitude of the column: with 4 columns at rest, column 0 is -67.5 and column 3 is
			// 67.5, all facing front. Progress 0.5 moves column 0 to -157.5, which faces back.
			// indexFrom is a multiple of the column count, so the modulo equals xIndex.
			float angle_to_z = ANGLE_LON_PADDING + indexFrom_
					% mCellCountX * angle_pre_lon - 90.0f + angle_offset_h;

			if (Math.abs(angle_to_z) < 80.0f || Math.abs(angle_to_z) > 280.0f) {
				continue;
			}

			mDrawn[xIndex] = true;

			CellLayout.LayoutParams cellParams = (CellLayout.LayoutParams) vDraw.getLayoutParams();
			// A view spanning several cells reports its origin cell; stepping by cell size from it
			// gives the edges of the cell at (xIndex, yIndex).
			int cellLeft = vDraw.getLeft() + (xIndex - cellParams.cellX)
					* mCellWidth;
			int cellTop = vDraw.getTop() + (yIndex - cellParams.cellY)
					* mCellHeight;

			// Latitude uses float division, so the column adds a fraction of a row; in a 4x4 grid,
			// local index 0 gives 45 and local index 4 gives 15.
			float angle_to_xz = 90.0f - ANGLE_LAT_PADDING
					- ((float) (indexFrom_ % countPrePage) / mCellCountX)
					* angle_pre_lat;
			getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball);

			// Fades the current page's items as it leaves; progress 0.85 leaves 0.15, giving alpha
			// 0.5.
			if ((1.0f - Math.abs(scrollProgress)) < PageAlphaCritical1) {
				float alpha = (1.0f - Math.abs(scrollProgress))
						/ PageAlphaCritical1;
				pageLayout.getShortcutsAndWidgets().setAlpha(alpha);
			} else {
				pageLayout.getShortcutsAndWidgets().setAlpha(1.0f);
			}

			if (isSphereOrCylinder) {

				// The pre-translate applies before the rotation. At rect2ball 0 the page only
				// shifts by scrollX; at 1 the strip's left edge moves to targetX, and in sphere
				// mode the view's top moves to targetY.
				mMatrix.preTranslate((targetX - cellLeft - scrollX) * rect2ball
						+ scrollX, (targetY - vDraw.getTop()) * rect2ball);
			} else {
				mMatrix.preTranslate((targetX - cellLeft - scrollX) * rect2ball
						+ scrollX, 0);
			}
			canvas.save();
			// Moves from the target's parent coordinates to the page's screen position computed in
			// init.
			canvas.translate(-localRect.left + mOffsetX, -localRect.top
					+ mOffsetY);
			canvas.concat(mMatrix);
			// Clips to one column, from the cell top down a full page height, then draws the
			// entire page through that clip.
			mRect.set(cellLeft, cellTop, mCellWidth + cellLeft, (int) pageHeight
					+ cellTop);
			canvas.clipRect(mRect, Region.Op.INTERSECT);
			pageLayout.draw(canvas);
			canvas.restore();

		}

		canvas.restore();

		// Past 5% of scroll, the neighbour in the scroll direction is drawn too: the next page for
		// positive progress, the previous page for negative.
		if (Math.abs(scrollProgress) > 0.05f) {
			int localPageIndex = pageIndex;
			if (scrollProgress > 0) {
				if (localPageIndex + 1 < mPageCount) {
					localPageIndex++;
				} else {
					if (!isLoop) {
						localPageIndex = pageIndex;
					} else {
						localPageIndex = 0;
					}
				}
			} else {
				if (localPageIndex - 1 > -1) {
					localPageIndex--;
				} else {
					if (!isLoop) {
						localPageIndex = pageIndex;
					} else {
						localPageIndex = mPageCount - 1;
					}
				}
			}

			// At an end without looping, the neighbour equals the page itself and is skipped.
			if (localPageIndex != pageIndex) {

				indexFrom = localPageIndex * countPrePage;
				indexTo = indexFrom + mCellCountX * mCellCountY;
				canvas.save();
				canvas.translate(mTarget.getScrollX(), 0);
				for (int indexFrom_ = indexFrom; indexFrom_ < indexTo; indexFrom_++) {

					int localIndex = indexFrom_ - indexFrom;
					int xIndex = localIndex % mCellCountX;

					// Neighbour columns use the second half of the flags and the longitudes after
					// the current page's, starting half a circle away.
					if (mDrawn[mCellCountX + xIndex]) {
						continue;
					}

					int yIndex = localIndex / mCellCountX;

					View vDraw = getCurrentItemByIndex(indexFrom_);

					if (vDraw == null) {
						continue;
					}

					CellLayout pageLayout = (CellLayout) mTarget
							.getChildAt(localPageIndex);

					float angle_to_z = ANGLE_LON_PADDING
							+ (mCellCountX + (indexFrom_ % mCellCountX))
							* angle_pre_lon - 90.0f + angle_offset_h;

					if (Math.abs(angle_to_z) < 80.0f
							|| Math.abs(angle_to_z) > 280.0f) {
						continue;
					}

					mDrawn[mCellCountX + xIndex] = true;

					CellLayout.LayoutParams cellParams = (CellLayout.LayoutParams) vDraw
							.getLayoutParams();
					int cellLeft = vDraw.getLeft() + (xIndex - cellParams.cellX)
							* mCellWidth;
					int cellTop = vDraw.getTop() + (yIndex - cellParams.cellY)
							* mCellHeight;

					float angle_to_xz = 90.0f
							- ANGLE_LAT_PADDING
							- ((float) (indexFrom_ % countPrePage) / mCellCountX)
							* angle_pre_lat;
					getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball);

					// The neighbour fades in over the first 30% of scroll; progress 0.15 gives
					// alpha 0.5.
					if (Math.abs(scrollProgress) < PageAlphaCritical1) {
						float alpha = Math.abs(scrollProgress)
								/ PageAlphaCritical1;
						pageLayout.getShortcutsAndWidgets().setAlpha(alpha);
					} else {
						pageLayout.getShortcutsAndWidgets().setAlpha(1.0f);
					}

					if (isSphereOrCylinder) {

						mMatrix.preTranslate((targetX - cellLeft - scrollX)
								* rect2ball + scrollX, (targetY - vDraw.getTop())
								* rect2ball);
					} else {
						mMatrix.preTranslate((targetX - cellLeft - scrollX)
								* rect2ball + scrollX, 0);
					}

					// The neighbour is scaled about the page centre, from half size at rect2ball 0
					// to full size at 1.
					mMatrix.postScale(0.5f * rect2ball + 0.5f, 0.5f * rect2ball
							+ 0.5f, center_x, center_y);

					canvas.save();

					canvas.translate(-localRect.left + mOffsetX, -localRect.top
							+ mOffsetY);
					canvas.concat(mMatrix);
					mRect.set(cellLeft, cellTop, mCellWidth + cellLeft,
							(int) pageHeight + cellTop);
					canvas.clipRect(mRect, Region.Op.INTERSECT);
					pageLayout.draw(canvas);

					canvas.restore();
				}
				canvas.restore();
			}
		}
		// Pass three repeats pass one with the opposite angle test, painting the current page's
		// front-facing columns over the back ones.
		canvas.save();
		canvas.translate(mTarget.getScrollX(), 0);
		scrollX = (int) Math.round(pageWidth * scrollProgress);

		indexFrom = pageIndex * countPrePage;
		indexTo = indexFrom + mCellCountX * mCellCountY;
		for (int indexFrom_ = indexFrom; indexFrom_ < indexTo; indexFrom_++) {

			int localIndex = indexFrom_ - indexFrom;
			int xIndex = localIndex % mCellCountX;

			if (mDrawn[xIndex]) {
				continue;
			}

			int yIndex = localIndex / mCellCountX;

			View vDraw = getCurrentItemByIndex(indexFrom_);
			if (vDraw == null) {
				continue;
			}

			CellLayout pageLayout = (CellLayout) mTarget.getChildAt(pageIndex);

			float angle_to_z = ANGLE_LON_PADDING + indexFrom_
					% mCellCountX * angle_pre_lon - 90.0f + angle_offset_h;

			// Skips the back-facing range drawn in pass one; a column exactly at 80 was already
			// flagged there.
			if (Math.abs(angle_to_z) > 80.0f && Math.abs(angle_to_z) < 280.0f) {
				continue;
			}

			mDrawn[xIndex] = true;

			CellLayout.LayoutParams cellParams = (CellLayout.LayoutParams) vDraw.getLayoutParams();
			int cellLeft = vDraw.getLeft() + (xIndex - cellParams.cellX)
					* mCellWidth;
			int cellTop = vDraw.getTop() + (yIndex - cellParams.cellY)
					* mCellHeight;

			float angle_to_xz = 90.0f - ANGLE_LAT_PADDING
					- ((float) (indexFrom_ % countPrePage) / mCellCountX)
					* angle_pre_lat;
			getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball);

			if ((1.0f - Math.abs(scrollProgress)) < PageAlphaCritical1) {
				float alpha = (1.0f - Math.abs(scrollProgress))
						/ PageAlphaCritical1;
				pageLayout.getShortcutsAndWidgets().setAlpha(alpha);
			} else {
				pageLayout.getShortcutsAndWidgets().setAlpha(1.0f);
			}

			if (isSphereOrCylinder) {

				mMatrix.preTranslate((targetX - cellLeft - scrollX) * rect2ball
						+ scrollX, (targetY - vDraw.getTop()) * rect2ball);
			} else {
				mMatrix.preTranslate((targetX - cellLeft - scrollX) * rect2ball
						+ scrollX, 0);
			}
			canvas.save();
			canvas.translate(-localRect.left + mOffsetX, -localRect.top
					+ mOffsetY); 
			canvas.concat(mMatrix);
			mRect.set(cellLeft, cellTop, mCellWidth + cellLeft, (int) pageHeight
					+ cellTop);
			canvas.clipRect(mRect, Region.Op.INTERSECT);
			pageLayout.draw(canvas);
			canvas.restore();

		}

		canvas.restore();
		// Pass four draws the neighbour's front-facing columns last.
		if (Math.abs(scrollProgress) > 0.05f) {
			int localPageIndex = pageIndex;
			if (scrollProgress > 0) {
				if (localPageIndex + 1 < mPageCount) {
					localPageIndex++;
				} else {
					if (!isLoop) {
						localPageIndex = pageIndex;
						// Restores the outer save before returning, because the final restore is
						// skipped.
						canvas.restore();
						return;
					} else {
						localPageIndex = 0;
					}
				}
			} else {
				if (localPageIndex - 1 > -1) {
					localPageIndex--;
				} else {
					if (!isLoop) {
						localPageIndex = pageIndex;
						canvas.restore();
						return;
					} else {
						localPageIndex = mPageCount - 1;
					}
				}
			}

			if (localPageIndex != pageIndex) {
				indexFrom = localPageIndex * countPrePage;
				indexTo = indexFrom + mCellCountX * mCellCountY;
				canvas.save();
				canvas.translate(mTarget.getScrollX(), 0);
				for (int indexFrom_ = indexFrom; indexFrom_ < indexTo; indexFrom_++) {

					int localIndex = indexFrom_ - indexFrom;
					int xIndex = localIndex % mCellCountX;

					if (mDrawn[mCellCountX + xIndex]) {
						continue;
					}

					int yIndex = localIndex / mCellCountX;

					View vDraw = getCurrentItemByIndex(indexFrom_);

					if (vDraw == null) {
						continue;
					}

					CellLayout pageLayout = (CellLayout) mTarget
							.getChildAt(localPageIndex);

					float angle_to_z = ANGLE_LON_PADDING
							+ (mCellCountX + (indexFrom_ % mCellCountX))
							* angle_pre_lon - 90.0f + angle_offset_h;

					if (Math.abs(angle_to_z) > 80.0f
							&& Math.abs(angle_to_z) < 280.0f) {
						continue;
					}

					mDrawn[mCellCountX + xIndex] = true;

					CellLayout.LayoutParams cellParams = (CellLayout.LayoutParams) vDraw
							.getLayoutParams();
					int cellLeft = vDraw.getLeft() + (xIndex - cellParams.cellX)
							* mCellWidth;
					int cellTop = vDraw.getTop() + (yIndex - cellParams.cellY)
							* mCellHeight;

					float angle_to_xz = 90.0f
							- ANGLE_LAT_PADDING
							- ((float) (indexFrom_ % countPrePage) / mCellCountX)
							* angle_pre_lat;
					getMatrix(angle_to_z, angle_to_xz, mMatrix, rect2ball);

					if (Math.abs(scrollProgress) < PageAlphaCritical1) {
						float alpha = Math.abs(scrollProgress)
								/ PageAlphaCritical1;
						pageLayout.getShortcutsAndWidgets().setAlpha(alpha);
					} else {
						pageLayout.getShortcutsAndWidgets().setAlpha(1.0f);
					}

					if (isSphereOrCylinder) {

						mMatrix.preTranslate((targetX - cellLeft - scrollX)
								* rect2ball + scrollX, (targetY - vDraw.getTop())
								* rect2ball);
					} else {
						mMatrix.preTranslate((targetX - cellLeft - scrollX)
								* rect2ball + scrollX, 0);
					}

					mMatrix.postScale(0.5f * rect2ball + 0.5f, 0.5f * rect2ball
							+ 0.5f, center_x, center_y);

					canvas.save();

					canvas.translate(-localRect.left + mOffsetX, -localRect.top
							+ mOffsetY); 
					canvas.concat(mMatrix);
					mRect.set(cellLeft, cellTop, mCellWidth + cellLeft,
							(int) pageHeight + cellTop);
					canvas.clipRect(mRect, Region.Op.INTERSECT);
					pageLayout.draw(canvas);

					canvas.restore();
				}
				canvas.restore();
			}
		}
		// Matches the outer save made before the target matrix was applied.
		canvas.restore();
		// sphere draw end
	}

	/**
	 * The camera moves out by radius, turns, then moves back, so each strip pivots around a point
	 * radius deep. The turns are an optional tilt by progressY, longitude about Y, and latitude
	 * about X in sphere mode. All angles are multiplied by scale, so scale 0 leaves the strip in
	 * place. A null matrix is replaced by a new one, and the filled matrix is returned.
	 */
	public Matrix getMatrix(float angle_to_z, float angle_to_xz, Matrix matrix_,
			float scale) {
		if (matrix_ == null) {
			matrix_ = new Matrix();
		}
		// Camera state is saved and restored so each call starts from the same camera.
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, radius);
		if (isSphereOrCylinder) {
			mCamera.rotateX(angle_offset_v * scale);
		}

		mCamera.rotateY(angle_to_z * scale);
		if (isSphereOrCylinder) {
			mCamera.rotateX(angle_to_xz * scale);
		}
		mCamera.translate(0.0f, 0.0f, -radius);
		mCamera.getMatrix(matrix_);
		// Pre- and post-translating by the centre makes the camera pivot around the page centre
		// rather than the origin.
		matrix_.preTranslate(-center_x, -center_y);
		matrix_.postTranslate(center_x, center_y);
		mCamera.restore();
		return matrix_;
	}

	@Override
	public void reset() {
		this.setDirty();
		this.init();
		readyOpen = false;
	}

	/**
	 * Cancels any running blend animation and animates rect2ball from its current value to 1 over
	 * 150 ms, so a new gesture continues from where the previous one left off.
	 */
	public void onPageBeginMoving() {
		if (mToBallAnim != null) {
			if (mToBallAnim.isStarted()) {
				mToBallAnim.cancel();
			}
		}

		mToBallAnim = ValueAnimator.ofFloat(rect2ball, 1.0f);
		mToBallAnim.setDuration(150);
		mToBallAnim.setInterpolator(new QuartInterpolator((byte) 1));
		mToBallAnim
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// drawPage reads this value on its next call; while readyOpen is set,
						// drawPage overwrites it from scroll progress.
						rect2ball = (Float) animation.getAnimatedValue();
					}
				});
		mToBallAnim.start();
	}

	/**
	 * Lets one drawPage call for a non-current page through; that call clears it.
	 */
	private boolean forceDraw = false;

	@Override
	public void forceDrawNextFrame() {
		forceDraw = true;
	}

	public void onTouchUp() {
		readyOpen = true;
	}

	/**
	 * Ends scroll-driven blending and sets alpha 1 on each child of every page's shortcuts
	 * container.
	 */
	public void onPageEndMoving() {
		readyOpen = false;
		int count = mTarget.getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			View page = mTarget.getPageAt(i);
			if (page instanceof CellLayout) {
				ViewGroup mShortcutsAndWidgets = ((CellLayout) page)
						.getShortcutsAndWidgets();
				for (int j = 0; j < mShortcutsAndWidgets.getChildCount(); j++) {
					View child = mShortcutsAndWidgets.getChildAt(j);
					if (child != null) {
						child.setAlpha(1.0f);
					}
				}
			}
		}
	}

	/**
	 * Sizes the flag array to twice the column count. It reallocates when the array is too short
	 * and otherwise clears every entry, so a longer array from an earlier grid is kept.
	 */
	private void checkDrawn() {
		if (mTarget != null) {
			if (mDrawn != null) {
				int mCellCountXx = mCellCountX + mCellCountX;
				if (mDrawn.length < mCellCountXx) {
					mDrawn = new boolean[mCellCountXx];
				} else {
					for (int i = 0; i < mDrawn.length; i++) {
						mDrawn[i] = false;
					}
				}
			} else {
				int mCellCountXx = mCellCountX + mCellCountX;
				mDrawn = new boolean[mCellCountXx];
			}
		}

	}
}
