package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  bean to hold all items of a topic
 *  {
 "title": "这个 Topic 的名字",
 "type": "old style type, converted when type_ext is missing",
 "type_ext": "type of the topic, also used for items without their own type_ext",
 "desc": "description of the topic",
 "icon": "icon of the topic",
 "width": int,
 "height": int,
 "defend": true or false,
 "items": []
 }
 * </pre>
 */
public class TopicBean implements Parcelable {
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String TYPE_EXT = "type_ext";
    private static final String DESC = "desc";
    private static final String ICON = "icon";
    private static final String DEFEND = "defend";
    private static final String ITEMS = "items";
    private static final String WIDTH = "width";
    private static final String HEIGHT  = "height";

    public List<FindItemBeanWrapper> topicItemList = new ArrayList<>();
    // 0 - 540   => 480w,  540 - infinity  => 1080w
    private static final int DIVIDER = 540;

    public CharSequence time;
    public CharSequence title;
    @Deprecated
    public String type;
    public String type_ext;
    public CharSequence desc;
    public CharSequence icon;
    public boolean defend;
    public int version;
    public int width;
    public int height;

    private static final String ICON_WIDTH_480 = "480w";
    private static final String ICON_WIDTH_1080 = "1080w";
    private static final String REG_DIMENSION = "\\d{3,4}[w,W]";
    private static final String REG_VALIDATOR = ".*" + REG_DIMENSION + ".*";

    private static String BEST_ICON_WIDTH = null;

    /**
     *
     * @param version
     * @param time
     * @param jsObj null will make all fields with default value as initial
     */
    public TopicBean(int version, CharSequence time, JSONObject jsObj) {
        this.version = version;
        this.time = time;

        // params with default value
        if (jsObj != null) {
            this.title = jsObj.optString(TITLE);
            this.type_ext = jsObj.optString(TYPE_EXT);
            // An empty type_ext falls back to the converted old "type", and both fields then hold
            // the same value.
            if (TextUtils.isEmpty(this.type_ext)) {
                this.type = TopicUtil.convertOldType2New(jsObj.optString(TYPE));
                this.type_ext = type;
            }
            this.desc = jsObj.optString(DESC);
            this.icon = jsObj.optString(ICON);
            this.width = jsObj.optInt(WIDTH);
            this.height = jsObj.optInt(HEIGHT);
            this.defend = jsObj.optBoolean(DEFEND);

            final JSONArray jsItems = jsObj.optJSONArray(ITEMS);
            if (jsItems != null) {
                final int length = jsItems.length();
                for (int i = 0; i < length; ++i) {
                    // JSON null entries are skipped, so the list can be shorter than the items
                    // array.
                    if (!jsItems.isNull(i)) {
                        JSONObject jsItemObj = jsItems.optJSONObject(i);
                        FindItemBeanWrapper bean = createSubItem(jsItemObj);
                        topicItemList.add(bean);
                    }
                }
            }
        }
    }

    private TopicBean(Parcel in) {
        version = in.readInt();
        // Fields are read in exactly the order writeToParcel writes them.
        time = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        type = in.readString();
        type_ext = in.readString();
        desc = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        icon = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // each item is read by the creator of its own type, written before it
        for (int count = in.readInt(); count > 0; --count) {
            topicItemList.add(TopicUtil.chooseCreator(in.readString()).createFromParcel(in));
        }
        width = in.readInt();
        height = in.readInt();
        defend = in.readInt() != 0;
    }

    /**
     * Mutates the list: invalid items are removed before the check, so calling this changes what
     * getItems returns.
     */
    public boolean isInvalid() {
        if (topicItemList != null) {
            // remove invalid items while iterating
            Iterator<FindItemBeanWrapper> iterator = topicItemList.iterator();
            while(iterator.hasNext()) {
                FindItemBeanWrapper item = iterator.next();
                if (item.isInvalid()) {
                    iterator.remove();
                }
            }
        }
        return isInvalidInternal();
    }

    private boolean isInvalidInternal() {
        // A defended topic stays valid even with no items.
        return !defend && (topicItemList == null || topicItemList.isEmpty());
    }

    private FindItemBeanWrapper createSubItem(JSONObject jsItemObj) {
        FindItemBeanWrapper bean;
        // An item without its own type_ext inherits the topic's, and it is written into the item
        // JSON so the item itself also sees it.
        if (jsItemObj.isNull(TYPE_EXT)) {
            try {
                jsItemObj.putOpt(TYPE_EXT, type_ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean = TopicUtil.createItemWithType(this.type_ext, jsItemObj);
        } else {
            String itemInternalTypeExt = jsItemObj.optString(TYPE_EXT);
            bean = TopicUtil.createItemWithType(itemInternalTypeExt, jsItemObj);
        }
        return bean;
    }

    public List<FindItemBeanWrapper> getItems() {
        return this.topicItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        TextUtils.writeToParcel(time, dest, flags);
        TextUtils.writeToParcel(title, dest, flags);
        dest.writeString(type);
        dest.writeString(type_ext);
        TextUtils.writeToParcel(desc, dest, flags);
        TextUtils.writeToParcel(icon, dest, flags);
        // the parcelable implementing is judged by each item's own typeExt
        dest.writeInt(topicItemList.size());
        for (FindItemBeanWrapper item : topicItemList) {
            dest.writeString(item.getItemType());
            item.writeToParcel(dest, flags);
        }
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(defend ? 1 : 0);
    }

    @Override
    public String toString() {
        return "TopicBean{" +
                "topicItemList=" + topicItemList +
                ", icon=" + icon +
                ", desc=" + desc +
                ", type='" + type + '\'' +
                ", type_ext='" + type_ext + '\'' +
                ", title=" + title +
                ", time=" + time +
                ", version=" + version +
                '}';
    }

    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };

    /*
     * picks the icon variant matching the desired width
      */
    public String getProperTopicIcon(int width) {
        String iconPath = null;
        if (icon == null) {
            iconPath = null;
        } else {
            String strIcon = icon.toString();
            // Paths without a three- or four-digit width marker are returned unchanged.
            if (!strIcon.matches(REG_VALIDATOR)) {
                LogUtil.d(getClass(), "Multi dimens icon not found, using default!");
                iconPath = strIcon;
            } else {
                // The width is cached statically on first use, so later calls with a different
                // width still get the first choice; for example 540 gives "480w" and 541 gives
                // "1080w".
                if (BEST_ICON_WIDTH == null) {
                    BEST_ICON_WIDTH = width <= DIVIDER ? ICON_WIDTH_480 :ICON_WIDTH_1080;
                }
                // Every "NNNw" run in the path is replaced, e.g. "a_720w.png" becomes "a_480w.png"
                // when the cached width is "480w".
                iconPath = strIcon.replaceAll(REG_DIMENSION, BEST_ICON_WIDTH);
            }
        }
        return iconPath;
    }
}
