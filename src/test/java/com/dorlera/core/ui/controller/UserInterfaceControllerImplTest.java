/*
 * Drives UserInterfaceControllerImpl as a person would. Each call that shows a dialog runs on
 * Person's application thread, while the test thread waits for the dialog, checks its title, type
 * and message, and presses a button. The test then collects the call's result within a ten-second
 * limit. A log4j appender attached to the controller's logger records events for the checks on
 * error and warning logging. A temporary folder supplies real files and directories for the
 * chooser tests, which set selections on the event thread and press the approve or cancel button
 * by its text.
 */
package com.dorlera.core.ui.controller;

import static com.dorlera.core.ui.controller.Person.calls;
import static com.dorlera.core.ui.controller.Person.dialog;
import static com.dorlera.core.ui.controller.Person.find;
import static com.dorlera.core.ui.controller.Person.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Cursor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorlera.core.ui.controller.UserInterfaceController.DialogResponse;

public class UserInterfaceControllerImplTest {
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /**
   * A thread-safe list is used because log events arrive on the application thread while the test
   * thread reads them.
   */
  private final List<LoggingEvent> logged = new CopyOnWriteArrayList<>();
  private final AppenderSkeleton appender = new AppenderSkeleton() {
    protected void append(LoggingEvent event) {
      logged.add(event);
    }

    public void close() {
    }

    public boolean requiresLayout() {
      return false;
    }
  };
  private final FileFilter text = new FileNameExtensionFilter("Text", "txt");
  private final FileFilter data = new FileNameExtensionFilter("Data", "dat");
  private JFrame frame;
  private UserInterfaceControllerImpl controller;

  @Before
  public void setUp() throws Exception {
    // The appender is attached per test and removed in tearDown, so appenders do not pile up on
    // the shared logger across tests.
    Logger.getLogger(UserInterfaceControllerImpl.class).addAppender(appender);
    // The frame is built on the event thread, as Swing components should be.
    SwingUtilities.invokeAndWait(() -> frame = new JFrame("Application"));
    controller = new UserInterfaceControllerImpl(frame);
  }

  @After
  public void tearDown() {
    Logger.getLogger(UserInterfaceControllerImpl.class).removeAppender(appender);
    frame.dispose();
  }

  /** The option pane of the showing dialog, after checking its title and type; presses OK. */
  private Object closeMessage(String title, int type) throws Exception {
    JDialog dialog = dialog();
    // The first JOptionPane in the dialog's tree carries the message and the type.
    JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
    assertEquals(title, dialog.getTitle());
    assertEquals(type, pane.getMessageType());
    // The OK label comes from UIManager, so the press works under any locale.
    press(dialog, UIManager.getString("OptionPane.okButtonText"));
    return pane.getMessage();
  }

  private static <T> T result(Future<T> future) throws Exception {
    // The ten-second limit turns a call that never returns into a failure, and get rethrows any
    // exception the call threw.
    return future.get(10, TimeUnit.SECONDS);
  }

  /** A call to the controller, which may throw. */
  private interface Call {
    void run() throws Exception;
  }

  /** Makes the call, checks and closes the message dialog it shows and returns its message. */
  private Object shows(Call call, String title, int type) throws Exception {
    // The call blocks until its dialog is answered, so it runs on the application thread while
    // this thread answers it; result then surfaces any failure.
    Future<?> shown = calls(() -> { call.run(); return null; });
    Object message = closeMessage(title, type);
    result(shown);
    return message;
  }

