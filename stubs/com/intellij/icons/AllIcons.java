/* Stand-in for the host IDE's icon set: blank placeholders. */
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
  public static final class General {
    public static final Icon Settings = EmptyIcon.ICON_16;
  }
}
