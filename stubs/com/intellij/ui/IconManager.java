/* Stand-in for the host IDE's icon loader: checks that the resource exists and gives a blank icon. */
package com.intellij.ui;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon getIcon(String path, Class<?> aClass) {
    if (aClass.getResource(path) == null) throw new IllegalArgumentException("Icon not found: " + path);
    return EmptyIcon.ICON_16;
  }
}
