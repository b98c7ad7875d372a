/* Stand-in for the host IDE's coloured text component: a JLabel showing the appended fragments as simple HTML. */
package com.intellij.ui;

import java.awt.Color;

import javax.swing.JLabel;

public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myHtml = new StringBuilder();

  public SimpleColoredComponent append(String fragment) {
    return append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public SimpleColoredComponent append(String fragment, SimpleTextAttributes attributes) {
    String text = fragment.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    Color color = attributes.getFgColor();
    myHtml.append(color == null ? text : String.format("<font color='#%06x'>%s</font>", color.getRGB() & 0xFFFFFF, text));
    setText("<html>" + myHtml + "</html>");
    return this;
  }

  public void clear() {
    myHtml.setLength(0);
    setText("");
  }
}
