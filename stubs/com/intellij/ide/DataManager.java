/* Stand-in for the host IDE's data manager: a component's context is the open project. */
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.awt.Component;

public final class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public DataContext getDataContext(Component component) {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return new DataContext(projects.length == 0 ? null : projects[0]);
  }
}
