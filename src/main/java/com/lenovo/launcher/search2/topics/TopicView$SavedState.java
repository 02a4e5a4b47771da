/*
 * Carries TopicView's locked, initialized and items-visible flags through instance-state saves,
 * writing them after the superclass state and reading them back in that same order.
 */
package com.lenovo.launcher.search2.topics;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState {
        boolean savedLocked;
        boolean savedInitialized;
        boolean savedItemsVisible;

        public static final Parcelable.Creator CREATOR =
                new SavedStateCreator();

        SavedState(Parcelable superState) {
            super(superState);
        }


        public SavedState(Parcel in) {
            super(in);
            // Each flag is written as a boxed Boolean and read back through its string form, so a
            // null value reads as "null" and parses to false.
            savedLocked = Boolean.parseBoolean(String.valueOf(in.readValue(Boolean.class.getClassLoader())));
            savedInitialized = Boolean.parseBoolean(String.valueOf(in.readValue(Boolean.class.getClassLoader())));
            savedItemsVisible = Boolean.parseBoolean(String.valueOf(in.readValue(Boolean.class.getClassLoader())));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(savedLocked);
            dest.writeValue(savedInitialized);
            dest.writeValue(savedItemsVisible);
        }
    }
