package com.intellij.cloudConfig;

import org.jetbrains.annotations.NotNull;

/**
 * The sync's state as the widget and the actions see it.
 */
public enum StatusInfo {
  DISABLED, OFFLINE, JBA_NOT_FOUND, JBA_NOT_ACCEPTED, JBA_NOT_CONNECTED, JBA_THIS_NOT_CONNECTED, JBA_CONNECTED,
  JBA_IO_OPERATION, JBA_IO_ERROR;

  public boolean in(@NotNull StatusInfo... values) {
    for (StatusInfo value : values) {
      if (this == value) return true;
    }
    return false;
  }

  public boolean notDisabled() {
    return this != DISABLED;
  }
}
