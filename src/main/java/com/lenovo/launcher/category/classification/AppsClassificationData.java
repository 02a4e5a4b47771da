/*
 * Single-method contract for supplying a category map, implemented by AppsClassficationJNI.
 */
package com.lenovo.launcher.category.classification;

import java.util.Map;

public abstract interface AppsClassificationData
{
	public abstract Map getCategoryApps();
}
