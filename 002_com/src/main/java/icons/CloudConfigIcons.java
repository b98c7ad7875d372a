package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CloudConfigIcons {
  
  @NotNull public static final Icon Connected = load("/icons/connected.svg");
  @NotNull public static final Icon Io_error = load("/icons/io_error.svg");
  @NotNull public static final Icon Io_operation = load("/icons/io_operation.svg");
  @NotNull public static final Icon Not_connected = load("/icons/not_connected.svg");
  @NotNull public static final Icon Update = load("/icons/update.svg");

  /**
   * Paths are resolved against this class's resources; all icons are loaded once, when the class
   * initializes.
   */
  @NotNull
  private static Icon load(@NotNull String path) {
    return IconManager.getInstance().getIcon(path, CloudConfigIcons.class);
  }
}
