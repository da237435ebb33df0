/*
 * Declares an empty final class with no fields or methods.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

public final class AppsFlyerPlaceholder {
}
