/* Stand-in for the host IDE's plugin table: renderers and editors come from the model's ColumnInfos. */
package com.intellij.ide.plugins;

import com.intellij.ui.table.JBTable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("unchecked")
public class PluginTable extends JBTable {
  public PluginTable(PluginTableModel model) {
    super(model);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    PluginTableModel model = (PluginTableModel)getModel();
    TableCellRenderer renderer = model.columns[convertColumnIndexToModel(column)].getRenderer(model.view.get(row));
    return renderer == null ? super.getCellRenderer(row, column) : renderer;
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    PluginTableModel model = (PluginTableModel)getModel();
    TableCellEditor editor = model.columns[convertColumnIndexToModel(column)].getEditor(model.view.get(row));
    return editor == null ? super.getCellEditor(row, column) : editor;
  }

  public void setColumnWidth(int column, int width) {
    TableColumn tableColumn = getColumnModel().getColumn(column);
    tableColumn.setMinWidth(width);
    tableColumn.setMaxWidth(width);
  }
}
