/* Stand-in for the host IDE's text attributes: only a foreground colour (null: the component's own). */
package com.intellij.ui;

import java.awt.Color;

public final class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(new Color(0xAAAAAA));
  private final Color myFgColor;

  private SimpleTextAttributes(Color fgColor) {
    myFgColor = fgColor;
  }

  public Color getFgColor() {
    return myFgColor;
  }
}
