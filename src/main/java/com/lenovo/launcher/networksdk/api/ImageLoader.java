/*
 * Loads images by URL, either into an ImageView or through an ImageHandler callback. It checks the
 * in-memory BitmapLruCache first, then the DiskLruCache, and otherwise queues a Downloader on
 * DownloadTaskManager that saves the file under the app cache directory. Pending downloads are
 * tracked per URL in imageHandlerMap as InnerImageHandler entries holding the callback, request,
 * retry count and Downloader. Downloaders report back through mImageHandler, which retries
 * failures, forwards progress, and on completion decodes and sizes the file, stores it in both
 * caches, shows it, deletes the file and drops the entry. getInstance must run on the main thread,
 * so mImageHandler is bound to the main looper.
 */
package com.lenovo.launcher.networksdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.MD5Util;
import com.lenovo.launcher.networksdk.cache.BitmapLruCache;
import com.lenovo.launcher.networksdk.cache.DiskLruCache;
import com.lenovo.launcher.networksdk.download.DownloadTaskManager;
import com.lenovo.launcher.networksdk.download.Downloader;

import java.io.File;
import java.util.HashMap;

public class ImageLoader 
{
    private static String TAG = ImageLoader.class.getSimpleName();
    
    /**
     * Lazily created shared instance; only getInstance assigns it.
     */
    private static ImageLoader imageManager;
    
    /**
     * Application context kept by getInstance; used for the cache directory, resources in the
     * fade-in and every Downloader.
     */
    private static Context mContext = null;
    
    private static final String DISK_CACHE_SUBDIR = "lelauncherthumb";
    
    /**
     * 1024 * 1024 * 32 = 33,554,432 bytes, the limit passed to DiskLruCache.openCache.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 32; 
    
    /**
     * 下载任务管理器
     */
    private DownloadTaskManager dTaskManage = null;
    
    /**
     * 图片下载链接和图片显示组件的映射
     */
    private HashMap<String, InnerImageHandler> imageHandlerMap = new HashMap<String, InnerImageHandler>();
    
    /**
     * Field initializers, including mMemoryCache and mImageHandler declared further down, run
     * before this body, so both exist once the constructor returns.
     */
    private ImageLoader(Context context) 
    {
        super();
        /**
         * 实例化图片缓存
         */
        File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
        mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
        
        dTaskManage = DownloadTaskManager.getInstance();
    }

    /**
     * 删除图片与下载链接的映射
     * @param url
     */
    private void removeMap(String url) 
    {
        // Clearing the task manager's id set as well lets the same URL be queued again later;
        // dropping the map entry makes later messages for this URL find nothing.
        imageHandlerMap.remove(url);
        dTaskManage.removeTaskIdSet(url);
    }
    
