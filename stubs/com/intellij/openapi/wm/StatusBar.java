/* Stand-in for the host IDE's status bar: widgets by ID. */
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface StatusBar {
  StatusBarWidget getWidget(String id);

  void addWidget(StatusBarWidget widget, String anchor);

  void updateWidget(String id);

  void removeWidget(String id);

  Project getProject();

  final class Anchors {
    public static String after(String id) {
      return "after " + id;
    }
  }
}
