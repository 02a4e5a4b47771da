package com.lenovo.launcher;

import android.view.View;

/**
 * Represents a page in the PagedView.
 */
interface Page {
    /**
     * Return the numbers of children on the page.
     *
     * @return The children count.
     */
    int getPageChildCount();

    /**
     * Return the index of the given child on the page.
     * @param child The view to check.
     *
     * @return The index from 0 to (childCount - 1).
     */
    int indexOfChildOnPage(View child);

    /**
     * Get the child at the specified index on the page.
     *
     * @param index The index from 0 to (childCount - 1).
     *
     * @return The child at index.
     */
    View getChildOnPageAt(int index);

    /**
     * Remove all the views on the page.
     */
    void removeAllViewsOnPage();

    /**
     * Remove a view from the page at the specified index.
     *
     * @param index Remove the view at this index from 0 to (childCount - 1).
     */
    void removeViewOnPageAt(int index);
}
