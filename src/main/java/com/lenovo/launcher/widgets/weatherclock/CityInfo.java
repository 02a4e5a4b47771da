package com.lenovo.launcher.widgets.weatherclock;

/**
 * A city of the cities table: its weather server id, name, descriptor (the province), whether it
 * is a hot city and whether it is the selected one.
 */
public class CityInfo {
    private String mId;
    private String mName;
    private String mDescriptor;
    private boolean mHotCity;
    /**
     * Neither constructor sets this, so a new city starts unselected.
     */
    private boolean mSelected;
    /**
     * Cache for getPinyin; null means not computed yet.
     */
    private String mPinyin;

    public CityInfo() {
    }

    public CityInfo(String id, String name, String descriptor, boolean hotCity) {
        mId = id;
        mName = name;
        mDescriptor = descriptor;
        mHotCity = hotCity;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
        // Drops the cached pinyin so the next getPinyin follows the new name.
        mPinyin = null;
    }

    public String getDescriptor() {
        return mDescriptor;
    }

    public boolean isHotCity() {
        return mHotCity;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * The spaced pinyin of the name, e.g. "BEI JING"; a name without Chinese characters is its
     * own pinyin.
     */
    public String getPinyin() {
        // Computed once and kept until setName; a null from WeatherClock.getPinyin falls back to
        // the name itself.
        if (mPinyin == null) {
            String pinyin = WeatherClock.getPinyin(mName);
            mPinyin = pinyin != null ? pinyin : mName;
        }
        return mPinyin;
    }
}
