/* Stand-in for the host IDE's action. */
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() {
  }

  public AnAction(String text) {
    myTemplatePresentation.setText(text);
  }

  /**
   * The supplier is read once here; the IDE keeps it and asks it again for the text.
   */
  public AnAction(Supplier<String> text) {
    this(text.get());
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public void update(AnActionEvent e) {
  }

  public void actionPerformed(AnActionEvent e) {
  }
}
