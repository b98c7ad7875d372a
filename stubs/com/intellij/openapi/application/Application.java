/* Stand-in for the host IDE's application: services made on first request, pooled threads, the EDT,
   and the extensions that the launcher registered. */
package com.intellij.openapi.application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class Application {
  private final Map<Class<?>, Object> myServices = new HashMap<>();
  private final Map<String, List<Object>> myExtensions = new HashMap<>();
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Any class with a no-argument constructor becomes a service here, unlike the IDE, which gives
   * null for one that is not registered.
   */
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      try {
        service = serviceClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
      }
      myServices.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  public synchronized List<Object> getExtensionList(String extensionPointName) {
    return myExtensions.computeIfAbsent(extensionPointName, name -> new CopyOnWriteArrayList<>());
  }

  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  public void executeOnPooledThread(Runnable action) {
    myPool.execute(action);
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }
}
