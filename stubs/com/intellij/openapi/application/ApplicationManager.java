/* Stand-in for the host IDE's application holder. */
package com.intellij.openapi.application;

public final class ApplicationManager {
  /**
   * Made at class load, unlike the IDE.
   */
  private static volatile Application ourApplication = new Application();

  public static Application getApplication() {
    return ourApplication;
  }

  public static void setApplication(Application application) {
    ourApplication = application;
  }
}
