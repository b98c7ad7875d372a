package com.intellij.cloudConfig;

import com.intellij.ide.plugins.IdeaPluginDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * A plugin whose state here differs from the cloud's.
 */
public class PluginState {
  public final IdeaPluginDescriptor plugin;
  /** The change this IDE must make to match the cloud. */
  public final Type type;
  /** Skipped here or everywhere. */
  public final boolean skip;
  /** Skipped here only. */
  public final boolean local;

  public PluginState(@NotNull IdeaPluginDescriptor plugin, @NotNull Type type, boolean skip, boolean local) {
    this.plugin = plugin;
    this.type = type;
    this.skip = skip;
    this.local = local;
  }

  public enum Type {
    Install, Uninstall, Enable, Disable
  }

  /**
   * What the plugins dialog does with a row. The order is the dialog's; a separator goes above SkipLocally.
   */
  public enum Operation {
    Auto, Revert, SkipLocally, SkipEverywhere
  }
}
