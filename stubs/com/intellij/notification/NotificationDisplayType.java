/* Stand-in for the host IDE's way of showing a notification group. */
package com.intellij.notification;

public enum NotificationDisplayType {
  STICKY_BALLOON
}
