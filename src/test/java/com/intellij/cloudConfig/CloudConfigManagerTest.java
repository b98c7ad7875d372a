/*
 * End-to-end tests of CloudConfigManager that run against a cloud folder, myCloud, and check its
 * files, the metadata, the status and the connection flags. They cover first and second IDE
 * connects, disconnect with copy-back or deletion, each status recalculateInitStatus reaches,
 * hidden sync, group disabling across IDEs, the data version update and appender classes. Calls
 * that go through runIO are followed by waitForIO, since their work runs on a pooled thread.
 */
package com.intellij.cloudConfig;

import com.intellij.idea.Main;
import com.intellij.openapi.keymap.impl.KeymapManagerImpl;
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable;
import com.intellij.openapi.util.Pair;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CloudConfigManagerTest extends CloudConfigTestCase {
  /**
   * Writes plain options files and one scheme file, so the uploads cover both the options path and
   * the scheme-folder path.
   */
  private void writeLocalSettings() throws Exception {
    write(config("options/editor.xml"), "<editor/>");
    write(config("options/keymap.xml"), "<keymap/>");
    write(config("keymaps/Mine.xml"), "<mine/>");
  }

  @Test
  void firstInstanceUploadsItsSettingsAndPlugins() throws Exception {
    writeLocalSettings();
    Files.createDirectories(config("plugins/markdown"));
    CloudConfigManager manager = CloudConfigManager.getInstance();
    // A cloud with no metadata lands in the FileNotFoundException branch.
    assertEquals(StatusInfo.JBA_NOT_CONNECTED, manager.getStatusInfo());
    AtomicBoolean succeeded = new AtomicBoolean();
    manager.connectFirstInstance(false, () -> succeeded.set(true));
    // succeeded is set only on runIO's success path, after the status turned JBA_CONNECTED.
    waitForIO(manager);

    assertTrue(succeeded.get());
    assertTrue(manager.isLocalConnected() && manager.isConnectedState());
    assertEquals("<editor/>", Files.readString(myCloud.resolve("editor.xml")));
    // Keymaps is the osConfig group in ConfigList, so its cloud names differ from the plain
    // editor.xml.
    assertEquals("<keymap/>", Files.readString(myCloud.resolve(OS + ".keymap.xml")));
    assertEquals("<mine/>", Files.readString(myCloud.resolve(OS + ".keymaps/Mine.xml")));
    Properties metadata = cloudMetadata();
    assertEquals("2", metadata.getProperty("version"));
    // Only the plugin created above is expected, encoded by setCloudPlugins.
    assertEquals("markdown:enabled", metadata.getProperty("plugins"));
  }

  @Test
  void secondInstanceGetsTheSettingsAndCopiesThemBackOnDisconnect() throws Exception {
    writeLocalSettings();
    connectFirst();
    openIde("ide2");
    // The cloud has metadata, but this IDE's connected flag is unset.
    assertEquals(StatusInfo.JBA_THIS_NOT_CONNECTED, CloudConfigManager.getInstance().getStatusInfo());
    CloudConfigManager manager = connectThis();
    assertEquals("<keymap/>", Files.readString(mirror(OS + ".keymap.xml")));
    // Connecting fills only the mirror; the config file appears once disconnect copies the
    // settings back.
    assertFalse(Files.exists(config("options/keymap.xml")));

    manager.disconnect(false, true);
    assertEquals(StatusInfo.JBA_THIS_NOT_CONNECTED, manager.getStatusInfo());
    assertFalse(manager.isLocalConnected() || manager.isConnectedState());
    assertEquals("<keymap/>", Files.readString(config("options/keymap.xml")));
    assertEquals("<mine/>", Files.readString(config("keymaps/Mine.xml")));
    // Without removeData the cloud keeps its files for other IDEs.
    assertTrue(Files.exists(myCloud.resolve("editor.xml")));
  }

  @Test
  void disconnectRemovingDataEmptiesTheCloud() throws Exception {
    writeLocalSettings();
    CloudConfigManager manager = connectFirst();
    manager.disconnect(true, false);
    assertEquals(StatusInfo.JBA_NOT_CONNECTED, manager.getStatusInfo());
    try (var files = Files.list(myCloud)) {
      // deleteCloud removes the listed files, whole scheme folders and the metadata, so nothing is
      // left.
      assertEquals(0, files.count());
    }
    assertFalse(manager.isConnectedState());
  }

  @Test
  void recalculationReachesEachStatus() throws Exception {
    CloudConfigManager manager = CloudConfigManager.getInstance();
    // Each step satisfies one more check of recalculateInitStatus, in its order.
    System.clearProperty("jba.login");
    manager.recalculateInitStatus(null);
    assertEquals(StatusInfo.JBA_NOT_FOUND, manager.getStatusInfo());

    System.setProperty("jba.login", "user@example.com");
    System.setProperty("jba.accepted", "false");
    manager.recalculateInitStatus(null);
    assertEquals(StatusInfo.JBA_NOT_ACCEPTED, manager.getStatusInfo());

    System.clearProperty("jba.accepted");
    System.clearProperty("cloudConfig.local.path");
    manager.updateClient();
    // The test expects the default client to fail with a network error, which gives OFFLINE with a
    // login, as isOfflineWithJBA reports.
    assertEquals(StatusInfo.OFFLINE, manager.getStatusInfo());
    assertTrue(manager.isOfflineWithJBA());

    System.setProperty("cloudConfig.local.path", myCloud.toString());
    manager.updateClient();
    // The folder client finds no metadata yet.
    assertEquals(StatusInfo.JBA_NOT_CONNECTED, manager.getStatusInfo());
    connectFirst();
    manager.recalculateInitStatus(null);
    assertEquals(StatusInfo.JBA_CONNECTED, manager.getStatusInfo());
    openIde("ide2");
    // A second IDE starts without the connected flag.
    assertEquals(StatusInfo.JBA_THIS_NOT_CONNECTED, CloudConfigManager.getInstance().getStatusInfo());

    // offline, the exclusive provider keeps the settings of a connected IDE
    System.clearProperty("cloudConfig.local.path");
    System.setProperty("cloudConfig.exclusive.stream.provider", "true");
    openIde("ide1");
    assertEquals(StatusInfo.OFFLINE, CloudConfigManager.getInstance().getStatusInfo());
    // The constructor registers the provider over ide1's mirror even though recalculation ended
    // OFFLINE.
    assertTrue(CloudConfigManager.getInstance().isConnectedState());
  }

  @Test
  void hiddenSyncStaysDisabledUntilRecalculated() {
    CloudConfigManager.getInstance().disable();
    openIde("ide1");
    CloudConfigManager manager = CloudConfigManager.getInstance();
    // The hidden flag made the constructor return before any recalculation.
    assertEquals(StatusInfo.DISABLED, manager.getStatusInfo());
    manager.recalculateInitStatus(null);
    // Recalculation clears the hidden flag and reaches a real status.
    assertEquals(StatusInfo.JBA_NOT_CONNECTED, manager.getStatusInfo());
  }

  @Test
  void disabledGroupStopsSyncingEverywhereAndLocallyDisabledHereOnly() throws Exception {
    connectFirst();
    openIde("ide2");
    CloudConfigManager manager = connectThis();
    List<Pair<ConfigState, ConfigState.Type>> changes = new ArrayList<>();
    for (ConfigState state : manager.getSelfSettings()) {
      if (state.info == ConfigList.Keymaps) changes.add(Pair.create(state, ConfigState.Type.Disable));
      if (state.info == ConfigList.Editor) changes.add(Pair.create(state, ConfigState.Type.DisableLocally));
    }
    manager.editStates(changes);
    // Both groups drop out in the IDE that made the change.
    assertFalse(manager.getAllClasses().contains(KeymapManagerImpl.class));
    assertFalse(manager.getAllClasses().contains(EditorSettingsExternalizable.class));

    openIde("ide1");
    manager = CloudConfigManager.getInstance();
    assertFalse(manager.getAllClasses().contains(KeymapManagerImpl.class));
    // In the other IDE only the cloud-wide Disable applies; DisableLocally stayed in ide2's local
    // properties.
    assertTrue(manager.getAllClasses().contains(EditorSettingsExternalizable.class));
    // Indexing by ordinal works because getSelfSettings follows ConfigList order.
    assertEquals(ConfigState.Type.Disable, manager.getSelfSettings().get(ConfigList.Keymaps.ordinal()).type);
  }

  @Test
  void olderCloudDataIsUpdated() throws Exception {
    write(config("options/editor.xml"), "<editor/>");
    CloudConfigManager manager = connectFirst();
    Files.writeString(myCloud.resolve("cloudConfig.properties"), "version=1\nfiles=editor.xml\n");
    // Old-version metadata plus a missing cloud file stand for data from an earlier version, while
    // the mirror still has editor.xml.
    Files.delete(myCloud.resolve("editor.xml"));
    manager.recalculateInitStatus(null);
    assertTrue(manager.hasUpdateApi());

    // The update re-uploads editor.xml from the mirror and writes version 2.
    manager.doUpdateApi();
    waitForIO(manager);
    assertFalse(manager.hasUpdateApi());
    assertEquals("2", cloudMetadata().getProperty("version"));
    assertEquals("<editor/>", Files.readString(myCloud.resolve("editor.xml")));
  }

  @Test
  void appenderOfAnotherPluginAddsItsClasses() throws Exception {
    // After the plugins load, TestAppender's settings class is expected among getAllClasses.
    Main.loadPlugins();
    assertTrue(CloudConfigManager.getInstance().getAllClasses().contains(TestAppender.OtherSettings.class));
  }
}
