/* Stand-in for the host IDE's plugin manager: each plugin is a folder under <config>/plugins,
   and the disabled ones are listed in <config>/disabled_plugins.txt. Nothing is downloaded. */
package com.intellij.ide.plugins;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PluginManagerCore {
  private static File getPluginsDir() {
    return new File(PathManager.getConfigPath(), "plugins");
  }

  private static File getDisabledFile() {
    return new File(PathManager.getConfigPath(), "disabled_plugins.txt");
  }

  private static Set<String> getDisabled() {
    File file = getDisabledFile();
    Set<String> result = new LinkedHashSet<>();
    try {
      if (file.isFile()) {
        for (String line : Files.readAllLines(file.toPath())) {
          if (!line.isBlank()) result.add(line.trim());
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return result;
  }

  private static void setDisabled(Set<String> ids) throws IOException {
    Files.write(getDisabledFile().toPath(), ids);
  }

  /**
   * Each folder under plugins becomes a descriptor whose id is the folder name, sorted by name.
   * The platform's getPlugins returns the loaded plugins, bundled ones included, with ids taken
   * from their descriptors.
   */
  public static IdeaPluginDescriptor[] getPlugins() {
    String[] names = getPluginsDir().list((dir, name) -> new File(dir, name).isDirectory());
    if (names == null) return new IdeaPluginDescriptor[0];
    Arrays.sort(names);
    Set<String> disabled = getDisabled();
    List<IdeaPluginDescriptor> result = new ArrayList<>();
    for (String name : names) {
      result.add(new IdeaPluginDescriptorImpl(PluginId.getId(name), !disabled.contains(name)));
    }
    return result.toArray(new IdeaPluginDescriptor[0]);
  }

  public static void installPlugin(PluginId id) throws IOException {
    Files.createDirectories(new File(getPluginsDir(), id.getIdString()).toPath());
  }

  public static void uninstallPlugin(PluginId id) throws IOException {
    FileUtil.delete(new File(getPluginsDir(), id.getIdString()));
    enablePlugin(id);
  }

  public static void enablePlugin(PluginId id) throws IOException {
    Set<String> disabled = getDisabled();
    if (disabled.remove(id.getIdString())) setDisabled(disabled);
  }

  public static void disablePlugin(PluginId id) throws IOException {
    Set<String> disabled = getDisabled();
    if (disabled.add(id.getIdString())) setDisabled(disabled);
  }
}
