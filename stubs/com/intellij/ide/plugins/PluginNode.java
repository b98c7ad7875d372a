/* Stand-in for the host IDE's descriptor of a plugin that is not installed here. */
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public class PluginNode implements IdeaPluginDescriptor {
  private final PluginId myId;

  public PluginNode(PluginId id) {
    myId = id;
  }

  @Override
  public PluginId getPluginId() {
    return myId;
  }

  @Override
  public String getName() {
    return myId.getIdString();
  }

  @Override
  public boolean isEnabled() {
    return false;
  }
}
