/* Stand-in for the host IDE's plugin cell renderer: the plugin's name. */
package com.intellij.ide.plugins;

import com.intellij.ui.SimpleColoredComponent;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PluginsTableRenderer implements TableCellRenderer {
  protected final SimpleColoredComponent myName = new SimpleColoredComponent();
  protected final IdeaPluginDescriptor myPluginDescriptor;

  /**
   * showFullInfo is ignored and only the name is drawn, whereas the IDE's renderer also shows
   * details beside the name.
   */
  public PluginsTableRenderer(IdeaPluginDescriptor pluginDescriptor, boolean showFullInfo) {
    myPluginDescriptor = pluginDescriptor;
    myName.setOpaque(true);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    myName.clear();
    myName.append(myPluginDescriptor.getName());
    myName.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    myName.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    return myName;
  }
}
