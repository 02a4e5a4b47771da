/*
 * Pairs a hook to run before showing with one to run after; implementers supply both.
 */
package com.lenovo.launcher.category.classification;

public interface AppCategoryBehavior {
	void beforeShowBehavior();

	void afterShowBehavior();

}
