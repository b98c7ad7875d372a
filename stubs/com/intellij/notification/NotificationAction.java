/* Stand-in for the host IDE's action on a notification. */
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
  public NotificationAction(String text) {
    super(text);
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
