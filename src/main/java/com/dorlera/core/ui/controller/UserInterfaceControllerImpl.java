/*
 * Implements the controller with JOptionPane dialogs and JFileChooser windows, which mostly use
 * the application frame as their parent. Every dialog runs on the Swing event dispatch thread
 * through executeRunnable, and the caller waits until the user answers. Answers pass from the
 * Runnable back to the caller through one-element arrays. The file selectors share lastValidPath
 * and lastSelectedFileFilter: each selection updates both, and a later chooser starts from
 * lastValidPath when no initial path is given. Errors and warnings are also written to the log4j
 * logger.
 */
package com.dorlera.core.ui.controller;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.apache.log4j.Logger;

public final class UserInterfaceControllerImpl implements
    UserInterfaceController {
  private static final Logger LOGGER = Logger
      .getLogger(UserInterfaceControllerImpl.class);

  /**
   * A message longer than this keeps only its last 99 characters, with an ellipsis in front to
   * mark the cut.
   */
  private static final int MAX_EXCEPTION_MESSAGE_LENGTH = 99;
  /**
   * These are custom button labels for the yes/no dialog; showOptionDialog returns the index of
   * the chosen label, so 0 means Yes and 1 means No.
   */
  private static final Object OPTION_YES = "Yes";
  private static final Object OPTION_NO = "No";
  private static final Object[] YES_NO_OPTIONS = { OPTION_YES, OPTION_NO };

  /**
   * The frame may be null: the cursor methods check for it, and JOptionPane then falls back to its
   * default parent frame.
   */
  public UserInterfaceControllerImpl(JFrame applicationFrame) {
    this.applicationFrame = applicationFrame;
  }

  /**
   * Logging and display each sit in their own try that catches Throwable. A logging failure
   * therefore does not stop the dialog, and a display failure does not reach the caller; only the
   * null check can throw.
   */
  public void displayException(Throwable exception) {
    if (exception == null)
      throw new IllegalArgumentException("Null: exception");

    try {
      LOGGER
          .error(
              "An application error has occurred.  Please contact Acme support services.",
              exception);
    } catch (Throwable ignored) {
    }

    try {
      String msg = exception.getMessage();
      final String displayableMessage;

      if (msg == null) {
        displayableMessage = "No message description available.";
      } else if (msg.length() > MAX_EXCEPTION_MESSAGE_LENGTH) {
        int length = msg.length();
        displayableMessage = '\u2026'
            + msg.substring(length - MAX_EXCEPTION_MESSAGE_LENGTH, length);
      } else {
        displayableMessage = msg;
      }

      Runnable runnable = new Runnable() {
        public void run() {
          JOptionPane
              .showMessageDialog(applicationFrame,
                  "An application error has occurred.  Please contact Acme support services.\n\nError Description:\n"
                      + displayableMessage, "Application Error",
                      JOptionPane.ERROR_MESSAGE);
        }
      };

      executeRunnable(runnable);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Unlike the dialog methods, this calls follow directly on the calling thread, and any exception
   * from it reaches the caller.
   */
  public void displayHyperlink(HyperLink hyperlink) throws Exception {
    if (hyperlink == null)
      throw new IllegalArgumentException("Null: link");

    hyperlink.follow();
  }

  /**
   * messageType goes straight to JOptionPane, which uses it to choose the icon, for example
   * ERROR_MESSAGE; title may be null.
   */
  public void displayComponent(final String title, final JComponent component,
      final int messageType) {
    if (component == null)
      throw new IllegalArgumentException("Null: component");

    Runnable runnable = new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(applicationFrame, component, title,
            messageType);

      }
    };

    executeRunnable(runnable);
  }

  public void displayMessage(final String message) {
    if (message == null)
      throw new IllegalArgumentException("Null: message");

    Runnable runnable = new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(applicationFrame, message, "",
            JOptionPane.INFORMATION_MESSAGE);
      }
    };

    executeRunnable(runnable);
  }

  public void displayWarning(final String message) {
    if (message == null)
      throw new IllegalArgumentException("Null: message");

    Runnable runnable = new Runnable() {
      public void run() {
        // The warning is logged inside the Runnable, so it is written on the dispatch thread just
        // before the dialog opens.
        LOGGER.warn(message);
        JOptionPane.showMessageDialog(applicationFrame, message, "",
            JOptionPane.WARNING_MESSAGE);
      }
    };

    executeRunnable(runnable);
  }

  public DialogResponse displayYesNoDialog(final String question) {
    if (question == null)
      throw new IllegalArgumentException("Null: question");

    // The Runnable cannot assign a captured local, so it writes its answer into this array.
    // executeRunnable waits for it to finish, so response[0] is set before it is read. If the wait
    // is interrupted, the method returns null.
    final DialogResponse[] response = new DialogResponse[1];

    Runnable runnable = new Runnable() {
      public void run() {
        // showOptionDialog returns the index into YES_NO_OPTIONS: 0 for "Yes" maps to ACCEPT, 1
        // for "No" maps to NO. "No" is the default button, and closing the window answers it too.
        int option = JOptionPane
            .showOptionDialog(applicationFrame, question, "",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                YES_NO_OPTIONS, OPTION_NO);
        // CLOSED_OPTION (-1) has no DialogResponse, so it is turned into NO_OPTION here; passing
        // it to fromID would throw.
        response[0] = DialogResponse.fromID(option == JOptionPane.CLOSED_OPTION
            ? JOptionPane.NO_OPTION : option);
      }
    };

    executeRunnable(runnable);
    return response[0];
  }

  /**
   * Follows the same pattern as displayYesNoDialog, but uses the standard Yes, No and Cancel
   * buttons of showConfirmDialog.
   */
  public DialogResponse displayYesNoCancelDialog(final String question) {
    if (question == null)
      throw new IllegalArgumentException("Null: question");

    final DialogResponse[] response = new DialogResponse[1];

    Runnable runnable = new Runnable() {
      public void run() {
        // YES, NO and CANCEL return 0, 1 and 2, which map to ACCEPT, NO and CANCEL; closing the
        // window cancels.
        int option = JOptionPane.showConfirmDialog(
            applicationFrame, question, "", JOptionPane.YES_NO_CANCEL_OPTION);
        response[0] = DialogResponse.fromID(option == JOptionPane.CLOSED_OPTION
            ? JOptionPane.CANCEL_OPTION : option);
      }
    };

    executeRunnable(runnable);
    return response[0];
  }

  public FileFilter getLastSelectedFileFilter() {
    return lastSelectedFileFilter;
  }

  // Runs the Runnable on the event dispatch thread, waiting for it to finish. What the Runnable
  // throws reaches the caller; an interrupted wait returns at once with the interrupt kept.
  private static void executeRunnable(Runnable runnable) {
    // Calling invokeAndWait from the dispatch thread throws an Error, so a Runnable that is
    // already on that thread runs inline.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
        // The cause is unwrapped, so an unchecked exception reaches the caller unchanged; any
        // other cause is wrapped in a RuntimeException.
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        throw new RuntimeException(cause);
      }
    }
  }

  public File selectDirectory(File initialPath, String dialogTitle,
      String approveButtonLabel) {
    // A null initialPath falls back to the remembered path; if that is null as well, JFileChooser
    // opens in the user's default directory.
    File dir = (initialPath == null) ? lastValidPath : initialPath;
    // The chooser is built on the calling thread and only shown on the dispatch thread; it is read
    // again after executeRunnable returns.
    final JFileChooser chooser = new JFileChooser(dir);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle(dialogTitle);
    chooser.setApproveButtonText(approveButtonLabel);

    final Integer[] returnVal = new Integer[1];

    Runnable runnable = new Runnable() {
      public void run() {
        returnVal[0] = chooser.showOpenDialog(applicationFrame);
      }
    };
    executeRunnable(runnable);

    // When approved, the chosen directory itself becomes the next starting path; when cancelled,
    // the directory the user last browsed to is kept.
    if (returnVal[0] == JFileChooser.APPROVE_OPTION) {
      lastValidPath = chooser.getSelectedFile();
      lastSelectedFileFilter = chooser.getFileFilter();
      return chooser.getSelectedFile();
    }
    lastValidPath = chooser.getCurrentDirectory();
    lastSelectedFileFilter = chooser.getFileFilter();

    return null;
  }

  /**
   * Wraps the single filter in an array. A null filter passes the checks of the array version, is
   * skipped by its add loop, and is still passed to setFileFilter.
   */
  public File selectFile(File initialPath, FileFilter fileFilter,
      boolean mustExist, String dialogTitle, String approveButtonLabel,
      boolean chkReadOnly, FileView fileView) {
    return selectFile(initialPath, new FileFilter[] { fileFilter }, mustExist,
        dialogTitle, approveButtonLabel, chkReadOnly, fileView);
  }

  public File selectFile(File initialPath, FileFilter[] fileFilters,
      boolean mustExist, String dialogTitle, String approveButtonLabel,
      boolean chkReadOnly, FileView fileView) {
    if (fileFilters == null)
      throw new IllegalArgumentException("Null: filter");
    if (fileFilters.length == 0)
      throw new IllegalArgumentException("Zero Length: filters");

    File dir = (initialPath == null) ? lastValidPath : initialPath;
    final JFileChooser chooser = new JFileChooser(dir);
    // Null entries are not added as choices, but the first element is still made the active
    // filter.
    for (FileFilter filter : fileFilters) {
      if (filter != null) {
        chooser.addChoosableFileFilter(filter);
      }
    }
    chooser.setFileFilter(fileFilters[0]);
    chooser.setDialogTitle(dialogTitle);
    chooser.setApproveButtonText(approveButtonLabel);
    if (fileView != null)
      chooser.setFileView(fileView);

    final Integer[] returnValue = new Integer[1];

    Runnable runnable = new Runnable() {
      public void run() {
        returnValue[0] = chooser.showOpenDialog(applicationFrame);
      }
    };

    executeRunnable(runnable);

    // update class fields to contain vals from invoked chooser
    lastValidPath = chooser.getCurrentDirectory();
    lastSelectedFileFilter = chooser.getFileFilter();

    // The value is null when the wait was interrupted before the dialog returned, and that case is
    // handled like a cancel.
    if (returnValue[0] != null
        && returnValue[0] == JFileChooser.APPROVE_OPTION) {
      File selectedFile = chooser.getSelectedFile();
      // Rejections are checked in order: a missing file is rejected when mustExist is set, and an
      // existing file that cannot be written is rejected when chkReadOnly is set. A missing file
      // with only chkReadOnly set still passes, so a new file name can be returned. Each rejection
      // shows a warning and returns null.
      if (mustExist && !selectedFile.exists()) {
        displayWarning("File not found: " + selectedFile.getAbsolutePath());
        return null;
      }

      if (chkReadOnly && selectedFile.exists() && !selectedFile.canWrite()) {
        displayWarning("File read only: " + selectedFile.getAbsolutePath());
        return null;
      }
      return selectedFile;
    }

    return null;
  }

  public File[] selectFiles(File initialPath, FileFilter fileFilter,
      boolean mustExist, String dialogTitle, String approveButtonLabel,
      FileView fileView) {
    if (fileFilter == null)
      throw new IllegalArgumentException("Null: filter");

    File dir = (initialPath == null) ? lastValidPath : initialPath;
    final JFileChooser chooser = new JFileChooser(dir);
    chooser.setFileFilter(fileFilter);
    chooser.setDialogTitle(dialogTitle);
    chooser.setApproveButtonText(approveButtonLabel);
    // Multi-selection is enabled, so the result comes from getSelectedFiles rather than
    // getSelectedFile.
    chooser.setMultiSelectionEnabled(true);

    if (fileView != null)
      chooser.setFileView(fileView);

    final Integer[] returnVal = new Integer[1];

    Runnable runnable = new Runnable() {
      public void run() {
        returnVal[0] = chooser.showOpenDialog(applicationFrame);
      }
    };

    executeRunnable(runnable);
    lastValidPath = chooser.getCurrentDirectory();
    lastSelectedFileFilter = chooser.getFileFilter();

    if (returnVal[0] == JFileChooser.APPROVE_OPTION) {
      File[] selectedFiles = chooser.getSelectedFiles();
      // A single missing file rejects the whole selection: one warning names the first missing
      // file, and null is returned instead of a partial array.
      for (File selectedFile : selectedFiles) {
        if (mustExist && !selectedFile.exists()) {
          displayWarning("File not found: " + selectedFile.getAbsolutePath());
          return null;
        }
      }
      return selectedFiles;
    }

    return null;
  }

  public File[] selectFilesOrDirectories(File initialPath,
      final FileFilter fileFilter, boolean mustExist, String dialogTitle,
      String approveButtonLabel, boolean acceptAllFileFiltersUsed) {
    if (fileFilter == null)
      throw new IllegalArgumentException("Null: filter");

    // This overload always uses applicationFrame as the parent, so when the frame is null the
    // array version rejects it as a null parent.
    return selectFilesOrDirectories(initialPath, new FileFilter[] { fileFilter },
        mustExist, dialogTitle, approveButtonLabel, acceptAllFileFiltersUsed,
        applicationFrame);
  }

  /**
   * Files and directories can both be chosen, and several at once. acceptAllFileFiltersUsed
   * decides whether the all-files choice is offered next to fileFilters, and fileFilters[0] is
   * active when the dialog opens on the given parent.
   */
  public File[] selectFilesOrDirectories(File initialPath,
      final FileFilter[] fileFilters, boolean mustExist, String dialogTitle,
      String approveButtonLabel, boolean acceptAllFileFiltersUsed,
      Component parent) {
    if (fileFilters == null)
      throw new IllegalArgumentException("Null: filters");
    if (fileFilters.length == 0)
      throw new IllegalArgumentException("Zero Length: filters");
    if (parent == null)
      throw new IllegalArgumentException("Null: parent");

    File dir = (initialPath == null) ? lastValidPath : initialPath;
    final JFileChooser fileChooser = new JFileChooser(dir);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setAcceptAllFileFilterUsed(acceptAllFileFiltersUsed);
    for (FileFilter filter : fileFilters) {
      fileChooser.addChoosableFileFilter(filter);
    }
    fileChooser.setFileFilter(fileFilters[0]);
    fileChooser.setDialogTitle(dialogTitle);
    fileChooser.setApproveButtonText(approveButtonLabel);
    fileChooser.setMultiSelectionEnabled(true);

    final Integer[] returnVal = new Integer[1];

    Runnable runnable = new Runnable() {
      public void run() {
        returnVal[0] = fileChooser.showOpenDialog(parent);
      }
    };

    executeRunnable(runnable);
    lastValidPath = fileChooser.getCurrentDirectory();
    lastSelectedFileFilter = fileChooser.getFileFilter();

    if (returnVal[0] == JFileChooser.APPROVE_OPTION) {
      File[] selectedFiles = fileChooser.getSelectedFiles();
      for (File selectedFile : selectedFiles) {
        if (mustExist && !selectedFile.exists()) {
          displayWarning("File not found: " + selectedFile.getAbsolutePath());
          return null;
        }
      }
      return selectedFiles;
    }

    return null;
  }

  /**
   * Set the system cursor to the default cursor.
   */

  public void showDefaultCursor() {
    // The cursor methods act only on the frame, do nothing when it is null, and run on the calling
    // thread rather than through executeRunnable.
    if (applicationFrame != null)
      applicationFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Set the system cursor to the wait cursor.
   */

  public void showWaitCursor() {

    if (applicationFrame != null)
      applicationFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  }


  /**
   * Reference to the main applications frame.
   */

  private final JFrame applicationFrame;

  /**
   * Keep track of the last path the user operated on.  It is used as the
   * starting path when no initial path is given.
   */

  private File lastValidPath;

  /**
   * Every selector writes this field, whether the user approved or cancelled, and
   * getLastSelectedFileFilter returns it as is; it is null until the first chooser has closed.
   */
  private FileFilter lastSelectedFileFilter;
}
