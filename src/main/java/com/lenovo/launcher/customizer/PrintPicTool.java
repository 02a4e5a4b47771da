/*
 * Queues bitmaps from any thread to a single lazily started HandlerThread, which writes each one
 * to a file named by the current time. extract creates the thread and handler when none is
 * running, then posts the bitmap as a message. Messages run one at a time in order on that thread.
 * destoryHandlerThread stops the looper, and a later extract call starts a fresh thread.
 */
package com.lenovo.launcher.customizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves bitmaps to external storage on a background thread.
 */
public class PrintPicTool {
	private final String TAG="PrintPicTool";
	/**
	 * Shared instance created on the first getInstance call; later context arguments are ignored.
	 */
	private static PrintPicTool searcherExtractor;
    private final Context mContext;
    private HandlerThread mHandlerThread;
    private ExtractHandler mExtractHandler;
    
	private PrintPicTool(Context context) {
        // Keeps the application context so the static singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }
	
    public static synchronized PrintPicTool getInstance(Context context) {
        if(searcherExtractor == null){
        	searcherExtractor = new PrintPicTool(context);
        }
        return searcherExtractor;
    }
    
    public void extract(Bitmap bm){
    	// Also covers a thread stopped by destoryHandlerThread, since isAlive turns false once its
    	// looper quits.
    	if(mHandlerThread==null|| !mHandlerThread.isAlive()){
    		Log.i(TAG, "extract start");
         	mHandlerThread = new HandlerThread(TAG);
             mHandlerThread.start();
             mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
    	}
    	Message msg = mExtractHandler.obtainMessage(ExtractHandler.MESSAGE_EXTRACT);
    	msg.obj = bm;
    	mExtractHandler.sendMessage(msg);
    }

    public void destoryHandlerThread() {
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            // Looper.quit drops any bitmaps still queued, so they are never written.
            mHandlerThread.quit();
        }
    }
    
    private class ExtractHandler extends Handler {
        public static final int MESSAGE_EXTRACT = 1;
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_EXTRACT:{
                	Bitmap bm = (Bitmap)(msg.obj);
                	File path = Environment.getExternalStorageDirectory();
                	Log.i(TAG, "handleMessage");
                	// Two bitmaps handled within the same millisecond get the same name, and the
                	// exists check below skips the second one.
                	storeImageToSDCARD(bm, ""+System.currentTimeMillis(), path.getAbsolutePath());
                	break;
                } 
            }
        }
    }
    
    private void storeImageToSDCARD(Bitmap colorImage, String ImageName,
			String path) {
		File file = new File(path);
		Log.i("DevDragview", "file path:"+path);
		if (!file.exists()) {
			file.mkdir();
		}
		// A name that already exists is left untouched and nothing is written.
		File imagefile = new File(file, ImageName + ".jpg");
		if (!imagefile.exists()) {
			try {
				imagefile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imagefile);
				colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				Log.i(TAG, "pic is ok");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "pic is error");
			}
		}
	}
}
