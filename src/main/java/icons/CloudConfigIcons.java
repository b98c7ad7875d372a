/*
 * Holds icon constants for the cloud config feature, each obtained once by passing an SVG resource
 * path and this class to the platform IconManager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class CloudConfigIcons {

    /**
     * Each static field initializer calls this method, so all five icons are requested when the
     * class first initializes.
     */
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, CloudConfigIcons.class);
    }

    @SuppressWarnings("unused")
    public static final Icon Connected = load("/icons/connected.svg");

    @SuppressWarnings("unused")
    public static final Icon Io_error = load("/icons/io_error.svg");

    @SuppressWarnings("unused")
    public static final Icon Io_operation = load("/icons/io_operation.svg");

    @SuppressWarnings("unused")
    public static final Icon Not_connected = load("/icons/not_connected.svg");

    @SuppressWarnings("unused")
    public static final Icon Update = load("/icons/update.svg");
}
