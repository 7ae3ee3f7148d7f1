/*
 * Checks JScrollPaneExtended's defaults and the dashed focus border its scrollbars take. It also
 * checks their focusability when a screen reader is reported, and how the preferred size is chosen
 * between the view and the layout.
 */
package com.dorlera.core.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class JScrollPaneExtendedTest {
  /**
   * Runs once before any pane is built, since each pane asks UIManager for the delegate under this
   * id.
   */
  @BeforeClass
  public static void designateDelegate() {
    // The application's look and feel management names the delegate for the pane's UI class id.
    UIManager.put("AthenaScrollPaneUI", UIManager.get("ScrollPaneUI"));
  }

  @Test
  public void paneIsSetUpWithFocusableScrollbars() {
    JScrollPaneExtended pane = new JScrollPaneExtended();
    assertEquals("AthenaScrollPaneUI", pane.getUIClassID());
    assertEquals(25, pane.getHorizontalScrollBar().getUnitIncrement());
    assertEquals(25, pane.getVerticalScrollBar().getUnitIncrement());
    assertEquals(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, pane.getVerticalScrollBarPolicy());
    assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, pane.getHorizontalScrollBarPolicy());
    assertNull(pane.getBorder());
    assertTrue(pane.isWheelScrollingEnabled());
    assertFalse(pane.isFocusable());
    assertTrue(pane.getHorizontalScrollBar().isFocusable());
    assertTrue(pane.getVerticalScrollBar().isFocusable());
  }

  @Test
  public void focusedScrollbarShowsADashedBorder() {
    JScrollBar bar = new JScrollPaneExtended(new JLabel("view")).getVerticalScrollBar();
    // The focus listeners are called directly, so no window or real focus is needed.
    for (FocusListener listener : bar.getFocusListeners()) {
      listener.focusGained(new FocusEvent(bar, FocusEvent.FOCUS_GAINED));
    }
    assertTrue(bar.getBorder() instanceof DashedBorder);
    assertEquals(new Insets(1, 1, 1, 1), bar.getBorder().getBorderInsets(bar));
    // A TYPE_INT_RGB image starts all black, which reads back as 0xff000000 with its alpha.
    BufferedImage image = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
    bar.getBorder().paintBorder(bar, image.getGraphics(), 0, 0, 6, 6);
    int dash = UIManager.getColor("ScrollBar.thumb").getRGB();
    // With dashes of one pixel on and one off from the corner, pixels 0 and 2 of the top edge take
    // the thumb colour and pixel 1 stays black; pixel (2,2) lies inside the outline and is never
    // drawn.
    assertEquals(dash, image.getRGB(0, 0));
    assertEquals(0xff000000, image.getRGB(1, 0));
    assertEquals(dash, image.getRGB(2, 0));
    assertEquals(0xff000000, image.getRGB(2, 2));

    for (FocusListener listener : bar.getFocusListeners()) {
      listener.focusLost(new FocusEvent(bar, FocusEvent.FOCUS_LOST));
    }
    // Once focus is lost, the border has zero insets.
    assertEquals(new Insets(0, 0, 0, 0), bar.getBorder().getBorderInsets(bar));

    // The property is cleared in finally so that later tests build focusable scrollbars again.
    System.setProperty("javax.accessibility.screen_reader_present", "true");
    try {
      JScrollPaneExtended pane = new JScrollPaneExtended();
      assertFalse(pane.getHorizontalScrollBar().isFocusable());
      assertFalse(pane.getVerticalScrollBar().isFocusable());
    } finally {
      System.clearProperty("javax.accessibility.screen_reader_present");
    }
  }

  @Test
  public void preferredSizeIsTheViewsWhenAsked() {
    JLabel view = new JLabel("view");
    view.setPreferredSize(new Dimension(500, 400));
    JScrollPaneExtended pane = new JScrollPaneExtended(view);
    pane.setColumnHeaderView(new JLabel("header"));
    pane.setUseComponentSize(true);
    // With the flag on, the view's 500 by 400 is returned even though a column header is set; with
    // it off, the layout's own computation is used.
    assertEquals(new Dimension(500, 400), pane.getPreferredSize());
    pane.setUseComponentSize(false);
    assertEquals(pane.getLayout().preferredLayoutSize(pane), pane.getPreferredSize());
  }
}
