/*
 * Tests plugin sync between IDEs through the plugin manager of this test setup. There, a plugin is
 * a folder under config/plugins, and disabled_plugins.txt lists the disabled ones. Setup connects
 * ide1 first, pushing its plugins to the cloud, then switches to ide2. Each test connects ide2 and
 * reads the differences as one row per plugin in name order. It then applies one operation per row
 * through executePlugins and checks the folders, the disabled list and the rows left.
 */
package com.intellij.cloudConfig;

import com.intellij.openapi.util.Pair;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** IDE 1 has plugins a and b (disabled) and connects first; IDE 2 has b (enabled) and c. */
class PluginSyncTest extends CloudConfigTestCase {
  @BeforeEach
  void setUpPlugins() throws Exception {
    Files.createDirectories(config("plugins/a"));
    Files.createDirectories(config("plugins/b"));
    write(config("disabled_plugins.txt"), "b\n");
    connectFirst();
    // From here on config() points at ide2's folders, so the next two folders belong to ide2.
    openIde("ide2");
    Files.createDirectories(config("plugins/b"));
    Files.createDirectories(config("plugins/c"));
  }

  /**
   * Merges the install/uninstall rows and the enable/disable rows into one map sorted by name. If
   * a plugin had a row in both, the enable/disable row would win, since it is put last.
   */
  private static Map<String, PluginState> states(CloudConfigManager manager) {
    Map<String, PluginState> result = new TreeMap<>();
    for (PluginState state : manager.getInstalledUninstalledPlugins()) result.put(state.plugin.getName(), state);
    for (PluginState state : manager.getEnabledDisabledPlugins()) result.put(state.plugin.getName(), state);
    return result;
  }

  /**
   * Renders each row as name:type, adding (skip) for skipped rows, in name order, such as
   * "a:Install b:Disable c:Uninstall".
   */
  private static String types(CloudConfigManager manager) {
    StringBuilder result = new StringBuilder();
    states(manager).forEach((name, state) -> result.append(name).append(':').append(state.type).append(state.skip ? "(skip)" : "").append(' '));
    return result.toString().trim();
  }

  /**
   * Pairs the rows, in name order, with the operations in the order given. There must be at least
   * as many operations as rows, or the index runs past the array's end.
   */
  private static void execute(CloudConfigManager manager, PluginState.Operation... operations) {
    List<Pair<PluginState, PluginState.Operation>> pairs = new ArrayList<>();
    int i = 0;
    for (PluginState state : states(manager).values()) pairs.add(Pair.create(state, operations[i++]));
    manager.executePlugins(pairs);
  }

  @Test
  void otherIdeShowsTheDifferencesAndAutoAppliesThem() throws Exception {
    CloudConfigManager manager = connectThis();
    // a is in the cloud but not here, so Install; b is enabled here but disabled in the cloud, so
    // Disable; c is only here, so Uninstall.
    assertEquals("a:Install b:Disable c:Uninstall", types(manager));
    assertTrue(manager.hasPluginsUpdate());

    // Auto applies the cloud's state: a's folder is created, c's is removed, and b is written to
    // the disabled list, after which no row remains.
    execute(manager, PluginState.Operation.Auto, PluginState.Operation.Auto, PluginState.Operation.Auto);
    assertTrue(Files.isDirectory(config("plugins/a")));
    assertFalse(Files.exists(config("plugins/c")));
    assertEquals("b", Files.readString(config("disabled_plugins.txt")).trim());
    assertEquals("", types(manager));
  }

  @Test
  void revertSetsTheCloudToThisIde() throws Exception {
    CloudConfigManager manager = connectThis();
    // Revert pushes this IDE's state to the cloud instead of taking the cloud's, so no row remains
    // here.
    execute(manager, PluginState.Operation.Revert, PluginState.Operation.Revert, PluginState.Operation.Revert);
    assertEquals("", types(manager));
    // Back in ide1 each difference is the reverse one: a must go, b be enabled, and c installed.
    openIde("ide1");
    assertEquals("a:Uninstall b:Enable c:Install", types(CloudConfigManager.getInstance()));
  }

  @Test
  void skippedRowsAreNoPendingUpdate() throws Exception {
    CloudConfigManager manager = connectThis();
    // Skipped rows are still listed but no longer pending, so hasPluginsUpdate is false while
    // hasPluginsAnyUpdate stays true.
    execute(manager, PluginState.Operation.SkipLocally, PluginState.Operation.SkipEverywhere, PluginState.Operation.SkipLocally);
    assertFalse(manager.hasPluginsUpdate());
    assertTrue(manager.hasPluginsAnyUpdate());
    // local marks a skip that holds only in this IDE.
    assertTrue(states(manager).get("a").local);

    // a skip that moves from here to everywhere
    execute(manager, PluginState.Operation.SkipEverywhere, PluginState.Operation.SkipEverywhere, PluginState.Operation.SkipLocally);
    PluginState a = states(manager).get("a");
    assertTrue(a.skip && !a.local);

    // ide3 has only b, enabled. The everywhere-skips of a and b come from the cloud, so their rows
    // are marked skipped. c shows no row, since neither the cloud nor ide3 has it.
    openIde("ide3");
    Files.createDirectories(config("plugins/b"));
    assertEquals("a:Install(skip) b:Disable(skip)", types(connectThis()));
  }

  @Test
  void autoUpdateAppliesPendingChangesOnConnect() throws Exception {
    CloudConfigManager manager = CloudConfigManager.getInstance();
    // Set on ide2's manager before it connects, so the differences are applied during connect and
    // none remain afterwards.
    manager.setAutoUpdatePlugins(true);
    connectThis();
    assertEquals("", types(manager));
    assertFalse(manager.hasPluginsAnyUpdate());
  }
}
