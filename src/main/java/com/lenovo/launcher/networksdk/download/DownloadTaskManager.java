/*
 * Queues Downloader tasks and runs them on a cached thread pool. addDownloadTask drops a task
 * whose getPath() is already in taskIdSet. Otherwise it appends the task to downloadTasks and, if
 * no dispatcher is running, starts a background thread that takes the head of the queue and hands
 * it to the pool, sleeping one second whenever the queue is empty. setStop ends that loop, and the
 * pool is then shut down. A path stays in taskIdSet until removeTaskIdSet is called, so adding it
 * again before then is ignored.
 */
package com.lenovo.launcher.networksdk.download;

import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager {

	private static final String TAG = DownloadTaskManager.class.getSimpleName();
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static DownloadTaskManager downloadTaskMananger = null;
	private LinkedList<Downloader> downloadTasks = null;
	private Set<String> taskIdSet = null;
	private ExecutorService pool = null;
	private final int SLEEP_TIME = 1000;
	private boolean isStop = false;
	/**
	 * Set true in startThread before the dispatcher thread starts, and false when its loop exits;
	 * addDownloadTask checks it so repeated adds do not start another dispatcher.
	 */
	private boolean isStartThead = false;

	private DownloadTaskManager() {
		downloadTasks = new LinkedList<Downloader>();
		taskIdSet = new HashSet<String>();
		pool = Executors.newCachedThreadPool();
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (downloadTaskMananger == null) {
			downloadTaskMananger = new DownloadTaskManager();
		}
		return downloadTaskMananger;
	}

	public synchronized void setStop() {
		isStop = true;
	}

	public synchronized boolean getStop() {
		return isStop;
	}

	public synchronized boolean isStartThead() {
		return isStartThead;
	}

	private synchronized void setStartThead(boolean value) {
		isStartThead = value;
	}

	private void startThread() {
		if (downloadTaskMananger != null) {
			setStartThead(true);
			Runnable r = new Runnable() {
				public void run() {
					while (!getStop()) {
						Downloader downloadTask = getDownloadTask();
						if (downloadTask != null) {
							// The cached pool runs each task on a new or reused idle thread, with
							// no cap on how many run at once.
							pool.execute(downloadTask);
						} else {
							try {
								Thread.sleep(SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if (getStop()) {
						pool.shutdown();
						setStartThead(false);
					}
				}
			};
			new Thread(r).start();
		}
	}

	public void addDownloadTask(Downloader downloadTask) {
		synchronized (downloadTasks) {
			// isTaskRepeat also records the path when it is new, so the check and the recording
			// happen in one step.
			if (!isTaskRepeat(downloadTask.getPath())) {
				downloadTasks.addLast(downloadTask);
				if (downloadTasks.size() > 0 && !isStartThead()) {
					startThread();
				}
			}
		}
	}

	/**
	 * Returns true for a known path; otherwise records it and returns false.
	 */
	public boolean isTaskRepeat(String fileId) {
		synchronized (taskIdSet) {
			if (taskIdSet.contains(fileId)) {
				return true;
			} else {
				LogUtil.d(TAG, "下载管理器增加下载任务：" + fileId);
				taskIdSet.add(fileId);
				return false;
			}
		}
	}

	private int countTaskIdSetSize() {
		synchronized (taskIdSet) {
			return taskIdSet.size();
		}
	}

	/**
	 * Returns whether the path was present before removal.
	 */
	public boolean removeTaskIdSet(String fileId) {
		synchronized (taskIdSet) {
			if (taskIdSet.contains(fileId)) {
				taskIdSet.remove(fileId);
				return true;
			} else {
				LogUtil.d(TAG, "下载管理器没有这个任务：" + fileId);
				return false;
			}
		}

	}

	public Downloader getDownloadTask() {
		synchronized (downloadTasks) {
			Downloader downloadTask = null;
			if (downloadTasks.size() > 0) {
				LogUtil.d(TAG, "下载管理器增加下载任务：取出任务");
				// Tasks leave from the head in the order they were added.
				downloadTask = downloadTasks.removeFirst();
			}

			return downloadTask;
		}
	}

}
