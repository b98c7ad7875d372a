/* Stand-in for the host IDE's action group. */
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends AnAction {
  private final List<AnAction> myChildren = new ArrayList<>();

  /**
   * Adds without checks, unlike the IDE, which refuses the group itself.
   */
  public final void add(AnAction action) {
    myChildren.add(action);
  }

  public final void addAction(AnAction action) {
    add(action);
  }

  public final void addSeparator() {
    add(new Separator());
  }

  public AnAction[] getChildren(AnActionEvent e) {
    return myChildren.toArray(AnAction.EMPTY_ARRAY);
  }

  public final int getChildrenCount() {
    return myChildren.size();
  }
}