    /**
     * Decodes the finished download with a sample size picked from the raw pixel count, optionally
     * crops it to the requested size, then stores it in the disk and memory caches under the same
     * key the lookup methods build.
     */
    private Bitmap consturctBitmap(ImageBean imagebean, String path) 
    {
        Bitmap bitmap;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        // First pass reads only outWidth and outHeight, allocating no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // 根据解码后的字节数决定采样率
        int bitmapSize = opt.outHeight * opt.outWidth * 4;
        // Example: 1000x1000 gives 4,000,000, above the threshold, so sample size 2 decodes
        // 500x500. 500x500 gives 1,000,000, so the else branch yields 0, which BitmapFactory
        // treats as 1 (full size).
        if (bitmapSize > 1.2582912E6) {
            opt.inSampleSize = 2;
        } else {
            // Integer division: only sizes between 1,200,000 and the threshold give 1; smaller
            // ones give 0, decoded at full size.
            opt.inSampleSize = bitmapSize / 1200000;
        }
        opt.inJustDecodeBounds = false;
        Bitmap tBitmap = BitmapFactory.decodeFile(path, opt);
        if (tBitmap == null)
        {
            return null;
        }
        // A zero width or height means no target size, so the decoded bitmap is used as is;
        // otherwise extractThumbnail scales and centre-crops it and recycles the input.
        if (imagebean.width == 0 || imagebean.height == 0) {
            bitmap = tBitmap;
        } else {
            bitmap = ThumbnailUtils.extractThumbnail(tBitmap, imagebean.width, imagebean.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        if (bitmap == null || imagebean.url == null) {
            return bitmap;
        }
        // Key example: url "a.png", width 100, height 50 gives "a.png10050"; with no size the bare
        // url is the key.
        if (imagebean.width != 0 && imagebean.height != 0) { //根据从UI取到的宽高来设置缓存中图片的key
            mDiskCache.put(imagebean.url + imagebean.width
                    + imagebean.height, bitmap); // 缓存至文件系统
            mMemoryCache.put(imagebean.url + imagebean.width
                    + imagebean.height, bitmap); // 缓存至内存
        } else {
            mDiskCache.put(imagebean.url, bitmap); // 缓存至文件系统
            mMemoryCache.put(imagebean.url, bitmap); // 缓存至内存
        }
        return bitmap;
    }
    
    /**
     * Throws on a null context or when not on the main thread; each call overwrites mContext with
     * the application context, but the instance is built only once.
     */
    public static ImageLoader getInstance(Context contex) 
    {
        if (contex == null) 
        {
            throw new RuntimeException("need one context!!!.");
        }
        
        // Creating the instance here ensures the field Handler is bound to the main looper, so
        // handleMessage may touch views.
        if (Looper.myLooper() != Looper.getMainLooper()) 
        {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        
        mContext = contex.getApplicationContext();
        
        if (imageManager == null) 
        {
            imageManager = new ImageLoader(mContext);
        }
        
        return imageManager;
    }
    
    /**
     * 取消一个下载图片
     * @param url
     */
    public void cancelImageLoad(String url) 
    {
        // Removing the mapping before deleteAll means any message still arriving for this URL
        // finds no entry: a failure is ignored and a progress message is only logged.
        InnerImageHandler inner = imageHandlerMap.get(url);
        if (inner != null) 
        {
            removeMap(url);
            Downloader dTask = inner.getDownTask();
            if (dTask != null) 
            {
                dTask.deleteAll();
            }
        }
    }
    
    /**
     * 暂停一个下载图片
     * @param url
     */
    public boolean pauseDownLoad(String url) 
    {
        // Returns true only when a pending entry with a Downloader exists; resumDownLoad below
        // follows the same rule.
        InnerImageHandler inner = imageHandlerMap.get(url);
        if (inner != null) 
        {
            Downloader dTask = inner.getDownTask();
            if (dTask != null) 
            {
                dTask.pause();
                return true;
            }
        }
        return false;
    }
    
    /**
     * 恢复一个下载图片
     * @param url
     */
    public boolean resumDownLoad(String url) 
    {
        InnerImageHandler inner = imageHandlerMap.get(url);
        if (inner != null) 
        {
            Downloader dTask = inner.getDownTask();
            if (dTask != null) 
            {
                dTask.resume();
                return true;
            }
        }
        return false;
    }
    
    /**
     * For callers without a view: hits are delivered through handlerImage with a null ImageView,
     * and a miss starts a download whose result arrives through onSucess or onFailue.
     */
    public void getImage(String url,final ImageHandler imagehandler)
    {
        if (imagehandler == null || url == null) 
        {
            return;
        }
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) 
        {//从缓存中拿到
            imagehandler.handlerImage(null, bitmap, url);
            return;
        }
        
        bitmap = mDiskCache.get(url); //从磁盘中拿到
        if (bitmap != null) 
        {
            imagehandler.handlerImage(null, bitmap, url);
            return;
        }
        String filePath = urlToFilePath(url); //拼接文件缓存路径
        
        // A null path comes from a URL with no '.', in which case nothing is fetched and no
        // callback fires.
        if (filePath != null) 
        {
            // resId -1 and a null view: on completion no view is set and only the callbacks run.
            createImageTask(new ImageBean(null, url, filePath, -1),imagehandler);
        }
    }
    
    /**
     * Sized variant: looks up the url+width+height key that consturctBitmap stores under, so each
     * size is cached separately.
     */
    public void getImage(String url,final ImageHandler imagehandler, int width, int height)
    {
        if (imagehandler == null || url == null)
        {
            return;
        }
        
        String key = (width != 0 && height != 0) ? url + width + height : url;
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) 
        {// 从缓存中拿到
            imagehandler.handlerImage(null, bitmap, url);
            return;
        }

        bitmap = mDiskCache.get(key); // 从磁盘中拿到
        if (bitmap != null) 
        {
            imagehandler.handlerImage(null, bitmap, url);
            return;
        }
        String filePath = urlToFilePath(url); // 拼接文件缓存路径

        if (filePath != null) 
        {
            createImageTask(new ImageBean(null, url, filePath, -1, width, height),imagehandler);
        }
    }
    
    public void displayImage(ImageView imageView, String url, int resId, final ImageHandler imagehandler) 
    {
        // Returns early when the view's tag already equals this URL, treating it as already shown
        // or already requested.
        if (imageView == null || (imageView.getTag() != null && imageView.getTag().toString().equals(url))) 
        {//如果这个图片已经显示了，或者这个view是空的，不处理
            return;
        }
        
        // Shows the placeholder as a background only if the view has none, and clears the
        // foreground so an old image from a recycled view does not linger.
        if (resId >= 0) 
        {
            if (imageView.getBackground() == null) 
            {
                imageView.setBackgroundResource(resId);
            }
            imageView.setImageDrawable(null);
        }
        
        if (url == null || url.equals(""))
        {
            return;
        }
        
        // The tag is set before any lookup; download completion shows the bitmap only if the tag
        // is still null or equal to this URL.
        imageView.setTag(url);
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) 
        {//从缓存中拿到
            // setImageBitmap hands the bitmap to any handler still registered for this URL instead
            // of setting it directly.
            setImageBitmap(imageView, bitmap, false, url);
            return;
        }
        
        bitmap = mDiskCache.get(url); //从磁盘中拿到
        if (bitmap != null) 
        {
            // On a disk hit a supplied handler takes over display; with none, the bitmap is set on
            // the view.
            if (imagehandler == null) 
            {
                setImageBitmap(imageView, bitmap, false, url);
            } else {
                imagehandler.handlerImage(imageView, bitmap, url);
            }
            return;
        }
        String filePath = urlToFilePath(url); //拼接文件缓存路径
        
        if (filePath != null) 
        {
            // The bean keeps the view so the completion path can set the image on it.
            createImageTask(new ImageBean(imageView, url, filePath, resId),imagehandler);
        }
    }
    
