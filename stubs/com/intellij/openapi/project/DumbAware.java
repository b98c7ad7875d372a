/* Stand-in for the host IDE's marker of what runs while indexing. */
package com.intellij.openapi.project;

public interface DumbAware {
}
