package com.ellelin.mobile.api.advertising.offerwall;

/**
 * Will be called with the result of an offerwall request.
 */
public interface OfferwallRequestListener {

  /**
   * Notifies when the offerwall content of the placement is ready to show
   */
  void onSuccess(String placement);

  /**
   * Notifies when the request failed, with the error code and message
   */
  void onFailure(String placement, int statusCode, String errorString);
}