    /**
     * 显示图片，并设置图片的宽高，如果设置宽高为0，那么按照图片大小显示，或者view大小显示
     * @param imageView 显示图片的view
     * @param url 图片的下载url
     * @param resId 显示默认图片的资源ID，-1：不显示默认图片
     * @param width 要显示图片的宽度
     * @param height 要显示图片的高度
     * @param imagehandler 图片下载后的回调结果处理
     */
    public void displayImage(ImageView imageView, String url, int resId, int width, int height, final ImageHandler imagehandler) 
    {
        // Unlike the four-argument overload, no same-URL check is made and no tag is set, so
        // completion sets the image on this view unless another call has tagged it with a
        // different URL.
        if (imageView == null)
        {
            return;
        }
        
        if (resId >= 0) 
        {
            if (imageView.getBackground() == null) 
            {
                imageView.setBackgroundResource(resId);
            }
            imageView.setImageDrawable(null);
        }
        
        if (url == null || url.equals(""))
        {
            return;
        }
        
        // The same key that consturctBitmap uses: url + width + height when both sizes are
        // non-zero, otherwise the bare url.
        String key = (width != 0 && height != 0) ? url + width + height : url;
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) 
        {// 从缓存中拿到
            setImageBitmap(imageView, bitmap, false, url + width + height);
            return;
        }

