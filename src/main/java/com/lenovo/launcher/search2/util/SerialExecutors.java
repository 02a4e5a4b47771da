package com.lenovo.launcher.search2.util;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Executors that run their tasks one at a time, in order, on the AsyncTask thread pool: one for
 * each kind of work, so file writes, wallpaper list loads and wallpaper setting never overlap
 * with work of their own kind.
 */
public class SerialExecutors {

    public static final Executor sFileWrittingExecutor = new SerialExecutor();
    public static final Executor SWallpaperLoadingExecutor = new SerialExecutor();
    public static final Executor sWallpaperSettingExecutor = new SerialExecutor();

    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        private Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The finally hands on to the next task even when this one throws, so one
                        // failure never stalls the queue.
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A task is started here only when nothing is running; otherwise the running task's
            // finally picks it up.
            if (mActive == null) {
                scheduleNext();
            }
        }

        /**
         * Synchronized like execute, so mActive and the queue always change together.
         */
        private synchronized void scheduleNext() {
            mActive = mTasks.poll();
            if (mActive != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }
}
