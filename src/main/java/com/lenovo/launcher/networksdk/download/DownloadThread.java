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

/**
 * Downloads one URL into a local file on its own thread, optionally recording progress in the
 * download content provider and reporting progress or errors to a Handler as messages -4889
 * (progress) and -4890 (error).
 */
public class DownloadThread extends Thread {
	private static final String TAG = DownloadThread.class.getSimpleName();
	/* 当前共用 对象锁 */
	private static Object sLock = new Object();
	private String path = null;// 任务路径
	private File file = null;// 任务下载文件
	/**
	 * 2 means normal end; getThreadBody sets 1 when removed and 3 when more bytes arrive than the
	 * reported length.
	 */
	private int flag = 2;// 任务状态
	private long fileLen = 0;// 文件大小
	private String savefilename=null;

	private Handler handler = null;// handler消息
	private Uri CONTENT_URI = DownloadContentProvider.CONTENT_URI;// 数据库

	private Context mContext = null;
	/**
	 * Minimum byte growth between progress reports; getThreadBody resets it to 1% of the file
	 * length, e.g. 2,000,000 bytes gives 20,000.
	 */
	private long freshFrequency = 1 * 1024;// 跳变值
	private long templen = 0;// 上次统计值
	private long done = -1;// 已完成数
	private boolean isPause = false;// 是否暂停
	private boolean isRemove = false;
	private boolean iswait = false;// 是否等待数据状态
	private boolean isalreadyget=false;//是否已经下载完成
	private String[] selectionArgs = new String[1];
	/**
	 * -1 means the caller chose the save path, which turns off the free-space check in run.
	 */
	private long cardfreespce = 0;// 存储卡剩余空间

	/**
	 * 不关联数据库的情形
	 */
	public DownloadThread(Handler handler, String url, long startpositon,String savefilename) {
		this.path = url;
		this.handler = handler;
		this.done = startpositon;
		this.selectionArgs[0] = url;
		this.mContext = null;
		if (savefilename==null) {
			long sdcardfree = SystemUtil.readSDCard();
			long secondsdcardfree = SystemUtil.readSecondSdCard();

			// Picks whichever card reports more free space and names the file by the 16-character
			// MD5 of the URL, so the same URL always maps to the same file name on that card.
			this.savefilename = (sdcardfree >= secondsdcardfree ? 
					SystemUtil.SDCARD_PATH : SystemUtil.sInnerPath) +
					File.separator + MD5Util.md5To16(url);
			if (sdcardfree >= secondsdcardfree) {
				this.cardfreespce = sdcardfree;
			} else {
				this.cardfreespce = secondsdcardfree;
			}
		}else {
			this.savefilename=savefilename;
			cardfreespce=-1;
		}
	}

