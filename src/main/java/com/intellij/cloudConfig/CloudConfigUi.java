/*
 * A static front for the sync actions' dialogs and messages: each call passes straight to
 * StatusBarInfoManager, and showDialog maps its nullable Boolean answer onto a three-valued
 * result.
 */
package com.intellij.cloudConfig;

import com.intellij.openapi.util.Computable;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialogs that the sync actions show, handed on to StatusBarInfoManager.
 */
public final class CloudConfigUi {
  /**
   * YES_WITH_EXTRA_OPTION is returned only for a true answer.
   */
  public enum DialogWithCheckboxResult {NO, YES, YES_WITH_EXTRA_OPTION}

  /**
   * Never instantiated; every member is static.
   */
  private CloudConfigUi() {
  }

  /**
   * NO on cancel; YES_WITH_EXTRA_OPTION when the dialog's own checkbox was ticked.
   */
  @NotNull
  public static DialogWithCheckboxResult showDialog(@NotNull String messageKey, @NotNull String okButtonKey, @NotNull String checkBoxKey,
                                                    @Nullable Computable<JCheckBox> secondCheckbox) {
    Boolean result = StatusBarInfoManager.MyMessages.showDialog(messageKey, okButtonKey, checkBoxKey, secondCheckbox);
    if (result == null) return DialogWithCheckboxResult.NO;
    // A false answer, confirmed without the checkbox, gives plain YES.
    return result ? DialogWithCheckboxResult.YES_WITH_EXTRA_OPTION : DialogWithCheckboxResult.YES;
  }

  public static void showLoginDialog() {
    StatusBarInfoManager.showLoginDialog();
  }

  public static void showOfflineMessage() {
    StatusBarInfoManager.showOfflineMessage();
  }

  public static void showErrorMessage(@Nullable String message) {
    StatusBarInfoManager.showErrorMessage(message);
  }
}
