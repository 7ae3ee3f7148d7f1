package com.dorlera.core.ui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * This extension of javax.swing.JScrollPane implements the functionality
 * required to draw the area for the various <i>Athena</i> applications.
 *
 * It inherits Swing's JScrollPane.  This extension
 * is created so that look and feel management can designate a specific
 * look and feel UI delegate for it.
 *
 */
public class JScrollPaneExtended extends JScrollPane {
  /**
   * Pixels moved per unit step on both scrollbars.
   */
  public final static int STANDARD_SCROLL_INCREMENT = 25;
  
  private final static String UI_CLASS_ID = "AthenaScrollPaneUI";
  /**
   * When true and the viewport holds exactly one component, the preferred size is that component's
   * own, ignoring scrollbars, headers and insets.
   */
  private boolean useComponentSize;
  
  
  public JScrollPaneExtended() {
    super();
    // Runs after super() because setFocusable is overridden and configures the scrollbars that the
    // superclass creates.
    init();
  }
  
  public JScrollPaneExtended(JComponent view) {
    super(view);
    init();
  }
  
  /**
   * Programmatically put the dashed focus rectangle around the scrollbars
   * when they contain focus, so the scrollbar shows an indication that it
   * has the focus.
   *
   */
  private void configureScrollBars(boolean focusable) {
    // The dashed focus border takes the look and feel's thumb colour, read once per call.
    Color focusColor = UIManager.getColor("ScrollBar.thumb");
    getHorizontalScrollBar().setUnitIncrement(STANDARD_SCROLL_INCREMENT);
    getVerticalScrollBar().setUnitIncrement(STANDARD_SCROLL_INCREMENT);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
    // scrollbars take focus only if allowed; show a dashed border while focused
    getHorizontalScrollBar().setFocusable(focusable);
    getVerticalScrollBar().setFocusable(focusable);
    // A later call replaces the listeners that an earlier call added.
    for (JScrollBar bar : new JScrollBar[] { getHorizontalScrollBar(), getVerticalScrollBar() }) {
      for (FocusListener listener : bar.getFocusListeners()) {
        if (listener instanceof ScrollbarFocusListener) bar.removeFocusListener(listener);
      }
    }
    getHorizontalScrollBar().addFocusListener(new ScrollbarFocusListener(getHorizontalScrollBar(), focusColor));
    getVerticalScrollBar().addFocusListener(new ScrollbarFocusListener(getVerticalScrollBar(), focusColor));
  }
  
  /**
   * The UI delegate is looked up under this ID instead of the standard scroll pane ID.
   */
  @Override
  public String getUIClassID() {
    return UI_CLASS_ID;
  }
  
  /**
   * This provides initialization for the various constructors.
   *
   */
  private void init() {
    setWheelScrollingEnabled(true);
    setBorder(null);
    // Boolean.valueOf gives false for an unset property or any value other than "true" (any case),
    // so the scrollbars are focusable unless that property is "true".
    setFocusable(!Boolean.valueOf(System.getProperty("javax.accessibility.screen_reader_present")));
  }
  
  @Override
  public void setFocusable(boolean focusable) {
    // The pane itself never takes focus; the argument only governs the scrollbars.
    super.setFocusable(false);
    configureScrollBars(focusable);
  }
  
  @Override
  public Dimension getPreferredSize() {
    Component[] components = getViewport().getComponents();
    if (components.length == 1 && useComponentSize) {
      return components[0].getPreferredSize();
    }
    return super.getPreferredSize();
  }
  
  private static final class ScrollbarFocusListener implements FocusListener {
    private final JScrollBar scrollBar;
    private final DashedBorder dashedBorder = new DashedBorder();
    
    ScrollbarFocusListener(JScrollBar scrollBar, Color borderColor) {
      this.scrollBar = scrollBar;
      this.dashedBorder.setBorderColor(borderColor);
    }
    
    public void focusGained(FocusEvent e) {
      scrollBar.setBorder(dashedBorder);
    }
    
    public void focusLost(FocusEvent e) {
      // On focus loss the bar gets an empty border, not whatever border it had before focus.
      scrollBar.setBorder(BorderFactory.createEmptyBorder());
    }
  }

  public boolean isUseComponentSize() {
    return useComponentSize;
  }

  public void setUseComponentSize(boolean useComponentSize) {
    this.useComponentSize = useComponentSize;
  }
}
