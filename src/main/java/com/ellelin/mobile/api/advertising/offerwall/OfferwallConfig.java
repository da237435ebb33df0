/*
 * A mutable holder with one getter and one setter per field, and no checks. Strings and the list
 * stay null, and the flags stay false, until they are set.
 */
package com.ellelin.mobile.api.advertising.offerwall;

import java.util.List;

/**
 * Offerwall settings sent by native code: the SDK key, the user, the child flags and the
 * placements to prepare.
 */
public class OfferwallConfig {
  private String sdkKey;
  private String userId;
  private boolean childDirected;
  private boolean childOrAgeUnknown;
  /**
   * The list is stored and returned as given, not copied, so a change made through either
   * reference shows through both.
   */
  private List<String> placements;

  public String getSdkKey() {
    return sdkKey;
  }

  public void setSdkKey(String sdkKey) {
    this.sdkKey = sdkKey;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public boolean isChildDirected() {
    return childDirected;
  }

  public void setChildDirected(boolean childDirected) {
    this.childDirected = childDirected;
  }

  public boolean isChildOrAgeUnknown() {
    return childOrAgeUnknown;
  }

  public void setChildOrAgeUnknown(boolean childOrAgeUnknown) {
    this.childOrAgeUnknown = childOrAgeUnknown;
  }

  public List<String> getPlacements() {
    return placements;
  }

  public void setPlacements(List<String> placements) {
    this.placements = placements;
  }
}