        bitmap = mDiskCache.get(key); // 从磁盘中拿到
        if (bitmap != null) 
        {
            if (imagehandler == null) 
            {
                setImageBitmap(imageView, bitmap, false, url);
            } else {
                imagehandler.handlerImage(imageView, bitmap, url);
            }
            return;
        }
        String filePath = urlToFilePath(url); // 拼接文件缓存路径

        if (filePath != null) 
        {
            createImageTask(new ImageBean(imageView, url, filePath, resId, width, height), imagehandler);
        }
    }
    
    /**
     * 开始一个下载图片任务
     * @param imageBean 下载的图片信息
     * @param handler 下载结果回调处理
     */
    public void createImageTask(ImageBean imageBean, final ImageHandler handler) 
    {
        // A URL already pending keeps its running download: only the handler is replaced, so just
        // the latest caller receives the callbacks and the earlier request's view and size still
        // apply.
        if (imageHandlerMap.containsKey(imageBean.url))
        {
            InnerImageHandler inner = imageHandlerMap.get(imageBean.url);
            inner.setHandler(handler);
            imageHandlerMap.remove(imageBean.url);
            imageHandlerMap.put(imageBean.url, inner);
        } else {
            // New entries start with retrycounts retries and a Downloader that reports to
            // mImageHandler.
            InnerImageHandler inner = new InnerImageHandler(handler, imageBean, retrycounts, imageBean.filePath);
            imageHandlerMap.put(imageBean.url, inner);
            Downloader dtask = inner.getDownTask();
            dTaskManage.addDownloadTask(dtask);
        }
    }

    /**
     * Default retry budget copied into each new InnerImageHandler.
     */
    private int retrycounts = 3;
    
    /**
     * Receives Downloader messages: -4890 for a failure, -4889 for progress or completion, with
     * details in the message Bundle keyed by the strings read below.
     */
    private Handler mImageHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) 
            {
            case -4890: //下载失败
                String url = msg.getData().getString("downloadurl"); //下载的url
                String errmsg = msg.getData().getString("errormsg");
                InnerImageHandler inner = imageHandlerMap.get(url);
                
                /**
                 * 下载失败默认重试3次
                 */
                if (inner != null) 
                {
                    // With 3 retries, the first and second failures re-queue the same Downloader;
                    // the third reports onFailue and onFinish and removes the entry.
                    inner.rcounts--;
                    if (inner.rcounts <= 0) 
                    {
                        ImageHandler imagehandle = inner.getHandler();
                        if (imagehandle != null) 
                        {
                            imagehandle.onFailue(url, errmsg);
                            imagehandle.onFinish();
                        }
                        ImageLoader.this.removeMap(url);
                    } else {
                        // The id is cleared first so the task manager accepts the same URL again.
                        dTaskManage.removeTaskIdSet(url);
                        dTaskManage.addDownloadTask(inner.getDownTask());
                    }
                }
                break;
            case -4889: //下载进度或完成
                url = msg.getData().getString("downloadurl"); //下载的url
                boolean iscomplete = msg.getData().getBoolean("filecomplete");
                String filepath = msg.getData().getString("savepath"); //存放图片的文件路径
                long aDone =  msg.getData().getLong("filedonlen");
                long total =  msg.getData().getLong("fileselflen");
                inner = imageHandlerMap.get(url);
                // An entry removed by cancelImageLoad or an earlier completion lands here; the
                // message is only logged.
                if (inner == null) 
                {
                    /**
                     * 如果链接url不存在图片映射列表中，那么报错
                     */
                    LogUtil.e(TAG, "error 不存在的图片!!! url=" + url);
                    return;
                }
                
                ImageHandler imagehandle = inner.getHandler();
                
                /**
                 * 判断下载图片的路径和存放在缓存中图片文件的路径是否一致(如果不一致有可能被其他的线程占用删除或者修改了这个文件)，如果不一致下载失败，否则图片显示到UI线程上
                 */
                if ((filepath == null && inner.getSavePath() != null) || (filepath != null && !filepath.equals(inner.getSavePath()))) 
                {
                    LogUtil.e(TAG, LogUtil.getLineInfo() + "error 图片路径不一致!!!url=" + url);
                    ImageLoader.this.removeMap(url);
                    // The entry, the task and any file at the reported path are all discarded; no
                    // failure callback is made.
                    inner.getDownTask().deleteAll();
                    if (filepath != null) 
                    {
                        File f = new File(filepath);
                        if (f.exists()) 
                        {
                            /**
                             * 删除下载的图片数据
                             */
                            f.delete();
                        }
                    }
                    return;
                }
                
                // Completion path: decode and cache, show, call back, then clean up whatever the
                // outcome.
                if (iscomplete) 
                {
                    try 
                    {
                        Bitmap bitmap = ImageLoader.this.consturctBitmap(inner.getImagebean(), filepath);
                        
                        if (imagehandle != null) 
                        {
                            if (bitmap != null) 
                            {
                                ImageView imag = inner.getImagebean().imageView;
                                // The tag check skips views that have since been tagged with
                                // another URL.
                                if (imag != null && (imag.getTag() == null || url.equals(imag.getTag()))) 
                                {
                                    ImageLoader.this.setImageBitmap(imag, bitmap, true, url);      
                                }
                                // Callback order on success is onUpdata, onSucess, onFinish; a
                                // null bitmap gives onFailue then onFinish.
                                imagehandle.onUpdata(aDone, total);
                                imagehandle.onSucess(url, bitmap);
                                imagehandle.onFinish();
                            } else {
                                imagehandle.onFailue(url, "无法解析此图片!!!");
                                imagehandle.onFinish();
                            }
                        } else {
                            if (bitmap != null) 
                            {
                                ImageView imag = inner.getImagebean().imageView;
                                if (imag != null && (imag.getTag() == null || url.equals(imag.getTag()))) 
                                {
                                    ImageLoader.this.setImageBitmap(imag, bitmap, true, url);      
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (imagehandle != null) 
                        {
                            imagehandle.onFailue(url, "异常!!! e=" + e.toString());
                            imagehandle.onFinish();
                        }
                    }
                    
                    // The downloaded file is deleted since the bitmap now lives in the caches; a
                    // later request is served from them or downloads again.
                    if (filepath != null) 
                    {
                        File f = new File(filepath);
                        if (f.exists()) 
                        {
                            /**
                             * 删除下载的图片数据
                             */
                            f.delete();
                        }
                    }
                    
                    ImageLoader.this.removeMap(url);
                    inner.getDownTask().deleteAll();
                } else { //下载图片未完成
                    imagehandle = inner.getHandler();
                    if (imagehandle != null) 
                    {
                        imagehandle.onUpdata(aDone, total);
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Per-URL download state, shared by createImageTask, the message handler and setImageBitmap;
     * one instance exists per URL while it is in imageHandlerMap.
     */
    private class InnerImageHandler
    {
        /**
         * 图片下载异步，同步结果
         */
        private ImageHandler handler = null;
        
        /**
         * Remaining attempts; the constructor replaces this initial 3 with its argument, and the
         * failure branch counts it down.
         */
        public int rcounts = 3;
        
        private ImageBean imagebean = null;
        
        private Downloader downTask = null;
        
        private String savePath = null;
        
        public InnerImageHandler(ImageHandler h, ImageBean imbean, int r, String path) 
        {
            super();
            setHandler(h);
            setImagebean(imbean);
            setSavePath(path);
            rcounts = r;
            // The Downloader is made once here and reused for every retry.
            setDownTask(new Downloader(mImageHandler, imbean.url, path, mContext));
        }

        public String getSavePath() 
        {
            return savePath;
        }

        public void setSavePath(String savePath) 
        {
            this.savePath = savePath;
        }

        public ImageBean getImagebean() 
        {
            return imagebean;
        }

        public void setImagebean(ImageBean imagebean) 
        {
            this.imagebean = imagebean;
        }

        public ImageHandler getHandler() 
        {
            return handler;
        }

        public void setHandler(ImageHandler handler) 
        {
            this.handler = handler;
        }

        public Downloader getDownTask() 
        {
            return downTask;
        }

        public void setDownTask(Downloader downTask) 
        {
            this.downTask = downTask;
        }
    }
    
    /**
     * Request details carried from the lookup call to the completion path; width and height of 0
     * mean no resizing, which also picks the bare-url cache key.
     */
    class ImageBean
    {
        ImageView imageView;
        
        String url;
        
        String filePath = null; //下载的图片在缓存文件中的路径
        
        int resId; //默认的填充图片，-1:隐藏默认图片
        
        int width = 0;
        
        int height = 0;
        
        ImageBean(ImageView imageView, String url, String filePath, int resId) 
        {
            super();
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
        }
        
        ImageBean(ImageView imageView, String url, String filePath, int resId, int width, int height) 
        {
            super();
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }
    }
    
    /**
     * Callbacks for a request; the success, failure, progress and finish calls come from the
     * download path, and handlerImage from cache hits and setImageBitmap.
     */
    public interface ImageHandler 
    {
        public void onFailue(String url, String errorMsg);
        
        public void onSucess(String url, Bitmap bitmap);
        
        public void onUpdata(long done, long total);
        
        public void onFinish();
        
        public void handlerImage(final ImageView imageView, Bitmap bitmap, String url);
    }
    
    /**
     * 设置Bitmap到指定的ImageView上
     * @param imageView
     * @param bitmap
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean isTran, String url) 
    {
        // When a handler is registered for this URL it gets the bitmap via handlerImage and the
        // entry is removed, so it is told only once; otherwise the bitmap is set on the view
        // directly.
        InnerImageHandler innerHandler = imageHandlerMap.get(url);
        if (innerHandler != null && innerHandler.getHandler() != null) 
        {
            innerHandler.getHandler().handlerImage(imageView, bitmap, innerHandler.getImagebean().url);
            ImageLoader.this.removeMap(innerHandler.getImagebean().url);
        } else {
            // Fresh downloads fade in over 300 ms from a ColorDrawable layer; cache hits are set
            // without animation.
            if (isTran)
            {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(android.R.color.transparent),
                        new BitmapDrawable(mContext.getResources(), bitmap) 
                        }
                        );
                td.setCrossFadeEnabled(true);
                imageView.setImageDrawable(td);  
                td.startTransition(300);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * 图片地址转本地地址
     * @param url
     * @return
     */
    public String urlToFilePath(String url) 
    {
        // Without a '.' there is no extension to keep, so null is returned and callers skip the
        // download.
        int index = url.lastIndexOf('.');
        if (index == -1)
        {
            return null;
        }
        StringBuilder filePath = new StringBuilder();
        filePath.append(mContext.getCacheDir().toString()).append('/');
        filePath.append(MD5Util.md5To16(url)).append(url.substring(index));
        return filePath.toString();
    }
    
    /**
     * 图片内存缓存
     */
    public BitmapLruCache mMemoryCache = new BitmapLruCache();
    
    /**
     * 图片磁盘缓存
     */
    public DiskLruCache mDiskCache;
}
