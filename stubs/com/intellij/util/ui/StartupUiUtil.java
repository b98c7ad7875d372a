/* Stand-in for the host IDE's early UI utilities: the Darcula check by look-and-feel name. */
package com.intellij.util.ui;

import javax.swing.UIManager;

public final class StartupUiUtil {
  public static boolean isUnderDarcula() {
    return UIManager.getLookAndFeel().getName().contains("Darcula");
  }
}
