/*
 * Tests CloudConfigStreamProvider built on the root of the mirror folder and a manager whose IDE
 * connected first. A fresh provider is made before each test, then driven through write, read,
 * delete and processChildren. Each test checks the mirror, the local cloud folder and the file
 * list in its cloudConfig.properties. The children and read helpers turn the callback API into
 * plain return values, so the assertions stay flat.
 */
package com.intellij.cloudConfig;

import com.intellij.openapi.components.RoamingType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CloudConfigStreamProviderTest extends CloudConfigTestCase {
  private CloudConfigStreamProvider myProvider;

  @BeforeEach
  void connect() throws Exception {
    // mirror("") resolves to the cloudConfig folder itself under the system path, so the
    // provider's root is the folder the tests inspect with mirror(name).
    myProvider = new CloudConfigStreamProvider(mirror(""), connectFirst());
  }

  /**
   * Collects the names handed to the processor for the keymaps folder. The filter drops names that
   * begin with skip, and returning !stopAtFirst makes a true argument end the scan after the first
   * name. processChildren itself must report true.
   */
  private List<String> children(boolean stopAtFirst) {
    List<String> names = new ArrayList<>();
    assertTrue(myProvider.processChildren("keymaps", RoamingType.DEFAULT, name -> !name.startsWith("skip"), (name, input, readOnly) -> {
      names.add(name);
      return !stopAtFirst;
    }));
    return names;
  }

  /** The content the provider hands to its consumer, null for none. */
  private String read(String fileSpec) {
    // The one-element array lets the lambda set a value. The sentinel stays if the consumer never
    // runs, so a missing call fails the comparison instead of passing as null.
    String[] result = {"not called"};
    assertTrue(myProvider.read(fileSpec, RoamingType.DEFAULT, input -> {
      try {
        // A null stream means the provider had no content; it is mapped to null so tests can
        // assert it.
        result[0] = input == null ? null : new String(input.readAllBytes());
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      // The consumer is a Kotlin (InputStream?) -> Unit function, so Java code must return
      // Unit.INSTANCE.
      return Unit.INSTANCE;
    }));
    return result[0];
  }

  @Test
  void writesGoToTheMirrorAndTheCloudUnderPerOsNames() throws Exception {
    assertTrue(myProvider.isApplicable("keymap.xml", RoamingType.DEFAULT));
    assertTrue(myProvider.isApplicable("keymaps/Mine.xml", RoamingType.DEFAULT));
    assertFalse(myProvider.isApplicable("other.xml", RoamingType.DEFAULT));

    myProvider.write("keymap.xml", "<keymap/>".getBytes(), RoamingType.DEFAULT);
    myProvider.write("keymaps/Mine.xml", "<mine/>".getBytes(), RoamingType.DEFAULT);
    myProvider.write("editor.xml", "<editor/>".getBytes(), RoamingType.DEFAULT);
    // Keymap files get the OS name prefixed in both the mirror and the cloud (keymap.xml becomes
    // OS + ".keymap.xml"), while editor.xml keeps its plain name.
    assertEquals("<keymap/>", Files.readString(mirror(OS + ".keymap.xml")));
    assertEquals("<mine/>", Files.readString(myCloud.resolve(OS + ".keymaps/Mine.xml")));
    // The files property lists the cloud names separated by commas, here in the order of the
    // writes.
    assertEquals(OS + ".keymap.xml," + OS + ".keymaps/Mine.xml,editor.xml", cloudMetadata().getProperty("files"));

    assertEquals("<keymap/>", read("keymap.xml"));

    // Delete removes both the cloud file and its entry in the metadata list.
    assertTrue(myProvider.delete("editor.xml", RoamingType.DEFAULT));
    assertFalse(Files.exists(myCloud.resolve("editor.xml")));
    assertFalse(cloudMetadata().getProperty("files").contains("editor.xml"));
  }

  @Test
  void identicalContentIsNotWrittenAgain() throws Exception {
    myProvider.write("editor.xml", "<editor/>".getBytes(), RoamingType.DEFAULT);
    // Changing the cloud copy behind the provider's back shows whether the second, identical write
    // reached the cloud. It must not, so the comparison is not made against the current cloud
    // file.
    Files.writeString(myCloud.resolve("editor.xml"), "<changed elsewhere/>");
    myProvider.write("editor.xml", "<editor/>".getBytes(), RoamingType.DEFAULT);
    assertEquals("<changed elsewhere/>", Files.readString(myCloud.resolve("editor.xml")));
  }

  @Test
  void emptyHiddenOrFilteredFilesAreSkippedAndFalseStopsTheScan() throws Exception {
    // Of the five files only a.xml and b.xml are reported: empty.xml has no content, .hidden.xml
    // starts with a dot, and skip.xml is rejected by the filter in children.
    write(mirror(OS + ".keymaps/a.xml"), "a");
    write(mirror(OS + ".keymaps/b.xml"), "b");
    write(mirror(OS + ".keymaps/empty.xml"), "");
    write(mirror(OS + ".keymaps/.hidden.xml"), "h");
    write(mirror(OS + ".keymaps/skip.xml"), "s");
    List<String> names = children(false);
    // The order of processing is not asserted, so the names are sorted first.
    names.sort(null);
    assertEquals(List.of("a.xml", "b.xml"), names);
    assertEquals(1, children(true).size());

    // An empty mirror file counts as no content: the consumer is called with null, not skipped,
    // since the sentinel would otherwise remain.
    write(mirror("editor.xml"), "");
    assertNull(read("editor.xml"));
  }
}
