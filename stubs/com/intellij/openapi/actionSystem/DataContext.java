/* Stand-in for the host IDE's data context: here it carries only the project. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public final class DataContext {
  public static final DataContext EMPTY_CONTEXT = new DataContext(null);
  private final Project myProject;

  public DataContext(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
