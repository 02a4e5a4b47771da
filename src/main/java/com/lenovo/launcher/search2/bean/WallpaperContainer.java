/*
 * Parses a wallpaper feed JSON, holding a version, a "yyyy.MM.dd" date and a wallpapers array,
 * into a container of Wallpaper items. JSON and date parse errors are logged and produce a null
 * container. Each Wallpaper is an item bean built from JSON, from explicit fields or from a
 * Parcel. A Wallpaper can rewrite the "WxH" token in its url to one of two supported sizes; that
 * size is picked once from the first requested height and shared by every wallpaper.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.launcher.search2.util.LogUtil;
import com.lenovo.launcherhdmarket.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperContainer {
    private static final String TAG = "WallpaperContainer";
    private static final String VERSION = "version";
    private static final String DATE = "date";
    private static final String WALLPAPERS = "wallpapers";
    private static final String DATE_FORMAT = "yyyy.MM.dd";
    /**
     * Supported sizes in "widthxheight" form. findBestDimension sorts them by height, so their
     * order here does not matter.
     */
    private static final String[] SUPPORT_DIMENSIONS = {"2560x1440", "1518x854"};

    public final int version;
    public final Date date;
    public final List<Wallpaper> wallpapers;

    /**
     * Required keys are read with get*, so a missing or mistyped version, date or wallpapers key,
     * or a non-object array entry, makes the method log the error and return null rather than a
     * partial container.
     */
    public static WallpaperContainer createFromJsonObject(JSONObject jo) {
        WallpaperContainer container = null;
        try {
            final int version = jo.getInt(VERSION);
            // A local instance keeps this static method free of shared SimpleDateFormat state,
            // which is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            final Date date = sdf.parse(jo.getString(DATE));
            final JSONArray wallpaperJsArray = jo.getJSONArray(WALLPAPERS);
            final List<Wallpaper> wallpapers = new ArrayList<>();
            final int length = wallpaperJsArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject wallpaperJsObj = wallpaperJsArray.getJSONObject(i);
                wallpapers.add(Wallpaper.createFromJson(wallpaperJsObj));
            }
            container = new WallpaperContainer(version, date, wallpapers);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Json error: can not get json content");
        } catch (ParseException e) {
            LogUtil.e(TAG, "Parse error: can not parse json content");
        }
        return container;
    }

    /**
     * A malformed string is logged here and yields null. A null from createFromJsonObject is
     * passed through unchanged.
     */
    public static WallpaperContainer createFromJsonString(String json) {
        WallpaperContainer container = null;
        try {
            JSONObject obj = new JSONObject(json);
            container = createFromJsonObject(obj);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Json error: can not get json content");
        }
        return container;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Formats the date back with the same pattern it was parsed with. parse either returns a
        // Date or throws, so a parsed container always has one.
        sb.append("version:" + version + "  date:" + new SimpleDateFormat(DATE_FORMAT).format(date) + '\n');
        for (Wallpaper wallpaper : wallpapers) {
            sb.append("(" + wallpaper.toString() + ")\n");
        }
        return sb.toString();
    }

    private WallpaperContainer(int version, Date date, List<Wallpaper> wallpapers) {
        this.version = version;
        this.date = date;
        this.wallpapers = wallpapers;
    }

    @ItemClassify(types = {"pic", "2"})
    public static class Wallpaper extends BaseItemBean {
        private static final String PREFIX = "Wallpaper_";
        private static final String REG_DIMENSION = "\\d{3,4}[x,X]\\d{3,4}";
        // An int flag in which any non-zero value means default. The public four-argument
        // constructor sets it to 0.
        public int isDefault;
        // Static: filled on the first getProperWallpaper call and reused by every Wallpaper
        // afterwards, whatever size later calls pass.
        private static int[] mBestDimension;

        public static Wallpaper createFromJson(JSONObject jsObj) {
            return new Wallpaper(jsObj);
        }

        private Wallpaper(JSONObject jsObj) {
            super(jsObj);
        }

        public Wallpaper(String title, String desc, String rawPath, String time) {
            this(title, desc, rawPath, time, 0);
        }

        private Wallpaper(String title, String desc, String rawPath, String time, int isDefault) {
            this.title = title;
            this.desc = desc;
            this.url = rawPath;
            this.time = time;
            this.isDefault = isDefault;
        }

        // readFromParcel reads the base fields, then time and isDefault, in the order
        // writeToParcel writes them.
        private Wallpaper(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Parcelable.Creator<FindItemBeanWrapper> CREATOR = new Parcelable.Creator<FindItemBeanWrapper>() {
            @Override
            public Wallpaper createFromParcel(Parcel source) {
                return new Wallpaper(source);
            }

            @Override
            public Wallpaper[] newArray(int size) {
                return new Wallpaper[size];
            }
        };

        // Example: a first call with height 1080 gives sorted sizes [1518x854, 2560x1440]. Because
        // 1080 > 854, 2560x1440 is picked, so "img_1280x720.jpg" becomes "img_2560x1440.jpg". A
        // url without a token comes back unchanged.
        public String getProperWallpaper(int width, int height) {
            if (mBestDimension == null) {
                findBestDimension(width, height);
            }
            String best = stringOfDimension(mBestDimension);
            return url.replaceAll(REG_DIMENSION, best);
        }

        private void findBestDimension(int width, int height) {
            List<int[]> dimensions = new LinkedList<>();
            for (String rawDimen : SUPPORT_DIMENSIONS) {
                dimensions.add(intOfDimension(rawDimen));
            }
            Collections.sort(dimensions, new Comparator<int[]>() {
                @Override
                public int compare(int[] lhs, int[] rhs) {
                    // Sorts ascending by height (index 1), and equal heights compare as 0.
                    return lhs[1] <= rhs[1] ? lhs[1] == rhs[1] ? 0 : -1 : 1;
                }
            });

            int position = 0;
            // Moves up to the first size whose height is at least the requested height, stopping
            // at the largest size if none is. Height 800 stays on the 854 entry, while height 3000
            // ends on 2560x1440.
            while (height > dimensions.get(position)[1] && position + 1 < dimensions.size()) {
                position++;
            }

            mBestDimension = dimensions.get(position);
        }

        private int[] intOfDimension(String dimension) {
            int[] res = null;
            if (dimension != null) {
                // Splits on x, X or a comma, so "2560x1440" gives {2560, 1440}. Integer.valueOf
                // throws on non-digit parts, and here only the SUPPORT_DIMENSIONS strings reach
                // it.
                String[] wh = dimension.split("[x,X]");
                final int w = Integer.valueOf(wh[0]);
                final int h = Integer.valueOf(wh[1]);
                res = new int[]{w, h};
            }
            return res;
        }

        private String stringOfDimension(int[] dimension) {
            String res = null;
            if (dimension != null) {
                // Always uses a lowercase "x", so {1518, 854} becomes "1518x854".
                res = new StringBuilder(String.valueOf(dimension[0])).append("x").append(dimension[1]).toString();
            }
            return res;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // time and isDefault are appended after the base fields. readFromParcel must read them
            // in the same order, so the two methods have to change together.
            super.writeToParcel(dest, flags);
            dest.writeString(this.time);
            dest.writeInt(this.isDefault);
        }

        @Override
        public void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            this.time = in.readString();
            this.isDefault = in.readInt();
        }

        public boolean isDefault() {
            return this.isDefault != 0;
        }

        @Override
        public boolean isInvalid() {
            // Only a url is required; title and desc may be empty.
            return TextUtils.isEmpty(url);
        }

        @Override
        public int getViewResourceId() {
            return R.layout.search_custom_sub_item_pic;
        }

        @Override
        public CharSequence getItemName() {
            return PREFIX + title;
        }

        @Override
        public String toString() {
            return "Wallpaper{" +
                    "title='" + title + '\'' +
                    "desc='" + desc + '\'' +
                    "url='" + url + '\'' +
                    "time='" + time + '\'' +
                    ", isDefault=" + isDefault +
                    '}';
        }
    }
}
