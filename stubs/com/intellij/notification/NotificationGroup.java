/* Stand-in for the host IDE's notification group: only its display ID. */
package com.intellij.notification;

public final class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(String displayId, NotificationDisplayType type, boolean logByDefault) {
    myDisplayId = displayId;
  }

  public String getDisplayId() {
    return myDisplayId;
  }
}
