/* Stand-in for the host IDE's string helpers. */
package com.intellij.openapi.util.text;

import java.util.function.Function;

public final class StringUtil {
  /**
   * Empty results are joined here too, whereas the IDE's join skips empty strings.
   */
  public static <T> String join(T[] items, Function<? super T, String> f, String separator) {
    StringBuilder result = new StringBuilder();
    for (T item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(f.apply(item));
    }
    return result.toString();
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  public static String trimStart(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }
}
