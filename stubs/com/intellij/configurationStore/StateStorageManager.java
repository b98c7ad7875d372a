/* Stand-in for the host IDE's settings store: it only keeps the stream providers registered with it. */
package com.intellij.configurationStore;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StateStorageManager {
  private final List<StreamProvider> myProviders = new CopyOnWriteArrayList<>();

  public static StateStorageManager getInstance() {
    return ApplicationManager.getApplication().getService(StateStorageManager.class);
  }

  public void addStreamProvider(StreamProvider provider) {
    myProviders.add(0, provider);
  }

  public void removeStreamProvider(Class<? extends StreamProvider> providerClass) {
    myProviders.removeIf(providerClass::isInstance);
  }
}
