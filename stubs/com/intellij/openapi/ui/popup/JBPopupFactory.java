/* Stand-in for the host IDE's popup factory: only action group popups. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public final class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public ListPopup createActionGroupPopup(String title, DefaultActionGroup group, DataContext context, boolean showNumbers,
                                          Runnable disposeCallback, int maxRowCount) {
    // showNumbers, disposeCallback and maxRowCount are ignored here, while the IDE's factory uses
    // them.
    return new ListPopup(title, group, context);
  }
}
