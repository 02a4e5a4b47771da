/*
 * Supplies a new default ItemInfo each time createItemInfo is called.
 */
package com.lenovo.launcher;

public class WidgetOthers {
	public ItemInfo createItemInfo(){
		return new ItemInfo();
	}

}
