/*
 * Shows the cloud-config connection status as a status-bar icon in each open project, and drives
 * the dialogs, notifications and menus that connect, disconnect or tune syncing. Callers refresh
 * the icon through update, which either refreshes an existing InfoComponent or adds one. On each
 * refresh the widget reads CloudConfigManager's status to pick its icon, tooltip and popup
 * actions. Connecting goes through connectInstance, which re-checks the status after every dialog
 * before it acts. Each modal dialog sits between offDialogsAsSheets and resetDialogsAsSheets,
 * which share one static field holding the saved Mac setting.
 */
package com.intellij.cloudConfig;

import com.intellij.cloudConfig.PluginState.Operation;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.ide.IdeTooltip;
import com.intellij.ide.IdeTooltipManager;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerColumnInfo;
import com.intellij.ide.plugins.PluginTable;
import com.intellij.ide.plugins.PluginTableModel;
import com.intellij.ide.plugins.PluginsTableRenderer;
import com.intellij.idea.cloudConfig.CloudConfigClientUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.ComboBoxTableRenderer;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.messages.TwoStepConfirmationDialog;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.registry.RegistryValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.ui.popup.util.PopupState;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.ui.table.JBTable;
import com.intellij.util.Consumer;
import com.intellij.util.PairFunction;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.StartupUiUtil;
import com.intellij.util.ui.UIUtil;

