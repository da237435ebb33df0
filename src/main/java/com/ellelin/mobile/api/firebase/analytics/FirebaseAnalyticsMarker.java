/*
 * An empty final class: it declares no fields or methods.
 */
package com.ellelin.mobile.api.firebase.analytics;

public final class FirebaseAnalyticsMarker {
}
