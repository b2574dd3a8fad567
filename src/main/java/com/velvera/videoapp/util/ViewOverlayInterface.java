package com.velvera.videoapp.util;

/**
 * Interface that lets overlay views query and request the visibility of a footer view.
 */
public interface ViewOverlayInterface {
  boolean isFooterViewVisible();

  /**
   * Shows the footer when true and hides it when false.
   */
  void requestFooterVisibility(boolean visible);
}
