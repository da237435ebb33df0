package com.ellelin.mobile.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ellelin.mobile.android";
  public static final String BUILD_TYPE = "release";
  // Fields from the variant
  public static final String projectName = "Atlantis";
  public static final String buildName = "atlantis-1.61-2023-06-26-50234.android_release.etc2-master";
  public static final String platform = "android";
  public static final String serverUrl = "https://game-server.example/app";
  public static final boolean secureConnection = true;
  public static final boolean profiling = false;
  public static final boolean logging = false;
  public static final boolean allowReadLogs = false;
  public static final long long_operation_threshold = 0;
  public static final boolean toastGc = false;
  public static final boolean toastIoRead = false;
  public static final boolean toastIoWrite = false;
  public static final boolean toastLongOperation = false;
}
