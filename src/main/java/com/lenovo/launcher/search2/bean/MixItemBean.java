/*
 * Item bean for entries classified as "joke" or "4": it is built from JSON or a Parcel through
 * BaseItemBean, names itself with a "Joke_" prefix and uses the mix sub-item layout.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.launcherhdmarket.R;

import org.json.JSONObject;

@ItemClassify(types = {"joke", "4"})
public class MixItemBean extends BaseItemBean {
    private static final String PREFIX = "Joke_";

    public MixItemBean(JSONObject jsObj) {
        super(jsObj);
    }

    protected MixItemBean(Parcel in) {
        super(in);
    }

    @Override
    public CharSequence getItemName() {
        return PREFIX + title;
    }

    @Override
    public int getViewResourceId() {
        return R.layout.search_custom_sub_item_mix;
    }

    @Override
    public boolean isInvalid() {
        // The item is invalid only when both desc and url are empty, so an item with text but no
        // url still counts as valid.
        return TextUtils.isEmpty(desc) && TextUtils.isEmpty(url);
    }

    // The creator is typed for FindItemBeanWrapper, but both of its methods return MixItemBean.
    public static final Parcelable.Creator<FindItemBeanWrapper> CREATOR = new Parcelable.Creator<FindItemBeanWrapper>() {
        @Override
        public MixItemBean createFromParcel(Parcel in) {
            return new MixItemBean(in);
        }

        @Override
        public MixItemBean[] newArray(int size) {
            return new MixItemBean[size];
        }
    };
}
