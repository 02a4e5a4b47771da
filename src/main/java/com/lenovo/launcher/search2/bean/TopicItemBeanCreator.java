package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

/**
 * Parcelable.Creator of TopicItemBean. The bean reads itself from a parcel in a private
 * constructor, which this creator reaches by reflection.
 */
class TopicItemBeanCreator implements Parcelable.Creator<TopicItemBean> {

    @Override
    public TopicItemBean createFromParcel(Parcel source) {
        try {
            // The bean's Parcel constructor is private, so it is looked up and made accessible on
            // every call.
            Constructor<TopicItemBean> constructor = TopicItemBean.class.getDeclaredConstructor(Parcel.class);
            constructor.setAccessible(true);
            return constructor.newInstance(source);
        } catch (ReflectiveOperationException e) {
            // A missing or failing constructor becomes an unchecked error, since Creator methods
            // cannot throw checked exceptions.
            throw new IllegalStateException("can not read TopicItemBean from parcel", e);
        }
    }

    @Override
    public TopicItemBean[] newArray(int size) {
        return new TopicItemBean[size];
    }
}
