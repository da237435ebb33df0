/*
 * Plain mutable pair of a playable's name and URL, filled by PlayableAdsList.read.
 */
package com.ellelin.mobile.api.advertising.playable;

public final class PlayableAdsEntry {
  public String name;
  public String url;
}
