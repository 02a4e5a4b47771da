/*
 * Keeps one registry of file downloads, keyed by URL, and routes each Downloader's progress and
 * error messages back to the callback the caller supplied. The downloadfile overloads either reuse
 * an existing entry or create a Downloader, record it with its callback in the map, and queue it
 * in DownloadTaskManager. The Handler looks up the entry by the URL in each message and calls the
 * callback. On completion or error it also drops the entry from both the map and the task manager.
 * Pause, resume and delete act only on URLs still present in the map.
 */
package com.lenovo.launcher.networksdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.download.DownloadTaskManager;
import com.lenovo.launcher.networksdk.download.Downloader;

import java.util.HashMap;

public class FileDownLoad {

	private static String TAG = FileDownLoad.class.getSimpleName();
	/**
	 * One entry per URL, so a second request for a URL already in the map reuses its Downloader
	 * instead of starting another.
	 */
	private HashMap<String, FlieDownLoadMode> fileDownMap = new HashMap<String, FlieDownLoadMode>();
	private DownloadTaskManager dTaskManage = null;

	private FileDownLoad() {
		dTaskManage = DownloadTaskManager.getInstance();
	}

	/**
	 * Created lazily on the first getInstance call and shared by every later caller.
	 */
	private static FileDownLoad filedownload = null;

	public static FileDownLoad getInstance() {
		if (filedownload == null)
			filedownload = new FileDownLoad();
		return filedownload;
	}