  /**
   * Only IllegalArgumentException is caught; any other exception ends the test.
   */
  private static void throwsIllegalArgument(Call call) throws Exception {
    try {
      call.run();
      fail("No IllegalArgumentException");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void displayExceptionShowsTheMessageTailAndLogsTheError() throws Exception {
    StringBuilder message = new StringBuilder();
    // The message is 150 letters cycling from a to z; substring(51) is the last 99 of them, which
    // the dialog shows after an ellipsis.
    for (int i = 0; i < 150; i++) message.append((char) ('a' + i % 26));
    Exception exception = new Exception(message.toString());
    String text = (String) shows(() -> controller.displayException(exception), "Application Error",
        JOptionPane.ERROR_MESSAGE);
    assertTrue(text, text.endsWith("Error Description:\n\u2026" + message.substring(51)));
    // The error is logged with the exception itself attached.
    assertEquals(Level.ERROR, logged.get(0).getLevel());
    assertSame(exception, logged.get(0).getThrowableInformation().getThrowable());

    text = (String) shows(() -> controller.displayException(new Exception()), "Application Error",
        JOptionPane.ERROR_MESSAGE);
    assertTrue(text, text.endsWith("\nNo message description available."));
    throwsIllegalArgument(() -> controller.displayException(null));
  }

  @Test
  public void displayHyperlinkFollowsTheLink() throws Exception {
    boolean[] followed = new boolean[1];
    // The call is made on the test thread with no dialog to answer; the link must already be
    // followed by the time the call returns.
    controller.displayHyperlink(() -> followed[0] = true);
    assertTrue(followed[0]);
    throwsIllegalArgument(() -> controller.displayHyperlink(null));
  }

  @Test
  public void messageWarningAndComponentDialogsShowWhatTheyAreGiven() throws Exception {
    JLabel label = new JLabel("Details");
    assertSame(label, shows(() -> controller.displayComponent("Details", label, JOptionPane.PLAIN_MESSAGE),
        "Details", JOptionPane.PLAIN_MESSAGE));
    // Message and warning dialogs carry an empty title.
    assertEquals("Saved.", shows(() -> controller.displayMessage("Saved."), "", JOptionPane.INFORMATION_MESSAGE));
    assertEquals("Disk almost full.", shows(() -> controller.displayWarning("Disk almost full."), "",
        JOptionPane.WARNING_MESSAGE));
    // Index 0 holds the warning, so the component and message calls logged nothing to this logger.
    assertEquals(Level.WARN, logged.get(0).getLevel());
    assertEquals("Disk almost full.", logged.get(0).getMessage());

    // A failure in the dialog reaches the caller, and an interrupted wait keeps the interrupt.
    try {
      // 99 is not a JOptionPane message type, so the call fails on this thread before any dialog
      // shows.
      controller.displayComponent("Details", label, 99);
      fail("The unknown message type passed");
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("type must be one of"));
    }
    // result returns before closeMessage runs, so an interrupted displayMessage returns without
    // waiting for an answer, and Thread.interrupted reports that the flag is still set.
    assertTrue(result(calls(() -> {
      Thread.currentThread().interrupt();
      controller.displayMessage("Saved.");
      return Thread.interrupted();
    })));
    // The dialog left open by the interrupted call is answered here.
    closeMessage("", JOptionPane.INFORMATION_MESSAGE);
  }

  /** Presses the button, or closes the dialog's window when it is null. */
  private DialogResponse answer(boolean cancel, String button) throws Exception {
    Future<DialogResponse> response = calls(() -> cancel
        ? controller.displayYesNoCancelDialog("Save?") : controller.displayYesNoDialog("Delete?"));
    JDialog dialog = dialog();
    if (button == null) {
      // A WINDOW_CLOSING event, dispatched on the event thread, stands for closing the dialog from
      // its title bar.
      SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    } else {
      press(dialog, button);
    }
    return result(response);
  }

  @Test
  public void yesNoDialogsMapTheButtonsToResponses() throws Exception {
    // Buttons are found by their text: the yes/no dialog's labels are the literal Yes and No,
    // while the yes/no/cancel dialog uses the look and feel's labels.
    assertEquals(DialogResponse.ACCEPT, answer(false, "Yes"));
    assertEquals(DialogResponse.NO, answer(false, "No"));
    assertEquals(DialogResponse.ACCEPT, answer(true, UIManager.getString("OptionPane.yesButtonText")));
    assertEquals(DialogResponse.NO, answer(true, UIManager.getString("OptionPane.noButtonText")));
    assertEquals(DialogResponse.CANCEL, answer(true, UIManager.getString("OptionPane.cancelButtonText")));
    // Closing the window counts as NO in the two-button dialog and as CANCEL in the three-button
    // one.
    assertEquals(DialogResponse.NO, answer(false, null));
    assertEquals(DialogResponse.CANCEL, answer(true, null));
    // 3 lies outside the ids that fromID maps.
    throwsIllegalArgument(() -> DialogResponse.fromID(3));
    assertEquals("NO Response:NO", DialogResponse.NO.toString());
  }

  /** Waits for the chooser, selects the files (none cancels) and presses its approve button. */
  private static JFileChooser choose(File... files) throws Exception {
    JDialog dialog = dialog();
    JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
    // No files means cancel, and the chooser is still returned so it can be inspected.
    if (files.length == 0) {
      press(dialog, UIManager.getString("FileChooser.cancelButtonText"));
      return chooser;
    }
    // The selection is changed on the event thread, with the setter matching the chooser's
    // selection mode.
    SwingUtilities.invokeAndWait(() -> {
      if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
      else chooser.setSelectedFile(files[0]);
    });
    // The approve button carries the text passed to the controller, which is Pick in these tests.
    press(dialog, chooser.getApproveButtonText());
    return chooser;
  }

  @Test
  public void selectDirectoryReturnsTheApprovedDirectoryAndStartsThereNextTime() throws Exception {
    File chosen = folder.newFolder("chosen");
    Future<File> directory = calls(() -> controller.selectDirectory(folder.getRoot(), "Folder", "Pick"));
    choose(chosen);
    assertEquals(chosen, result(directory));

    // With a null start, the chooser opens at the previously approved directory, and cancelling
    // returns null.
    directory = calls(() -> controller.selectDirectory(null, "Folder", "Pick"));
    JFileChooser chooser = choose();
    assertNull(result(directory));
    assertEquals(chosen, chooser.getCurrentDirectory());
  }

  /** Answers the warning that follows a rejected selection and returns its message. */
  private Object warning() throws Exception {
    return closeMessage("", JOptionPane.WARNING_MESSAGE);
  }

  @Test
  public void selectFileChecksThatTheFileExistsAndIsWritable() throws Exception {
    File existing = folder.newFile("notes.txt");
    File missing = new File(folder.getRoot(), "missing.txt");
    Future<File> file = calls(() -> controller.selectFile(folder.getRoot(), text, true, "Open", "Pick", true, null));
    choose(existing);
    assertEquals(existing, result(file));

    file = calls(() -> controller.selectFile(folder.getRoot(), text, true, "Open", "Pick", false, null));
    choose(missing);
    // A missing file is rejected with a warning naming its absolute path, and the call returns
    // null instead of the file.
    assertEquals("File not found: " + missing.getAbsolutePath(), warning());
    assertNull(result(file));

    // Clears write permission for every user.
    assertTrue(existing.setWritable(false, false));
    // root may write any file whatever its mode; an immutable file is unwritable for root too.
    boolean immutable = existing.canWrite()
        && new ProcessBuilder("chattr", "+i", existing.getPath()).start().waitFor() == 0;
    try {
      assertFalse("the file stays writable", existing.canWrite());
      file = calls(() -> controller.selectFile(folder.getRoot(), text, false, "Save", "Pick", true, null));
      choose(existing);
      assertEquals("File read only: " + existing.getAbsolutePath(), warning());
      assertNull(result(file));
    } finally {
      if (immutable) new ProcessBuilder("chattr", "-i", existing.getPath()).start().waitFor();
    }

    // A null or an empty filter array is rejected; the cast selects the array overload.
    throwsIllegalArgument(() -> controller.selectFile(null, (FileFilter[]) null, false, "", "", false, null));
    throwsIllegalArgument(() -> controller.selectFile(null, new FileFilter[0], false, "", "", false, null));
  }

  @Test
  public void selectFilesReturnsAllOrNoneWhenOneIsMissing() throws Exception {
    File first = folder.newFile("a.txt");
    File second = folder.newFile("b.txt");
    File missing = new File(folder.getRoot(), "missing.txt");
    Future<File[]> files = calls(() -> controller.selectFiles(folder.getRoot(), text, true, "Open", "Pick", null));
    choose(first, second);
    assertEquals(Arrays.asList(first, second), Arrays.asList(result(files)));

    files = calls(() -> controller.selectFiles(folder.getRoot(), text, true, "Open", "Pick", null));
    // The chooser resolves a typed name that does not exist on its own; the warning names its file.
    missing = choose(first, missing).getSelectedFiles()[1];
    assertFalse(missing.exists());
    assertEquals("File not found: " + missing.getAbsolutePath(), warning());
    // One missing file makes the whole call return null, although the first file exists.
    assertNull(result(files));
    throwsIllegalArgument(() -> controller.selectFiles(null, null, false, "", "", null));
  }

  @Test
  public void selectFilesOrDirectoriesReturnsBothAndKeepsTheLastFilter() throws Exception {
    File file = folder.newFile("a.txt");
    File directory = folder.newFolder("dir");
    Future<File[]> files = calls(() -> controller.selectFilesOrDirectories(folder.getRoot(), text, true,
        "Open", "Pick", false));
    JFileChooser chooser = choose(file, directory);
    // Files and directories come back together, in selection order.
    assertArrayEquals(new File[] { file, directory }, result(files));
    // In this call the chooser offers no accept-all filter.
    assertFalse(Arrays.asList(chooser.getChoosableFileFilters()).contains(chooser.getAcceptAllFileFilter()));

    files = calls(() -> controller.selectFilesOrDirectories(folder.getRoot(), new FileFilter[] { text, data },
        true, "Open", "Pick", true, frame));
    // The test takes the chooser itself so it can switch to the second filter before cancelling.
    JFileChooser filtered = find(dialog(), JFileChooser.class, c -> true);
    SwingUtilities.invokeAndWait(() -> filtered.setFileFilter(data));
    choose();
    assertNull(result(files));
    // The filter in use when the chooser closed is kept, even after a cancel.
    assertSame(data, controller.getLastSelectedFileFilter());

    // With the last flag true, both a null parent here and a controller with no frame below are
    // refused, while the same flag with frame as parent succeeded above.
    throwsIllegalArgument(() -> controller.selectFilesOrDirectories(null, new FileFilter[] { text }, false,
        "", "", true, null));
    throwsIllegalArgument(() -> new UserInterfaceControllerImpl(null).selectFilesOrDirectories(null, text,
        false, "", "", true));
  }

  @Test
  public void cursorsAreSetOnTheFrameOnly() {
    // Cursors are checked on the frame passed to the constructor.
    controller.showWaitCursor();
    assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());
    controller.showDefaultCursor();
    assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
    // A controller without a frame accepts both cursor calls without throwing.
    UserInterfaceControllerImpl frameless = new UserInterfaceControllerImpl(null);
    frameless.showWaitCursor();
    frameless.showDefaultCursor();
  }
}
