/* Stand-in for the host IDE's roaming type of a stored file. */
package com.intellij.openapi.components;

public enum RoamingType {
  DEFAULT
}
