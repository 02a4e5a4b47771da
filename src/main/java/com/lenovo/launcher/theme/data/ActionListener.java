/*
 * Callback for a finished list load and for an item being applied.
 */
package com.lenovo.launcher.theme.data;

import java.util.List;

public interface ActionListener<E> {

	void onLoaded(List<E> loadedList);
	
	void onApplyed(E applyed);
}
