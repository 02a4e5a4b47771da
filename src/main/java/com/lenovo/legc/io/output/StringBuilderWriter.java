/*
 * A Writer that appends everything into one in-memory StringBuilder, so text written through the
 * Writer API can be read back at any time with toString or getBuilder. Close and flush do nothing,
 * so the writer stays usable after close.
 */
package com.lenovo.legc.io.output;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer
  implements Serializable
{
  private final StringBuilder builder;

  public StringBuilderWriter()
  {
    this.builder = new StringBuilder();
  }

  public StringBuilderWriter(int capacity)
  {
    this.builder = new StringBuilder(capacity);
  }

  public StringBuilderWriter(StringBuilder builder)
  {
    // A null builder falls back to a fresh one, so the field is never null.
    this.builder = (builder != null ? builder : new StringBuilder());
  }

  public Writer append(char value)
  {
    this.builder.append(value);
    return this;
  }

  public Writer append(CharSequence value) {
    this.builder.append(value);
    return this;
  }

  public Writer append(CharSequence value, int start, int end)
  {
    this.builder.append(value, start, end);
    return this;
  }

  public void close()
  {
  }

  public void flush()
  {
  }

  /**
   * Returns the live builder rather than a copy, so edits made through it show up in later
   * toString results.
   */
  public StringBuilder getBuilder()
  {
    return this.builder;
  }

  public String toString()
  {
    return this.builder.toString();
  }

  /**
   * A null string is skipped rather than appended as the text "null".
   */
  public void write(String str)
  {
    if (str != null)
      this.builder.append(str);
  }

  public void write(char[] cbuf, int off, int len)
  {
    if (cbuf != null)
      this.builder.append(cbuf, off, len);
  }
}
