/* Stand-in for the host IDE's on/off action. */
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;

public abstract class ToggleAction extends AnAction {
  public ToggleAction(Supplier<String> text) {
    super(text);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  /**
   * The IDE's version also marks the presentation selected, which this one doesn't.
   */
  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
