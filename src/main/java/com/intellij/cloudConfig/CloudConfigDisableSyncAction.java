/*
 * Menu action that disconnects settings sync. It is offered only while the new settings sync is
 * off and the status bar manager reports a connection. On invocation it asks for confirmation in a
 * dialog that carries an extra checkbox, then passes both answers to the manager's disconnect.
 */
package com.intellij.cloudConfig;

import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

public class CloudConfigDisableSyncAction extends DumbAwareAction {

  public CloudConfigDisableSyncAction() {
    super(CloudConfigBundle.messagePointer("disable.cloud.action"));
  }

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
    e.getPresentation().setEnabledAndVisible(StatusBarInfoManager.isConnected());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    JCheckBox copySettingsBack = new JCheckBox(CloudConfigBundle.message("disconnect.copy.data"));
    // The checkbox is created before the dialog and read after it closes, so the user's selection
    // carries into the disconnect call.
    CloudConfigUi.DialogWithCheckboxResult result = CloudConfigUi.showDialog("disconnect.message", "disconnect.button", "disconnect.remove.data",
                                                                             () -> copySettingsBack);
    if (result != CloudConfigUi.DialogWithCheckboxResult.NO) {
      // Only the extra-option answer requests data removal; a plain yes disconnects without it.
      boolean removeData = result == CloudConfigUi.DialogWithCheckboxResult.YES_WITH_EXTRA_OPTION;
      CloudConfigManager.getInstance().disconnect(removeData, copySettingsBack.isSelected());
    }
  }
}
