package com.ellelin.mobile.api.advertising.offerwall;

/**
 * Will be called with the result of showing an offerwall.
 */
public interface OfferwallShowListener {

  /**
   * Notifies when the shown offerwall was closed
   */
  void onOfferwallClosed(String placement);

  /**
   * Notifies when the offerwall of the placement had no content to show
   */
  void onOfferwallNotReady(String placement);
}
