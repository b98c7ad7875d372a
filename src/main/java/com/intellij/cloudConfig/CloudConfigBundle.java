/*
 * Serves localized text from the messages.CloudConfig resource bundle through one shared private
 * instance; message resolves and formats a key with its parameters at once, while messagePointer
 * defers the lookup.
 */
package com.intellij.cloudConfig;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class CloudConfigBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.CloudConfig";
  private static final CloudConfigBundle INSTANCE = new CloudConfigBundle();

  private CloudConfigBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  @NotNull
  public static Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // The returned Supplier looks up the text each time it is called, not here.
    return INSTANCE.getLazyMessage(key, params);
  }
}
