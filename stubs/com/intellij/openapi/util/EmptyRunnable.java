/* Stand-in for the host IDE's no-op runnable. */
package com.intellij.openapi.util;

public final class EmptyRunnable implements Runnable {
  public static final Runnable INSTANCE = new EmptyRunnable();

  @Override
  public void run() {
  }
}
