/*
 * Tests the status bar widget and the sync actions on a status bar built for an opened project.
 * StatusBarInfoManager.getActions renders the widget's popup actions as lines with ----
 * separators, and runAction triggers one of them by its text. The tooltip helper reads the
 * widget's icon presentation. The tests move the manager through the not connected, connected,
 * failed IO, expired login and disconnected states. They also cover a run with no local cloud
 * path, checking which actions are listed, visible or enabled.
 */
package com.intellij.cloudConfig;

import com.intellij.idea.cloudConfig.ETagCloudConfigFileClient;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;
import com.jetbrains.cloudconfig.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StatusBarWidgetTest extends CloudConfigTestCase {
  private IdeStatusBarImpl myStatusBar;

  @BeforeEach
  void createStatusBar() {
    // JUnit runs the base class setup first, so this status bar is built after ide1 is open.
    myStatusBar = new IdeStatusBarImpl(ProjectManager.getInstance().openProject("project"));
  }

  private String tooltip() {
    // The widget is looked up by its CloudConfig id on each call, since Hide can remove it.
    return ((StatusBarWidget.IconPresentation)myStatusBar.getWidget("CloudConfig").getPresentation()).getTooltipText();
  }

  private static Presentation update(AnAction action) {
    // An event with an empty data context is enough for update to set the presentation that is
    // returned.
    AnActionEvent event = AnActionEvent.createFromDataContext("test", null, DataContext.EMPTY_CONTEXT);
    action.update(event);
    return event.getPresentation();
  }

  @Test
  void notConnectedWidgetOffersEnableAndItsHideDisables() {
    assertEquals("Enable Sync...\n----\nLog In with Another Account...\n----\nHide", StatusBarInfoManager.getActions(myStatusBar));
    assertEquals("Settings sync is not enabled", tooltip());

    // Hide on a widget that is not connected disables sync altogether: the status becomes
    // DISABLED, no actions are left, and the widget is removed.
    StatusBarInfoManager.runAction(myStatusBar, "Hide");
    assertEquals(StatusInfo.DISABLED, CloudConfigManager.getInstance().getStatusInfo());
    assertEquals("", StatusBarInfoManager.getActions(myStatusBar));
    assertNull(myStatusBar.getWidget("CloudConfig"));
  }

  @Test
  void connectedWidgetOffersTheSyncActions() throws Exception {
    Files.createDirectories(config("plugins/a"));
    CloudConfigManager manager = connectFirst();
    // Plugin a is both here and in the cloud, so the list has no Plugins... entry, only the auto
    // update toggle.
    assertEquals("Synced Settings...\nUpdate Plugins Automatically\n----\nDisable Sync...", StatusBarInfoManager.getActions(myStatusBar));
    assertEquals("Settings are in sync", tooltip());

    // Deleting a's folder after connecting makes the plugins differ from the cloud. That adds
    // Plugins... to the actions, changes the tooltip and makes the plugins action visible.
    Files.delete(config("plugins/a"));
    assertTrue(StatusBarInfoManager.getActions(myStatusBar).startsWith("Synced Settings...\nPlugins...\n"));
    assertEquals("Plugins differ from your account", tooltip());
    assertTrue(update(new StatusBarInfoManager.MyPluginsAction()).isVisible());
  }

  @Test
  void failedUploadShowsTheErrorInTheTooltip() throws Exception {
    CloudConfigManager manager = connectFirst();
    // Deletes the cloud tree deepest first, since the reversed sort puts children before their
    // parents. A plain file then takes its place, so the next upload must fail.
    Files.walk(myCloud).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
    Files.writeString(myCloud, "not a folder");
    // The failure is reported through the manager's status and error message; write does not throw
    // here.
    new CloudConfigStreamProvider(mirror(""), manager).write("editor.xml", "<editor/>".getBytes(), RoamingType.DEFAULT);

    assertEquals(StatusInfo.JBA_IO_ERROR, manager.getStatusInfo());
    assertTrue(manager.getErrorMessage().contains("editor.xml"));
    StatusBarInfoManager.getActions(myStatusBar);
    assertEquals("Settings sync failed: " + manager.getErrorMessage() + ". Click to retry.", tooltip());

    // Only the account's server answers "401"; its client here is a stand-in, so one that does is put in place.
    Field client = CloudConfigManager.class.getDeclaredField("myClient");
    client.setAccessible(true);
    client.set(manager, new ETagCloudConfigFileClient(new Configuration()) {
      @Override
      public InputStream read(String name) throws IOException {
        throw new IOException("401");
      }
    });
    // Recomputing the status with that client turns the failed read into the expired login
    // tooltip.
    manager.recalculateInitStatus(null);
    StatusBarInfoManager.getActions(myStatusBar);
    assertEquals("Your login has expired. Click to log in again.", tooltip());
  }

  @Test
  void menuActionsFollowTheStatus() throws Exception {
    // Before any connect, both the enable action and the menu action are visible.
    assertEquals(StatusInfo.JBA_NOT_CONNECTED, CloudConfigManager.getInstance().getStatusInfo());
    assertTrue(update(new CloudConfigEnableSyncAction()).isVisible());
    assertTrue(update(new StatusBarInfoManager.MenuAction()).isVisible());
    connectFirst();
    assertFalse(update(new CloudConfigEnableSyncAction()).isVisible());
    assertTrue(update(new CloudConfigMenuGroup()).isVisible());
    assertTrue(update(new CloudConfigDisableSyncAction()).isVisible());

    // With idea.settings.sync.enabled set to true the disable action is hidden. The property is
    // cleared right after, so the later checks see it unset.
    System.setProperty("idea.settings.sync.enabled", "true");
    assertFalse(update(new CloudConfigDisableSyncAction()).isVisible());
    System.clearProperty("idea.settings.sync.enabled");

    // After disconnect, the enable action is enabled again and the menu group is hidden.
    CloudConfigManager.getInstance().disconnect(false, false);
    assertTrue(update(new CloudConfigEnableSyncAction()).isEnabled());
    assertFalse(update(new CloudConfigMenuGroup()).isVisible());

    // With no local cloud path and the exclusive stream provider flag set, and updateClient called
    // after the change, enable is shown but disabled.
    System.clearProperty("cloudConfig.local.path");
    System.setProperty("cloudConfig.exclusive.stream.provider", "true");
    CloudConfigManager.getInstance().updateClient();
    Presentation offline = update(new CloudConfigEnableSyncAction());
    assertTrue(offline.isVisible() && !offline.isEnabled());
  }
}
