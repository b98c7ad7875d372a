/* Stand-in for the host IDE's logger, on java.util.logging. */
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public final class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(String name) {
    myLogger = java.util.logging.Logger.getLogger(name);
  }

  /**
   * Named by the bare class name; the IDE prefixes #.
   */
  public static Logger getInstance(Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  public void info(String message) {
    myLogger.info(message);
  }

  public void warn(String message, Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }
}
