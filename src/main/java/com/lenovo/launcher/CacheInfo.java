/*
 * Holds where a launcher item sits (container, screen and cell) together with its intent and
 * title, copied from another CacheInfo or from a ShortcutInfo. Equality and hashing look only at
 * the intent's component, so that a cache can key entries by it. onAddToDatabase and
 * updateValuesWithCoordinates write fields into ContentValues under fixed column names.
 */
package com.lenovo.launcher;

import android.content.ContentValues;
import android.content.Intent;

public class CacheInfo {
    /**
     * Marks an id, container, screen or cell as not set.
     */
    public static final int NO_ID = -1;
    public long id = NO_ID;
    public long container = NO_ID;
    public long screen = NO_ID;
    public int cellX = NO_ID;
    public int cellY = NO_ID;
    public Intent intent;
    public CharSequence title;
    public long modified;
    
    public CacheInfo() {

    }
    
    public CacheInfo(CacheInfo info) {
        this.id = info.id;
        this.container = info.container;
        this.screen = info.screen;
        this.cellX = info.cellX;
        this.cellY = info.cellY;
        this.title = info.title;
        this.intent = info.intent;
        this.modified = info.modified;
    }
    
    /**
     * Sets modified to the current time, while the copy constructor keeps the source's value.
     */
    public CacheInfo(ShortcutInfo info) {
        this.id = info.id;
        this.container = info.container;
        this.screen = info.screenId;
        this.cellX = info.cellX;
        this.cellY = info.cellY;
        this.title = info.title;
        this.intent = info.intent;
        this.modified = System.currentTimeMillis();
    }
    
    public boolean filterIntentEquals(CacheInfo other){
        if (other == null) {
            return false;
        }
        return filterIntentEquals(other.intent);
    }
    
    /**
     * Both intents must be non-null. The == test covers two null components, so the fallback
     * branch only runs when this component is null and the other is not, and then returns false.
     */
    public boolean filterIntentEquals(Intent other) {
    	return other != null && intent != null && 
    		(intent.getComponent() == other.getComponent() 
    				|| (intent.getComponent() != null ? 
    						intent.getComponent().equals(other.getComponent()) 
    						: other.getComponent().equals(intent.getComponent())));
    }

    public int filterIntentHashCode() {
        return filterIntentHashCode(intent);
    }
    
    /**
     * Uses the component's hash, or 0 when the intent or its component is null, so every
     * component-less intent gets key 0.
     */
    public static int filterIntentHashCode(Intent intent) {
        int result = 0;
        if ((intent != null) && (intent.getComponent() != null)) {
        	result += intent.getComponent().hashCode();
        }
    	return result;
    }
    
    /**
     * A missing title or intent is stored as null. The intent is serialized with toUri(0). id and
     * modified are not written.
     */
    public void onAddToDatabase(ContentValues values) {
        String titleStr = null;
        if (title != null) {
            titleStr = title.toString();
        }
        values.put("title", titleStr);
        String uri = null;
        if (intent != null) {
            uri = intent.toUri(0);
        }
        values.put("intent", uri);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
    }
    
    /**
     * One day in milliseconds: 60*60*24*1000 = 86,400,000.
     */
    public static final long OUT_OF_DATE_DELTA = 60*60*24*1000l;
    
    /**
     * Writes the given coordinates rather than this object's fields and leaves the object
     * unchanged.
     */
    public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {

        values.put("cellX", cellX);
        values.put("cellY", cellY);
    }
    
    public static int filterIntentHashCode(ShortcutInfo info) {
        return filterIntentHashCode(info == null ? null : info.intent);
    }
    
    /**
     * Leaves out id, intent and modified.
     */
    public String toString() {
    	StringBuilder fullString = new StringBuilder();
    	fullString.append("title-------").append(title);
    	fullString.append("\n container--------").append(container);
    	fullString.append("\n screen--------").append(screen);
    	fullString.append("\n cellX--------").append(cellX);
    	fullString.append("\n cellY--------").append(cellY).append("\n\n");
    	return fullString.toString();
    	}
}
