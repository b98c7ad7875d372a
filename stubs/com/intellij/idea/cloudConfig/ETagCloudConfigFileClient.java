/* Stand-in for the account's cloud server client (not rebuilt): the server is out of reach, so every
   call answers with java.net.ConnectException. */
package com.intellij.idea.cloudConfig;

import com.jetbrains.cloudconfig.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.List;

public class ETagCloudConfigFileClient {
  public ETagCloudConfigFileClient(Configuration configuration) {
  }

  public List<String> list(String fileNamePattern) throws IOException {
    throw new ConnectException("The cloud server is out of reach");
  }

  public InputStream read(String name) throws IOException {
    throw new ConnectException("The cloud server is out of reach");
  }

  public void write(String name, InputStream input) throws IOException {
    throw new ConnectException("The cloud server is out of reach");
  }

  public void delete(String name) throws IOException {
    throw new ConnectException("The cloud server is out of reach");
  }

  public void clearTags() {
  }
}
