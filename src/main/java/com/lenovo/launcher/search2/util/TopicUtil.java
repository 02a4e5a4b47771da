/*
 * Static helpers for the search screens. Stream reading, size and count formatting, punctuation
 * conversion, a fade-in animation and an app-type check are self-contained. The update-time calls
 * forward to AppUtil or RichUtil. The view, creator and item factory calls go through one shared
 * TopicIntegrationManager kept in a static field, so initTopicIntegrationManager must run before
 * any of them.
 */
package com.lenovo.launcher.search2.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.launcher.search2.app.AppUtil;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.rich.RichUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class TopicUtil {
    
    /**
     * Byte multipliers used by convertApkSize; KB also sizes the 1024-byte read buffer in
     * readContentFromStream.
     */
    private static final long KB = 1024;
    private static final long MB = KB*1024;
    private static final long GB = MB*1024;
    private static final long B = 1;
    
    /**
     * Set by initTopicIntegrationManager and nulled by destroyTopicIntegrationManager; createView,
     * createBackgroundView, chooseCreator, createItemWithType and convertOldType2New dereference
     * it, so they throw NullPointerException before init or after destroy.
     */
    private static TopicIntegrationManager sTopicManager; 
    
    public static void initTopicIntegrationManager(Context context) {
        sTopicManager = TopicIntegrationManager.getInstance(context);
    }
    
    @Deprecated
    public static void destroyTopicIntegrationManager() {
        // Throws NullPointerException if called before init or called twice, because the field is
        // already null.
        sTopicManager.clear();
        sTopicManager = null;
    }
    
    /**
     * isApp picks the time stored by AppUtil; any other topic uses the time stored by RichUtil.
     */
    public static String getTopicLastUpdateTime(Context context, boolean isApp) {
        if (isApp) {
            return AppUtil.getTopicAppLastUpdateTime(context);
        }
        return RichUtil.getTopicLastUpdateTime(context);
    }

    public static void saveTopicLastVersion(Context context, int version) {
        RichUtil.saveTopicLastVersion(context, version);
    }

    public static void saveTopicLastUpdateTime(Context context, String time) {
        RichUtil.saveTopicLastUpdateTime(context, time);
    }

    public static void setForceUpdateTopics(Context context) {
        RichUtil.setForceUpdateTopics(context);
    }
    
    /**
     * Reads the stream to its end, however the data arrives, and decodes it as UTF-8. Returns
     * null on any exception and always closes the stream.
     */
    public static String readContentFromStream(InputStream in) {
        String topicJsonContent = null;
        BufferedInputStream bfin = null;
        try {
            bfin = new BufferedInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[(int) KB];
            int len;
            // read returns -1 only at end of stream, and each chunk is copied with its actual
            // length, so short reads never copy stale buffer bytes.
            while ((len = bfin.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            topicJsonContent = EncodingUtils.getString(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedInputStream also closes the wrapped stream, so the caller's
            // stream is closed on success and on failure.
            safeCloseStream(bfin);
        }
        return topicJsonContent;
    }
    
    /**
     * Accepts null and swallows IOException after printing it, so it can be called from finally
     * blocks without another try.
     */
    public static void safeCloseStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the largest unit with at least one whole unit and truncates the rest: 1,572,864 bytes
     * is 1 MB, giving "1 M", and 1023 bytes gives "1023 b". Negative sizes never divide to above
     * zero, so they reach the last branch and become "0 b".
     */
    public static String convertApkSize(long sizeOfByte) {
        
        String apkSize = "0";
        
        if ((sizeOfByte / GB) > 0) {            
            apkSize = String.valueOf(sizeOfByte / GB);
            apkSize = apkSize + " G";
        } else if ((sizeOfByte / MB) > 0) {            
            apkSize = String.valueOf(sizeOfByte / MB);
            apkSize = apkSize + " M";
        } else if ((sizeOfByte / KB) > 0) {           
            apkSize = String.valueOf(sizeOfByte / KB);
            apkSize = apkSize + " K";
        } else {
            if (sizeOfByte < 0) {
                sizeOfByte = 0;
            }
            apkSize = String.valueOf(sizeOfByte);
            apkSize = apkSize + " b";
        }
        
        return apkSize;
    }
    
    /**
     * Integer division truncates, so 25,000 gives "2 万", 3,500 gives "3 千" and 999 stays "999";
     * negative counts fall through to the plain number.
     */
    public static String convertApkDownloadCount(int downloadCount) {
        
        String formatDownloadCount;
        
        int tenThousands = downloadCount/10000;
        int thousands = downloadCount/1000;
        
        if (tenThousands > 0) {
            formatDownloadCount = tenThousands + " 万";
        } else if (thousands > 0) {
            formatDownloadCount = thousands + " 千";
        } else {
            formatDownloadCount = downloadCount + "";
        }
        
        return formatDownloadCount;
    }
    
    public static void viewFadeIn(View view) {
        // Alpha is reset to 0 first so the animation always starts fully transparent, even if the
        // view was already visible; it then runs for the platform's short animation duration.
        view.setAlpha(0f);
        view.animate().alpha(1).setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }
    
    public static View createView(FindItemBeanWrapper item, LayoutInflater layoutInflater) {
        return sTopicManager.createViewWithItem(item, layoutInflater);
    }
    
    public static View createBackgroundView(FindItemBeanWrapper item, LayoutInflater layoutInflater) {
        return sTopicManager.createBackgroundViewWithItem(item, layoutInflater);
    }
    
    public static Parcelable.Creator<FindItemBeanWrapper> chooseCreator(String itemType) {
        return sTopicManager.getItemBeanCreatorWithType(itemType);
    }
    
    public static FindItemBeanWrapper createItemWithType(String itemType, JSONObject json) {
        return sTopicManager.createItemBeanWithType(itemType, json);
    }
    
    public static String convertOldType2New(String oldType) {
        return sTopicManager.convertOldType2New(oldType);
        
    }
    
    /**
     * Regex replacements, applied in order, that map full-width punctuation to ASCII. Curly double
     * quotes first become a straight double quote, and the last step turns every double quote into
     * a single quote, so “abc” ends as 'abc'. A null text throws NullPointerException.
     */
    public static String convertChineseTextPunctuation(String text) {
        return text.replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("，", ",")
                .replaceAll("。", ".")
                .replaceAll("～", "~")
                .replaceAll("~", "~")
                .replaceAll("、", ".")
                .replaceAll("？", "?")
                .replaceAll("！", "!")
                .replaceAll("：", ":")
                .replaceAll("；", ";")
                .replaceAll("\\“", "\"")
                .replaceAll("\\”", "\"")
                .replaceAll("\\‘", "'")
                .replaceAll("\\’", "'")
                .replaceAll("\"", "\'");
    }
    
    public static int getViewPagerOffscreenLimit(Context context) {
        final int defaultCachePercent = 7;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int mb = 1 << 20;
        boolean isLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        // The large memory class is read only when the manifest requests a large heap and the API
        // level is Honeycomb or later; otherwise the standard memory class in MB is kept.
        if (isLargeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = am.getLargeMemoryClass();
        }
        // 1/7 of available memory
        int cacheSize = memoryClass * mb/defaultCachePercent;
        return 0;
    } 
    
    /**
     * TextUtils.equals accepts null, so a null type returns false; the names app, game and book
     * and the codes "0", "1" and "3" match, while "2" does not.
     */
    public static boolean isAppItemType(String type) {
        return TextUtils.equals("app", type) 
                || TextUtils.equals("game", type) || TextUtils.equals("book", type)
                || TextUtils.equals("0", type) || TextUtils.equals("1", type)
                || TextUtils.equals("3", type);
    }

}
