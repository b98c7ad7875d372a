/* Stand-in for the host IDE's project manager: the projects the launcher opened. */
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() {
    return ApplicationManager.getApplication().getService(ProjectManager.class);
  }

  /**
   * Unlike the IDE, opening a project here only creates it and adds it to the list of open
   * projects.
   */
  public Project openProject(String name) {
    Project project = new Project(name);
    myOpenProjects.add(project);
    return project;
  }

  public Project[] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }
}
