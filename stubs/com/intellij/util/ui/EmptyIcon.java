/* Stand-in for the host IDE's blank icon. */
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class EmptyIcon implements Icon {
  /**
   * Always 16 pixels here, while the IDE's version scales for HiDPI.
   */
  public static final EmptyIcon ICON_16 = new EmptyIcon(16);
  private final int mySize;

  private EmptyIcon(int size) {
    mySize = size;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return mySize;
  }

  @Override
  public int getIconHeight() {
    return mySize;
  }
}
