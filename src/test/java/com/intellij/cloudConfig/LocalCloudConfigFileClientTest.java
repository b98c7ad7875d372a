/*
 * Tests LocalCloudConfigFileClient on a temporary folder. Reads are cached by a tag per file, so
 * an unchanged file reads as null after its first read until it is written again or clearTags
 * runs. list works only on paths that exist. The helpers wrap write and read with strings; read
 * closes the stream and maps a null stream to null.
 */
package com.intellij.cloudConfig;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocalCloudConfigFileClientTest {
  @TempDir
  Path myFolder;

  private static void write(LocalCloudConfigFileClient client, String name, String text) throws Exception {
    client.write(name, new ByteArrayInputStream(text.getBytes()));
  }

  private static String read(LocalCloudConfigFileClient client, String name) throws Exception {
    try (InputStream input = client.read(name)) {
      return input == null ? null : new String(input.readAllBytes());
    }
  }

  @Test
  void readIsCachedByTagUntilWrittenOrCleared() throws Exception {
    LocalCloudConfigFileClient client = new LocalCloudConfigFileClient(myFolder.toFile());
    write(client, "a.xml", "1");
    assertEquals("1", read(client, "a.xml"));
    // A second read of unchanged content gives null, not the text again.
    assertNull(read(client, "a.xml"));
    write(client, "a.xml", "2");
    assertEquals("2", read(client, "a.xml"));
    client.clearTags();
    // clearTags forgets every tag, so the same unchanged content is returned once more.
    assertEquals("2", read(client, "a.xml"));

    client.delete("a.xml");
    // A deleted file makes read throw FileNotFoundException rather than return null.
    assertThrows(FileNotFoundException.class, () -> client.read("a.xml"));
  }

  @Test
  void listNeedsThePatternFileAndSkipsFolders() throws Exception {
    LocalCloudConfigFileClient client = new LocalCloudConfigFileClient(myFolder.toFile());
    write(client, "folder/b.xml", "b");
    // Listing a file that does not exist gives an empty list, even though a folder already exists
    // beside it.
    assertTrue(client.list("a.xml").isEmpty());
    write(client, "a.xml", "a");
    // A file lists as its own name, a folder as the names of the files inside it, without the
    // folder prefix.
    assertEquals(List.of("a.xml"), client.list("a.xml"));
    assertEquals(List.of("b.xml"), client.list("folder"));
    assertNotNull(read(client, "folder/b.xml"));
  }
}
