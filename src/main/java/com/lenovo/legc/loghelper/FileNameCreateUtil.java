/*
 * Builds file names from an optional prefix, a second-resolution timestamp, a five-digit rolling
 * counter and an optional extension. Both methods are synchronized, so the counter increment and
 * reset happen together.
 */
package com.lenovo.legc.loghelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public final class FileNameCreateUtil
{
  private static AtomicLong counter = new AtomicLong(0L);

  private FileNameCreateUtil() {
  }

  public static synchronized String createFileName()
  {
    return createFileName(null, null);
  }

  public static synchronized String createFileName(String prefix, String suffix)
  {
    String realPrefix;
    if (prefix == null)
      realPrefix = "";
    else {
      realPrefix = prefix;
    }

    Date cur = new Date(System.currentTimeMillis());
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    String date = dateFormat.format(cur);
    DecimalFormat df = new DecimalFormat("00000");
    long counterValue = counter.incrementAndGet();
    // The counter wraps once it reaches 99999: that call still uses 99999, and the next call gets
    // 00001.
    if (counterValue >= 99999L)
    {
      counter.set(0L);
    }
    String countStr = df.format(counterValue);
    // For example, prefix "log", suffix "txt" and counter 7 give "log", then 14 timestamp digits,
    // then "00007.txt"; a null or empty suffix leaves no dot.
    StringBuilder nameCache = new StringBuilder(realPrefix);
    nameCache.append(date).append(countStr);
    String suffixStr;
    if ((suffix == null) || (suffix.length() == 0))
      suffixStr = "";
    else {
      suffixStr = suffix;
    }
    if (!(suffixStr.equals("")))
    {
      nameCache.append(".").append(suffixStr);
    }
    return nameCache.toString();
  }
}
