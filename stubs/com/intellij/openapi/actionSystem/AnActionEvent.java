/* Stand-in for the host IDE's action event. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public final class AnActionEvent {
  private final Presentation myPresentation = new Presentation();
  private final DataContext myDataContext;

  private AnActionEvent(DataContext dataContext) {
    myDataContext = dataContext;
  }

  /**
   * place and presentation are ignored here, unlike the IDE, which keeps both.
   */
  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext);
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public Project getProject() {
    return myDataContext.getProject();
  }
}
