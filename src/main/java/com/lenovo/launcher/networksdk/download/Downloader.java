/*
 * Downloads one URL into a local file on a worker thread and reports progress and errors to a
 * Handler as messages. It resumes from a byte offset using an HTTP Range request. When built with
 * a Context, a content provider row keyed by the URL ("path") holds the save path, bytes done,
 * total length and status, so a later Downloader for the same URL continues where the last one
 * stopped. run() first probes the URL for status and length, follows one redirect and checks free
 * space, then getBody() streams the body into a RandomAccessFile at the done offset. pause/resume,
 * deleteAll and deleteDB are called from other threads and work through flags that the read loop
 * checks after each chunk.
 */
package com.lenovo.launcher.networksdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.MD5Util;
import com.lenovo.launcher.networksdk.SystemUtil;
import com.lenovo.launcher.networksdk.db.DBOpenHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class Downloader implements Runnable {

    private final String TAG = Downloader.class.getSimpleName();
    /**
     * Bytes already written, which is also the offset the next Range request starts from.
     */
    private long done = 0;
    /**
     * Monitor the download thread waits on while paused; resume() notifies it.
     */
    private Object mLock = new Object();
    private Handler handler = null;
    private boolean isPause = false;
    /**
     * Set by deleteDB(); the read loop then stops with flag 1 and keeps the file.
     */
    private boolean isRemove = false;
    private int flag = 2; //初始化 正在下载

    private String downUrl = null;
    private String savefilename = null;
    /**
     * True only once the download thread has actually entered the paused wait; isPause() needs
     * both this and isPause.
     */
    private boolean iswait = false;
    /**
     * Set by the Context constructor when the record says the file is complete and the file
     * exists, so run() only reports and does not download.
     */
    private boolean isalreadyget = false;

    /**
     * Minimum growth in done between two progress updates; getBody() sets it to fileLen / 100,
     * e.g. 5,000,000 bytes gives 50,000, about one update per percent instead of one per 10 KB
     * chunk.
     */
    private long freshFrequency = 1024;
    /**
     * Value of done at the last progress update; 0 forces the next update out.
     */
    private long templen = 0;

    private Context mContext = null;

    private Uri CONTENT_URI = DownloadContentProvider.CONTENT_URI;

    private File file = null;  //保存本地文件的对象

    /**
     * Stays -1 until the probe request sets it; it can remain negative when the server sends no
     * usable length.
     */
    private long fileLen = -1; //http 获取的文件总长度

    /**
     * Single-element argument array holding the URL, shared by every "path=?" provider query,
     * update and delete.
     */
    private String[] selectionArgs = new String[1];

    /**
     * Free space of the storage that was chosen; -1 means the caller chose the path and the space
     * check in run() is skipped.
     */
    private long cardfreespce = 0;

    private boolean isDeleteAll = false;

    /**
     * Set when an error or completion message is sent; lets deleteAll/deleteDB act at once instead
     * of waiting for the read loop.
     */
    private boolean isRunDone = false;

    /**
     * Text of the last exception caught in getDownloadConnByUrl, forwarded in error messages.
     */
    private String errDwonMsg = "";

    /**
     * If set, the name of the response header parsed as the total length instead of
     * Content-Length.
     */
    private String getLenByHeadFiled = null;

    /**
     * If set, these headers replace the generated Range header on the body request.
     */
    private HashMap<String, String> headfiledmap = null;


    /**
     * @Title: 非C管理本地文件存储
     */
    public Downloader(Handler handler, String url, long startpositon, String savepathfilename) {
        // Without a Context, nothing is persisted, and the resume offset comes only from
        // startpositon.
        this.handler = handler;
        downUrl = url;
        done = startpositon;
        // Picks the storage with more free space (a tie goes to SDCARD_PATH); the file name is
        // MD5Util.md5To16 of the URL, so the same URL always maps to the same file in that
        // directory.
        if (savepathfilename == null) {  //默认保存到剩余空间较大的存储
            long sdc = SystemUtil.readSDCard();
            long sdcsec = SystemUtil.readSecondSdCard();
            String savePathDir = null;
            if (sdc >= sdcsec) {//大的优先使用
                savePathDir = SystemUtil.SDCARD_PATH;
                cardfreespce = sdc;
            } else {
                savePathDir = SystemUtil.sInnerPath;
                cardfreespce = sdcsec;
            }
            savefilename = savePathDir + File.separator + MD5Util.md5To16(url);
        } else {
            // A caller-chosen path disables the free-space check by setting -1.
            cardfreespce = -1;
            savefilename = savepathfilename;
        }
        selectionArgs[0] = downUrl;
        LogUtil.d(TAG, LogUtil.getLineInfo() + "no c done=" + done + ";fileLen=" + fileLen + ";savefilename=" + savefilename);
    }

    /**
     * @Title: C管理存储
     */
    public Downloader(Handler handler, String url, String savepathfilename, Context c) {
        // Looks up an existing record by URL. If its stored path differs from the requested one,
        // the record is deleted and the download starts fresh at the requested path. Otherwise
        // done and max are restored and the stored path is adopted.
        LogUtil.d(TAG, LogUtil.getLineInfo() + "Downloader");
        this.handler = handler;
        this.downUrl = url;
        this.mContext = c;
        this.savefilename = null;
        this.selectionArgs[0] = downUrl;
        Cursor cursor = null;
        if (mContext != null) {
            cursor = mContext.getContentResolver().query(CONTENT_URI, null, "path=?", selectionArgs, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    String pathfilename = cursor.getString(cursor.getColumnIndex("savepath"));
                    LogUtil.d(TAG, LogUtil.getLineInfo() + "pathfilename=" + pathfilename + ";savepathfilename=" + savepathfilename);

                    if (savepathfilename != null && !pathfilename.equals(savepathfilename)) {
                        LogUtil.d(TAG, LogUtil.getLineInfo() + "文件存储路径不一致!!!file path is not same!!!");
                        deleteInnerDB(); //如果路径不相同，则删除C中记录
                    } else {
                        done = cursor.getLong(cursor.getColumnIndex("done"));
                        fileLen = cursor.getLong(cursor.getColumnIndex("max"));
                        savefilename = pathfilename;
                        // Overwriting the parameter makes the branch below keep the stored path
                        // rather than picking default storage.
                        savepathfilename = pathfilename;
                        // E.g. done 2048 and max 2048 with the file present sets isalreadyget; if
                        // the file was deleted, the download runs again.
                        if ((done == fileLen) && (fileLen != 0)) {
                            File tempFile = new File(pathfilename);
                            if (tempFile.exists() && tempFile.isFile()) {
                                isalreadyget = true;
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
        // Default storage is chosen only when neither a record path nor a caller path exists;
        // otherwise the else branch uses savepathfilename, which now holds one of them.
        if ((savefilename == null) && (savepathfilename == null)) {  //默认保存到剩余空间较大的存储
            long sdc = SystemUtil.readSDCard();
            long sdcsec = SystemUtil.readSecondSdCard();
            String savePathDir = null;
            if (sdc >= sdcsec) {//大的优先使用
                savePathDir = SystemUtil.SDCARD_PATH;
                cardfreespce = sdc;
            } else {
                savePathDir = SystemUtil.sInnerPath;
                cardfreespce = sdcsec;
            }
            savefilename = savePathDir + File.separator + MD5Util.md5To16(url);
        } else {
            cardfreespce = -1;
            savefilename = savepathfilename;
        }
        // Writes the chosen path into the existing record; if no row exists yet, the update
        // matches nothing and getBody() inserts the row later.
        ContentValues values = new ContentValues();
        values.put("savepath", savefilename);
        if (c != null) mContext.getContentResolver().update(CONTENT_URI, values, "path=?", selectionArgs);
        LogUtil.d(TAG, LogUtil.getLineInfo() + "done=" + done + ";fileLen=" + fileLen + ";" + "savefilename=" + savefilename);
    }

    public String getSavefilename() {
        return savefilename;
    }

    /**
     * A null argument is ignored, so the current receiver stays in place.
     */
    public void changeHandler(Handler handler){
        if(handler != null){
            this.handler = handler;
        }
    }

    public void setGetLenByHeadFiled(String filedstring){
        getLenByHeadFiled = filedstring;
    }

    /**
     * getDownloadConnByUrl clears the map it is given after applying it, so this map is emptied by
     * the body request.
     */
    public void setHeadFiled(HashMap<String, String> heads){
        headfiledmap = heads;
    }

    /**
     * @描述:传递消息
     */
    private void sendDwonLoadMessage(boolean error, String errorMsg,
                                     String path, long maxfileLen, long donelen) {

        // Error path: marks the record paused, sends message -4890 with lengths and the error
        // text, and ends the run. Progress path: writes done to the record and sends -4889 only
        // when the throttle or completion allows. With no handler, only the provider is updated.
        Message msg = null;
        if(handler != null){
            msg =  handler.obtainMessage();
        }
        if (error) {
            LogUtil.e(TAG, "sendDwonLoadMessage 下载出错! path=" + path);
            //下载出错状态同步到C
            if(mContext != null){
                ContentValues values = new ContentValues();
                values.clear();
                values.put("status", DBOpenHelper.pauseStatus);
                mContext.getContentResolver().update(CONTENT_URI, values, "path=?", selectionArgs);
            }
            if(handler != null){

                // -4890 marks an error message, as opposed to -4889 for progress or completion.
                msg.what = -4890;
                msg.getData().putLong("fileselflen", maxfileLen);
                msg.getData().putLong("filedonlen", done);
                msg.getData().putString("downloadurl", path);
                msg.getData().putString("savepath", savefilename);
                msg.getData().putString("errormsg", errorMsg);
                handler.sendMessage(msg);
            }
            setRunDone(true);
        } else {
            boolean updatelen = false; //是否提交给客户数据  避免每次都调用
            boolean completeupdate = false; //是否完成
            //数据保存到C,频率由freshFrequency控制
            ContentValues values = new ContentValues();
            values.clear();
            // Throttle example: with freshFrequency 50,000 and templen 100,000, done 140,960 is
            // skipped and done 151,200 is sent and becomes the new templen.
            if ((donelen - templen) > freshFrequency || templen == 0) {
                templen = donelen;
                updatelen = true;
                if (donelen >= 0) {
                    values.put("done", donelen);
                }
            }
            // Completion forces an update regardless of the throttle, so the final state always
            // goes out; a total of 0 never counts as complete.
            if ((maxfileLen == donelen) && (maxfileLen != 0)) { //保存完成
                updatelen = true;
                completeupdate = true;
                values.put("status", DBOpenHelper.finshStatus);
            }
            if (updatelen) {
                if (mContext != null)
                    mContext.getContentResolver().update(CONTENT_URI, values, "path=?", selectionArgs);
                if(handler !=null){
                    msg.what = -4889;
                    msg.getData().putLong("fileselflen", maxfileLen);
                    msg.getData().putLong("filedonlen", donelen);
                    msg.getData().putString("downloadurl", path);
                    msg.getData().putString("savepath", savefilename);
                    msg.getData().putBoolean("filecomplete", completeupdate);
                    handler.sendMessage(msg);
                }
            }
            // Marking the run done lets a later deleteAll or deleteDB act immediately.
            if (completeupdate) {
                setRunDone(true);
            }
        }
    }


    /**
     * Only sets the flag; the download thread blocks after writing and reporting its current
     * chunk.
     */
    public void pause() {    // 停止下载
        isPause = true;
        LogUtil.d(TAG, "pause isPause=" + isPause);
    }

    public void resume() {    //继续下载

        isPause = false;
        LogUtil.d(TAG, "resume isPause=" + isPause);
        // Clears iswait under the lock and wakes the thread. Its while loop rechecks isPause, so a
        // resume that comes before the wait starts means it never waits.
        synchronized (mLock) {
            iswait = false;
            mLock.notifyAll();
        }
    }

    /**
     * @描述:已经下载的字节
     */
    public long getDone() {
        return done;
    }

    /**
     * @描述:最大的字节，也就是 http 文件的长度
     */
    public long getMax() {
        return fileLen;
    }

    /**
     * * 1 为文件删除 正常
     * * 2 为正在下载
     * * 3 为下载长度超出文件长度
     * * 5 删除
     * * 6 暂停等待出错
     */
    public int getFlag() {
        return flag;
    }

    /**
     * 下载路径
     */
    public String getPath() {
        return downUrl;
    }

    public boolean isPause() {
        // Reports true only once the thread has actually parked, not merely when a pause was
        // requested.
        if (isPause && iswait) {
            return true;
        }
        return false;
    }

    /**
     * 删除本地文件和数据库记录
     */
    public void deleteAll() {
        LogUtil.d(TAG, LogUtil.getLineInfo() + "deleteAll");
        // While the loop runs, the next chunk sees this flag and deletes the file and record;
        // after the run is done, deletion happens here.
        isDeleteAll = true;

        if (getRunDone()) deleteFileAndDB();
    }

    /**
     * file stays null until getBody() assigns it, so before that only the provider row is removed.
     */
    private void deleteFileAndDB() {
        deleteInnerDB();
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
            LogUtil.d(TAG, LogUtil.getLineInfo() + "deleteFileAndDB file!!! path=" + file.getAbsolutePath());
        }
    }

    /**
     * 删除数据库记录
     */
    public void deleteDB() {
        LogUtil.d(TAG, LogUtil.getLineInfo() + "deleteDB");
        // Removes only the provider row; the downloaded file is kept.
        isRemove = true;

        if (getRunDone()) deleteInnerDB();
    }

    private void setRunDone(boolean runDone){
        isRunDone = runDone;
    }

    private boolean getRunDone(){
        return isRunDone;
    }


    private void deleteInnerDB(){
        if (mContext != null){
            mContext.getContentResolver().delete(CONTENT_URI, "path=?", selectionArgs);
            if (selectionArgs != null) {
                LogUtil.d(TAG, LogUtil.getLineInfo()  + "deleteInnerDB db!!! path=" + selectionArgs[0]);
            }
        }
    }

    /**
     * Opens the URL, applies and then clears the given headers, sets a 60 s connect and 30 s read
     * timeout, and connects. Any exception is stored in errDwonMsg and null is returned, so
     * callers send an error message.
     */
    private URLConnection getDownloadConnByUrl
            (String url,
             HashMap<String, String> headerMap) {
        URLConnection conn = null;
        try {
            URL tempurl = new URL(url);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url=" + url);
            conn = tempurl.openConnection();

            if(headerMap != null && headerMap.size() > 0){
                for(Map.Entry<String, String> entry:headerMap.entrySet()){
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
                headerMap.clear();
            }
            conn.setConnectTimeout(60 * 1000); //设置超时
            conn.setReadTimeout(30 * 1000); //设置read
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
            errDwonMsg = e.toString();
            LogUtil.e(TAG, LogUtil.getLineInfo() + e.toString());
            return null;
        }
        return conn;
    }

    @Override
    public void run() {

        // The already-complete case sends one progress message with fileLen equal to done, which
        // marks it complete and ends the run.
        if (isalreadyget) { //已经下载完成 不需要处理
            LogUtil.d(TAG, LogUtil.getLineInfo() + "isalreadyget=" + isalreadyget);
            sendDwonLoadMessage(false, null, downUrl, fileLen, done);

        } else {
            try {
                int responseCode = 0;
                LogUtil.d(TAG, LogUtil.getLineInfo() + "download start1");

                // Probe request without Range to learn the status and total length; it is
                // disconnected, and getBody() fetches the body with its own request.
                HttpURLConnection conn = (HttpURLConnection) getDownloadConnByUrl(downUrl, null);
                if (conn == null) {
                    LogUtil.e(TAG, LogUtil.getLineInfo() + "download conn==null");
                    sendDwonLoadMessage(true, errDwonMsg, downUrl, fileLen, done);
                    return;
                }
                responseCode = conn.getResponseCode();

                // The custom header is parsed with Integer.valueOf; if it is missing or not
                // numeric, the exception is caught below and reported as an error.
                if(getLenByHeadFiled != null){
                    String v = conn.getHeaderField(getLenByHeadFiled);
                    fileLen = Integer.valueOf(v);
                }else{
                    // getContentLength returns -1 when the length is unknown or does not fit in an
                    // int.
                    fileLen = conn.getContentLength();
                }


                String tempPath = "";
                // Location is read before disconnecting so a 3xx reply can be followed;
                // HttpURLConnection follows most redirects itself, so these codes usually arrive
                // only when it did not.
                tempPath = conn.getHeaderField("Location");
                LogUtil.d(TAG, LogUtil.getLineInfo() + "ResponseCode:" + responseCode + ";fileLen=" + fileLen + ";msg=" + conn.getResponseMessage());
                conn.disconnect();

                switch (responseCode) {
                    case 200:
                        //空间够不够，不够，返回
                        if ((cardfreespce <= fileLen) && (cardfreespce != -1)) {
                            sendDwonLoadMessage(true, "空间不够!!!", downUrl, fileLen, done);
                            return;
                        }
                        getBody(downUrl);
                        break;
                    case 302:
                    case 301:
                    case 303:
                    case 307:
                        //切换到新的url下载
                        if ((tempPath != null) && !"".equals(tempPath)) {
                            conn = (HttpURLConnection) getDownloadConnByUrl(tempPath, null);
                            if (conn == null) {
                                sendDwonLoadMessage(true, errDwonMsg, downUrl, fileLen, done);
                                return;
                            }
                            responseCode = conn.getResponseCode();
                            fileLen = conn.getContentLength();
                            LogUtil.e(TAG, LogUtil.getLineInfo() + "Redirect path=" + tempPath + ";ResponseCode=" + responseCode + ";fileLen=" + fileLen);
                            conn.disconnect();
                            if ((cardfreespce <= fileLen) && (cardfreespce != -1)) {
                                sendDwonLoadMessage(true, "空间不够!!!", downUrl, fileLen, done);
                                return;
                            }
                            // The body comes from the redirect target, but the record and messages
                            // stay keyed by the original downUrl.
                            getBody(tempPath);
                        } else {
                            sendDwonLoadMessage(true, String.valueOf(responseCode), downUrl, fileLen, done);
                        }
                        break;
                    case 404:
                        LogUtil.e(TAG, LogUtil.getLineInfo() + "download error 404 path:" + downUrl);
                        sendDwonLoadMessage(true, String.valueOf(responseCode), downUrl, fileLen, done); //404 请求文件不存在
                        break;
                    default:
                        LogUtil.e(TAG, LogUtil.getLineInfo() + "download error code :" + responseCode);
                        sendDwonLoadMessage(true, String.valueOf(responseCode), downUrl, fileLen, done); //响应不对
                        break;

                }

            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                LogUtil.e(TAG, LogUtil.getLineInfo() + "ConnectTimeoutException", e);
                sendDwonLoadMessage(true, e.toString(), downUrl, fileLen, done);
            } catch (UnknownHostException eu) {
                eu.printStackTrace();
                LogUtil.e(TAG, LogUtil.getLineInfo() + "UnknownHostException", eu);
                sendDwonLoadMessage(true, eu.toString(), downUrl, fileLen, done);
            } catch (Exception ex) {
                LogUtil.e(TAG, LogUtil.getLineInfo() + "Exception ", ex);
                sendDwonLoadMessage(true, ex.toString(), downUrl, fileLen, done);
                ex.printStackTrace();
            }
        }
    }

    private void getBody(String url) {
        long start;
        long end = -1;
        InputStream input = null;
        RandomAccessFile outFile = null;
        RandomAccessFile sizeFile = null;
        HttpURLConnection conn = null;
        try {
            //查询是否已经在C中存储
            long maxfilelen = 0;
            LogUtil.d(TAG, LogUtil.getLineInfo() + "download start2---fileLen=" + fileLen);
            // Reloads done from the record, overriding the constructor value. If the stored max
            // differs from the probed length, e.g. 5,000,000 stored against 5,200,000 now, done
            // resets to 0 and the old file is deleted. A stored max of 0 or an unknown length
            // skips this.
            if (mContext != null) {
                Cursor cursor = null;
                selectionArgs[0] = downUrl;
                cursor = mContext.getContentResolver().query(CONTENT_URI, null, "path=?", selectionArgs, null);
                //判断记录是否存在！
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        done = cursor.getLong(cursor.getColumnIndex("done"));
                        maxfilelen = cursor.getLong(cursor.getColumnIndex("max"));
                    }
                    cursor.close();
                    LogUtil.d(TAG, LogUtil.getLineInfo() + "done=" + done + ";maxfilelen=" + maxfilelen + ";fileLen=" + fileLen);

                    if ((maxfilelen != fileLen) && (maxfilelen > 0) && (fileLen >= 0)) { //与记录不一致 需要重新下载
                        done = 0;
                        file = new File(savefilename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    //向数据表中写入记录
                    ContentValues values = new ContentValues();
                    values.put("path", downUrl);
                    values.put("max", fileLen);
                    values.put("done", 0L);
                    values.put("status", DBOpenHelper.initStatus);
                    values.put("savepath", savefilename);
                    mContext.getContentResolver().insert(CONTENT_URI, values);
                }
            }
            // Integer division: an unknown length of -1 or a length under 100 gives 0, so each
            // chunk passes the throttle.
            freshFrequency = fileLen / 100;
            file = new File(savefilename);
            //如果文件不存在则创建文件
            if (!file.exists()) {
                file.createNewFile();
            }
            // Preallocates the file to the full length so writes at any offset fit; "rws" syncs
            // content and metadata on each write.
            sizeFile = new RandomAccessFile(file, "rws");

            //控制文件 的大小
            if (fileLen >= 0) sizeFile.setLength(fileLen);
            sizeFile.close();
            start = done;
            // end is the index of the last byte; an unknown length gives -2, which leaves the
            // Range open-ended. E.g. done 4096 and fileLen 10000 request "bytes=4096-9999".
            end = fileLen - 1;

            LogUtil.d(TAG, LogUtil.getLineInfo() + "download start3---done:" + done + ";start=" + start + ";end=" + end);
            // Initial progress message; on a fresh instance templen is still 0, so it always goes
            // out.
            sendDwonLoadMessage(false, null, downUrl, fileLen, done);

            HashMap<String, String> req = null;

            // Custom headers replace Range entirely, while the write below still seeks to start.
            if(headfiledmap == null){
                req = new HashMap<String, String>();
                req.put("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
            }else{
                req = headfiledmap;
            }

            conn = (HttpURLConnection) getDownloadConnByUrl(url, req);
            if (conn == null) {
                sendDwonLoadMessage(true, errDwonMsg, downUrl, fileLen, done);
                return;
            }

            input = conn.getInputStream();
            // Seeking to start places the received bytes at the resume offset inside the
            // preallocated file.
            outFile = new RandomAccessFile(file, "rws");
            outFile.seek(start);
            LogUtil.e(TAG, LogUtil.getLineInfo() + "download start4---getInputStream raflen=" + outFile.length() + ";start=" + start);
            if (mContext != null) {
                //设置下载状态
                ContentValues values = new ContentValues();
                values.put("status", DBOpenHelper.startStatus);
                mContext.getContentResolver().update(CONTENT_URI, values, "path=?", selectionArgs);
            }

            byte[] buf = new byte[1024 * 10];
            int len = -1;
            while ((len = input.read(buf)) != -1) {

                // The delete checks run before the write, so the chunk just read is dropped.
                if (isDeleteAll) {

                    LogUtil.e(TAG, LogUtil.getLineInfo() + "download start12---DeleteAll");
                    flag = 5;
                    deleteFileAndDB();
                    break;
                }

                if (isRemove) {
                    flag = 1;
                    deleteInnerDB();
                    LogUtil.e(TAG, LogUtil.getLineInfo() + "download start7---remove");
                    break;
                }

                outFile.write(buf, 0, len);
                done = done + len;
                // More bytes than the known length means the file cannot be trusted, so the file
                // and record are deleted and flag 3 is set.
                if (fileLen >= 0 && done > fileLen) {
                    deleteFileAndDB();
                    flag = 3;    //文件下载后是否完整
                    LogUtil.e(TAG, LogUtil.getLineInfo() + "download start6---error done > fileLen --- fileLen:" + fileLen + ", done:" + done);
                    break;
                }
                sendDwonLoadMessage(false, null, downUrl, fileLen, done);
                // Marks the record paused before blocking, so the stored status matches while the
                // thread waits.
                if (isPause) {
                    //下载暂停 同步数据到C
                    if(mContext != null){
                        ContentValues values = new ContentValues();
                        values.put("status", DBOpenHelper.pauseStatus);
                        mContext.getContentResolver().update(CONTENT_URI, values, "path=?", selectionArgs);
                    }
                    synchronized (mLock) {
                        try {
                            LogUtil.e(TAG, LogUtil.getLineInfo() + "download start10---isPause");
                            iswait = isPause;
                            while (isPause) mLock.wait();
                            LogUtil.e(TAG, LogUtil.getLineInfo() + "download start9---isPause");
                        } catch (InterruptedException e) {
                            flag = 6;
                            e.printStackTrace();
                            sendDwonLoadMessage(true, e.toString(), downUrl, fileLen, done);
                            break;
                        } catch (Exception ex) {
                            flag = 6;
                            ex.printStackTrace();
                            sendDwonLoadMessage(true, ex.toString(), downUrl, fileLen, done);
                            break;
                        }
                    }
                }
            }

            LogUtil.e(TAG, LogUtil.getLineInfo() + "download start11 end!!! flag=" + flag);
            // Flag 2 means the stream ended without a break. With a known length, completion was
            // already sent from the loop; with an unknown length, done is passed as the total so
            // the message is marked complete. Flags 5 and 6 already deleted or reported, and flag
            // 4 is never set here.
            switch (flag) {
                case 2:
                    if (fileLen < 0) sendDwonLoadMessage(false, null, downUrl, done, done);
                    break;
                case 1:
                    sendDwonLoadMessage(true, "file is remove!!!", downUrl, fileLen, done);
                    break;
                case 3:
                    sendDwonLoadMessage(true, "file is error,delete file!!!", downUrl, fileLen, done);
                    break;
                case 4:

                    break;
                case 5:

                    break;
                case 6:

                    break;
                default:
                    sendDwonLoadMessage(true, "error!!!", downUrl, fileLen, done);
                    break;

            }
        } catch (Exception e) {
            LogUtil.e(TAG, LogUtil.getLineInfo() + "" + "Exception=" + e.toString());
            e.printStackTrace();
            sendDwonLoadMessage(true, e.toString(), downUrl, fileLen, done);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    LogUtil.e(TAG, LogUtil.getLineInfo() + "" + "111Exception", ex);
                    ex.printStackTrace();
                }
            }
            // 写文件尚未打开时关闭用于设置长度的文件
            RandomAccessFile openFile = outFile != null ? outFile : sizeFile;
            if (openFile != null) {
                try {
                    openFile.close();
                } catch (Exception ex) {
                    LogUtil.e(TAG, LogUtil.getLineInfo() + "" + "222 Exception", ex);
                    ex.printStackTrace();
                }
            }
            // Releases the body connection on every path, including errors.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


}
