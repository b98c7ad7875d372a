/*
 * Defines an extension point whose implementations each return a non-null list of classes to be
 * added.
 */
package com.intellij.cloudConfig;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CloudConfigAppender {

  /**
   * EP allows adding classes to the stream.
   */
  ExtensionPointName<CloudConfigAppender> EP_NAME = ExtensionPointName.create("com.intellij.cloudConfigAppender");

  @NotNull
  List<Class> appendClassesToStream();
}
