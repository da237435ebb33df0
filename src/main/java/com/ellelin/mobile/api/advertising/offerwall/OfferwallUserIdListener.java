package com.ellelin.mobile.api.advertising.offerwall;

/**
 * Will be called with the result of setting the offerwall user id.
 */
public interface OfferwallUserIdListener {

  void onSetUserIdSuccess();

  void onSetUserIdFailure(String errorString);
}
