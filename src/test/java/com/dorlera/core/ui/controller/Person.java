package com.dorlera.core.ui.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Plays the person at the screen: the application's call runs on its own
 * thread while this waits for the dialog that shows and presses its buttons.
 */
final class Person {
  private static final ExecutorService APPLICATION = Executors.newSingleThreadExecutor();

  private Person() {
  }

  /** Makes the call from an application thread; its result comes once the dialog is answered. */
  static <T> Future<T> calls(Callable<T> call) {
    return APPLICATION.submit(call);
  }

  /** Waits up to ten seconds for a showing dialog. */
  static JDialog dialog() throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) return (JDialog) window;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No dialog showed");
  }

  /** The first component of the type below root that matches, or null. */
  static <T extends Component> T find(Component root, Class<T> type, Predicate<T> match) {
    if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        T found = find(child, type, match);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void press(JDialog dialog, String text) throws Exception {
    JButton button = find(dialog, JButton.class, b -> text.equals(b.getText()));
    if (button == null) throw new AssertionError("No button " + text);
    SwingUtilities.invokeAndWait(button::doClick);
  }
}
