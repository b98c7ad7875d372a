/* Stand-in for the host IDE's combo box cell renderer and editor: a label that pops up a menu of the values. */
package com.intellij.openapi.ui;

import com.intellij.openapi.ui.popup.ListSeparator;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ComboBoxTableRenderer<T> extends JLabel implements TableCellRenderer, TableCellEditor {
  private final T[] myValues;
  private T myValue;

  public ComboBoxTableRenderer(T[] values) {
    myValues = values;
    setOpaque(true);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    customizeComponent((T)value, table, isSelected);
    return this;
  }

  protected void customizeComponent(T value, JTable table, boolean isSelected) {
    setText(getTextFor(value));
    setFont(table.getFont());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
  }

  protected String getTextFor(T value) {
    return String.valueOf(value);
  }

  protected boolean isApplicable(T value, int row) {
    return true;
  }

  protected ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myValue = (T)value;
    customizeComponent(myValue, table, true);
    // The choice list is a plain JPopupMenu under the label, shown once the editor is on screen,
    // where the IDE's renderer opens its own list popup.
    SwingUtilities.invokeLater(() -> {
      if (!isShowing()) return;
      JPopupMenu menu = new JPopupMenu();
      for (T item : myValues) {
        if (!isApplicable(item, row)) continue;
        // A separator carries no text here, so only a plain line is drawn, where the IDE's list
        // popup can show a titled separator.
        if (getSeparatorAbove(item) != null) menu.addSeparator();
        JMenuItem menuItem = menu.add(getTextFor(item));
        menuItem.addActionListener(e -> {
          myValue = item;
          stopCellEditing();
        });
      }
      menu.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
          cancelCellEditing();
        }
      });
      menu.show(this, 0, getHeight());
    });
    return this;
  }

  @Override
  public Object getCellEditorValue() {
    return myValue;
  }

  @Override
  public boolean isCellEditable(EventObject event) {
    return true;
  }

  @Override
  public boolean shouldSelectCell(EventObject event) {
    return true;
  }

  @Override
  public boolean stopCellEditing() {
    for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) listener.editingStopped(new ChangeEvent(this));
    return true;
  }

  @Override
  public void cancelCellEditing() {
    for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) listener.editingCanceled(new ChangeEvent(this));
  }

  @Override
  public void addCellEditorListener(CellEditorListener listener) {
    listenerList.add(CellEditorListener.class, listener);
  }

  @Override
  public void removeCellEditorListener(CellEditorListener listener) {
    listenerList.remove(CellEditorListener.class, listener);
  }
}
