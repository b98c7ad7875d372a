/*
 * Stores configuration files as plain files under one local directory, standing in for a remote
 * file client. Every name given to list, read, write and delete is resolved against that root.
 * read opens a given name only once until write, delete or clearTags forgets it, and returns null
 * meanwhile, as if the entry were cached and unchanged.
 */
package com.intellij.cloudConfig;

import com.intellij.idea.cloudConfig.ETagCloudConfigFileClient;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cloudconfig.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LocalCloudConfigFileClient extends ETagCloudConfigFileClient {

  private final File myLocation;
  /**
   * Names already opened by read; while a name is here, read returns null. write, delete and
   * clearTags remove names so the next read opens the file again.
   */
  private final Set<String> myTags = new HashSet<>();

  public LocalCloudConfigFileClient(@NotNull File location) {
    super(new Configuration());
    myLocation = location;
  }

  /**
   * Empty when no entry named by the pattern exists or the directory cannot be listed; directories
   * are skipped. A pattern naming a directory lists that directory, else the storage root is listed.
   */
  @Override
  public List<String> list(String fileNamePattern) {
    final File pattern = new File(myLocation, fileNamePattern);
    if (!pattern.exists()) return Collections.emptyList();
    // A pattern that exists but is a plain file, such as "a.xml", lists the whole root, so every
    // file in the root is returned, not only that one.
    final File[] files = (pattern.isDirectory() ? pattern : myLocation).listFiles();
    if (files == null) return Collections.emptyList();

    final List<String> result = new ArrayList<>();
    for(File file : files) {
      if (file.exists() && file.isFile()) result.add(file.getName());
    }
    return result;
  }

  @Override
  public InputStream read(String name) throws IOException {
    // fake cache
    if (myTags.contains(name)) return null;

    final File file = new File(myLocation, name);
    if (!file.exists() || !file.isFile()) throw new FileNotFoundException();

    // Recorded only after the existence check, so a missing file keeps throwing on each call
    // instead of later yielding null.
    myTags.add(name);
    return new FileInputStream(file);
  }

  @Override
  public void write(String name, InputStream input) throws IOException {
    final File file = new File(myLocation, name);
    FileUtil.createParentDirs(file);

    try(FileOutputStream stream = new FileOutputStream(file)) {
      FileUtil.copy(input, stream);
      // Reached only when the copy finished without throwing, so a failed write leaves the name
      // cached.
      myTags.remove(name);
    }
  }

  @Override
  public void delete(String name) {
    final File file = new File(myLocation, name);
    FileUtil.delete(file);
    myTags.remove(name);
  }

  @Override
  public void clearTags() {
    myTags.clear();
  }
}
