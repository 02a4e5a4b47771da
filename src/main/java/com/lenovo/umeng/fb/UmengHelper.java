/*
 * Sends launcher analytics events to Umeng through MobclickAgent, each as an event id with a
 * one-entry attribute map. Every method first calls canSendToUmeng and sends nothing unless the
 * device language is Chinese.
 */
package com.lenovo.umeng.fb;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

public class UmengHelper {

    public static boolean mIsNewVersion = false;

    /**
     * The duration goes under the "__ct__" key as a decimal string, e.g. 1500 becomes "1500".
     */
    public static void onPageCommit(Context context, String pageId, long duration) {

        if(!canSendToUmeng(context)) return;

        HashMap<String, String> map_value = new HashMap<String, String>();

        map_value.put("__ct__", String.valueOf(duration));

        MobclickAgent.onEvent(context, pageId, map_value);
    }

    public static void onSwitchCommit(Context context, String switchId, String value) {
        if(!canSendToUmeng(context)) return;

        HashMap<String, String> map_value = new HashMap<String, String>();
        map_value.put("switch", value);
        MobclickAgent.onEvent(context, switchId, map_value);
    }

    /**
     * Attribute keys that bucket a text length; every length above six shares one key.
     */
    public static final String LENGTH_1 = "Length_1";
    public static final String LENGTH_2 = "Length_2";
    public static final String LENGTH_3 = "Length_3";
    public static final String LENGTH_4 = "Length_4";
    public static final String LENGTH_5 = "Length_5";
    public static final String LENGTH_6 = "Length_6";
    public static final String LENGTH_OVER_6 = "Length_Over_6";

    /**
     * Always reports under FIND_SEARCH_TEXT; count only picks the attribute key, e.g. 3 gives
     * Length_3 and 9 gives Length_Over_6. Counts of zero or below also fall to the default,
     * Length_Over_6.
     */
    public static void onSearchTextCommit(Context context, int count, String value) {
        if (!canSendToUmeng(context)) return;

        String eventId = null;

        switch (count) {
            case 1:
                eventId = LENGTH_1;
                break;
            case 2:
                eventId = LENGTH_2;
                break;
            case 3:
                eventId = LENGTH_3;
                break;
            case 4:
                eventId = LENGTH_4;
                break;
            case 5:
                eventId = LENGTH_5;
                break;
            case 6:
                eventId = LENGTH_6;
                break;

            default:
                eventId = LENGTH_OVER_6;
                break;

        }

        HashMap<String, String> map_value = new HashMap<String, String>();
        map_value.put(eventId,value);

        MobclickAgent.onEvent(context, UmengUserEventIDs.FIND_SEARCH_TEXT, map_value);
    }

    /**
     * Same bucketing as onSearchTextCommit, but reported under HIDING_APP_CONTENT.
     */
    public static void onHidingAppCommit(Context context, int count, String value) {
        if (!canSendToUmeng(context)) return;

        String eventId = null;

        switch (count) {
            case 1:
                eventId = LENGTH_1;
                break;
            case 2:
                eventId = LENGTH_2;
                break;
            case 3:
                eventId = LENGTH_3;
                break;
            case 4:
                eventId = LENGTH_4;
                break;
            case 5:
                eventId = LENGTH_5;
                break;
            case 6:
                eventId = LENGTH_6;
                break;

            default:
                eventId = LENGTH_OVER_6;
                break;

        }

        HashMap<String, String> map_value = new HashMap<String, String>();
        map_value.put(eventId,value);

        MobclickAgent.onEvent(context, UmengUserEventIDs.HIDING_APP_CONTENT,map_value);
    }

    /**
     * True when the language code ends with "zh", e.g. "zh" for any Chinese locale; "en" gives
     * false.
     */
    public static boolean canSendToUmeng(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        return currentLocale.getLanguage().endsWith("zh");
    }
}
