package com.intellij.cloudConfig;

import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.laf.LafManagerImpl;
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable;
import com.intellij.openapi.keymap.impl.KeymapManagerImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The settings that sync, one constant a settings component. Constants sharing a description show as one row
 * of the self-settings dialog.
 */
public enum ConfigList {
  Editor("Editor", EditorSettingsExternalizable.class, false),
  Keymaps("Keymaps", KeymapManagerImpl.class, true),
  UI("Appearance", UISettings.class, false),
  LookAndFeel("Appearance", LafManagerImpl.class, false);

  public final String description;
  public final Class<?> configClass;
  public final boolean osConfig;

  ConfigList(@NotNull String description, @NotNull Class<?> configClass, boolean osConfig) {
    this.description = description;
    this.configClass = configClass;
    this.osConfig = osConfig;
  }

  /**
   * True when the class's settings are kept apart for each operating system.
   */
  public static boolean isOSConfig(@NotNull Class<?> configClass) {
    for (ConfigList config : values()) {
      if (config.configClass == configClass) return config.osConfig;
    }
    return false;
  }
}
