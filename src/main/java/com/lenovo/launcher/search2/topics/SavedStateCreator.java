/*
 * Rebuilds a saved state from its parcel through the SavedState constructor, and makes typed
 * arrays of it, as Parcelable unpacking needs.
 */
package com.lenovo.launcher.search2.topics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of the saved state of a TopicView.
 */
class SavedStateCreator implements Parcelable.Creator<SavedState> {

    @Override
    public SavedState createFromParcel(Parcel source) {
        return new SavedState(source);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
