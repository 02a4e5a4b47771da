/*
 * Holds one topic entry, built either from a JSON object or from a Parcel so it can travel in
 * Intents and Bundles. writeToParcel and the private Parcel constructor must read and write the
 * same fields in the same order. isExist is never read from JSON and always starts false.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class TopicItemBean implements Parcelable {
    public CharSequence title;
    public CharSequence desc;
    public String icon;
    public String url;
    public int size;
    public String pkg;
    public int type;
    public boolean isExist;

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new TopicItemBeanCreator();
    /**
     * These are the values defined for the type field, which is read from the JSON key "type".
     */
    public static final int TOPIC_TYPE_APP   = 0x00;
    public static final int TOPIC_TYPE_GAME  = 0x01;
    public static final int TOPIC_TYPE_PIC   = 0x02;
    public static final int TOPIC_TYPE_BOOK  = 0x03;

    private TopicItemBean() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side without the other corrupts every field after it.
     */
    private TopicItemBean(Parcel parcel) {
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        desc = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        icon = parcel.readString();
        url = parcel.readString();
        size = parcel.readInt();
        pkg = parcel.readString();
        type = parcel.readInt();
        // The boxed Boolean is turned into a string and parsed, so "true" gives true and a null
        // value gives false.
        isExist = Boolean.parseBoolean(String.valueOf(parcel.readValue(Boolean.class.getClassLoader())));
    }

    /**
     * A null json leaves every field at its default: null, 0 or false. Missing keys give "" from
     * optString and 0 from optInt. The package is read from the key "pkgName".
     */
    public TopicItemBean(JSONObject json) {
        if (null != json) {
            title = json.optString("title");
            desc = json.optString("desc");
            icon = json.optString("icon");
            url = json.optString("url");
            size = json.optInt("size");
            pkg = json.optString("pkgName");
            type = json.optInt("type");
            isExist = false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * An entry counts as invalid when pkg is null or empty, which includes JSON that had no
     * "pkgName" key.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(pkg);
    }

    @Override
    public String toString() {
        return "TopicItemBean{" +
               "title=" + title +
               ", desc=" + desc +
               ", icon='" + icon + '\'' +
               ", url='" + url + '\'' +
               ", size=" + size +
               ", pkg='" + pkg + '\'' +
               ", type=" + type +
               ", isExist=" + isExist +
               '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // TextUtils.writeToParcel keeps any styling spans on title and desc, which
        // CHAR_SEQUENCE_CREATOR restores on the other side.
        TextUtils.writeToParcel(title, parcel, i);
        TextUtils.writeToParcel(desc, parcel, i);
        parcel.writeString(icon);
        parcel.writeString(url);
        parcel.writeInt(size);
        parcel.writeString(pkg);
        parcel.writeInt(type);
        // writeValue boxes the boolean, and the Parcel constructor reads it back with readValue.
        parcel.writeValue(isExist);
    }
}
