/*
 * Sorts category entries by hascode in ascending order, then by title text.
 */
package com.lenovo.launcher.category.classification;

import com.lenovo.launcher.category.api.CategoryUtil$CategoryInfo;

import java.util.Comparator;

/**
 * Orders apps by category index, then by title.
 */
public class CategoryInfoComparator implements Comparator<CategoryUtil$CategoryInfo> {

	@Override
	public int compare(CategoryUtil$CategoryInfo a, CategoryUtil$CategoryInfo b) {
		if (a.hascode != b.hascode) {
			return a.hascode < b.hascode ? -1 : 1;
		}
		// A null title compares as an empty string, so it sorts before any titled app of the same
		// hascode; compareTo goes by character code, so "Zoo" comes before "apple".
		String ta = a.aInfo.title == null ? "" : a.aInfo.title.toString();
		String tb = b.aInfo.title == null ? "" : b.aInfo.title.toString();
		return ta.compareTo(tb);
	}
}
