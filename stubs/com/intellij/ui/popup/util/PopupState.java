/* Stand-in for the host IDE's popup state: tells whether the popup has just closed. */
package com.intellij.ui.popup.util;

import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

public class PopupState implements JBPopupListener {
  private long myHiddenTime;

  @Override
  public void onClosed(LightweightWindowEvent event) {
    myHiddenTime = System.currentTimeMillis();
  }

  public boolean isRecentlyHidden() {
    return System.currentTimeMillis() - myHiddenTime < 250;
  }
}
