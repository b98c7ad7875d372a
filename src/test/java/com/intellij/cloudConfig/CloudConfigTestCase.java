/*
 * Base for the sync tests. Each test gets a temporary cloud folder, published through the
 * cloudConfig.local.path property, plus a login, and then the IDE named ide1 is opened. An IDE
 * here is a pair of config and system folders under the temp dir plus a new Application, so
 * openIde can switch IDEs within one test. The helpers resolve paths in the current IDE, read the
 * cloud's metadata, and connect the current IDE while waiting for its background IO.
 */
package com.intellij.cloudConfig;

import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.EmptyRunnable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each test has its own local cloud folder and starts IDEs, each with its own config and system folders.
 */
abstract class CloudConfigTestCase {
  /**
   * The prefix that per-OS files carry in the mirror and the cloud, as the stream provider test
   * checks.
   */
  static final String OS = CloudConfigClientUtil.getOS();
  /**
   * Every system property a test may set. All are cleared after each test, so one test's IDE paths
   * or flags do not leak into the next.
   */
  private static final String[] PROPERTIES = {"cloudConfig.local.path", "jba.login", "jba.accepted", "idea.config.path",
    "idea.system.path", "idea.settings.sync.enabled", "cloudConfig.exclusive.stream.provider"};

  @TempDir
  Path myTempDir;
  Path myCloud;

  @BeforeEach
  void setUpCloud() throws IOException {
    // The cloud lives inside the temp dir, so JUnit deletes it together with the test's IDE
    // folders.
    myCloud = Files.createDirectories(myTempDir.resolve("cloud"));
    System.setProperty("cloudConfig.local.path", myCloud.toString());
    System.setProperty("jba.login", "user@example.com");
    // Both properties are set before openIde, so they are in place when the first IDE's manager is
    // used.
    openIde("ide1");
  }

  @AfterEach
  void clearProperties() {
    for (String property : PROPERTIES) System.clearProperty(property);
  }

  /** Switches to another IDE (a new application); its manager starts on first use. */
  void openIde(String name) {
    System.setProperty("idea.config.path", myTempDir.resolve(name).resolve("config").toString());
    System.setProperty("idea.system.path", myTempDir.resolve(name).resolve("system").toString());
    ApplicationManager.setApplication(new Application());
  }

  /**
   * config and mirror read the path properties on each call, so they follow whichever IDE openIde
   * set last. The mirror is the cloudConfig folder under the system path.
   */
  Path config(String path) {
    return Path.of(System.getProperty("idea.config.path"), path);
  }

  Path mirror(String path) {
    return Path.of(System.getProperty("idea.system.path"), "cloudConfig", path);
  }

  static void write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  /**
   * Loads cloudConfig.properties from the cloud root; Files.newInputStream throws if no sync has
   * written that file yet.
   */
  Properties cloudMetadata() throws IOException {
    Properties metadata = new Properties();
    try (var input = Files.newInputStream(myCloud.resolve("cloudConfig.properties"))) {
      metadata.load(input);
    }
    return metadata;
  }

  /** Waits until the background operation ends and the EDT has run what it queued. */
  static void waitForIO(CloudConfigManager manager) throws Exception {
    // Polls every 10 ms for at most 500 rounds (about 5 seconds) while the status shows IO. It
    // then waits for the EDT to run a no-op, which runs after anything queued before it. It
    // returns even if the IO is still going, leaving the caller's status assertion to fail.
    for (int i = 0; i < 500 && manager.getStatusInfo() == StatusInfo.JBA_IO_OPERATION; i++) Thread.sleep(10);
    SwingUtilities.invokeAndWait(EmptyRunnable.INSTANCE);
  }

  /** The current IDE connects as the first one; its local settings go to the cloud. */
  CloudConfigManager connectFirst() throws Exception {
    CloudConfigManager manager = CloudConfigManager.getInstance();
    manager.connectFirstInstance(false, EmptyRunnable.INSTANCE);
    waitForIO(manager);
    // Any status other than connected fails the test here, before a manager is handed back.
    assertEquals(StatusInfo.JBA_CONNECTED, manager.getStatusInfo());
    return manager;
  }

  /**
   * Connects the current IDE as a further one; the tests call it after another IDE has connected
   * first. It uses the same wait and check as connectFirst.
   */
  CloudConfigManager connectThis() throws Exception {
    CloudConfigManager manager = CloudConfigManager.getInstance();
    manager.connectThisInstance(true, false, EmptyRunnable.INSTANCE);
    waitForIO(manager);
    assertEquals(StatusInfo.JBA_CONNECTED, manager.getStatusInfo());
    return manager;
  }
}
