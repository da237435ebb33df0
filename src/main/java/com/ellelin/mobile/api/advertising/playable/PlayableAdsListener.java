/*
 * Base for per-playable callbacks. It normalizes and logs the error report from PlayableListener,
 * then hands control to the subclass through processOnError.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.sucre.Strings;

public abstract class PlayableAdsListener implements PlayableListener {
  private final Log log = Log.forClass(getClass());

  private static final String MESSAGE_ERROR =
      "Playable error: {}";
  private static final String MESSAGE_ERROR_FALLBACK =
      "Received empty or null error, while playing: {}";
  private static final String MESSAGE_WARNING =
      "Playable warning: {}";

  private final String playableName;

  protected PlayableAdsListener(PlayableAdsEntry wrappedEntry) {
    // Only the name is kept, for use in the fallback message; a null entry throws here.
    this.playableName = wrappedEntry.name;
  }

  @Override
  public final void onError(String error, String warning) {
    error = Strings.isEmpty(error) ? Strings.format(MESSAGE_ERROR_FALLBACK, playableName) : error;

    log.info(Strings.format(MESSAGE_ERROR, error));

    if (!Strings.isEmpty(warning)) {
      log.info(Strings.format(MESSAGE_WARNING, warning));
    }

    processOnError();
  }

  public abstract void processOnError();
}
