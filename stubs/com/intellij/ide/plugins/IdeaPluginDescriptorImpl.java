/* Stand-in for the host IDE's descriptor of an installed plugin. */
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

final class IdeaPluginDescriptorImpl extends PluginNode {
  private final boolean myEnabled;

  IdeaPluginDescriptorImpl(PluginId id, boolean enabled) {
    super(id);
    myEnabled = enabled;
  }

  @Override
  public boolean isEnabled() {
    return myEnabled;
  }
}
