/* Stand-in for the host IDE's message boxes, shown with JOptionPane. */
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Messages {
  public static final int OK = 0;

  public static void showInfoMessage(String message, String title) {
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showErrorDialog(String message, String title) {
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }

  // The index of the button pressed: OK (0) for okText, 1 for cancelText, -1 when the window is closed.
  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                        icon, new Object[]{okText, cancelText}, okText);
  }

  public static String getCancelButton() {
    return "Cancel";
  }

  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }
}
