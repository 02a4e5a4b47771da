/*
 * Bare item info whose only distinguishing state is item type 999.
 */
package com.lenovo.launcher;

public class SpecialItemInfo extends ItemInfo
{
    public SpecialItemInfo()
    {
        itemType = 999;
    }
}
