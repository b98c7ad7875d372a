/* Stand-in for the host IDE's plugin table model: the rows are the descriptors in view, the columns ColumnInfos. */
package com.intellij.ide.plugins;

import com.intellij.util.ui.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("unchecked")
public abstract class PluginTableModel extends AbstractTableModel {
  protected ColumnInfo[] columns;
  protected List<IdeaPluginDescriptor> view = new ArrayList<>();

  @Override
  public int getRowCount() {
    return view.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  public Object getValueAt(int row, int column) {
    return columns[column].valueOf(view.get(row));
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return columns[column].isCellEditable(view.get(row));
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    columns[column].setValue(view.get(row), value);
  }

  public abstract int getNameColumn();

  public abstract boolean isSortable();
}
