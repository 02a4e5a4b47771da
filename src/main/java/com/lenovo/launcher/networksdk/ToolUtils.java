/*
 * Groups static file and device helpers: creating parent folders for a path, recursive deletion,
 * copying and moving files, zero-padded date strings, and checks for mounted external storage and
 * an active Wi-Fi network. moveFile builds on copyFile and deleteFile, delFolder uses deleteFile
 * to empty a folder before removing it, and both date helpers rely on buildZero for padding.
 */
package com.lenovo.launcher.networksdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtils
{

    private static String TAG = ToolUtils.class.getSimpleName();

    /**
     * 根据指定的路径,创建对应的上级文件夹
     */
    public static void makeSupDir(String outFileName)
    {

        // The character class matches '/' and the platform separator; each match yields the prefix
        // before it, so "a/b/c.txt" creates "a" then "a/b", and the part after the last separator
        // is never created.
        Pattern p = Pattern.compile("[/\\" + File.separator + "]"); // 正则表达式
        Matcher m = p.matcher(outFileName);
        int index = -1;
        while (m.find())
        {
            index = m.start();
            String subDir = outFileName.substring(0, index);
            File subDirFile = new File(subDir);
            if (!subDirFile.exists())
            {
                subDirFile.mkdir();
            }
        }
    }

    /**
     * 删除指定文件
     */
    public static boolean deleteFile(String fileName)
    {

        // Starts true, so a missing path or an empty directory reports success.
        boolean flag = true;
        File f = new File(fileName);
        if (f.exists())
        {
            if (f.isFile())
            { // 是文件
                flag = f.delete();// 删除文件
                Log.d(TAG, "-->flag =" + flag + ";deleteFile fileName=" + fileName);
            }
            else if (f.isDirectory())
            { // 是路径
                // A directory is emptied recursively but not itself removed, and the returned flag
                // comes from the last entry visited.
                String[] filelist = f.list();
                for (int i = 0; i < filelist.length; i++)
                {
                    flag = deleteFile(fileName + "/" + filelist[i]);
                }
            }
        }
        return flag;
    }

    /**
     * 删除文件夹及子文件
     */
    public void delFolder(String folderPath)
    {
        try
        {
            deleteFile(folderPath);
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            // deleteFile leaves the emptied folder in place, so it is removed here once its
            // contents are gone.
            myFilePath.delete();
        }
        catch (Exception e)
        {
            Log.d(TAG, "删除文件夹操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 从srcfile文件copy到destfile
     */
    public static boolean copyFile(File srcfile, File destfile)
    {
        FileChannel srcChannel = null, dstChannel = null;
        FileInputStream input = null;
        FileOutputStream output = null;
        try
        {
            input = new FileInputStream(srcfile);
            srcChannel = input.getChannel();
            // Opening the stream without append truncates any existing destination file.
            output = new FileOutputStream(destfile);
            dstChannel = output.getChannel();
            // A single transferFrom covers the whole source size starting at position 0.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        }
        catch (Exception e)
        {
            Log.e(TAG, "copyFile 1 e=" + e.toString());
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Errors while closing are only logged; once the transfer has finished the method
            // still returns true.
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (output != null)
                {
                    output.close();
                }
                if (srcChannel != null)
                {
                    srcChannel.close();
                }
                if (dstChannel != null)
                {
                    dstChannel.close();
                }

            }
            catch (Exception e)
            {
                Log.e(TAG, "copyFile 2 e=" + e.toString());
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 从oldpath移动文件到newpath
     */
    public static void moveFile(String oldPath, String newPath)
    {
        File srcfile = new File(oldPath);
        File destfile = new File(newPath);
        // The source is deleted only if the copy succeeded.
        if (copyFile(srcfile, destfile))
        {
            deleteFile(oldPath);
        }
    }

    /**
     * Left-pads number with zeros to total digits via a %0Nd format; buildZero(5, 2) gives "05",
     * and a wider number such as 2014 with total 2 comes back in full.
     */
    public static String buildZero(int number, int total)
    {
        String x1 = String.format("%0" + total + "d", number);
        return x1;
    }

    /**
     * 获得格式化的当前日期,如 20141008
     */
    public static String getDate()
    {
        Calendar calendar = new GregorianCalendar();
        StringBuffer buffer = new StringBuffer();
        // Calendar.MONTH counts from 0, hence the +1, so January becomes "01".
        buffer.append(buildZero(calendar.get(Calendar.YEAR), 4)).append(buildZero(calendar.get(Calendar.MONTH) + 1, 2))
                .append(buildZero(calendar.get(Calendar.DAY_OF_MONTH), 2));
        return buffer.toString();
    }

    /**
     * 获得当前时间的字符串表示,比如20141008114500
     */
    public static String getDateTimeString()
    {
        Calendar calendar = new GregorianCalendar();
        StringBuffer buffer = new StringBuffer();
        // Same layout as getDate followed by the 24-hour hour, minute and second, each two digits.
        buffer.append(buildZero(calendar.get(Calendar.YEAR), 4)).append(buildZero(calendar.get(Calendar.MONTH) + 1, 2))
                .append(buildZero(calendar.get(Calendar.DAY_OF_MONTH), 2))
                .append(buildZero(calendar.get(Calendar.HOUR_OF_DAY), 2))
                .append(buildZero(calendar.get(Calendar.MINUTE), 2))
                .append(buildZero(calendar.get(Calendar.SECOND), 2));
        return buffer.toString();
    }

    /**
     * 判断sdcard是否存在 [当sd卡存在或者其中的内容并且可以访问的话，返回true]
     */
    public static boolean isSDcardExist()
    {
        String strorageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(strorageState))
        {
            return true;
        }
        return false;
    }

    /**
     * 判断当前活动网络是否为WiFi
     */
    public static boolean isWifi(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which is reported as not Wi-Fi.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }
        return false;
    }

}
