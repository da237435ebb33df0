/*
 * Stand-in for the ironSource mediation SDK 7.x (see IronSource): told when init completes.
 */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
