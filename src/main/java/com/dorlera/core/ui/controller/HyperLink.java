package com.dorlera.core.ui.controller;

/**
 * A link that the calling application hands to
 * {@link UserInterfaceController#displayHyperlink(HyperLink)}; following it
 * is the application's own work.
 */
public interface HyperLink {
  /**
   * Follows the link, for example by opening its address.
   */
  public void follow() throws Exception;
}
