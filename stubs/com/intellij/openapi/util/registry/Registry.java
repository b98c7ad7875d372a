/* Stand-in for the host IDE's registry: each key's value is the system property of the same name. */
package com.intellij.openapi.util.registry;

public final class Registry {
  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }
}
