/* Stand-in for the host IDE's window manager: the status bar that the launcher set for each project. */
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WindowManager {
  private final Map<Project, StatusBar> myStatusBars = Collections.synchronizedMap(new HashMap<>());

  public static WindowManager getInstance() {
    return ApplicationManager.getApplication().getService(WindowManager.class);
  }

  public StatusBar getStatusBar(Project project) {
    return myStatusBars.get(project);
  }

  public void setStatusBar(Project project, StatusBar statusBar) {
    myStatusBars.put(project, statusBar);
  }
}
