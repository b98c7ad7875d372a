/*
 * Pairs a ConfigList group with its sync choice; getSelfSettings builds one per constant, and
 * Type.getText gives each choice its label text.
 */
package com.intellij.cloudConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Whether one group of settings syncs.
 */
public class ConfigState {
  public final ConfigList info;
  public final Type type;

  public ConfigState(@NotNull ConfigList info, @NotNull Type type) {
    this.info = info;
    this.type = type;
  }

  public enum Type {
    Enable("Sync"), Disable("Don't Sync Everywhere"), DisableLocally("Don't Sync Here");

    private final String myText;

    Type(@NotNull String text) {
      myText = text;
    }

    @NotNull
    public String getText() {
      return myText;
    }
  }
}
