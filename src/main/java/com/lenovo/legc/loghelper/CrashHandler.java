/*
 * Installs itself as the process-wide default uncaught exception handler and, when a thread dies,
 * writes a crash report to external storage before passing the exception to the handler that was
 * installed before. init creates the single instance once; the constructor saves the previous
 * handler, registers itself, then reads the package name and version for the report. On a crash,
 * uncaughtException builds the report lines (package, version, OS release, model, time, stack
 * traces), writes them to a timestamped file under the package's crash directory, then chains to
 * the saved handler.
 */
package com.lenovo.legc.loghelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lenovo.legc.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private static CrashHandler instance;
  private Thread.UncaughtExceptionHandler defaultHandler;
  private int versionCode;
  private String versionName = "";
  private String packageName = "";
  private File crashDir;
  private int helperVersion = 3;

  private CrashHandler(Context context)
  {
    // Saved before registering so that crashes still reach the earlier handler after the report is
    // written.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    try
    {
      Thread.setDefaultUncaughtExceptionHandler(this);
    } catch (Exception e) {
      Log.e("legc", "CrashHandler::setDefaultUncaughtExceptionHandler failed!", e);
      // When registration fails the package info is not loaded, and the name and version fields
      // keep their empty defaults.
      return;
    }
    loadPackageInfo(context);
  }

  private void loadPackageInfo(Context ctx)
  {
    try {
      this.packageName = ctx.getPackageName();
      PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(this.packageName, 0);
      this.versionCode = packageInfo.versionCode;
      this.versionName = packageInfo.versionName;
    } catch (Exception e) {
      Log.e("legc", "CrashHandler::initPackageInfo failed!", e);
    }
  }

  private void writeCrashLog(Throwable ex) {
    if (!(prepareCrashDir()))
    {
      Log.e("legc", "LogHelper:: make crash dir failed!");
      return;
    }
    List lines = new ArrayList();
    // The name comes from FileNameCreateUtil: "crash_" plus a 14-digit timestamp, a 5-digit
    // counter and ".txt".
    File logFile = new File(this.crashDir, FileNameCreateUtil.createFileName("crash_", "txt"));
    Date curDate = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    lines.add("PACKAGE:" + this.packageName);
    lines.add("VERSION NAME:" + this.versionName);
    lines.add("VERSION CODE:" + this.versionCode);
    lines.add("ANDROID :" + Build.VERSION.RELEASE);
    lines.add("MODEL :" + Build.MODEL);
    lines.add("HELPER VERSION:" + this.helperVersion);
    lines.add("TIME:" + dateFormat.format(curDate));
    lines.add("STACKTRACE:" + getStackTrace(ex));
    try {
      // Write failures are swallowed so the crash still reaches the earlier handler.
      FileUtils.writeLines(logFile, lines);
    }
    catch (IOException e)
    {
    }
  }

  private boolean prepareCrashDir() {
    File root = new File(Environment.getExternalStorageDirectory(), "/legc/crash");
    this.crashDir = new File(root, this.packageName);
    // The directory is <external storage>/legc/crash/<package name>; the result is true when it
    // already exists or mkdirs created it.
    return ((this.crashDir.exists()) || ((this.crashDir.mkdirs())));
  }

  private String getStackTrace(Throwable ex) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // Prints the throwable and then each of its causes in turn into the same buffer.
    for (Throwable cur = ex; cur != null; cur = cur.getCause()) {
      cur.printStackTrace(pw);
    }
    String result = sw.toString();
    pw.close();
    return result;
  }

  public static synchronized void init(Context context)
  {
    if (instance == null)
      instance = new CrashHandler(context);
  }

  public void uncaughtException(Thread thread, Throwable ex)
  {
    try {
      writeCrashLog(ex);
    }
    catch (Exception e)
    {
      Log.e("CrashHandler", "CrashHandler catch exception ", e);
    }
    // Forwarding afterwards lets the earlier handler's own crash handling still run; without it
    // the exception would stop here.
    if (this.defaultHandler != null) {
      this.defaultHandler.uncaughtException(thread, ex);
    }
  }
}
