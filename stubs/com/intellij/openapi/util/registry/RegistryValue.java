/* Stand-in for the host IDE's registry value, kept in the system property of its key. */
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String myKey;

  RegistryValue(String key) {
    myKey = key;
  }

  public boolean asBoolean() {
    return Boolean.getBoolean(myKey);
  }

  public void setValue(boolean value) {
    System.setProperty(myKey, String.valueOf(value));
  }
}
