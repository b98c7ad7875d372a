/* Stand-in for the host IDE's UI utilities: look-and-feel name check, label font and table cell colours. */
package com.intellij.util.ui;

import com.intellij.openapi.util.Pair;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;

public final class UIUtil {
  public static boolean isUnderIntelliJLaF() {
    return UIManager.getLookAndFeel().getName().contains("IntelliJ");
  }

  public static Font getLabelFont() {
    return UIManager.getFont("Label.font");
  }

  // Foreground first, background second.
  public static Pair<Color, Color> getCellColors(JTable table, boolean isSelected, int row, int column) {
    return isSelected ? Pair.create(table.getSelectionForeground(), table.getSelectionBackground())
                      : Pair.create(table.getForeground(), table.getBackground());
  }
}
