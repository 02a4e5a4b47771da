package com.lenovo.launcher.networksdk;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SystemUtil
{

    private final static String TAG = SystemUtil.class.getSimpleName();

    private static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * 默认目录
     */
    private static final String DOWNLOAD_PATH = "lelauncher";
    public static final String SDCARD_PATH = EXTERNAL_PATH + File.separator + DOWNLOAD_PATH;
    
    public static String sInnerPath = "/storage/sdcard1" + File.separator + DOWNLOAD_PATH;
    private static boolean sIsInit = false;
    
    private SystemUtil()
    {
    }

    private static void init()
    {
        if (sIsInit == false)
        {
            boolean issucess;
            // The flag is set before any work is done, so a failed or partial setup is never
            // retried.
            sIsInit = true;

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            { // 有存储的SDCard
                ToolUtils.makeSupDir(SDCARD_PATH);
                File sdcardDir = new File(SDCARD_PATH);
                // A new File is never null, so only the exists check matters here. makeSupDir
                // creates only the parents, and mkdir adds the last directory.
                if(sdcardDir != null && !sdcardDir.exists())
                {
                    issucess = sdcardDir.mkdir();
                    LogUtil.d(TAG, "sdcardpath issucess=" + issucess);
                }
            }

            // If the inner path is the same as the primary external path, it switches to sdcard0
            // so the two paths differ. If the directory cannot be created, sInnerPath becomes
            // null, and readSecondSdCard then returns 0 from then on.
            if (SDCARD_PATH.equalsIgnoreCase(sInnerPath))
            {
                sInnerPath = "/storage/sdcard0" + File.separator + DOWNLOAD_PATH;
            }
            ToolUtils.makeSupDir(sInnerPath);
            File inner = new File(sInnerPath);
            if(inner != null && !inner.exists())
            {
                issucess = inner.mkdir();
                if(!issucess)
                {
                    sInnerPath=null;
                }
                LogUtil.d(TAG, "sdcardpath issucess=" + issucess);
            }
        }
    }
    
    public static long readSDCard()
    {
        long len = 0;
        init();
        String state = Environment.getExternalStorageState();

        boolean bsd = Environment.MEDIA_MOUNTED.equals(state);

        if (bsd)
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // This is the byte count, for example 4096 × 1000 = 4096000 bytes. The logged figures
            // are in KB.
            len = availCount * blockSize;
            LogUtil.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
            LogUtil.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 + "KB");
        }
        return len;
    }
    
    public static long readSecondSdCard()
    {
        long len = 0;
        // init runs first, as it may null the path when the directory cannot be made.
        init();
        if(sInnerPath == null)
        {
            return len;
        }
        File root = new File(sInnerPath);
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        len = availCount * blockSize;
        LogUtil.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
        LogUtil.d("", "可用的block数目：:" + availCount + ",可用大小:" + availCount * blockSize / 1024 + "KB");

        return len;
    }
    
}
