package com.lenovo.legc.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;

/**
 * File writing helpers (a small part of commons-io's FileUtils, same contracts). Text is written
 * in the platform charset; parent directories are made when missing.
 */
public class FileUtils
{
  /** Writes each element's toString() on its own line ("\n" at the end of each). */
  public static void writeLines(File file, Collection<?> lines) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (Object line : lines) {
      // A null element becomes an empty line; an empty collection empties the file.
      if (line != null) {
        sb.append(line.toString());
      }
      sb.append('\n');
    }
    writeStringToFile(file, sb.toString(), false);
  }

  public static void writeStringToFile(File file, String data, boolean append) throws IOException
  {
    File parent = file.getParentFile();
    // mkdirs fails when the directory appeared meanwhile, hence the second isDirectory before
    // giving up.
    if ((parent != null) && (!parent.isDirectory()) && (!parent.mkdirs()) && (!parent.isDirectory())) {
      throw new IOException("Directory '" + parent + "' could not be created");
    }
    // Platform default charset; append false truncates an existing file.
    Writer out = new OutputStreamWriter(new FileOutputStream(file, append));
    try {
      out.write(data);
    } finally {
      // Closed even when write throws.
      out.close();
    }
  }

  /** True when file was modified after reference; false when file does not exist. */
  public static boolean isFileNewer(File file, File reference)
  {
    if (!reference.exists()) {
      throw new IllegalArgumentException("The reference file '" + reference + "' doesn't exist");
    }
    // Equal timestamps count as not newer.
    return file.exists() && (file.lastModified() > reference.lastModified());
  }
}
