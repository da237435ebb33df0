/*
 * The two operations a StartedEventListener reports on: adding and removing.
 */
package com.ellelin.mobile.api.billing.server;

public enum StartedEventOperation {
    ADD,
    REMOVE
}
