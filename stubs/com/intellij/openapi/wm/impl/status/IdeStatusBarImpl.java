/* Stand-in for the host IDE's status bar: a panel with one label a widget; the anchor is ignored. */
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IdeStatusBarImpl extends JPanel implements StatusBar {
  private final Project myProject;
  private final Map<String, StatusBarWidget> myWidgets = new HashMap<>();
  private final Map<String, JLabel> myLabels = new HashMap<>();

  public IdeStatusBarImpl(Project project) {
    super(new FlowLayout(FlowLayout.RIGHT));
    setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
    myProject = project;
  }

  @Override
  public StatusBarWidget getWidget(String id) {
    return myWidgets.get(id);
  }

  @Override
  public void addWidget(StatusBarWidget widget, String anchor) {
    JLabel label = new JLabel();
    // the icons are blank placeholders: a frame shows where the widget is
    label.setBorder(BorderFactory.createEtchedBorder());
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        widget.getPresentation().getClickConsumer().consume(e);
      }
    });
    // In place before install, which may update or even remove the widget.
    myWidgets.put(widget.ID(), widget);
    myLabels.put(widget.ID(), label);
    add(label);
    revalidate();
    widget.install(this);
  }

  @Override
  public void updateWidget(String id) {
    JLabel label = myLabels.get(id);
    if (label == null) return;
    // Only icon presentations work here: other kinds fail this cast, while the IDE's status bar
    // also shows text presentations.
    StatusBarWidget.IconPresentation presentation = (StatusBarWidget.IconPresentation)myWidgets.get(id).getPresentation();
    label.setIcon(presentation.getIcon());
    label.setToolTipText(presentation.getTooltipText());
  }

  @Override
  public void removeWidget(String id) {
    StatusBarWidget widget = myWidgets.remove(id);
    JLabel label = myLabels.remove(id);
    if (label != null) {
      remove(label);
      revalidate();
      repaint();
    }
    if (widget != null) widget.dispose();
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  public JComponent getWidgetComponent(String id) {
    return myLabels.get(id);
  }
}
