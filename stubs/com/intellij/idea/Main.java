/* Stand-in for the host IDE's start (not the real platform): reads every META-INF/plugin.xml on the class
   path, registers the extensions of the extension points they declare, opens one project in a window with a
   File menu of the plugins' actions and a status bar, and runs the post-startup activities. */
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl;

import java.awt.BorderLayout;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Main {
  /** What the plugins put in the File menu, and their post-startup activities. */
  public static final class Plugins {
    public final List<AnAction> fileMenu = new ArrayList<>();
    public final List<StartupActivity> startupActivities = new ArrayList<>();
  }

  public static void main(String[] args) throws Exception {
    Plugins plugins = loadPlugins();
    SwingUtilities.invokeLater(() -> openProject(plugins));
  }

  public static Plugins loadPlugins() throws Exception {
    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    List<Element> roots = new ArrayList<>();
    Enumeration<URL> urls = Main.class.getClassLoader().getResources("META-INF/plugin.xml");
    while (urls.hasMoreElements()) {
      try (InputStream input = urls.nextElement().openStream()) {
        roots.add(builder.parse(input).getDocumentElement());
      }
    }

    Set<String> extensionPoints = new HashSet<>();
    for (Element root : roots) {
      for (Element point : descendants(root, "extensionPoint")) extensionPoints.add(point.getAttribute("qualifiedName"));
    }

    Plugins plugins = new Plugins();
    for (Element root : roots) {
      for (Element extensions : descendants(root, "extensions")) {
        for (Element extension : children(extensions)) {
          String name = extensions.getAttribute("defaultExtensionNs") + "." + extension.getTagName();
          // The tag name alone picks a post-startup activity, whatever defaultExtensionNs says; in
          // the platform an extension's point is its namespace plus tag, such as
          // com.intellij.postStartupActivity.
          if (extension.getTagName().equals("postStartupActivity")) {
            plugins.startupActivities.add((StartupActivity)create(extension.getAttribute("implementation")));
          }
          else if (extensionPoints.contains(name)) {
            // Only points declared in some plugin.xml on the class path get extensions here, and
            // of each extension only the implementation attribute is read; extensions for other
            // points are skipped silently.
            ApplicationManager.getApplication().getExtensionList(name).add(create(extension.getAttribute("implementation")));
          }
        }
      }
      for (Element actions : descendants(root, "actions")) {
        for (Element element : children(actions)) {
          AnAction action = createAction(element);
          for (Element add : children(element)) {
            // Only actions added to FileMenu reach the window, in file order, and anchor or
            // relative-to are ignored; the platform registers every action by its id and places it
            // by the anchor.
            if (add.getTagName().equals("add-to-group") && add.getAttribute("group-id").equals("FileMenu")) plugins.fileMenu.add(action);
          }
        }
      }
    }
    return plugins;
  }

  private static AnAction createAction(Element element) throws Exception {
    if (element.getTagName().equals("separator")) return new Separator();
    String className = element.getAttribute("class");
    AnAction action = className.isEmpty() ? new DefaultActionGroup() : (AnAction)create(className);
    if (action.getTemplateText() == null) action.getTemplatePresentation().setText(element.getAttribute("text"));
    if (action instanceof DefaultActionGroup) {
      for (Element child : children(element)) {
        if (!child.getTagName().equals("add-to-group")) ((DefaultActionGroup)action).add(createAction(child));
      }
    }
    return action;
  }

  private static Object create(String className) throws Exception {
    return Class.forName(className).getDeclaredConstructor().newInstance();
  }

  private static List<Element> children(Element parent) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) result.add((Element)node);
    }
    return result;
  }

  private static List<Element> descendants(Element root, String tagName) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = root.getElementsByTagName(tagName);
    for (int i = 0; i < nodes.getLength(); i++) result.add((Element)nodes.item(i));
    return result;
  }

  private static void openProject(Plugins plugins) {
    String name = new File(System.getProperty("user.dir")).getName();
    Project project = ProjectManager.getInstance().openProject(name);
    IdeStatusBarImpl statusBar = new IdeStatusBarImpl(project);
    WindowManager.getInstance().setStatusBar(project, statusBar);

    JMenu fileMenu = new JMenu("File");
    fileMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {
        fill(fileMenu, plugins.fileMenu, project);
      }

      @Override
      public void menuDeselected(MenuEvent e) {
      }

      @Override
      public void menuCanceled(MenuEvent e) {
      }
    });
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);

    JFrame frame = new JFrame(name);
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setJMenuBar(menuBar);
    frame.add(new JLabel("Project " + name, SwingConstants.CENTER), BorderLayout.CENTER);
    frame.add(statusBar, BorderLayout.SOUTH);
    frame.setSize(900, 600);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);

    for (StartupActivity activity : plugins.startupActivities) {
      activity.runActivity(project);
    }
  }

  /** Rebuilds the menu from the actions, each updated first: hidden ones are left out, disabled ones greyed. */
  private static void fill(JMenu menu, List<AnAction> actions, Project project) {
    menu.removeAll();
    for (AnAction action : actions) {
      if (action instanceof Separator) {
        menu.addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", null, new DataContext(project));
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;

      JMenuItem item;
      if (action instanceof DefaultActionGroup) {
        item = new JMenu(action.getTemplateText());
        fill((JMenu)item, Arrays.asList(((DefaultActionGroup)action).getChildren(event)), project);
      }
      else {
        item = action instanceof ToggleAction ? new JCheckBoxMenuItem(action.getTemplateText(), ((ToggleAction)action).isSelected(event))
                                              : new JMenuItem(action.getTemplateText());
        item.addActionListener(e -> action.actionPerformed(event));
      }
      item.setEnabled(event.getPresentation().isEnabled());
      menu.add(item);
    }
  }
}
