/*
 * Singleton logger that sends debug, info and error messages to Logcat when enabled, and also
 * appends error messages to a text file on external storage. getLogger creates the one instance,
 * whose constructor derives the tag from the last segment of the package name and prepares the log
 * directory. Each e call picks a file through prepareLogFile (reuse the newest file in the
 * directory, or start a new one when it is missing or over the size limit) and appends a
 * timestamped line, plus a stack trace when one is given. File errors are reported to Logcat and
 * never thrown.
 */
package com.lenovo.legc.loghelper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lenovo.legc.io.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
  private static Logger instance;
  private Context context;
  private boolean loggerOn = true;
  private String tag = "LegcLogger";
  private String packageName = "com.lenovo.legc.loghelper";
  /**
   * Roll-over limit in bytes, 1 MiB by default; setMaxLogFileSize only accepts values at least
   * this large.
   */
  private long maxLogFileSize = 1048576L;
  private File logDir;
  private File logFile;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

  private Logger(Context context) {
    this.context = context;
    initLogger();
  }

  /**
   * Scans every entry in dir and keeps whichever FileUtils.isFileNewer reports as newer; on a tie
   * the earlier entry stays, and an empty directory gives null.
   */
  private File findLatestFile(File dir)
  {
    File latestFile = null;
    for (File file : dir.listFiles())
    {
      if (latestFile == null)
        latestFile = file;
      else {
        if (!(FileUtils.isFileNewer(file, latestFile)))
        {
          continue;
        }
        latestFile = file;
      }
    }

    return latestFile;
  }

  private String stackTraceToString(Throwable ex) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    for (Throwable cur = ex; cur != null; cur = cur.getCause()) {
      cur.printStackTrace(pw);
    }
    String result = sw.toString();
    pw.close();
    return result;
  }

  private void initLogger()
  {
    try {
      this.packageName = this.context.getPackageName();
      // For example, "com.example.app" gives the tag "app"; a name without dots gives lastIndex -1
      // and the tag is the whole name.
      int lastIndex = this.packageName.lastIndexOf(".");
      this.tag = this.packageName.substring(lastIndex + 1);
      prepareLogDir();
    } catch (Exception e) {
      // A failure here leaves logDir null, so prepareLogFile refuses every later file write.
      Log.i(this.tag, "Logger::init", e);
    }
  }

  private void writeLog(String msg) {
    try {
      if (prepareLogFile())
      {
        StringBuilder logStr = new StringBuilder(currentTimestamp());
        logStr.append(" [");
        logStr.append(this.tag);
        logStr.append("] ");
        logStr.append(msg);
        logStr.append("\n");
        FileUtils.writeStringToFile(this.logFile, logStr.toString(), true);
      }
    } catch (Exception e) {
      Log.i(this.tag, "Logger::writeToFile", e);
    }
  }

  private void writeLogWithTrace(String msg, Throwable throwable) {
    try {
      if (prepareLogFile())
      {
        StringBuilder logHeader = new StringBuilder(currentTimestamp());
        logHeader.append(" [");
        logHeader.append(this.tag);
        logHeader.append("] ");
        logHeader.append(msg);
        logHeader.append("\n");
        FileUtils.writeStringToFile(this.logFile, logHeader.toString(), true);

        // The header and the trace are two separate appends to the same file, so a failure between
        // them can leave a header without its trace.
        FileUtils.writeStringToFile(this.logFile, stackTraceToString(throwable) + "\n", true);
      }
    } catch (Exception e) {
      Log.i(this.tag, "Logger::writeToFile", e);
    }
  }

  private boolean prepareLogDir() {
    boolean isOk = true;
    try {
      // logDir stays null when the path exists but is not a directory, or when it cannot be
      // created.
      if (this.logDir == null) {
        // The path is <external storage>/legc/log/<package name>.
        File absLogDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/legc/log" + "/" + this.packageName);
        if (absLogDir.exists()) {
          if (absLogDir.isDirectory())
            this.logDir = absLogDir;
          else {
            Log.i(this.tag, "Logger::checkLogDir " + absLogDir + " is not a diretory");
            isOk = false;
          }
        } else if (absLogDir.mkdirs())
          this.logDir = absLogDir;
        else {
          Log.i(this.tag, "Logger::mkDir fail : " + absLogDir.getAbsolutePath());
          isOk = false;
        }
      }
    } catch (Exception e) {
      Log.i(this.tag, "Logger::checkLogDir fail : " + this.logDir, e);
      isOk = false;
    }
    return isOk;
  }

  private boolean prepareLogFile() {
    if (this.logDir == null) {
      Log.i(this.tag, "Logger::checkLogFile fail : null current log dir. ");
      return false;
    }
    boolean isOk = true;
    // The first write reuses the newest existing file in the directory, so logs continue in the
    // same file across restarts.
    if (this.logFile == null)
    {
      this.logFile = findLatestFile(this.logDir);
    }
    // The size is checked before appending, so with the default limit a 1,048,577-byte file starts
    // a new file named "log" + timestamp + counter + ".txt", while a file just under the limit can
    // still grow past it by one entry.
    if ((this.logFile == null) || (!(this.logFile.exists())) || (this.logFile.length() > this.maxLogFileSize))
    {
      try {
        this.logFile = new File(this.logDir, FileNameCreateUtil.createFileName("log", "txt"));
      } catch (Exception e) {
        Log.i(this.tag, "Logger::checkLogFile create new log file fail", e);

        isOk = false;
      }
    }
    return isOk;
  }

  private String currentTimestamp() {
    Date cur = new Date();
    return this.dateFormat.format(cur);
  }

  /**
   * The context from the first call is kept; later calls get the same instance whatever context
   * they pass.
   */
  public static synchronized Logger getLogger(Context context)
  {
    if (instance == null)
      instance = new Logger(context);
    return instance;
  }

  public void d(String msg) {
    if (this.loggerOn)
      Log.d(this.tag, msg);
  }

  public void d(String msg, Throwable throwable)
  {
    if (this.loggerOn)
      Log.d(this.tag, msg, throwable);
  }

  /**
   * Logcat output obeys loggerOn, but the file write runs even when logging is off.
   */
  public void e(Context context, String msg)
  {
    if (this.loggerOn)
      Log.e(this.tag, msg);
    writeLog(msg);
  }

  /**
   * Same as the two-argument form, but the file entry is followed by the full cause chain of
   * throwable.
   */
  public void e(Context context, String msg, Throwable throwable) {
    if (this.loggerOn)
      Log.e(this.tag, msg, throwable);
    writeLogWithTrace(msg, throwable);
  }

  public void i(String msg) {
    if (this.loggerOn)
      Log.i(this.tag, msg);
  }

  public void i(String msg, Throwable throwable)
  {
    if (this.loggerOn)
      Log.i(this.tag, msg, throwable);
  }

  /**
   * Only affects Logcat output; error messages still go to the file.
   */
  public void setLoggerOn(boolean loggerOn)
  {
    this.loggerOn = loggerOn;
  }

  /**
   * Values below 1048576 bytes are ignored; for example, 512000 leaves the limit unchanged.
   */
  public void setMaxLogFileSize(long maxLogFileSize) {
    if (maxLogFileSize >= 1048576L)
      this.maxLogFileSize = maxLogFileSize;
  }

  /**
   * The log directory is already resolved by the constructor, so a new package name here does not
   * move where files are written.
   */
  public void setPackageName(String packageName) {
    if (packageName != null)
      this.packageName = packageName;
  }

  /**
   * Null is ignored, so the tag used for Logcat and file lines is never null.
   */
  public void setTag(String tag) {
    if (tag != null)
      this.tag = tag;
  }
}