	public DownloadThread(Handler handler, String url, 
			String savefilename, Context context) {
		this.path = url;
		this.handler = handler;
		this.mContext = context;
		if (savefilename==null) {
			long sdcardfree = SystemUtil.readSDCard();
			long secondsdcardfree = SystemUtil.readSecondSdCard();

			this.savefilename = (sdcardfree >= secondsdcardfree ? 
					SystemUtil.SDCARD_PATH : SystemUtil.sInnerPath) + 
					File.separator + MD5Util.md5To16(url);
			if (sdcardfree >= secondsdcardfree) {
				this.cardfreespce = sdcardfree;
			} else {
				this.cardfreespce = secondsdcardfree;
			}	
		}else {
			cardfreespce=-1;
			this.savefilename=savefilename;
		}
		selectionArgs[0] = url;
		if (mContext == null) {
			return;
		}
		// Restores progress from an earlier row for this URL; rows whose savepath differs from the
		// requested one are deleted.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI,null,"path=?",selectionArgs,null);
		if (cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				String pathfilename = cursor.getString(cursor
						.getColumnIndex("savepath"));
				// Compares against the resolved save path, which may have been generated above.
				if (pathfilename.equals(this.savefilename)) {
					done = cursor.getLong(cursor.getColumnIndex("done"));
					fileLen = cursor.getLong(cursor.getColumnIndex("max"));
					// A row with done equal to a non-zero max and an existing file marks the
					// download as already complete, and run then only reports it.
					if (done==fileLen&&fileLen!=0) {
						File tempfile=new File(pathfilename);
						if (tempfile.exists()&&tempfile.isFile()) {
							isalreadyget=true;
						}
					}
				}else {
					deleteDB();
				}
			}
			cursor.close();
		}
	}

	public String getSavefilename() {
		return savefilename;
	}

	public void changeHandler(Handler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	/**
	 * 获得当前线程状态
	 */
	public State getCurrentState() {
		State currentState = this.getState();
		return currentState;
	}

	public void interruptCurrentThread() {
		this.interrupt();
	}

	/**
	 * 暂停线程操作
	 */
	public void downPause() {
		this.isPause = true;
		LogUtil.d(TAG, "pause isPause=" + isPause);
	}

	/**
	 * 恢复线程操作
	 */
	public void downResume() {
		// Only takes effect once the worker has actually reached wait; a resume sent before that
		// is ignored and isPause stays set.
		if (this.iswait) {
			this.isPause = false;
			LogUtil.d(TAG, "resume isPause=" + isPause);
			synchronized (sLock) {
				iswait = false;
				sLock.notifyAll();
			}
		}
	}

	public void downRemove() {
		this.isRemove = true;
	}

	/**
	 * 获得已完成的长度
	 */
	public long getDone() {
		return this.done;
	}

	/**
	 * 获得任务下载地址
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * 是否处于暂停等待状态
	 */
	public boolean isPause() {
		// True only while the worker is blocked in wait, not merely when a pause was requested.
		return this.isPause && this.iswait;
	}

	/**
	 * 删除数据库字段以及源文件
	 */
	public void deleteAll() {
		if (mContext != null) {
			mContext.getContentResolver().delete(CONTENT_URI, "path=?",
					selectionArgs);
		}
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * 删除数据库信息  不删除源文件
	 */
	public void deleteDB() {
		if (mContext != null) {
			mContext.getContentResolver().delete(CONTENT_URI, "path=?",
					selectionArgs);
		}
	}

	/**
	 * 更新数据库并发送进度或出错消息
	 */
	private void sendThreadMessage(boolean error, String errorMsg,
			String path, long maxfileLen, long doneLen) {
		Message msgset = null;
		if (handler != null) {
			msgset = handler.obtainMessage();
		}
		if (error) {
			LogUtil.e(TAG, "sendThreadMessage 下载出错! path=" + path);
			if (mContext != null) {
				ContentValues initialValues = new ContentValues();
				initialValues.clear();
				initialValues.put("status",
						DBOpenHelper.pauseStatus);
				mContext.getContentResolver().update(CONTENT_URI, initialValues,
						"path=?", selectionArgs);
			}
			if (handler != null) {
				msgset.what = -4890;
				msgset.getData().putLong("fileselflen", maxfileLen);
				msgset.getData().putLong("filedonlen", doneLen);
				msgset.getData().putString("downloadurl", path);
				msgset.getData().putString("savepath", this.savefilename);
				msgset.getData().putString("errormsg", errorMsg);
				handler.sendMessage(msgset);
			}
		} else {
			boolean updatelen = false;// 是更新进度
			boolean completeupdate = false;// 是完成
			ContentValues initialValues = new ContentValues();
			initialValues.clear();
			// Throttles writes and messages: a report goes out only after more than freshFrequency
			// new bytes, or on the first call while templen is still 0.
			if (doneLen - templen > freshFrequency || templen == 0) {
				templen = doneLen;
				updatelen = true;
				if (doneLen >= 0) {
					initialValues.put("done", doneLen);
				}
			}
			// Completion is always reported regardless of throttling, but never for a zero length.
			if (maxfileLen == doneLen && maxfileLen != 0) {
				updatelen = true;
				completeupdate = true;
				initialValues.put("status",
						DBOpenHelper.finshStatus);
			}
			if (updatelen) {
				if (mContext != null) {
					mContext.getContentResolver().update(CONTENT_URI,
							initialValues, "path=?",
							selectionArgs);
				}
				if (handler != null) {
					msgset.what = -4889;
					msgset.getData().putLong("fileselflen", maxfileLen);
					msgset.getData().putLong("filedonlen", doneLen);
					msgset.getData().putString("downloadurl", path);
					msgset.getData().putString("savepath", this.savefilename);
					msgset.getData().putBoolean("filecomplete", completeupdate);
					handler.sendMessage(msgset);
				}
			}
		}
	}

	/**
	 * 建立线程连接
	 */
	private URLConnection getThreadConnByUrl(String path,
			HashMap<String, String> property) {
		URLConnection con = null;
		try {
			URL url = new URL(path);
			LogUtil.d(TAG, "url=" + path);
			con = url.openConnection();
			if (property != null && property.size() > 0) {
				for (Map.Entry<String, String> entry : property.entrySet()) {
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}
				// Clears the caller's map once the headers are applied.
				property.clear();
			}
			con.setConnectTimeout(60000);// 连接超时 单位毫秒
			con.setReadTimeout(30000);// 读取超时 单位毫秒
			// Any failure, including a malformed URL, is logged and turned into null, so callers
			// test for null rather than catching.
			con.connect();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			con = null;
		}
		return con;
	}

	/**
	 * 线程执行过程
	 */
	public void run() {
		if (isalreadyget) {
			sendThreadMessage(false, null, path, fileLen, done);
		}else {
			try {
				LogUtil.e(TAG, "download start1");
				HttpURLConnection conn = (HttpURLConnection) getThreadConnByUrl(
						path,null);
				if (conn == null) {
					LogUtil.e(TAG, "download conn==null");
					sendThreadMessage(true, "connection is error", path,
							fileLen, done);
				} else {
					int responseCode = conn.getResponseCode();
					// getContentLength returns -1 when the length is unknown; the body is then
					// read to its end without a preset length.
					fileLen=conn.getContentLength();
					String tempPath = conn.getHeaderField("Location");
					LogUtil.d(TAG, "getResponseCode:" + responseCode+";fileLen="+fileLen+";msg="+conn.getResponseMessage());
					// This first connection only probes status, length and redirect target; the
					// body is fetched again with a Range header in getThreadBody.
					conn.disconnect();
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// Rejects the download when the chosen card's free space does not exceed
						// the file size, unless the save path was supplied.
						if (cardfreespce <= fileLen&&cardfreespce!=-1) {
							sendThreadMessage(true, "\u7a7a\u95f4\u4e0d\u591f!!!", path,
									fileLen, done);
						} else {
							getThreadBody(path);
						}
						break;
					case HttpURLConnection.HTTP_MOVED_TEMP:
					case HttpURLConnection.HTTP_MOVED_PERM:
					case HttpURLConnection.HTTP_SEE_OTHER:
					// 307 Temporary Redirect has no named constant in HttpURLConnection. Only one
					// redirect hop is followed; the progress messages keep the original path.
					case 307:
						if (tempPath != null && !"".equals(tempPath)) {
							conn = (HttpURLConnection) getThreadConnByUrl(
									tempPath,null);
							if (conn == null) {
								sendThreadMessage(true,
										"connection is error", path, fileLen,
										done);
							} else {
								responseCode = conn.getResponseCode();
								fileLen = conn.getContentLength();
								LogUtil.e(TAG, "Redirect path=" + tempPath
										+ ";getResponseCode=" + responseCode
										+ ";fileLen=" + fileLen);
								conn.disconnect();								
								if (cardfreespce <= fileLen&&cardfreespce!=-1) {
									sendThreadMessage(true,
											"\u7a7a\u95f4\u4e0d\u591f!!!",
											path, fileLen, done);
								} else {
									getThreadBody(tempPath);
								}
							}
						} else {
							String errormsg = String.valueOf(responseCode);
							sendThreadMessage(true, errormsg, path, fileLen,
									done);
						}
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						LogUtil.e(TAG,
								"download error---error 404 path:" + path);
						sendThreadMessage(
								true,
								String.valueOf(responseCode),
								path,
								fileLen,
								done);
						break;
					default:
						LogUtil.e(TAG,
								"download error---error code :" + responseCode);
						sendThreadMessage(true, String.valueOf(responseCode),
								path, fileLen, done);
						break;
					}
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				LogUtil.e(TAG, "ConnectTimeoutException", e);
				sendThreadMessage(true, e.toString(), path, fileLen, done);
			} catch (UnknownHostException eu) {
				eu.printStackTrace();
				LogUtil.e(TAG, "UnknownHostException", eu);
				sendThreadMessage(true, eu.toString(), path, fileLen, done);
			} catch (Exception ex) {
				LogUtil.e(TAG, "Exception ", ex);
				sendThreadMessage(true, ex.toString(), path, fileLen, done);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 更新下载文件
	 */
	private void getThreadBody(String path) {
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			LogUtil.d(TAG, "download start2---fileLen=" + fileLen);
			long maxfilelen = 0;			
			// With a file under 100 bytes this becomes 0, so every chunk triggers a report.
			freshFrequency = fileLen / 100;// 1%更新一下
			if (mContext != null) {
				this.selectionArgs[0] = this.path;
				Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null,
						"path=?", selectionArgs, null);
				if (cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						done = cursor.getLong(cursor.getColumnIndex("done"));
						maxfilelen = cursor.getLong(cursor.getColumnIndex("max"));
					}
					cursor.close();
					// If the server's length no longer matches the stored max, earlier bytes
					// cannot be trusted, so the download restarts at 0 and the partial file is
					// deleted.
					if (maxfilelen != fileLen&&fileLen!=0) {
						done = 0;
						file = new File(savefilename);
						if (file.exists()) {
							file.delete();
						}
					}
				}else {
					done = 0;
					ContentValues initialValues = new ContentValues();
					initialValues.put("path", this.path);
					initialValues.put("max", fileLen);
					initialValues.put("done", 0l);
					initialValues.put("status",
							DBOpenHelper.initStatus);
					initialValues.put("savepath",savefilename);
					mContext.getContentResolver().insert(CONTENT_URI, initialValues);
				}
			}
			file = new File(savefilename);
			if (!file.exists()) {
				file.createNewFile();
			}
			// "rws" makes each write go through to storage synchronously, keeping the file in step
			// with the done count saved in the database.
			raf = new RandomAccessFile(file, "rws");
			// Preallocates the file to its full length, when known, so each later write at an
			// offset lands in place.
			if (fileLen >= 0) raf.setLength(fileLen);
			raf.close();
			long temp1 = done;// 请求的起始位置
			long temp2 = fileLen - 1;// 请求的结束位置
			LogUtil.d(TAG, "download start3---done:" + done+";start="+temp1+";end="+temp2);
			sendThreadMessage(false, null, this.path, fileLen, done);
			HashMap<String, String> property=new HashMap<String, String>();
			// Asks for the bytes from done to the last byte, e.g. done=5000 on a 10000-byte file
			// sends "bytes=5000-9999".
			property.put("Range", "bytes=" + temp1 + "-" + (temp2 >= 0 ? String.valueOf(temp2) : ""));			
			conn = (HttpURLConnection) getThreadConnByUrl(path,property);
			if (conn == null) {
				sendThreadMessage(true, "connection is error", this.path,
						fileLen, done);
			} else {
				in = conn.getInputStream();
				raf = new RandomAccessFile(file, "rws");
				// Writing starts at the resume offset, matching the Range start.
				raf.seek(temp1);
				LogUtil.e(TAG, "download start4---getInputStream raflen="+raf.length()+";start="+temp1);
				if (mContext != null) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("status",
							DBOpenHelper.startStatus);
					mContext.getContentResolver().update(CONTENT_URI,
							initialValues, "path=?",
							selectionArgs);
				}
				byte buf[] = new byte[1024 * 10];
				int len = 0;
				while ((len = in.read(buf)) != -1) {
					if (isRemove) {
						flag = 1;
						if (mContext != null) {
							mContext.getContentResolver().delete(CONTENT_URI,
									"path=?", selectionArgs);
						}
						file.delete();
						LogUtil.e(TAG,"download start7---remove");
						break;
					} else {
						raf.write(buf, 0, len);
						done += len;
						// More bytes than announced means the server did not honor the range or
						// the length changed, so the row and file are discarded.
						if (fileLen >= 0 && done > fileLen) {
							if (mContext != null) {
								mContext.getContentResolver().delete(CONTENT_URI,
										"path=?", selectionArgs);
							}
							file.delete();
							flag = 3;
							LogUtil.e(TAG, "download start6---error done > fileLen --- fileLen:" + fileLen
									+ ", done:" + done);
							break;
						} else {
							sendThreadMessage(false, null, this.path, fileLen,
									done);
							// The extra report before waiting keeps the database and UI at the
							// exact paused position even when throttling would skip it.
							if (this.isPause) {
								sendThreadMessage(false, null, this.path,
										fileLen, done);
								if (mContext != null) {
									ContentValues initialValues = new ContentValues();
									initialValues.put("status",
											DBOpenHelper.pauseStatus);
									mContext.getContentResolver().update(
											CONTENT_URI, initialValues,
											"path=?",
											selectionArgs);
								}
								synchronized (sLock) {
									try {
										LogUtil.e(TAG, "download start8---isPause");
										iswait = true;
										// Blocks until downResume calls notifyAll; the stream
										// stays open during the pause and may time out on resume.
										sLock.wait();
										LogUtil.e(TAG, "download start9---isPause");
									} catch (InterruptedException ie) {
										ie.printStackTrace();
										sendThreadMessage(true, ie.toString(),
												this.path, fileLen, done);
										break;
									} catch (Exception erroreee) {
										erroreee.printStackTrace();
										sendThreadMessage(true,
												erroreee.toString(), this.path,
												fileLen, done);
										break;
									}
								}
							}
						}
						// Checked after every chunk so interruptCurrentThread stops the loop even
						// when no pause is pending.
						if (Thread.currentThread().isInterrupted()) {
							sendThreadMessage(true, "isInterrupted!!! ",
									this.path, fileLen, done);
							break;
						}
					}
				}
				// Flag 2 is a normal end: the final progress report, with completion, was already
				// sent inside the loop, unless the length was unknown.
				switch (flag) {
				case 1:
					sendThreadMessage(true, "file is remove!!!", this.path,
							fileLen, done);
					break;
				case 2:
					if (fileLen < 0) sendThreadMessage(false, null, this.path, done, done);
					break;
				case 3:
					sendThreadMessage(true, "file is error,delete file!!!",
							this.path, fileLen, done);
					break;

				default:
					sendThreadMessage(true,
							"error!!!", this.path, fileLen, done);
					break;
				}			
			}
		} catch (Exception error) {
			LogUtil.e(TAG, "Exception", error);
			error.printStackTrace();
			sendThreadMessage(true, error.toString(), this.path, fileLen, done);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception exe) {
					LogUtil.e(TAG, "111Exception", exe);
					exe.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception exeee) {
					LogUtil.e(TAG, "222 Exception", exeee);
					exeee.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public long getMax() {
		return fileLen;
	}

	public int getFlag() {
		return flag;
	}
}
