/*
 * Adds OtherSettings, a state stored in other.xml, to the classes that the CloudConfigAppender
 * extension hands to the cloud config stream.
 */
package com.intellij.cloudConfig;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import java.util.List;

/** Another plugin's appender, registered by the test plugin.xml. */
public class TestAppender implements CloudConfigAppender {
  @State(storages = @Storage("other.xml"))
  static class OtherSettings {
  }

  @Override
  public List<Class> appendClassesToStream() {
    return List.of(OtherSettings.class);
  }
}
