/* Stand-in for the host IDE's settings store: nothing reads through the stream providers here, so it keeps none. */
package com.intellij.configurationStore;

import com.intellij.openapi.application.ApplicationManager;

public class StateStorageManager {
  public static StateStorageManager getInstance() {
    return ApplicationManager.getApplication().getService(StateStorageManager.class);
  }

  public void addStreamProvider(StreamProvider provider) {
  }

  public void removeStreamProvider(Class<? extends StreamProvider> providerClass) {
  }
}
