/* Stand-in for the host IDE's project: only its name. */
package com.intellij.openapi.project;

public final class Project {
  private final String myName;

  Project(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return "Project " + myName;
  }
}
