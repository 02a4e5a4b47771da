/*
 * Maps package names to app categories through a native classifier library, then turns the
 * category index into a label or a folder name. The first getInstance call picks an ABI folder
 * from the CPU reported by Build and /proc/cpuinfo, copies that folder's library out of the
 * assets, and loads it before it publishes the singleton. Each lookup hashes the package names
 * with String.hashCode and passes them, with the category file path from CategoryInit, to the
 * native getAllAppsCategory. Results below zero or at or above the last index are forced to that
 * last index. getCategoryString and generateFolderName then build text from the index.
 */
package com.lenovo.launcher.category.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.networksdk.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CategoryQuery {
    /**
     * Category index of the game entry, position 0 in DEFAULT_INDEX_OF_DB, CATEGORY_STRING and
     * CATEGORY_SHORT_STRING.
     */
    public static final int gameCategoryId = 0;

    private static String logTag = CategoryQuery.class.getSimpleName();
    /**
     * Volatile so that a thread which sees a non-null value in getInstance's unlocked check also
     * sees a fully built object.
     */
    private static volatile CategoryQuery instance = null;

    private CategoryQuery() {
    }

    public static enum CPU_TYPE {
        UNKNOWN_TYPE,
        ARMV5_CPU_TYPE,
        ARMV6_CPU_TYPE,
        ARMV7_CPU_TYPE,
        X86_CPU_TYPE
    }

    /**
     * Equals the last index of DEFAULT_INDEX_OF_DB, which has 11 entries, so it is the fallback
     * value the lookup methods use for unknown or out-of-range results.
     */
    public static int DEFAULTINDEX = 10; // (DEFAULT_INDEX_OF_DB.length - 1)

    /**
     * Position 7 in the category arrays, the entry that CATEGORY_STRING maps to
     * R.string.category_system.
     */
    public static int DEFAULTSYSTEMINDEX = 7;

    // default category database
    public static final String[] DEFAULT_INDEX_OF_DB = { "游戏", "休闲阅读", "交通导航", "新闻资讯", "生活服务", "社交通讯",
            "影音图像", "系统应用", "办公理财","教育学习","更多应用"};

    // old default category database
    public static final String[] OLD_DEFAULT_INDEX_OF_DB = { "阅读教育", "系统工具",
            "通讯社交", "影音娱乐", "生活地图", "办公商务", "其它" };

    /**
     * Must stay index-aligned with DEFAULT_INDEX_OF_DB and CATEGORY_SHORT_STRING, because
     * getCategoryString uses one index for all three arrays.
     */
    public static final int[] CATEGORY_STRING = { R.string.category_game,
            R.string.category_leisure_reading,
            R.string.category_traffic_navigation, R.string.category_news,
            R.string.category_life_service, R.string.category_social_contact,
            R.string.category_entertainment_video, R.string.category_system,
            R.string.category_business_finance,
            R.string.category_education_learn, R.string.category_other };

    public static final int[] CATEGORY_SHORT_STRING = {
            R.string.category_game_short_mode,
            R.string.category_leisure_reading_short_mode,
            R.string.category_traffic_navigation_short_mode,
            R.string.category_news_short_mode,
            R.string.category_life_service_short_mode,
            R.string.category_social_contact_short_mode,
            R.string.category_entertainment_video_short_mode,
            R.string.category_system_short_mode,
            R.string.category_business_finance_short_mode,
            R.string.category_education_learn_short_mode,
            R.string.category_other_short_mode };

    // cpu type
    private static String getCpuInfo() {
        String cpuinfo = "";
        LogUtil.d(logTag, "CPU_ABI=" + Build.CPU_ABI.toString());
        // An x86 ABI returns the marker "Intel" without reading /proc, and getCpuType maps that
        // marker to X86_CPU_TYPE.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            cpuinfo = "Intel";
            return cpuinfo;
        }
        try {
            // Only the first 1024 bytes are read in a single call, so matching in getCpuType can
            // only use text near the start of /proc/cpuinfo.
            byte[] bytes = new byte[1024];
            RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
            reader.read(bytes);
            String ABIinfo = new String(bytes);
            // The buffer is zero-filled past the bytes actually read, so the text is cut at the
            // first NUL to drop that padding.
            int index = ABIinfo.indexOf(0);
            if (index != -1) {
                cpuinfo = ABIinfo.substring(0, index);
            } else {
                cpuinfo = ABIinfo;
            }
            reader.close();
        } catch (IOException e) {
            // A read failure leaves cpuinfo empty, which getCpuType treats as UNKNOWN_TYPE, so
            // loadNativeLibrary falls back to the mips folder.
            e.printStackTrace();
        }
        return cpuinfo;
    }
    
    // check whether the package belongs to the named category
    public static boolean appsQueryCategory(String packageName,String categoryNameString){
        boolean ret = false;
        CategoryQuery mCatgQuery = getInstance();
        String categorystring = null;
        // A null category name returns false without querying the native library.
        if(categoryNameString != null){
            // A null context makes getCategoryString return the entry from DEFAULT_INDEX_OF_DB
            // rather than a localized resource. The comparison below is therefore against those
            // built-in names, ignoring case.
            categorystring = mCatgQuery.getAppsCategoryByPackageName(null, packageName);
            if ((null != categorystring) && (categorystring.equalsIgnoreCase(categoryNameString))) {
                ret = true;
            }
        }
        
        LogUtil.d(logTag, LogUtil.getLineInfo() + "ret=" + ret + ";categorystring=" + categorystring);
        return ret;
    }

    private static CPU_TYPE getCpuType() {
        String cpuABI = getCpuInfo();
        CPU_TYPE targetCpuType = CPU_TYPE.UNKNOWN_TYPE;

        // The checks run in order and the first match wins, so text containing both "ARMv5" and
        // "ARMv7" is classed as ARMv5.
        if (cpuABI.contains("ARMv5")) {
            targetCpuType = CPU_TYPE.ARMV5_CPU_TYPE;
        } else if (cpuABI.contains("ARMv6")) {
            targetCpuType = CPU_TYPE.ARMV6_CPU_TYPE;
        } else if (cpuABI.contains("ARMv7")) {
            targetCpuType = CPU_TYPE.ARMV7_CPU_TYPE;
        } else if (cpuABI.contains("Intel")) {
            targetCpuType = CPU_TYPE.X86_CPU_TYPE;
        }

        return targetCpuType;
    }

    private static void loadNativeLibrary() {
        FileOutputStream fos = null;
        String path = "mips";
        CPU_TYPE thisCpuType = getCpuType();

        // ARMv5 and ARMv6 share the armeabi build. An unknown CPU falls through to mips, the same
        // value path starts with.
        switch (thisCpuType) {
        case ARMV5_CPU_TYPE:
        case ARMV6_CPU_TYPE:
            path = "armeabi";
            break;
        case ARMV7_CPU_TYPE:
            path = "armeabi-v7a";
            break;
        case X86_CPU_TYPE:
            path = "x86";
            break;
        case UNKNOWN_TYPE:
        default:
            path = "mips";
        }
        
        Context context = LauncherAppState.getInstance().getContext();
        // getDir creates the app-private "libs" directory if needed. The library is copied there
        // because System.load needs a file path and cannot read from inside the assets.
        File tempfile = context.getDir("libs", Context.MODE_PRIVATE);
        File soFile = new File(tempfile, "libclassfication-jni.so");
        LogUtil.d(logTag, LogUtil.getLineInfo() + "dir=" + tempfile.getPath() + ";soFile=" 
            + soFile.getAbsolutePath());
        AssetManager asset = context.getAssets();
        InputStream is = null;
        int count = 0;
        try {
            is = asset.open(path + "/" + "libclassfication-jni.so");
            // The copy overwrites any existing file on each run, so the loaded library always
            // matches the asset for the detected ABI.
            fos = new FileOutputStream(soFile);
            byte[] buffer = new byte[1024];
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            // Runs only after the copy has been flushed and closed, so the loader never reads a
            // partial file.
            System.load(soFile.getAbsolutePath());
            LogUtil.d(logTag, LogUtil.getLineInfo() + "path=" + path);
        } catch (Exception e) {
            // copy and load failures are ignored
        } finally {
            // The input stream is closed in finally so it is released even when opening the output
            // file or loading the library throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static CategoryQuery getInstance() {
        // The null check is repeated inside the lock, and the instance is published only after
        // the library load, so the library is loaded once and before any caller sees the instance.
        if (instance == null) {
        	synchronized (CategoryQuery.class) {
        		if (instance == null) {
                    loadNativeLibrary();
                    instance = new CategoryQuery();
                }
			}
        }
        return instance;
    }

    public String generateFolderName(Context context, String src,
            String dst) {
        String name = null;
        if (src == null || dst == null) {
            return name;
        }
        // Auto generate a folder name.
        int statesrc = 0;
        int dststate = 0;

        StringBuilder foldername = new StringBuilder();

        // Index of the last "more apps" entry. A side in that category gives way to the other
        // side's name.
        int othercate = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
        CategoryQuery mCatgQuery = CategoryQuery.getInstance();
        statesrc = mCatgQuery.getAppsCategoryByPackage(null, src);
        // If both packages are the same, the second native lookup is skipped and the source result
        // is reused.
        if (!src.equals(dst)) {
            dststate = mCatgQuery.getAppsCategoryByPackage(null, dst);
        } else {
            dststate = statesrc;
        }
        LogUtil.d(logTag, "generateFolderName scate=" + statesrc + ";dcate="
                + dststate + ";spn=" + src + ";dpn=" + dst);

        // Worked example: source 0 and destination 3 reach the statesrc != dststate branch and
        // give the short game label, the folder_name_connect string, then the short news label.
        // Source 10 and destination 3 give only the full news label.
        if (statesrc == othercate && dststate == othercate) {
            foldername.append(getCategoryString(context, othercate, false));
        } else if (statesrc == othercate) {
            foldername.append(getCategoryString(context, dststate, false));
        } else if (dststate == othercate) {
            foldername.append(getCategoryString(context, statesrc, false));
        } else if (statesrc != dststate) {
            String statesrcstr = getCategoryString(context, statesrc, true);
            String dststatestr = getCategoryString(context, dststate, true);
            foldername.append(statesrcstr);
            foldername.append(context.getString(R.string.folder_name_connect));
            foldername.append(dststatestr);
        } else {
            foldername.append(getCategoryString(context, statesrc, false));
        }

        name = foldername.toString();
        return name;
    }

    /**
     * Implemented by the library that getInstance loads. If that load failed, calling this method
     * throws UnsatisfiedLinkError. Context-free callers pass a null AssetManager with dataInFile
     * true. Callers with a context pass its assets with dataInFile false.
     */
    public native int[] getAllAppsCategory(AssetManager asset,String categoryAppsMap, int[] apps , boolean dataInFile);

    /**
     * 某包名对应的分类
     *
     * @param context
     * @param packageName
     * @return category index
     */
    public int getAppsCategoryByPackage(Context context, String packageName) {
        int defaultIndexDB = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
        int result = defaultIndexDB;
        CategoryQuery mCatgQuery = CategoryQuery.getInstance();

        int[] apps = new int[1];
        int[] re = null;

        // The native side matches on String.hashCode, so two packages with the same hash get the
        // same category. A null packageName throws NullPointerException.
        apps[0] = packageName.hashCode();
        String filepath = CategoryInit.getInstance().getCategoryFilePath();
        LogUtil.d(
                logTag,
                LogUtil.getLineInfo() + "apps[0]=" + apps[0]
                        + ";begin cutime=" + System.currentTimeMillis()
                        + ";filepath=" + filepath);
        if (context != null) {
            re = mCatgQuery
                    .getAllAppsCategory(context.getAssets(), filepath, apps,false);
        } else {
            re = mCatgQuery.getAllAppsCategory(null, filepath, apps,true);
        } 
        LogUtil.d(logTag, LogUtil.getLineInfo() + "end cutime="
                + System.currentTimeMillis());
        if (null != re) {
            // Any out-of-range answer, such as 12 or -1, leaves result at the fallback index 10. A
            // null array from the native call also returns 10.
            if (re[0] < defaultIndexDB && re[0] >= 0) {
                result = re[0];
            }
            LogUtil.d(logTag, LogUtil.getLineInfo() + "re[0]=" + re[0]
                    + ";reslut=" + result);
        }
        return result;
    }
    
    /**
     * 某包名对应的分类名称
     *
     * @param context
     * @param packageName
     * @return category name, or null if the package is not found
     */
    public String getAppsCategoryByPackageName(Context context, String packageName) {
        int defaultIndexDB = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
        int result = defaultIndexDB;
        CategoryQuery mCatgQuery = CategoryQuery.getInstance();

        int[] apps = new int[1];
        int[] re = null;

        apps[0] = packageName.hashCode();
        String filepath = CategoryInit.getInstance().getCategoryFilePath();
        if (context != null) {
            re = mCatgQuery
                    .getAllAppsCategory(context.getAssets(), filepath, apps,false);
        } else {
            re = mCatgQuery.getAllAppsCategory(null, filepath, apps,true);
        } 
        if (null != re) {
            // Index 10 fails getCategoryString's cate < categoryCount check, so a package with no
            // known category yields an empty string here.
            if (re[0] < defaultIndexDB && re[0] >= 0) {
                result = re[0];
            }
            // Only a null native result returns null. Every answered lookup returns a string,
            // which may be empty.
            return getCategoryString(context, result, false);
        }else{
        	LogUtil.d(logTag, LogUtil.getLineInfo() + "not match in outbin packageName="+packageName+"; apps[0]=" + apps[0]);
        }
        return null;
    }

    public int[] getAppsCategoryByPackageNames(Context context,
            String[] packageNames) {
        String filepath = CategoryInit.getInstance().getCategoryFilePath();
        LogUtil.d(logTag, LogUtil.getLineInfo() + "begin cutime="
                + System.currentTimeMillis() + ";filepath=" + filepath);
        int defaultIndexDB = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
        CategoryQuery mCatgQuery = CategoryQuery.getInstance();
        int len = packageNames.length;
        int[] pacs = new int[len];

        for (int i = 0; i < len; ++i) {
            // Hashes are passed in the same order as the names, and the result is read back by the
            // same position.
            pacs[i] = packageNames[i].hashCode();
        }
        int[] re = null;
        if (context != null) {
            re = mCatgQuery
                    .getAllAppsCategory(context.getAssets(), filepath, pacs,false);
        } else {
            re = mCatgQuery.getAllAppsCategory(null, filepath, pacs,true);
        }
        LogUtil.d(logTag, LogUtil.getLineInfo() + "end cutime="
                + System.currentTimeMillis());
        if (null != re) {
            for (int i = 0; i < len; ++i) {
                // Clamps the native array in place. For example, [2, 15, -1] becomes [2, 10, 10].
                if (re[i] >= defaultIndexDB || re[i] < 0) {
                    re[i] = defaultIndexDB;
                }
            }
            LogUtil.d(logTag, LogUtil.getLineInfo()
                    + "getAppsCategoryByPackageNames end");
        }

        else {
            // When the native call returns null, the result has one element whatever the number of
            // names, so callers must not assume one entry per package.
            re = new int[] { defaultIndexDB };
        }

        return re;
    }

    public String getCategoryString(Context context, int cate, boolean shortString) {
        String string = null;
        int categoryCount = CategoryQuery.DEFAULT_INDEX_OF_DB.length - 1;
        // The valid range is 0 to 9. The last index, 10, and any other value give an empty string.
        if (cate >= 0 && cate < categoryCount) {
            if (shortString) {
                if (context != null) {
                    string = context.getResources().getString(
                            CATEGORY_SHORT_STRING[cate]);
                } else {
                    string = DEFAULT_INDEX_OF_DB[cate];
                    // Without a context, the short form is the first half of the default name: a
                    // 4-character name keeps 2 characters and a 2-character name keeps 1.
                    string = string.substring(0, string.length()/2);
                }
            } else {
                if (context != null) {
                    string = context.getResources().getString(
                            CATEGORY_STRING[cate]);
                } else {
                    string = DEFAULT_INDEX_OF_DB[cate];
                }
            }
        } else {
            string = "";
        }
        return string;
    }

}
