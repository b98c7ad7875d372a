/* Stand-in for the host IDE's notification: a small window at the bottom right of the screen (none when headless). */
package com.intellij.notification;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Notification {
  private final String myTitle;
  private final String myContent;
  private final List<NotificationAction> myActions = new ArrayList<>();
  private Icon myIcon;
  private JDialog myWindow;

  /**
   * groupId and type are ignored here, unlike the IDE, where they pick the group's settings and
   * the icon.
   */
  public Notification(String groupId, String title, String content, NotificationType type) {
    myTitle = title;
    myContent = content;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public void addAction(NotificationAction action) {
    myActions.add(action);
  }

  /**
   * Opens its own window and ignores project, unlike the IDE, which shows a balloon in that
   * project's frame.
   */
  public void notify(Project project) {
    if (GraphicsEnvironment.isHeadless()) return;
    JPanel panel = new JPanel(new BorderLayout(8, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    panel.add(new JLabel(myTitle), BorderLayout.NORTH);
    panel.add(new JLabel(myContent, myIcon, JLabel.LEADING));
    JPanel buttons = new JPanel();
    for (NotificationAction action : myActions) {
      JButton button = new JButton(action.getTemplateText());
      button.addActionListener(e -> action.actionPerformed(
        AnActionEvent.createFromDataContext("Notification", null, DataManager.getInstance().getDataContext(button)), this));
      buttons.add(button);
    }
    panel.add(buttons, BorderLayout.SOUTH);
    myWindow = new JDialog((Frame)null, myTitle);
    myWindow.setContentPane(panel);
    myWindow.pack();
    Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    myWindow.setLocation(screen.x + screen.width - myWindow.getWidth(), screen.y + screen.height - myWindow.getHeight());
    myWindow.setVisible(true);
  }

  public void expire() {
    if (myWindow != null) myWindow.dispose();
  }
}
