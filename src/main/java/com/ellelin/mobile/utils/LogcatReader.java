package com.ellelin.mobile.utils;

/**
 * Reader of the device log. Reading is off in this build (BuildConfig.allowReadLogs), so it holds
 * nothing.
 */
public class LogcatReader {
}
