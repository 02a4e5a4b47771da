/*
 * Relative path constants for the crash and log folders under external storage.
 */
package com.lenovo.legc.loghelper;

public class Directory
{
  public static final String CRASH_ROOT_DIR = "/legc/crash";
  public static final String LOG_ROOT_DIR = "/legc/log";
}
