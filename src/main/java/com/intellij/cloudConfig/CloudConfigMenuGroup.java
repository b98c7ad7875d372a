/*
 * Action group whose whole menu is shown and enabled only while the status bar manager reports a
 * connection, with updates run on the EDT.
 */
package com.intellij.cloudConfig;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CloudConfigMenuGroup extends DefaultActionGroup implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Visibility and enabled state change together, so the group never appears greyed out.
    e.getPresentation().setEnabledAndVisible(StatusBarInfoManager.isConnected());
  }
}
