/*
 * Menu action that turns settings sync on from whatever state the manager reports. update hides it
 * under the new settings sync, greys it out when offline with the exclusive stream provider, and
 * otherwise shows it only for states that need a connect. actionPerformed routes by status: a
 * missing account opens the login dialog, some states trigger a status recalculation, and the
 * freshly read status chooses between an error message and connecting through the status bar
 * manager.
 */
package com.intellij.cloudConfig;

import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class CloudConfigEnableSyncAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    if (CloudConfigClientUtil.isNewSettingsSyncEnabled()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    CloudConfigManager cloudConfigManager = CloudConfigManager.getInstance();
    final StatusInfo status = cloudConfigManager.getStatusInfo();
    if (status == StatusInfo.OFFLINE && CloudConfigManager.isExclusiveStreamProviderEnabled()) {
      // Only the enabled flag is cleared here, so visibility keeps whatever the presentation
      // already had.
      e.getPresentation().setEnabled(false);
    }
    else {
      // Offered in the states that actionPerformed handles. An IO error while already connected keeps
      // it hidden.
      boolean isAvailable = status.in(StatusInfo.DISABLED, StatusInfo.OFFLINE, StatusInfo.JBA_NOT_FOUND,
                                      StatusInfo.JBA_NOT_CONNECTED, StatusInfo.JBA_THIS_NOT_CONNECTED,
                                      StatusInfo.JBA_IO_ERROR);
      if (status == StatusInfo.JBA_IO_ERROR && cloudConfigManager.isConnectedState()) {
        isAvailable = false;
      }
      e.getPresentation().setEnabledAndVisible(isAvailable);
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    CloudConfigManager cloudConfigManager = CloudConfigManager.getInstance();
    StatusInfo statusInfo = cloudConfigManager.getStatusInfo();
    if (statusInfo == StatusInfo.JBA_NOT_FOUND) {
      CloudConfigUi.showLoginDialog();
      return;
    }

    Project project = e.getProject();
    // An offline status may be stale; without the exclusive provider it is recomputed once before
    // the offline message is chosen.
    if (statusInfo == StatusInfo.OFFLINE && !CloudConfigManager.isExclusiveStreamProviderEnabled()) {
      cloudConfigManager.recalculateInitStatus(project);
      statusInfo = cloudConfigManager.getStatusInfo();
    }

    if (statusInfo == StatusInfo.OFFLINE) {
      CloudConfigUi.showOfflineMessage();
      return;
    }
    if (statusInfo == StatusInfo.DISABLED || statusInfo == StatusInfo.JBA_IO_ERROR) {
      cloudConfigManager.recalculateInitStatus(project);
    }
    // The status is read again instead of reusing statusInfo, because the recalculation above may
    // have turned DISABLED or an IO error into another state.
    if (cloudConfigManager.getStatusInfo() == StatusInfo.JBA_IO_ERROR) {
      CloudConfigUi.showErrorMessage(cloudConfigManager.getErrorMessage());
    }
    else {
      StatusBarInfoManager.connectInstance(project, StatusBarInfoManager.showPopupMessage(project));
    }
  }
}