	/**
	 * Returns true only when the URL still has an entry with a Downloader; a URL whose download
	 * finished or failed has already been removed, so this returns false.
	 */
	public boolean resumDownLoad(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);
		if (info != null) {
			Downloader dTask = info.getdTask();
			if (dTask != null) {
				dTask.resume();
				return true;
			}
		}
		return false;
	}

	public boolean pauseDownLoad(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);
		if (info != null) {
			Downloader dTask = info.getdTask();
			if (dTask != null) {
				dTask.pause();
				return true;
			}
		}
		return false;
	}

	/**
	 * The entry is removed before deleteAll, so any later message for this URL finds no entry and
	 * the handler ignores it.
	 */
	public boolean deleteDownLoad(String url) {
		FlieDownLoadMode info = fileDownMap.get(url);
		if (info != null) {
			Downloader dTask = info.getdTask();
			if (dTask != null) {
				removeMap(url);
				dTask.deleteAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false and does nothing when callback is null or url is null or empty. For a URL
	 * already present, the new context and savefilename are ignored and only the callback is
	 * replaced.
	 */
	public boolean downloadfile(Context c, String url, String savefilename,
			FileDownLoadCallback callback) {
		boolean flag = false;
		if (callback != null && url != null && !"".equals(url)) {
			FlieDownLoadMode info = fileDownMap.get(url);
			if (info != null) {
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "This url is exist!!! replace callback!!! url=" + url);
				Downloader dTask = info.getdTask();
				info.setCallback(callback); //覆盖原有的Callback
				if (dTask != null)
				{
					if (dTask.isPause())
					{
						dTask.resume();
						LogUtil.d(TAG, LogUtil.getLineInfo()
								+"dTask.resume");
					}
				}
				flag = true;
			} else {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "new one Downloader for url="
						+ url);
				Downloader dTask = new Downloader(filedownloadhandler, url,
						savefilename, c);
				FlieDownLoadMode info1 = new FlieDownLoadMode(callback, url,
						savefilename, dTask);
				fileDownMap.put(url, info1);
				dTaskManage.addDownloadTask(dTask);
				flag = true;
			}

		}
		return flag;
	}

	/**
	 * 
	 * @方法说明 添加一个文件下载任务
	 * @param c ：Context
	 * @param url ：下载文件的URL
	 * @param savefilename : 保存文件路径
	 * @param callback
	 * @param getLenByHeadFiled ：从Http头部获取文件大小的属性标识，例如"Content-Length"
	 * @param heads : Http 头部信息
	 * @return flag :请求结果
	 */
	public boolean downloadfile(Context c, String url, String savefilename,
			FileDownLoadCallback callback,String getLenByHeadFiled,HashMap<String, String> heads) {
		// Falls back to the plain overload only when both extras are null; if just one is null,
		// that null is still passed to the Downloader setters below.
		if (getLenByHeadFiled==null&&heads==null)
		{
			return downloadfile(c, url, savefilename, callback);
		}
		
		boolean flag = false;
		if (callback != null && url != null && !"".equals(url)) {
			FlieDownLoadMode info = fileDownMap.get(url);
			if (info != null) {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "This url is exist!!! replace callback!!! url=" + url);
				Downloader dTask = info.getdTask();
				info.setCallback(callback); //覆盖原有的Callback
				if (dTask != null)
				{
					if (dTask.isPause())
					{
						dTask.resume();
						LogUtil.d(TAG, LogUtil.getLineInfo() +"dTask.resume");
					}
				}
				flag = true;
			} else {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "new one Downloader for url="+ url);
				Downloader dTask = new Downloader(filedownloadhandler, url,
						savefilename, c);
				dTask.setGetLenByHeadFiled(getLenByHeadFiled);
				dTask.setHeadFiled(heads);
				FlieDownLoadMode info1 = new FlieDownLoadMode(callback, url,
						savefilename, dTask);
				fileDownMap.put(url, info1);
				dTaskManage.addDownloadTask(dTask);
				flag = true;
			}

		}
		return flag;
	}

	/**
	 * Same reuse and create logic as the overload with a Context, but builds the Downloader with
	 * the constructor that takes 0 and no Context.
	 */
	public boolean downloadfile(String url, String savefilename,
			FileDownLoadCallback callback) {
		boolean flag = false;
		if (callback != null && url != null && !"".equals(url)) {
			FlieDownLoadMode info = fileDownMap.get(url);
			if (info != null) {
				LogUtil.d(TAG, "This url is exist!!! replace callback!!! url="
						+ url);
				Downloader dTask = info.getdTask();
				info.setCallback(callback); //覆盖原有的Callback
				if (dTask != null)
				{
					if (dTask.isPause())
					{
						dTask.resume();
						LogUtil.d(TAG, LogUtil.getLineInfo()
								+"dTask.resume");
					}
				}
				flag = true;
			} else {
				Downloader dTask = new Downloader(filedownloadhandler, url, 0,
				savefilename);
				FlieDownLoadMode info1 = new FlieDownLoadMode(callback, url,
				savefilename, dTask);
				fileDownMap.put(url, info1);
				flag = true;
				dTaskManage.addDownloadTask(dTask);
			}

		}
		return flag;
	}

	public static interface FileDownLoadCallback {
		public void onUpdata(long lencomplete, long lenother);

		public void onSucess(String filename);

		public void onFailue(String eMsg);

		public void onFinish();
	}

	/**
	 * Created with the instance and passed to every Downloader, so all tasks report back through
	 * this one handler.
	 */
	private Handler filedownloadhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FlieDownLoadMode info = null;

			switch (msg.what) {
			// Messages for a URL no longer in the map, for example after deleteDownLoad, are read
			// and then dropped.
			case -4889: { // download progress / completion
				String url = msg.getData().getString("downloadurl");
				boolean isComplete =msg.getData().getBoolean("filecomplete");
				String filepath = msg.getData().getString("savepath");
				long aDone = msg.getData().getLong("filedonlen");
				long total = msg.getData().getLong("fileselflen");
				info = fileDownMap.get(url);
				if (info != null) {
					FileDownLoadCallback callBack = info.getCallback();
					Downloader dTaskTmp =info.getdTask();
					// On completion the callback gets a final onUpdata with the last counts, then
					// onSucess with the saved path, then onFinish. The entry is removed only
					// afterwards, so a callback that re-requests the same URL would find the old
					// entry still in place.
					if (isComplete)
					{
						if (callBack != null) {
							callBack.onUpdata(aDone, total);
							callBack.onSucess(filepath);
							callBack.onFinish();

						}
						removeMap(url);

						// isneeddelete is true only when the entry was created with a null save
						// path; in that case deleteAll is called, otherwise only deleteDB.
						if (info.isIsneeddelete()) {
							dTaskTmp.deleteAll();
						} else {
							dTaskTmp.deleteDB();
						}
					}else {
						if (callBack != null) {
							callBack.onUpdata(aDone, total);
						}
					}


				}

				break;
			}
			case -4890: { // download error
				String url = msg.getData().getString("downloadurl");
				String errormsg = msg.getData().getString("errormsg");
				info = fileDownMap.get(url);
				if (info != null) {
					// The entry is removed before the callbacks run. A callback that calls
					// downloadfile again for this URL therefore gets a fresh Downloader rather
					// than the failed one.
					removeMap(url);
					FileDownLoadCallback callBack = info.getCallback();
					if (callBack != null) {
						callBack.onFailue(errormsg);
						callBack.onFinish();

					}
				}
				break;
			}
			default:
				break;
			}

		};
	};

	/**
	 * Per-URL record pairing the caller's callback with its Downloader, save path and the flag
	 * that picks deleteAll or deleteDB after completion.
	 */
	private class FlieDownLoadMode {
		public FileDownLoadCallback callback = null;
		public String url = null;
		public String savePath = null;
		public boolean isneeddelete = false;
		Downloader dTask = null;

		public FlieDownLoadMode(FileDownLoadCallback c, String urlstr,
				String path, Downloader d) {
			setCallback(c);
			setUrl(urlstr);
			setSavePath(path);
			// Example: new FlieDownLoadMode(cb, url, null, d) sets isneeddelete to true, while any
			// non-null path leaves it false.
			if (path != null) {
				setIsneeddelete(false);
			} else {
				setIsneeddelete(true);
			}
			setdTask(d);
		}

		public Downloader getdTask() {
			return dTask;
		}

		public void setdTask(Downloader dTask) {
			this.dTask = dTask;
		}

		public FileDownLoadCallback getCallback() {
			return callback;
		}

		public void setCallback(FileDownLoadCallback callback) {
			this.callback = callback;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSavePath() {
			return savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public boolean isIsneeddelete() {
			return isneeddelete;
		}

		public void setIsneeddelete(boolean isneeddelete) {
			this.isneeddelete = isneeddelete;
		}
	}

	/**
	 * Clears the URL from the map and from the task manager's id set together; it is called on
	 * completion, on error and on explicit delete.
	 */
	private void removeMap(String url) {
		fileDownMap.remove(url);
		dTaskManage.removeTaskIdSet(url);
	}
}
