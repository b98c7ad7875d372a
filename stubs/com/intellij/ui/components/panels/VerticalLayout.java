/* Stand-in for the host IDE's vertical layout: children top to bottom at their preferred height, full width. */
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalLayout implements LayoutManager {
  private final int myGap;

  public VerticalLayout(int gap) {
    myGap = gap;
  }

  /**
   * Constraint names are ignored here, unlike in the IDE's layout.
   */
  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    Dimension size = new Dimension();
    // Invisible children still take height and a gap here, while the IDE's layout skips them.
    for (Component child : parent.getComponents()) {
      Dimension preferred = child.getPreferredSize();
      size.width = Math.max(size.width, preferred.width);
      size.height += (size.height == 0 ? 0 : myGap) + preferred.height;
    }
    Insets insets = parent.getInsets();
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
    return size;
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int y = insets.top;
    for (Component child : parent.getComponents()) {
      int height = child.getPreferredSize().height;
      child.setBounds(insets.left, y, parent.getWidth() - insets.left - insets.right, height);
      y += height + myGap;
    }
  }
}
