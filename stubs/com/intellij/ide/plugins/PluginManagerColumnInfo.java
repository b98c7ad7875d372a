/* Stand-in for the host IDE's plugin table column: here only the name column. */
package com.intellij.ide.plugins;

import com.intellij.util.ui.ColumnInfo;

public class PluginManagerColumnInfo extends ColumnInfo<IdeaPluginDescriptor, String> {
  public static final int COLUMN_NAME = 0;

  public PluginManagerColumnInfo(int column) {
    super("Name");
  }

  @Override
  public String valueOf(IdeaPluginDescriptor descriptor) {
    return descriptor.getName();
  }
}
