/* Stand-in for the host IDE's HiDPI scaling: sizes are left unscaled. */
package com.intellij.ui.scale;

public final class JBUIScale {
  public static int scale(int i) {
    return i;
  }
}
