/*
 * Keeps one cached list of playable ads fetched over HTTP and chooses an entry to show from it.
 * Both getPlayableAdsEntry and initialize go through requestList, which sends a
 * PlayableAdsListRequest via NetworkApi and, on success, stores the parsed list before telling the
 * caller's listener. Until a non-empty list is stored, getPlayableAdsEntry returns null and starts
 * another fetch, so callers retry after their listener fires. The locale, mute and watch calls
 * pass straight to AdvertisingApi.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.AdvertisingApi;
import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.sucre.Predicate;
import com.ellelin.mobile.sucre.Strings;
import com.ellelin.mobile.sucre.itertools.Lists;
import com.ellelin.mobile.utils.time.Time;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Controller for working with playable ads
 * Requests list of playable ads for specified url. List request response cached.
 * Optional ads name search is supported via #getPlayableAdsEntry(List, String, RequestListener) method
 */
public final class PlayableAdsController {
  private final Log log = Log.forClass(PlayableAdsController.class);
  private final NetworkApi networkApi;
  private final AdvertisingApi advertisingApi;
  private final String playableListUrl;

  /**
   * Null until the first successful response, and replaced on each later success. An empty list
   * counts as not loaded.
   */
  private PlayableAdsList list;

  public PlayableAdsController(NetworkApi networkAPI, AdvertisingApi advertisingApi, String playableListUrl) {
    this.networkApi = networkAPI;
    this.advertisingApi = advertisingApi;
    this.playableListUrl = playableListUrl;
  }

  /**
   * Picks an entry, preferring ones whose names are not in shownPlayables. With entries a, b, c
   * and shown [a, c], only b is left and is returned; with all three shown, the pick is random
   * over the whole list. With nothing shown, the first entry is returned every time.
   */
  private PlayableAdsEntry getRandomPlayable(final List<String> shownPlayables) {
    if (list == null || Lists.isEmpty(list.entries)) {
      return null;
    }
    if (Lists.isEmpty(shownPlayables)) {
      return list.entries.get(0);
    }
    // This local shadows the field, which is reached through this.list below.
    List<PlayableAdsEntry> list = Lists.filter(this.list.entries, new Predicate<PlayableAdsEntry>() {
      @Override
      public boolean matching(PlayableAdsEntry element) {
        return !shownPlayables.contains(element.name);
      }
    });
    if (Lists.isEmpty(list)) {
      int index = new Random(Time.now()).nextInt(this.list.entries.size());
      return this.list.entries.get(index);
    } else {
      int index = new Random(Time.now()).nextInt(list.size());
      return list.get(index);
    }
  }

  /**
   * The wrapper stores the list before forwarding, so by the time the caller's onSuccess runs,
   * getPlayableAdsEntry can already serve from it. A null listener is allowed.
   */
  private void requestList(String playableListUrl, final PlayableAdsListRequest.RequestListener listener) {
    final PlayableAdsListRequest.RequestListener handlerRequestListener =
        new PlayableAdsListRequest.RequestListener() {
          @Override
          public void onFailed() {
            if (listener != null) {
              listener.onFailed();
            }
          }

          @Override
          public void onSuccess(PlayableAdsList list) {
            log.info("Playable list successfully received");
            setList(list);
            if (listener != null) {
              listener.onSuccess(list);
            }
          }
        };

    PlayableAdsListRequest playableAdsListRequest =
        new PlayableAdsListRequest(playableListUrl, handlerRequestListener);
    networkApi.sendHttpRequest(playableAdsListRequest, playableAdsListRequest.getHttpResponseHandler());
  }

  private void setList(PlayableAdsList list) {
    this.list = list;
  }
  /**
   * Forces playable ads list to load
   * Null pointer should be checked in order to avoid NPE and call {@link #initialize()} again
   */
  public PlayableAdsEntry getPlayableAdsEntry(final List<String> shownPlayables, final String playableAdsName,
      PlayableAdsListRequest.RequestListener listener) {
    // Each call made while no usable list is cached sends its own request, and the result reaches
    // that call's listener.
    if (list == null || Lists.isEmpty(list.entries)) {
      requestList(playableListUrl, listener);
      return null;
    }
    if (Strings.isEmpty(playableAdsName)) {
      return getRandomPlayable(shownPlayables);
    }
    // An exact, case-sensitive name match wins; an unknown name falls back to the random choice.
    PlayableAdsEntry playableForShow = Lists.findOne(list.entries, new Predicate<PlayableAdsEntry>() {
      @Override
      public boolean matching(PlayableAdsEntry element) {
        return playableAdsName.equals(element.name);
      }
    });
    if (playableForShow == null) {
      playableForShow = getRandomPlayable(shownPlayables);
    }
    return playableForShow;
  }

  /**
   * Prefetches the list. Success needs no handling here because the requestList wrapper stores the
   * list.
   */
  public void initialize() {
    requestList(playableListUrl, new PlayableAdsListRequest.RequestListener() {
      @Override
      public void onFailed() {
        log.warn("Error on loading playable list");
      }

      @Override
      public void onSuccess(PlayableAdsList list) {
      }
    });
  }

  public void setLocale(Locale locale) {
    advertisingApi.setLocale(locale);
  }

  public void setMute(boolean isAudioMuted) {
    advertisingApi.setMute(isAudioMuted);
  }

  /**
   * Only the entry's url is used; a null entry throws NullPointerException.
   */
  public void watchPlayable(PlayableAdsEntry playableAdsEntry, PlayableAdsListener listener) {
    advertisingApi.startPlayable(playableAdsEntry.url, listener);
  }
}
