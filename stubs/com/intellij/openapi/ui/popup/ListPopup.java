/* Stand-in for the host IDE's list popup: a JPopupMenu with a title, the group's actions and an ad text. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ListPopup {
  private final JPopupMenu myMenu = new JPopupMenu();
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private Point myLocation;

  ListPopup(String title, DefaultActionGroup group, DataContext context) {
    // Labels go in panels, so that they span the menu's width and their alignment shows.
    JPanel titlePanel = new JPanel(new BorderLayout());
    titlePanel.add(new JLabel(title, SwingConstants.CENTER));
    myMenu.add(titlePanel);
    myMenu.addSeparator();
    // Nested groups become plain items here, not submenus as in the IDE's popup.
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) {
        myMenu.addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromDataContext("popup", null, context);
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      JMenuItem item = action instanceof ToggleAction
                       ? new JCheckBoxMenuItem(action.getTemplateText(), ((ToggleAction)action).isSelected(event))
                       : new JMenuItem(action.getTemplateText());
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(e -> action.actionPerformed(event));
      myMenu.add(item);
    }
    myMenu.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent());
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  public void setAdText(String text, int alignment) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(text, alignment));
    myMenu.addSeparator();
    myMenu.add(panel);
  }

  public void addListener(JBPopupListener listener) {
    myListeners.add(listener);
  }

  public Dimension getSize() {
    return myMenu.getPreferredSize();
  }

  public void setLocation(Point screenPoint) {
    myLocation = screenPoint;
  }

  public void show(Component component) {
    for (JBPopupListener listener : myListeners) listener.beforeShown(new LightweightWindowEvent());
    Point point = new Point(myLocation);
    SwingUtilities.convertPointFromScreen(point, component);
    // A location must be set first, as a null one throws here, while the IDE's popup can be shown
    // without one.
    myMenu.show(component, point.x, point.y);
  }
}
