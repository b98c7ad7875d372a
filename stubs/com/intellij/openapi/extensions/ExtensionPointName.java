/* Stand-in for the host IDE's extension point name: extensions are those the launcher registered. */
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String myName;

  private ExtensionPointName(String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    return (List<T>)ApplicationManager.getApplication().getExtensionList(myName);
  }
}