import icons.CloudConfigIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusBarInfoManager {
  /**
   * Widget identifier used both to register the InfoComponent and to look it up again, so lookups
   * only find a widget registered under this same string.
   */
  private static final String ID = "CloudConfig";
  /**
   * Instance whose update does nothing, for callers that must hold a manager but should not touch
   * any status bar; the static helpers are unaffected by it.
   */
  public static final StatusBarInfoManager EMPTY = new StatusBarInfoManager() {
    @Override
    public void update(boolean create) {
    }
  };

  /**
   * Walks the open projects. A project without a status bar is logged and skipped, and an existing
   * InfoComponent is refreshed in place. A new one is added after the read-only indicator only
   * when create is true. Any other widget registered under the same ID is left alone and only
   * logged.
   */
  public void update(boolean create) {
    final WindowManager windowManager = WindowManager.getInstance();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      final StatusBar statusBar = windowManager.getStatusBar(project);
      if (statusBar == null) {
        CloudConfigManager.LOG.info("=== StatusBar.update no status bar for project: " + project + " ===");
        continue;
      }

      final StatusBarWidget widget = statusBar.getWidget(ID);
      if (widget instanceof InfoComponent)
        ((InfoComponent)widget).update();
      else if (create) {
        statusBar.addWidget(new InfoComponent(), StatusBar.Anchors.after("ReadOnlyAttribute"));
        CloudConfigManager.LOG.info("=== StatusBar.update create ===");
      }
      else
        CloudConfigManager.LOG.info("=== StatusBar.update another widget: " + widget + " ===");

    }
  }

  /**
   * Adds the widget if it is missing, where install then runs update, or refreshes it, so the
   * returned actions match the current status. States with no popup menu leave myActions null and
   * yield an empty array.
   */
  @NotNull
  private static AnAction[] getAnActions(@NotNull StatusBar statusBar) {
    StatusBarWidget widget = statusBar.getWidget(ID);
    if (widget instanceof InfoComponent)
      ((InfoComponent)widget).update();
    else
      statusBar.addWidget(widget = new InfoComponent(), StatusBar.Anchors.after("ReadOnlyAttribute"));
    if (((InfoComponent)widget).myActions != null)
      return ((InfoComponent)widget).myActions.getChildren(null);
    return AnAction.EMPTY_ARRAY;
  }

  @NotNull
  public static String getActions(@NotNull StatusBar statusBar) {
    // Lists the menu one entry per line, with separators as "----" and actions by template text;
    // an enable action, a separator and a change-account action give three lines.
    return StringUtil.join(getAnActions(statusBar), action -> action instanceof Separator ? "----" : action.getTemplateText(), "\n");
  }

  /**
   * Runs only the first action whose template text equals name exactly, and no match does nothing.
   * The event is built from an empty data context with place "unknown", so it carries no project
   * or component data for the handler.
   */
  public static void runAction(@NotNull StatusBar statusBar, @NotNull String name) {
    for (AnAction child : getAnActions(statusBar)) {
      if (name.equals(child.getTemplateText())) {
        child.actionPerformed(AnActionEvent.createFromDataContext("unknown", null, DataContext.EMPTY_CONTEXT));
        return;
      }
    }
  }

  /**
   * True only for JBA_CONNECTED; the menu actions below use it to hide themselves in every other
   * state.
   */
  static boolean isConnected() {
    return CloudConfigManager.getInstance().getStatusInfo() == StatusInfo.JBA_CONNECTED;
  }

  /**
   * Shows a plain info box, with the sheet setting switched off around it so that on Mac it is not
   * shown as a sheet.
   */
  static void showOfflineMessage() {
    offDialogsAsSheets();
    Messages.showInfoMessage(CloudConfigBundle.message("offline.dialog.message"), CloudConfigBundle.message("offline.dialog.title"));
    resetDialogsAsSheets();
  }

  /**
   * Calls doUpdateApi only when the OK button is chosen; any other answer does nothing. The sheet
   * setting is restored before the update starts.
   */
  private static void showUpdateApiDialog() {
    offDialogsAsSheets();
    final int answer = Messages.showOkCancelDialog(CloudConfigBundle.message("update.api.dialog.message"),
                                     CloudConfigBundle.message("dialog.title"),
                                     CloudConfigBundle.message("update.api.dialog.button"), Messages.getCancelButton(),
                                     Messages.getInformationIcon());
    resetDialogsAsSheets();
    if (answer == Messages.OK)
      CloudConfigManager.getInstance().doUpdateApi();
  }

  /**
   * Returns a deferred task rather than showing anything now, so it can be handed to connect calls
   * as their success callback. When run, it does nothing if the project has no status bar or the
   * widget is absent. Otherwise it shows a tooltip at the widget's top-left corner, choosing its
   * text in this order: I/O error, then pending plugin updates, then plain connected.
   */
  static Runnable showPopupMessage(@Nullable Project project) {
    return () -> {
      final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
      if (statusBar == null)
        return;
      // The cast relies on the IDE's status bar implementation, which is the one that can hand
      // back a widget's Swing component.
      final JComponent component = ((IdeStatusBarImpl)statusBar).getWidgetComponent(ID);
      if (component == null)
        return;
      final CloudConfigManager manager = CloudConfigManager.getInstance();
      final String text = CloudConfigBundle.message(
        manager.getStatusInfo() == StatusInfo.JBA_IO_ERROR ? "error.connected.message" :
        manager.hasPluginsUpdate() ? "update.plugins.message" :
        "connected.message");
      final IdeTooltip tooltip = new IdeTooltip(component, new Point(), new JLabel(text));
      IdeTooltipManager.getInstance().show(tooltip, true, false);
    };
  }

  /**
   * Posts a sticky balloon through the shared group with no project. Its action expires the
   * balloon, then starts connectInstance for the project the click came from, passing the status
   * tooltip as the success callback.
   */
  public static void showStartNotification() {
    final Notification notification = new Notification(Holder.GROUP.getDisplayId(), CloudConfigBundle.message("accepted.title"),
                                                       CloudConfigBundle.message("accepted.message"),
                                                       NotificationType.INFORMATION);
    notification.setIcon(AllIcons.General.Settings);
    notification.addAction(new NotificationAction(CloudConfigBundle.message("enable.cloud.action")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        final Project project = e.getProject();
        notification.expire();
        connectInstance(project, showPopupMessage(project));
      }
    });
    notification.notify(null);
  }

  /**
   * Follows the same pattern as the start notification, but its action opens the API-update
   * confirmation dialog instead of connecting.
   */
  public static void showUpdateApiNotification() {
    final Notification notification = new Notification(Holder.GROUP.getDisplayId(), CloudConfigBundle.message("dialog.title"),
                                                       CloudConfigBundle.message("update.api.notification.message"),
                                                       NotificationType.INFORMATION);
    notification.setIcon(AllIcons.General.Settings);
    notification.addAction(new NotificationAction(CloudConfigBundle.message("update.api.action")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        showUpdateApiDialog();
      }
    });
    notification.notify(null);
  }

  /**
   * Under Java's class-initialisation rules, the group is created the first time Holder is used,
   * which is when a notification is first posted, not when StatusBarInfoManager loads.
   */
  private static class Holder {
    private static final NotificationGroup GROUP =
      new NotificationGroup("JBA Cloud Config", NotificationDisplayType.STICKY_BALLOON, true);
  }

  /**
   * Null, empty or whitespace-only text is replaced by the default error message, so the dialog
   * never shows a blank body.
   */
  public static void showErrorMessage(@Nullable String message) {
    if (StringUtil.isEmptyOrSpaces(message)) message = CloudConfigBundle.message("default.error.message");
    showErrorMessage(message, CloudConfigBundle.message("error.message.title"));
  }

  private static void showErrorMessage(@NotNull String message, @NotNull String title) {
    offDialogsAsSheets();
    Messages.showErrorDialog(message, title);
    resetDialogsAsSheets();
  }

  /**
   * Recalculates the status first, then loops. With no cloud link at all it offers a single
   * connect dialog. Otherwise it offers a remote button, a local button and cancel. After a
   * confirming answer the status is recalculated again, because it may have changed while the
   * modal dialog was open. If the new status calls for the other dialog, the loop shows that one;
   * otherwise the method acts and leaves.
   */
  static void connectInstance(@Nullable Project project, @NotNull Runnable successRun) {
    final CloudConfigManager manager = CloudConfigManager.getInstance();
    manager.recalculateInitStatus(project);
    for (;;) {
      if (manager.getStatusInfo() == StatusInfo.JBA_NOT_CONNECTED) { // Not connected
        final Boolean result =
          MyMessages.showDialog("connect.message", "connect.button", "connect.plugins.auto", null);
        // Null means the dialog was cancelled; otherwise the Boolean is the auto-update checkbox
        // state, as showDialog maps it.
        if (result == null) return;
        manager.recalculateInitStatus(project);
        // The status moved away from not-connected during the dialog, so the loop restarts and
        // shows the three-button dialog instead.
        if (manager.getStatusInfo() != StatusInfo.JBA_NOT_CONNECTED) continue;
        manager.setAutoUpdatePlugins(result);
        manager.connectFirstInstance(false, successRun);
      }
      else {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // lets the checkbox state be read out after the dialog closes.
        final boolean[] autoUpdatePlugins = new boolean[1];
        final int result = MyMessages.showCheckboxDialog(CloudConfigBundle.message("connect.this.message", getUserLogin()),
                                                         new String[]{
                                                           CloudConfigBundle.message("connect.this.remote.button"),
                                                           CloudConfigBundle.message("connect.this.local.button"),
                                                           Messages.getCancelButton()}, CloudConfigBundle.message("connect.plugins.auto"),
                                                         (exitCode, checkBox) -> {
                                                           // The exit code passes through unchanged; the lambda
                                                           // exists only to read the checkbox when the dialog
                                                           // exits.
                                                           autoUpdatePlugins[0] = checkBox.isSelected();
                                                           return exitCode;
                                                         }, null);
        // 0 and 1 are the remote and local buttons. Any other code, such as the third button,
        // drops to the break below without connecting.
        if (result == 0 || result == 1) {
          manager.recalculateInitStatus(project);
          // Mirrors the earlier check in the other direction: if the link vanished during the
          // dialog, the loop goes back to the single connect dialog.
          if (manager.getStatusInfo() == StatusInfo.JBA_NOT_CONNECTED) continue;
          manager.setAutoUpdatePlugins(autoUpdatePlugins[0]);
          // OK is the first, remote button, which connects this instance; the second button goes
          // through connectFirstInstance with true.
          if (result == Messages.OK)
            manager.connectThisInstance(true, false, successRun);
          else
            manager.connectFirstInstance(true, successRun);
        }
      }
      // Any path that does not continue ends the loop here.
      break;
    }
  }

  /**
   * Mac sheet setting saved by offDialogsAsSheets and restored by resetDialogsAsSheets. Because it
   * is one static field, it holds only the value from the latest off call, so each off call is
   * paired with its reset before the next one.
   */
  private static boolean myOldRegistryValue;

  /**
   * On Mac, records the current registry flag and turns dialogs-as-sheets off for the next message
   * dialog. On other systems it does nothing and leaves the stored value untouched.
   */
  private static void offDialogsAsSheets() {
    if (SystemInfo.isMac) {
      final RegistryValue value = Registry.get("ide.mac.message.dialogs.as.sheets");
      myOldRegistryValue = value.asBoolean();
      value.setValue(false);
    }
  }
  /**
   * Puts back the value saved by the matching off call; on other systems this does nothing.
   */
  private static void resetDialogsAsSheets() {
    if (SystemInfo.isMac)
      Registry.get("ide.mac.message.dialogs.as.sheets").setValue(myOldRegistryValue);
  }

  /**
   * Opens the login dialog, telling it whether the manager is locally connected. It passes a
   * callback that makes the manager update its client, and the manager's log.
   */
  static void showLoginDialog() {
    CloudConfigClientUtil.showLoginDialog(CloudConfigManager.getInstance().isLocalConnected(),
             () -> CloudConfigManager.getInstance().updateClient(),
                   CloudConfigManager.LOG);
  }

  /**
   * Falls back to a fixed label when the client reports no login name, so message templates always
   * receive a non-empty value.
   */
  @NotNull
  private static String getUserLogin() {
    return StringUtil.defaultIfEmpty(CloudConfigClientUtil.getUserLogin(), "User from Toolbox App");
  }

  /**
   * Status-bar widget presented as a single icon. install stores the status bar and runs update,
   * and update rebuilds the icon, tooltip, popup titles and action group from the manager's
   * status. The click consumer then either acts directly or opens the action group as a popup.
   * myStatusBar is set by install before update needs it, and dispose clears it.
   */
  private static class InfoComponent implements StatusBarWidget, StatusBarWidget.IconPresentation, DumbAware {
    /**
     * Tracks the popup closing, so a click that has just closed the popup does not reopen it at
     * once.
     */
    private final PopupState myPopupState = new PopupState();
    private StatusBar myStatusBar;
    /**
     * Starts blank so the widget takes up room before the first status is known. update never
     * resets it, so a status that sets no icon keeps the previous one.
     */
    private Icon myIcon = EmptyIcon.ICON_16;
    private String myTooltip;
    /**
     * Null in states without a popup menu; the click handler then acts on the status directly
     * instead.
     */
    private DefaultActionGroup myActions;
    /**
     * Shown padded above the popup menu; the bottom title below it is set only in the connected
     * state.
     */
    private String myPopupTitle;
    private String myPopupBottomTitle;

    @Override
    @NotNull
    public String ID() {
      return ID;
    }

    @Nullable
    @Override
    public WidgetPresentation getPresentation() {
      return this;
    }

    @Override
    public void install(@NotNull StatusBar statusBar) {
      myStatusBar = statusBar;
      update();
    }

    /**
     * Clears every derived field first, so no earlier state's actions or titles carry over, then
     * switches on the status. Most branches set an icon and tooltip and call updateWidget to
     * repaint. DISABLED, and OFFLINE when not offline with the account, remove the widget instead.
     */
    public void update() {
      myActions = null;
      myTooltip = null;
      myPopupBottomTitle = null;
      myPopupTitle = null;
      final CloudConfigManager manager = CloudConfigManager.getInstance();
      switch (manager.getStatusInfo()) {
        // Statuses without their own case just repaint, keeping the previous icon and showing no
        // tooltip, since it was cleared above.
        default:
          myStatusBar.updateWidget(ID);
          break;
        case JBA_NOT_FOUND:
          // Only a locally connected setup shows the login prompt here. Otherwise control falls
          // through, with no break, into the OFFLINE case below and is treated as offline.
          if (manager.isLocalConnected()) {
            myIcon = CloudConfigIcons.Not_connected;
            myTooltip = CloudConfigBundle.message("login.message");
            myStatusBar.updateWidget(ID);
            break;
          }
        case OFFLINE:
          // Offline without the account in use leaves nothing to show, so the widget is taken off
          // the bar rather than repainted.
          if (!manager.isOfflineWithJBA()) {
            myStatusBar.removeWidget(ID);
            break;
          }
          myIcon = CloudConfigIcons.Not_connected; // other icon?
          myTooltip = CloudConfigBundle.message("offline.message");
          myStatusBar.updateWidget(ID);
          break;
        case DISABLED:
          myStatusBar.removeWidget(ID);
          break;
        case JBA_IO_ERROR:
          myIcon = CloudConfigIcons.Io_error;
          // A null message gives the generic error text, and the exact string "401" gets its own
          // text, which the click handler answers with the login dialog. Any other message is
          // inserted into the full error text.
          if (manager.getErrorMessage() == null)
            myTooltip = CloudConfigBundle.message("error.connected.message");
          else
            if ("401".equals(manager.getErrorMessage()))
              myTooltip = CloudConfigBundle.message("error.401.message");
            else
              myTooltip = CloudConfigBundle.message("error.connected.full.message", manager.getErrorMessage());
          myStatusBar.updateWidget(ID);
          break;
        case JBA_NOT_ACCEPTED:
          myIcon = CloudConfigIcons.Not_connected; // other icon?
          myTooltip = CloudConfigBundle.message("not.accepted.message");
          // Only the hide action is offered here, so a click opens a menu with one entry.
          createNotAcceptedActions();
          myStatusBar.updateWidget(ID);
          break;
        case JBA_IO_OPERATION:
          myIcon = CloudConfigIcons.Io_operation;
          myTooltip = CloudConfigBundle.message("io.operation.message");
          myStatusBar.updateWidget(ID);
          break;
        case JBA_NOT_CONNECTED: // Not connected
        case JBA_THIS_NOT_CONNECTED: // Not connected
          myIcon = CloudConfigIcons.Not_connected; // other icon?
          myTooltip = CloudConfigBundle.message("not.connected.message");
          createNotConnectedActions();
          myStatusBar.updateWidget(ID);
          break;
        case JBA_CONNECTED:
          // Shows the plain connected icon only when neither plugin updates nor an API update are
          // pending; when both are pending, the API-update tooltip wins.
          if (!manager.hasPluginsUpdate() && !manager.hasUpdateApi()) {
            myIcon = CloudConfigIcons.Connected;
            myTooltip = CloudConfigBundle.message("connected.message");
          }
          else {
            myIcon = CloudConfigIcons.Update;
            myTooltip = CloudConfigBundle.message(manager.hasUpdateApi() ? "update.api.message" : "update.plugins.message");
          }
          createConnectedActions();
          myStatusBar.updateWidget(ID);
          break;
      }
    }

    /**
     * Builds the menu as enable, separator, change account, then the hide entry with its own
     * separator. The enable action passes a no-op success callback, so no tooltip follows a
     * connection made from here.
     */
    private void createNotConnectedActions() {
      myActions = new DefaultActionGroup();
      myPopupTitle = CloudConfigBundle.message("not.connected.popup.title");
      myActions.addAction(new DumbAwareAction(CloudConfigBundle.message("enable.cloud.action")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          connectInstance(e.getProject(), EmptyRunnable.INSTANCE);
        }
      });
      myActions.addSeparator();
      myActions.addAction(new DumbAwareAction(CloudConfigBundle.message("change.account.action")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          showLoginDialog();
        }
      });
      createHideAction();
    }

    /**
     * Appends a separator and a hide entry that disables the feature through the manager; callers
     * create myActions before calling it.
     */
    private void createHideAction() {
      myActions.addSeparator();
      myActions.addAction(new DumbAwareAction(CloudConfigBundle.message("hide.cloud.action")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          CloudConfigManager.getInstance().disable();
        }
      });
    }

    /**
     * Connected menu: the API-update entry only when one is pending, the settings entry, the
     * plugins entry only when any plugin update exists, the auto-update toggle, then a separator
     * and disconnect. The bottom title names the logged-in user, and the top title switches when
     * plugin updates are pending.
     */
    private void createConnectedActions() {
      myActions = new DefaultActionGroup();
      myPopupBottomTitle = CloudConfigBundle.message("connected.popup.bottom.title", getUserLogin());
      final CloudConfigManager manager = CloudConfigManager.getInstance();
      myPopupTitle = CloudConfigBundle.message(
                       manager.hasPluginsUpdate() ? "plugins.popup.title" : "connected.popup.title");
      if (manager.hasUpdateApi())
        myActions.add(new MyUpdateApiAction());
      myActions.addAction(new MySelfSettingsAction());
      if (manager.hasPluginsUpdate() || manager.hasPluginsAnyUpdate())
        myActions.addAction(new MyPluginsAction());
      myActions.add(new MyToggleAction());
      myActions.addSeparator();
      myActions.addAction(new MyDisableAction());
    }

    private void createNotAcceptedActions() {
      myActions = new DefaultActionGroup();
      myPopupTitle = CloudConfigBundle.message("not.connected.popup.title");
      createHideAction();
    }

    /**
     * Drops the status-bar reference taken in install.
     */
    @Override
    public void dispose() {
      myStatusBar = null;
    }

    @NotNull
    @Override
    public Icon getIcon() {
      return myIcon;
    }

    @Override
    public String getTooltipText() {
      return myTooltip;
    }

    @Override
    public Consumer<MouseEvent> getClickConsumer() {
      // Reads the status at click time rather than at the last update, so the direct actions below
      // follow the current status.
      return mouseEvent -> {
        final CloudConfigManager manager = CloudConfigManager.getInstance();
        final StatusInfo state = manager.getStatusInfo();
        if (myActions == null) {
          // Only the I/O error, offline and not-found states act directly; other menu-less states
          // ignore the click. A 401 error reopens login, and any other I/O error retries through
          // updateIO with the tooltip task, so the outcome shows on this widget.
          if (state == StatusInfo.JBA_IO_ERROR) {
            if ("401".equals(manager.getErrorMessage()))
              showLoginDialog();
            else
              manager.updateIO(showPopupMessage(myStatusBar.getProject()));
          }
          else if (state == StatusInfo.OFFLINE)
            showOfflineMessage();
          else if (state == StatusInfo.JBA_NOT_FOUND)
            showLoginDialog();
        }
        else if (!myPopupState.isRecentlyHidden()) {
          // The popup is built fresh on each click from the current action group, with a row limit
          // of the group's child count. The padded title gives the text some margin.
          final Component component = mouseEvent.getComponent();
          final ListPopup popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(
              "  " + myPopupTitle + "  ", myActions, DataManager.getInstance().getDataContext(component),
              false, null, myActions.getChildrenCount());
          // Only the connected menu sets a bottom title, so the other menus show none.
          if (myPopupBottomTitle != null) popup.setAdText(myPopupBottomTitle, SwingConstants.CENTER);
          // Lets PopupState see the popup close, which feeds the isRecentlyHidden check above.
          popup.addListener(myPopupState);
          popup.addListener(new JBPopupListener() {
            String myIconTooltip;

            @Override
            public void beforeShown(@NotNull LightweightWindowEvent event) {
              // Hides the icon tooltip while the menu is up by stashing it. It places the popup
              // above the icon with the right edges aligned: an icon at (1000, 800) that is 20
              // wide, with a 200 by 100 popup, gives (820, 700).
              myIconTooltip = myTooltip;
              myTooltip = null;
              final Point location = component.getLocationOnScreen();
              final Dimension size = popup.getSize();
              popup.setLocation(new Point(location.x + component.getWidth() - size.width, location.y - size.height));
            }

            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
              // Restores the tooltip stashed when the popup opened.
              myTooltip = myIconTooltip;
            }
          });
          popup.show(component);
        }
      };
    }
  }

  public static class MyUpdateApiAction extends DumbAwareAction {
    public MyUpdateApiAction() {
      super(CloudConfigBundle.messagePointer("update.api.action"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Shown only while connected with an API update pending, so the entry disappears as soon as
      // either condition stops holding.
      e.getPresentation().setEnabledAndVisible(isConnected() && CloudConfigManager.getInstance().hasUpdateApi());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      showUpdateApiDialog();
    }
  }

  public static class MyPluginsAction extends DumbAwareAction {
    public MyPluginsAction() {
      super(CloudConfigBundle.messagePointer("update.plugins.action"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      final CloudConfigManager manager = CloudConfigManager.getInstance();
      // Uses the same rule as createConnectedActions: visible while connected with either kind of
      // plugin update pending.
      e.getPresentation().setEnabledAndVisible(isConnected() && (manager.hasPluginsUpdate() || manager.hasPluginsAnyUpdate()));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      MyMessages.showPluginsDialog();
    }
  }

  /**
   * Has no update override, so its presentation keeps its default enabled state wherever it is
   * placed; in the widget it appears only in the connected menu.
   */
  public static class MySelfSettingsAction extends DumbAwareAction {
    public MySelfSettingsAction() {
      super(CloudConfigBundle.messagePointer("self.settings.action"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      MyMessages.showSelfSettingsDialog();
    }
  }

  public static class MyToggleAction extends ToggleAction implements DumbAware {
    public MyToggleAction() {
      super(CloudConfigBundle.messagePointer("plugins.auto.update"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Lets ToggleAction set the selected state from isSelected first, then limits visibility to
      // the connected state.
      super.update(e);
      e.getPresentation().setEnabledAndVisible(isConnected());
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return CloudConfigManager.getInstance().isAutoUpdatePlugins();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      CloudConfigManager.getInstance().setAutoUpdatePlugins(state);
    }
  }

  public static class MyDisableAction extends DumbAwareAction {
    public MyDisableAction() {
      super(CloudConfigBundle.messagePointer("disable.cloud.action"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabledAndVisible(isConnected());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The second checkbox is built here and handed to the dialog through the provider, so its
      // state can still be read here after the dialog closes.
      final JCheckBox copySettingsBack = new JCheckBox(CloudConfigBundle.message("disconnect.copy.data"));
      final Boolean result = MyMessages.showDialog("disconnect.message", "disconnect.button", "disconnect.remove.data",
                                          () -> copySettingsBack);
      // Cancel gives null and does nothing. Otherwise the first flag is the remove-data checkbox
      // and the second the copy-back checkbox.
      if (result != null)
        CloudConfigManager.getInstance().disconnect(result, copySettingsBack.isSelected());
    }
  }

  /**
   * Subclasses Messages so the helpers can use its OK constant and button helpers unqualified; it
   * also holds the settings and plugin dialogs and their table models.
   */
  static class MyMessages extends Messages {
    /**
     * Shows the shared confirmation dialog with a checkbox and returns the exit code as exitFunc
     * maps it. options are button labels from left to right, and the last label is laid out on its
     * own at the right edge. secondCheckboxProvider, when given, is called while the check area is
     * built, to add a second checkbox below the first.
     */
    public static int showCheckboxDialog(String message, String @NotNull [] options, String checkboxText,
                                     @Nullable PairFunction<Integer, JCheckBox, Integer> exitFunc,
                                     @Nullable Computable<JCheckBox> secondCheckboxProvider) {
      offDialogsAsSheets();
      final TwoStepConfirmationDialog dialog = new TwoStepConfirmationDialog(
        message, CloudConfigBundle.message("dialog.title"), options, checkboxText, false, 0, 0,
        getInformationIcon(), exitFunc) {
        @Override
        protected JComponent createSouthPanel() {
          // Right alignment is set before the superclass builds the south panel, so it applies to
          // the buttons created there.
          setButtonsAlignment(SwingConstants.RIGHT);
          return super.createSouthPanel();
        }

        @NotNull
        @Override
        protected JPanel createButtonsPanel(@NotNull List<? extends JButton> buttons) {
          // Lays the buttons out in one row against the right edge. All but the last button share
          // one width, the widest preferred width of any button, separated by hgap. The last
          // button keeps its own preferred width at the far right.
          JPanel panel = new NonOpaquePanel();
          for (JButton button : buttons) {
            panel.add(button);
          }
          panel.setLayout(new LayoutManager() {
            // 8 pixels on Macs matching isMacOSLeopard under the IntelliJ look and feel, 0 on
            // other such Macs, and 5 everywhere else.
            final int hgap = (SystemInfo.isMacOSLeopard ? (UIUtil.isUnderIntelliJLaF() ? 8 : 0) : 5);

            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
              // The minimum equals the preferred size, so the row never shrinks below its full
              // width.
              return preferredLayoutSize(parent);
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
              Insets insets = parent.getInsets();
              // Number of equal-width buttons, which is every button except the last.
              int componentCount = parent.getComponentCount() - 1;

              Dimension size = calculateSize(parent);

              // The last button is given 50 extra scaled pixels in the preferred width, although
              // layoutContainer places it at its plain preferred width.
              int cancelWidth = parent.getComponent(componentCount).getPreferredSize().width + JBUIScale.scale(50);

              // For example, three buttons, widest 80, last button 70, hgap 5, scale 1 and zero
              // insets: 2 × 80 + (70 + 50) + 2 × 5 = 290 wide, with the height of the tallest
              // button.
              int width = insets.left + insets.right + componentCount * size.width + cancelWidth + componentCount * hgap;
              int height = insets.top + insets.bottom + size.height;
              return new Dimension(width, height);
            }

            @NotNull
            private Dimension calculateSize(@NotNull Container parent) {
              // Takes the maximum preferred width and height over every button, the last one
              // included, so the common size can come from it.
              int componentCount = parent.getComponentCount();
              Dimension size = new Dimension();

              for (int i = 0; i < componentCount; i++) {
                Component component = parent.getComponent(i);
                Dimension d = component.getPreferredSize();

                if (size.width < d.width) {
                  size.width = d.width;
                }

                if (size.height < d.height) {
                  size.height = d.height;
                }
              }

              return size;
            }

            @Override
            public void layoutContainer(Container parent) {
              Insets insets = parent.getInsets();
              Dimension size = calculateSize(parent);
              int componentCount = parent.getComponentCount() - 1;

              // Places the last button flush right first, then walks left, moving each earlier
              // button one common width plus hgap further left. With the numbers above in a
              // 290-wide panel, the last button sits at x 220, then the others at x 135 and x 50.
              Component component = parent.getComponent(componentCount--);
              int cancelWidth = component.getPreferredSize().width;
              int x = parent.getWidth() - insets.right - cancelWidth;
              int y = insets.top;
              component.setBounds(x, y, cancelWidth, size.height);
              while (componentCount >= 0) {
                x -= hgap + size.width;
                parent.getComponent(componentCount--).setBounds(x, y, size.width, size.height);
              }
            }
          });
          return panel;
        }

        @Override
        protected JComponent createNorthPanel() {
          // On Mac with a one-line message, builds the top panel by hand: the icon panel holding
          // the message label and the check area stacked 12 scaled pixels apart. Multi-line
          // messages on Mac, and all other systems, use the default panel.
          if (SystemInfo.isMac && !myMessage.contains("\n")) {
            JPanel iconPanel = createIconPanel();
            JPanel messagePanel = new JPanel(new VerticalLayout(JBUIScale.scale(12)));
            messagePanel.add(new JLabel(myMessage));
            messagePanel.add(createCheckComponent());
            iconPanel.add(messagePanel, BorderLayout.CENTER);
            return iconPanel;
          }

          return super.createNorthPanel();
        }

        @Override
        @NotNull
        protected JComponent createCheckComponent() {
          // Gives the standard checkbox its platform border. When a second-checkbox provider
          // exists, it stacks that checkbox below in a vertical panel, with no gap on Windows and
          // 12 scaled pixels elsewhere.
          JComponent checkComponent = super.createCheckComponent();
          applyCheckboxBorder(checkComponent);
          if (secondCheckboxProvider != null) {
            final JPanel panel = new JPanel(new VerticalLayout(SystemInfo.isWindows ? 0 : JBUIScale.scale(12)));
            panel.add(checkComponent);
            final JCheckBox component = secondCheckboxProvider.compute();
            applyCheckboxBorder(component);
            panel.add(component);
            return panel;
          }
          return checkComponent;
        }

        // Sets a border per platform. Windows gets 7 scaled pixels on top, and the same below
        // except under Darcula, where the bottom is 0. Mac with a multi-line message gets 6
        // (Darcula) or 7 pixels above and below, and Linux gets 7 on top only. Anything else keeps
        // its border.
        private void applyCheckboxBorder(@NotNull JComponent component) {
          if (SystemInfo.isWindows) {
            final int top = JBUIScale.scale(7);
            final int bottom = StartupUiUtil.isUnderDarcula() ? 0 : top;
            component.setBorder(BorderFactory.createEmptyBorder(top, 0, bottom, 0));
          }
          else if (SystemInfo.isMac && myMessage.contains("\n")) {
            final int offset = JBUIScale.scale(StartupUiUtil.isUnderDarcula() ? 6 : 7);
            component.setBorder(BorderFactory.createEmptyBorder(offset, 0, offset, 0));
          }
          else if (SystemInfo.isLinux) {
            component.setBorder(BorderFactory.createEmptyBorder(JBUIScale.scale(7), 0, 0, 0));
          }
        }
      };

      // The sheet setting is restored and the exit code read only after show returns.
      dialog.show();
      resetDialogsAsSheets();
      return dialog.getExitCode();
    }

    /**
     * Reduces a two-button checkbox dialog to three outcomes. exitFunc turns OK with the box
     * ticked into 0, OK unticked into 1, and anything else into 2. The method then returns true
     * for 0, false for 1 and null for 2.
     */
    @Nullable
    public static Boolean showDialog(@NotNull String messageKey, @NotNull String okButtonKey, @NotNull String checkBoxKey,
                                     @Nullable Computable<JCheckBox> secondCheckbox) {
      final int result = showCheckboxDialog(CloudConfigBundle.message(messageKey),
                                            new String[]{CloudConfigBundle.message(okButtonKey), getCancelButton()},
                                            CloudConfigBundle.message(checkBoxKey),
                                            (exitCode, checkBox) -> {
                                              if (exitCode == OK) {
                                                return checkBox.isSelected() ? 0 : 1;
                                              }
                                              else {
                                                return 2;
                                              }
                                            }, secondCheckbox);
      return result == 2 ? null : result == 0; // null: cancel
    }

    /**
     * Grays the text of unselected rows whose type is anything but Enable; selected rows keep the
     * table's selection colors.
     */
    private static void customizeColor(@NotNull JComponent component, @NotNull ConfigState.Type value, boolean isSelected) {
      if (!isSelected && value != ConfigState.Type.Enable) {
        component.setForeground(SimpleTextAttributes.GRAY_ATTRIBUTES.getFgColor());
      }
    }

    /**
     * One row per distinct setting description, in order of first appearance, with the edited type
     * in the second column. Edits stay in EditConfigState until OK, when only the changed rows are
     * sent to the manager.
     */
    private static class SelfConfigsModel extends AbstractTableModel {
      final List<EditConfigState> myStates = new ArrayList<>();
      Runnable myOkHandler;

      /**
       * Pairs an original setting with its edited type. Further settings with the same description
       * hang off it as children and take the same new type when results are collected.
       */
      private static class EditConfigState {
        public ConfigState state;
        public ConfigState.Type type;
        private List<ConfigState> myChildStates;

        private EditConfigState(@NotNull ConfigState state) {
          this.state = state;
          type = state.type;
        }

        /**
         * Compares the edited type with the row's own original type only; addChild asserts that
         * the children start with that same type.
         */
        public boolean isModified() {
          return type != state.type;
        }

        public void addChild(@NotNull ConfigState childState) {
          assert type == childState.type;
          if (myChildStates == null)
            myChildStates = new ArrayList<>();
          myChildStates.add(childState);
        }

        /**
         * Appends the row's own setting and then each child, all paired with the edited type.
         */
        public void getResult(@NotNull List<Pair<ConfigState, ConfigState.Type>> newStates) {
          newStates.add(Pair.create(state, type));
          if (myChildStates != null)
            for (ConfigState childState : myChildStates) {
              newStates.add(Pair.create(childState, type));
            }
        }
      }

      /**
       * Groups settings by description through a title map. For example, settings described
       * Keymap, Keymap and Editor give two rows, and the second Keymap becomes a child of the
       * first row.
       */
      private SelfConfigsModel() {
        final Map<String, EditConfigState> titleToState = new HashMap<>();
        for (ConfigState setting : CloudConfigManager.getInstance().getSelfSettings()) {
          final String title = setting.info.description;
          EditConfigState state = titleToState.get(title);
          if (state == null) {
            myStates.add(state = new EditConfigState(setting));
            titleToState.put(title, state);
          }
          else
            state.addChild(setting);
        }
      }

      @Override
      public int getRowCount() {
        return myStates.size();
      }

      @Override
      public int getColumnCount() {
        return 2; // name and state
      }

      /**
       * Column 0 shows the description, grayed by the row's type. Every other column uses a
       * display-only combo renderer built without options, which shows the type text grayed by the
       * shown value.
       */
      @NotNull
      public TableCellRenderer getRenderer(int column) {
        return column == 0 ? new DefaultTableCellRenderer() {
              @Override
              public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                             final boolean isSelected, final boolean hasFocus,
                                                             final int row, final int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                customizeColor(this, myStates.get(row).type, isSelected);
                return this;
              }
            }
           : new ComboBoxTableRenderer<ConfigState.Type>(null) {
            @Override
            protected void customizeComponent(ConfigState.Type value, JTable table, boolean isSelected) {
              super.customizeComponent(value, table, isSelected);
              customizeColor(this, value, isSelected);
            }

            @Override
            protected String getTextFor(@NotNull ConfigState.Type value) {
              return value.getText();
            }
        };
      }

      /**
       * The name column has no editor. The type column gets a combo of all types that opens on a
       * mouse click and not on other events. DisableLocally is offered only when the row's
       * original type is not Disable.
       */
      @Nullable
      public TableCellEditor getEditor(int column) {
        return column == 0 ? null : new ComboBoxTableRenderer<ConfigState.Type>(ConfigState.Type.values()) {
          @Override
          public boolean isCellEditable(EventObject event) {
            if (event instanceof MouseEvent) {
              return ((MouseEvent)event).getClickCount() >= 1;
            }
            return false;
          }

          @Override
          protected boolean isApplicable(ConfigState.Type value, int row) {
            return value == ConfigState.Type.DisableLocally ? myStates.get(row).state.type != ConfigState.Type.Disable : true;
          }

          @Override
          protected String getTextFor(@NotNull ConfigState.Type value) {
            return value.getText();
          }
        };
      }

      @Override
      public Object getValueAt(int row, int column) {
        final EditConfigState state = myStates.get(row);
        return column == 0 ? state.state.info.description : state.type;
      }

      @Override
      public void setValueAt(Object aValue, int row, int column) {
        // The value is stored as the row's type whichever column is named, then the OK check
        // reruns; since only column 1 is editable, only type values arrive here.
        myStates.get(row).type = (ConfigState.Type)aValue;
        myOkHandler.run();
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 1;
      }

      /**
       * Installs the OK check and runs it at once. The button is enabled only when some row
       * differs from its original type and some row is Enable. It must be installed before any
       * edit, since setValueAt runs myOkHandler.
       */
      public void setOkButton(@NotNull Action okButton) {
        myOkHandler = () -> {
          boolean modified = false;
          boolean enabled = false;
          for (EditConfigState state : myStates) {
            if (state.isModified()) modified = true;
            if (state.type == ConfigState.Type.Enable) enabled = true;
            // Once both flags are found, the remaining rows need not be scanned.
            if (modified && enabled) break;
          }
          okButton.setEnabled(modified && enabled);
        };
        myOkHandler.run();
      }
    }

    /**
     * Builds the model first so the dialog can wire it to both the table and the OK button. The
     * dialog has no top panel and uses the check-component slot to hold the table. On OK, each
     * modified row contributes itself and its children with the new type, and the whole list goes
     * to the manager in one call.
     */
    public static void showSelfSettingsDialog() {
      final SelfConfigsModel model = new SelfConfigsModel();
      offDialogsAsSheets();
      final TwoStepConfirmationDialog dialog = new TwoStepConfirmationDialog(
        CloudConfigBundle.message("self.settings.dialog.message"),
        CloudConfigBundle.message("self.settings.dialog.title"),
        new String[]{CloudConfigBundle.message("plugins.dialog.button"), getCancelButton()}, null,
        false, 0, 0, null, (exitCode, checkBox) -> exitCode) {
        JBTable myTable;

        protected String getDimensionServiceKey() {
          return "cloudConfig.SelfSettingsDialog";
        }

        @Override
        protected JComponent createNorthPanel() {
          return null;
        }

        @Override
        protected JComponent createCenterPanel() {
          final JPanel panel = createMessagePanel();
          panel.add(createCheckComponent());
          return panel;
        }

        @Override
        @NotNull
        protected JComponent createCheckComponent() {
          setButtonsAlignment(SwingConstants.RIGHT);
          // The renderer comes from the model per column, not from the cell's value class.
          myTable = new JBTable(model) {
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
              return model.getRenderer(column);
            }
          };
          myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          myTable.setShowGrid(false);
          // Removing the header leaves the table showing bare rows.
          myTable.setTableHeader(null);
          final TableColumnModel columnModel = myTable.getColumnModel();
          columnModel.setColumnMargin(0);

          final JScrollPane pane = ScrollPaneFactory.createScrollPane(myTable);
          // The width comes from the table's preferred viewport, and the height is fixed at 200
          // scaled pixels.
          final int scrollWidth = myTable.getPreferredScrollableViewportSize().width;
          pane.setPreferredSize(new Dimension(scrollWidth, JBUIScale.scale(200)));

          final int columnCount = columnModel.getColumnCount();
          // Column 0's editor is null, so that column uses the table's default editor; the model's
          // isCellEditable keeps it read-only anyway.
          for (int column = 0; column < columnCount; column++) {
            final TableCellEditor editor = model.getEditor(column);
            columnModel.getColumn(column).setCellEditor(editor);
          }

          final TableColumn typeColumn = columnModel.getColumn(1);
          final int typeColumnSize = JBUIScale.scale(150);
          // Setting both minimum and maximum pins the type column at 150 scaled pixels.
          typeColumn.setMinWidth(typeColumnSize);
          typeColumn.setMaxWidth(typeColumnSize);
          return pane;
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
          return myTable;
        }

        @Override
        protected Action @NotNull [] createActions() {
          // The first action belongs to the first option, OK. Handing it to the model sets its
          // starting state and lets later edits toggle it.
          final Action[] actions = super.createActions();
          model.setOkButton(actions[0]);
          return actions;
        }

        @Override
        protected String getHelpId() {
            return "cloud-config.self-settings-dialog";
        }
      };

      dialog.show();
      resetDialogsAsSheets();

      if (dialog.getExitCode() == OK) {
        final List<Pair<ConfigState, ConfigState.Type>> newStates = new ArrayList<>();
        for (SelfConfigsModel.EditConfigState state : model.myStates) {
          if (state.isModified()) {
            state.getResult(newStates);
          }
        }
        CloudConfigManager.getInstance().editStates(newStates);
      }
    }

    /**
     * One row per plugin descriptor, with its pending operation held in EditPluginState. Rows come
     * from the installed/uninstalled list first, then the enabled/disabled list, and a plugin in
     * both lists keeps its first entry. Sorting is off, so rows stay in that order.
     */
    private static class PluginModel extends PluginTableModel {
      final Map<IdeaPluginDescriptor, EditPluginState> myStates = new HashMap<>();
      Runnable myOkHandler;

      private static class EditPluginState {
        private final PluginState myState;
        private Operation myOperation;

        /**
         * Starts the choice at the plugin's saved skip mode, local or everywhere, or at Auto when
         * the plugin is not skipped.
         */
        EditPluginState(@NotNull PluginState state) {
          myState = state;
          if (myState.skip)
            myOperation = myState.local ? Operation.SkipLocally : Operation.SkipEverywhere;
          else
            myOperation = Operation.Auto;
        }

        /**
         * Option-only state with no plugin behind it, used as a combo entry. The methods that read
         * myState need a row's real state, so the editor names options through the row's own
         * value.
         */
        private EditPluginState(@NotNull Operation operation) {
          myState = null;
          myOperation = operation;
        }

        /**
         * Creates one option per Operation constant, in declaration order.
         */
        public static EditPluginState @NotNull [] getStates() {
          final Operation[] values = Operation.values();
          final EditPluginState[] states = new EditPluginState[values.length];
          for (int i = 0, length = values.length; i < length; i++)
            states[i] = new EditPluginState(values[i]);
          return states;
        }

        /**
         * Maps the state type to status text: Install shows Not Installed, Uninstall shows
         * Installed, Disable shows Enabled, and any other type shows Disabled.
         */
        @NotNull
        public String getPluginStatus() {
          switch (myState.type) {
            case Install:
              return "Not Installed";
            case Uninstall:
              return "Installed";
            case Disable:
              return "Enabled";
            default:
              return "Disabled";
          }
        }

        /**
         * Revert names the opposite of the state type applied everywhere. The two skip operations
         * have fixed labels, and Auto or any other operation uses the type's enum name.
         */
        @NotNull
        public String getOperationName(Operation operation) {
          switch (operation) {
            case Revert: return getRevertName();
            case SkipEverywhere: return "Skip Everywhere";
            case SkipLocally: return "Skip";
            default: // case Auto:
              return myState.type.name();
          }
        }

        @NotNull
        private String getRevertName() {
          switch (myState.type) {
            case Install:
              return "Uninstall Everywhere";
            case Uninstall:
              return "Install Everywhere";
            case Disable:
              return "Enable Everywhere";
            default:
              return "Disable Everywhere";
          }
        }

        /**
         * Null means the choice equals the saved skip mode, so nothing changes for this plugin. A
         * plugin skipped locally with Skip chosen gives null, and the same plugin set to Auto
         * gives Auto. A plugin that is not skipped never gives null.
         */
        @Nullable
        public Operation getOperation() {
          if (myState.skip)
            if (myState.local) {
              if (myOperation == Operation.SkipLocally) return null;
            } else if (myOperation == Operation.SkipEverywhere) return null;
          return myOperation;
        }

        /**
         * Equality rests on the operation alone, so a row's state equals the combo option built
         * for the same operation.
         */
        @Override
        public boolean equals(Object o) {
          if (this == o) return true;
          if (!(o instanceof EditPluginState)) return false;

          EditPluginState state = (EditPluginState)o;

          if (myOperation != state.myOperation) return false;

          return true;
        }
      }

      /**
       * OK is enabled as soon as one row has a non-null operation; the check runs once here so the
       * starting state is right.
       */
      public void setOkButton(@NotNull Action okButton) {
        myOkHandler = () -> {
          boolean enabled = false;
          for (EditPluginState state : myStates.values()) {
            if (state.getOperation() != null) {
              enabled = true;
              break;
            }
          }
          okButton.setEnabled(enabled);
        };
        myOkHandler.run();
      }

      /**
       * containsKey keeps the earlier entry when a plugin appears again. view is the table's row
       * list, inherited from PluginTableModel.
       */
      private void addItems(@NotNull List<PluginState> states) {
        for (PluginState state : states) {
          if (!myStates.containsKey(state.plugin)) {
            view.add(state.plugin);
            myStates.put(state.plugin, new EditPluginState(state));
          }
        }
      }


      PluginModel() {
        // Two columns: the plugin name with its current status appended, and the pending operation
        // as a combo.
        columns = new ColumnInfo[]{
          new PluginManagerColumnInfo(PluginManagerColumnInfo.COLUMN_NAME) {
            @Override
            public TableCellRenderer getRenderer(final IdeaPluginDescriptor pluginDescriptor) {
              return pluginDescriptor == null ? null : new PluginsTableRenderer(pluginDescriptor, false) {
                {
                  // Instance initializer that gives the name the regular label font.
                  myName.setFont(UIUtil.getLabelFont());
                }
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                  final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                  // Appends the status after the name, gray unless the row is selected. It then
                  // clears the tooltip and resets the name color to the table's cell foreground
                  // for this selection state.
                  myName.append(" ").append(myStates.get(myPluginDescriptor).getPluginStatus(),
                                            isSelected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES);
                  ((JComponent)component).setToolTipText(null);
                  myName.setForeground(UIUtil.getCellColors(table, isSelected, row, column).getFirst());
                  return component;
                }
              };
            }
          },
          new ColumnInfo<IdeaPluginDescriptor, EditPluginState>("") {
            @Nullable
            @Override
            public EditPluginState valueOf(IdeaPluginDescriptor descriptor) {
              return descriptor == null ? null : myStates.get(descriptor);
            }

            @Override
            public boolean isCellEditable(IdeaPluginDescriptor descriptor) {
              return true;
            }

            @Nullable
            @Override
            public TableCellRenderer getRenderer(IdeaPluginDescriptor descriptor) {
              // Labels the row's own operation and grays it when getOperation is null, meaning no
              // change.
              return descriptor == null ? null : new ComboBoxTableRenderer<EditPluginState>(null) {
                @Override
                protected String getTextFor(@NotNull EditPluginState value) {
                  return value.getOperationName(value.myOperation);
                }

                @Override
                protected void customizeComponent(EditPluginState value, JTable table, boolean isSelected) {
                  super.customizeComponent(value, table, isSelected);
                  if (!isSelected && value.getOperation() == null)
                    setForeground(SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor());
                }
              };
            }

            @Override
            public TableCellEditor getEditor(IdeaPluginDescriptor descriptor) {
              // Editor built from the option states; it opens on a mouse click only.
              return new ComboBoxTableRenderer<EditPluginState>(EditPluginState.getStates()) {
                private EditPluginState myValue;

                @Override
                public boolean isCellEditable(EventObject event) {
                  if (event instanceof MouseEvent) {
                    return ((MouseEvent)event).getClickCount() >= 1;
                  }
                  return false;
                }

                @Override
                protected String getTextFor(@NotNull EditPluginState value) {
                  // Options carry no plugin state, so their text comes from myValue, the row value
                  // captured in customizeComponent. Revert on an Uninstall row therefore reads
                  // Install Everywhere.
                  return myValue.getOperationName(value.myOperation);
                }

                @Override
                protected ListSeparator getSeparatorAbove(EditPluginState value) {
                  // Puts a separator above the SkipLocally entry.
                  return value.myOperation == Operation.SkipLocally ? new ListSeparator() : null;
                }

                @Override
                protected void customizeComponent(EditPluginState value, JTable table, boolean isSelected) {
                  myValue = value;
                  super.customizeComponent(value, table, isSelected);
                  if (value.getOperation() == null)
                    setForeground(SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor());
                }
              };
            }

            @Override
            public void setValue(IdeaPluginDescriptor descriptor, EditPluginState value) {
              // Copies only the chosen operation into the row's own state, which keeps its plugin,
              // then reruns the OK check.
              myStates.get(descriptor).myOperation = value.myOperation;
              myOkHandler.run();
            }
          }
        };
        final CloudConfigManager manager = CloudConfigManager.getInstance();
        // Order matters: entries from this first list win over duplicates in the second.
        addItems(manager.getInstalledUninstalledPlugins());
        addItems(manager.getEnabledDisabledPlugins());
      }

      @Override
      public int getNameColumn() {
        return PluginManagerColumnInfo.COLUMN_NAME;
      }

      @Override
      public boolean isSortable() {
        return false;
      }
    }

    /**
     * Same dialog shape as the settings dialog, but holding a plugin table, with column 1 set to
     * 150 scaled pixels.
     */
    public static void showPluginsDialog() {
      final PluginModel pluginModel = new PluginModel();
      offDialogsAsSheets();
      final TwoStepConfirmationDialog dialog = new TwoStepConfirmationDialog(
        CloudConfigBundle.message("plugins.dialog.message"),
        CloudConfigBundle.message("plugins.dialog.title"),
        new String[]{CloudConfigBundle.message("plugins.dialog.button"), getCancelButton()}, null,
        false, 0, 0, null, (exitCode, checkBox) -> exitCode) {
        PluginTable myTable;

        protected String getDimensionServiceKey() {
          return "cloudConfig.PluginsDialog";
        }

        @Override
        protected JComponent createNorthPanel() {
          return null;
        }

        @Override
        protected JComponent createCenterPanel() {
          final JPanel panel = createMessagePanel();
          panel.add(createCheckComponent());
          return panel;
        }

        @Override
        @NotNull
        protected JComponent createCheckComponent() {
          setButtonsAlignment(SwingConstants.RIGHT);
          myTable = new PluginTable(pluginModel);
          final JScrollPane pane = ScrollPaneFactory.createScrollPane(myTable);
          final int scrollWidth = myTable.getPreferredScrollableViewportSize().width;
          pane.setPreferredSize(new Dimension(scrollWidth, JBUIScale.scale(200)));
          myTable.setColumnWidth(1, JBUIScale.scale(150));
          return pane;
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
          return myTable;
        }

        @Override
        protected Action @NotNull [] createActions() {
          final Action[] actions = super.createActions();
          pluginModel.setOkButton(actions[0]);
          return actions;
        }

        @Override
        protected String getHelpId() {
          return "cloud-config.plugin-dialog";
        }
      };

      dialog.show();
      resetDialogsAsSheets();
      // OK is the first button. Only rows whose operation is not null are sent, each
      // paired with its original plugin state.
      if (dialog.getExitCode() == OK) {
        CloudConfigManager.getInstance().executePlugins(pluginModel.myStates.values().stream()
                                                          .filter(editState -> editState.getOperation() != null)
                                                          .map(editState -> Pair.create(editState.myState, editState.getOperation()))
                                                          .collect(Collectors.toList()));
      }
    }
  }

  /**
   * Runs for each opened project. In unit tests, or when the status's notDisabled is false, it
   * logs and stops. Otherwise it adds the widget if the bar has none under the ID. When a widget
   * already exists it only logs and leaves it unrefreshed.
   */
  public static class MyStartupActivity implements StartupActivity {
    @Override
    public void runActivity(@NotNull Project project) {
      if (ApplicationManager.getApplication().isUnitTestMode() || !CloudConfigManager.getInstance().getStatusInfo().notDisabled()) {
        CloudConfigManager.LOG.info("=== StatusBar ignored ===");
        return;
      }
      final StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
      if (statusBar == null)
        return;

      final StatusBarWidget widget = statusBar.getWidget(ID);
      if (widget == null) {
        statusBar.addWidget(new InfoComponent(), StatusBar.Anchors.after("ReadOnlyAttribute"));
        CloudConfigManager.LOG.info("=== StatusBar.start create ===");
      }
      else {
        CloudConfigManager.LOG.info("=== StatusBar.start another widget: " + widget + " ===");
      }
    }
  }

  /**
   * Menu group that is visible and enabled only while connected.
   */
  public static class MenuGroup extends DefaultActionGroup implements DumbAware {
    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabledAndVisible(isConnected());
    }
  }

  public static class MenuAction extends DumbAwareAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
      // Offline with the exclusive provider only disables the entry and leaves its visibility as
      // it was.
      final CloudConfigManager manager = CloudConfigManager.getInstance();
      final StatusInfo state = manager.getStatusInfo();
      // special for Exclusive ExStreamProvider
      if (state == StatusInfo.OFFLINE && CloudConfigManager.isExclusiveStreamProviderEnabled()) {
        e.getPresentation().setEnabled(false);
        return;
      }
      // Shown for the setup states: disabled, offline, not found, not connected,
      // this-not-connected and I/O error; every other state hides it.
      boolean value = state.in(StatusInfo.DISABLED, StatusInfo.OFFLINE, StatusInfo.JBA_NOT_FOUND, StatusInfo.JBA_NOT_CONNECTED,
                               StatusInfo.JBA_THIS_NOT_CONNECTED, StatusInfo.JBA_IO_ERROR);
      // An I/O error while the manager still reports a connected state is treated like connected,
      // so the entry is hidden.
      if (state == StatusInfo.JBA_IO_ERROR && manager.isConnectedState()) value = false;
      e.getPresentation().setEnabledAndVisible(value);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Not found goes to login and offline to the offline message. Disabled and I/O error first
      // recalculate the status. A remaining I/O error then shows the error text, and anything else
      // starts connectInstance with the status tooltip as its success callback.
      final CloudConfigManager manager = CloudConfigManager.getInstance();
      final StatusInfo state = manager.getStatusInfo();
      if (state == StatusInfo.JBA_NOT_FOUND) {
        showLoginDialog();
        return;
      }
      if (state == StatusInfo.OFFLINE) {
        showOfflineMessage();
        return;
      }
      final Project project = e.getProject();
      if (state == StatusInfo.DISABLED || state == StatusInfo.JBA_IO_ERROR)
        manager.recalculateInitStatus(project);
      if (manager.getStatusInfo() == StatusInfo.JBA_IO_ERROR)
        showErrorMessage(manager.getErrorMessage());
      else
        connectInstance(project, showPopupMessage(project));
    }
  }
}
