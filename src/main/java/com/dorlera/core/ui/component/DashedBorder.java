/*
 * Paints a one-pixel dashed outline in a settable colour round a component and reserves one pixel
 * on each side for it.
 */
package com.dorlera.core.ui.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel dashed rectangle drawn round a component, used as the focus
 * indication of the scrollbars in {@link JScrollPaneExtended}.
 */
public class DashedBorder extends AbstractBorder {
  /**
   * The dash pattern is one pixel drawn and one skipped, with phase zero, so each edge starts with
   * a drawn pixel at the corner.
   */
  private static final BasicStroke DASHED_STROKE = new BasicStroke(1f,
      BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 1f, 1f }, 0f);

  private Color borderColor;

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width,
      int height) {
    // Painting on a copy keeps the stroke and colour from staying on the caller's Graphics.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setColor(borderColor);
      g2.setStroke(DASHED_STROKE);
      // drawRect covers width plus one pixels, so width - 1 keeps the outline inside the
      // component: a 6-pixel-wide area gives x from 0 to 5.
      g2.drawRect(x, y, width - 1, height - 1);
    } finally {
      g2.dispose();
    }
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    insets.set(1, 1, 1, 1);
    return insets;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }
}
