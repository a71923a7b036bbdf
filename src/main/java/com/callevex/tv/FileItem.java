package com.callevex.tv;

/**
 * A recorded file, listed by FileAdapter with its name and size in bytes.
 */
public class FileItem {
  private String name;
  private long size;

  /**
   * The name is the bare file name with no folder, and the size is in bytes as File.length() gives
   * it.
   */
  public FileItem(String name, long size) {
    this.name = name;
    this.size = size;
  }

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }
}
