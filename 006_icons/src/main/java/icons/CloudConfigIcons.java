package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class CloudConfigIcons {

  private static Icon load(final String path) {
    return IconLoader.getIcon(path, CloudConfigIcons.class);
  }

  /**
   * Leading slashes make these paths resolve from the resource root through this class, not
   * relative to the icons package.
   */
  public static final Icon Connected = load("/icons/connected.png");
  public static final Icon Io_error = load("/icons/io_error.png");
  public static final Icon Io_operation = load("/icons/io_operation.png");
  public static final Icon Not_connected = load("/icons/not_connected.png");
  public static final Icon Update = load("/icons/update.png");

}
