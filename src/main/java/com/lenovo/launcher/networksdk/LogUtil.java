/*
 * Wraps android.util.Log so every message goes out under one fixed tag, with any caller tag folded
 * into the text as "tag:msg", and each call also hands that text to dumpToFile. Appending to a
 * file happens only while the DumpToFile switch is on, and the file path is chosen lazily on first
 * use by checking free space on external storage. Output is gated by DEBUG, except
 * printfdateAndtime, which logs unconditionally.
 */
package com.lenovo.launcher.networksdk;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil
{
    /**
     * Every Log call uses this tag; the tag arguments of the overloads only become a prefix of the
     * message.
     */
    private static final String TAG = "netsdk3Log";

    private static final boolean DEBUG = true;

    /**
     * Gates dumpToFile and changes the suffix getLineInfo returns; while false, no file is touched
     * and no path is resolved.
     */
    private static boolean DumpToFile = false;
    
    private static final long kbytes = 1024;
    private static final String sdcard = Environment.getExternalStorageDirectory().getPath() + "/"; 
    private static final String sdcardtwo = Environment.getExternalStorageDirectory().getPath() + "2" + "/";
    /**
     * Null until getLogPath runs; dumpToFile calls init on its first real use, and the chosen path
     * is then reused.
     */
    private static String LOG_PATH = null;
    private LogUtil()
    {

    }

    public static void e(String msg)
    {
        //如果你想让某个Log在发布的时候不打印日志，可以通过if(DEBUG)限定  
        if (DEBUG)
        {
            Log.e(TAG, msg);
            // TAG, not the caller's tag, is passed on, so the file footer shows the fixed tag.
            dumpToFile(TAG, msg, null);
        }
    }

    public static void e(String tag, String msg)
    {
        if (DEBUG)
        {
            Log.e(TAG, tag + ":" + msg);
            dumpToFile(TAG, tag + ":" + msg, null);
        }
    }

    public static void e(String tag, String msg, Throwable getThrowable)
    {
        if (DEBUG)
        {
            Log.e(TAG, tag + ":" + msg, getThrowable);
            dumpToFile(TAG, tag + ":" + msg, getThrowable);
        }
    }

    public static void e(String msg, Throwable getThrowable)
    {
        if (DEBUG)
        {
            Log.e(TAG, msg, getThrowable);
            dumpToFile(TAG, msg, getThrowable);
        }
    }

    public static void w(String msg)
    {
        //如果你想让某个Log在发布的时候不打印日志，可以通过if(DEBUG)限定  
        if (DEBUG)
        {
            Log.w(TAG, msg);
            dumpToFile(TAG, msg, null);
        }
    }

    public static void w(String tag, String msg)
    {
        if (DEBUG)
        {
            Log.w(TAG, tag + ":" + msg);
            dumpToFile(TAG, tag + ":" + msg, null);
        }
    }

    public static void w(String tag, String msg, Throwable getThrowable)
    {
        if (DEBUG)
        {
            Log.w(TAG, tag + ":" + msg, getThrowable);
            dumpToFile(TAG, tag + ":" + msg, getThrowable);
        }
    }

    public static void i(String msg)
    {
        if (DEBUG)
        {
            Log.i(TAG, msg);
            dumpToFile(TAG, msg, null);
        }
    }

    public static void i(String tag, String msg)
    {
        if (DEBUG)
        {
            Log.i(TAG, tag + ":" + msg);
            dumpToFile(TAG, tag + ":" + msg, null);
        }
    }

    public static void i(String tag, String msg, Throwable getThrowable)
    {
        if (DEBUG)
        {
            Log.i(TAG, tag + ":" + msg, getThrowable);
            dumpToFile(TAG, tag + ":" + msg, getThrowable);
        }
    }

    public static void v(String msg)
    {
        if (DEBUG)
        {
            Log.v(TAG, msg);
            dumpToFile(TAG, msg, null);
        }
    }

    public static void v(String tag, String msg)
    {
        if (DEBUG)
        {
            Log.v(TAG, tag + ":" + msg);
            dumpToFile(TAG, tag + ":" + msg, null);
        }
    }

    public static void d(String msg)
    {
        if (DEBUG)
        {
            Log.d(TAG, msg);
            dumpToFile(TAG, msg, null);
        }
    }

    public static void d(String tag, String msg)
    {
        if (DEBUG)
        {
            Log.d(TAG, tag + ":" + msg);
            dumpToFile(TAG, tag + ":" + msg, null);
        }
    }

    public static boolean getDebug()
    {
        return DEBUG;
    }
    
    /**
     * Index 1 of a fresh Throwable's stack trace is the frame of whoever called getLineInfo, so
     * the reported number is the caller's line; with dumping on, it ends in two spaces to stay on
     * one line with the message, otherwise in a newline.
     */
    public static String getLineInfo()
    {
        // 打印行
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        if(DumpToFile)
        {
            return "Line " + ste.getLineNumber() + "  ";
        }
        return "Line " + ste.getLineNumber() + "\n";
    }

    public static void printfstackorder(String string)
    {
        d(TAG, "" + string);
        StackTraceElement[] ste = new Throwable().getStackTrace();
        // Starting at 1 skips this method's own frame, so the caller is logged first, then each
        // outer frame.
        for (int i = 1, j = ste.length; i < j; i++)
        {
            d(TAG, ste[i].toString());
        }
    }

    /**
     * Not gated by DEBUG, unlike the level methods.
     */
    public static void printfdateAndtime(String string)
    {
        String str = getdateAndtime();
        Log.d(TAG, string + ":" + str.toString());
        dumpToFile(TAG, string + ":" + str.toString(), null);
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared across
     * calls.
     */
    public static String getdateAndtime()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
        String str = formatter.format(curDate);
        return str;
    }
    
    /**
     * Returns free space in KB on the filesystem holding path, as block size times available
     * blocks; for example 4096-byte blocks with 1000 free give 4096000 / 1024 = 4000. Any
     * exception yields 0, which getLogPath treats like a full card.
     */
    private static long getSdFreeSize(String path) 
    {
        // Calls Log directly rather than d, so resolving the path cannot re-enter dumpToFile.
        Log.d(TAG, getLineInfo()+"path="+path);
        long allsize = 0;
        try
        {
            // 获取路径所在文件系统的状态
            StatFs sf = new StatFs(path);

            // 获取单个数据块的大小(Byte)
            long blockSize = sf.getBlockSize();

            // 空闲的数据块的数量
            long freeBlocks = sf.getAvailableBlocks();

            allsize = (blockSize * freeBlocks)/kbytes;  //单位KB kbytes
            Log.d(TAG, getLineInfo()+"allsize="+allsize);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, getLineInfo(), ex);
            allsize = 0;
        }
        return allsize;
    }
    
    public static void init()
    {
        getLogPath();
    }
    private static void getLogPath()
    {
        long sd = getSdFreeSize(sdcard);
        // With no free space or a failed query on the primary, the path with "2" appended to the
        // storage root is used; dumpToFile later skips writing if that file is absent.
        if(sd > 0)
        {
            LOG_PATH = sdcard + "logclassfication.txt";
        }
        else
        {
            LOG_PATH = sdcardtwo + "logclassfication.txt";
        }
        Log.e(TAG, "LOG_PATH=" + LOG_PATH);
    }
    private static void dumpToFile(final String tag, final String msg,final Throwable getThrowable)
    {
        if(!DumpToFile)
        {
            return;
        }
        if(LOG_PATH == null)
        {
            init();
        }
        if(LOG_PATH == null)
        {
            return;
        }
        File f = new File(LOG_PATH);
        // Only appends to a log file that already exists; this method never creates it.
        if(!f.exists())
        {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
        String str = formatter.format(curDate);
        // The timestamp is joined to the message with no separator, and a throwable adds only its
        // toString, not its stack trace.
        String s = str + msg;
        if (getThrowable != null)
        {
            s = s + getThrowable.toString();
        }
        OutputStream out = null; 
        try
        {
            out = new FileOutputStream(f, true); 
            byte[] b = s.getBytes("utf-8");
            boolean t = false;
            // Line endings become CRLF: t records a CR seen since the last LF, and an LF without
            // one gets a CR written first, so "a\nb" is written as a, CR, LF, b while "a\r\nb"
            // passes unchanged.
            for(int i = 0; i < b.length; i ++){
                if(b[i] == 13){ 
                    t = true;  
                }else if(b[i] == 10){
                    if(t){ 
                        t = false; 
                    }else{ 
                        out.write(13); //换为回车和换行 
                    }
                }
                out.write(b[i]);
            } 
            // Each entry ends with a CRLF and a dashed separator line carrying the tag.
            out.write(("\r\n-------------------------" + tag + "-------------------------\r\n").getBytes("utf-8"));
        }
        catch(Exception e)
        {
            Log.e(TAG, "netsdk exception :" + s, e);
        }
        finally
        {
            // Flush and close have separate try blocks so a failed flush still lets the stream be
            // closed.
            if(out != null)
            {
                try
                {
                    out.flush();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "netsdk exception 1:" + s, e);
                }
                try
                {
                    out.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "netsdk exception 2:" + s, e);
                }
            }
        }
    }
}
