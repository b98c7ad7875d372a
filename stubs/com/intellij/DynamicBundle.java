/* Stand-in for the host IDE's message bundle: plain ResourceBundle lookup. */
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final ResourceBundle myBundle;

  protected DynamicBundle(String bundleName) {
    myBundle = ResourceBundle.getBundle(bundleName);
  }

  public String getMessage(String key, Object... params) {
    String text = myBundle.getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }

  public Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }
}
