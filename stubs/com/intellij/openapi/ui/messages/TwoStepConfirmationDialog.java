/* Stand-in for the host IDE's message dialog with a checkbox: a modal JDialog built from overridable parts. */
package com.intellij.openapi.ui.messages;

import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.util.PairFunction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class TwoStepConfirmationDialog {
  protected final String myMessage;
  private final String myTitle;
  private final String[] myOptions;
  private final String myCheckboxText;
  private final int myDefaultOptionIndex;
  private final Icon myIcon;
  private final PairFunction<Integer, JCheckBox, Integer> myExitFunc;
  private final JCheckBox myCheckBox;
  private int myButtonsAlignment = SwingConstants.CENTER;
  private JButton myDefaultButton;
  private JDialog myDialog;
  private int myExitCode = -1;

  /**
   * focusedOptionIndex is ignored here: the default button takes the focus, while the IDE's dialog
   * focuses the button at that index.
   */
  public TwoStepConfirmationDialog(String message, String title, String[] options, String checkboxText, boolean checked,
                                   int defaultOptionIndex, int focusedOptionIndex, Icon icon,
                                   PairFunction<Integer, JCheckBox, Integer> exitFunc) {
    myMessage = message;
    myTitle = title;
    myOptions = options;
    myCheckboxText = checkboxText;
    myDefaultOptionIndex = defaultOptionIndex;
    myIcon = icon;
    myExitFunc = exitFunc;
    myCheckBox = new JCheckBox(checkboxText, checked);
  }

  public void show() {
    JPanel content = new JPanel(new BorderLayout(0, 8));
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JComponent north = createNorthPanel();
    if (north != null) content.add(north, BorderLayout.NORTH);
    JComponent center = createCenterPanel();
    if (center != null) content.add(center);
    JComponent south = createSouthPanel();
    if (south != null) content.add(south, BorderLayout.SOUTH);
    myDialog = new JDialog((Frame)null, myTitle, true);
    myDialog.setContentPane(content);
    myDialog.getRootPane().setDefaultButton(myDefaultButton);
    myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close(-1);
      }
    });
    myDialog.pack();
    myDialog.setLocationRelativeTo(null);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow(); // granted when the dialog gets the focus
    myDialog.setVisible(true);
  }

  private void close(int option) {
    myExitCode = myExitFunc.fun(option, myCheckBox);
    myDialog.dispose();
  }

  public int getExitCode() {
    return myExitCode;
  }

  protected JComponent createNorthPanel() {
    JPanel panel = createIconPanel();
    JPanel messagePanel = createMessagePanel();
    if (myCheckboxText != null) messagePanel.add(createCheckComponent());
    panel.add(messagePanel);
    return panel;
  }

  protected JComponent createCenterPanel() {
    return null;
  }

  protected JComponent createSouthPanel() {
    List<JButton> buttons = new ArrayList<>();
    for (Action action : createActions()) buttons.add(new JButton(action));
    myDefaultButton = buttons.get(myDefaultOptionIndex);
    return createButtonsPanel(buttons);
  }

  protected void setButtonsAlignment(int alignment) {
    myButtonsAlignment = alignment;
  }

  protected JPanel createButtonsPanel(List<? extends JButton> buttons) {
    JPanel panel = new JPanel(new FlowLayout(myButtonsAlignment == SwingConstants.RIGHT ? FlowLayout.RIGHT : FlowLayout.CENTER));
    for (JButton button : buttons) panel.add(button);
    return panel;
  }

  protected JPanel createIconPanel() {
    JPanel panel = new JPanel(new BorderLayout(10, 0));
    panel.add(new JLabel(myIcon), BorderLayout.WEST);
    return panel;
  }

  protected JPanel createMessagePanel() {
    JPanel panel = new JPanel(new VerticalLayout(8));
    panel.add(new JLabel(myMessage.contains("\n") ? "<html>" + myMessage.replace("\n", "<br>") + "</html>" : myMessage));
    return panel;
  }

  protected JComponent createCheckComponent() {
    return myCheckBox;
  }

  protected Action[] createActions() {
    Action[] actions = new Action[myOptions.length];
    for (int i = 0; i < actions.length; i++) {
      int option = i;
      actions[i] = new AbstractAction(myOptions[i]) {
        @Override
        public void actionPerformed(ActionEvent e) {
          close(option);
        }
      };
    }
    return actions;
  }

  public JComponent getPreferredFocusedComponent() {
    return myDefaultButton;
  }

  /**
   * No help button is made from this id here, while in the IDE's dialogs a help id adds one.
   */
  protected String getHelpId() {
    return null;
  }
}
