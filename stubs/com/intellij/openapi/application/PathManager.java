/* Stand-in for the host IDE's paths: system properties idea.config.path and idea.system.path. */
package com.intellij.openapi.application;

import java.io.File;

public final class PathManager {
  private static final String DEFAULT_HOME = System.getProperty("user.home") + File.separator + ".cloud-config-ide";

  public static String getConfigPath() {
    return System.getProperty("idea.config.path", DEFAULT_HOME + File.separator + "config");
  }

  public static String getSystemPath() {
    return System.getProperty("idea.system.path", DEFAULT_HOME + File.separator + "system");
  }
}
