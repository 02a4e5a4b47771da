/*
 * Wraps a logging library instance that is configured once when built, and offers a lazily created
 * shared instance plus a method that passes non-null text to that logger.
 */
package com.lenovo.launcher.customui;

import android.content.Context;

import com.lenovo.legc.loghelper.Logger;

public class LogHelper {
    private static LogHelper instance;
    private Context context;
    private Logger logger;

    public LogHelper(Context context) {
        this.context = context;
        logger = com.lenovo.legc.loghelper.Logger.getLogger(context);
        configureLogger();
    }

    /**
     * The first call's context builds the shared instance; later calls return it and ignore their
     * argument.
     */
    public static LogHelper getInstance(Context c) {
        if (instance == null)
            instance = new LogHelper(c);
        return instance;
    }

    /**
     * Null text is skipped, as is the case where the library handed back no logger.
     */
    public void writeLogger(String data) {
        if (logger != null && data != null)
            logger.e(context, data);
    }

    private void configureLogger() {
        logger.setLoggerOn(true);
        // 1024 * 1024 = 1,048,576.
        logger.setMaxLogFileSize(1024 * 1024);
        logger.setPackageName(context.getPackageName());
        logger.setTag("LauncherBackup");
    }
}
