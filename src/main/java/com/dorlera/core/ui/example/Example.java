/*
 * Starts a Swing frame whose content is a JScrollPaneExtended wrapping a read-only text area, and
 * builds a menu in which each item runs one UserInterfaceControllerImpl call. Each item's listener
 * runs its job and shows any thrown exception through the controller. It then appends the item
 * name and the returned value or exception to the text area under a wait cursor. Selection jobs
 * format the chosen files together with the description of the controller's last selected filter.
 */
package com.dorlera.core.ui.example;

import java.awt.Desktop;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.BasicConfigurator;

import com.dorlera.core.ui.component.JScrollPaneExtended;
import com.dorlera.core.ui.controller.HyperLink;
import com.dorlera.core.ui.controller.UserInterfaceControllerImpl;

/**
 * The example program: it does a calling application's part and calls each
 * job of the library once from a menu, writing what came back into the
 * scroll pane's text area.
 */
public final class Example {
  /**
   * Set once in open on the event thread, and read by every menu listener afterwards.
   */
  private static JTextArea output;
  private static UserInterfaceControllerImpl controller;

  public static void main(String[] args) {
    // The application's part: log4j's configuration, and the UI delegate that
    // look and feel management designates for JScrollPaneExtended.
    BasicConfigurator.configure();
    // This must run before any JScrollPaneExtended is built, so that the pane's UI class id
    // resolves to the standard scroll pane delegate.
    UIManager.put("AthenaScrollPaneUI", UIManager.get("ScrollPaneUI"));
    SwingUtilities.invokeLater(Example::open);
  }

  private static void open() {
    JFrame frame = new JFrame("Example");
    output = new JTextArea(60, 120);
    output.setEditable(false);
    frame.setContentPane(new JScrollPaneExtended(output));
    controller = new UserInterfaceControllerImpl(frame);
    FileFilter text = new FileNameExtensionFilter("Text files (*.txt)", "txt");
    // The path is resolved against the working directory, and browsing to it is this link's follow
    // step.
    HyperLink readme = () -> Desktop.getDesktop().browse(new File("README.md").toURI());

    JMenu menu = new JMenu("Jobs");
    add(menu, "Message", () -> { controller.displayMessage("A message."); return "closed"; });
    add(menu, "Warning", () -> { controller.displayWarning("A warning."); return "closed"; });
    add(menu, "Error", () -> {
      controller.displayException(new Exception("An exception whose message is longer than "
          + "ninety-nine characters, so that only its last ninety-nine characters are shown."));
      return "closed";
    });
    add(menu, "Component", () -> {
      controller.displayComponent("Component", new JLabel("A component in a dialog."),
          JOptionPane.INFORMATION_MESSAGE);
      return "closed";
    });
    add(menu, "Hyperlink", () -> { controller.displayHyperlink(readme); return "followed"; });
    // These return the DialogResponse, whose text is appended as the result.
    add(menu, "Yes/No", () -> controller.displayYesNoDialog("Yes or no?"));
    add(menu, "Yes/No/Cancel", () -> controller.displayYesNoCancelDialog("Yes, no or cancel?"));
    add(menu, "Choose directory", () -> chosen(controller.selectDirectory(null, "Choose directory", "Choose")));
    add(menu, "Open file", () -> chosen(controller.selectFile(null, text, true, "Open file", "Open", false, null)));
    add(menu, "Open files", () -> chosen(controller.selectFiles(null, text, true, "Open files", "Open", null)));
    add(menu, "Open files or directories", () -> chosen(controller.selectFilesOrDirectories(null,
        new FileFilter[] { text }, true, "Open files or directories", "Open", true, frame)));

    JMenuBar bar = new JMenuBar();
    bar.add(menu);
    frame.setJMenuBar(bar);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(640, 480);
    frame.setVisible(true);
  }

  private static void add(JMenu menu, final String name, final Callable<Object> job) {
    JMenuItem item = new JMenuItem(name);
    // The job runs on the event thread inside the listener, and its return value, or the exception
    // it threw, becomes the line appended below.
    item.addActionListener(e -> {
      Object result;
      try {
        result = job.call();
      } catch (Exception failure) {
        controller.displayException(failure);
        result = failure;
      }
      controller.showWaitCursor();
      output.append(name + ": " + result + "\n");
      controller.showDefaultCursor();
    });
    menu.add(item);
  }

  private static String chosen(Object files) {
    // File arrays are listed with Arrays.toString, since an array's own toString shows no file
    // names; a single File or a null goes through String.valueOf, which gives "null" for a null
    // result.
    String returned = files instanceof File[] ? Arrays.toString((File[]) files) : String.valueOf(files);
    return returned + "; filter: " + controller.getLastSelectedFileFilter().getDescription();
  }
}
