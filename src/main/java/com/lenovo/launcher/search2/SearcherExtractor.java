/*
 * Runs app-name searches on a background thread and posts the results back to the callers'
 * handlers. extract starts one HandlerThread when needed, records the caller's handler for the
 * given type, and queues the key unless that same key is already pending for that type.
 * ExtractHandler then queries LoadData on the worker and sends a message carrying the result list.
 * The process-wide singleton keeps one handler per type, so a newer caller of a type replaces the
 * earlier one. destoryHandlerThread stops the thread and drops both handlers, and the next extract
 * starts a fresh thread.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.LoadData;

import java.util.List;

public class SearcherExtractor {

    private final String TAG = "SearcherExtractor";
    private ExtractHandler mExtractHandler;
    public static final int MSG_RETURN_APPLIST_FOR_MORE = 2;
    private Handler mMainHandler;

    public static final int MSG_RETURN_APPLIST_FOR_T_NINE = 3;
    private Handler mTNineHandler;

    public static final int MSG_RETURN_APPLIST_REQUEST = 4;

    public static final int MSG_RETURN_APPLIST_FROM_LE_FOR_MORE = 5;
    public static final int MSG_RETURN_APP_INFO_FROM_LE_FOR_MORE = 6;
    public static final int MSG_RETURN_KEYWORD_REQUEST = 7;
    public static final int MSG_RETURN_KEYWORD_FROM_LE_FOR_MORE = 8;
    public static final int MSG_CLEAR_LIST = 9;
    public static final int MSG_RETURN_HOTLIST_FROM_LE_FOR_MORE = 10;
    public static final int MSG_RETURN_HOTLIST_REQUEST = 11;
    public static final int MSG_RETURN_SEARCH_SUGGEST_REQUEST = 12;
    public static final int MSG_RETURN_SEARCH_SUGGEST_CALLBACK = 13;

    //Differentiated operation between more and T9
    private final int MSG_FOR_MORE = 0;
    private final int MSG_FOR_T_NINE = 1;
    public static final int TYPE_FOR_MORE = 0;
    public static final int TYPE_FOR_T_NINE = 1;

    private HandlerThread mHandlerThread;
    private final Context mContext;
    /**
     * Held statically for the whole process; the constructor keeps only the application context,
     * so the singleton does not retain an activity.
     */
    private static SearcherExtractor searcherExtractor;

    private SearcherExtractor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized SearcherExtractor getInstance(Context context) {
        if (searcherExtractor == null) {
            searcherExtractor = new SearcherExtractor(context);
        }
        return searcherExtractor;
    }

    public void extract(String key, Handler handler, int type) {
        // The thread is also recreated after destoryHandlerThread, because a quit thread is no
        // longer alive; mExtractHandler is then rebuilt on the new looper.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }

        // Any type other than TYPE_FOR_MORE is stored as the T9 handler.
        if (type == TYPE_FOR_MORE) {
            this.mMainHandler = handler;
        } else {
            this.mTNineHandler = handler;
        }

        // hasMessages matches obj by reference, so only the identical String object counts as a
        // duplicate; an equal but distinct key is queued again.
        if ((type != TYPE_FOR_MORE || !mExtractHandler.hasMessages(MSG_FOR_MORE, key)) &&
                (type != TYPE_FOR_T_NINE || !mExtractHandler.hasMessages(MSG_FOR_T_NINE, key))) {
            // what is set to the type, which works because TYPE_FOR_MORE and TYPE_FOR_T_NINE share
            // the values 0 and 1 with MSG_FOR_MORE and MSG_FOR_T_NINE. Any other type falls into
            // default and is dropped.
            Message message = mExtractHandler.obtainMessage(type);
            message.obj = key;
            mExtractHandler.sendMessage(message);
        }
    }
    
    /**
     * quit discards pending searches; clearing the handlers makes a search still running on the
     * worker skip its reply.
     */
    public void destoryHandlerThread(){
    	if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandlerThread.quit();
        } 
    	
    	if(mMainHandler != null){
    		mMainHandler = null;
    	}
    	
    	if(mTNineHandler != null){
    		mTNineHandler = null;
    	}
    }

    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FOR_T_NINE:
                    String key = (String) msg.obj;
                    List<AppInfo> appInfoList = processSearchAppForTNine(key);

                    // Notify main Handler updating T9 list.
                    Handler tNineHandler = mTNineHandler;
                    // The field was copied into a local first, so a concurrent
                    // destoryHandlerThread cannot null it between this check and the send; a null
                    // handler simply drops the result.
                    if (tNineHandler == null) {
                        break;
                    }
                    Message m = tNineHandler.obtainMessage(SearcherExtractor.MSG_RETURN_APPLIST_FOR_T_NINE);
                    m.obj = appInfoList;

                    // arg1 tells whether the input was empty
                    if (TextUtils.isEmpty(key)) {
                        // TextUtils.isEmpty also treats null as empty, so a null key yields 1 as
                        // well.
                        m.arg1 = 1;
                    } else {
                        m.arg1 = 2;
                    }
                    tNineHandler.sendMessage(m);
                    break;

                case MSG_FOR_MORE:
                    List<AppInfo> appInfoListRet = null;
                    String tempKey = (String) msg.obj;
                    appInfoListRet = processSearchApp(tempKey);
                    Handler mainHandler = mMainHandler;
                    if (mainHandler == null) {
                        break;
                    }
                    // The MORE reply carries only the list in obj, with no arg1 flag.
                    Message m1 = mainHandler.obtainMessage(SearcherExtractor.MSG_RETURN_APPLIST_FOR_MORE);
                    m1.obj = appInfoListRet;
                    mainHandler.sendMessage(m1);
                    break;

				default:
					break;
            }
        }
    }

    private List<AppInfo> processSearchApp(String key) {
        // The key is upper-cased with the default locale before lookup; the T9 path passes its key
        // unchanged.
        List<AppInfo> results = LoadData.getInstance(mContext).getNewSearchItems(key.toUpperCase());
        return results;
    }

    private List<AppInfo> processSearchAppForTNine(String key) {
        List<AppInfo> results = null;

        // Any exception from the lookup is swallowed and null is returned, so the T9 reply then
        // carries a null list.
        try {
            results = LoadData.getInstance(mContext).getSearchItems(key);
        } catch (Exception e) {
        }
        return results;
    }
}
