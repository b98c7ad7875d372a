/* Stand-in for the host IDE's kind of notification. */
package com.intellij.notification;

public enum NotificationType {
  INFORMATION
}
