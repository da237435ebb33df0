/*
 * Stand-in for the Tapjoy SDK (see Tapjoy): the outcome of setUserID.
 */
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
