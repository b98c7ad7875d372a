/* Stand-in for the host IDE's file helpers. */
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
  public static void createParentDirs(File file) {
    File parent = file.getParentFile();
    if (parent != null) parent.mkdirs();
  }

  public static void copy(InputStream input, OutputStream output) throws IOException {
    input.transferTo(output);
  }

  /** Deletes a file or a whole folder. */
  public static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) delete(child);
    }
    file.delete();
  }
}
