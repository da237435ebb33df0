/*
 * Stand-in for the Tapjoy SDK (see Tapjoy): the outcome of connect.
 */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
