/* Stand-in for the host IDE's tooltip manager: a Popup just above the point, its right edge at the component's right edge, for a few seconds (none when headless). */
package com.intellij.ide;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.UIManager;

public final class IdeTooltipManager {
  private static final IdeTooltipManager INSTANCE = new IdeTooltipManager();

  public static IdeTooltipManager getInstance() {
    return INSTANCE;
  }

  /**
   * Ignores now and animation, which the platform's tooltip manager uses for its show delay and
   * animation. This one shows at once and hides after four seconds.
   */
  public void show(IdeTooltip tooltip, boolean now, boolean animation) {
    if (GraphicsEnvironment.isHeadless() || !tooltip.myComponent.isShowing()) return;
    JComponent tip = tooltip.myTipComponent;
    tip.setOpaque(true);
    tip.setBackground(UIManager.getColor("ToolTip.background"));
    tip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                     BorderFactory.createEmptyBorder(4, 6, 4, 6)));
    Point location = tooltip.myComponent.getLocationOnScreen();
    int x = location.x + tooltip.myPoint.x + tooltip.myComponent.getWidth() - tip.getPreferredSize().width;
    Popup popup = PopupFactory.getSharedInstance().getPopup(tooltip.myComponent, tip, x,
                                                            location.y + tooltip.myPoint.y - tip.getPreferredSize().height);
    popup.show();
    Timer timer = new Timer(4000, e -> popup.hide());
    timer.setRepeats(false);
    timer.start();
  }
}
