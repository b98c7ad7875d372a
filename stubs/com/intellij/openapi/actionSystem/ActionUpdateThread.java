/* Stand-in for the host IDE's choice of thread for an action's update. */
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
  BGT, EDT
}
