/* Stand-in for the host IDE's action presentation: text, enabled, visible. */
package com.intellij.openapi.actionSystem;

public final class Presentation {
  private String myText;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public String getText() {
    return myText;
  }

  /**
   * Stored as given; the IDE also takes a mnemonic from it.
   */
  public void setText(String text) {
    myText = text;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setEnabledAndVisible(boolean value) {
    myEnabled = value;
    myVisible = value;
  }
}
