/* Stand-in for the host IDE's application-level key/value store: a properties file in the config folder. */
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertiesComponent {
  private final File myFile = new File(PathManager.getConfigPath(), "options" + File.separator + "properties.properties");
  private final Properties myProperties = new Properties();

  public PropertiesComponent() {
    if (myFile.isFile()) {
      try (InputStream in = new FileInputStream(myFile)) {
        myProperties.load(in);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  public static PropertiesComponent getInstance() {
    return ApplicationManager.getApplication().getService(PropertiesComponent.class);
  }

  public synchronized String getValue(String name) {
    return myProperties.getProperty(name);
  }

  public boolean getBoolean(String name) {
    return Boolean.parseBoolean(getValue(name));
  }

  /**
   * In this stub each call rewrites the whole file at once, and a null value makes Properties
   * throw NullPointerException; the IDE saves later and removes the key on null.
   */
  public synchronized void setValue(String name, String value) {
    myProperties.setProperty(name, value);
    myFile.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(myFile)) {
      myProperties.store(out, null);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void setValue(String name, boolean value) {
    setValue(name, String.valueOf(value));
  }
}
