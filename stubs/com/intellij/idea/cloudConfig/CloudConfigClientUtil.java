/* Stand-in for the account's sign-in service (not rebuilt): the login is the system property jba.login,
   the account's acceptance is jba.accepted (true unless "false"), the new settings sync is
   idea.settings.sync.enabled. The login dialog only asks for a login name. */
package com.intellij.idea.cloudConfig;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.JOptionPane;

public final class CloudConfigClientUtil {
  public static String getUserLogin() {
    return System.getProperty("jba.login");
  }

  public static boolean isUserAccepted() {
    return !"false".equals(System.getProperty("jba.accepted"));
  }

  public static boolean isNewSettingsSyncEnabled() {
    return Boolean.getBoolean("idea.settings.sync.enabled");
  }

  public static String getOS() {
    return SystemInfo.isMac ? "mac" : SystemInfo.isWindows ? "windows" : "linux";
  }

  public static void showLoginDialog(boolean connected, Runnable onLogin, Logger log) {
    String login = JOptionPane.showInputDialog(null, connected ? "Log in again to keep settings in sync:" : "Account login:",
                                               getUserLogin());
    if (StringUtil.isEmptyOrSpaces(login)) return;
    System.setProperty("jba.login", login.trim());
    onLogin.run();
  }
}
