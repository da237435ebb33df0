package com.ellelin.mobile.api.advertising.offerwall;

/**
 * Will be called on OfferwallApi initialization.
 * <p><b>If developer is waiting for OfferwallApi initialization and doesn`t want
 * to show ADS on the game start fallback should be used in case
 * {@code onFailure()} is called</b></p>
 */
public interface OfferwallInitListener {

  /**
   * Notifies when offerwall initialized successfully
   */
  void onSuccess();

  /**
   * Notifies when offerwall initialization failed
   */
  void onFailure();
}
