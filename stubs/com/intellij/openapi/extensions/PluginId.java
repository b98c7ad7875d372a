/* Stand-in for the host IDE's plugin id. */
package com.intellij.openapi.extensions;

public final class PluginId {
  private final String myId;

  private PluginId(String id) {
    myId = id;
  }

  public static PluginId getId(String id) {
    return new PluginId(id);
  }

  public String getIdString() {
    return myId;
  }
}
