/* Stand-in for the host IDE's tooltip: a tip component to show at a point of a component. */
package com.intellij.ide;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;

public class IdeTooltip {
  final Component myComponent;
  final Point myPoint;
  final JComponent myTipComponent;

  public IdeTooltip(Component component, Point point, JComponent tipComponent) {
    myComponent = component;
    myPoint = point;
    myTipComponent = tipComponent;
  }
}
